import javax.microedition.lcdui.Graphics;

/**
 * An enemy that either wanders toward the player (mode 0, types 0 to 2) or hunts along open tiles
 * (mode 1, types 3 and 4), and shows a spark-and-core explosion when killed.
 */
public class Enemy
extends Sprite2 {
    private GameLevel game;
    private int decisionTimer;
    public int dirOffset;
    /**
     * Cycled one step per unblocked hunt move and added to the facing frame, so hunting enemies
     * alternate between frame sets 0, 4 and 8.
     */
    private static final short[] offsets = new short[]{0, 4, 0, 8};
    private int offsetIndex;
    private int turnCounter;
    private Sprite2 core;
    private Sprite2[] fragments;
    public boolean active2;
    public boolean finished;
    public boolean exploding;
    private int explodeTimer;
    public int mode;
    public int type;
    private final short speedLow = 100;
    private final short speedMid = 200;
    private final short speedMidAlt = 200;
    private final short speedHigh = 400;
    public int moveDelay;
    private int moveDelayBase = 2;
    private int waitTimer;
    private int reverseCounter;
    private boolean preferHorizontal;
    private boolean chaseX;
    private boolean chaseY;
    private int altTargetX;
    private int altTargetY;
    private int tileX;
    private int tileY;
    public int pendingTile;
    public int dropDelay;
    private Sprite2 projectile;
    private int throwTimer;
    public int goalX;
    public int goalY;

    /**
     * Allocates four fragment sprites, the death core and the projectile once, so show and trigger
     * only reset them.
     */
    public Enemy(GameLevel gameLevel, Sprite[] sprites) {
        super(sprites);
        this.game = gameLevel;
        this.fragments = new Sprite2[4];
        for (int i = this.fragments.length; i-- != 0; this.fragments[i] = new Sprite2(this.game.sparkImages)) {
        }
        this.core = new Sprite2(this.game.deathImages);
        this.projectile = new Sprite2(this.game.bombImages);
        // -1 means no tile is waiting to be written back to the map.
        this.pendingTile = -1;
    }

    /**
     * Resets per-life state; call setType first, since the type decides whether a throw target is
     * located.
     */
    @Override
    public void show() {
        super.show();
        this.moveDelay = this.moveDelayBase;
        this.reverseCounter = 0;
        this.projectile.active = false;
        this.waitTimer = 0;
        this.decisionTimer = 0;
        this.active2 = true;
        this.finished = false;
        this.exploding = false;
        this.dirOffset = 0;
        this.chaseX = false;
        this.chaseY = false;
        if (this.type == 3) {
            this.throwTimer = 25;
            this.locateTarget();
        }
    }

    public void draw(Graphics graphics, int n, int n2) {
        if (this.exploding) {
            this.core.draw(graphics, n, n2);
            this.fragments[0].draw(graphics, n, n2);
            this.fragments[1].draw(graphics, n, n2);
            this.fragments[2].draw(graphics, n, n2);
            this.fragments[3].draw(graphics, n, n2);
        } else {
            if (this.type == 3) {
                this.projectile.draw(graphics, n, n2);
            }
            this.drawSprite(graphics, n, n2);
        }
    }

    /**
     * In mode 1 or for types 0 and 1 the frame index runs 0 to 11 over only 9 stored images:
     * frames 3, 7 and 11 redraw the image before them with transform 8192, so frames 4 to 6 read
     * index frame-1 and 8 to 10 read frame-2. Any other frame value draws nothing here.
     */
    public void drawSprite(Graphics graphics, int n, int n2) {
        if (!super.active) {
            return;
        }
        int n3 = this.x + n;
        int n4 = this.y + n2;
        if (this.mode == 1 || this.type == 1 || this.type == 0) {
            // Every fourth frame reuses the previous image, drawn with transform 8192
            switch (super.frame) {
                case 0: 
                case 1: 
                case 2: {
                    super.frames[super.frame].draw(graphics, n3, n4);
                    break;
                }
                case 3: {
                    super.frames[super.frame - 1].drawAlpha(graphics, n3, n4, 8192);
                    break;
                }
                case 4: 
                case 5: 
                case 6: {
                    super.frames[super.frame - 1].draw(graphics, n3, n4);
                    break;
                }
                case 7: {
                    super.frames[super.frame - 2].drawAlpha(graphics, n3, n4, 8192);
                    break;
                }
                case 8: 
                case 9: 
                case 10: {
                    super.frames[super.frame - 2].draw(graphics, n3, n4);
                    break;
                }
                case 11: {
                    super.frames[super.frame - 3].drawAlpha(graphics, n3, n4, 8192);
                }
            }
        } else {
            super.frames[super.frame].draw(graphics, n3, n4);
        }
    }

    public void drawMarker(Graphics graphics, int n, int n2) {
        if (!super.active) {
            return;
        }
        if (this.mode == 1) {
            this.game.drawCentered(graphics, this.x + n + 1, this.y + n2 - 4, super.width, super.height);
        }
    }

    /**
     * Explosions keep running whatever the level state; movement only runs while the level state
     * is 0.
     */
    public void update() {
        if (this.finished) {
            return;
        }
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
                if (this.projectile.active) {
                    this.updateProjectile();
                }
                this.updateHunt();
            }
        }
    }

    /**
     * Each fragment moves by its dx, dy, and both decay by one toward zero each tick; a fragment
     * hides once both reach zero. The core rises one pixel per tick and switches frames at timer 6
     * and 3.
     */
    private void updateExplosion() {
        int n;
        this.core.y--;
        n = this.fragments.length;
        while (n-- != 0) {
            this.fragments[n].advanceFrame();
            if (this.core.active) {
                this.fragments[n].y--;
            }
            int n2 = n;
            this.fragments[n2].x = this.fragments[n2].x + this.fragments[n].dx;
            int n3 = n;
            this.fragments[n3].y = this.fragments[n3].y + this.fragments[n].dy;
            if (this.fragments[n].dx > 0) {
                Sprite2 sprite2 = this.fragments[n];
                sprite2.dx--;
            } else if (this.fragments[n].dx < 0) {
                Sprite2 sprite3 = this.fragments[n];
                sprite3.dx++;
            }
            if (this.fragments[n].dy > 0) {
                Sprite2 sprite4 = this.fragments[n];
                sprite4.dy--;
            } else if (this.fragments[n].dy < 0) {
                Sprite2 sprite5 = this.fragments[n];
                sprite5.dy++;
            }
            if (this.fragments[n].dx != 0) continue;
            if (this.fragments[n].dy != 0) continue;
            this.fragments[n].active = false;
        }
        if (this.explodeTimer == 6) {
            this.core.frame = 1;
        } else if (this.explodeTimer == 3) {
            this.core.frame = 2;
        }
        --this.explodeTimer;
        // With explodeTimer starting at 9 the core hides after 9 ticks and the enemy finishes
        // after 15, when the timer drops below -5.
        if (this.explodeTimer == 0) {
            this.core.active = false;
        } else if (this.explodeTimer < -5) {
            this.exploding = false;
            this.finished = true;
            n = this.fragments.length;
            while (n-- != 0) {
                this.fragments[n].active = false;
            }
        }
    }

    /**
     * Puts the enemy beside tile (n, n2) according to the tile code n3, which is written into the
     * map after dropDelay ticks. Codes 12-13 sit below the tile, 14-15 above, 16-17 left and 18-19
     * right, each centred on the 24-pixel tile edge and given a matching facing frame.
     */
    public void place(int n, int n2, int n3) {
        this.pendingTile = n3;
        this.tileX = n;
        this.tileY = n2;
        this.dropDelay = 15;
        this.x = this.tileX * 24;
        this.y = this.tileY * 24;
        switch (this.pendingTile) {
            case 12: 
            case 13: {
                this.y += 24;
                this.x += 12 - (super.width >> 1);
                this.frame = 0;
                break;
            }
            case 14: 
            case 15: {
                Sprite2 sprite2 = this;
                sprite2.y = sprite2.y - (super.height + 1);
                this.x += 12 - (super.width >> 1);
                this.frame = 1;
                break;
            }
            case 16: 
            case 17: {
                Sprite2 sprite3 = this;
                sprite3.y = sprite3.y + (12 - super.height);
                this.x -= super.width;
                this.frame = 2;
                break;
            }
            case 18: 
            case 19: {
                Sprite2 sprite4 = this;
                sprite4.y = sprite4.y + (12 - super.height);
                this.x += 24;
                this.frame = 3;
            }
        }
    }

    /**
     * Moves one pixel every moveDelayBase+1 ticks, but every tick while waitTimer counts down. A 1
     * in 20 chance starts a 10-tick wait, only when not reversing.
     */
    public void updateWander() {
        int n;
        int n2;
        if (this.moveDelay-- > 0 && this.waitTimer == 0) {
            return;
        }
        this.moveDelay = this.moveDelayBase;
        int n3 = this.x;
        int n4 = this.y;
        if (this.waitTimer == 0) {
            if (this.reverseCounter == 0 && GameScreen.randomAbs(20) == 0) {
                this.waitTimer = 10;
            }
        } else {
            --this.waitTimer;
        }
        int n5 = this.game.player.x;
        int n6 = this.game.player.y;
        // Type 2 heads for the nearest active special object within Manhattan distance 1024,
        // falling back to the player when none is that close.
        if (this.type == 2) {
            n2 = 1024;
            int n7 = -1;
            n = this.game.tileMap.specialCount;
            while (n-- != 0) {
                Sprite2 sprite2 = this.game.tileMap.specialObjects[n];
                if (!sprite2.active) continue;
                int n8 = Math.abs(this.x - sprite2.x) + Math.abs(this.y - sprite2.y);
                if (n8 >= n2) continue;
                n2 = n8;
                n7 = n;
            }
            if (n7 != -1) {
                n5 = this.game.tileMap.specialObjects[n7].x;
                n6 = this.game.tileMap.specialObjects[n7].y;
            }
        }
        if (this.reverseCounter == 0) {
            this.moveTowards(1, this.x, this.y, n5, n6);
        } else {
            this.moveTowards(1, n5, n6, this.x, this.y);
            --this.reverseCounter;
        }
        // On overlapping another enemy the move is undone, and half the time the enemy backs away
        // from its target for the next 6 moves.
        if (this.game.findCollidingEnemy(this) != -1) {
            this.x = n3;
            this.y = n4;
            if (GameScreen.randomAbs(2) == 0) {
                this.reverseCounter = 6;
            }
        }
        // The facing frame follows the dominant axis toward the target; after a change it holds
        // for 3 to 6 moves.
        if (--this.decisionTimer <= 0) {
            n2 = this.frame;
            if (Math.abs(n5 - this.x) > Math.abs(n6 - this.y)) {
                if (this.x > n5) {
                    this.frame = 2 + this.dirOffset;
                } else if (this.x < n5) {
                    this.frame = 3 + this.dirOffset;
                }
            } else if (this.y > n6) {
                this.frame = 1 + this.dirOffset;
            } else if (this.y < n6) {
                this.frame = 0 + this.dirOffset;
            }
            if (this.frame != n2) {
                this.decisionTimer = 3 + GameScreen.randomAbs(4);
            }
        }
        // Type 2 clears any special object it touches. Its turnCounter lets it use the alternate
        // frames 4 to 7 for five moves, then basic frames for four.
        if (this.type == 2) {
            n5 = this.game.findCollidingSprite(this);
            if (n5 != -1) {
                this.game.tileMap.specialObjects[n5].active = false;
                this.game.spawnEffect(this.game.tileMap.specialObjects[n5].x, this.game.tileMap.specialObjects[n5].y);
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
        if (this.pendingTile != -1) {
            this.updateDrop();
        }
    }

    /**
     * Type 4 speeds up near the player: Manhattan distance under 40 waits a quarter of
     * moveDelayBase, under 65 half.
     */
    public void updateHunt() {
        int n;
        int n2;
        int n3;
        int n4;
        if (this.moveDelay-- > 0) {
            return;
        }
        if (this.type == 4) {
            n3 = Math.abs(this.game.player.x - this.x) + Math.abs(this.game.player.y - this.y);
            if (n3 < 40) {
                this.moveDelay = this.moveDelayBase >> 2;
            } else if (n3 < 65) {
                this.moveDelay = this.moveDelayBase >> 1;
            } else {
                this.moveDelay = this.moveDelayBase;
            }
        } else {
            this.moveDelay = this.moveDelayBase;
        }
        n3 = this.x;
        n = this.y;
        // Type 3 walks to the goal found by locateTarget; within 3 pixels on both axes it scrolls
        // the view to itself.
        if (this.type == 3) {
            if (Math.abs(this.centerX() - this.goalX) < 3 && Math.abs(this.collisionTop() - this.goalY) < 3) {
                this.game.scrollTo(this.x, this.y);
                this.frame = 0;
            }
            n2 = this.goalX;
            n4 = this.goalY;
        } else {
            n2 = this.game.player.centerX();
            n4 = this.game.player.collisionTop();
        }
        int n5 = 0;
        int n6 = 0;
        if (--this.decisionTimer <= 0) {
            this.decisionTimer = 3 + GameScreen.randomAbs(4);
            this.preferHorizontal = GameScreen.randomAbs(2) == 0;
        }
        // chaseX and chaseY are side-step modes entered when both direct moves fail. The enemy
        // slides along the perpendicular axis, away from the blocking tile's half of the map,
        // while retrying the blocked axis. The mode ends once that retry finds no tile or the tile
        // whose first frame is objectFrames[8].
        if (this.chaseX) {
            if (this.altTargetY < this.game.tileMap.pixelHeight >> 1) {
                this.frame = 0 + this.dirOffset;
                ++this.y;
            } else {
                this.frame = 1 + this.dirOffset;
                --this.y;
            }
            if (n2 < this.centerX()) {
                this.x--;
            } else if (n2 > this.centerX()) {
                this.x++;
            }
            int n7 = this.game.findMatchingTile(this);
            if (n7 == -1 || this.game.tileMap.staticObjects[n7].frames[0] == this.game.objectFrames[8]) {
                this.chaseX = false;
            } else {
                this.x = n3;
            }
            n5 = 1;
        } else if (this.chaseY) {
            if (this.altTargetX < this.game.tileMap.pixelWidth >> 1) {
                this.frame = 3 + this.dirOffset;
                ++this.x;
            } else {
                this.frame = 2 + this.dirOffset;
                --this.x;
            }
            if (n4 < this.collisionTop()) {
                --this.y;
            } else if (n4 > this.collisionTop()) {
                ++this.y;
            }
            int n8 = this.game.findMatchingTile(this);
            if (n8 == -1 || this.game.tileMap.staticObjects[n8].frames[0] == this.game.objectFrames[8]) {
                this.chaseY = false;
            } else {
                this.y = n;
            }
            n5 = 1;
        } else if (this.preferHorizontal) {
            if (this.tryMoveX(n2)) {
                n5 = 1;
            } else if (this.tryMoveY(n4)) {
                n6 = 1;
            }
        } else if (this.tryMoveY(n4)) {
            n6 = 1;
        } else if (this.tryMoveX(n2)) {
            n5 = 1;
        }
        // The first test is true only when n2 equals centerX: aligned horizontally and still
        // blocked means side-step vertically, otherwise horizontally.
        if (n5 == 0 && n6 == 0) {
            if (n2 >= this.centerX() && n2 <= this.centerX()) {
                if (n4 < this.collisionTop() || n4 > this.collisionTop()) {
                    this.chaseY = true;
                }
            } else {
                this.chaseX = true;
            }
        }
        if (this.isBlocked(this.x, this.y)) {
            this.preferHorizontal = !this.preferHorizontal;
            this.x = n3;
            this.y = n;
        } else {
            if (++this.offsetIndex >= offsets.length) {
                this.offsetIndex = 0;
            }
            this.dirOffset = offsets[this.offsetIndex];
        }
        // Every 25 moves type 3 throws along its facing, with a sideways speed of 2 to 5 toward
        // the middle of the map.
        if (this.type == 3 && --this.throwTimer <= 0) {
            this.throwTimer = 25;
            n2 = GameScreen.randomAbs(4);
            int n9 = (n2 += 2) * (this.centerX() < this.game.tileMap.pixelWidth >> 1 ? 1 : -1);
            int n10 = n2 * (this.collisionTop() < this.game.tileMap.pixelHeight >> 1 ? 1 : -1);
            switch (this.frame & 3) {
                case 0: {
                    this.fireProjectile(n9, 4);
                    break;
                }
                case 1: {
                    this.fireProjectile(n9, -4);
                    break;
                }
                case 2: {
                    this.fireProjectile(-4, n10);
                    break;
                }
                case 3: {
                    this.fireProjectile(4, n10);
                }
            }
        }
        if (this.pendingTile != -1) {
            this.updateDrop();
        }
    }

    /**
     * Blinks the sprite (bit 4 of the frame count) while dropDelay is above 5, then writes the
     * pending tile into the map and clears it.
     */
    private void updateDrop() {
        if (this.dropDelay > 5) {
            super.active = (this.game.frameCount & 4) != 0;
        } else {
            super.active = true;
        }
        if (--this.dropDelay > 0) {
            return;
        }
        this.game.tileMap.map[this.tileX][this.tileY] = (byte)this.pendingTile;
        this.pendingTile = -1;
    }

    /**
     * Steps one pixel toward x target n and faces that way. A matching tile other than
     * objectFrames[8] undoes the step, records that tile's position for side-stepping and returns
     * false. Also false when already aligned.
     */
    private boolean tryMoveX(int n) {
        int n2 = 0;
        int n3 = this.x;
        if (n < this.centerX()) {
            this.x--;
            this.frame = 2 + this.dirOffset;
            n2 = 1;
        } else if (n > this.centerX()) {
            this.x++;
            this.frame = 3 + this.dirOffset;
            n2 = 1;
        }
        if (n2 != 0) {
            int n4 = this.game.findMatchingTile(this);
            if (n4 != -1 && this.game.tileMap.staticObjects[n4].frames[0] != this.game.objectFrames[8]) {
                this.altTargetX = this.game.tileMap.staticObjects[n4].x;
                this.altTargetY = this.game.tileMap.staticObjects[n4].y;
                this.x = n3;
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * The vertical twin of tryMoveX, comparing against collisionTop.
     */
    private boolean tryMoveY(int n) {
        int n2 = 0;
        int n3 = this.y;
        if (n < this.collisionTop()) {
            --this.y;
            this.frame = 1 + this.dirOffset;
            n2 = 1;
        } else if (n > this.collisionTop()) {
            ++this.y;
            this.frame = 0 + this.dirOffset;
            n2 = 1;
        }
        if (n2 != 0) {
            int n4 = this.game.findMatchingTile(this);
            if (n4 != -1 && this.game.tileMap.staticObjects[n4].frames[0] != this.game.objectFrames[8]) {
                this.altTargetX = this.game.tileMap.staticObjects[n4].x;
                this.altTargetY = this.game.tileMap.staticObjects[n4].y;
                this.y = n3;
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Centres the projectile on the enemy as a bomb with 15 ticks of flight.
     */
    private void fireProjectile(int n, int n2) {
        this.projectile.setFrames(this.game.bombImages);
        this.projectile.durability = 15;
        this.projectile.x = this.x + (super.width - this.projectile.width >> 1);
        this.projectile.y = this.y + (super.height - this.projectile.height >> 1);
        this.projectile.dx = n;
        this.projectile.dy = n2;
        this.projectile.active = true;
    }

    /**
     * Does nothing once the projectile's centre is past the map's right or bottom edge. The bomb
     * flies while durability lasts, pulsing frames 0,1,2,1,0. At zero it snaps to its 24-pixel
     * tile, turns map codes 24 and 25 into 27 and 28, and swaps to the explosion images; when
     * those finish, the player dies if isBlocked reports true.
     */
    private void updateProjectile() {
        int n;
        int n2;
        int n3 = this.projectile.centerX();
        if (n3 >= this.game.tileMap.pixelWidth) {
            return;
        }
        int n4 = this.projectile.centerY();
        if (n4 >= this.game.tileMap.pixelHeight) {
            return;
        }
        // Over a tile that isSolidTile rejects the projectile stops moving and just plays out its
        // images, ending as an explosion.
        if (!this.game.isSolidTile(n3, n4)) {
            if (this.projectile.advanceFrame()) {
                if (this.projectile.frames != this.game.explodeImages) {
                    this.projectile.setFrames(this.game.explodeImages);
                } else {
                    this.projectile.active = false;
                }
            }
        } else if (this.projectile.durability > 0) {
            Sprite2 sprite2 = this.projectile;
            --sprite2.durability;
            sprite2.x += this.projectile.dx;
            sprite2.y += this.projectile.dy;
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
            n2 = n3 / 24;
            n = n4 / 24;
            this.projectile.x = n2 * 24;
            this.projectile.y = n * 24;
            byte by = this.game.tileMap.map[n2][n];
            this.game.recordTileChange(n2, n);
            if (by == 24) {
                this.game.tileMap.map[n2][n] = 27;
            } else if (by == 25) {
                this.game.tileMap.map[n2][n] = 28;
            }
            if (this.projectile.frames == this.game.bombImages) {
                this.projectile.setFrames(this.game.explodeImages);
            } else {
                this.projectile.advanceFrame();
            }
        } else if (this.projectile.advanceFrame()) {
            this.projectile.active = false;
            if (this.game.player.isBlocked()) {
                this.game.player.die();
            }
        }
    }

    // Steps by n toward (n4, n5) from (n2, n3), Bresenham-style along the dominant axis
    private void moveTowards(int n, int n2, int n3, int n4, int n5) {
        int n6;
        int n7;
        int n8;
        int n9;
        int n10;
        int n11;
        if (n4 >= n2) {
            n7 = n4 - n2;
            n11 = n;
        } else {
            n7 = n2 - n4;
            n11 = -n;
        }
        if (n5 >= n3) {
            n6 = n5 - n3;
            n10 = n;
        } else {
            n6 = n3 - n5;
            n10 = -n;
        }
        if (n7 >= n6) {
            n9 = (n6 << 1) - n7;
            n8 = n7 << 1;
            if (n9 >= 0) {
                this.moveTo(this.x, this.y + n10);
            }
            this.moveTo(this.x + n11, this.y);
        } else {
            n9 = (n7 << 1) - n6;
            n8 = n6 << 1;
            if (n9 >= 0) {
                this.moveTo(this.x + n11, this.y);
            }
            this.moveTo(this.x, this.y + n10);
        }
    }

    private void moveTo(int n, int n2) {
        // An enemy still waiting to drop its tile moves even through blocked spots.
        if (!this.isBlocked(n, n2) || this.pendingTile != -1) {
            this.x = n;
            this.y = n2;
        }
    }

    /**
     * Returns false only when a type 0 enemy is hit while dirOffset is 0: it switches to frame set
     * 4 and survives. Otherwise the enemy is removed, its pending tile is written at once, and the
     * level enters state 5 once the last enemy is gone with no spawns left, unless it is in state
     * 7.
     */
    public boolean trigger(boolean bl) {
        if (this.type == 0 && bl && this.dirOffset == 0) {
            this.dirOffset = 4;
            return false;
        }
        this.active2 = false;
        super.active = false;
        this.projectile.active = false;
        GameLevel gameLevel = this.game;
        --gameLevel.totalWeight;
        if (this.pendingTile != -1) {
            this.game.tileMap.map[this.tileX][this.tileY] = (byte)this.pendingTile;
            this.pendingTile = -1;
        }
        gameLevel = this.game;
        --gameLevel.spawnedCount;
        if (this.game.spawnedCount == 0 && !this.game.hasSpawnsLeft() && this.game.state != 7) {
            this.game.state = 5;
            this.game.timer = 30;
            this.game.player.clearShots();
        }
        // Only a kill with bl set explodes and may drop a powerup; otherwise the enemy finishes at
        // once.
        if (bl) {
            GameScreen.playSound((short) 5);
            this.exploding = true;
            this.explodeTimer = 9;
            this.core.active = true;
            this.core.frame = 0;
            this.core.x = this.x;
            this.core.y = this.y;
            int n = this.x + (this.core.width >> 1) - (this.fragments[0].width >> 1);
            int n2 = this.y + this.core.height - this.fragments[0].height;
            for (int i = this.fragments.length; i-- != 0; this.fragments[i].frame = GameScreen.randomAbs(this.fragments[i].frames.length), this.fragments[i].x = n, this.fragments[i].y = n2) {
                this.fragments[i].active = true;
            }
            // Each fragment takes a speed of 3 to 8 on each axis and flies into its own diagonal
            // quadrant.
            int n3 = GameScreen.randomAbs(5) + 4;
            int n4 = GameScreen.randomAbs(6) + 3;
            int n5 = GameScreen.randomAbs(5) + 4;
            int n6 = GameScreen.randomAbs(6) + 3;
            this.fragments[0].dx = -n3;
            this.fragments[0].dy = -n6;
            this.fragments[1].dx = n4;
            this.fragments[1].dy = -n3;
            this.fragments[2].dx = -n6;
            this.fragments[2].dy = n5;
            this.fragments[3].dx = n5;
            this.fragments[3].dy = n4;
            if (!this.game.powerupSprite.active) {
                // Rolls a powerup only when none is showing: randomInt(15) giving 10 or -10 picks
                // frame 1 or frame 0.
                int n7 = GameScreen.randomInt(15);
                if (n7 == 10 || n7 == -10) {
                    this.game.powerupSprite.x = this.x + (super.width >> 1);
                    this.game.powerupSprite.y = this.y + (super.height >> 1);
                    this.game.powerupSprite.active = true;
                    if (n7 == 10) {
                        this.game.powerupSprite.frame = 1;
                    } else if (n7 == -10) {
                        this.game.powerupSprite.frame = 0;
                    }
                }
            }
            return true;
        }
        this.finished = true;
        return true;
    }

    /**
     * Sets mode, hit box and speed from the type; types outside 0 to 4 keep the old mode.
     */
    public void setType(int n) {
        this.type = n;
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
        if (this.type == 3) {
            this.moveDelayBase = 4;
        } else {
            this.moveDelayBase = 2;
        }
    }

    /**
     * Leaves the goal at the bottom centre of the lowest-indexed object showing objectFrames[8] or
     * [13], or at (-1,-1) when none exists.
     */
    public void locateTarget() {
        this.goalY = -1;
        this.goalX = -1;
        int n = this.game.tileMap.objectCount;
        while (n-- != 0) {
            if (this.game.tileMap.staticObjects[n].frames[0] != this.game.objectFrames[8] && this.game.tileMap.staticObjects[n].frames[0] != this.game.objectFrames[13]) continue;
            this.goalX = this.game.tileMap.staticObjects[n].x + (this.game.tileMap.staticObjects[n].width >> 1);
            this.goalY = this.game.tileMap.staticObjects[n].y + this.game.tileMap.staticObjects[n].height;
        }
    }

    /**
     * True when any of the four hit-box corners lies on a tile that isSolidTile rejects. The right
     * corners use hitLeft as their inset.
     */
    private boolean isBlocked(int n, int n2) {
        boolean bl = !this.game.isSolidTile(n + super.hitLeft, n2 + this.hitTop);
        boolean bl2 = !this.game.isSolidTile(n + super.width - super.hitLeft, n2 + this.hitTop);
        boolean bl3 = !this.game.isSolidTile(n + super.hitLeft, n2 + super.height - super.hitBottom);
        boolean bl4 = !this.game.isSolidTile(n + super.width - super.hitLeft, n2 + super.height - super.hitBottom);
        return bl || bl2 || bl3 || bl4;
    }

    /**
     * Type 3 and unknown types return 0.
     */
    public int getSpeed() {
        switch (this.type) {
            case 0: {
                return 400;
            }
            case 1: {
                return 200;
            }
            case 2: {
                return 100;
            }
            case 4: {
                return 200;
            }
        }
        return 0;
    }
}
