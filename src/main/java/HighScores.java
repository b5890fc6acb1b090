/*
 * Keeps a ten-place local score table, saved together with the sound and vibration flags in one
 * record-store record, and can exchange scores with an online server over HTTP. startNameEntry
 * places a qualifying score with an empty name and shows a name form; submitting it fills in the
 * name, saves, then offers an upload or shows the local list. Uploading or viewing online scores
 * builds a binary request in postScore, which run sends on a new thread, and its reply goes
 * through handleResponse, which either fills the online list or shows an alert. postScore and run
 * share the connection and request-stream fields, and run reads whatever postScore last set.
 * update and paint do nothing, since all output uses LCDUI forms.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class HighScores extends Scene implements CommandListener, Runnable {
    /**
     * Local table ordered from highest to lowest, with index 0 as first place; insertScore and
     * findPosition depend on that order.
     */
    public int[] scores;
    public String[] names;
    /**
     * Table index of the score being named; startNameEntry sets it, and the submit and upload
     * commands use it.
     */
    private int selectedSlot;
    private String playerName;
    private TextField nameField;
    /**
     * backCommand and gameMenuCommand share a label and a type, so commandAction tells them apart
     * only by object identity.
     */
    private Command backCommand = new Command(TextTable.getText(3), Command.BACK, 1);
    private Command gameMenuCommand = new Command(TextTable.getText(3), Command.BACK, 1);
    private Command submitNameCommand = new Command(TextTable.getText(2), Command.BACK, 1);
    public boolean uploadEnabled = true;
    /**
     * Set once an online list has been received; after that, showScores(false) reuses onlineNames
     * and onlineScores without a new request.
     */
    private boolean uploaded;
    private String uploadUrl = "http://scores.example/hiscore/in";
    private String gameCode;
    private String portalCode;
    private int[] onlineScores;
    private String[] onlineNames;
    private Command viewLocalCommand;
    private Command uploadCommand;
    private HttpConnection connection;
    private ByteArrayOutputStream requestBuffer;
    private DataOutputStream requestStream;
    /**
     * Written as the leading long of error packets; handleResponse reads that long and ignores it.
     */
    private long sessionId;

    public HighScores() {
        gameCode = "Courage";
        portalCode = "ExamplePortal";
        viewLocalCommand = new Command(TextTable.getText(1), Command.BACK, 1);
        uploadCommand = new Command(TextTable.getText(0), Command.SCREEN, 1);
        sessionId = -1L;
        names = new String[10];
        scores = new int[10];
        onlineNames = new String[10];
        onlineScores = new int[10];
        playerName = "Courage";
        
        // Every slot starts at 5000 with the default name, so only a score above 5000 qualifies
        // until a saved table replaces these.
        for (int i = 10; i-- != 0;) {
            scores[i] = 5000;
            names[i] = playerName;
        }
        
        // Loading reads Scene.game, so it has to be set before this scene is built; an exception
        // stops loading and keeps the defaults for whatever was not yet read.
        loadScores();
        loadAppProperties();
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == submitNameCommand) {
            playerName = nameField.getString();
            // One particular name, compared without regard to case, turns on cheat mode, turns off
            // upload and stores a fixed text in the slot instead of the typed name.
            if (playerName.toUpperCase().equals("AXS")) {
                GameLevel.cheatMode = true;
                uploadEnabled = false;
                names[selectedSlot] = "Code :\nAlex Sample\n";
            } else {
                names[selectedSlot] = playerName;
            }
            
            // The table is saved before any upload, so the entry survives a failed network
            // request.
            saveScores();
            if (uploadEnabled) {
                showUploadChoice();
            } else {
                showScores(true);
            }
            
        } else if (command == backCommand) {
            Scene.game.showMainMenu();
        } else if (command == gameMenuCommand) {
            Scene.game.showGameMenu();
        } else if (command == uploadCommand) {
            Form form = new Form(TextTable.getText(5));
            form.append(TextTable.getText(7));
            Scene.game.display.setCurrent(form);
            // The score group is empty, so postScore leaves that pair out.
            postScore(uploadUrl, 1, gameCode, portalCode, names[selectedSlot], "", String.valueOf(scores[selectedSlot]));
        } else if (command == viewLocalCommand) {
            showScores(true);
        }
    }

    public void showScores(boolean local) {
        
        // Only the online view needs a fetch, and only until uploaded is set; until then this
        // sends a request, and the list appears later from handleResponse.
        if (local || uploaded) {
            Form form = new Form(local ? TextTable.getText(4) : TextTable.getText(5));
            if (local) {
                for (int i = 0; i < 10; i++) {
                    form.append(new StringBuffer().append(i + 1).append(". ").append(names[i]).append(" - ").append(scores[i]).append('\n').toString());
                }
            } else {
                for (int i = 0; i < 10; i++) {
                    form.append(new StringBuffer().append(i + 1).append(". ").append(onlineNames[i]).append(" - ").append(onlineScores[i]).append('\n').toString());
                }
            }
            
            // While this scene is the current screen, Back returns to the main menu; otherwise the
            // command leads to the game menu.
            form.addCommand(Scene.game.screen == this ? backCommand : gameMenuCommand);
            form.setCommandListener(this);
            Scene.game.display.setCurrent(form);
        } else {
            requestOnlineScores();
        }
    }

    private void requestOnlineScores() {
        Form form = new Form(TextTable.getText(5));
        form.append(TextTable.getText(6));
        Scene.game.display.setCurrent(form);
        // Packet type 2 with an empty name and score; a type 1 reply is what fills the online
        // list.
        postScore(uploadUrl, 2, gameCode, portalCode, "", "", "");
    }
    
    private void showUploadChoice() {
        Form form = new Form(TextTable.getText(5));
        form.append(TextTable.getText(8));
        form.addCommand(uploadCommand);
        form.addCommand(viewLocalCommand);
        form.setCommandListener(this);
        Scene.game.display.setCurrent(form);
    }

    public boolean startNameEntry(int score) {
        if (!isQualifying(score)) {
            return false;
        }
        
        // The score is inserted now with an empty name, dropping the old tenth entry; the name is
        // filled in when the form is submitted.
        selectedSlot = findPosition(score);
        insertScore(score, "");
        Form form = new Form(TextTable.getText(9));
        // The label is place then score, for example "3 1200", and the field takes up to 10
        // characters with no input constraint.
        String label = new StringBuffer().append(selectedSlot + 1).append(" ").append(score).toString();
        nameField = new TextField(label, playerName, 10, 0);
        form.append(nameField);
        form.addCommand(submitNameCommand);
        form.setCommandListener(this);
        // Making this the current screen selects backCommand in showScores and showAlert.
        Scene.game.screen = this;
        Scene.game.display.setCurrent(form);
        
        return true;
    }

    public void update() {
    }

    public void paint(Graphics graphics) {
    }

    private boolean isQualifying(int score) {
        // The score has to beat the tenth entry strictly, so a tie does not enter.
        return score > scores[scores.length - 1];
    }

    private void insertScore(int score, String name) {
        int index = findPosition(score);
        // Shifts the entries below the position down one place, working from the bottom up, so the
        // old last entry is lost; inserting at 2 moves slot 8 to 9, and so on, down to slot 2 to
        // 3.
        int i = scores.length - 1;
        
        while (i > index) {
            scores[i] = scores[i - 1];
            names[i] = names[i - 1];
            i--;
        }
        
        scores[index] = score;
        names[index] = name;
    }

    private int findPosition(int score) {
        // Finds the slot i whose score is below the new one while slot i−1 is at or above it, so a
        // tie lands under the existing entry; if no pair matches, the score beats first place and
        // 0 is returned. For example, 900, 800, 700 … with 850 gives 1.
        for (int i = scores.length - 1; i > 0; i--) {
            if (score > scores[i] && score <= scores[i - 1]) {
                return i;
            }
        }
        return 0;
    }

    public boolean loadScores() {
        try {
            RecordStore store = RecordStore.openRecordStore("Courage_Scores", true);
            // Record 1 holds the whole state: two booleans, then ten pairs of UTF name and int
            // score, in the same order saveScores writes them.
            if (store.getNumRecords() > 0) {
                byte[] data = store.getRecord(1);
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                DataInputStream dataIn = new DataInputStream(in);
                
                GameScreen.soundEnabled = dataIn.readBoolean();
                GameScreen.vibrationEnabled = dataIn.readBoolean();
                // Pushes the loaded flags to options 0 and 1 of the game screen.
                Scene.game.setOptionSelected(0, GameScreen.soundEnabled);
                Scene.game.setOptionSelected(1, GameScreen.vibrationEnabled);
                
                for (int i = 0; i < 10; i++) {
                    names[i] = dataIn.readUTF();
                    scores[i] = dataIn.readInt();
                }
                
                dataIn.close();
                in.close();
            }
            
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean saveScores() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("Courage_Scores", true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(out);
            
            dataOut.writeBoolean(GameScreen.soundEnabled);
            dataOut.writeBoolean(GameScreen.vibrationEnabled);
            
            for (int i = 0; i < 10; i++) {
                dataOut.writeUTF(names[i]);
                dataOut.writeInt(scores[i]);
            }
            
            byte[] data = out.toByteArray();
            dataOut.close();
            out.close();
            
            // The first save adds the record, which becomes record 1 in a new store; later saves
            // overwrite it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            // A failed write still closes the store.
            try {
                if (store != null) store.closeRecordStore();
            } catch (Exception closeError) {
            }
            return false;
        }
    }

    private void loadAppProperties() {
        String url = GameScreen.app.getAppProperty("ProvisionX-Highscore-Url");
        // Each value read from the application properties replaces its default only when present.
        if (url != null) {
            url.trim();
            uploadUrl = new String(url);
        }
        
        String gameCodeValue = GameScreen.app.getAppProperty("ProvisionX-Highscore-gameCode");
        if (gameCodeValue != null) {
            gameCodeValue.trim();
            gameCode = new String(gameCodeValue);
        }
        
        String portalCodeValue = GameScreen.app.getAppProperty("ProvisionX-Highscore-portalCode");
        if (portalCodeValue != null) {
            portalCodeValue.trim();
            portalCode = new String(portalCodeValue);
        }
        
        String uploadValue = GameScreen.app.getAppProperty("ms-highscoreUpload");
        if (uploadValue != null) {
            uploadValue.trim();
            // Any value other than exactly "1" turns upload off.
            uploadEnabled = uploadValue.equals("1");
        }
    }

    public void handleResponse(byte[] data) {
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            if (in != null) {
                DataInputStream dataIn = new DataInputStream(in);
                // The reply opens with a long that is skipped, then an int packet type.
                dataIn.readLong();
                int packetType = dataIn.readInt();
                
                // -1 carries an error code and message, 1 carries the online score list
                switch (packetType) {
                    case -1:
                        int errorCode = dataIn.readInt();
                        String errorMsg = dataIn.readUTF();
                        showAlert(new StringBuffer().append("Error: ").append(errorCode).toString(), errorMsg);
                        break;
                    case 1:
                        // An int and a string ahead of the list are read and thrown away, then a
                        // count, then that many name and score strings.
                        dataIn.readInt();
                        dataIn.readUTF();
                        int count = dataIn.readInt();
                        
                        // A count above ten is cut to ten, and the extra entries in the stream are
                        // left unread.
                        if (count > 10) {
                            count = 10;
                        }
                        
                        for (int i = 0; i < count; i++) {
                            onlineNames[i] = dataIn.readUTF();
                            // Scores arrive as strings, so a non-numeric value throws and ends in
                            // the catch, which shows the alert instead of the list.
                            onlineScores[i] = Integer.parseInt(dataIn.readUTF());
                        }
                        
                        // Only a fully parsed list sets uploaded, so a failed fetch is tried again
                        // the next time the online view is asked for.
                        uploaded = true;
                        showScores(false);
                        break;
                    default:
                        showAlert(TextTable.getText(43), "");
                        break;
                }
            } else {
                showAlert(TextTable.getText(43), "");
            }
        } catch (Exception e) {
            // A short or malformed response is shown as the unknown-answer alert.
            showAlert(TextTable.getText(43), "");
        }
    }
    
    private void showAlert(String title, String message) {
        Alert alert = new Alert(title, message, null, AlertType.ERROR);
        // The waiting form has no command, so the alert returns to where Back from a score list
        // leads.
        commandAction(Scene.game.screen == this ? backCommand : gameMenuCommand, null);
        Scene.game.display.setCurrent(alert);
    }

    /**
     * Only builds the request body and opens the connection; sending and reading happen in run on
     * a new thread. The field order is type, portal code, game code, then key and value string
     * pairs. A failure here starts no thread and is shown as a type -1 packet, as in run.
     */
    private void postScore(String url, int packetType, String gameCodeValue, String portalCodeValue, String name,  String scoreGroup, String score) {
        try {
            this.requestBuffer = new ByteArrayOutputStream();
            this.requestStream = new DataOutputStream(this.requestBuffer);
            this.connection = (HttpConnection)Connector.open(url);
            this.requestStream.writeInt(packetType);
            this.requestStream.writeUTF(portalCodeValue);
            this.requestStream.writeUTF(gameCodeValue);
            this.requestStream.writeUTF("playerName");
            this.requestStream.writeUTF(name);
            
            // The score-group pair is written only when non-empty; an upload therefore sends type
            // 1, portal, game, "playerName" with the name, then "score" with its digits.
            if (!scoreGroup.equals("")) {
                this.requestStream.writeUTF("scoreGroup");
                this.requestStream.writeUTF(scoreGroup);
            }
            
            this.requestStream.writeUTF("score");
            this.requestStream.writeUTF(score);
            // run carries on from here on its own thread, using the buffer and connection just
            // stored.
            new Thread(this).start();
        } catch (Exception e) {
            handleResponse(this.buildErrorPacket(1001, e.getMessage()));
        }
    }

    private byte[] buildErrorPacket(int errorCode, String errorMsg) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(out);
            // Same layout handleResponse reads for type -1: session long, type, code, message.
            dataOut.writeLong(this.sessionId);
            dataOut.writeInt(-1);
            dataOut.writeInt(errorCode);
            // An exception may carry no message; writeUTF would throw on null.
            dataOut.writeUTF(errorMsg != null ? errorMsg : "");
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public void run() {
        byte[] response = null;
        
        try {
            // The body is complete once postScore returns, so it is copied out and the writer
            // streams closed before sending.
            byte[] request = this.requestBuffer.toByteArray();
            this.requestBuffer.close();
            this.requestStream.close();
            // Method and headers are set before openOutputStream, since an HttpConnection accepts
            // them only before the request is sent.
            this.connection.setRequestMethod("POST");
            this.connection.setRequestProperty("Content-Length", Integer.toString(request.length));
            this.connection.setRequestProperty("Connection", "close");
            
            OutputStream out = this.connection.openOutputStream();
            out.write(request);
            out.flush();
            out.close();
            
            DataInputStream in = this.connection.openDataInputStream();
            int responseCode = this.connection.getResponseCode();
            
            // Any status other than 200 becomes an exception, so it reaches handleResponse as an
            // error packet with code 1001 and the status in its message.
            if (responseCode != 200) {
                throw new Exception(new StringBuffer().append(TextTable.getText(43)).append(responseCode).toString());
            }
            
            ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
            int byte_read = 0;
            
            // Reads the body one byte at a time until the end of the stream.
            while ((byte_read = in.read()) != -1) {
                responseBuffer.write(byte_read);
            }
            
            response = responseBuffer.toByteArray();
            responseBuffer.close();
            in.close();
        } catch (Exception e) {
            response = this.buildErrorPacket(1001, e.getMessage());
        } finally {
            if (this.connection != null) {
                try {
                    this.connection.close();
                } catch (Exception e) {
                }
            }
        }
        
        // Runs on this worker thread, not the UI thread, with the server reply or, after any
        // failure, a built error packet.
        handleResponse(response);
    }
}
