/*
 * Drives one enemy through spawning, movement, a thrown projectile and death, working on the
 * shared GameLevel's tile map, player, counters and images. setType picks the mode from the type:
 * types 0-2 wander toward the player (type 2 toward the nearest active special object), and types
 * 3-4 hunt axis by axis around static objects, with type 3 walking to a located goal and throwing
 * a projectile. setType should run before show, because show copies moveDelayBase into moveDelay
 * and checks for type 3. Each tick, update either plays the explosion, wanders or hunts, and
 * game.state must be 0 for any movement. place schedules a map tile that is written after a
 * blinking delay, while hit ends the enemy, updates the level's counters and either starts the
 * explosion or finishes at once.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

public class Enemy
extends Sprite2 {
    /**
     * Level that supplies the images, tile map, player and random effects; this class also writes
     * into its map, state, timer and counters.
     */
    private GameLevel game;
    /**
     * Move steps left before the facing (wander) or the axis preference (hunt) is chosen again; it
     * is reset to 3 plus randomAbs(4).
     */
    private int decisionTimer;
    /**
     * Added to the base facing frame 0-3. Hunting cycles it through offsets, and hit sets it to 4
     * on a type 0 enemy's first explosive hit.
     */
    public int dirOffset;
    /**
     * Stepped by offsetIndex after each hunt step that is not blocked, so the facing frame goes
     * base, +4, base, +8, giving a walk cycle over frames 0-11.
     */
    private static final short[] offsets = new short[]{0, 4, 0, 8};
    private int offsetIndex;
    /**
     * Type 2 only, counted down each wander step. While it is 0 or more the facing gets +4, and
     * below -4 it resets to 4, so after a reset four steps use the +4 frames and five use the base
     * ones.
     */
    private int turnCounter;
    /**
     * Central explosion sprite. Its frame steps 0, 1, 2 as explodeTimer falls, and it drifts up
     * one pixel per tick.
     */
    private Sprite2 core;
    /**
     * Four spark sprites thrown outward on an explosive death, allocated once and reused.
     */
    private Sprite2[] fragments;
    /**
     * Cleared by hit; the enemy stops counting as a live one.
     */
    public boolean alive;
    /**
     * Set when nothing is left to animate; update then does nothing.
     */
    public boolean finished;
    /**
     * True while the core and fragments animate; draw then shows only them, not the enemy.
     */
    public boolean exploding;
    /**
     * Starts at 9 in hit and is checked before each decrement: frame 1 on the 4th tick, frame 2 on
     * the 7th, core hidden on the 9th, and finished on the 15th tick, when it drops to -6.
     */
    private int explodeTimer;
    /**
     * 0 is wander (updateWander) and 1 is hunt (updateHunt); only setType assigns it.
     */
    public int mode;
    public int type;
    /**
     * These four constants are only read by getSpeed, one per type.
     */
    private final short speedLow = 100;
    private final short speedMid = 200;
    private final short speedMidAlt = 200;
    private final short speedHigh = 400;
    /**
     * Move gate counted down every tick. With the base of 2 the enemy moves on every third tick (2
     * and 1 return, 0 passes).
     */
    public int moveDelay;
    private int moveDelayBase = 2;
    /**
     * While non-zero, wandering skips the moveDelay gate and moves every tick. It is set to 10 and
     * then counts down one per move.
     */
    private int waitTimer;
    /**
     * Number of wander steps still to take away from the target, set to 6 after some collisions
     * with another enemy.
     */
    private int reverseCounter;
    /**
     * Whether the hunt tries the x axis before the y axis; it is re-rolled on the decision timer
     * and flipped when a step hits non-floor tiles.
     */
    private boolean preferHorizontal;
    /**
     * Side-step states for hunting: chaseX steps vertically while retrying x, and chaseY steps
     * horizontally while retrying y. A successful retry clears them.
     */
    private boolean chaseX;
    private boolean chaseY;
    /**
     * Position of the static object that last blocked tryMoveX/tryMoveY. Comparing it with half
     * the map size decides the side-step direction.
     */
    private int altTargetX;
    private int altTargetY;
    /**
     * Map cell that receives pendingTile.
     */
    private int tileX;
    private int tileY;
    /**
     * Tile code waiting to be written into the map, or -1 for none. While it is set, moveTo
     * ignores the floor-tile test.
     */
    public int pendingTile;
    /**
     * Move steps left before pendingTile is written. It is counted only in movement steps, not in
     * raw ticks.
     */
    public int dropDelay;
    /**
     * Type 3's thrown object. The same sprite is reused, so a new throw restarts any that is still
     * in flight.
     */
    private Sprite2 projectile;
    /**
     * Hunt steps between throws, reset to 25 after each throw.
     */
    private int throwTimer;
    /**
     * Bottom-centre of the goal object chosen by locateTarget, or -1 when none matches.
     */
    public int goalX;
    public int goalY;

    /**
     * Creates the sub-sprites once so that show and hit only reset them; pendingTile starts at -1,
     * meaning nothing to drop.
     */
    public Enemy(GameLevel gameLevel, Sprite[] sprites) {
        super(sprites);
        this.game = gameLevel;
        this.fragments = new Sprite2[4];
        for (int i = this.fragments.length; i-- != 0;) {
            this.fragments[i] = new Sprite2(this.game.sparkImages);
        }
        this.core = new Sprite2(this.game.deathImages);
        this.projectile = new Sprite2(this.game.bombImages);
        this.pendingTile = -1;
    }

    @Override
    public void show() {
        // Resets the per-life state. moveDelay is taken from moveDelayBase, so a setType called
        // after show only affects the delay after the next move.
        super.show();
        this.moveDelay = this.moveDelayBase;
        this.reverseCounter = 0;
        this.projectile.active = false;
        this.waitTimer = 0;
        this.decisionTimer = 0;
        this.alive = true;
        this.finished = false;
        this.exploding = false;
        this.dirOffset = 0;
        this.chaseX = false;
        this.chaseY = false;
        // Type 3 picks its goal again on every show, because the objects on the map may have
        // changed.
        if (this.type == 3) {
            this.throwTimer = 25;
            this.locateTarget();
        }
    }

    public void draw(Graphics graphics, int offsetX, int offsetY) {
        // While exploding, only the core and fragments are drawn; the enemy sprite itself is not.
        if (this.exploding) {
            this.core.draw(graphics, offsetX, offsetY);
            this.fragments[0].draw(graphics, offsetX, offsetY);
            this.fragments[1].draw(graphics, offsetX, offsetY);
            this.fragments[2].draw(graphics, offsetX, offsetY);
            this.fragments[3].draw(graphics, offsetX, offsetY);
        } else {
            if (this.type == 3) {
                // The projectile is drawn before the enemy, so the enemy covers it where they
                // overlap.
                this.projectile.draw(graphics, offsetX, offsetY);
            }
            this.drawSprite(graphics, offsetX, offsetY);
        }
    }

    public void drawSprite(Graphics graphics, int offsetX, int offsetY) {
        if (!super.active) {
            return;
        }
        int drawX = this.x + offsetX;
        int drawY = this.y + offsetY;
        // Twelve logical frames (base 0-3 plus offsets 4 and 8) map onto nine images. For example,
        // frame 5 draws image 4, frame 10 draws image 8, and frame 11 draws image 8 flipped.
        // Frames above 11 draw nothing.
        if (this.mode == 1 || this.type == 1 || this.type == 0) {
            // Every fourth frame reuses the previous image, drawn with transform 8192
            switch (super.frame) {
                case 0: 
                case 1: 
                case 2: {
                    super.frames[super.frame].draw(graphics, drawX, drawY);
                    break;
                }
                case 3: {
                    super.frames[super.frame - 1].drawTransformed(graphics, drawX, drawY, DirectGraphics.FLIP_HORIZONTAL);
                    break;
                }
                case 4: 
                case 5: 
                case 6: {
                    super.frames[super.frame - 1].draw(graphics, drawX, drawY);
                    break;
                }
                case 7: {
                    super.frames[super.frame - 2].drawTransformed(graphics, drawX, drawY, DirectGraphics.FLIP_HORIZONTAL);
                    break;
                }
                case 8: 
                case 9: 
                case 10: {
                    super.frames[super.frame - 2].draw(graphics, drawX, drawY);
                    break;
                }
                case 11: {
                    super.frames[super.frame - 3].drawTransformed(graphics, drawX, drawY, DirectGraphics.FLIP_HORIZONTAL);
                }
            }
        } else {
            // Other types index their image list directly by frame.
            super.frames[super.frame].draw(graphics, drawX, drawY);
        }
    }

    public void drawShadow(Graphics graphics, int offsetX, int offsetY) {
        if (!super.active) {
            return;
        }
        // Only hunting enemies cast a shadow, placed one pixel right of and four pixels above the
        // sprite.
        if (this.mode == 1) {
            this.game.drawShadow(graphics, this.x + offsetX + 1, this.y + offsetY - 4, super.width, super.height);
        }
    }

    public void update() {
        if (this.finished) {
            return;
        }
        // The explosion keeps running even when game.state is not 0, so a death finishes animating
        // during other level states.
        if (this.exploding) {
            this.updateExplosion();
            return;
        }
        if (this.game.state != 0) {
            return;
        }
        switch (this.mode) {
            case 0: {
                this.updateWander();
                break;
            }
            case 1: {
                // The projectile advances before the hunt step, and only while it is active.
                if (this.projectile.active) {
                    this.updateProjectile();
                }
                this.updateHunt();
            }
        }
    }

    private void updateExplosion() {
        int n;
        // The core rises one pixel per tick for the whole explosion, including after it is hidden.
        this.core.y--;
        n = this.fragments.length;
        while (n-- != 0) {
            this.fragments[n].advanceFrame();
            // Fragments rise with the core only until it is hidden, and then move by dx/dy alone.
            if (this.core.active) {
                this.fragments[n].y--;
            }
            this.fragments[n].x += this.fragments[n].dx;
            this.fragments[n].y += this.fragments[n].dy;
            // Speeds shrink by one toward zero each tick. A fragment launched with dx -5 travels
            // 5+4+3+2+1 = 15 pixels along x.
            if (this.fragments[n].dx > 0) {
                this.fragments[n].dx--;
            } else if (this.fragments[n].dx < 0) {
                this.fragments[n].dx++;
            }
            if (this.fragments[n].dy > 0) {
                this.fragments[n].dy--;
            } else if (this.fragments[n].dy < 0) {
                this.fragments[n].dy++;
            }
            // A fragment goes inactive only once both axes have stopped.
            if (this.fragments[n].dx == 0 && this.fragments[n].dy == 0) {
                this.fragments[n].active = false;
            }
        }
        if (this.explodeTimer == 6) {
            this.core.frame = 1;
        } else if (this.explodeTimer == 3) {
            this.core.frame = 2;
        }
        --this.explodeTimer;
        if (this.explodeTimer == 0) {
            this.core.active = false;
        } else if (this.explodeTimer < -5) {
            this.exploding = false;
            this.finished = true;
            // All fragments are hidden at the end, even any still moving.
            n = this.fragments.length;
            while (n-- != 0) {
                this.fragments[n].active = false;
            }
        }
    }

    /**
     * Puts the enemy beside tile (col, row) according to the tile code, which is written into the
     * map after dropDelay ticks. Codes 12-13 sit below the tile, 14-15 above, 16-17 left and 18-19
     * right, each centred on the 24-pixel tile edge and given a matching facing frame.
     */
    public void place(int col, int row, int tile) {
        this.pendingTile = tile;
        this.tileX = col;
        this.tileY = row;
        // Fifteen movement steps pass before the tile is written; updateDrop blinks the enemy
        // while more than five remain.
        this.dropDelay = 15;
        this.x = this.tileX * 24;
        this.y = this.tileY * 24;
        switch (this.pendingTile) {
            case 12: 
            case 13: {
                this.y += 24;
                // Centres the enemy on the tile horizontally: with width 16, x moves right by 12 -
                // 8 = 4.
                this.x += 12 - (super.width >> 1);
                this.frame = 0;
                break;
            }
            case 14: 
            case 15: {
                // Places the enemy's bottom edge one pixel above the tile's top edge.
                this.y -= super.height + 1;
                this.x += 12 - (super.width >> 1);
                this.frame = 1;
                break;
            }
            case 16: 
            case 17: {
                this.y += 12 - super.height;
                this.x -= super.width;
                this.frame = 2;
                break;
            }
            case 18: 
            case 19: {
                this.y += 12 - super.height;
                this.x += 24;
                this.frame = 3;
            }
        }
    }

    public void updateWander() {
        // moveDelay is decremented on every call, even when waitTimer lets the move go ahead.
        if (this.moveDelay-- > 0 && this.waitTimer == 0) {
            return;
        }
        this.moveDelay = this.moveDelayBase;
        int oldX = this.x;
        int oldY = this.y;
        if (this.waitTimer == 0) {
            // A burst of faster movement only starts when the enemy is not reversing, and only
            // when randomAbs(20) returns 0.
            if (this.reverseCounter == 0 && GameScreen.randomAbs(20) == 0) {
                this.waitTimer = 10;
            }
        } else {
            --this.waitTimer;
        }
        int targetX = this.game.player.x;
        int targetY = this.game.player.y;
        if (this.type == 2) {
            // Type 2 targets the nearest active special object by Manhattan distance, ignoring any
            // at 1024 or more. With none in range it keeps the player as its target.
            int nearestDistance = 1024;
            int nearest = -1;
            int i = this.game.tileMap.specialCount;
            while (i-- != 0) {
                Sprite2 object = this.game.tileMap.specialObjects[i];
                if (!object.active) continue;
                int distance = Math.abs(this.x - object.x) + Math.abs(this.y - object.y);
                if (distance >= nearestDistance) continue;
                nearestDistance = distance;
                nearest = i;
            }
            if (nearest != -1) {
                targetX = this.game.tileMap.specialObjects[nearest].x;
                targetY = this.game.tileMap.specialObjects[nearest].y;
            }
        }
        // Reversing swaps the from and to arguments, so the step points away from the target.
        if (this.reverseCounter == 0) {
            this.moveTowards(1, this.x, this.y, targetX, targetY);
        } else {
            this.moveTowards(1, targetX, targetY, this.x, this.y);
            --this.reverseCounter;
        }
        // Touching another enemy undoes the whole step, and on a randomAbs(2) of 0 it starts six
        // reversed steps.
        if (this.game.findCollidingEnemy(this) != -1) {
            this.x = oldX;
            this.y = oldY;
            if (GameScreen.randomAbs(2) == 0) {
                this.reverseCounter = 6;
            }
        }
        // Facing follows the larger axis gap, and a tie goes vertical. For a target 30 pixels left
        // and 10 below, the frame becomes 2 + dirOffset. The timer is reset only when the facing
        // changes, so an unchanged facing is checked again on the next move.
        if (--this.decisionTimer <= 0) {
            int oldFrame = this.frame;
            if (Math.abs(targetX - this.x) > Math.abs(targetY - this.y)) {
                if (this.x > targetX) {
                    this.frame = 2 + this.dirOffset;
                } else if (this.x < targetX) {
                    this.frame = 3 + this.dirOffset;
                }
            } else if (this.y > targetY) {
                this.frame = 1 + this.dirOffset;
            } else if (this.y < targetY) {
                this.frame = 0 + this.dirOffset;
            }
            if (this.frame != oldFrame) {
                this.decisionTimer = 3 + GameScreen.randomAbs(4);
            }
        }
        if (this.type == 2) {
            // Type 2 destroys the special object it touches and spawns an effect at that object's
            // position.
            int touched = this.game.findCollidingSpecialObject(this);
            if (touched != -1) {
                this.game.tileMap.specialObjects[touched].active = false;
                this.game.spawnEffect(this.game.tileMap.specialObjects[touched].x, this.game.tileMap.specialObjects[touched].y);
            }
            --this.turnCounter;
            if (this.frame < 4) {
                if (this.turnCounter >= 0) {
                    this.frame += 4;
                } else if (this.turnCounter < -4) {
                    this.turnCounter = 4;
                }
            }
        }
        // Pending tile drops advance only on movement steps.
        if (this.pendingTile != -1) {
            this.updateDrop();
        }
    }

    public void updateHunt() {
        int targetX;
        int targetY;
        if (this.moveDelay-- > 0) {
            return;
        }
        // Type 4 speeds up near the player. Under 40 pixels of Manhattan distance the delay
        // becomes 2 >> 2 = 0, so it moves every tick; under 65 it becomes 1, so it moves every
        // other tick.
        if (this.type == 4) {
            int distance = Math.abs(this.game.player.x - this.x) + Math.abs(this.game.player.y - this.y);
            if (distance < 40) {
                this.moveDelay = this.moveDelayBase >> 2;
            } else if (distance < 65) {
                this.moveDelay = this.moveDelayBase >> 1;
            } else {
                this.moveDelay = this.moveDelayBase;
            }
        } else {
            this.moveDelay = this.moveDelayBase;
        }
        int oldX = this.x;
        int oldY = this.y;
        if (this.type == 3) {
            // Within 2 pixels of the goal on both axes, type 3 scrolls the view to itself and
            // faces frame 0, but it keeps moving toward the goal.
            if (Math.abs(this.centerX() - this.goalX) < 3 && Math.abs(this.collisionTop() - this.goalY) < 3) {
                this.game.scrollTo(this.x, this.y);
                this.frame = 0;
            }
            targetX = this.goalX;
            targetY = this.goalY;
        } else {
            // Other hunters aim the centre of their x and their collisionTop at the same points on
            // the player.
            targetX = this.game.player.centerX();
            targetY = this.game.player.collisionTop();
        }
        boolean movedX = false;
        boolean movedY = false;
        // Every 3 or more move steps, hunting picks again at random which axis to try first.
        if (--this.decisionTimer <= 0) {
            this.decisionTimer = 3 + GameScreen.randomAbs(4);
            this.preferHorizontal = GameScreen.randomAbs(2) == 0;
        }
        if (this.chaseX) {
            // Side-steps vertically away from the map half that holds the blocking object: down if
            // the object is in the upper half. It also retries one pixel toward targetX and keeps
            // that only if no static object, or an objectFrames[8] one, is hit.
            if (this.altTargetY < this.game.tileMap.pixelHeight >> 1) {
                this.frame = 0 + this.dirOffset;
                ++this.y;
            } else {
                this.frame = 1 + this.dirOffset;
                --this.y;
            }
            if (targetX < this.centerX()) {
                this.x--;
            } else if (targetX > this.centerX()) {
                this.x++;
            }
            int object = this.game.findCollidingStaticObject(this);
            if (object == -1 || this.game.tileMap.staticObjects[object].frames[0] == this.game.objectFrames[8]) {
                this.chaseX = false;
            } else {
                this.x = oldX;
            }
            movedX = true;
        } else if (this.chaseY) {
            // Mirror of chaseX: it slides right when the blocking object is in the left half of
            // the map, left otherwise, while retrying one pixel toward targetY.
            if (this.altTargetX < this.game.tileMap.pixelWidth >> 1) {
                this.frame = 3 + this.dirOffset;
                ++this.x;
            } else {
                this.frame = 2 + this.dirOffset;
                --this.x;
            }
            if (targetY < this.collisionTop()) {
                --this.y;
            } else if (targetY > this.collisionTop()) {
                ++this.y;
            }
            int object = this.game.findCollidingStaticObject(this);
            if (object == -1 || this.game.tileMap.staticObjects[object].frames[0] == this.game.objectFrames[8]) {
                this.chaseY = false;
            } else {
                this.y = oldY;
            }
            movedX = true;
        } else if (this.preferHorizontal) {
            if (this.tryMoveX(targetX)) {
                movedX = true;
            } else if (this.tryMoveY(targetY)) {
                movedY = true;
            }
        } else if (this.tryMoveY(targetY)) {
            movedY = true;
        } else if (this.tryMoveX(targetX)) {
            movedX = true;
        }
        // The first test is true only when targetX equals centerX: aligned horizontally and still
        // blocked means side-step vertically, otherwise horizontally.
        if (!movedX && !movedY) {
            if (targetX >= this.centerX() && targetX <= this.centerX()) {
                if (targetY < this.collisionTop() || targetY > this.collisionTop()) {
                    this.chaseY = true;
                }
            } else {
                this.chaseX = true;
            }
        }
        // The floor-tile check covers the whole step, including side-steps. A blocked step is
        // undone and flips the axis preference, but chaseX/chaseY stay set.
        if (this.isBlocked(this.x, this.y)) {
            this.preferHorizontal = !this.preferHorizontal;
            this.x = oldX;
            this.y = oldY;
        } else {
            if (++this.offsetIndex >= offsets.length) {
                this.offsetIndex = 0;
            }
            this.dirOffset = offsets[this.offsetIndex];
        }
        // A type 3 hunter throws every 25 move steps.
        if (this.type == 3 && --this.throwTimer <= 0) {
            this.throwTimer = 25;
            int speed = GameScreen.randomAbs(4) + 2;
            // The sideways part of a throw points toward the map centre, with speed 2 +
            // randomAbs(4).
            int sideX = speed * (this.centerX() < this.game.tileMap.pixelWidth >> 1 ? 1 : -1);
            int sideY = speed * (this.collisionTop() < this.game.tileMap.pixelHeight >> 1 ? 1 : -1);
            // frame & 3 is the base facing (0 moving down, 1 up, 2 left, 3 right, as set by
            // tryMoveX/tryMoveY). In the left half of the map and facing up with speed 3, the
            // throw is (3, -4).
            switch (this.frame & 3) {
                case 0: {
                    this.fireProjectile(sideX, 4);
                    break;
                }
                case 1: {
                    this.fireProjectile(sideX, -4);
                    break;
                }
                case 2: {
                    this.fireProjectile(-4, sideY);
                    break;
                }
                case 3: {
                    this.fireProjectile(4, sideY);
                }
            }
        }
        if (this.pendingTile != -1) {
            this.updateDrop();
        }
    }

    private void updateDrop() {
        // During the first ten steps the enemy blinks, visible only while bit 2 of the level's
        // frame counter is set. For the last five steps it is steadily visible.
        if (this.dropDelay > 5) {
            super.active = (this.game.frameCount & 4) != 0;
        } else {
            super.active = true;
        }
        if (--this.dropDelay > 0) {
            return;
        }
        // The tile code is written when the counter reaches zero: on the 15th step after place.
        this.game.tileMap.map[this.tileX][this.tileY] = (byte)this.pendingTile;
        this.pendingTile = -1;
    }

    /**
     * Steps one pixel toward x target and faces that way. A static object other than
     * objectFrames[8] undoes the step, records that tile's position for side-stepping and returns
     * false. Also false when already aligned.
     */
    private boolean tryMoveX(int target) {
        boolean moved = false;
        int old = this.x;
        if (target < this.centerX()) {
            this.x--;
            this.frame = 2 + this.dirOffset;
            moved = true;
        } else if (target > this.centerX()) {
            this.x++;
            this.frame = 3 + this.dirOffset;
            moved = true;
        }
        if (moved) {
            int object = this.game.findCollidingStaticObject(this);
            if (object != -1 && this.game.tileMap.staticObjects[object].frames[0] != this.game.objectFrames[8]) {
                this.altTargetX = this.game.tileMap.staticObjects[object].x;
                this.altTargetY = this.game.tileMap.staticObjects[object].y;
                this.x = old;
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Vertical twin of tryMoveX: frame 1 when moving up and 0 when moving down, with the same
     * static-object test and recording of the blocker's position.
     */
    private boolean tryMoveY(int target) {
        boolean moved = false;
        int old = this.y;
        if (target < this.collisionTop()) {
            --this.y;
            this.frame = 1 + this.dirOffset;
            moved = true;
        } else if (target > this.collisionTop()) {
            ++this.y;
            this.frame = 0 + this.dirOffset;
            moved = true;
        }
        if (moved) {
            int object = this.game.findCollidingStaticObject(this);
            if (object != -1 && this.game.tileMap.staticObjects[object].frames[0] != this.game.objectFrames[8]) {
                this.altTargetX = this.game.tileMap.staticObjects[object].x;
                this.altTargetY = this.game.tileMap.staticObjects[object].y;
                this.y = old;
                return false;
            }
            return true;
        }
        return false;
    }

    private void fireProjectile(int dx, int dy) {
        // Each throw restarts with the bomb images, even if the last one ended on the explosion
        // images.
        this.projectile.setFrames(this.game.bombImages);
        // durability counts the ticks of flight left before the bomb lands.
        this.projectile.durability = 15;
        // Subtraction binds before >>, so this centres the projectile inside the enemy.
        this.projectile.x = this.x + (super.width - this.projectile.width >> 1);
        this.projectile.y = this.y + (super.height - this.projectile.height >> 1);
        this.projectile.dx = dx;
        this.projectile.dy = dy;
        this.projectile.active = true;
    }

    private void updateProjectile() {
        int centerX = this.projectile.centerX();
        // A projectile whose centre is past the right or bottom edge of the map is left exactly as
        // it is.
        if (centerX >= this.game.tileMap.pixelWidth) {
            return;
        }
        int centerY = this.projectile.centerY();
        if (centerY >= this.game.tileMap.pixelHeight) {
            return;
        }
        // Off the floor tiles the projectile stops moving and just plays out its
        // images, ending as an explosion.
        if (!this.game.isFloorTile(centerX, centerY)) {
            if (this.projectile.advanceFrame()) {
                if (this.projectile.frames != this.game.explodeImages) {
                    this.projectile.setFrames(this.game.explodeImages);
                } else {
                    this.projectile.active = false;
                }
            }
        } else if (this.projectile.durability > 0) {
            --this.projectile.durability;
            this.projectile.x += this.projectile.dx;
            this.projectile.y += this.projectile.dy;
            if (this.projectile.durability < 3) {
                this.projectile.frame = 0;
            } else if (this.projectile.durability < 6) {
                this.projectile.frame = 1;
            } else if (this.projectile.durability < 9) {
                this.projectile.frame = 2;
            } else if (this.projectile.durability < 12) {
                this.projectile.frame = 1;
            } else if (this.projectile.durability < 15) {
                this.projectile.frame = 0;
            }
        } else if (this.projectile.frames == this.game.bombImages) {
            // On landing, the projectile snaps to its 24-pixel tile cell and the level records the
            // tile change before any rewrite. Tile codes 24 and 25 become 27 and 28, and the
            // explosion images start.
            int col = centerX / 24;
            int row = centerY / 24;
            this.projectile.x = col * 24;
            this.projectile.y = row * 24;
            byte tile = this.game.tileMap.map[col][row];
            this.game.recordTileChange(col, row);
            if (tile == 24) {
                this.game.tileMap.map[col][row] = 27;
            } else if (tile == 25) {
                this.game.tileMap.map[col][row] = 28;
            }
            if (this.projectile.frames == this.game.bombImages) {
                this.projectile.setFrames(this.game.explodeImages);
            } else {
                this.projectile.advanceFrame();
            }
        } else if (this.projectile.advanceFrame()) {
            // When the explosion images finish, the projectile disappears, and the player dies if
            // player.isBlocked() is true at that moment.
            this.projectile.active = false;
            if (this.game.player.isBlocked()) {
                this.game.player.die();
            }
        }
    }

    // Steps by step toward (toX, toY) from (fromX, fromY), Bresenham-style along the dominant axis
    private void moveTowards(int step, int fromX, int fromY, int toX, int toY) {
        int distY;
        int distX;
        int error;
        int stepY;
        int stepX;
        if (toX >= fromX) {
            distX = toX - fromX;
            stepX = step;
        } else {
            distX = fromX - toX;
            stepX = -step;
        }
        if (toY >= fromY) {
            distY = toY - fromY;
            stepY = step;
        } else {
            distY = fromY - toY;
            stepY = -step;
        }
        // Makes one step per call, with the error taken fresh from the distances rather than
        // accumulated. The minor axis moves only when it is at least half the major one: for gaps
        // (10, 4) the error is -2, giving an x step only, and for (10, 6) it is 2, giving a
        // diagonal step. Each axis step is checked separately by moveTo.
        if (distX >= distY) {
            error = (distY << 1) - distX;
            if (error >= 0) {
                this.moveTo(this.x, this.y + stepY);
            }
            this.moveTo(this.x + stepX, this.y);
        } else {
            error = (distX << 1) - distY;
            if (error >= 0) {
                this.moveTo(this.x + stepX, this.y);
            }
            this.moveTo(this.x, this.y + stepY);
        }
    }

    private void moveTo(int newX, int newY) {
        // A pending tile drop lets the enemy move through non-floor tiles.
        if (!this.isBlocked(newX, newY) || this.pendingTile != -1) {
            this.x = newX;
            this.y = newY;
        }
    }

    public boolean hit(boolean explode) {
        // Returns false only for this case: a type 0 enemy's first explosive hit switches it to
        // the +4 frames and it survives. A later explosive hit kills it.
        if (this.type == 0 && explode && this.dirOffset == 0) {
            this.dirOffset = 4;
            return false;
        }
        this.alive = false;
        super.active = false;
        this.projectile.active = false;
        // Each kill lowers the level's totalWeight and spawnedCount, and any pending tile is
        // written at once instead of waiting for dropDelay.
        --this.game.totalWeight;
        if (this.pendingTile != -1) {
            this.game.tileMap.map[this.tileX][this.tileY] = (byte)this.pendingTile;
            this.pendingTile = -1;
        }
        --this.game.spawnedCount;
        // Killing the last spawned enemy with no spawns left moves the level to state 5 with timer
        // 30 and clears the player's shots, unless the level is in state 7.
        if (this.game.spawnedCount == 0 && !this.game.hasSpawnsLeft() && this.game.state != 7) {
            this.game.state = 5;
            this.game.timer = 30;
            this.game.player.clearShots();
        }
        // Only a kill with explode set explodes and may drop a powerup; otherwise the enemy finishes at
        // once.
        if (explode) {
            GameScreen.playSound((short) 5);
            this.exploding = true;
            this.explodeTimer = 9;
            this.core.active = true;
            this.core.frame = 0;
            this.core.x = this.x;
            this.core.y = this.y;
            // Fragments start centred under the core, at its bottom edge.
            int fragmentX = this.x + (this.core.width >> 1) - (this.fragments[0].width >> 1);
            int fragmentY = this.y + this.core.height - this.fragments[0].height;
            for (int i = this.fragments.length; i-- != 0;) {
                this.fragments[i].active = true;
                this.fragments[i].frame = GameScreen.randomAbs(this.fragments[i].frames.length);
                this.fragments[i].x = fragmentX;
                this.fragments[i].y = fragmentY;
            }
            int speedA = GameScreen.randomAbs(5) + 4;
            int speedB = GameScreen.randomAbs(6) + 3;
            int speedC = GameScreen.randomAbs(5) + 4;
            int speedD = GameScreen.randomAbs(6) + 3;
            // Each fragment flies into its own quadrant: 0 up-left, 1 up-right, 2 down-left, 3
            // down-right.
            this.fragments[0].dx = -speedA;
            this.fragments[0].dy = -speedD;
            this.fragments[1].dx = speedB;
            this.fragments[1].dy = -speedA;
            this.fragments[2].dx = -speedD;
            this.fragments[2].dy = speedC;
            this.fragments[3].dx = speedC;
            this.fragments[3].dy = speedB;
            // A powerup can appear only if none is showing. A randomInt(15) roll of 10 gives frame
            // 1 and -10 gives frame 0, placed at the enemy's centre.
            if (!this.game.powerupSprite.active) {
                int roll = GameScreen.randomInt(15);
                if (roll == 10 || roll == -10) {
                    this.game.powerupSprite.x = this.x + (super.width >> 1);
                    this.game.powerupSprite.y = this.y + (super.height >> 1);
                    this.game.powerupSprite.active = true;
                    if (roll == 10) {
                        this.game.powerupSprite.frame = 1;
                    } else if (roll == -10) {
                        this.game.powerupSprite.frame = 0;
                    }
                }
            }
            return true;
        }
        this.finished = true;
        return true;
    }

    public void setType(int type) {
        this.type = type;
        // Types 0-2 wander and 3-4 hunt. Any other type keeps the previous mode and gets the
        // default hit box.
        switch (this.type) {
            case 0: 
            case 1: 
            case 2: {
                this.mode = 0;
                break;
            }
            case 3: 
            case 4: {
                this.mode = 1;
            }
        }
        switch (this.type) {
            case 1: {
                this.setHitBox(1, 1, 1, 1);
                break;
            }
            case 2: {
                this.setHitBox(4, 3, 1, 1);
                break;
            }
            case 3: 
            case 4: {
                this.setHitBox(28, 0, 5, 5);
                break;
            }
            default: {
                this.setHitBox(0, 0, 0, 0);
            }
        }
        // Type 3 moves on every fifth tick (delay 4); all others move on every third.
        if (this.type == 3) {
            this.moveDelayBase = 4;
        } else {
            this.moveDelayBase = 2;
        }
    }

    public void locateTarget() {
        this.goalY = -1;
        this.goalX = -1;
        int n = this.game.tileMap.objectCount;
        // Scans downward and keeps overwriting, so the lowest-index object whose first image is
        // objectFrames[8] or [13] wins. The goal is its bottom-centre.
        while (n-- != 0) {
            if (this.game.tileMap.staticObjects[n].frames[0] != this.game.objectFrames[8] && this.game.tileMap.staticObjects[n].frames[0] != this.game.objectFrames[13]) continue;
            this.goalX = this.game.tileMap.staticObjects[n].x + (this.game.tileMap.staticObjects[n].width >> 1);
            this.goalY = this.game.tileMap.staticObjects[n].y + this.game.tileMap.staticObjects[n].height;
        }
    }

    /**
     * True when any of the four hit-box corners lies off the floor tiles. The right
     * corners use hitLeft as their inset.
     */
    private boolean isBlocked(int atX, int atY) {
        boolean topLeft = !this.game.isFloorTile(atX + super.hitLeft, atY + this.hitTop);
        boolean topRight = !this.game.isFloorTile(atX + super.width - super.hitLeft, atY + this.hitTop);
        boolean bottomLeft = !this.game.isFloorTile(atX + super.hitLeft, atY + super.height - super.hitBottom);
        boolean bottomRight = !this.game.isFloorTile(atX + super.width - super.hitLeft, atY + super.height - super.hitBottom);
        return topLeft || topRight || bottomLeft || bottomRight;
    }

    public int getSpeed() {
        // Type 3, and any type outside 0-4, returns 0.
        switch (this.type) {
            case 0: {
                return speedHigh;
            }
            case 1: {
                return speedMid;
            }
            case 2: {
                return speedLow;
            }
            case 4: {
                return speedMidAlt;
            }
        }
        return 0;
    }
}
