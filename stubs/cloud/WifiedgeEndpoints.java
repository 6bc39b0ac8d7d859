/*
 * The cloud stand-in's endpoints for a camera's Wi-Fi (job 26), motion-detection areas (27), edge
 * analytics (28), edge storage (29) and the account's NAS list (30). Each parses what the app's
 * task sends and answers in the form that task parses; what it is sent is kept, so a later read
 * returns it. Paths (strings_wifiedge.xml):
 *   /api/cameras/wireless/{retrieve,list,scan,set}/<camera hash or base url>
 *   /api/cameras/mdarea/<camera hash>                 PUT {"areas":[{x0,y0,x1,y1,sensitivity,threshold}]}
 *   /api/analytics/supported.xml, /api/analytics/<definitions file>
 *   /api/edge_analytic/<camera hash>/                 GET {"code":200,"data":{...}}, PUT {"<type>":{...}}
 *   /api/edge_storage/init/?id=&operation=&type=      mount, unmount, format
 *   /api/edge_storage/query/?id=&type=&action=        status, test, config, delete; POST add_nas, remove_nas
 * The NAS list itself (GET /api/nas/) is answered by CloudStandIn from its nas list, which
 * add_nas and remove_nas change.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class WifiedgeEndpoints implements CloudStandIn.Endpoints {

    /** The grid the motion-detection area corners lie on. */
    public static final int AREA_GRID = 9999;
    /** An analytic may have at most this many zones enabled; a save with more is refused (403). */
    public static final int ZONE_LIMIT = 4;
    /** The edge analytic zones' coordinate extent. */
    public static final int ZONE_EXTENT = 1000;
    public static final String ANALYTICS_FILE = "analytics_definitions.json";
    public static final long SD_CAPACITY = 32_000_000_000L;

    /** Camera hash → its Wi-Fi settings (camera_wireless_network_ssid / _encrypt_type). */
    public final Map<String, JSONObject> wifi = new LinkedHashMap<>();
    /** The networks every camera sees. */
    public final JSONArray networks = new JSONArray()
            .put(new JSONObject().put("ssid", "HomeNetwork").put("encryptType", "WPA2").put("quality", 82))
            .put(new JSONObject().put("ssid", "Office").put("encryptType", "WPAWPA2").put("quality", 57))
            .put(new JSONObject().put("ssid", "Guest").put("encryptType", "NONE").put("quality", 31));
    /** Camera hash → motion-detection areas, for cameras the stand-in's camera list does not hold. */
    public final Map<String, JSONArray> areas = new LinkedHashMap<>();
    /** Camera hash → analytics config (type name → values). */
    public final Map<String, JSONObject> analytics = new LinkedHashMap<>();
    /** Camera hash → its SD card state. */
    public final Map<String, JSONObject> sdCards = new LinkedHashMap<>();
    /** Camera hash → the nas_id mounted on it. */
    public final Map<String, String> mountedNas = new LinkedHashMap<>();

    /** The account's capabilities these jobs need: edge analytics and edge storage. */
    public WifiedgeEndpoints(JSONObject user) {
        user.put("edge_analytics_supported", "1").put("edge_storage_supported", "1");
    }

    @Override
    public boolean handle(CloudStandIn cloud, HttpExchange exchange, String method, String path,
            Map<String, String> query, String body) throws Exception {
        if (path.startsWith("/api/cameras/wireless/")) {
            wireless(cloud, exchange, method, path.substring("/api/cameras/wireless/".length()), query, body);
        } else if (path.startsWith("/api/cameras/mdarea/") && method.equals("PUT")) {
            mdarea(cloud, exchange, path.substring("/api/cameras/mdarea/".length()), body);
        } else if (path.equals("/api/analytics/supported.xml")) {
            definitions(cloud, exchange, "supported.xml");
        } else if (path.startsWith("/api/edge_analytic/")) {
            edgeAnalytic(exchange, method, trimSlash(path.substring("/api/edge_analytic/".length())), body);
        } else if (path.equals("/api/edge_storage/init/")) {
            storageInit(cloud, exchange, query);
        } else if (path.equals("/api/edge_storage/query/")) {
            storageQuery(cloud, exchange, query, body);
        } else {
            return false;
        }
        return true;
    }

    static String trimSlash(String s) {
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    // Wi-Fi ----------------------------------------------------------------------------------

    private void wireless(CloudStandIn cloud, HttpExchange exchange, String method, String rest, Map<String, String> query, String body) throws Exception {
        int slash = rest.indexOf('/');
        if (slash < 0) {
            CloudStandIn.send(exchange, 404, "");
            return;
        }
        String op = rest.substring(0, slash);
        String camera = trimSlash(rest.substring(slash + 1));
        if (camera.isEmpty()) {
            CloudStandIn.send(exchange, 450, "");
            return;
        }
        // The add flow's camera token (uses_camera_token=y) that an account already holds, as the
        // add requests' 451: the camera is in use, so it is neither scanned nor set.
        if ("y".equals(query.get("uses_camera_token")) && (op.equals("scan") || op.equals("set")) && AddcamEndpoints.inUse(cloud, camera)) {
            CloudStandIn.send(exchange, 451, "");
            return;
        }
        // The network set for a serial during its add (the token's entry) is the added camera's, which holds that serial as its camera_token.
        JSONObject added = SettingsEndpoints.find(cloud, camera);
        JSONObject kept = added == null ? null : wifi.get(added.optString("camera_token"));
        JSONObject current = wifi.computeIfAbsent(camera, k -> kept != null ? kept : new JSONObject()
                .put("camera_wireless_network_ssid", "").put("camera_wireless_network_encrypt_type", "NONE"));
        switch (op) {
            case "retrieve":
                CloudStandIn.send(exchange, 200, current.toString());
                return;
            case "list":
                CloudStandIn.send(exchange, 200, networks.toString());
                return;
            case "scan":
                CloudStandIn.send(exchange, 200, "{}");
                return;
            case "set": {
                // A camera hash (no uses_camera_token, as the add flow's token carries) not on the account: 450.
                if (!"y".equals(query.get("uses_camera_token")) && SettingsEndpoints.find(cloud, camera) == null) {
                    CloudStandIn.send(exchange, 450, "");
                    return;
                }
                JSONObject sent = new JSONObject(body);
                String ssid = sent.optString("camera_wireless_network_ssid", "").trim();
                String password = sent.optString("camera_wireless_network_ssid_password", "");
                String encryption = sent.optString("camera_wireless_network_encrypt_type_set", "NONE");
                if (ssid.isEmpty() || ssid.length() > 32
                        || (!encryption.equalsIgnoreCase("NONE") && password.isEmpty())) {
                    CloudStandIn.send(exchange, 400, "");
                    return;
                }
                // Kept as retrieve answers it: the type's name (WPA2_PSK_AES), where set sends its label (WPA2-PSK-AES).
                current.put("camera_wireless_network_ssid", ssid).put("camera_wireless_network_encrypt_type", encryption.replace('-', '_'));
                CloudStandIn.send(exchange, 200, "{}");
                return;
            }
            default:
                CloudStandIn.send(exchange, 404, "");
        }
    }

    // Motion-detection areas -----------------------------------------------------------------

    private void mdarea(CloudStandIn cloud, HttpExchange exchange, String camera, String body) throws Exception {
        camera = trimSlash(camera);
        JSONArray sent = new JSONObject(body).getJSONArray("areas");
        for (int i = 0; i < sent.length(); i++) {
            JSONObject area = sent.getJSONObject(i);
            int x0 = area.getInt("x0"), y0 = area.getInt("y0"), x1 = area.getInt("x1"), y1 = area.getInt("y1");
            if (x0 < 0 || y0 < 0 || x1 > AREA_GRID || y1 > AREA_GRID || x0 >= x1 || y0 >= y1) {
                CloudStandIn.send(exchange, 400, "");
                return;
            }
        }
        JSONObject record = findCamera(cloud, camera);
        if (record != null) {
            record.put("md_areas", sent);
        } else {
            areas.put(camera, sent);
        }
        CloudStandIn.send(exchange, 200, "{}");
    }

    static JSONObject findCamera(CloudStandIn cloud, String hash) {
        JSONObject record = cloud.cameras.get(hash);
        if (record != null) return record;
        for (JSONObject camera : cloud.cameras.values()) {
            if (hash.equals(camera.optString("camera_hash"))) return camera;
        }
        return null;
    }

    /**
     * The edit form's sections of these jobs, as the settings screen routes them: Hikvision's
     * motion areas (one region's sliders; the zone count is the camera's md_area_zones, else the form's),
     * Hanwha's edge analytics (which stands in for md_area there), and both types' edge storage,
     * whose fields EdgeStorageFragment reads by position (recording, quality, record mode, NAS).
     */
    static String editSections(String type) {
        String storage = "<section type=\"edge_storage\" section=\"section_edge_storage\">"
                + "<field name=\"edge_storage_enabled\" type=\"switch\" on=\"1\" off=\"0\"/>"
                + "<field name=\"edge_storage_quality\" type=\"list\" identifier=\"Quality\"/>"
                + "<field name=\"edge_storage_record_mode\" type=\"multilist\" identifier=\"Record Mode\">"
                + "<option value=\"CONTINUOUS\" identifier=\"CONTINUOUS\"/><option value=\"MOTION\" identifier=\"MOTION\"/>"
                + "<option value=\"ALARM\" identifier=\"ALARM\"/></field>"
                + "<field name=\"edge_storage_nas\" type=\"list\" identifier=\"NAS\"/>"
                + "</section>";
        switch (type) {
            case "HIKVISION":
                // The type's zone count (md_area_zones), for a camera whose capabilities carry none.
                return "<section type=\"camera_settings\"><field name=\"md_area_zones\" type=\"hidden\" value=\"4\"/></section>"
                        + "<section type=\"md_area\">"
                        + "<field name=\"sensitivity\" type=\"slider\" identifier=\"Sensitivity\" min-value=\"1\" max-value=\"100\" value=\"50\"/>"
                        + "<field name=\"threshold\" type=\"slider\" identifier=\"Threshold\" min-value=\"1\" max-value=\"100\" value=\"10\"/>"
                        + "</section>" + storage;
            case "HANWHATECHWIN":
                return "<section type=\"analytics\"/>" + storage;
            default:
                return "";
        }
    }

    /**
     * A camera of a type with edge storage (its edit form has the section) reports an SD card slot
     * and NAS recording, the actions they take, and the qualities it records them in (quality_support,
     * JSON text as CameraSettings.getSupportedQualities reads it), as the service lists it once added.
     */
    static void storageCapabilities(JSONObject camera) {
        if (!editSections(camera.optString("camera_type")).contains("section_edge_storage")) return;
        camera.put("sd", "1").put("nas", "1")
                .put("supported_init_actions", "{\"sd\":[\"mount\",\"unmount\",\"format\"],\"nas\":[\"mount\",\"unmount\",\"test\"]}")
                .put("quality_support", QUALITY_SUPPORT);
    }

    /** The edge storage qualities of a camera with edge storage, under the key the app reads (json_field_supported_quality_array_key). */
    public static final String QUALITY_SUPPORT = new JSONObject().put("supported_quality_array_key",
            new JSONArray().put("HD-1080P").put("HD-720P").put("SD-480P")).toString();

    // Edge analytics -------------------------------------------------------------------------

    /**
     * supported.xml names the definitions file for each of the cameras' types (HANWHATECHWIN
     * with none); the file lists motion detection (zones, each with its page's Add/Delete Zone
     * button, add_remove_region) and tampering. The cameras
     * are marked as supporting both. The definition files are static, fetched without a session
     * (as the edit-camera XML).
     */
    public static final class Definitions implements CloudStandIn.OpenEndpoints {
        @Override
        public boolean handle(CloudStandIn cloud, HttpExchange exchange, String method, String path,
                Map<String, String> query, String body) throws Exception {
            if (!path.startsWith("/api/analytics/") || path.endsWith("/supported.xml")) return false;
            definitions(cloud, exchange, path.substring("/api/analytics/".length()));
            return true;
        }
    }

    private static void definitions(CloudStandIn cloud, HttpExchange exchange, String file) throws Exception {
        if (file.equals("supported.xml")) {
            java.util.Set<String> types = new java.util.LinkedHashSet<>();
            for (JSONObject camera : cloud.cameras.values()) {
                if (camera.has("camera_type")) types.add(camera.getString("camera_type"));
            }
            if (types.isEmpty()) types.add("HANWHATECHWIN");
            for (JSONObject camera : cloud.cameras.values()) {
                if (!camera.has("motion_analytic")) camera.put("motion_analytic", "1");
                if (!camera.has("tampering_analytic")) camera.put("tampering_analytic", "1");
            }
            JSONArray entries = new JSONArray();
            for (String type : types) {
                entries.put(new JSONObject().put("platform", "mobile").put("name", "edge_analytics_supported")
                        .put("value", ANALYTICS_FILE).put("version", 1).put("type", type));
            }
            CloudStandIn.send(exchange, 200, new JSONObject().put("supported",
                    new JSONObject().put("isSupported", entries)).toString());
        } else if (file.equals(ANALYTICS_FILE)) {
            CloudStandIn.send(exchange, 200, analyticsDefinitions().toString());
        } else {
            CloudStandIn.send(exchange, 404, "");
        }
    }

    static JSONObject range(String name, String label, int min, int max) {
        return new JSONObject().put("name", name).put("type", "range").put("label", label).put("min-value", min).put("max-value", max);
    }

    static JSONObject analyticsDefinitions() {
        String[] colors = {"#f38d24", "#f4de36", "#24c9f7", "#4afd2f", "#6a5bcb", "#10e7ff", "#ff8aff", "#da3d13"};
        JSONArray zones = new JSONArray();
        for (int i = 0; i < colors.length; i++) {
            zones.put(new JSONObject().put("label", "Zone " + (i + 1)).put("color", colors[i])
                    .put("x0", 0).put("y0", 0).put("x1", ZONE_EXTENT).put("y1", ZONE_EXTENT)
                    .put("field", new JSONArray().put(range("sensitivity", "Sensitivity", 1, 100))
                            .put(new JSONObject().put("name", "add_remove_region").put("type", "button").put("label", "Zone " + (i + 1)))));
        }
        JSONObject motion = new JSONObject().put("type", "motion").put("label", "Motion Detection").put("color", "#f38d24")
                .put("field", new JSONArray()
                        .put(new JSONObject().put("name", "enabled").put("type", "checkbox").put("label", "Enabled"))
                        .put(range("sensitivity", "Sensitivity", 1, 100))
                        .put(new JSONObject().put("name", "zones").put("type", "area").put("label", "Zones").put("zone", zones)));
        JSONObject tampering = new JSONObject().put("type", "tampering").put("label", "Tampering").put("color", "#24c9f7")
                .put("field", new JSONArray()
                        .put(new JSONObject().put("name", "enabled").put("type", "checkbox").put("label", "Enabled"))
                        .put(range("sensitivity", "Sensitivity", 1, 100)));
        return new JSONObject().put("analytics", new JSONObject().put("analytic", new JSONArray().put(motion).put(tampering)));
    }

    /** A camera's config before anything is saved: motion on with its first zone, tampering off. */
    static JSONObject defaultConfig() {
        JSONArray zones = new JSONArray();
        for (int i = 0; i < 8; i++) {
            zones.put(new JSONObject().put("enabled", i == 0).put("sensitivity", 50)
                    .put("x0", 0).put("y0", 0).put("x1", ZONE_EXTENT).put("y1", ZONE_EXTENT));
        }
        return new JSONObject()
                .put("motion", new JSONObject().put("enabled", true).put("sensitivity", 50).put("zones", zones))
                .put("tampering", new JSONObject().put("enabled", false).put("sensitivity", 50));
    }

    private void edgeAnalytic(HttpExchange exchange, String method, String camera, String body) throws Exception {
        JSONObject config = analytics.computeIfAbsent(camera, k -> defaultConfig());
        if (method.equals("GET")) {
            CloudStandIn.send(exchange, 200, new JSONObject().put("code", 200).put("data", config).toString());
            return;
        }
        if (!method.equals("PUT")) {
            CloudStandIn.send(exchange, 404, "");
            return;
        }
        JSONObject sent = new JSONObject(body);
        for (Iterator<String> types = sent.keys(); types.hasNext(); ) {
            JSONObject values = sent.optJSONObject(types.next());
            JSONArray zones = values != null ? values.optJSONArray("zones") : null;
            if (zones == null) continue;
            int enabled = 0;
            for (int i = 0; i < zones.length(); i++) {
                JSONObject zone = zones.getJSONObject(i);
                if (!zone.optBoolean("enabled")) continue;
                enabled++;
                int x0 = zone.getInt("x0"), y0 = zone.getInt("y0"), x1 = zone.getInt("x1"), y1 = zone.getInt("y1");
                if (x0 < 0 || y0 < 0 || x1 > ZONE_EXTENT || y1 > ZONE_EXTENT || x0 >= x1 || y0 >= y1) {
                    CloudStandIn.send(exchange, 400, "");
                    return;
                }
            }
            if (enabled > ZONE_LIMIT) {
                CloudStandIn.send(exchange, 403, "");
                return;
            }
        }
        for (Iterator<String> types = sent.keys(); types.hasNext(); ) {
            String type = types.next();
            config.put(type, sent.get(type));
        }
        CloudStandIn.send(exchange, 200, new JSONObject().put("code", 200).put("data", config).toString());
    }

    // Edge storage ---------------------------------------------------------------------------

    private JSONObject sdCard(String camera) {
        return sdCards.computeIfAbsent(camera, k -> new JSONObject().put("diskType", "SD").put("connected", true)
                .put("mounted", true).put("formatting", false).put("needsFormatting", false).put("configured", true)
                .put("capacityBytes", SD_CAPACITY).put("usedBytes", 4_000_000_000L).put("freeBytes", SD_CAPACITY - 4_000_000_000L));
    }

    static JSONObject findNas(CloudStandIn cloud, String idOrHash) {
        if (idOrHash == null) return null;
        for (JSONObject nas : cloud.nas) {
            if (idOrHash.equals(nas.optString("nas_id")) || idOrHash.equals(nas.optString("nas_hash"))) return nas;
        }
        return null;
    }

    /** mount, unmount and format of a camera's SD card or NAS; a NAS the account does not hold is not mounted (404). */
    private void storageInit(CloudStandIn cloud, HttpExchange exchange, Map<String, String> query) throws Exception {
        String camera = query.get("id");
        String operation = query.get("operation");
        String type = query.get("type");
        if (camera == null || camera.isEmpty() || camera.equals("null") || operation == null || type == null) {
            CloudStandIn.send(exchange, 404, "");
            return;
        }
        if (type.equalsIgnoreCase("nas")) {
            if (operation.equals("mount") && findNas(cloud, query.get("storage_hash")) != null) {
                mountedNas.put(camera, query.get("storage_hash"));
            } else if (operation.equals("unmount")) {
                mountedNas.remove(camera);
            } else if (!operation.equals("format")) {
                CloudStandIn.send(exchange, 404, "");
                return;
            }
        } else {
            JSONObject sd = sdCard(camera);
            switch (operation) {
                case "mount": sd.put("mounted", true); break;
                case "unmount": sd.put("mounted", false); break;
                case "format":
                    sd.put("needsFormatting", false).put("formatting", false).put("usedBytes", 0L)
                            .put("freeBytes", sd.getLong("capacityBytes"));
                    break;
                default:
                    CloudStandIn.send(exchange, 404, "");
                    return;
            }
        }
        CloudStandIn.send(exchange, 200, "{}");
    }

    private void storageQuery(CloudStandIn cloud, HttpExchange exchange, Map<String, String> query, String body) throws Exception {
        String camera = query.get("id");
        String type = query.get("type");
        String action = query.get("action");
        if (action == null || type == null) {
            CloudStandIn.send(exchange, 404, "");
            return;
        }
        switch (action) {
            case "add_nas": {
                JSONObject sent = new JSONObject(body);
                for (String key : new String[]{"nas_name", "nas_ip", "share_name", "nas_user", "nas_epass"}) {
                    if (sent.optString(key, "").isEmpty()) {
                        CloudStandIn.send(exchange, 404, "");
                        return;
                    }
                }
                String id = String.valueOf(cloud.nextId++);
                sent.put("nas_id", id).put("nas_hash", UUID.randomUUID().toString().replace("-", ""));
                cloud.nas.add(sent);
                CloudStandIn.send(exchange, 200, "{}");
                return;
            }
            case "remove_nas": {
                JSONObject sent = new JSONObject(body);
                JSONObject nas = findNas(cloud, sent.optString("nas_id", null));
                if (nas == null) {
                    for (JSONObject n : cloud.nas) {
                        if (n.optString("nas_name").equals(sent.optString("nas_name"))) nas = n;
                    }
                }
                if (nas == null) {
                    CloudStandIn.send(exchange, 404, "");
                } else if (mountedNas.containsValue(nas.optString("nas_hash")) || mountedNas.containsValue(nas.optString("nas_id"))) {
                    CloudStandIn.send(exchange, 402, "");   // still mounted on a camera
                } else {
                    cloud.nas.remove(nas);
                    CloudStandIn.send(exchange, 200, "{}");
                }
                return;
            }
            default:
                break;
        }
        if (camera == null || camera.isEmpty() || camera.equals("null")) {
            CloudStandIn.send(exchange, 404, "");
            return;
        }
        boolean nasType = type.equalsIgnoreCase("nas");
        switch (action) {
            case "status": {
                JSONObject status;
                if (nasType) {
                    String mounted = mountedNas.get(camera);
                    JSONObject nas = findNas(cloud, query.get("storage_hash") != null ? query.get("storage_hash") : mounted);
                    status = new JSONObject().put("diskType", "NAS").put("connected", nas != null)
                            .put("mounted", nas != null && mounted != null).put("configured", mounted != null)
                            .put("formatting", false).put("needsFormatting", false);
                    if (nas != null) status.put("nas_id", nas.optString("nas_id"));
                } else {
                    status = new JSONObject(sdCard(camera).toString());
                }
                status.put("edge_storage_supported_file_systems", new JSONArray().put("FAT32").put("EXFAT"));
                CloudStandIn.send(exchange, 200, status.toString());
                return;
            }
            case "test": {
                JSONObject nas = findNas(cloud, query.get("storage_hash") != null ? query.get("storage_hash") : mountedNas.get(camera));
                CloudStandIn.send(exchange, !nasType || nas != null ? 200 : 404, "{}");
                return;
            }
            case "config":
            case "delete":
                CloudStandIn.send(exchange, 200, "{}");
                return;
            default:
                CloudStandIn.send(exchange, 404, "");
        }
    }
}
