/*
 * Stand-in for the game's online score service: a small HTTP server on this machine that keeps the
 * scores posted to it and answers the game's binary packets. Start it with the port as argument.
 *
 * A request is an int packet type, the UTF portal and game codes, then UTF key and value pairs
 * (playerName, scoreGroup, score). Type 1 stores the score and type 2 only asks; both are answered
 * with a long session, the int type 1, the int request type, the UTF game code and an int count,
 * then that many UTF name and UTF score pairs, highest first, at most ten.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    private final Map<String, List<Entry>> tables = new HashMap<String, List<Entry>>();
    private long sessions;

    public static void main(String[] args) throws IOException {
        final ScoreServer scores = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> scores.handle(exchange));
        server.start();
        System.out.println("Score service on port " + args[0]);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        try {
            answer = answer(readAll(exchange.getRequestBody()));
        } catch (IOException | NumberFormatException e) {
            answer = null;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(400, -1);
        } else {
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
        }
        exchange.close();
    }

    private byte[] answer(byte[] request) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
        int type = in.readInt();
        in.readUTF();
        String gameCode = in.readUTF();
        Map<String, String> fields = new HashMap<String, String>();
        try {
            while (true) {
                fields.put(in.readUTF(), in.readUTF());
            }
        } catch (EOFException end) {
        }
        List<Entry> table = tables.get(gameCode);
        if (table == null) {
            table = new ArrayList<Entry>();
            tables.put(gameCode, table);
        }
        if (type == 1) {
            int score = Integer.parseInt(fields.get("score"));
            int at = 0;
            while (at < table.size() && table.get(at).score >= score) {
                at++;
            }
            table.add(at, new Entry(fields.getOrDefault("playerName", ""), score));
            if (table.size() > 10) {
                table.remove(10);
            }
        } else if (type != 2) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(++sessions);
        out.writeInt(1);
        out.writeInt(type);
        out.writeUTF(gameCode);
        out.writeInt(table.size());
        for (Entry entry : table) {
            out.writeUTF(entry.name);
            out.writeUTF(String.valueOf(entry.score));
        }
        return bytes.toByteArray();
    }

    private static class Entry {
        final String name;
        final int score;

        Entry(String name, int score) {
            this.name = name;
            this.score = score;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        for (int n; (n = in.read(buffer)) != -1;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
