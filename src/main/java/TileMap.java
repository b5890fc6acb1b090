/*
 * Loads a level map from a binary resource and draws it. load reads cols and rows as ints, one
 * byte per cell column by column, skips a counted block of ints, then reads object records of a
 * type byte and two short coordinates; objects whose image is level.objectFrames[2] go to
 * specialObjects, the rest to staticObjects. initSprites builds the tile images a map byte
 * selects, and drawMap, drawObjects and tileAt work in pixel coordinates.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class TileMap {
	private Sprite[] tileSprites;
	public byte[][] map;
	public Sprite2[] staticObjects;
	public Sprite2[] specialObjects;
	public int objectCount;
	public int specialCount;
	public int visibleCols;
	public int visibleRows;
	public int cols;
	public int rows;
	public int pixelWidth;
	public int pixelHeight;
	private final int tileWidth;
	private final int tileHeight;

	public TileMap(GameLevel level, String spritesPath, String mapPath, int viewWidth, int viewHeight,
			int tileWidth, int tileHeight) {
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		// One beyond the whole tiles in view: a view 176 wide with 24-pixel tiles gives 7 + 1 = 8.
		this.visibleCols = viewWidth / this.tileWidth + 1;
		this.visibleRows = viewHeight / this.tileHeight + 1;
		// load must run first, since the pixel sizes below come from the cols and rows it reads;
		// any exception inside it is caught, so fields keep whatever was read.
		this.load(mapPath, level);
		this.initSprites(spritesPath);
		this.pixelWidth = this.tileWidth * this.cols;
		this.pixelHeight = this.tileHeight * this.rows;
	}

	public void load(String path, GameLevel level) {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(GameScreen.readResource(path));
		DataInputStream in = new DataInputStream(byteStream);

		try {
			this.cols = in.readInt();
			this.rows = in.readInt();
			// Indexed [column][row], matching tileAt.
			this.map = new byte[this.cols][this.rows];

			int n;
			for (n = 0; n < this.cols; ++n) {
				in.readFully(this.map[n]);
			}

			// Count of ints that are read and discarded.
			n = in.readInt();

			int i;
			for (i = 0; i < n; ++i) {
				in.readInt();
			}

			this.objectCount = in.readInt();
			Sprite2[] objects = new Sprite2[this.objectCount];
			this.specialCount = 0;

			for (i = 0; i < this.objectCount; ++i) {
				byte type = in.readByte();
				short px = in.readShort();
				short py = in.readShort();
				objects[i] = new Sprite2(new Sprite[] { level.getObjectImage(type) });
				objects[i].x = px;
				objects[i].y = py;
				objects[i].show();
				if (type == 2) {
					++this.specialCount;
				}
			}

			this.staticObjects = new Sprite2[this.objectCount - this.specialCount];
			this.specialObjects = new Sprite2[this.specialCount];
			int staticIndex = 0;
			int specialIndex = 0;

			for (int j = 0; j < this.objectCount; ++j) {
				if (objects[j].frames[0] == level.objectFrames[2]) {
					this.specialObjects[specialIndex++] = objects[j];
				} else {
					this.staticObjects[staticIndex++] = objects[j];
				}
			}

			// From here objectCount counts static objects only, which drawObjects uses as the
			// length of staticObjects.
			this.objectCount -= this.specialCount;
			objects = null;
			in.close();
			System.gc();
		} catch (Exception e) {
		}

	}

	/**
	 * Runs only while tileSprites is null. Each of the 29 slots takes a sheet piece as is or a
	 * copy made by the Sprite constructor with a transform code, and a map byte indexes the slot.
	 */
	private void initSprites(String path) {
		if (this.tileSprites == null) {
			Sprite[] pieces = (new Sprite(path))
					.split(this.tileWidth, this.tileHeight);
			this.tileSprites = new Sprite[29];
			this.tileSprites[0] = pieces[0];
			this.tileSprites[1] = new Sprite(pieces[0], 8192);
			this.tileSprites[2] = new Sprite(pieces[0], 180);
			this.tileSprites[3] = new Sprite(pieces[0], 16384);
			this.tileSprites[4] = pieces[1];
			this.tileSprites[5] = new Sprite(pieces[1], 8192);
			this.tileSprites[6] = new Sprite(pieces[1], 16384);
			this.tileSprites[7] = new Sprite(pieces[1], 180);
			this.tileSprites[8] = pieces[2];
			this.tileSprites[9] = new Sprite(pieces[2], 270);
			this.tileSprites[10] = new Sprite(pieces[2], 8192);
			this.tileSprites[11] = new Sprite(pieces[2], 90);
			this.tileSprites[12] = pieces[3];
			this.tileSprites[13] = pieces[4];
			this.tileSprites[14] = new Sprite(pieces[3], 16384);
			this.tileSprites[15] = new Sprite(pieces[4], 16384);
			this.tileSprites[16] = new Sprite(pieces[3], 270);
			this.tileSprites[17] = new Sprite(pieces[4], 270);
			this.tileSprites[18] = new Sprite(pieces[3], 90);
			this.tileSprites[19] = new Sprite(pieces[4], 90);
			this.tileSprites[20] = new Sprite(pieces[5], 270);
			this.tileSprites[21] = new Sprite(pieces[5], 8192);
			this.tileSprites[22] = new Sprite(pieces[5], 90);
			this.tileSprites[23] = pieces[5];
			this.tileSprites[24] = pieces[6];
			this.tileSprites[25] = pieces[7];
			this.tileSprites[26] = pieces[8];
			this.tileSprites[27] = pieces[9];
			this.tileSprites[28] = pieces[10];
		}

	}

	public void drawMap(Graphics g, int scrollX, int scrollY) {
		// With scrollX 50 and 24-pixel tiles, drawing starts at column 2 shifted 2 pixels left;
		// inclusive bounds draw visibleCols+1 columns so partial tiles at both edges are covered.
		int firstCol = scrollX / this.tileWidth;
		int firstRow = scrollY / this.tileHeight;
		int lastCol = firstCol + this.visibleCols;
		int lastRow = firstRow + this.visibleRows;
		int offX = scrollX % this.tileWidth;
		int offY = scrollY % this.tileHeight;
		int drawX = -offX;

		for (int col = firstCol; col <= lastCol; drawX += this.tileHeight) {
			int drawY = -offY;

			for (int row = firstRow; row <= lastRow; drawY += this.tileWidth) {
				// Cells past the map edge are skipped, leaving that screen area undrawn.
				if (col < this.cols && row < this.rows) {
					byte tile = this.map[col][row];
					this.tileSprites[tile].drawOpaque(g, drawX, drawY);
				}

				++row;
			}

			++col;
		}

	}

	public void drawObjects(Graphics g, int scrollX, int scrollY) {
		int i;
		for (i = this.objectCount; i-- != 0;) {
			// Negative scroll as the offset turns world coordinates into screen coordinates.
			this.staticObjects[i].draw(g, -scrollX, -scrollY);
		}

		for (i = this.specialCount; i-- != 0;) {
			this.specialObjects[i].draw(g, -scrollX, -scrollY);
		}

	}

	/**
	 * Pixel to cell by integer division; coordinates at or beyond pixelWidth or pixelHeight make
	 * the array access throw.
	 */
	public int tileAt(int px, int py) {
		return this.map[px / this.tileWidth][py / this.tileHeight];
	}
}
