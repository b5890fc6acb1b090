/*
 * Runs the game's fixed-rate loop on its own thread and routes input, menus and drawing to
 * whichever Scene sits in screen. The constructor loads the packed resource index, the sounds and
 * the digit font, then starts run, which updates and paints every 60 ms while the canvas is
 * visible. Key presses set bits in keys, and FIRE is also queued in a small ring buffer that
 * scenes can poll. All menus share one CommandListener, and a null screen means no game is in
 * progress, which decides where Back returns. Static helpers serve other classes with
 * packed-resource reads, sound, vibration and random numbers.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class GameScreen extends FullCanvas implements CommandListener, Runnable{
    public Display display;

    public static Main app;
    public Font font;
    public NumberFont digitFont;
    public int lineHeight;
    public static boolean vibrationEnabled;
    public static boolean soundEnabled;
    private boolean hidden;
    /**
     * Bitmask of held keys: 2 up, 4 down, 8 left, 0x10 right, 0x20 fire, 0x40 either soft key;
     * e.g. left plus fire held gives 0x28.
     */
    public int keys;
    /**
     * keyHead is the oldest queued entry and keyTail the next free slot; equal values mean the
     * queue is empty.
     */
    private static int keyHead,keyTail;
    private static int keyQueue[]=new int[10];
    private static Sound sounds[];
    private static Sound currentSound;
    public static Random random=new Random();
    public boolean running;
    public static  int screenWidth,  screenHeight;
    public int centerX, centerY;
    private final static String[] mainMenuItems={
        TextTable.getText(30),
        TextTable.getText(31),
        TextTable.getText(4),
        TextTable.getText(5),
        TextTable.getText(32),
        TextTable.getText(44),
        TextTable.getText(33)};
    private final static String[] optionItems={
        TextTable.getText(35),
        TextTable.getText(36)};
    private List mainMenu=new List("Courage", List.IMPLICIT,mainMenuItems,null),
                 gameMenu=new List("Courage", List.IMPLICIT,mainMenuItems,null);
    public List optionsMenu=new List(TextTable.getText(31),List.MULTIPLE,optionItems,null);
    private Command backCommand=new Command(TextTable.getText(3),Command.BACK,0);
    public Scene screen;
    public HighScores gameData;
    /**
     * When set, update swaps in a new BreakoutScene as soon as the current screen is null or
     * inactive.
     */
    public boolean pendingSwitch;
    static private DataInputStream resourceStream;
    static private String resourceName ;
    static private String[] resourceNames;
    /**
     * Parallel arrays with one entry per packed file, filled by openResourceIndex and searched by
     * readResource.
     */
    static private int[] resourceOffsets,resourceSizes;
    /**
     * Byte position in the packed file just after the last read, so the next read can skip forward
     * instead of reopening.
     */
    private static int resourcePos;

    public GameScreen(Main main) {
        app=main;
        resourceName = "";
        // The index must be loaded first, since the sounds below and NumberFont's image are read
        // from it.
        openResourceIndex("/res2.bin");
        sounds = new Sound[6];
        // Reads 0.ott through 5.ott as tone data; playSound's index selects among these six.
        for (int i = 0; i <= 5; i++)
            sounds[i] = new Sound(readResource(i + ".ott"),  Sound.FORMAT_TONE);

        screenWidth = getWidth();
        screenHeight = getHeight();
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        font = Font.getFont(Font.FACE_SYSTEM,
                            Font.STYLE_BOLD,
                            Font.SIZE_SMALL);
        lineHeight = font.getHeight() + 6;
        digitFont=new NumberFont("n.png",7,9);
        display=Display.getDisplay(main);
        // Set before any Scene is built, starting with the SplashScene below.
        Scene.game=this;
        display.setCurrent(this);
        gameMenu.addCommand(backCommand);
        optionsMenu.addCommand(backCommand);
        setOptionSelected(0, true); setOptionSelected(1, true);
        soundEnabled=true; vibrationEnabled=true;
        mainMenu.setCommandListener(this);
        gameMenu.setCommandListener(this);
        optionsMenu.setCommandListener(this);
        gameData = new HighScores();
        // Entry 3 is removed from both lists when upload is off; commandAction matches the chosen
        // item by its text, so later items still work after the shift.
        if(!gameData.uploadEnabled)
        {mainMenu.delete(3);gameMenu.delete(3);}
        // Light 0 at full level 100.
        DeviceControl.setLights(0, 100);
        screen = new SplashScene();
        new Thread(this).start();
    }
    public void commandAction(Command c,Displayable d){
         // The main and game menus show the same items, so they share one branch; only the game
         // menu has Back, which resumes the paused scene.
         if(mainMenu.isShown()||gameMenu.isShown()){
            String item;
            if(gameMenu.isShown()){
                if(c==backCommand){
                	screen.active=true;
                	// Clears held-key bits so keys held when the menu opened don't stay set.
                	keys=0;
                	display.setCurrent(this);return;
                }
                else item=gameMenu.getString(gameMenu.getSelectedIndex());
            }
            else item=mainMenu.getString(mainMenu.getSelectedIndex());
            if(item==mainMenuItems[0]){
            	keys=0;
            	// Drops the old scene and collects it before the new level is built, so both don't
            	// occupy memory at once.
            	screen=null;
            	System.gc();
            	screen=new GameLevel(0,true);
            	display.setCurrent(this);
            	
            }
            else if(item==mainMenuItems[1])display.setCurrent(optionsMenu);
            else if(item==mainMenuItems[2])
            {
            	// From the main menu the scores become the scene; from the game menu the running
            	// level stays in screen.
            	if(mainMenu.isShown())screen=gameData;
                gameData.showScores(true);
            	
            }
            else if(item==mainMenuItems[3]){
                if(mainMenu.isShown())screen=gameData;
                gameData.showScores(false);
            } 
            else if(item==mainMenuItems[4])showTextForm(32,29);
            else if(item==mainMenuItems[5])showTextForm(44,45);
            else if(item==mainMenuItems[6])exitGame();
        }
        else if(optionsMenu.isShown()){
            if(c==backCommand){
                // Checkbox 0 is sound and 1 is vibration; the choices are only read when Back is
                // pressed.
                soundEnabled=optionsMenu.isSelected(0);
                vibrationEnabled=optionsMenu.isSelected(1);
                if(!soundEnabled)stopSound();
                // A null screen means the options were reached from the main menu with no game
                // running.
                if(screen==null)showMainMenu();
                else display.setCurrent(gameMenu);
            }
        }
        else if(c==backCommand){if(screen==null)showMainMenu();else display.setCurrent(gameMenu);}

    }

    public void setOptionSelected(int i, boolean b){
        // Ignores indexes past the end of the list.
        if(i<optionsMenu.size())optionsMenu.setSelectedIndex(i,b);
    }

    public void showTextForm(int title, int text){
        Form helpForm=new Form(TextTable.getText(title));
        helpForm.append(TextTable.getText(text));
        helpForm.addCommand(backCommand);
        helpForm.setCommandListener(this);
        display.setCurrent(helpForm);
    }
    public void drawOutlinedText (Graphics g, String text, int x, int y, int anchor,int outlineColor, int faceColor) {
        g.setFont(font);
        // Draws the text at all eight one-pixel offsets in the outline colour, then once in the
        // face colour on top, giving a one-pixel border.
        g.setColor (outlineColor);
        g.drawString (text, x-1, y-1, anchor);
        g.drawString (text, x, y-1, anchor);
        g.drawString (text, x+1, y-1, anchor);
        g.drawString (text, x-1, y, anchor);
        g.drawString (text, x+1, y, anchor);
        g.drawString (text, x-1, y+1, anchor);
        g.drawString (text, x, y+1, anchor);
        g.drawString (text, x+1, y+1, anchor);
        g.setColor (faceColor);
        g.drawString (text, x, y, anchor);
    }

    public void drawText (Graphics g, String s, int x, int y,int anchor) {
        // White outline around black text.
        drawOutlinedText(g, s, x, y,  anchor,0xffffff, 0x0);
    }
    public void drawMessageBox(Graphics g, String msg) {
        int boxX, boxY, boxW, boxH,pad=6;
        int msgW = 0,singleLineWidth;
        singleLineWidth = font.stringWidth(msg);
        // Sizes the box for a single line; msg is not wrapped.
        if (singleLineWidth > msgW)  msgW = singleLineWidth;
        boxW = msgW+pad;
        boxH = lineHeight+pad;
        // Centres the box; e.g. a 128-pixel-wide screen and a 60-pixel message give boxW 66 and
        // boxX 31.
        boxX = (screenWidth  - boxW) >> 1;
        boxY = (screenHeight - boxH) >> 1;
        g.setColor(0x000000);
        // A black rectangle offset 2 pixels right and down acts as a drop shadow.
        g.fillRect(boxX+2, boxY+2, boxW, boxH);
        g.setColor(0xefb8cf);
        g.fillRect(boxX, boxY, boxW, boxH);
        g.setColor(0x0);
        g.drawRect(boxX, boxY, boxW, boxH);
        int y=  boxY + pad;
        // Text starts half the padding plus one pixel inside the left edge, 4 pixels here.
        drawOutlinedText(g,  msg, boxX +(pad>>1)+1, y, Graphics.LEFT|Graphics.TOP, 0x0, 0xffffff);
    }

    public void fillScreen( Graphics g, int rgb ) {
        // Restores the caller's colour so the fill leaves the Graphics state unchanged.
        final int rgbBak = g.getColor();
        g.setColor( rgb );
        g.fillRect( 0, 0, screenWidth, screenHeight );
        g.setColor( rgbBak );
    }

    /**
     * Loads the table of contents of a packed resource file: an int that is skipped, the index
     * size in bytes, then 32-byte entries made of a 24-byte name, an int offset and an int size.
     * For example, an index size of 192 gives 6 entries. Reopening the file already loaded does
     * nothing. On a read error the exception is swallowed and the arrays keep whatever was read.
     */
    public static void openResourceIndex( String name ) {
        if (resourceName.equals(name)) return;
        closeResourceIndex();
        resourceName = name;
        try {
            resourceStream = new DataInputStream( app.getClass().getResourceAsStream(resourceName ) );
            resourceStream.readInt();
            final int indexSize = resourceStream.readInt();
            final int numEntries = indexSize / 32;
            resourceNames = new String[numEntries];
            resourceOffsets = new int[numEntries];
            resourceSizes = new int[numEntries];
            final byte[] nbuffer = new byte[24];
            int i = 0;
            for (int count = 0; count < indexSize; count += 32) {
                resourceStream.readFully( nbuffer );
                // trim removes padding characters at or below space from the fixed-width name.
                resourceNames[i] = new String( nbuffer ).trim();
                resourceOffsets[i] = resourceStream.readInt();
                resourceSizes[i] = resourceStream.readInt();
                i++;
            }
            resourceStream.close();
            // The stream is released here, so readResource reopens it on its first read.
            resourceStream = null;

        } catch(Exception e) { }
    }

    /**
     * Looks up name linearly and returns its bytes, or null if the name is not indexed or reading
     * fails. Offsets count from the start of the file. If the stream is open and the wanted offset
     * is at or past resourcePos, it skips forward; otherwise it reopens the file and skips from
     * the start, so reading entries in increasing offset order avoids reopening.
     */
    public static byte[] readResource( String name ) {
        try {
            for (int i = 0; i < resourceNames.length; i++) {
                if (name.equals(resourceNames[i])) {
                    if (resourceStream == null || resourcePos > resourceOffsets[i]) {
                        closeResourceIndex();
                        resourceStream = new DataInputStream(app.getClass().getResourceAsStream(resourceName));
                        resourceStream.skipBytes(resourceOffsets[i]);
                    } else if (resourcePos <= resourceOffsets[i])
                        resourceStream.skip(resourceOffsets[i] - resourcePos);
                    final byte fbuffer[] = new byte[resourceSizes[i]];
                    resourceStream.readFully(fbuffer);
                    // Records where the stream now stands for the next call's skip decision.
                    resourcePos = resourceOffsets[i] + resourceSizes[i];
                    return fbuffer;
                }
            }
        } catch (Exception e) { }
        return null;
    }

    /**
     * The name must be in the index, since readResource returns null otherwise.
     */
    public static Image loadImage( String name ) {
        final byte[] data = readResource( name );
        return Image.createImage(data, 0, data.length);
    }

    public static void closeResourceIndex() {
        if( resourceStream != null ) {
            try {
                resourceStream.close();
                resourceStream = null;
            } catch(Exception e) {}
        }
    }


    /**
     * Only an active screen is updated; a paused one, with the game menu shown, keeps its state
     * untouched.
     */
    public void update() {
        if(screen!=null&&screen.active)screen.update();
        else if(pendingSwitch){
            screen=null;
            System.gc();
            pendingSwitch=false;
            screen=new BreakoutScene();
        }

    }
    public void paint(Graphics g){
        if(screen!=null)screen.paint(g);
    }

    public void keyPressed(int key){
        switch(key){
            case KEY_SOFTKEY2:case KEY_SOFTKEY1:
                // Both soft keys map to the same bit.
                keys|=0x40;
                break;
            default:
                switch(getGameAction(key)){
                    case LEFT: keys|=8;break;
                    case UP: keys|=2;break;
                    case RIGHT: keys|=0x10;break;
                    case DOWN: keys|=4;break;
                    // FIRE is also queued, so a quick tap between two frames is still seen through
                    // wasKeyPressed after the bit is cleared on release.
                    case FIRE: keys|=0x20; pushKey(FIRE);
                    default: break;
                }
                break;
        }
    }
    public void keyReleased(int key){
        switch(key){
            case KEY_SOFTKEY2:case KEY_SOFTKEY1:
                keys&=~0x40;
                break;
            default:
                switch(getGameAction(key)){
                    case LEFT: keys&=~8;break;
                    case UP: keys&=~2;break;
                    case RIGHT: keys&=~0x10;break;
                    case DOWN: keys&=~4;break;
                    case FIRE: keys&=~0x20;
                    default: break;
                }
                break;
        }
    }
    // ring buffer of the last pressed keys; drops the oldest entry when full
    private void pushKey(int key){
        // Because equal head and tail mean empty, the 10 slots hold at most 9 keys; when tail
        // catches head, head advances and the oldest entry is lost.
        keyQueue[keyTail++]=key;
        if(keyTail>=10)keyTail=0;
        if(keyTail==keyHead){ if(++keyHead>=10)keyHead=0; }
    }
    /**
     * Scans from oldest to newest without removing entries; the queue only empties through
     * clearKeys. Setting i to -1 at slot 9 lets the loop's increment wrap it to 0.
     */
    public boolean wasKeyPressed(int key){
        for(int i=keyHead; i!=keyTail;i++){
            if(keyQueue[i]==key)return true;
            if(i==9)i=-1;
        }
        return false;
    }
    public void clearKeys(){
        keyHead=keyTail=0;
    }
    public void showMainMenu(){
    	stopSound();
        display.setCurrent(mainMenu);
        // A null screen marks that no game is running, which commandAction checks when routing
        // Back.
        screen=null;
        GameLevel.spriteList =null;
        System.gc();

    }

    public void showGameMenu(){
    	stopSound();
        // Pauses the scene so update skips it until Back resumes it; screen must not be null here.
        screen.active=false;
        display.setCurrent(gameMenu);
    }
    public void restartGame(){
            screen=null;
            System.gc();
            screen=new GameLevel(0,false);
            keys=0;
            // Clears both the held-key bits and the tapped-key queue so no input carries into the
            // new level.
            clearKeys();
    }
    public void hideNotify(){
        hidden=true;
    }
    public void showNotify(){
        hidden=false;
    }
    /**
     * Aims for one frame per 60 ms: the time spent updating and painting is subtracted from the
     * sleep, and frames that take longer run back to back. While hidden, the loop keeps sleeping
     * but neither updates nor paints.
     */
    public void run(){
        long frameStart=0;
        running=true;
        while(running){
            frameStart=System.currentTimeMillis();
            if(!hidden){
                update();
                repaint();
                // Waits for paint to finish so the measured frame time includes drawing.
                serviceRepaints();
            }
            long deltaTime=System.currentTimeMillis() - frameStart;
            if(deltaTime < 60L){
                try { Thread.sleep(60L-deltaTime); }
                catch(Exception e){e.printStackTrace();}
            }
        }
    }
    public void exitGame(){
        // Scores are saved before the MIDlet is destroyed.
        gameData.saveScores();
        app.destroyApp(true);
        app.notifyDestroyed();
    }

    public static void vibrate(int millis){
        
        if(!vibrationEnabled)return;
        // Runs the vibrator at level 50 of 0 to 100 for millis milliseconds; if the call throws,
        // it is ignored.
        try{DeviceControl.startVibra(50,millis);}catch(Exception e){return;}

    }

    public static void playSound(short index){
    	if(!soundEnabled)return;
    	// Stops the previous tone so only one plays at a time; index must be 0 to 5.
    	stopSound();
    	currentSound=sounds[index];
    	// play(1) plays the tone once.
    	currentSound.play(1);
    	
    }
    /**
     * Only clears currentSound when it was actually playing.
     */
    public static void stopSound(){if(currentSound!=null&&currentSound.getState()==Sound.SOUND_PLAYING){currentSound.stop();currentSound=null;}}
    public static int  randomInt(int range){
       
       // The remainder keeps the sign of nextInt, so results run from -(range-1) to range-1; e.g.
       // -7 with range 5 gives -2. A range of 0 throws ArithmeticException.
       return random.nextInt() % range;
    }

    public static int  randomAbs(int range){
        // Same as randomInt folded into 0 to range-1; e.g. -7 with range 5 gives 2.
        return Math.abs(random.nextInt() % range);
    }

}
