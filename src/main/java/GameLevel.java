/*
 * Runs one level as a state machine: update() moves the integer state forward each frame and
 * paint() draws the matching screen. The phases are a covering transition, the level title with
 * blocking loads, an optional intro camera scroll, a ready banner, play, a pause after a camera
 * scroll, game over, walking to an exit, and a bonus tally. startLevel rebuilds the enemies, spawn
 * cells and per-attempt spawn weights from the tables, and spawnEnemy then fills free enemy slots
 * during play. Score, continues, level counts and spawn weights are static, so they carry over to
 * later GameLevel instances until initCounters resets them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The state field selects the phase: 0 play, 1 ready banner, 2 player animation only, 3 game over,
 * 4 and 13 level title, 5 exit closing, 6 camera scroll, 7 pause after that scroll, 9 intro
 * scroll, 10 walking to the exit, 11 transition, 12 bonus tally.
 */
public class GameLevel extends Scene {
    // Core gameplay components
    public Player player;
    /**
     * Sized to levelCounts for the current level by createEnemies; slots marked finished are
     * reused by spawnEnemy.
     */
    public Enemy[] enemies;
    /**
     * Indexed by enemy type, which is also the column index in the spawn weight rows; loadAssets
     * fills types 0 to 4.
     */
    public Sprite[][] enemyFrames;
    /**
     * Cleared and refilled on every drawWorld call; its capacity is the level's enemy count plus
     * one, because drawWorld adds every enemy and then the player.
     */
    public static SpriteList spriteList;
    public TileMap tileMap;
    /**
     * Five entries of three shorts each: cell x, cell y, and the tile value before the change. An
     * entry whose three values are all zero counts as empty.
     */
    private short[] changeLog; // tile change log for reverting after death
    /**
     * Next write offset in changeLog; it moves in steps of 3 and wraps to 0 when it reaches the
     * end.
     */
    private int changeIndex;
    public Sprite[] objectFrames;
    public Sprite2[] effects; // pickup effects
    /**
     * Round-robin slot for the next spawnEffect; it wraps at 5, so a sixth effect reuses the
     * oldest slot even if that slot is still active.
     */
    private int effectIndex;
    public Sprite2 powerupSprite;
    public Sprite shadowImage;
    public Sprite heartImage;
    public Sprite topPanelImage;
    public Sprite[] bulletImages;
    public Sprite[] bombImages;
    public Sprite[] explodeImages;
    public Sprite[] deathImages;
    public Sprite[] sparkImages;
    /**
     * Both banner images are loaded on first use and set back to null when their banner ends, so
     * neither stays in memory during play.
     */
    private Image readyImage;
    private Image gameOverImage;

    // game state
    public int state;

    // level tables
    private static final String[] levelNames = {
        TextTable.getText(10), TextTable.getText(11), TextTable.getText(12), TextTable.getText(13), TextTable.getText(14), TextTable.getText(15),
        TextTable.getText(16), TextTable.getText(17), TextTable.getText(18), TextTable.getText(19), TextTable.getText(20), TextTable.getText(17)
    };
    /**
     * Indexed by levelIndex - 3 from the state 9 paint. Only levels 3 to 5 have preplaced entries
     * in spawnTable, and only those can enter state 9.
     */
    private static final String[] levelSubtitles = {TextTable.getText(21), TextTable.getText(22), TextTable.getText(21)};

    // player start positions: x, y for levels 0-5
    private static final short[] startPositions = {
        120, 72,
        72, 70,
        92, 41,
        100, 100,
        131, 192,
        72, 30
    };

    // Default spawn table: row stride of 3 is {enemyType, x, y}
    private static final short[][] spawnTable = {
        {},
        {},
        {},
        {3, 185, 179},
        {3, 144, 229},
        {3, 30, 62}
    };

    // Default spawn weights per enemy type
    public final short[][] defaultSpawnWeights = {
        { 0, 15, 0, 0, 15 },
        { 0, 20, 15, 0, 20 },
        { 25, 0, 0, 0, 25 },
        { 0, 12, 7, 0, 17 },
        { 12, 12, 10, 0, 17 },
        { 12, 12, 10, 0, 14 }
    };

    // total enemies per level
    private final short[] defaultLevelCounts = {3, 9, 6, 7, 9, 8};
    /**
     * Working copy of defaultLevelCounts; advanceLevel adds one to every entry each time play
     * wraps past the sixth level.
     */
    public static short[] levelCounts;

    // current spawn weights per level
    public static short[][] spawnWeights;
    /**
     * Per-attempt copy of this level's weights. spawnEnemy decrements the chosen type's entry, so
     * a retry starts again from the full values in spawnWeights.
     */
    private short[] currentSpawnWeights;

    // spawn tile positions as x, y pairs
    private static int[] spawnPositions;

    /**
     * 20 on 208-pixel-high screens, which also get the top panel, and 16 otherwise.
     */
    private int hudHeight;
    /**
     * The shared sprites are loaded once per instance, while loadLevel runs on every level entry.
     */
    private boolean assetsLoaded;

    /**
     * Incremented by every update call; bit 1 drives the blinking of the powerup icon.
     */
    public int frameCount;
    /**
     * Shared countdown with a different meaning in each state: the spawn delay in play, the banner
     * hold, the pause lengths and the bonus tally pacing.
     */
    public int timer;
    /**
     * Index 0 to 5 into the per-level tables.
     */
    private int levelIndex;
    /**
     * Counts every level cleared, including after wrap-arounds; the title shows it plus one.
     */
    private static int levelNumber;
    /**
     * Reset to 0 on each attempt and shown in the HUD. In the tally, each unit pays out the round
     * score once more.
     */
    public int multiplier; // counted down during final bonus counting
    public int spawnedCount; // spawned so far in this level
    /**
     * healthBarScale is derived from the starting value, and the health bar is drawn from the
     * current one.
     */
    public short totalWeight; // sum of all remaining spawn weights
    /**
     * Starts at 3. The HUD shows continues - 1, and state 7 allows a retry only while it is above
     * 1.
     */
    public static int continues;
    /**
     * Banked total. The live total is score + player.score.
     */
    private static int score;
    /**
     * Doubles after each award: 125000, then 250000, then 500000.
     */
    private static int nextBonusScore; // an extra life is added when the score exceeds this
    /**
     * Read offset into spawnPositions; it moves two places per spawn attempt and wraps to 0.
     */
    private int pathIndex;
    /**
     * Set to 6144 divided by the starting totalWeight, so the bar width is proportional to the
     * remaining weight.
     */
    private int healthBarScale;

