/*
 * Holds an image as an array of 16-bit 4444 ARGB pixels read through Nokia's DirectGraphics and
 * draws it back with drawPixels. A sprite is loaded from a packed resource, shares another
 * sprite's pixels under a transform, or copies one cell of a grid; split cuts a sheet into all its
 * cells.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    public short[] pixels;
    public short width;
    public short height;
    private int transform;
    private static DirectGraphics dg;
    

    public Sprite(String name){
        byte[] data=GameScreen.readResource(name);
        Image img=DirectUtils.createImage(data,0,data.length);
        width = (short) img.getWidth();
        height = (short) img.getHeight();
        DirectGraphics dg = DirectUtils.getDirectGraphics(img.getGraphics());
        pixels = new short[width * height];
        dg.getPixels(pixels, 0, width, 0, 0, width, height, DirectGraphics.TYPE_USHORT_4444_ARGB);
    }

    public Sprite(Sprite sprite, int transform){
        // Shares the source's pixel array rather than copying it.
        pixels = sprite.pixels;
        width = sprite.width;
        height = sprite.height;
        this.transform=transform;
    }

    // copies the cell at (cellX, cellY) of a grid of cellW x cellH cells
    public Sprite(Sprite sprite, int cellX, int cellY, int cellW, int cellH) {
        width = (short)cellW;height = (short)cellH;
        // Cell coordinates become pixel origins; e.g. cellX 2 with cellW 7 starts at x0 14.
        short x0 = (short)(cellX * cellW);short y0 = (short)(cellY * cellH);
        pixels = new short[cellW * cellH];
        for (int i = 0; i < cellH; ++i) {
            // Copies one cell row at a time out of the wider source row.
            System.arraycopy(sprite.pixels, (i + y0) * sprite.width + x0, pixels, i * cellW, cellW);
        }
    }

    /**
     * Cells are returned row by row, left to right; e.g. a 70x9 sheet split into 7x9 cells gives
     * 10 sprites. Pixels past the last whole cell are dropped.
     */
    public Sprite[] split(int cellw, int cellh) {
        int cols = this.width / cellw;
        int rows = this.height / cellh;
        Sprite[] array = new Sprite[rows * cols];
        int index = 0;
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < cols; ++j) {
                array[index++] = new Sprite(this, j, i, cellw, cellh);
            }
        }
        return array;
    }


    public void draw(Graphics g, int x, int y){
    	// Skips drawing when the sprite lies wholly off screen.
    	if(x<-width||x>GameScreen.screenWidth||y<-height||y>GameScreen.screenHeight)return;
        // The DirectGraphics wrapper is created from the first Graphics passed and reused for all
        // later draws.
        if(dg==null)dg = DirectUtils.getDirectGraphics(g);
    	dg.drawPixels(pixels,true, 0,width, x, y, width, height,transform,DirectGraphics.TYPE_USHORT_4444_ARGB);
    }

    public void drawTransformed(Graphics g, int x, int y, int transform){
    	if(x<-width||x>GameScreen.screenWidth||y<-height||y>GameScreen.screenHeight)return;
        if(dg==null)dg = DirectUtils.getDirectGraphics(g);
    	dg.drawPixels(pixels,true, 0,width, x, y, width, height,transform,DirectGraphics.TYPE_USHORT_4444_ARGB);
    }

    public void drawOpaque(Graphics g, int x, int y) {
        if(dg==null)dg = DirectUtils.getDirectGraphics(g);
        // The 444 RGB format ignores the alpha bits, so the sprite is drawn opaque; no off-screen
        // check is made.
        dg.drawPixels(pixels,true, 0,width, x, y, width, height,transform,DirectGraphics.TYPE_USHORT_444_RGB);
    }

}
