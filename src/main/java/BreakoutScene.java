/*
 * Runs a timed Breakout round with a paddle, one ball and a wall of forty brick slots in five rows
 * of eight, where a zero entry is an empty gap. A phase field moves from instructions, to a
 * brick-by-brick reveal, to play, and then to a lost or won screen that waits for a key before
 * restarting the game. update advances the state and paint draws it, but paint also switches
 * instructions to reveal and advances the blink counter, so both have to run each frame. frameTick
 * is shared by the prompt blinks, the two-second wall drop and the end-screen key delay. The play
 * area and brick sizes come from the screen height, set in the constructor and in resetLevel.
 */
import javax.microedition.lcdui.Graphics;

public class BreakoutScene extends Scene {
    private Sprite bar;
    private Sprite ball;
    private Sprite background;
    private Sprite anyKeyPrompt;
    private int barX;
    private int barY;
    private int prevBallX;
    private int prevBallY;
    private int ballX;
    private int ballY;
    private int ballDx;
    private int ballDy;
    private int brickTop;
    private short brickWidth;
    private short brickHeight;
    private short rowWidth;
    private short top;
    private short bottom;
    private short left;
    private short right;
    private final int colorDarkGold = 0xefb8cf;
    private final int colorWhite = 0xffffff;
    private final int colorRed = 0xff0000;
    private final int colorGreen = 0x00ff00;
    private final int colorBlue = 0x0000ff;
    private final int colorMagenta = 0xff00ff;
    private final int colorYellow = 0xffff00;
    private final int colorTealDark = 0x31b573;
    private final int colorGreenDark = 0x007520;
    private final int colorBlack = 0x000000;
    /**
     * Forty entries read as five rows of eight, left to right from the top, and colorBlack is
     * zero, which the code treats as an empty slot. That leaves 28 bricks, 4 of them red, so
     * clearing the wall scores 4 × 25 + 24 × 10 = 340 against the 300 needed to win.
     */
    private final int[] brickColors = new int[] {
        colorBlack,   colorBlack,   colorBlack,   colorRed,     colorRed,     colorBlack,   colorBlack,   colorBlack,
        colorBlack,   colorBlack,   colorMagenta, colorBlue,    colorBlue,    colorMagenta, colorBlack,   colorBlack,
        colorBlack,   colorBlue,    colorMagenta, colorMagenta, colorMagenta, colorMagenta, colorBlue,    colorBlack,
        colorMagenta, colorMagenta, colorRed,     colorGreen,   colorGreen,   colorRed,     colorMagenta, colorMagenta,
        colorBlue,    colorBlue,    colorYellow,  colorYellow,  colorYellow,  colorYellow,  colorBlue,    colorBlue
    };
    /**
     * Working copy of brickColors that hitBrick clears to zero; resetLevel refills it, so the
     * template is never changed.
     */
    private int[] bricks;
    /**
     * Number of leading slots drawBricks paints; it grows by one per update in the reveal phase,
     * up to 40.
     */
    private int bricksRevealed;
    private int scrollOffset;
    private int score;
    private final int timeLimit = 35;
    private int secondsLeft;
    /**
     * Last whole-second value updatePlaying acted on, so the per-second work runs once per change
     * rather than every frame.
     */
    private int lastSecondsShown;
    private long startTime;
    private int frameTick;
    private int phase;
    private final short phasePlaying = 0;
    private final short phaseReveal = 1;
    private final short phaseLost = 2;
    private final short phaseWon = 3;
    private final short phaseInstructions = 4;
    /**
     * False until resetLevel has run; the instructions screen shows the prompt and accepts a key
     * only once it is true.
     */
    private boolean awaitingStart;
    private int paddleSpeed;
    private int maxBallSpeed;
    private int hudOffset;