    // final bonus counting
    private int roundBonus;
    /**
     * The round score, refilled into roundBonus for each multiplier unit in the tally.
     */
    private int roundBonusMax;

    // camera scroll targets
    private int scrollX;
    /**
     * Camera focus used instead of the player position in states 6, 7 and 9.
     */
    private int scrollY;
    /**
     * Point at which moveCamera stops.
     */
    private int targetX;
    private int targetY;

    // ready/ticker/transition state
    private int tickerX;
    /**
     * Top-left corner of the covering rectangle; it starts at screen centre and drops by 4 on each
     * paint.
     */
    private int transitionX;
    private int transitionY;
    /**
     * State to enter once the screen is covered. Targets 4 and 12 go through beginLevelIntro and
     * beginBonusCount instead of a plain assignment.
     */
    private int transitionTarget;

    /**
     * Largest camera offsets, set by loadLevel from the map's pixel size.
     */
    private int maxCameraX;
    private int maxCameraY;
    /**
     * Pixels by which the HUD is pushed below its normal position. It starts at hudHeight and
     * drops by one per ready-banner frame, so the HUD slides up into view.
     */
    private int hudSlide;

    // animated title state
    private int titleX;
    private int titleY;
    private int titleVelocity;
    private int titleWidth;
    private int titleHeight;
    /**
     * Top offset of the ready banner's clip, used for its closing wipe.
     */
    private int titleClip;

    public static boolean cheatMode = false;

    /**
     * The constructor only opens the resource pack and starts the transition. Loading happens
     * later, in update state 4, after the transition has covered the screen.
     */
    public GameLevel(int levelIndex, boolean firstTime) {
        GameScreen.openResourceIndex("/res1.bin"); // Open resource pack 1

        if (firstTime) {
            // Without firstTime, the static run counters keep their values from the previous
            // instance.
            initCounters();
        }

        active = true;
        beginTransition(4);
        this.levelIndex = levelIndex;
    }

    /**
     * Resets the static values for a new run: continues, level number, score, bonus threshold,
     * level counts and spawn weights.
     */
    public void initCounters() {
        continues = 3;
        levelNumber = 0;
        score = 0;
        nextBonusScore = 125000;

        levelCounts = new short[defaultLevelCounts.length];
        // Copies the counts so that the increments in advanceLevel never change
        // defaultLevelCounts.
        System.arraycopy(defaultLevelCounts, 0, levelCounts, 0, defaultLevelCounts.length);

        spawnWeights = new short[defaultSpawnWeights.length][];
        for (int i = 0; i < defaultSpawnWeights.length; i++) {
            spawnWeights[i] = new short[defaultSpawnWeights[i].length];
        }

        System.arraycopy(defaultSpawnWeights, 0, spawnWeights, 0, defaultSpawnWeights.length);
    }

    // load gameplay asset
    private void loadAssets() {
        // create HUD sprites
        hudHeight = (GameScreen.screenHeight == 208) ? 20 : 16;
        // The top panel only exists on the 208-high layout. drawWorld and drawHealthBar pick their
        // layout by whether topPanelImage is null.
        if (GameScreen.screenHeight == 208) {
            topPanelImage = new Sprite("toppanel.png");
        }

        Sprite bulletBase;
        // create effect sprites
        bulletBase = new Sprite("bullet.png");
        bulletImages = bulletBase.split(6, 6);

        bulletBase = new Sprite("enemy_katz_bomb.png");
        bombImages = bulletBase.split(12, 12);

        bulletBase = new Sprite("enemy_katz_explode.png");
        explodeImages = bulletBase.split(24, 24);

        shadowImage = new Sprite("shadow.png");
        heartImage = new Sprite("status_heart.png");

        // create enemy sprites
        enemyFrames = new Sprite[6][];

        enemyFrames[0] = new Sprite("enemy_eye.png").split(16, 16);
        enemyFrames[1] = new Sprite("enemy_pumpkin.png").split(24, 19);
        enemyFrames[2] = new Sprite("enemy_teeth.png").split(16, 22);
        enemyFrames[3] = new Sprite("enemy_katz.png").split(16, 32);
        enemyFrames[4] = new Sprite("enemy_zombie.png").split(16, 32);

        deathImages = new Sprite("enemy_death.png").split(11, 24);
        sparkImages = new Sprite("enemy_spark.png").split(7, 7);

        powerupSprite = new Sprite2(new Sprite("powerups.png").split(16, 16));

        player = new Player(this, game, new Sprite("courage.png").split(20, 24));

        Sprite[] effectBase = new Sprite("pickupfx.png").split(16, 16);
        effects = new Sprite2[5];

        // Fills all five effect slots, each wrapping the same frame array.
        int effectCount = 5;
        while (effectCount-- != 0) {
            effects[effectCount] = new Sprite2(effectBase);
        }

        // Fifteen shorts give five three-value entries.
        changeLog = new short[15];
        assetsLoaded = true;
    }

    // load level specific data
    private void loadLevel(int levelIndex) {
        // Drops the old level's map, draw list and object images before System.gc, so they can be
        // collected before the new level is allocated.
        spriteList = null;
        tileMap = null;
        objectFrames = null;
        System.gc();

        this.levelIndex = levelIndex;
        // Fourteen slots, matching cases 0 to 13 in getObjectImage.
        objectFrames = new Sprite[14];

        GameScreen.openResourceIndex("/res3.bin"); 
        // The map comes from resource pack 3 with 24 by 24 tiles, read from level1.map to
        // level6.map by levelIndex.
        tileMap = new TileMap(this, "tiles.png", "level" + (this.levelIndex + 1) + ".map", GameScreen.screenWidth, GameScreen.screenHeight, 24, 24);

        // Switches back to pack 1 for the sprites loaded afterwards.
        GameScreen.openResourceIndex("/res1.bin");
        spriteList = new SpriteList(levelCounts[this.levelIndex] + 1);

        maxCameraX = tileMap.pixelWidth - GameScreen.screenWidth;
        // hudHeight is added so the bottom map rows can scroll above the HUD.
        maxCameraY = tileMap.pixelHeight - GameScreen.screenHeight + hudHeight;
    }

