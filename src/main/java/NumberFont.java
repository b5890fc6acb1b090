/*
 * Draws digit strings from an image cut into equal cells, one frame per digit, and measures text
 * as one cell width per character.
 */
import javax.microedition.lcdui.Graphics;

public class NumberFont {
	private Sprite[] frames;
	private int cellWidth;
	public int cellHeight;

	public NumberFont(String name, int cw, int ch){
		try{
			cellWidth=cw;
			cellHeight=ch;

		frames=new Sprite(name).split(cellWidth, cellHeight);
}catch(Exception e){}}

	public void drawText(Graphics g, String s, int x, int y){
		drawChars(g,s.toCharArray(),x,y);
	}

	// only digits are drawn; any other character just advances by one cell
	public void drawChars(Graphics g, char[] chars, int x, int y){
		char ch;
		for(int i=0;i<chars.length;i++){
			ch=chars[i];
			if(ch>'/'&&ch<':'){

				// ch-48 maps '0' to '9' onto frames 0 to 9, so the image needs at least ten cells
				// in row order.
				frames[ch-48].draw(g,x,y);
			}
			x+=cellWidth;
		}
	}


	public int textWidth(String s){
		return s.length()*cellWidth;
	}
}