    public BreakoutScene() {
        GameScreen.openResourceIndex("/res2.bin");
        background = new Sprite("breakout_screen.png");
        anyKeyPrompt = new Sprite("anykey.png");
        
        // Top-left corner of the play area for the known screen heights, with any other height
        // taking the last pair; everything else is placed from these two values.
        if (GameScreen.screenHeight == 208) {
            left = 37;
            top = 64;
        } else if (GameScreen.screenHeight == 130) {
            left = 8;
            top = 25;
        } else if (GameScreen.screenHeight == 65) {
            left = 8;
            top = 5;
        } else {
            left = 11;
            top = 24;
        }
        // Bar, ball and bricks are not built here; because awaitingStart starts false, the first
        // update in this phase calls resetLevel.
        phase = phaseInstructions;
    }

    public void resetLevel() {
        if (GameScreen.screenHeight == 65) {
            bottom = (short)(top + 50);
            right = (short)(left + 84);
            brickWidth = 10;
            brickHeight = 4;
            paddleSpeed = 3;
            maxBallSpeed = 1;
            hudOffset = 4;
        } else {
            bottom = (short)(top + 92);
            right = (short)(left + 104);
            brickWidth = 13;
            brickHeight = 7;
            paddleSpeed = 4;
            maxBallSpeed = 2;
            hudOffset = 15;
        }
        
        // Eight bricks per row: 13-pixel bricks give a 104-wide row, exactly the play width, while
        // 10-pixel bricks give 80 inside 84.
        rowWidth = (short)(8 * brickWidth);
        bar = new Sprite("breakout_bar.png");
        ball = new Sprite("breakout_ball.png");
        frameTick = 0;
        // A fresh copy, so bricks cleared in an earlier round come back.
        bricks = new int[brickColors.length];
        System.arraycopy(brickColors, 0, bricks, 0, brickColors.length);
        // Shift binds looser than minus, so this centres the bar at (screenWidth − bar.width) / 2.
        barX = GameScreen.screenWidth - bar.width >> 1;
        barY = bottom - 6;
        // resetBall reads bar, barX and barY, so it has to come after they are set.
        resetBall();
        // The wall starts six pixels below the top edge; updatePlaying moves it down over time.
        brickTop = top + 6;
        scrollOffset = 0;
        bricksRevealed = 0;
        secondsLeft = timeLimit;
        // Lets the instructions screen accept a key and stops update from calling resetLevel
        // again.
        awaitingStart = true;
    }

    private void resetBall() {
        // The ball's left edge starts at the bar's centre and its bottom on the bar top;
        // ball.width also serves as its height, as it does everywhere in this class.
        prevBallX = ballX = barX + (bar.width >> 1);
        prevBallY = ballY = barY - ball.width;
        // Horizontal speed is randomInt(2) plus one, and the vertical speed is negative in both
        // cases, so the ball starts upward, faster on the larger screens.
        ballDx = GameScreen.randomInt(2) + 1;
        
        if (GameScreen.screenHeight == 65) {
            ballDy = -2;
        } else {
            ballDy = -3;
        }
    }