    // start level after death or level transition
    public void startLevel(boolean isContinue) {
        // Resets everything tied to one attempt; it runs both for a fresh level and for a
        // continue.
        spawnedCount = 0;
        frameCount = 0;
        multiplier = 0;
        hudSlide = hudHeight;

        // Every special object becomes active again on each attempt.
        int specialObjects = tileMap.specialCount;
        while (specialObjects-- != 0) {
            tileMap.specialObjects[specialObjects].active = true;
        }

        // Builds a fresh enemy array and then the spawn cell list from the current map.
        createEnemies(levelIndex);
        collectSpawnPositions();

        // Positions are stored as x, y pairs, so level 3 reads offsets 6 and 7 and gets (100,
        // 100).
        player.x = startPositions[levelIndex << 1];
        player.y = startPositions[(levelIndex << 1) + 1];

        // All preplaced table entries are type 3, so spawnedCount stays 0 for now. katzIndex ends
        // at the offset of the last type-3 entry, and dividing it by 3 gives that enemy's slot,
        // because createEnemies fills the first slots in table order.
        int katzIndex = -1;
        int spawnIndex = 0;

        while (spawnIndex < spawnTable[levelIndex].length) {
            if (spawnTable[levelIndex][spawnIndex] != 3) {
                ++spawnedCount;
            } else {
                katzIndex = spawnIndex;
            }
            spawnIndex += 3;
        }

        // Copies the weights so that spawning in this attempt leaves spawnWeights untouched.
        currentSpawnWeights = new short[spawnWeights[levelIndex].length];
        System.arraycopy(spawnWeights[levelIndex], 0, currentSpawnWeights, 0, currentSpawnWeights.length);

        int weightIndex = currentSpawnWeights.length;
        // Every attempt spawns the full weights again, so totalWeight starts over from them.
        totalWeight = 0;
        while (weightIndex-- != 0) {
            totalWeight += currentSpawnWeights[weightIndex];
        }

        // Example for level 0: the weights sum to 30, so healthBarScale is 6144 / 30 = 204.
        healthBarScale = 6144 / totalWeight;
        // A level without a preplaced type-3 enemy, or any continue, goes straight to the ready
        // banner. Otherwise the camera starts at that enemy's goal point, the enemy is activated,
        // and state 9 scrolls back to the player after 20 frames.
        if (katzIndex == -1 || isContinue) {
            showReadyTitle(isContinue);
        } else {
            player.reset(player.x, player.y); // reset player sprite
            scrollX = enemies[katzIndex / 3].goalX;
            scrollY = enemies[katzIndex / 3].goalY;
            enemies[katzIndex / 3].active = true;
            targetX = player.x;
            targetY = player.y;
            state = 9;
            timer = 20;
        }
    }

    /**
     * Starts the ready banner fully off the left edge and vertically centred; the shift binds
     * after the subtraction.
     */
    public void showReadyTitle(boolean isContinue) {
        player.reset(player.x, player.y);
        // Each continue costs one continue.
        if (isContinue) {
            --continues;
        }
        pathIndex = 0;
        effectIndex = 0;

        powerupSprite.active = false; // inactive powerup sprite
        if (readyImage == null) {
            readyImage = GameScreen.loadImage("text_ready.png");
        }

        titleX = -readyImage.getWidth();
        titleY = GameScreen.screenHeight - readyImage.getHeight() >> 1;
        titleVelocity = 1;
        titleWidth = readyImage.getWidth();
        titleHeight = readyImage.getHeight();
        titleClip = 0;
        timer = 15;

        // A fresh attempt zeroes the round score and empties the tile log. A continue writes the
        // logged previous tiles back into the map instead.
        if (!isContinue) {
            player.score = 0;
            int changeIndex = changeLog.length;
            while (changeIndex-- != 0) {
                changeLog[changeIndex] = 0;
            }
        } else {
            restoreTileChanges();
        }

        state = 1;
        GameScreen.playSound((short) 1);
    }

    /**
     * Banks the round score, then starts the banner just above the top edge, horizontally centred.
     */
    public void showGameOver() {
        if (gameOverImage == null) {
            gameOverImage = GameScreen.loadImage("text_gameover.png");
        }
        titleX = GameScreen.screenWidth - gameOverImage.getWidth() >> 1;
        titleY = -gameOverImage.getHeight();
        titleWidth = gameOverImage.getWidth();
        titleHeight = gameOverImage.getHeight();

        titleVelocity = 1;
        score += player.score;
        state = 3;
        GameScreen.playSound((short) 3);
    }

    /**
     * States without a case here (11 and 13) only advance frameCount, because their animation runs
     * in paint.
     */
    public void update() {
        int enemyIndex;
        switch (state) {
            case 0: // play
                player.handleKeys(game.keys);
                // While the player is pushing, enemies and spawning freeze; effects and the
                // bonus-life check still run.
                if (!player.pushing) {
                    enemyIndex = enemies.length;
                    while (enemyIndex-- != 0) {
                        enemies[enemyIndex].update();
                    }
                    spawnEnemy();
                }
                updateEffects();
                checkScoreBonus();
                break;

            case 1: // ready
                updateReadyTitle();
                checkScoreBonus();
                break;

            case 2: // flash
                player.animate();
                break;

            case 3: // gameOver
                updateGameOverTitle();
                break;

            case 4: // load level, then show level title
                // Forces the level title to be painted before the loads below block the thread.
                game.repaint();
                game.serviceRepaints();
                if (!assetsLoaded) {
                    loadAssets(); // load game assets once
                }
                loadLevel(levelIndex);
                // State 13 waits in drawLevelTitle for a key press.
                state = 13;
                break;

            case 5: // closing exit
                enemyIndex = enemies.length;
                while (enemyIndex-- != 0) {
                    enemies[enemyIndex].update();
                }
                updateEffects();
                // The timer for this state is set outside this class. When it runs out, the exit
                // cell is spawnPositions' first pair: the last spawn tile in scan order, meaning
                // the highest row and then the highest column.
                if(--timer == 0) {
                    // hide the exit
                    state = 10;
                    if (isSpawnTile(tileMap.map[spawnPositions[0]][spawnPositions[1]])) {
                        // Incrementing turns the spawn tile into the odd value that spawnEnemy
                        // also refuses.
                        tileMap.map[spawnPositions[0]][spawnPositions[1]]++;
                    }
                }
                break;
                
            case 6: // scroll camera to target
                // Moves the camera and, on arrival, switches to the state 7 pause.
                startWave();
                break;
                
            case 7: // waiting after losing a life
                // For 20 frames only enemies other than type 3 update. frameCount is advanced here
                // because the return skips the increment at the end.
                if (timer > 0) {
                    timer--;
                    enemyIndex = enemies.length;
                    while (enemyIndex-- != 0) {
                        if (enemies[enemyIndex].type != 3) {
                            enemies[enemyIndex].update();
                        }
                    }
                    frameCount++;
                    return;
                }
                // After the countdown, any key either continues or ends the game.
                if (game.keys != 0) {
                    if(continues > 1) {
                        startLevel(true);
                    } else {
                        showGameOver();
                    }
                }
                break;
                
            case 9: // level intro, scroll back to the player
                if(timer > 0) {
                    timer--;
                }
                // A separate if, so the frame on which the countdown reaches zero already moves
                // the camera.
                if (timer == 0) {
                    updateScrollThenStart();
                }
                break;

            case 10: // moving to leave room
                // moveToCell returns true once the player reaches the exit cell.
                if (player.moveToCell(spawnPositions[0], spawnPositions[1])) {
                    beginTransition(12);
                }
                break;

            case 12:
                updateBonusCount();
                break;
        }
        frameCount++;
    }

