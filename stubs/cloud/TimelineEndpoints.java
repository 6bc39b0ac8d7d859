/*
 * The cloud stand-in's endpoints for live view and recordings (jobs 10-15): stream start, the
 * timeline's media and events, thumbnails and clip URLs, delete, PTZ and two-way audio. Paths are
 * those of res/values/strings_timeline.xml; bodies are parsed as the tasks build them and answers
 * are written as the tasks parse them. The recordings on a camera's SD card or NAS are listed and
 * played as the service relays them from the camera.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class TimelineEndpoints implements CloudStandIn.Endpoints {
    /** How many polls a stream start answers 250 (still starting) before 200. */
    public int startingPolls = 1;
    /** Answer this status to every stream start when set (251, 450, 460, 550...). */
    public Integer streamStartStatus = null;
    /** Answer this status once, to the next media page of a time span (start/end), when set. */
    public Integer failNextPage = null;
    /** Polls of a start so far, per camera hash. */
    public final Map<String, Integer> startPolls = new HashMap<>();
    /** Recordings per camera hash, newest last, as GetMediaData's media entries. */
    public final Map<String, List<JSONObject>> media = new LinkedHashMap<>();
    /** Events per camera hash, as GetMediaData's cr_events entries. */
    public final Map<String, List<JSONObject>> events = new LinkedHashMap<>();
    /** PTZ directions sent, in order, as "hash:direction". */
    public final List<String> ptzMoves = new ArrayList<>();
    /** The storage value of a recording on a camera's SD card or NAS, by the storage a media page asks for. */
    public static final Map<String, String> STORAGES = Map.of("sd", "SD_CARD", "nas", "NETWORK_SHARE");
    /** The edge recordings the edge host plays, by "deviceId/token" (a token each clip URL asked for). */
    private final Map<String, JSONObject> edgePlayback = new HashMap<>();
    /** Cameras whose two-way audio is connected. */
    public final Set<String> audioConnected = new HashSet<>();
    private final Set<String> seeded = new HashSet<>();
    private int nextMediaId = 1000;
    private ServerSocket mediaServer;

    public boolean handle(CloudStandIn cloud, HttpExchange exchange, String method, String path,
            Map<String, String> query, String body) throws Exception {
        if (path.equals("/api/cameras/start/") && method.equals("PUT")) {
            String hash = new JSONObject(body).optString("camera_hash", null);
            int polls = startPolls.merge(String.valueOf(hash), 1, Integer::sum);
            int status = streamStartStatus != null ? streamStartStatus
                    : !known(cloud, hash) ? 450 : polls <= startingPolls ? 250 : 200;
            if (status == 200) startPolls.remove(hash);
            CloudStandIn.send(exchange, status, "{}");
        } else if (path.equals("/api/cameras/ptz/") && method.equals("PUT")) {
            JSONObject request = new JSONObject(body);
            String hash = request.optString("camera_hash", null);
            if (!known(cloud, hash)) {
                CloudStandIn.send(exchange, 450, "{}");
                return true;
            }
            ptzMoves.add(hash + ":" + request.opt("ptz_direction"));
            CloudStandIn.send(exchange, 200, "{}");
        } else if (path.equals("/api/media/") && method.equals("GET")) {
            seed(cloud);
            JSONObject camera = SettingsEndpoints.find(cloud, query.get("camera_hash"));
            if (query.containsKey("storage") && (camera == null || !"1".equals(camera.optString(query.get("storage"))))) {
                CloudStandIn.send(exchange, 450, "{}"); // the camera has no such storage
                return true;
            }
            Integer failed = query.containsKey("start") ? failNextPage : null;
            if (failed != null) failNextPage = null;
            CloudStandIn.send(exchange, failed != null ? failed : 200, failed != null ? "{}" : mediaPage(cloud, query).toString());
        } else if (path.equals("/api/media/") && method.equals("PUT")) {
            JSONObject request = new JSONObject(body);
            CloudStandIn.send(exchange, delete(request.optString("camera_hash", null), request.optString("media_id", null)) ? 200 : 450, "{}");
        } else if (path.startsWith("/api/image_gen_url/")) {
            String id = path.substring("/api/image_gen_url/".length());
            CloudStandIn.send(exchange, find(id) != null ? 200 : 450,
                    new JSONObject().put("image_url", "http://" + mediaHost(cloud) + "/media/images/" + id + ".jpg").toString());
        } else if (path.equals("/api/video_gen_url/") && query.containsKey("storage_location")) {
            // an SD card or NAS recording, asked for by its name: the edge host plays it under a token of its own
            JSONObject clip = null;
            for (JSONObject item : media.getOrDefault(query.get("camera_hash"), new ArrayList<>())) {
                if (item.optString("name").equals(query.get("media_id"))
                        && item.optString("storage").equals(STORAGES.get(query.get("storage_location")))) clip = item;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            String device = exchange.getRequestHeaders().getFirst("X-Device-ID");
            if (clip != null) edgePlayback.put(device + "/" + token, clip);
            // the download fetches the clip the edge host plays
            CloudStandIn.send(exchange, clip != null ? 200 : 450, new JSONObject().put("video_url", new JSONObject()
                    .put("JobStatus", "COMPLETE").put("StreamingUrl", mediaHost(cloud)).put("MediaName", token)
                    .put("DownloadUrl", "http://" + mediaHost(cloud) + "/edge/playback/" + device + "/" + token + "/")).toString());
        } else if (path.equals("/api/video_gen_url/")) {
            String id = query.get("media_id");
            CloudStandIn.send(exchange, find(id) != null ? 200 : 450,
                    new JSONObject().put("video_url", "http://" + host(exchange) + "/vod/" + id + "/playlist.m3u8").toString());
        } else if (path.equals("/api/audio/create/")) {
            JSONObject data = new JSONObject().put("audio_url", host(exchange)).put("id_hash", UUID.randomUUID().toString().replace("-", ""))
                    .put("uuid", UUID.randomUUID().toString()).put("bit_rate", 32000).put("sample_rate", 16000);
            CloudStandIn.send(exchange, 200, new JSONObject().put("data", data).toString());
        } else if (path.equals("/api/audio/notify/") && method.equals("PUT")) {
            JSONObject request = new JSONObject(body);
            String hash = request.optString("camera_hash", null);
            if ("stop".equals(request.optString("action"))) audioConnected.remove(hash);
            else audioConnected.add(hash);
            CloudStandIn.send(exchange, 200, new JSONObject().put("http_status", 200).toString());
        } else if (path.equals("/api/audio/check/")) {
            CloudStandIn.send(exchange, 200, new JSONObject().put("http_status", audioConnected.isEmpty() ? 250 : 200).toString());
        } else {
            return false;
        }
        return true;
    }

    /** A camera is known when the stand-in holds it (by key or camera_hash), or holds none yet. */
    private static boolean known(CloudStandIn cloud, String hash) {
        if (hash == null) return false;
        if (cloud.cameras.isEmpty() || cloud.cameras.containsKey(hash)) return true;
        for (JSONObject camera : cloud.cameras.values()) {
            if (hash.equals(camera.optString("camera_hash", null))) return true;
        }
        return false;
    }

    /**
     * Gives each camera three recordings and two events (motion, tampering: the analytics' names) over the last hours, and
     * one on each of its SD card and NAS ten minutes ago, once. The tampering event is half an hour old, well inside the
     * camera list's one-hour event count (5 s inside it, a new camera's tile read 1, then 0 a moment later).
     */
    private void seed(CloudStandIn cloud) {
        long now = System.currentTimeMillis() / 1000;
        for (Map.Entry<String, JSONObject> entry : cloud.cameras.entrySet()) {
            String hash = entry.getValue().optString("camera_hash", entry.getKey());
            if (!seeded.add(hash)) continue;
            for (int hour = 3; hour >= 1; hour--) {
                addRecording(hash, now - hour * 3600L, 30);
            }
            addEvent(hash, now - 2 * 3600L + 5, "motion");
            addEvent(hash, now - 1800L, "tampering");
            for (String storage : STORAGES.keySet()) {
                if ("1".equals(entry.getValue().optString(storage))) addEdgeRecording(hash, storage, now - 600L, 30);
            }
        }
    }

    /**
     * Adds a cloud recording of a camera at a time in seconds; returns it. A cloud recording
     * carries no storage: VideoUrlTask asks for an item with one by name, as edge storage.
     */
    public JSONObject addRecording(String hash, long seconds, int lengthSeconds) {
        String id = String.valueOf(nextMediaId++);
        JSONObject item = new JSONObject().put("media_id", id).put("datetime", format("yyyy-MM-dd HH:mm:ss", seconds))
                .put("start_date", format("yyyy-MM-dd'T'HH:mm:ss'Z'", seconds)).put("type", "VIDEO").put("record_mode", "MOTION")
                .put("name", "clip_" + id).put("video_length", lengthSeconds).put("bucket", "recordings")
                .put("camera_hash", hash);
        media.computeIfAbsent(hash, k -> new ArrayList<>()).add(item);
        seeded.add(hash);
        return item;
    }

    /**
     * Adds a recording on a camera's SD card or NAS (storage "sd" or "nas"); the camera names it by its file,
     * which is its id too.
     */
    public JSONObject addEdgeRecording(String hash, String storage, long seconds, int lengthSeconds) {
        JSONObject item = addRecording(hash, seconds, lengthSeconds);
        String name = storage + "_" + item.getString("media_id");
        return item.put("storage", STORAGES.get(storage)).put("name", name).put("media_id", name);
    }

    /** Adds an event of a camera at a time in seconds, flagged with one analytic type. */
    public JSONObject addEvent(String hash, long seconds, String analytic) {
        JSONObject item = new JSONObject().put("date", format("yyyy-MM-dd HH:mm:ss", seconds)).put("camera_hash", hash)
                .put("event_id", String.valueOf(nextMediaId++))
                .put("event_data", new JSONObject().put("eventData", new JSONObject().put(analytic, new JSONObject().put("count", 1))));
        events.computeIfAbsent(hash, k -> new ArrayList<>()).add(item);
        return item;
    }

    /**
     * The update (last_media_id) answers everything; a page (start, end in seconds) answers the
     * items in that span, of one camera when camera_hash is given. The cloud's recordings carry
     * no storage; those of the storage asked for (sd, nas) carry its value.
     */
    private JSONObject mediaPage(CloudStandIn cloud, Map<String, String> query) throws IOException {
        String hash = query.get("camera_hash");
        long start = query.containsKey("start") ? (long) Double.parseDouble(query.get("start")) : Long.MIN_VALUE;
        long end = query.containsKey("end") ? (long) Double.parseDouble(query.get("end")) : Long.MAX_VALUE;
        if (end <= 0) end = Long.MAX_VALUE;
        // an update page (no span) answers what came after the newest recording the app holds, its last_media_id
        JSONObject newest = query.containsKey("start") ? null : find(query.getOrDefault("last_media_id", ""));
        if (newest != null) start = utc("yyyy-MM-dd HH:mm:ss").parse(newest.getString("datetime"), new java.text.ParsePosition(0)).getTime() / 1000 + 1;
        JSONArray items = new JSONArray();
        JSONArray found = new JSONArray();
        String storage = STORAGES.getOrDefault(query.getOrDefault("storage", ""), "");
        for (Map.Entry<String, List<JSONObject>> entry : media.entrySet()) {
            if (hash != null && !hash.equals(entry.getKey())) continue;
            for (JSONObject item : entry.getValue()) {
                if (inSpan(item.getString("datetime"), start, end) && item.optString("storage").equals(storage)) items.put(item);
            }
        }
        for (Map.Entry<String, List<JSONObject>> entry : events.entrySet()) {
            if (hash != null && !hash.equals(entry.getKey())) continue;
            for (JSONObject item : entry.getValue()) {
                if (inSpan(item.getString("date"), start, end)) found.put(item);
            }
        }
        return new JSONObject().put("vod_hostname", "http://" + mediaHost(cloud))
                .put("end_time", System.currentTimeMillis() / 1000).put("completed", 1).put("media", items).put("cr_events", found);
    }

    private static boolean inSpan(String date, long start, long end) {
        try {
            long seconds = utc("yyyy-MM-dd HH:mm:ss").parse(date).getTime() / 1000;
            return seconds >= start && seconds <= end;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean delete(String hash, String id) {
        List<JSONObject> list = media.get(hash);
        if (list == null || id == null) return false;
        for (Iterator<JSONObject> it = list.iterator(); it.hasNext(); ) {
            if (id.equals(it.next().optString("media_id"))) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private JSONObject find(String id) {
        for (List<JSONObject> list : media.values()) {
            for (JSONObject item : list) {
                if (item.optString("media_id").equals(id)) return item;
            }
        }
        return null;
    }

    /**
     * Thumbnails and the recordings' HLS playlists (the vod host's
     * /recordings/_definst_/<hash>/<device>/<name>/playlist.m3u8) come from a storage host that
     * takes no sign-in (the app and its player fetch them without its token), so they are served
     * on a port of their own, opened on first use. It is the cameras' live host too: a live URL
     * (/<live stream descriptor>/_definst_/<device>/<hash>?action=PLAY) answers as a stream with no end.
     */
    synchronized String mediaHost(CloudStandIn cloud) throws IOException {
        if (mediaServer == null) {
            mediaServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(() -> {
                while (!mediaServer.isClosed()) {
                    try (Socket socket = mediaServer.accept()) {
                        String[] request = String.valueOf(new BufferedReader(new InputStreamReader(socket.getInputStream(),
                                StandardCharsets.US_ASCII)).readLine()).split(" ");
                        String[] path = request.length > 1 ? request[1].split("/") : new String[0];
                        boolean vod = path.length >= 7 && path[1].equals("recordings") && path[path.length - 1].equals("playlist.m3u8");
                        // an SD card or NAS recording, as /edge/playback/<device>/<token>/ (api_url_edge_storage_playback)
                        boolean edge = path.length == 5 && path[1].equals("edge") && path[2].equals("playback");
                        JSONObject clip = null;
                        synchronized (cloud) {
                            if (edge) clip = edgePlayback.get(path[3] + "/" + path[4]);
                            for (JSONObject item : vod ? media.getOrDefault(path[3], new ArrayList<>()) : new ArrayList<JSONObject>()) {
                                if (item.optString("name").equals(path[path.length - 2])) clip = item;
                            }
                        }
                        byte[] image = clip != null ? playlist(clip.optInt("video_length")) : image();
                        OutputStream out = socket.getOutputStream();
                        out.write((((vod || edge) && clip == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                                + "\r\nContent-Type: " + (clip != null ? "application/vnd.apple.mpegurl" : "image/jpeg")
                                + "\r\nContent-Length: " + image.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                        out.write(image);
                        out.flush();
                    } catch (IOException ignored) {
                    }
                }
            }, "timeline-media-host");
            thread.setDaemon(true);
            thread.start();
        }
        return "localhost:" + mediaServer.getLocalPort();
    }

    private static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host != null ? host : "localhost:" + CloudStandIn.PORT;
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String format(String pattern, long seconds) {
        return utc(pattern).format(new java.util.Date(seconds * 1000));
    }

    /** An HLS VOD playlist of a clip: segments of up to 10 s adding up to its length. */
    private static byte[] playlist(int seconds) {
        StringBuilder text = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int start = 0, n = 0; start < seconds; start += 10, n++) {
            text.append("#EXTINF:").append(Math.min(10, seconds - start)).append(".0,\nsegment_").append(n).append(".ts\n");
        }
        return text.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A plain grey JPEG thumbnail. */
    private static byte[] image() throws IOException {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, 64, 36);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }
}
