/*
 * Stand-in for the size type of the printer vendor's PDF library (not served by any registry):
 * a width and a height, for a PDF page in points.
 */
package com.bixolon.pdflib.util;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
