/*
 * Stand-in for the entry point of the printer vendor's PDF library (not served by any registry).
 * Each call is handed on to android.graphics.pdf.PdfRenderer. Page indexes are 0-based and page
 * sizes are in points. A page is rendered into the caller's bitmap through an ARGB_8888 copy with
 * a white background, since the renderer draws only into ARGB_8888 bitmaps and leaves the
 * background transparent.
 */
package com.bixolon.pdflib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.bixolon.commonlib.log.LogService;
import com.bixolon.pdflib.util.Size;

import java.io.IOException;

public class PdfCore {
    private static final String TAG = "PdfCore";

    /** The context is not needed by the renderer; it is taken to match the callers. */
    public PdfCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        if (fd == null) {
            throw new IOException("no file descriptor");
        }
        try {
            if (password != null && Build.VERSION.SDK_INT >= 35) {
                LoadParams params = new LoadParams.Builder().setPassword(password).build();
                return new PdfDocument(new PdfRenderer(fd, params));
            }
            if (password != null) {
                LogService.LogI(1, TAG, "password ignored before Android 15");
            }
            return new PdfDocument(new PdfRenderer(fd));
        } catch (IOException | RuntimeException e) {
            try {
                fd.close();
            } catch (IOException ignored) {
                // The open failure below is what matters.
            }
            throw e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e);
        }
    }

    /** Returns 0 when there is no document. */
    public int getPageCount(PdfDocument document) {
        return document == null ? 0 : document.renderer.getPageCount();
    }

    public Size getPageSize(PdfDocument document, int index) {
        PdfRenderer.Page page = document.page(index);
        return new Size(page.getWidth(), page.getHeight());
    }

    public void openPage(PdfDocument document, int index) {
        document.page(index);
    }

    /** Closes the open page, the renderer and with it the file descriptor. */
    public void closeDocument(PdfDocument document) {
        document.close();
    }

    /** Renders page index scaled to width x height, drawn at (x, y) in bitmap. */
    public void renderPageBitmap(PdfDocument document, Bitmap bitmap, int index, int x, int y,
            int width, int height) {
        PdfRenderer.Page page = document.page(index);
        Bitmap argb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            argb.eraseColor(Color.WHITE);
            Matrix matrix = new Matrix();
            matrix.setScale((float) width / page.getWidth(), (float) height / page.getHeight());
            page.render(argb, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
            new Canvas(bitmap).drawBitmap(argb, x, y, null);
        } finally {
            argb.recycle();
        }
    }
}