    public void paint(Graphics graphics) {
        switch (state) {
            case 0: // play
            case 2: // flashing after death
            case 10:
                drawWorld(graphics, player.x, player.y);
                drawHud(graphics, 0);
                drawHealthBar(graphics);
                break;

            case 1: // ready
                drawWorld(graphics, player.x, player.y);
                drawHud(graphics, hudSlide);
                drawHealthBar(graphics);
                // The clip top moves down with titleClip while the height shrinks, which produces
                // the wipe. Anchor 20 is TOP | LEFT.
                graphics.setClip(titleX, titleY + titleClip, titleWidth, titleHeight);
                graphics.drawImage(readyImage, titleX, titleY, 20);
                graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                break;

            case 3: // game over
                drawWorld(graphics, player.x, player.y);
                drawHud(graphics, hudSlide);
                graphics.drawImage(gameOverImage, titleX, titleY, 20);
                drawHealthBar(graphics);
                break;

            case 4: // level title
            case 13:
                drawLevelTitle(graphics);
                break;

            case 5: // closing exit
                drawWorld(graphics, player.x, player.y);
                drawHud(graphics, 0);
                drawHealthBar(graphics);
                game.drawMessageBox(graphics, TextTable.getText(23));
                break;

            case 6: // scroll camera to target
            case 7: // waiting after losing a life
                drawWorld(graphics, scrollX, scrollY);
                drawHud(graphics, 0);
                drawHealthBar(graphics);
                if (state == 7 && timer == 0) {
                    game.drawMessageBox(graphics, TextTable.getText(24));
                }
                break;

            case 9: // level intro scroll
                drawWorld(graphics, scrollX, scrollY);
                if (timer > 0) {
                    // Only levels 3 to 5 get here, so levelIndex - 3 is 0 to 2.
                    game.drawMessageBox(graphics, new StringBuffer().append(TextTable.getText(25)).append(levelSubtitles[levelIndex - 3]).toString());
                }
                break;

            case 11: // screen transition
                // The transition advances inside paint, so its speed follows the paint rate, not
                // update calls.
                drawTransition(graphics);
                break;

            case 12: // final bonus counting
                drawBonusPanel(graphics);
                break;
        }
    }

    /**
     * Starts an empty rectangle at screen centre; paint grows it until it covers the screen.
     */
    private void beginTransition(int transitionTarget) {
        this.transitionTarget = transitionTarget;
        state = 11;
        transitionX = game.centerX;
        transitionY = game.centerY;
    }

    private void drawTransition(Graphics graphics) {
        if (transitionX > 0) {
            transitionX -= 4;
        }

        if (transitionY > 0) {
            transitionY -= 4;
        }

        graphics.setColor(0xEFB8CF);
        // Width and height are twice the distance from the centre, so the rectangle stays centred.
        // With centerX 88, the first paint gives x 84 and width (88 - 84) << 1 = 8.
        graphics.fillRect(transitionX, transitionY, game.centerX - transitionX << 1, game.centerY - transitionY << 1);
        
        // Both corners must reach zero or below, so the longer axis decides when the switch
        // happens.
        if (transitionX <= 0 && transitionY <= 0) {
            if (transitionTarget == 4) {
                beginLevelIntro();
            } else if (transitionTarget == 12) {
                beginBonusCount();
            } else {
                state = transitionTarget;
            }
        }
    }

    /**
     * Each frame does one step of the sequence: slide in, hold, wipe, then start play. The slide
     * speeds up by 1 each frame (1, 2, 3, …) and is clamped at the centre.
     */
    private void updateReadyTitle() {
        if (hudSlide > 0) {
            hudSlide--;
        }

        int targetTitleX = GameScreen.screenWidth - readyImage.getWidth() >> 1;
        if (titleX < targetTitleX) {
            titleX += titleVelocity;
            titleVelocity++;
            if (titleX > targetTitleX) {
                titleX = targetTitleX;
            }
            return;
        }

        // The hold lasts until timer, set to 15 in showReadyTitle, drops to zero.
        titleX = targetTitleX;
        if (--timer > 0) {
            return;
        } 

        // Each frame removes one row at the top and one at the bottom, so the image closes toward
        // its middle. An odd height ends at -1.
        if (titleHeight > 0) {
            titleHeight -= 2;
            titleClip++;
            return;
        } 

        // This delays the first spawn of play by 15 frames, because spawnEnemy counts the timer
        // down before spawning.
        timer = 15;
        state = 0; // play
        readyImage = null;
        GameScreen.closeResourceIndex();
        game.clearKeys();
    }

    /**
     * The banner falls with speed growing by 3 per frame. On passing its target, it bounces up at
     * an eighth of its speed, and a landing under 8 stops it. Example: landing at 26 gives 3,
     * reversed to -3; a later landing at 5 gives 0, which starts a 25-frame hold.
     */
    private void updateGameOverTitle() {
        if (timer > 0) {
            timer--;
            // One frame before the hold ends, the image is released and name entry starts with the
            // banked score; if startNameEntry returns false, the main menu is shown.
            if (timer == 1) {
                gameOverImage = null;
                if (!game.gameData.startNameEntry(score)) {
                    game.showMainMenu();
                }
            }
            return;
        }

        int targetTitleY = GameScreen.screenHeight - gameOverImage.getHeight() >> 1;
        titleY += titleVelocity;
        titleVelocity += 3;
        if (titleY > targetTitleY) {
            titleY = targetTitleY;
            titleVelocity >>= 3;
            if (titleVelocity > 0) {
                titleVelocity = -titleVelocity;
            }

            if (titleVelocity == 0) {
                timer = 25;
            }
        }
    }

