/*
 * Holds a sprite's frames, position, velocity and a hit box given as insets from each edge, plus a
 * durability counter and an active flag that draw checks. intersects compares the inset boxes of
 * two sprites, and saveHitBox with restoreHitBox lets callers keep a box while changing it.
 */
import javax.microedition.lcdui.Graphics;

public class Sprite2 {
	public Sprite[] frames;
	public int x;
	public int y;
	public int dx;
	public int dy;
	public int frame;
	public int width;
	public int height;
	public int hitTop;
	public int hitBottom;
	public int hitLeft;
	public int hitRight;
	public int savedHitTop;
	public int savedHitBottom;
	public int savedHitLeft;
	public int savedHitRight;
	public int durability;
	public boolean active;

	public Sprite2(Sprite[] frames) {
		this.setFrames(frames);
	}

	public void show() {
		this.active = true;
	}

	/**
	 * Size comes from the first frame, so frames must be non-empty; null leaves size and frame
	 * unchanged.
	 */
	public void setFrames(Sprite[] frames) {
		this.frames = frames;
		if (this.frames != null) {
			this.width = this.frames[0].width;
			this.height = this.frames[0].height;
			this.frame = 0;
		}

	}

	public int centerX() {
		return this.x + (this.width >> 1);
	}

	public int centerY() {
		return this.y + (this.height >> 1);
	}

	public int collisionTop() {
		return this.y + this.hitTop;
	}

	public void draw(Graphics g, int offsetX, int offsetY) {
		if (!this.active) {
			return;
		}

		this.frames[this.frame].draw(g, this.x + offsetX, this.y + offsetY);
	}

	public void setHitBox(int top, int bottom, int left, int right) {
		this.hitTop = top;
		this.hitBottom = bottom;
		this.hitLeft = left;
		this.hitRight = right;
	}

	public void saveHitBox() {
		this.savedHitTop = this.hitTop;
		this.savedHitBottom = this.hitBottom;
		this.savedHitLeft = this.hitLeft;
		this.savedHitRight = this.hitRight;
	}

	public void restoreHitBox() {
		this.hitTop = this.savedHitTop;
		this.hitBottom = this.savedHitBottom;
		this.hitLeft = this.savedHitLeft;
		this.hitRight = this.savedHitRight;
	}

	/**
	 * Each box spans x+hitLeft to x+width-hitRight and likewise vertically; comparisons are
	 * strict, so boxes that only touch do not intersect.
	 */
	public boolean intersects(Sprite2 other) {
		if (this.x + this.hitLeft >= other.x + other.width - other.hitRight) {
			return false;
		} else if (this.x + this.width - this.hitRight <= other.x + other.hitLeft) {
			return false;
		} else if (this.y + this.hitTop >= other.y + other.height - other.hitBottom) {
			return false;
		} else {
			return this.y + this.height - this.hitBottom > other.y + other.hitTop;
		}
	}

	/**
	 * Returns true when the frame wraps: with four frames, the call going from 3 to 0 returns
	 * true.
	 */
	public boolean advanceFrame() {
		if (this.frame < this.frames.length - 1) {
			++this.frame;
			return false;
		} else {
			this.frame = 0;
			return true;
		}
	}
}
