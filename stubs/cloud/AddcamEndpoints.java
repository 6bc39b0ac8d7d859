/*
 * Stand-in endpoints of the add-camera flow (jobs 16-20): the supported camera list and one
 * camera-type XML per vendor branch the app has, the cameras endpoint's add-camera requests
 * (POST add/register/connected/skip, PUT edit/test/reconfig, the 403 limit, 450 and 451 codes),
 * camera_local_ip and the Speco set_password relay. A camera added with its type's default password
 * is marked camera_requires_credential_update. The camera itself is CameraStandIn, which this
 * class starts; camera_local_ip points the app at it.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AddcamEndpoints implements CloudStandIn.Endpoints {
    /** Vendor branches: type value, user capability key, token pattern, default Wi-Fi pattern. */
    static final String[][] TYPES = {
            {"AMCREST", "amcrest_supported", "AMC[0-9]{3}[0-9a-zA-Z]{12}", "Amcrest"},
            {"SPECO", "speco_supported", "[0-9A-Z]{12,20}", "Speco"},
            {"UNIDEN", "uniden_supported", "[0-9A-Z]{9,20}", "Uniden"},
            {"HIKVISION", "hikvision_supported", "[0-9A-Z]{9,20}", "Hikvision"},
            {"HANWHATECHWIN", "hanwhatechwin_supported", "[0-9A-Z]{9,20}", "Hanwha Techwin"},
    };
    static final String XML_PATH = "/api/xml/add_camera/";
    /** Each type's password as its cameras leave the factory (CAMC_SDK: the LAN scan's Hanwha cameras). */
    static final Map<String, String> DEFAULT_PASSWORDS = Map.of("AMCREST", "admin", "SPECO", "1234", "UNIDEN", "", "CAMC_SDK", "4321");

    public final CameraStandIn camera;
    /** The serial last registered (the camera the stand-in plays), and the password each camera met before was left with. */
    private String lastToken;
    private final Map<String, String> passwords = new HashMap<>();
    /** The body of the last add request, as the app sent it. */
    public volatile JSONObject lastAdd;

    public AddcamEndpoints(CloudStandIn cloud, HttpServer server) {
        for (String[] type : TYPES) cloud.user.put(type[1], 1);
        // The live stream paths of each type it adds (the form's, and CAMC_SDK, the scan's bulk add), as
        // the user data gives them: one for a camera recording on events, one for continuous recording.
        for (String type : new String[] {"AMCREST", "SPECO", "UNIDEN", "HIKVISION", "HANWHATECHWIN", "CAMC_SDK"}) {
            cloud.user.getJSONObject("live_stream_descriptors").put(type, "live");
            cloud.user.getJSONObject("cr_live_stream_descriptors").put(type, "cr_live");
        }
        // The definitions are read before any sign-in header is sent, as the real service serves them.
        server.createContext(XML_PATH, exchange -> {
            try {
                String name = exchange.getRequestURI().getPath().substring(XML_PATH.length());
                String body = xml(name);
                CloudStandIn.send(exchange, body == null ? 404 : 200, body == null ? "" : body);
            } catch (Exception e) {
                CloudStandIn.send(exchange, 400, String.valueOf(e.getMessage()));
            }
        });
        camera = CameraStandIn.startQuietly();
    }

    /**
     * supported.xml is JSON, as BaseCameraXmlTask reads it; each value names one type XML. The
     * values carry no ".xml": AppUtils.parseResponse reads any text that holds "xml" as XML.
     */
    static String xml(String name) {
        if (name.equals("supported.xml")) {
            JSONArray list = new JSONArray();
            for (String[] type : TYPES) {
                list.put(new JSONObject().put("name", type[1]).put("alt", type[1]).put("type", type[0])
                        .put("value", type[0].toLowerCase()).put("platform", "mobile").put("version", 1));
            }
            return new JSONObject().put("supported", new JSONObject().put("isSupported", list)).toString();
        }
        for (String[] type : TYPES) {
            if (name.equals(type[0].toLowerCase())) return typeXml(type);
        }
        return null;
    }

    /**
     * One type in CameraType's form: step 1 names the camera (the type picker joins it there);
     * step 2 reads the camera's QR code (token; CameraStepForm offers the scan button on a
     * qr_code_reader step after the first) and registers it; step 3 checks that it is connected
     * (its token shown again, as the connected action sends it; a Uniden token not of the Wi-Fi
     * models, which begin UW, asks for the default credentials, and one of them is first given its
     * network on the Wi-Fi screen that this step's Next opens; an Amcrest camera also takes the
     * Wi-Fi network that the app shows it as a code when it finds the camera without Wi-Fi, after
     * the connected action for a camera off its default password); step 4 sets the admin password
     * (the Amcrest/Uniden/Speco branches) and adds it with a recording mode (Amcrest: with the days
     * to keep that only continuous recording asks for).
     */
    static String typeXml(String[] type) {
        String t = type[0];
        boolean password = t.equals("AMCREST") || t.equals("UNIDEN") || t.equals("SPECO");
        String token = "  <field name=\"camera_token\" type=\"qr_text\" identifier=\"Serial Number\" required=\"true\" min-length=\"9\" max-length=\"20\" match-regex=\"^"
                + type[2] + "$\"/>\n";
        StringBuilder x = new StringBuilder();
        x.append("<camera name=\"").append(t).append("\" identifier=\"").append(type[3])
                .append("\" value=\"").append(t).append("\" autoConfig=\"false\">\n");
        x.append(" <step value=\"1\" type=\"fields\" identifier=\"Camera Information\">\n")
                .append("  <field name=\"camera_name\" type=\"text\" identifier=\"Camera Name\" required=\"true\" min-length=\"1\" max-length=\"32\"/>\n")
                .append("  <button name=\"next\" identifier=\"Next\"/>\n")
                .append(" </step>\n");
        x.append(" <step value=\"2\" type=\"qr_code_reader\" identifier=\"Scan the Camera\">\n").append(token)
                .append("  <button name=\"next\" identifier=\"Next\"><action type=\"register\"/></button>\n")
                .append(" </step>\n");
        x.append(" <step value=\"3\" type=\"network_fields\" identifier=\"Connect the Camera\">\n")
                .append("  <field name=\"connect_notice\" type=\"label\" identifier=\"Plug the camera into your router with its Ethernet cable and power it on.\"/>\n")
                .append(t.equals("UNIDEN") ? token.replace("/>", " wifi-match-regex=\"^UW\"/>") : token);
        if (t.equals("AMCREST")) {
            x.append("  <field name=\"camera_wireless_network_ssid\" type=\"text\" identifier=\"Wi-Fi Network\" max-length=\"32\"/>\n")
                    .append("  <field name=\"camera_wireless_network_ssid_password\" type=\"password\" identifier=\"Wi-Fi Password\" max-length=\"64\"/>\n")
                    .append("  <field name=\"camera_wireless_network_encrypt_type_set\" type=\"list\" identifier=\"Wi-Fi Security\" value=\"WPA2\">")
                    .append("<option value=\"WPA2\" identifier=\"WPA2\"/><option value=\"WEP\" identifier=\"WEP\"/><option value=\"NONE\" identifier=\"None\"/></field>\n");
        }
        x.append("  <button name=\"next\" identifier=\"Next\"><action type=\"connected\"/></button>\n")
                .append(" </step>\n");
        x.append(" <step value=\"4\" type=\"fields\" identifier=\"Recording\" allowPrevious=\"false\">\n");
        if (password) {
            // The new password starts empty (value ""): a field with no value shows the flow's setting of
            // its name, and camera_pass holds the default password that step 3's credentials test used.
            x.append("  <field name=\"camera_pass\" type=\"password\" identifier=\"New Camera Password\" value=\"\" required=\"true\" min-length=\"8\" max-length=\"16\"/>\n")
                    .append("  <field name=\"camera_confirm_pass\" type=\"password\" identifier=\"Confirm Password\" required=\"true\" min-length=\"8\" max-length=\"16\"/>\n");
        }
        x.append("  <field name=\"record_mode\" type=\"list\" identifier=\"Recording Mode\" value=\"EVENT\">\n")
                .append("   <option value=\"EVENT\" identifier=\"Motion Events\"/>\n")
                .append("   <option value=\"CONTINUOUS\" identifier=\"Continuous\"/>\n")
                .append("   <option value=\"OFF\" identifier=\"Off\"/>\n")
                .append("  </field>\n");
        if (t.equals("AMCREST")) {
            // Shown only while the recording mode is continuous (CameraRequirement on record_mode).
            x.append("  <field name=\"continuous_days\" type=\"text\" identifier=\"Days to Keep\" required=\"true\" min-length=\"1\" max-length=\"3\" match-regex=\"^[0-9]+$\">")
                    .append("<requirement name=\"record_mode\" value=\"CONTINUOUS\"/></field>\n");
        }
        x.append("  <field name=\"camera_type\" type=\"hidden\" value=\"").append(t).append("\"/>\n")
                .append("  <button name=\"add\" identifier=\"Add Camera\"><action type=\"add\"/></button>\n")
                .append("  <button name=\"skip\" identifier=\"Skip\"><action type=\"skip\"/></button>\n")
                .append(" </step>\n");
        return x.append("</camera>\n").toString();
    }

    @Override
    public boolean handle(CloudStandIn cloud, HttpExchange exchange, String method, String path,
            Map<String, String> query, String body) throws Exception {
        if (path.equals("/api/cameras/local_ip/") && method.equals("GET")) {
            // The camera stand-in on this machine is every camera's local address.
            CloudStandIn.send(exchange, 200, new JSONObject().put("localIpAddress", camera.address())
                    .put("ip_address", camera.address()).toString());
            return true;
        }
        if (path.startsWith("/api/cameras/set_password/") && method.equals("POST")) {
            JSONObject sent = new JSONObject(body);
            camera.password = sent.getString("password");
            CloudStandIn.send(exchange, 200, "{}");
            return true;
        }
        if (path.equals("/api/cameras/test/") && method.equals("PUT")) {
            JSONObject sent = new JSONObject(body);
            // The edit flow sends camera_username/camera_password, the add flow's form camera_user/camera_pass.
            boolean ok = camera.accepts(sent.optString("camera_username", sent.optString("camera_user", "admin")),
                    sent.optString("camera_password", sent.optString("camera_pass", "")));
            String r = ok ? "1" : "0";
            CloudStandIn.send(exchange, 200, new JSONObject().put("credentialsResult", r).put("rtspResult", r)
                    .put("httpResult", "1").put("connectionResult", "1").put("pathResult", "1").toString());
            return true;
        }
        if (path.startsWith("/api/cameras/reconfig/") && method.equals("PUT")) {
            JSONObject cam = cloud.cameras.get(path.substring("/api/cameras/reconfig/".length()));
            CloudStandIn.send(exchange, cam == null ? 450 : 200, cam == null ? "" : cam.toString());
            return true;
        }
        if (!path.equals("/api/cameras/")) return false;
        if (method.equals("PUT")) {
            JSONObject sent = new JSONObject(body);
            JSONObject cam = cloud.cameras.get(sent.optString("camera_hash"));
            if (cam == null) { CloudStandIn.send(exchange, 450, ""); return true; }
            for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                String key = keys.next();
                cam.put(key, sent.get(key));
            }
            CloudStandIn.send(exchange, 200, cam.toString());
            return true;
        }
        if (!method.equals("POST")) return false;
        JSONObject sent = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        String token = sent.optString("camera_token").toUpperCase();
        String type = sent.optString("camera_type");
        switch (String.valueOf(query.get("request_type"))) {
            case "register": {
                if (inUse(cloud, token)) { CloudStandIn.send(exchange, 451, ""); return true; }
                if (token.isEmpty()) { CloudStandIn.send(exchange, 450, ""); return true; }
                // The camera being added is the one of this serial: one met before (added, then deleted) keeps the password
                // it was given; a new one holds its type's default, as it left the factory.
                if (lastToken != null) passwords.put(lastToken, camera.password);
                if (passwords.containsKey(token)) camera.password = passwords.get(token);
                else if (lastToken != null || DEFAULT_PASSWORDS.containsValue(camera.password))
                    camera.password = DEFAULT_PASSWORDS.getOrDefault(type, camera.password);
                lastToken = token;
                JSONObject out = new JSONObject().put("camera_token", token).put("camera_type", type)
                        .put("wifi_supported", "AMCREST".equals(type) || ("UNIDEN".equals(type) && token.startsWith("UW")) ? "1" : "0");
                CloudStandIn.send(exchange, 200, out.toString());
                return true;
            }
            case "connected": {
                // The camera stand-in is connected unless it is rebooting or has not reached the cloud.
                if (!camera.online() || !camera.cloudConnected) {
                    exchange.getResponseHeaders().set("Warning", "NOT_CONNECTED_REBOOT");
                    CloudStandIn.send(exchange, 450, "");
                    return true;
                }
                // Once the app found the camera without Wi-Fi (a wireless retrieve by its token), it
                // shows the camera a code of the network in the step's values, which it sends here
                // again: the camera joins that network.
                String ssid = sent.optString("camera_wireless_network_ssid").trim();
                String encryption = sent.optString("camera_wireless_network_encrypt_type_set", "NONE");
                JSONObject wifi = keptNetwork(cloud, token);
                if (wifi != null && wifi.optString("camera_wireless_network_ssid").isEmpty() && !ssid.isEmpty()
                        && (encryption.equals("NONE") || !sent.optString("camera_wireless_network_ssid_password").isEmpty())) {
                    wifi.put("camera_wireless_network_ssid", ssid).put("camera_wireless_network_encrypt_type", encryption);
                }
                CloudStandIn.send(exchange, 200, new JSONObject().put("connected", "1")
                        .put("ip_address", camera.address()).toString());
                return true;
            }
            case "skip":
                CloudStandIn.send(exchange, 200, "{}");
                return true;
            case "add": {
                lastAdd = sent;
                int limit = Integer.parseInt(cloud.user.optString("camera_limit", "0"));
                if (limit > 0 && cloud.cameras.size() >= limit) { CloudStandIn.send(exchange, 403, ""); return true; }
                if (inUse(cloud, token)) { CloudStandIn.send(exchange, 451, ""); return true; }
                // A camera that has not reached the cloud is not found.
                if (!camera.cloudConnected) { CloudStandIn.send(exchange, 450, ""); return true; }
                String hash = "cam" + (cloud.nextId++);
                JSONObject cam = new JSONObject();
                for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.contains("pass")) cam.put(key, sent.get(key));
                }
                // The camera's password is kept, as the service reaches the camera with it: the bulk add sends it as such, the form as camera_pass.
                cam.put("camera_password", sent.optString("camera_password", sent.optString("camera_pass", null)));
                cam.put("camera_hash", hash).put("camera_token", token).put("camera_type", type).put("camera_manufacturer", type)
                        .put("camera_name", sent.optString("camera_name", type + " " + token))
                        .put("camera_status", "OFF".equals(sent.optString("record_mode")) ? "DISABLED" : "ENABLED")
                        .put("device_id", "dev" + hash).put("ptz_supported", camera.ptz ? "1" : "0")
                        .put("camera_capabilities", new JSONObject().put("camera_capabilities_two_way_audio", camera.speaker ? "1" : "0").toString())
                        .put("edge_analytics_supported", camera.analytics ? "1" : "0").put("motion_analytic", camera.analytics ? "1" : "0")
                        .put("tampering_analytic", camera.analytics ? "1" : "0")
                        // The service reaches every camera it added: its connection can be tested, and it reconfigured.
                        .put("test_supported", "1").put("reconfig_supported", "1");
                markDefaultPassword(cam);
                WifiedgeEndpoints.storageCapabilities(cam);
                // An Amcrest that took its network from the code its add flow showed it (the Wi-Fi QR code step; the network its
                // token's entry holds) is given one that way from its settings too; one added without keeps its Wi-Fi list.
                JSONObject network = keptNetwork(cloud, token);
                if (type.equals("AMCREST") && network != null && !network.optString("camera_wireless_network_ssid").isEmpty())
                    cam.put("wifi_qr_supported", "1").put("wifi_supported", "0");
                // A Hikvision reports its encoder's modes, which its settings offer as resolutions.
                if (type.equals("HIKVISION")) cam.put("video_quality_capabilities", camera.videoQualityCapabilities()).put("video_quality", camera.videoQuality());
                cloud.cameras.put(hash, cam);
                CloudStandIn.send(exchange, 200, cam.toString());
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * A camera that holds its type's default password (the one it was added or edited with) asks
     * for its credentials to be updated (the list's notification centre); another password clears it.
     */
    static void markDefaultPassword(JSONObject cam) {
        String password = cam.optString("camera_password", null);
        if (password != null && password.equals(DEFAULT_PASSWORDS.get(cam.optString("camera_type")))) {
            cam.put("camera_requires_credential_update", "1");
        } else {
            cam.remove("camera_requires_credential_update");
        }
    }

    /** The network the wireless endpoints keep for this serial (a wireless retrieve by it made the entry), or null. */
    static JSONObject keptNetwork(CloudStandIn cloud, String token) {
        for (CloudStandIn.Endpoints e : cloud.endpoints) {
            if (e instanceof WifiedgeEndpoints) return ((WifiedgeEndpoints) e).wifi.get(token);
        }
        return null;
    }

    static boolean inUse(CloudStandIn cloud, String token) {
        for (JSONObject cam : cloud.cameras.values()) {
            if (!token.isEmpty() && token.equalsIgnoreCase(cam.optString("camera_token"))) return true;
        }
        return false;
    }
}