    public void paint(Graphics graphics) {
        switch (phase) {
            case phasePlaying:
                drawFrame(graphics);
                break;
            case phaseReveal:
                drawFrame(graphics);
                graphics.setColor(0xffffff);
                
                // The text appears only once every slot is revealed, which is also when update
                // starts taking the key that begins play.
                if (bricksRevealed >= brickColors.length) {
                    graphics.drawString(TextTable.getText(37), Scene.game.centerX, barY - hudOffset, Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
            case phaseLost:
            case phaseWon:
                drawFrame(graphics);
                graphics.setColor(0xffffff);
                graphics.drawString(phase == phaseLost ? TextTable.getText(38) : TextTable.getText(39), Scene.game.centerX, barY - hudOffset, Graphics.BOTTOM | Graphics.HCENTER);
                
                // Pre-increment makes frameTick count painted frames here: bit 4 shows the prompt
                // for four frames and hides it for four, and update waits until the count passes
                // 10 before a key restarts.
                if ((++frameTick & 4) != 0) {
                    anyKeyPrompt.draw(graphics, GameScreen.screenWidth - anyKeyPrompt.width >> 1, barY - hudOffset + 5);
                }
                break;
            case phaseInstructions:
                graphics.setClip(0, 0, GameScreen.screenWidth,  GameScreen.screenHeight);
                Scene.game.fillScreen(graphics, 0);
                graphics.setColor(0x00ff00);
                graphics.setFont(Scene.game.font);
                graphics.drawString(TextTable.getText(40), GameScreen.screenWidth >> 1, top + 5 + Scene.game.lineHeight * 1, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(TextTable.getText(41), GameScreen.screenWidth >> 1, top + 5 + Scene.game.lineHeight * 2, Graphics.TOP | Graphics.HCENTER);
                // The screen sprite covers the two text lines drawn before it and lies under the
                // prompt and title text drawn after it.
                background.draw(graphics, 0, 0);
                
                if (awaitingStart && (++frameTick & 4) != 0) {
                    anyKeyPrompt.draw(graphics, GameScreen.screenWidth - anyKeyPrompt.width >> 1, top + 8 + Scene.game.lineHeight * 3);
                }
                
                Scene.game.drawText(graphics, TextTable.getText(42), GameScreen.screenWidth >> 1, top + 5, Graphics.TOP | Graphics.HCENTER);
                
                // The phase change happens here in paint, not in update, and frameTick restarts at
                // zero for the reveal.
                if (awaitingStart && Scene.game.keys != 0) {
                    phase = phaseReveal;
                    frameTick = 0;
                }
        }
    }

    public void drawFrame(Graphics graphics) {
        // Drawn back to front: checkerboard, bricks, the ball only while playing, the bar, then
        // the screen sprite over them, with the score and seconds on top.
        drawBackground(graphics);
        drawBricks(graphics);
        
        if (phase == phasePlaying) {
            ball.draw(graphics, ballX, ballY);
        }
        
        bar.draw(graphics, barX, barY);
        background.draw(graphics, 0, 0);
        
        // On the smallest screen the two counters sit inside the area; on the others they go 12
        // pixels above it.
        if (GameScreen.screenHeight == 65) {
            Scene.game.digitFont.drawText(graphics, String.valueOf(score), left + 10, top + 2);
            Scene.game.digitFont.drawText(graphics, String.valueOf(secondsLeft), right - 15, top + 2);
        } else {
            Scene.game.digitFont.drawText(graphics, String.valueOf(score), left + 39, top - 12);
            Scene.game.digitFont.drawText(graphics, String.valueOf(secondsLeft), left + 90, top - 12);
        }
    }

    public void update() {
        switch (this.phase) {
            case phasePlaying:
                updatePlaying();
                break;
            case phaseReveal:
                // One slot per update, so the full wall takes 40 updates, and any key pressed
                // before it is complete is ignored.
                if (this.bricksRevealed < this.brickColors.length) {
                    this.bricksRevealed++;
                }
                if (this.bricksRevealed >= this.brickColors.length && Scene.game.keys != 0) {
                    // The 35-second countdown starts from this moment, not from resetLevel.
                    this.startTime = System.currentTimeMillis();
                    this.phase = phasePlaying;
                }
            break;
            case phaseLost:
            case phaseWon:
                // paint advances frameTick in these phases, so a key is taken only once it has
                // passed 10.
                if (this.frameTick > 10 && Scene.game.keys != 0) {
                    Scene.game.restartGame();
                }
            break;
            case phaseInstructions:
                // awaitingStart is false only before the first resetLevel, so this builds the
                // level once, on entry.
                if (!this.awaitingStart) {
                    resetLevel();
                }
        }

    }

    private void updatePlaying() {
        // Whole seconds left, truncated: for example, 12 700 ms elapsed gives 35 − 12 = 23.
        this.secondsLeft = (int)(timeLimit - (System.currentTimeMillis() - this.startTime) / 1000L);
        
        if (this.secondsLeft != this.lastSecondsShown) {
            this.lastSecondsShown = this.secondsLeft;
            // the brick wall creeps down one pixel every two seconds
            if (++this.frameTick == 2) {
                this.brickTop++;
                this.frameTick = 0;
            }
            
            // A win by score is checked only when the second changes, so reaching 300 ends the
            // round within about a second, and each win adds one to GameLevel.continues.
            if (this.score >= 300) {
                this.phase = phaseWon;
                GameLevel.continues++;
                return;
            }
            
            // A frame that comes more than a second late skips a count, so any count at or below
            // zero ends the round.
            if (this.secondsLeft <= 0) {
                this.phase = phaseLost;
                this.frameTick = 0;
                return;
            }
        }
        
        moveBall();
        
        // A brick hit reverses vertical direction and skips the bar test for that frame, and only
        // the first overlapping brick is taken.
        if (hitBrick()) {
            this.ballDy = -this.ballDy;
        } else if (!bounceOffBar() && this.ballY > this.bottom) {
            this.frameTick = 0;
            
            if (this.score >= 300) {
                this.phase = phaseWon;
                GameLevel.continues++;
            } else {
                this.phase = phaseLost;
            }
            return;
        }
        
        // The key state has to equal 8 or 16 exactly: 8 moves the bar left and 16 moves it right
        // by paddleSpeed, clamped to the area. Any other value, including both bits at once,
        // leaves the bar where it is.
        switch (Scene.game.keys) {
        case 8:
            this.barX = this.barX - this.paddleSpeed;
            
            if (this.barX < this.left) {
                this.barX = this.left;
            }
            break;
        case 16:
            this.barX = this.barX + this.paddleSpeed;
            if (this.barX + this.bar.width > this.right) {
                this.barX = this.right - this.bar.width;
            }
            break;
        }
    }

    private void moveBall() {
        // Keeps the position from before the step, so bounceOffBar can tell whether the ball
        // crossed the bar top during it.
        this.prevBallX = this.ballX;
        this.prevBallY = this.ballY;
        this.ballX += this.ballDx;
        this.ballY += this.ballDy;
        
        // Side and top walls clamp and reflect the ball; there is no bottom wall, so a missed ball
        // keeps falling until updatePlaying ends the round.
        if (this.ballX < this.left) {
            this.ballX = this.left;
            this.ballDx = -this.ballDx;
        } else if (this.ballX > this.right - this.ball.width) {
            this.ballX = this.right - this.ball.width;
            this.ballDx = -this.ballDx;
        }
        
        if (this.ballY < this.top) {
            this.ballY = this.top;
            this.ballDy = -this.ballDy;
        }

    }

    private boolean bounceOffBar() {
        // A bounce needs the ball's bottom to go from at or above the bar top to at or below it in
        // this step, with its left edge inside the bar span before or after, so a step that jumps
        // across the bar top still counts.
        if (this.prevBallY + this.ball.width <= this.barY && this.ballY + this.ball.width >= this.barY && (prevBallX >= barX && prevBallX <= barX + bar.width || ballX >= barX && ballX <= barX + bar.width)) {
            this.ballY = this.barY - this.ball.width;
            this.ballDy = -this.ballDy;
            // Horizontal direction follows which side of the bar centre the ball's left edge is
            // on. With maxBallSpeed 2, both clamps give a magnitude of 2: a bar at 40 of width 20
            // and a ball at 44 give offset 6, dx −3, clamped to −2, while an offset of 0 or less
            // sends the ball right at +2.
            int offset = this.barX + (this.bar.width >> 1) - this.ballX;
            
            if (offset > 0) {
                this.ballDx = -(offset >> 1);
                if (this.ballDx < -this.maxBallSpeed) {
                    this.ballDx = -this.maxBallSpeed;
                } else if (this.ballDx > -2) {
                    this.ballDx = -2;
                }
            } else {
                this.ballDx = offset >> 1;
                if (this.ballDx > this.maxBallSpeed) {
                    this.ballDx = this.maxBallSpeed;
                } else if (this.ballDx < 2) {
                    this.ballDx = 2;
                }
            }
            return true;
        }
        return false;
    }

    private boolean hitBrick() {
        // Walks the slots in the same row-major order and positions as drawBricks, moving to the
        // next row after eight bricks, and tests the ball's square box against each non-empty
        // brick.
        int brickLeft = this.left;
        int brickTop_ = this.brickTop;
        
        for (int i = 0; i < this.bricks.length; i++) {
            int color = this.bricks[i];
            
            if (color != 0) {
                int brickRight = brickLeft + this.brickWidth;
                int brickBottom = brickTop_ + this.brickHeight;
                int ballLeft = this.ballX;
                int ballRight = this.ballX + this.ball.width;
                int ballTop = this.ballY;
                int ballBottom = this.ballY + this.ball.width;
                
                if (brickLeft < ballRight && brickRight > ballLeft && brickTop_ < ballBottom && brickBottom > ballTop) {
                    this.bricks[i] = 0;
                    // Red bricks score 25 and all others 10; the slot becomes empty, so it is
                    // neither drawn nor hit again.
                    this.score += color == 0xff0000 ? 25 : 10;
                    return true;
                }
            }
            
            brickLeft += this.brickWidth;
            if (brickLeft >= this.rowWidth + this.left) {
                brickLeft = this.left;
                brickTop_ += this.brickHeight;
            }
        }
        return false;
    }

    private void drawBricks(Graphics graphics) {
        int brickLeft = this.left;
        int brickTop_ = this.brickTop;
        
        // Only the first bricksRevealed slots are drawn, which is how the reveal phase builds the
        // wall one brick at a time.
        for (int i = 0; i < this.bricksRevealed; i++) {
            int color = this.bricks[i];
            
            if (color != 0) {
                graphics.setColor(color);
                graphics.fillRect(brickLeft, brickTop_, this.brickWidth, this.brickHeight);
                // A one-pixel highlight on the top and left edges, black on yellow and green
                // bricks and white on the rest.
                graphics.setColor(color == 0xffff00 || color == 0x00ff00 ? 0x000000 : 0xffffff);
                graphics.fillRect(brickLeft, brickTop_, this.brickWidth - 1, 1);
                graphics.fillRect(brickLeft, brickTop_, 1, this.brickHeight - 1);
                graphics.setColor(0x000000);
                // A black line just under the brick; a brick in the next row, drawn later, paints
                // over it.
                graphics.fillRect(brickLeft, brickTop_ + this.brickHeight, this.brickWidth, 1);
            }
            
            brickLeft += this.brickWidth;
            if (brickLeft >= this.rowWidth + this.left) {
                brickLeft = this.left;
                brickTop_ += this.brickHeight;
            }
        }
    }

    // scrolling checkerboard of 24x24 tiles
    private void drawBackground(Graphics graphics) {
        boolean rowFlip = true;
        
        // The offset drops one pixel per paint from 0 to −24, then wraps to 0. At −24 every tile
        // has moved one place in both directions, which flips the colour twice, so the wrap draws
        // the same pattern and does not jump.
        if (--this.scrollOffset < -24) {
            this.scrollOffset = 0;
        }
        
        // Starting at the negative offset puts the first row and column partly off screen, so the
        // top and left edges stay covered.
        for (int y = this.scrollOffset; y < GameScreen.screenHeight; y += 24) {
            boolean bFlip = rowFlip;
            
            for (int x = this.scrollOffset; x < GameScreen.screenWidth; x += 24) {
                graphics.setColor(bFlip ? this.colorGreenDark : this.colorTealDark);
                graphics.fillRect(x, y, 24, 24);
                bFlip = !bFlip;
            }
            
            rowFlip = !rowFlip;
        }

    }
}
