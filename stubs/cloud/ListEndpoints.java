/*
 * The camera list's and the About screen's endpoints of the cloud stand-in.
 * - /api/v2/support/feedback/ (POST): the Feedback screen sends {"data": {username, name, email,
 *   appDescription, feedback}, "version": "1"}; each one is kept in memory, in order.
 * - /api/snapshot/init/ (GET, api_url_snapsho_init): where the snapshot server is and how often to
 *   ask it, as SnapshotManager.FetchInfoTask parses it.
 * The snapshot server itself is a plain stand-in on its own port (the snapshot fetch carries the
 * camera's credentials, not the account token): GET /snapshot/<camera hash>/<channel> answers a
 * PNG drawn from the camera's hash (a colour per camera, with a band that moves on each request),
 * so every camera has its own picture and a refresh shows a new one.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class ListEndpoints implements CloudStandIn.Endpoints {
    public static final long SNAPSHOT_PERIOD_MS = 2000;
    public static final int SNAPSHOT_WIDTH = 320;
    public static final int SNAPSHOT_HEIGHT = 180;

    /** The "data" object of every feedback received, oldest first. */
    public final List<JSONObject> feedback = new ArrayList<>();
    /** The camera hash of every snapshot served, in order. */
    public final List<String> snapshots = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket snapshotServer;

    @Override
    public boolean handle(CloudStandIn cloud, HttpExchange exchange, String method, String path,
            Map<String, String> query, String body) throws Exception {
        if (path.equals("/api/v2/support/feedback/")) {
            if (!method.equals("POST")) {
                CloudStandIn.send(exchange, 405, "");
                return true;
            }
            JSONObject data = new JSONObject(body).getJSONObject("data");
            if (data.optString("feedback").trim().length() <= 10) {
                CloudStandIn.send(exchange, 400, new JSONObject().put("error", "feedback too short").toString());
                return true;
            }
            feedback.add(data);
            CloudStandIn.send(exchange, 200, new JSONObject().put("status", "OK").toString());
            return true;
        }
        if (path.equals("/api/snapshot/init/") && method.equals("GET")) {
            CloudStandIn.send(exchange, 200, new JSONObject().put("SNAPSHOT_SERVER_HOST", "localhost")
                    .put("SNAPSHOT_SERVER_PORT", String.valueOf(snapshotPort()))
                    .put("SNAPSHOT_SERVER_PERIOD_MS", String.valueOf(SNAPSHOT_PERIOD_MS)).toString());
            return true;
        }
        return false;
    }

    /** Starts the snapshot server on a free port the first time it is asked for. */
    public synchronized int snapshotPort() throws IOException {
        if (snapshotServer == null) {
            snapshotServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(this::serveSnapshots, "snapshot-stand-in");
            thread.setDaemon(true);
            thread.start();
        }
        return snapshotServer.getLocalPort();
    }

    private void serveSnapshots() {
        while (!snapshotServer.isClosed()) {
            try (Socket socket = snapshotServer.accept()) {
                String request = readHead(socket.getInputStream());
                String[] parts = request.split(" ");
                String[] path = parts.length > 1 ? parts[1].split("\\?")[0].split("/") : new String[0];
                OutputStream out = socket.getOutputStream();
                if (path.length >= 3 && path[1].equals("snapshot")) {
                    String hash = URLDecoder.decode(path[2], StandardCharsets.UTF_8);
                    snapshots.add(hash);
                    byte[] png = picture(hash, snapshots.size());
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + png.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(png);
                } else {
                    out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                }
                out.flush();
            } catch (IOException e) {
                // a closed server ends the loop; a broken request only ends its connection
            }
        }
    }

    /** The request line; the headers after it are read and dropped. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            head.append((char) c);
            if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) break;
        }
        int end = head.indexOf("\r\n");
        return end >= 0 ? head.substring(0, end) : head.toString();
    }

    /** The camera's colour (opaque RGB, as Android's Color.rgb), from its hash. */
    public static int colour(String hash) {
        int c = hash.hashCode();
        return 0xff000000 | (64 + ((c >> 16) & 0x7f)) << 16 | (64 + ((c >> 8) & 0x7f)) << 8 | (64 + (c & 0x7f));
    }

    /** A PNG in the camera's colour, with a lighter band whose place changes with frame. */
    static byte[] picture(String hash, int frame) throws IOException {
        int colour = colour(hash);
        int r = (colour >> 16) & 0xff, g = (colour >> 8) & 0xff, b = colour & 0xff;
        int band = (frame * 24) % SNAPSHOT_WIDTH;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < SNAPSHOT_HEIGHT; y++) {
            raw.write(0);
            for (int x = 0; x < SNAPSHOT_WIDTH; x++) {
                boolean light = x >= band && x < band + 40;
                raw.write(light ? Math.min(255, r + 80) : r);
                raw.write(light ? Math.min(255, g + 80) : g);
                raw.write(light ? Math.min(255, b + 80) : b);
            }
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(data)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, SNAPSHOT_WIDTH);
        writeInt(ihdr, SNAPSHOT_HEIGHT);
        ihdr.write(new byte[] {8, 2, 0, 0, 0});
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", data.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] body) throws IOException {
        writeInt(png, body.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        png.write(name);
        png.write(body);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