    /**
     * The camera starts on the player, and state 6 moves it to the target.
     */
    public void scrollTo(int targetX, int targetY) {
        timer = 1;
        scrollX = player.x;
        scrollY = player.y;
        this.targetX = targetX;
        this.targetY = targetY;
        state = 6;
    }

    /**
     * Moves each axis by up to 5 pixels toward its target without overshooting. The axes move
     * independently, so from (100,100) to (112,90), x goes 105, 110, 112 while y goes 95, 90.
     */
    private void moveCamera() {
        if (scrollX < targetX) {
            scrollX += 5;
            if (scrollX > targetX) {
                scrollX = targetX;
            }
        } else if (scrollX > targetX) {
            scrollX -= 5;
            if (scrollX < targetX) {
                scrollX = targetX;
            }
        }

        if (scrollY < targetY) {
            scrollY += 5;
            if (scrollY > targetY) {
                scrollY = targetY;
            }
        } else if (scrollY > targetY) {
            scrollY -= 5;
            if (scrollY < targetY) {
                scrollY = targetY;
            }
        }
    }

    /**
     * Used in state 9: once the camera reaches the player, the ready banner starts.
     */
    private void updateScrollThenStart() {
        moveCamera();
        if (scrollX == targetX && scrollY == targetY) {
            showReadyTitle(false);
        }
    }

    /**
     * On arrival, starts the 20-frame pause of state 7 and calls hit(true) on every alive enemy
     * except type 3; type 0 first gets dirOffset 4.
     */
    private void startWave() {
        moveCamera();
        if (scrollX == targetX && scrollY == targetY) {
            timer = 20;
            state = 7;
            int enemyIndex = enemies.length;
            while (enemyIndex-- != 0) {
                if (enemies[enemyIndex].alive) {
                    int enemyType = enemies[enemyIndex].type;
                    if (enemyType != 3) {
                        if (enemyType == 0) {
                            enemies[enemyIndex].dirOffset = 4;
                        }
                        enemies[enemyIndex].hit(true);
                    }
                }
            }
        }
    }

    private void beginLevelIntro() {
        state = 4; // level title
        tickerX = GameScreen.screenWidth + 5; // offset for the moving title
    }

    /**
     * Banks the round score now; the tally then adds it once more for each multiplier unit. After
     * the first 14 frames, one step runs per frame.
     */
    private void beginBonusCount() {
        state = 12;
        timer = 15;

        roundBonusMax = player.score;
        roundBonus = roundBonusMax;
        score += player.score;
    }

    private void updateBonusCount() {
        if (--timer > 0) {
            return;
        }

        // Each step moves 1000 from roundBonus to score, and the negative remainder corrects the
        // overshoot. Example: with a round score of 2500 and multiplier 2, the payout runs 1500,
        // 500, -500, adding 2500, then 2500 again. With the banked 2500 that makes 7500, followed
        // by a 20-frame pause.
        if (multiplier > 0) {
            score += 1000;
            roundBonus -= 1000;
            
            if (roundBonus <= 0) {
                score += roundBonus;
                multiplier--;
                if (multiplier > 0) {
                    roundBonus = roundBonusMax;
                } else {
                    roundBonus = 0;
                }

                if (multiplier == 0) {
                    timer = 20;
                }
            }
        } else if (multiplier == 0) {
            // Moves to the next level and shows its title, unless advanceLevel has asked the game
            // to switch away.
            advanceLevel();
            if (!game.pendingSwitch) {
                beginLevelIntro();
            }
        }
    }

    /**
     * State 4 paints the whole screen with the level name. State 13 repaints only the scrolling
     * subtitle band and the bottom line over it.
     */
    private void drawLevelTitle(Graphics graphics) {
        int titleY = GameScreen.screenHeight >> 2;

        if (state == 4) { // level title
            int blockY = GameScreen.screenHeight - game.lineHeight >> 1;
            game.fillScreen(graphics, 0xEFB8CF);
            graphics.setColor(0);
            game.drawText(graphics, new StringBuffer().append(TextTable.getText(26)).append(levelNumber + 1).append(" - ")
                    .append(levelNames[levelIndex << 1]).toString(), game.centerX, titleY, 17);
        } else {
            titleY += game.lineHeight + 5;
            String subtitle = levelNames[(levelIndex << 1) + 1];
            // The 18-pixel margin lets the text fully leave the left edge before it wraps to the
            // right edge.
            int textWidth = game.font.stringWidth(subtitle) + 18;
            graphics.setColor(0xEFB8CF);
            graphics.fillRect(0, titleY, GameScreen.screenWidth, game.lineHeight);
            graphics.setColor(0);
            graphics.setFont(game.font);
            graphics.drawString(subtitle, tickerX, titleY, 20);
            
            tickerX -= 3;
            if (tickerX < -textWidth) {
                tickerX = GameScreen.screenWidth;
            }
            // Only reachable in state 13, so a key press cannot start the level before loading has
            // finished.
            if (game.keys != 0) {
                startLevel(false);
            }
        }

        titleY = GameScreen.screenHeight - (GameScreen.screenHeight >> 2);
        graphics.setColor(0xEFB8CF);
        graphics.fillRect(0, titleY - 1, GameScreen.screenWidth, game.lineHeight + 1);
        // Text 27 shows while tickerX still holds the value set by beginLevelIntro, meaning before
        // the subtitle has moved; otherwise text 28 shows.
        game.drawText(graphics, tickerX == GameScreen.screenWidth + 5 ? TextTable.getText(27) : TextTable.getText(28), game.centerX, titleY, 17);
    }

    /**
     * The multiplier sits beside the pie icon at the left. The round bonus is right-aligned 30
     * pixels from the edge with an "x" before it, and the banked score is right-aligned below a
     * rule.
     */
    private void drawBonusPanel(Graphics graphics) {
        graphics.setColor(0);
        int panelY = 53;
        int lineY = panelY + game.digitFont.cellHeight;
        game.fillScreen(graphics, 0xEFB8CF);
        objectFrames[2].draw(graphics, 15, panelY - 1);
        graphics.drawLine(game.centerX, lineY + 5, GameScreen.screenWidth - 30, lineY + 5);
        String bonusText = String.valueOf(roundBonus);
        int bonusX = GameScreen.screenWidth - 30 - game.digitFont.textWidth(bonusText);
        game.drawOutlinedText(graphics, "x", bonusX - 10, panelY - 2, 20, 0, 0xFFFFFF);
        game.digitFont.drawText(graphics, String.valueOf(multiplier), 35, panelY);
        game.digitFont.drawText(graphics, bonusText, bonusX, panelY);
        String scoreText = String.valueOf(score);
        game.digitFont.drawText(graphics, scoreText, GameScreen.screenWidth - 30 - game.digitFont.textWidth(scoreText), lineY + 10);
    }

