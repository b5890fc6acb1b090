/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves, built on MicroEmulator's
 * MIDP 2.0: 16-bit 4444 ARGB and 444 RGB pixels, with flips and counter-clockwise rotations.
 * Pixels are drawn through Image.createRGBImage and drawImage, which honour translate, clip and
 * alpha.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.DisplayGraphics;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;
    public static final int TYPE_USHORT_444_RGB = 444;
    public static final int TYPE_USHORT_4444_ARGB = 4444;

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /** Reads a region of the image this Graphics draws on. */
    public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format) {
        Image image = ((DisplayGraphics) graphics).getImage();
        int[] argb = DirectUtils.decodedPixels.get(image);
        int stride = image.getWidth();
        if (argb == null) {
            argb = new int[width * height];
            image.getRGB(argb, 0, width, x, y, width, height);
            stride = width;
            x = 0;
            y = 0;
        }
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = argb[(y + row) * stride + x + col];
                int rgb = (p >> 12 & 0xf00) | (p >> 8 & 0xf0) | (p >> 4 & 0xf);
                // Any format but 4444 gives 444 here; Nokia's gives the format asked for or throws
                // IllegalArgumentException.
                if (format == TYPE_USHORT_4444_ARGB) {
                    rgb |= p >>> 16 & 0xf000;
                }
                pixels[offset + row * scanlength + col] = (short) rgb;
            }
        }
    }

    /**
     * Draws a region of 16-bit pixels at (x, y). Without transparency, or in 444 format, every pixel
     * is opaque. The manipulation flips first, then rotates.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width,
            int height, int manipulation, int format) {
        boolean alpha = transparency && format == TYPE_USHORT_4444_ARGB;
        // Rotations other than 90, 180 and 270 draw unrotated here, where Nokia's throws
        // IllegalArgumentException.
        int rotation = manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL);
        boolean turned = rotation == ROTATE_90 || rotation == ROTATE_270;
        int outWidth = turned ? height : width;
        int outHeight = turned ? width : height;
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = pixels[offset + row * scanlength + col];
                int a = alpha ? (p >> 12 & 0xf) * 0x11 : 0xff;
                int color = a << 24 | (p >> 8 & 0xf) * 0x110000 | (p >> 4 & 0xf) * 0x1100 | (p & 0xf) * 0x11;
                int sx = (manipulation & FLIP_HORIZONTAL) != 0 ? width - 1 - col : col;
                int sy = (manipulation & FLIP_VERTICAL) != 0 ? height - 1 - row : row;
                int dx = sx, dy = sy;
                if (rotation == ROTATE_90) {
                    dx = sy;
                    dy = width - 1 - sx;
                } else if (rotation == ROTATE_180) {
                    dx = width - 1 - sx;
                    dy = height - 1 - sy;
                } else if (rotation == ROTATE_270) {
                    dx = height - 1 - sy;
                    dy = sx;
                }
                argb[dy * outWidth + dx] = color;
            }
        }
        graphics.drawImage(Image.createRGBImage(argb, outWidth, outHeight, alpha), x, y, Graphics.TOP | Graphics.LEFT);
    }
}
