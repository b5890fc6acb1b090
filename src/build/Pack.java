import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Build step: writes the text table and one resource pack per folder, in the formats that
 * TextTable.loadTexts, GameScreen.openResourceIndex and TileMap.load read.
 * Usage: java Pack.java TEXTS_FILE PACKS_DIR OUT_DIR
 *
 * The text file holds one string per line. A pack is an int entry count, the int index size, then
 * 32-byte index entries (a name padded to 24 bytes, the int offset from the file start, the int
 * size) and the data. A level written as text (NAME.txt: rows of tile numbers, then lines
 * "object TYPE X Y") is packed as NAME.map: int columns, int rows, the tiles column by column,
 * an int 0, then the object count and each object as a byte type, a short x and a short y.
 */
public class Pack {
    /**
     * Reads TEXTS_FILE, PACKS_DIR and OUT_DIR from args[0], args[1] and args[2]. Fewer than three
     * arguments throw ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws IOException {
        List<String> texts = Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8);
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(table);
        out.writeInt(texts.size());
        for (String text : texts) {
            // writeUTF writes a 2-byte length and then modified UTF-8, so a line over 65535
            // encoded bytes throws UTFDataFormatException.
            out.writeUTF(text);
        }
        File outDir = new File(args[2]);
        outDir.mkdirs();
        Files.write(new File(outDir, "texts.bin").toPath(), table.toByteArray());
        // Only subfolders become packs, each written as FOLDER.bin. Loose files in PACKS_DIR are
        // ignored.
        for (File pack : new File(args[1]).listFiles(File::isDirectory)) {
            writePack(pack, new File(outDir, pack.getName() + ".bin"));
        }
    }

    private static void writePack(File folder, File target) throws IOException {
        File[] files = folder.listFiles();
        // listFiles gives no fixed order, so sorting makes the index and data order the same on
        // every build.
        Arrays.sort(files);
        // Data starts after the two header ints and the index, e.g. 3 files give 8 + 96 = 104.
        int offset = 8 + 32 * files.length;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(target))) {
            out.writeInt(files.length);
            out.writeInt(32 * files.length);
            for (File file : files) {
                String name = file.getName();
                byte[] bytes = Files.readAllBytes(file.toPath());
                if (name.endsWith(".txt")) {
                    name = name.replace(".txt", ".map");
                    bytes = packMap(new String(bytes, StandardCharsets.UTF_8));
                }
                // Names are cut or zero-padded to exactly 24 bytes, and unmappable characters
                // become '?'. A name of 24 bytes or more has no zero after it.
                out.write(Arrays.copyOf(name.getBytes(StandardCharsets.US_ASCII), 24));
                // The offset counts from the start of the file: the end of the index plus the data
                // already queued.
                out.writeInt(offset + data.size());
                out.writeInt(bytes.length);
                data.write(bytes);
            }
            // All data follows the whole index, so every offset written above points into this
            // block.
            data.writeTo(out);
        }
    }

    private static byte[] packMap(String text) throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String[]> objects = new ArrayList<>();
        // trim below also drops a trailing "\r", so CRLF files parse the same.
        for (String line : text.split("\n")) {
            String[] words = line.trim().split("\\s+");
            // Blank lines split to a single empty word, and these and "#" lines are skipped.
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            if (words[0].equals("object")) objects.add(words);
            else rows.add(words);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The first tile row sets the column count. A shorter later row throws, and extra words in
        // a longer row are dropped. A file with no tile rows throws here.
        int cols = rows.get(0).length;
        out.writeInt(cols);
        out.writeInt(rows.size());
        // Column-major order: every row's tile for column 0 first, so 3 columns by 2 rows write
        // r0c0, r1c0, r0c1 and so on.
        for (int col = 0; col < cols; col++) {
            for (String[] row : rows) {
                // Only the low 8 bits of each tile number are kept.
                out.writeByte(Integer.parseInt(row[col]));
            }
        }
        out.writeInt(0);
        out.writeInt(objects.size());
        for (String[] object : objects) {
            out.writeByte(Integer.parseInt(object[1]));
            // x and y keep only their low 16 bits.
            out.writeShort(Integer.parseInt(object[2]));
            out.writeShort(Integer.parseInt(object[3]));
        }
        return bytes.toByteArray();
    }
}