    /**
     * Draws the map, the player shadow, the enemy shadows, the objects, the powerup, the effects,
     * then the depth-sorted sprites and the player flames. All of it is offset by the camera,
     * which is clamped to the map.
     */
    private void drawWorld(Graphics g, int focusX, int focusY) {
        int panelOffset = 0;
        if (topPanelImage != null) {
            panelOffset = 32;
            g.translate(0, panelOffset);
        }

        // While pushing, the world is replaced by a white fill.
        if (player.pushing) {
            game.fillScreen(g, 0xFFFFFF);
            g.translate(0, -panelOffset);
            return;
        }

        int cameraX = focusX - game.centerX;
        // Adding hudHeight places the focus hudHeight pixels above screen centre.
        int cameraY = focusY - game.centerY + hudHeight ;

        // A map narrower than the screen ends with cameraX 0, because the lower clamp runs second.
        if (cameraX > maxCameraX) {
            cameraX = maxCameraX;
        } else if (cameraX < 0) {
            cameraX = 0;
        }

        if (cameraY > maxCameraY + panelOffset) {
            cameraY = maxCameraY + panelOffset;
        }
        if (cameraY < 0) {
            cameraY = 0;
        }

        tileMap.drawMap(g, cameraX, cameraY);
        player.drawShadow(g, -cameraX, -cameraY);
        spriteList.clear();

        Enemy enemy;
        int index = enemies.length;
        while (index-- != 0) {
            enemy = enemies[index];
            addSprite(enemy);
            enemy.drawShadow(g, -cameraX, -cameraY);
        }
        tileMap.drawObjects(g, cameraX, cameraY);
        powerupSprite.draw(g, -cameraX, -cameraY);

        int effectIndex = 5;
        while (effectIndex-- != 0) {
            effects[effectIndex].draw(g, -cameraX, -cameraY);
        }
        addSprite(player);
        // The list is kept in descending bottom-edge order, so drawing from its end puts lower
        // sprites over higher ones.
        index = spriteList.count;
        while (index-- != 0) {
            spriteList.get(index).draw(g, -cameraX, -cameraY);
        }

        player.drawFlames(g, -cameraX, -cameraY);
        if (topPanelImage != null) {
            g.translate(0, -panelOffset);
        }
    }

    // insert a sprite into the draw list, sorted by its bottom edge
    public void addSprite(Sprite2 sprite) {
        // Inserts in front of the first sprite whose bottom is not below this one's. Example: a
        // list with bottoms [80, 50] receiving 60 becomes [80, 60, 50]. An equal bottom goes first
        // in the list and is therefore drawn later.
        int spriteBottom = sprite.y + sprite.height;
        int index = 0;
        while (index < spriteList.count) {
            Sprite2 nextSprite = spriteList.get(index);
            if (spriteBottom >= nextSprite.y + nextSprite.height) {
                spriteList.insert(sprite, index);
                return;
            }
            index++;
        }
        spriteList.add(sprite);
    }

    /**
     * Centres the shadow under a box at its bottom edge. Example: a box 16 wide with a 12-wide
     * shadow draws the shadow at x + 2.
     */
    public void drawShadow(Graphics g, int x, int y, int width, int height) {
        int drawX = x + (width - shadowImage.width >> 1);
        shadowImage.draw(g, drawX, y + height);
    }

    /**
     * The panel sits at the bottom edge, pushed down by offsetY. It shows the live score, the
     * multiplier beside the pie and the spare continues beside the heart.
     */
    private void drawHud(Graphics g, int offsetY) {
        int panelX = 0;
        int panelY = GameScreen.screenHeight - hudHeight + offsetY;
        int panelWidth = GameScreen.screenWidth;
        int panelHeight = hudHeight;

        g.setColor(0xEFB8CF);
        g.fillRect(panelX, panelY, panelWidth, panelHeight);
        g.setColor(0);
        g.fillRect(panelX, panelY, panelWidth, 1); // Top border line
        // Centres the digit cells vertically in the panel.
        int textYOffset = hudHeight - game.digitFont.cellHeight >> 1;

        int sectionOffset = (GameScreen.screenWidth > 128) ? 100 : 60;

        // objectFrames[2] is read directly, without the lazy load in getObjectImage, so it must
        // already be filled when the HUD is drawn.
        objectFrames[2].draw(g, panelX + sectionOffset, panelY + (hudHeight - objectFrames[2].height >> 1)); // Pie icon
        heartImage.draw(g, panelX + 35 + sectionOffset, panelY + (hudHeight - heartImage.height >> 1)); // Lives icon

        game.digitFont.drawText(g, String.valueOf(player.score + score), panelX + (GameScreen.screenWidth < 128 ? 3 : 10), panelY + textYOffset);
        
        game.digitFont.drawText(g, String.valueOf(multiplier), panelX + 2 + sectionOffset + objectFrames[2].width, panelY + textYOffset);

        game.digitFont.drawText(g, String.valueOf(continues - 1), panelX + 37 + sectionOffset + heartImage.width, panelY + textYOffset);
    }

    /**
     * The top-panel layout draws a white bar at double scale (>> 7) inside the panel image. The
     * small layout draws a framed bar at the top-right corner (>> 8) with an icon to its left.
     */
    private void drawHealthBar(Graphics g) {
        if (topPanelImage != null) {
            topPanelImage.draw(g, 0, 0);
            int healthBarX = 120;
            int healthBarY = 13;
            // Example for level 0 at full weight: (30 + 1) * 204 >> 7 = 49 pixels.
            int healthBarWidth = (totalWeight + 1) * healthBarScale >> 7;
            int healthBarHeight = 4;
            g.setColor(0xFFFFFF);
            g.fillRect(healthBarX, healthBarY, healthBarWidth, healthBarHeight);

            // powerup icon blinks while the timer runs out
            if (player.tripleShots > 0 && (player.tripleShots > 10 || (frameCount & 2) != 0)) {
                powerupSprite.frames[0].draw(g, 80, 8);
            }
        } else {
            int barY = 4;
            int barHeight = 10;

            g.setColor(0xEFB8CF);
            g.fillRect(GameScreen.screenWidth - 24 - 11, barY, 30, barHeight);
            g.setColor(0);
            g.fillRect(GameScreen.screenWidth - 24 - 9, barY + 2, 26, barHeight - 4);

            // Example for level 0 at full weight: (30 + 1) * 204 >> 8 = 24 pixels, inside the
            // 26-pixel black frame.
            int healthLevel = (totalWeight + 1) * healthBarScale >> 8;
            g.setColor(0xFFFFFF);

            g.fillRect(GameScreen.screenWidth - 24 - 8,
                    barY + 3,
                    healthLevel,
                    barHeight - 6);

            // powerup icon blinks while the timer runs out
            if (player.tripleShots > 0 && (player.tripleShots > 10 || (frameCount & 2) != 0)) {
                powerupSprite.frames[0].draw(g, 3, barY);
            }
            deathImages[2].draw(g, GameScreen.screenWidth - 24 - 23, barY - 1);
        }
    }

