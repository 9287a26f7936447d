/*
 * Stand-in for the raster image command builder of the printer vendor's common library (not
 * served by any registry). Load reads an image into gray levels (transparent pixels count as
 * white); each Make... method rotates and scales it, turns it black and white and appends a
 * printer command with the raster (rows packed MSB first, 1 = black), returning the number of
 * bytes added (0 when nothing is loaded or an argument is out of range). Each thread gets its own
 * instance.
 *
 * Forms (x in raster bytes, y in dots unless said otherwise; p1..p4 = little-endian length of
 * everything after p4):
 *   GS v 0      GS v 0 00 xL xH yL yH <raster>
 *   RLE         GS 8 L p1 p2 p3 p4 30 52 xL xH yL yH <pairs: count 1..255, byte>
 *   LZMA        GS 8 L p1 p2 p3 p4 30 5A xL xH yL yH <raster as .lzma with its known length>
 *   NV store    GS 8 L p1 p2 p3 p4 30 43 30 kc1 kc2 01 xL xH yL yH 31 <raster>  (x, y in dots;
 *               kc1 = '0' + number / 10, kc2 = '0' + number % 10)
 * An alignment of 0, 1 or 2 (left, center, right) puts ESC a n before the image.
 */
package com.bixolon.commonlib.emul.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bixolon.commonlib.emul.CommandBuffer;

