/*
 * A player sprite walks a tile world in 2-pixel steps and fires from a pool of nine shots, each
 * paired with an explosion sprite. handleKeys is the per-tick entry point: it moves or opens the
 * menu, advances shots, resolves shot hits, then runs a push or fires, counts down blinking,
 * checks enemy contact and collects the powerup. die switches the world to state 2, and animate
 * then runs the death frames and chooses between a restart, a continue and game over. Enemies, the
 * tile map, the score multiplier and the world state are shared with GameLevel, and sound,
 * vibration and keys go through GameScreen.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

public class Player extends Sprite2 {
	private GameLevel world;
	private GameScreen controller;
	/**
	 * Direction code used by step and fireShot: 1 up, 2 down, 4 left, 8 right.
	 */
	private int facing;
	/**
	 * Walk animation offset, 0 to 2, added to the base frame of the current direction.
	 */
	private int walkFrame;
	private int blinkTimer;
	/**
	 * Shot i pairs with blast i, which shows where that shot struck.
	 */
	private Sprite2 shots[];
	private Sprite2 blasts[];
	private int stepCount;
	private int shotIndex;
	public int tripleShots;
	public boolean pushing;
	private int delay;
	/**
	 * After each death-animation step animate waits phase calls, and phase grows each time the
	 * frames wrap.
	 */
	private int phase;
	private int deathTimer;
	public int score;

	public Player(GameLevel world, GameScreen controller, Sprite[] frames) {
		super(frames);
		this.world = world;
		this.controller = controller;
		this.shots = new Sprite2[9];
		this.blasts = new Sprite2[9];
		Sprite[] explosionFrames = new Sprite("explosion.png").split(4, 4);
		for (int i = 9; i-- != 0;) {
			this.shots[i] = new Sprite2(world.bulletImages);
			this.blasts[i] = new Sprite2(explosionFrames);
		}
		// Insets of 20 from the top, none from the bottom and 7 from each side, so only the lower
		// part of the sprite collides.
		this.setHitBox(20, 0, 7, 7);
	}

	public void reset(int x, int y) {
		super.show();
		super.x = x;
		this.y = y;
		// Frame 9 is the first down-walking frame; blinkTimer 40 gives forty ticks of blinking
		// with no enemy contact checks.
		this.facing = 2;
		super.frame = 9;
		this.stepCount = 0;
		this.clearShots();
		this.walkFrame = 0;
		this.tripleShots = 0;
		this.pushing = false;
		this.blinkTimer = 40;
	}

	public void draw(Graphics g, int offsetX, int offsetY) {
		if (!this.active) {
			return;
		}

		// Frames 3 to 5 reuse images 0 to 2 mirrored through drawTransformed. Every frame from
		// 6 up reads from index frame-3, so frame 12 draws image 9.
		switch (super.frame) {
		case 0:
		case 1:
		case 2:
			super.frames[super.frame].draw(g, super.x + offsetX, this.y + offsetY);
			break;
		case 3:
		case 4:
		case 5:
			super.frames[super.frame - 3].drawTransformed(g, super.x + offsetX,
					this.y + offsetY, DirectGraphics.FLIP_HORIZONTAL);
			break;
		default:
			super.frames[super.frame - 3]
					.draw(g, super.x + offsetX, this.y + offsetY);
		}

	}

	public void drawFlames(Graphics g, int offsetX, int offsetY) {
		for (int i = 9; i-- != 0;) {
			this.shots[i].draw(g, offsetX, offsetY);
		}

		for (int i = 9; i-- != 0;) {
			this.blasts[i].draw(g, offsetX, offsetY);
		}

	}

	public void drawShadow(Graphics g, int offsetX, int offsetY) {
		if (!this.active) {
			return;
		}

		this.world.drawShadow(g, super.x + offsetX + 1, this.y + offsetY - 4,
				super.width, super.height);
	}

	public void handleKeys(int keyBits) {
		// keyBits is matched by exact value, so a combination such as 2|8 matches no case and the
		// player stands still that tick.
		switch (keyBits) {
		case 2:
			this.step(1);
			super.frame = 6 + this.walkFrame;
			break;
		case 4:
			this.step(2);
			super.frame = 9 + this.walkFrame;
			break;
		case 8:
			this.step(4);
			super.frame = 0 + this.walkFrame;
			break;
		case 16:
			this.step(8);
			super.frame = 3 + this.walkFrame;
			break;
		case 64:
			this.controller.showGameMenu();
		}

		// Shots move first, then explodeBlasts tests them against enemies at their new spots.
		this.moveShots();
		this.explodeBlasts();
		if (this.pushing) {
			int hits = 0;
			Enemy[] enemies = this.world.enemies;
			Enemy enemy;
			for (int i = enemies.length; i-- != 0;) {
				enemy = enemies[i];
				if (enemy.alive && enemy.type != 3) {
					int playerX = this.centerX();
					int playerY = this.centerY();
					// Any living non-type-3 enemy within controller.centerX on x or centerY on y
					// is hit; hits counts so far, so three enemies of speed 2 score 2, 4 and 6.
					if (Math.abs(enemy.x - playerX) < this.controller.centerX
							|| Math.abs(enemy.y - playerY) < this.controller.centerY) {
						enemy.dirOffset += 4;
						enemy.hit(true);
						++hits;
						this.score += enemy.getSpeed() * hits;
					}
				}
			}

			// The push lasts one tick, and firing is skipped in that tick.
			this.pushing = false;
		} else if (this.controller.wasKeyPressed(GameScreen.FIRE)) {
			this.fireShot(0);
			// Each triple shot uses up one unit of tripleShots, so a powerup worth 40 gives 40
			// triple volleys.
			if (this.tripleShots > 0) {
				--this.tripleShots;
				this.fireShot(6);
				this.fireShot(-6);
			}

			this.controller.clearKeys();
		}

		if (this.blinkTimer > 0) {
			--this.blinkTimer;
			// Bit 4 of the countdown toggles visibility every four ticks; draw and drawShadow skip
			// drawing while inactive.
			this.active = (this.blinkTimer & 4) == 0;
		} else if (!GameLevel.cheatMode && !this.pushing) {
			this.checkEnemyContact();
		}

		if (this.world.powerupSprite.active && this.intersects(this.world.powerupSprite)) {
			this.world.powerupSprite.active = false;
			this.world.spawnEffect(this.world.powerupSprite.x,
					this.world.powerupSprite.y);
			// Powerup frame 0 gives 40 triple volleys; any other frame vibrates and arms the push,
			// which runs on the next call.
			if (this.world.powerupSprite.frame == 0) {
				this.tripleShots = 40;
			} else {
				this.controller.vibrate(250);
				this.pushing = true;
			}
		}

	}

	/**
	 * Moves two pixels in the given direction code and sets facing even when the move is undone;
	 * stepping onto a special object removes it and raises world.multiplier.
	 */
	private void step(int direction) {
		this.facing = direction;
		int speed = 2;
		int oldX = super.x;
		int oldY = this.y;
		switch (this.facing) {
		case 1:
			this.y -= speed;
			break;
		case 2:
			this.y += speed;
			break;
		case 4:
			super.x -= speed;
			break;
		case 8:
			super.x += speed;
		}

		// The move is undone when the new spot is off walkable ground or overlaps a static object,
		// so the player never ends up inside an obstacle.
		if (this.isBlocked() || this.world.findCollidingStaticObject(this) != -1) {
			super.x = oldX;
			this.y = oldY;
		} else {
			// walkFrame advances only on a successful step, cycling 0, 1, 2.
			if (++this.walkFrame >= 3) {
				this.walkFrame = 0;
			}

			int index = this.world.findCollidingSpecialObject(this);
			if (index != -1) {
				this.controller.playSound((short) 4);
				this.world.tileMap.specialObjects[index].active = false;
				++this.world.multiplier;
				this.world.spawnEffect(this.world.tileMap.specialObjects[index].x,
						this.world.tileMap.specialObjects[index].y);
			}

		}
	}

	/**
	 * Steps toward the centre of cell (tx, ty), one axis and two pixels per call, x before y, with
	 * no walkability test; returns true once within 4 pixels on both axes.
	 */
	public boolean moveToCell(int tx, int ty) {
		// cells are 24 pixels square
		int baseX = tx * 24;
		int baseY = ty * 24;
		// Shift binds looser than minus, so this is (24 - width) / 2; width 16 and tx 3 give 72 +
		// 4 = 76.
		int targetX = baseX + (24 - super.width >> 1);
		int targetY = baseY + (24 - super.height >> 1);
		if (Math.abs(super.x - targetX) <= 4
				&& Math.abs(this.y - targetY) <= 4) {
			return true;
		} else {
			if (targetX - super.x > 2) {
				super.x += 2;
				super.frame = 3 + this.walkFrame;
			} else if (targetX - super.x < -2) {
				super.x -= 2;
				super.frame = 0 + this.walkFrame;
			} else if (targetY - this.y > 2) {
				this.y += 2;
				super.frame = 9 + this.walkFrame;
			} else if (targetY - this.y < -2) {
				this.y -= 2;
				super.frame = 6 + this.walkFrame;
			}

			if (++this.walkFrame >= 3) {
				this.walkFrame = 0;
			}

			return false;
		}
	}

	public boolean isBlocked() {
		// A corner counts as blocked when isWalkableTile is false there. hitLeft is used on both
		// sides, and hitRight is never read.
		boolean topLeft = !this.world.isWalkableTile(super.x + super.hitLeft, this.y
				+ super.hitTop);
		boolean topRight = !this.world.isWalkableTile(super.x + super.width
				- super.hitLeft, this.y + super.hitTop);
		boolean bottomLeft = !this.world.isWalkableTile(super.x + super.hitLeft, this.y
				+ super.height - super.hitBottom);
		boolean bottomRight = !this.world.isWalkableTile(super.x + super.width
				- super.hitLeft, this.y + super.height - super.hitBottom);
		return topLeft || topRight || bottomLeft || bottomRight;
	}

	/**
	 * While delay counts down nothing changes; otherwise the frame jumps by 3 through the
	 * direction frames, and each wrap to 0 raises phase, slowing the next round.
	 */
	public void animate() {
		if (--this.delay > 0) {
			return;
		}

		// On frame 12 delay stays below zero, so deathTimer drops on every call; from 10 it goes
		// negative on the eleventh.
		if (super.frame == 12) {
			if (--this.deathTimer < 0) {
				if (GameLevel.continues > 1) {
					// With continues left, the ready title is shown while enemies remain or can
					// still spawn; otherwise one continue is used and the world moves to state 5
					// with timer 30.
					if (this.world.spawnedCount != 0 || this.world.hasSpawnsLeft()) {
						this.world.showReadyTitle(true);
					} else {
						--GameLevel.continues;
						this.world.timer = 30;
						this.world.state = 5;
						this.clearShots();
					}
				} else {
					this.world.showGameOver();
				}
			}
		} else {
			this.delay = this.phase;
			// Once phase reaches 3, landing on frame 3 switches to frame 12, ending the cycling.
			if (this.phase == 3 && super.frame == 3) {
				super.frame = 12;
			} else {
				if (super.frame + 3 < 12) {
					super.frame += 3;
				} else {
					super.frame = 0;
					++this.phase;
				}
			}

		}
	}

	/**
	 * Reuses shots in turn from index 8 down to 0, so a tenth shot replaces the oldest. dx and dy
	 * both start as spread, then the facing sets the travel axis to 6: facing up with spread 6
	 * gives dx 6, dy -6, a diagonal; spread 0 flies straight.
	 */
	private void fireShot(int spread) {
		if (--this.shotIndex < 0) {
			this.shotIndex = 8;
		}

		Sprite2 shot = this.shots[this.shotIndex];
		// Counts the floor-tile moves moveShots allows before retiring the shot.
		shot.durability = 12;
		shot.dy = spread;
		shot.dx = spread;
		shot.active = true;
		switch (this.facing) {
		case 1:
			shot.x = super.x + (super.width >> 1);
			shot.y = this.y - shot.height;
			shot.dy = -6;
			break;
		case 2:
			shot.x = super.x + (super.width >> 1) - 2;
			shot.y = this.y + super.height - 2;
			shot.dy = 6;
			break;
		case 4:
			shot.dx = -6;
			shot.x = super.x - shot.width;
			shot.y = this.y + (super.height >> 1);
			break;
		case 8:
			shot.x = super.x + super.width;
			shot.y = this.y + (super.height >> 1);
			shot.dx = 6;
		}

	}

	private void moveShots() {
		for (int i = 9; i-- != 0;) {
			Sprite2 blast = this.blasts[i];
			Sprite2 shot = this.shots[i];
			if (shot.active) {
				shot.x += shot.dx;
				shot.y += shot.dy;
				// Checks run only while the shot is inside the map; a non-floor tile stops it and
				// starts its blast if that blast is idle.
				if (shot.x > 0 && shot.x < this.world.tileMap.pixelWidth
						&& shot.y > 0 && shot.y < this.world.tileMap.pixelHeight) {
					if (!this.world.isFloorTile(shot.x, shot.y)) {
						shot.active = false;
						if (!blast.active) {
							blast.active = true;
							blast.x = shot.x;
							blast.y = shot.y;
							blast.frame = 0;
						}
					} else if (shot.durability > 0) {
						--shot.durability;
					} else {
						shot.active = false;
					}
				}
			}

			// Blasts play their frames once; advanceFrame returns true on wrapping to 0.
			if (blast.active && blast.advanceFrame()) {
				blast.active = false;
			}
		}

	}

	private void checkEnemyContact() {
		int ht = this.hitTop;
		Enemy[] enemies = this.world.enemies;

		Enemy enemy;
		for (int i = enemies.length; i-- != 0;) {
			enemy = enemies[i];
			if (enemy.mode == 0) {
				// Against a mode-0 enemy the top inset is quartered, 20 to 5, so the player's box
				// reaches higher; hitTop is restored before the next enemy.
				this.hitTop >>= 2;
			}

			// Non-type-3 enemies count only while alive, intersecting and with dropDelay at most
			// 5, and are hit too; type-3 enemies kill on contact without being hit.
			if (enemy.type != 3) {
				if (enemy.dropDelay > 5 || !enemy.alive || !this.intersects(enemy)) {
					this.hitTop = ht;
					continue;
				}

				enemy.hit(false);
				this.die();
				break;
			}

			if (enemy.alive && this.intersects(enemy)) {
				this.die();
				break;
			}

			this.hitTop = ht;
		}

		this.hitTop = ht;
	}

	public void die() {
		this.controller.playSound((short) 2);
		this.controller.vibrate(300);
		this.world.state = 2;
		// Zeroed phase and delay let animate start the death frames on its next call; deathTimer
		// sets how long frame 12 holds.
		this.deathTimer = 10;
		this.clearShots();
		this.phase = 0;
		this.delay = 0;
	}

	public void clearShots() {
		for (int i = 9; i-- != 0;) {
			this.shots[i].active = false;
			this.blasts[i].active = false;
		}

	}

	private void explodeBlasts() {
		// combo gains one for each blast still counting down durability, so kills soon after
		// earlier kills score more: two counting blasts make combo 3, and an enemy of speed 2
		// gives 6 points.
		int combo = 1;
		int i;
		for (i = 9; i-- != 0;) {
			if (this.blasts[i].durability > 0) {
				--this.blasts[i].durability;
				++combo;
			}
		}

		for (i = 9; i-- != 0;) {
			if (this.shots[i].active) {
				Sprite2 blast = this.blasts[i];
				boolean hit = false;
				int enemyIndex = this.world.findCollidingEnemy(this.shots[i]);
				if (enemyIndex != -1) {
					// Type-3 enemies take no damage; a shot adds 5 to their moveDelay and shows a
					// blast.
					if (this.world.enemies[enemyIndex].type == 3) {
						this.world.enemies[enemyIndex].moveDelay += 5;
						hit = true;
						if (!blast.active) {
							blast.active = true;
							blast.x = this.shots[i].x;
							blast.y = this.shots[i].y;
							blast.frame = 0;
						}
					} else if (this.world.enemies[enemyIndex].dropDelay <= 5) {
						if (this.world.enemies[enemyIndex].hit(true)) {
							// This kill's blast raises combo for the next five calls.
							blast.durability = 5;
							// When spawnedCount is 0 after the kill, all shots and blasts are
							// cleared.
							if (this.world.spawnedCount == 0) {
								this.clearShots();
							}

							int points = this.world.enemies[enemyIndex].getSpeed() * combo;
							this.score += points;
						}

						hit = true;
					}
				} else if (this.world.findCollidingStaticObject(this.shots[i]) != -1) {
					if (!blast.active) {
						blast.active = true;
						blast.x = this.shots[i].x;
						blast.y = this.shots[i].y;
						blast.frame = 0;
					}

					hit = true;
				}

				if (hit) {
					this.shots[i].active = false;
				}
			}
		}

	}
}