    /**
     * Counts down timer first, then spawns at most one enemy per frame until levelCounts is
     * reached. Example for level 0 weights {0,15,0,0,15}: type 4 spawns first, then type 1 (15
     * beats 14), and the two alternate after that.
     */
    private void spawnEnemy() {
        if (timer > 0) {
            --timer;
        } else if (spawnedCount < levelCounts[levelIndex]) {
            short maxWeight = 0;
            int maxIndex = -1;
            int weightIndex = currentSpawnWeights.length;

            // The type with the largest remaining weight spawns next; ties go to the highest index,
            // which the downward scan meets first, since only a strictly greater one replaces it.
            while (weightIndex-- != 0) {
                if (currentSpawnWeights[weightIndex] > maxWeight) {
                    maxWeight = currentSpawnWeights[weightIndex];
                    maxIndex = weightIndex;
                }
            }

            if (maxIndex != -1 && maxWeight > 0) { // Check if there's a potential weight
                int enemyIndex = enemies.length;
                while (enemyIndex-- != 0) {
                    if (enemies[enemyIndex].finished) {
                        // The next spawn cell is taken even when the attempt fails, so a blocked
                        // cell is skipped on the next try.
                        int spawnX = spawnPositions[pathIndex++];
                        int spawnY = spawnPositions[pathIndex++];
                        if (pathIndex >= spawnPositions.length) { 
                            pathIndex = 0;
                        }
                        byte tile = tileMap.map[spawnX][spawnY];
                        // The odd tile values are the ones a spawn or the exit sequence produces
                        // by incrementing a spawn tile, so those cells are skipped.
                        if (tile != 13 && tile != 15 && tile != 19 && tile != 17) {
                            enemies[enemyIndex].setType(maxIndex);
                            enemies[enemyIndex].setFrames(enemyFrames[maxIndex]);
                            enemies[enemyIndex].place(spawnX, spawnY, tile);
                            
                            // If the new enemy overlaps another, the slot stays finished and is
                            // tried again next frame at the next cell. On success, the cell is
                            // marked and the type's weight drops.
                            if (findCollidingEnemy(enemies[enemyIndex]) == -1) {
                                tileMap.map[spawnX][spawnY]++;
                                enemies[enemyIndex].show();
                                currentSpawnWeights[maxIndex]--;
                                spawnedCount++;
                            }
                        }
                        // Returns after the first finished slot, whether or not the spawn
                        // succeeded.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Loads each object image on first request. The cache is replaced with an empty array on each
     * loadLevel.
     */
    public Sprite getObjectImage(int index) {
        if (objectFrames[index] == null) {
            switch (index) {
                case 0:
                    objectFrames[0] = new Sprite("obj_chair.png");
                    break;
                case 1:
                    objectFrames[1] = new Sprite("obj_tv.png");
                    break;
                case 2:
                    objectFrames[2] = new Sprite("obj_pie.png");
                    break;
                case 3:
                    objectFrames[3] = new Sprite("obj_cupboard.png");
                    break;
                case 4:
                    objectFrames[4] = new Sprite("obj_table.png");
                    break;
                case 5:
                    objectFrames[5] = new Sprite("obj_chair2.png");
                    break;
                case 6:
                    objectFrames[6] = new Sprite("obj_cooker.png");
                    break;
                case 7:
                    objectFrames[7] = new Sprite("obj_cupboard2.png");
                    break;
                case 8:
                    objectFrames[8] = new Sprite("obj_muriel.png");
                    break;
                case 9:
                    objectFrames[9] = new Sprite("obj_bed.png");
                    break;
                case 10:
                    objectFrames[10] = new Sprite("obj_lamp.png");
                    break;
                case 11:
                    objectFrames[11] = new Sprite("obj_toilet.png");
                    break;
                case 12:
                    objectFrames[12] = new Sprite("obj_bath.png");
                    break;
                case 13:
                    objectFrames[13] = new Sprite("obj_eustace.png");
                    break;
                    
            }
        }
        return objectFrames[index];
    }

    /**
     * Table entries fill the first slots as visible, positioned enemies of their type. The
     * remaining slots up to levelCounts get inactive enemies with no frames and are marked
     * finished, so spawnEnemy can fill them.
     */
    public void createEnemies(int levelIndex) {
        int spawnCount = spawnTable[levelIndex].length / 3;
        try {
            enemies = new Enemy[levelCounts[levelIndex]];
            int existingEnemyIndex = 0;
            while (existingEnemyIndex < spawnCount) {
                int dataIndex = existingEnemyIndex * 3; // 0, 3, 6...
                short type = spawnTable[levelIndex][dataIndex++];

                enemies[existingEnemyIndex] = new Enemy(this, enemyFrames[type]);
                enemies[existingEnemyIndex].x = spawnTable[levelIndex][dataIndex++];
                enemies[existingEnemyIndex].y = spawnTable[levelIndex][dataIndex];
                enemies[existingEnemyIndex].setType(type);
                enemies[existingEnemyIndex].show();
                existingEnemyIndex++;
            }

            while (existingEnemyIndex < levelCounts[levelIndex]) {
                enemies[existingEnemyIndex] = new Enemy(this, null);
                enemies[existingEnemyIndex].active = false;
                enemies[existingEnemyIndex].finished = true;
                existingEnemyIndex++;
            }
        } catch (Exception e) {}
    }

    /**
     * Deactivates an effect once advanceFrame reports the end of its animation.
     */
    public void updateEffects() {
        int effectIndex = 5;
        while (effectIndex-- != 0) {
            if (effects[effectIndex].active
                    && effects[effectIndex].advanceFrame()) {
                effects[effectIndex].active = false;
            }
        }
    }

    public void spawnEffect(int x, int y) {
        effects[effectIndex].x = x;
        effects[effectIndex].y = y;
        effects[effectIndex].active = true;

        if (++effectIndex >= 5) {
            effectIndex = 0;
        }
    }

    /**
     * Scans downward, so when several objects overlap, the highest index is returned.
     */
    public int findCollidingStaticObject(Sprite2 sprite) {
        int tileIndex = tileMap.objectCount;
        while (tileIndex-- != 0) {
            if (sprite.intersects(tileMap.staticObjects[tileIndex])) {
                return tileIndex;
            }
        }

        return -1;
    }

    /**
     * Mode-1 enemies are tested with a temporary 7, 0, 3, 3 hit box, and their own box is restored
     * on both the hit and the miss paths. The sprite itself and enemies that are not alive are
     * ignored.
     */
    public int findCollidingEnemy(Sprite2 sprite) {
        int enemyIndex = enemies.length;
        while(enemyIndex-- != 0) {
            Enemy enemy = enemies[enemyIndex];
            if (enemy.mode == 1) {
                enemy.saveHitBox();
                enemy.setHitBox(7, 0, 3, 3);
            }

            if ((sprite != enemy) && enemy.alive && sprite.intersects(enemy)) {
                if (enemy.mode == 1) {
                    enemy.restoreHitBox();
                }
                return enemyIndex;
            }

            if (enemy.mode == 1) {
                enemy.restoreHitBox();
            }
        }
        return -1;
    }

    /**
     * Only active special objects can match; startLevel reactivates all of them on each attempt.
     */
    public int findCollidingSpecialObject(Sprite2 sprite) {
        int specialIndex = tileMap.specialCount;
        while (specialIndex-- != 0) {
            if (tileMap.specialObjects[specialIndex].active
                    && sprite.intersects(tileMap.specialObjects[specialIndex])) {
                return specialIndex;
            }
        }

        return -1;
    }

    /**
     * Awards at most one life per call, but it runs every frame in play and ready, so a large jump
     * is caught up over the next frames.
     */
    private void checkScoreBonus() {
        if (player.score + score > nextBonusScore) {
            ++continues;
            nextBonusScore <<= 1;
        }
    }

    /**
     * Two passes: the first counts spawn tiles to size the array, the second stores column and row
     * pairs. Both scan from the last row and column backwards, so the first pair is the exit cell
     * used in states 5 and 10.
     */
    private void collectSpawnPositions() {
        int positionCount = 0;
        int row = tileMap.rows;
        while (row-- != 0) {
            int column = tileMap.cols;
            while (column-- != 0) {
                if (isSpawnTile(tileMap.map[column][row])) {
                    positionCount++;
                }
            }
        }
        spawnPositions = new int[positionCount << 1];

        int spawnIndex = 0;
        row = tileMap.rows;
        while (row-- != 0) {
            int column = tileMap.cols;
            while (column-- != 0) {
                if (isSpawnTile(tileMap.map[column][row])) {
                    spawnPositions[spawnIndex++] = column;
                    spawnPositions[spawnIndex++] = row;
                }
            }
        }
    }

    private boolean isSpawnTile(int tile) {
        return tile == 12 || tile == 14 || tile == 18 || tile == 16;
    }

    /**
     * Takes pixel coordinates; only tiles 24 and 25 qualify.
     */
    public boolean isWalkableTile(int px, int py) {
        int tile = tileMap.tileAt(px, py);
        return tile == 24 || tile == 25;
    }

    /**
     * Accepts tiles 27 and 28 in addition to the walkable ones.
     */
    public boolean isFloorTile(int px, int py) {
        int tile = tileMap.tileAt(px, py);
        return tile == 24 || tile == 25 || tile == 27 || tile == 28;
    }

    /**
     * Records only walkable tiles, storing the value before the caller changes it. Before an entry
     * is reused, its stored tile is written back to the map.
     */
    public void recordTileChange(int cellX, int cellY) {
        short tile = tileMap.map[cellX][cellY];
        if (tile != 24 && tile != 25) {
            return;
        }

        // read the entry about to be overwritten without advancing the log position
        int readIndex = changeIndex;
        int previousX = changeLog[readIndex++];
        int previousY = changeLog[readIndex++];
        int previousTile = changeLog[readIndex++];

        if (previousX != 0 || previousY != 0 || previousTile != 0) {
            tileMap.map[previousX][previousY] = (byte) previousTile;
        }

        changeLog[changeIndex++] = (short) cellX;
        changeLog[changeIndex++] = (short) cellY;
        changeLog[changeIndex++] = tile;

        if (changeIndex == changeLog.length) {
            changeIndex = 0;
        }
    }

    /**
     * Writes every non-empty entry's previous tile back to its cell, then restarts writing at
     * offset 0.
     */
    private void restoreTileChanges() {
        int index = 0;

        while (index < changeLog.length) {
            short cellX = changeLog[index++];
            short cellY = changeLog[index++];
            short previousTile = changeLog[index++];

            if (cellX != 0 || cellY != 0 || previousTile != 0) {
                tileMap.map[cellX][cellY] = (byte) previousTile;
            }
        }

        changeIndex = 0;
    }

    /**
     * Reports whether any spawn weight remains in totalWeight.
     */
    public boolean hasSpawnsLeft() {
        return totalWeight > 0;
    }

    /**
     * Within a cycle, this simply moves to the next level. After level 5, it wraps to level 0,
     * adds one enemy to every level, scales the weights by one and a half, sets game.pendingSwitch
     * and deactivates this scene.
     */
    private void advanceLevel() {
        levelNumber++;

        if (levelIndex >= levelCounts.length - 1) {
            levelIndex = 0;
            int countIndex = levelCounts.length;
            while (countIndex-- != 0) {
                levelCounts[countIndex]++;
            }

            int weightIndex = spawnWeights.length;
            while (weightIndex-- != 0) {
                int enemyIndex = spawnWeights[weightIndex].length;
                while(enemyIndex-- != 0) {
                    short weight = spawnWeights[weightIndex][enemyIndex];
                    // Uses integer halving, so 15 becomes 22, 25 becomes 37 and 7 becomes 10.
                    spawnWeights[weightIndex][enemyIndex] = (short) (weight + (weight >> 1));
                }
            }

            spriteList = null;
            game.pendingSwitch = true;
            active = false;
        } else {
            levelIndex++;
        }
    }

}
