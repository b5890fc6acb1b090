/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves, built on MicroEmulator's
 * MIDP 2.0. Mutable images there are opaque, so the decoded PNG's own pixels, alpha included, are
 * kept beside the image for DirectGraphics.getPixels.
 */
package com.nokia.mid.ui;

import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
    static final Map<Image, int[]> decodedPixels = new WeakHashMap<Image, int[]>();

    /** Decodes the image data into a mutable image of the same size and content. */
    public static Image createImage(byte[] data, int offset, int length) {
        Image decoded = Image.createImage(data, offset, length);
        int width = decoded.getWidth();
        int height = decoded.getHeight();
        int[] argb = new int[width * height];
        decoded.getRGB(argb, 0, width, 0, 0, width, height);
        Image image = Image.createImage(width, height);
        image.getGraphics().drawImage(decoded, 0, 0, Graphics.TOP | Graphics.LEFT);
        decodedPixels.put(image, argb);
        return image;
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
