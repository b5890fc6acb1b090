import java.io.DataInputStream;
import java.io.InputStream;

public class TextTable {
    public static TextTable instance = null;
    public static String[] strings;

    public TextTable(){
        TextTable.instance = this;
    }

    /**
     * Reads a count followed by that many modified-UTF-8 strings; the previous table is dropped
     * before the stream is opened, and the stream is closed whether or not the read succeeds.
     */
    public static int loadTexts( String resName ) throws Exception {
        InputStream is = null;
        DataInputStream dis = null;
        new TextTable();
        strings = null;
        is = TextTable.instance.getClass().getResourceAsStream( resName );
        dis = new DataInputStream( is );
        try {
            strings = new String[dis.readInt()];
            for ( int i = 0; i < strings.length; i++ ) {
                strings[i] = dis.readUTF();
            }
        } finally {
            dis.close();
        }
        return strings.length;
    }

    public static String getText( int stringId ) {
        // Ids at or past the table size give a placeholder text instead of throwing; negative ids
        // still throw.
        return stringId < strings.length ? strings[stringId] : "No text: " + stringId;
    }
}
