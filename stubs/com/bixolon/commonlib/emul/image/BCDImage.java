/*
 * Stand-in for the customer display image builder of the printer vendor's common library (not
 * served by any registry). Load reads an image into gray levels (transparent pixels count as
 * white); MakeESCI scales it, turns it black and white and appends the display's store-image
 * command: ESC I 'S' pos wL wH hL hH <raster, ((w + 7) / 8) * h bytes, rows MSB first,
 * 1 = black>. Each thread gets its own instance.
 */
package com.bixolon.commonlib.emul.image;

import android.graphics.Bitmap;

import com.bixolon.commonlib.emul.CommandBuffer;

public final class BCDImage extends CommandBuffer {
    private static final ThreadLocal<BCDImage> INSTANCE = ThreadLocal.withInitial(BCDImage::new);

    private int[] gray;
    private int grayWidth;
    private int grayHeight;

    private BCDImage() {
    }

    public static BCDImage getInstance() {
        return INSTANCE.get();
    }

    /** False when the file is missing or cannot be decoded. */
    public boolean Load(String path) {
        return Load(PosImage.decode(path));
    }

    /** False for null or an unreadable bitmap. */
    public boolean Load(Bitmap bitmap) {
        gray = PosImage.grayOf(bitmap);
        grayWidth = gray == null ? 0 : bitmap.getWidth();
        grayHeight = gray == null ? 0 : bitmap.getHeight();
        return gray != null;
    }

    /**
     * Scales to width x height when both are above 0 (otherwise keeps the size), thresholds and
     * appends ESC I 'S'. compress and cutratio have no defined effect in this stand-in and are
     * left unused. Returns the bytes added, 0 when nothing is loaded or position is not 0..255.
     */
    public long MakeESCI(int position, int width, int height, int compress, int threshold,
            int cutratio) {
        if (gray == null || position < 0 || position > 0xFF) {
            return 0;
        }
        int w = width > 0 && height > 0 ? width : grayWidth;
        int h = width > 0 && height > 0 ? height : grayHeight;
        if (w > 0xFFFF || h > 0xFFFF) {
            return 0;
        }
        byte[] raster = PosImage.pack(PosImage.scale(gray, grayWidth, grayHeight, w, h), w, h,
                threshold, false);
        byte[] head = {0x1B, 'I', 'S', (byte) position, (byte) w, (byte) (w >> 8), (byte) h,
            (byte) (h >> 8)};
        write(head);
        write(raster);
        return head.length + raster.length;
    }
}
