/*
 * Stand-in for Hanwha (SUNAPI) cameras on the LAN, for the scan and bulk add (job 21) and the
 * adjustment of a found camera (job 37): each camera is a plain HTTP server on this machine
 * answering the stw-cgi calls the app makes (device info, open SDK info, snapshot, capabilities,
 * flip, WDR, simple focus, password, date/timezone, motion area), and one UDP responder answers the
 * discovery probe on port 7701 (sent to this machine: the app's udp_discovery_host setting) with
 * the 262-byte record of every camera, to the prober's port 7711. Each camera listens on port 80
 * of a loopback address of its own (127.0.0.2, 127.0.0.3), as the app's calls name no port.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HanwhaStandIn {
    public static final int PROBE_PORT = 7701;
    public static final int REPLY_PORT = 7711;
    /** The cameras of this process, answered for in discovery. */
    public static final List<HanwhaStandIn> cameras = new CopyOnWriteArrayList<>();
    /** The cameras' time zone list (index: name). */
    static final String[] TIME_ZONES = {"0: (GMT-05:00) Eastern Time (US & Canada)", "1: (GMT) Coordinated Universal Time", "2: (GMT+01:00) Berlin, Rome, Paris"};

    public final String mac;
    public final String model;
    public volatile String firmware = UpgradeEndpoints.HANWHA_FIRMWARE;
    public volatile String sdk = UpgradeEndpoints.HANWHA_SDK;
    public volatile String serial;
    public volatile String password = "4321";
    /** The image and system settings as the camera holds them (SUNAPI names), set by the app's calls. */
    public final Map<String, String> settings = new ConcurrentHashMap<>();
    /** The paths and queries the app sent, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    public HanwhaStandIn(String host, String mac, String model, String serial) throws Exception {
        this.mac = mac;
        this.model = model;
        this.serial = serial;
        settings.put("HorizontalFlipEnable", "False");
        settings.put("VerticalFlipEnable", "False");
        settings.put("CompensationMode", "Off");
        settings.put("TimeZoneIndex", "0");
        settings.put("DSTEnable", "False");
        // Port 80 of its own loopback address, as a camera on the LAN (the app's settings calls name no port).
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), 80), 0);
        server.createContext("/", this::handle);
        server.start();
        cameras.add(this);
    }

    public String address() {
        return server.getAddress().getAddress().getHostAddress();
    }

    public void stop() {
        cameras.remove(this);
        server.stop(0);
    }

    private static String lines(String... pairs) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) out.append(pairs[i]).append('=').append(pairs[i + 1]).append("\r\n");
        return out.toString();
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            Map<String, String> q = CloudStandIn.parseQuery(raw);
            requests.add(path + "?" + raw);
            String sub = q.get("msubmenu");
            String action = q.get("action");
            if (path.equals("/stw-cgi/system.cgi") && "deviceinfo".equals(sub)) {
                CloudStandIn.send(exchange, 200, lines("Model", model, "FirmwareVersion", firmware, "SerialNumber", serial));
            } else if (path.equals("/stw-cgi/opensdk.cgi") && "apps".equals(sub) && "view".equals(action)) {
                CloudStandIn.send(exchange, 200, lines("Fenvotor.Version", sdk, "Fenvotor.Status", "Running"));
            } else if (path.equals("/stw-cgi/video.cgi") && "snapshot".equals(sub)) {
                byte[] image = java.util.Base64.getDecoder().decode(
                        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, image.length);
                exchange.getResponseBody().write(image);
                exchange.close();
            } else if (path.equals("/stw-cgi/attributes.cgi/cgis")) {
                CloudStandIn.send(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><capabilities><cgis><cgi name=\"image\">"
                        + "<submenu name=\"flip\"><action name=\"set\">"
                        + "<parameter name=\"HorizontalFlipEnable\" request=\"true\" response=\"true\"/>"
                        + "<parameter name=\"VerticalFlipEnable\" request=\"true\" response=\"true\"/></action></submenu>"
                        + "<submenu name=\"camera\"><action name=\"set\"><parameter name=\"CompensationMode\"><dataType><enum>"
                        + "<entry value=\"Off\"/><entry value=\"WDR\"/><entry value=\"BLC\"/></enum></dataType></parameter></action></submenu>"
                        + "<submenu name=\"focus\"><action name=\"control\"><parameter name=\"Mode\"><dataType><enum>"
                        + "<entry value=\"SimpleFocus\"/></enum></dataType></parameter></action></submenu>"
                        + "</cgi></cgis><attributes><group name=\"Media\"><category name=\"Limit\"><channel number=\"0\">"
                        + "<attribute name=\"MaxResolution\" value=\"1920x1080\"/></channel></category></group></attributes></capabilities>");
            } else if ((path.equals("/stw-cgi/image.cgi") || path.equals("/stw-cgi/system.cgi")) && "view".equals(action)) {
                CloudStandIn.send(exchange, 200, "flip".equals(sub)
                        ? lines("Channel.0.HorizontalFlipEnable", settings.get("HorizontalFlipEnable"), "Channel.0.VerticalFlipEnable", settings.get("VerticalFlipEnable"))
                        : "camera".equals(sub) ? lines("Channel.0.CompensationMode", settings.get("CompensationMode"))
                        // The date view lists the camera's time zones, "index: name" a line, as the add's timezone step reads them.
                        : "date".equals(sub) ? String.join("\r\n", TIME_ZONES) + "\r\n"
                        : lines("TimeZoneIndex", settings.get("TimeZoneIndex"), "DSTEnable", settings.get("DSTEnable")));
            } else if ((path.equals("/stw-cgi/image.cgi") || path.equals("/stw-cgi/system.cgi") || path.equals("/stw-cgi/eventsources.cgi"))
                    && ("set".equals(action) || "control".equals(action))) {
                for (Map.Entry<String, String> e : q.entrySet()) {
                    if (!e.getKey().equals("msubmenu") && !e.getKey().equals("action") && !e.getKey().equals("Channel")) settings.put(e.getKey(), e.getValue());
                }
                CloudStandIn.send(exchange, 200, "OK");
            } else if (path.equals("/stw-cgi/security.cgi") && "users".equals(sub) && q.get("Password") != null) {
                password = q.get("Password");
                CloudStandIn.send(exchange, 200, "OK");
            } else {
                CloudStandIn.send(exchange, 404, "");
            }
        } catch (Exception e) {
            CameraStandIn.fail(exchange, e);
        }
    }

    /** The discovery record (DeviceCodec's layout): type, mac, address, maker, model, firmware, serial, port... */
    byte[] record() {
        byte[] r = new byte[262];
        r[0] = 0x0b;
        put(r, 1, mac, 18);
        put(r, 19, address(), 18);
        put(r, 37, "Hanwha", 16);
        put(r, 53, model, 16);
        put(r, 69, firmware, 16);
        put(r, 85, serial, 21);
        int port = server.getAddress().getPort();
        r[106] = (byte) port;
        r[107] = (byte) (port >> 8);
        return r;
    }

    private static void put(byte[] r, int at, String text, int size) {
        byte[] b = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, r, at, Math.min(b.length, size));
    }

    private static Thread responder;
    /** Whether the responder holds the discovery port. */
    private static volatile boolean listening;

    /** Two Hanwha cameras on the LAN, and the discovery responder that announces them (each once per process). */
    public static synchronized void startQuietly() {
        String[][] lan = {{"127.0.0.2", "00:16:6C:00:00:01", "XNV-6011", "ZN1A6011001"}, {"127.0.0.3", "00:16:6C:00:00:02", "QNV-6012", "ZN1A6012002"}};
        for (String[] c : lan) {
            if (cameras.stream().anyMatch(camera -> camera.address().equals(c[0]))) continue;
            try {
                new HanwhaStandIn(c[0], c[1], c[2], c[3]);
            } catch (Exception e) {
                // The address's port 80 is taken (another process's stand-in, until that process ends): a later call tries again.
            }
        }
        startDiscovery();
    }

    /** Whether this process holds both cameras and the discovery port (a parallel test process holds them until it ends). */
    public static synchronized boolean ownsTheLan() {
        startQuietly();
        return cameras.size() == 2 && listening;
    }

    /** Answers every probe (message type 1) sent to this machine's port 7701 with the cameras' records. */
    public static synchronized void startDiscovery() {
        if (responder != null && responder.isAlive()) return;
        responder = new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), PROBE_PORT))) {
                byte[] buffer = new byte[1024];
                listening = true;
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    if (packet.getLength() < 1 || buffer[0] != 0x01) continue;
                    for (HanwhaStandIn camera : cameras) {
                        byte[] reply = camera.record();
                        socket.send(new DatagramPacket(reply, reply.length, packet.getAddress(), REPLY_PORT));
                    }
                }
            } catch (Exception e) {
                listening = false;
                // Port 7701 is taken: another responder answers (a later call tries again).
            }
        }, "hanwha-discovery-stand-in");
        responder.setDaemon(true);
        responder.start();
    }
}