import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public final class PosImage extends CommandBuffer {
    private static final int GS_V0 = 0;
    private static final int RLE = 1;
    private static final int LZMA = 2;

    private static final ThreadLocal<PosImage> INSTANCE = ThreadLocal.withInitial(PosImage::new);

    private int[] gray;
    private int grayWidth;
    private int grayHeight;

    private PosImage() {
    }

    public static PosImage getInstance() {
        return INSTANCE.get();
    }

    /** False when the file is missing or cannot be decoded. */
    public boolean Load(String path) {
        return Load(decode(path));
    }

    /** False for null or an unreadable bitmap. */
    public boolean Load(Bitmap bitmap) {
        gray = grayOf(bitmap);
        grayWidth = gray == null ? 0 : bitmap.getWidth();
        grayHeight = gray == null ? 0 : bitmap.getHeight();
        return gray != null;
    }

    public long MakeGSv0(int width, int alignment, int brightness, int rotate, int threshold,
            int dither, int scaleH) {
        return make(GS_V0, width, alignment, brightness, rotate, threshold, dither, scaleH);
    }

    public long MakeRLE(int width, int alignment, int brightness, int rotate, int threshold,
            int dither, int scaleH) {
        return make(RLE, width, alignment, brightness, rotate, threshold, dither, scaleH);
    }

    public long MakeLzma(int width, int alignment, int brightness, int rotate, int threshold,
            int dither, int scaleH) {
        return make(LZMA, width, alignment, brightness, rotate, threshold, dither, scaleH);
    }

    /** Defines NV graphics (raster) under the key codes of number (0..99); unused is ignored. */
    public long MakeNVStore(int number, int width, int dither, int rotate, int threshold,
            int unused, int brightness) {
        Raster r = raster(width, brightness, rotate, threshold, dither, -1);
        if (r == null || number < 0 || number > 99 || r.width > 0xFFFF) {
            return 0;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        put(out, 0x30, 0x43, 0x30, '0' + number / 10, '0' + number % 10, 0x01,
                r.width, r.width >> 8, r.height, r.height >> 8, 0x31);
        out.write(r.data, 0, r.data.length);
        return appendGS8L(out.toByteArray());
    }

    /**
     * Rotation and scaling happen before the threshold. scaleH above 0 is the height in dots;
     * otherwise the height keeps the aspect of the (rotated) image.
     */
    private long make(int form, int width, int alignment, int brightness, int rotate,
            int threshold, int dither, int scaleH) {
        Raster r = raster(width, brightness, rotate, threshold, dither, scaleH);
        if (r == null) {
            return 0;
        }
        int bytesWide = (r.width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (alignment >= 0 && alignment <= 2) {
            put(out, 0x1B, 'a', alignment);
        }
        if (form == GS_V0) {
            put(out, 0x1D, 'v', '0', 0x00, bytesWide, bytesWide >> 8, r.height, r.height >> 8);
            out.write(r.data, 0, r.data.length);
            return append(out.toByteArray());
        }
        byte[] packed = form == RLE ? runLength(r.data) : lzma(r.data);
        if (packed == null) {
            return 0;
        }
        long head = append(out.toByteArray());
        out.reset();
        put(out, 0x30, form == RLE ? 0x52 : 0x5A, bytesWide, bytesWide >> 8, r.height,
                r.height >> 8);
        out.write(packed, 0, packed.length);
        return head + appendGS8L(out.toByteArray());
    }

    private Raster raster(int width, int brightness, int rotate, int threshold, int dither,
            int scaleH) {
        int turn = ((rotate % 360) + 360) % 360;
        if (gray == null || turn % 90 != 0) {
            return null;
        }
        int w = turn == 90 || turn == 270 ? grayHeight : grayWidth;
        int h = turn == 90 || turn == 270 ? grayWidth : grayHeight;
        int[] img = rotate(gray, grayWidth, grayHeight, turn);
        int tw = width > 0 ? width : w;
        int th = scaleH > 0 ? scaleH : (int) Math.max(1, Math.round((double) h * tw / w));
        if ((tw + 7) / 8 > 0xFFFF || th > 0xFFFF) {
            return null;
        }
        img = scale(img, w, h, tw, th);
        int level = threshold - (brightness >= 1 && brightness <= 100 ? brightness - 50 : 0)
                * 255 / 100;
        return new Raster(tw, th, pack(img, tw, th, level, dither != 0));
    }

    /** Appends GS 8 L p1..p4 and body. */
    private long appendGS8L(byte[] body) {
        int n = body.length;
        return append(new byte[] {0x1D, '8', 'L', (byte) n, (byte) (n >> 8), (byte) (n >> 16),
                (byte) (n >> 24)}) + append(body);
    }

    private long append(byte[] data) {
        write(data);
        return data.length;
    }

    private static void put(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) {
            out.write(b & 0xFF);
        }
    }

    private static byte[] runLength(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; ) {
            int run = 1;
            while (run < 255 && i + run < data.length && data[i + run] == data[i]) {
                run++;
            }
            out.write(run);
            out.write(data[i]);
            i += run;
        }
        return out.toByteArray();
    }

    private static byte[] lzma(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // A small power-of-two dictionary keeps memory low on both ends.
            LZMA2Options options = new LZMA2Options();
            int dict = LZMA2Options.DICT_SIZE_MIN;
            while (dict < data.length && dict < (1 << 23)) {
                dict <<= 1;
            }
            options.setDictSize(dict);
            try (LZMAOutputStream lzma = new LZMAOutputStream(out, options, data.length)) {
                lzma.write(data);
            }
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    /**
     * The decoded image file, or null. Same as BitmapFactory.decodeFile, but the stream is opened
     * and closed here (decodeFile's own close needs extra JDK module access under Robolectric).
     */
    static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Gray levels 0..255 of the bitmap composed over white, or null when unreadable. */
    static int[] grayOf(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0
                || bitmap.getHeight() <= 0) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        try {
            bitmap.getPixels(px, 0, w, 0, 0, w, h);
        } catch (RuntimeException e) {
            return null;
        }
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int a = c >>> 24;
            int lum = (299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF)
                    + 114 * (c & 0xFF)) / 1000;
            px[i] = (lum * a + 255 * (255 - a)) / 255;
        }
        return px;
    }

    /** Clockwise rotation by 0, 90, 180 or 270 degrees. */
    private static int[] rotate(int[] src, int w, int h, int turn) {
        if (turn == 0) {
            return src;
        }
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = src[y * w + x];
                if (turn == 90) {
                    out[x * h + (h - 1 - y)] = v;
                } else if (turn == 180) {
                    out[(h - 1 - y) * w + (w - 1 - x)] = v;
                } else {
                    out[(w - 1 - x) * h + y] = v;
                }
            }
        }
        return out;
    }

    /** Box-filter scaling: each target pixel is the mean of the source pixels it covers. */
    static int[] scale(int[] src, int sw, int sh, int tw, int th) {
        if (sw == tw && sh == th) {
            return src;
        }
        int[] out = new int[tw * th];
        for (int y = 0; y < th; y++) {
            int y0 = (int) ((long) y * sh / th);
            int y1 = Math.max(y0 + 1, (int) ((long) (y + 1) * sh / th));
            for (int x = 0; x < tw; x++) {
                int x0 = (int) ((long) x * sw / tw);
                int x1 = Math.max(x0 + 1, (int) ((long) (x + 1) * sw / tw));
                long sum = 0;
                for (int yy = y0; yy < y1; yy++) {
                    for (int xx = x0; xx < x1; xx++) {
                        sum += src[yy * sw + xx];
                    }
                }
                out[y * tw + x] = (int) (sum / ((long) (y1 - y0) * (x1 - x0)));
            }
        }
        return out;
    }

    /**
     * Rows of (w + 7) / 8 bytes, MSB first, 1 for a pixel darker than level (kept within 1..255,
     * so pure black stays black and pure white stays white); with dither, Floyd-Steinberg error
     * diffusion.
     */
    static byte[] pack(int[] img, int w, int h, int level, boolean dither) {
        int limit = Math.max(1, Math.min(255, level));
        int[] v = dither ? img.clone() : img;
        int rowBytes = (w + 7) / 8;
        byte[] out = new byte[rowBytes * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                boolean black = v[i] < limit;
                if (black) {
                    out[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
                if (dither) {
                    int err = v[i] - (black ? 0 : 255);
                    if (x + 1 < w) {
                        v[i + 1] += err * 7 / 16;
                    }
                    if (y + 1 < h) {
                        if (x > 0) {
                            v[i + w - 1] += err * 3 / 16;
                        }
                        v[i + w] += err * 5 / 16;
                        if (x + 1 < w) {
                            v[i + w + 1] += err / 16;
                        }
                    }
                }
            }
        }
        return out;
    }

    private static final class Raster {
        final int width;
        final int height;
        final byte[] data;

        Raster(int width, int height, byte[] data) {
            this.width = width;
            this.height = height;
            this.data = data;
        }
    }
}
