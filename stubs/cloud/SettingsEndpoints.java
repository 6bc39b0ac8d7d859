/*
 * The cloud stand-in's camera settings endpoints (jobs 22-25): the edit-camera form definitions
 * (api_url_cameras_edit_camera_xml: supported.xml, then one SimpleXML definition per camera type),
 * the edit itself (PUT api_url_cameras?include_test_results=y), test (PUT api_url_cameras_test),
 * reconfigure (PUT api_url_cameras_reconfig + hash), delete a camera (DELETE api_url_cameras + id
 * ?opt_in_reset=Y|N) and delete all of a camera's media (DELETE api_url_cameras_reset + id).
 * The app sends the camera's hash as its id.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class SettingsEndpoints implements CloudStandIn.Endpoints {
    public static final String EDIT_XML = "/api/xml/edit_camera/";
    public static final String RESET = "/api/cameras_reset/";
    public static final String CAMERAS = "/api/cameras/";

    /** Hashes of the cameras whose media were deleted (cameras_reset), in order. */
    public final Set<String> mediaDeleted = new LinkedHashSet<>();

    @Override
    public boolean handle(CloudStandIn cloud, HttpExchange exchange, String method, String path,
            Map<String, String> query, String body) throws Exception {
        if (path.equals(CAMERAS) && method.equals("PUT")) {
            JSONObject sent = new JSONObject(body);
            JSONObject camera = find(cloud, sent.optString("camera_hash", null));
            if (camera == null) {
                CloudStandIn.send(exchange, 450, "");
                return true;
            }
            for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                String key = keys.next();
                camera.put(key, sent.get(key));
            }
            if (sent.has("camera_password")) AddcamEndpoints.markDefaultPassword(camera);
            JSONObject answer = new JSONObject(camera.toString());
            if ("y".equals(query.get("include_test_results"))) testResults(answer);
            CloudStandIn.send(exchange, 200, answer.toString());
        } else if (path.startsWith(CAMERAS) && path.length() > CAMERAS.length() && method.equals("DELETE")) {
            JSONObject camera = find(cloud, path.substring(CAMERAS.length()));
            if (camera == null) {
                CloudStandIn.send(exchange, 450, "");
                return true;
            }
            cloud.cameras.values().remove(camera);
            CloudStandIn.send(exchange, 200, new JSONObject().put("opt_in_reset", query.get("opt_in_reset")).toString());
        } else if (path.startsWith(RESET) && method.equals("DELETE")) {
            String id = path.substring(RESET.length());
            if (find(cloud, id) == null) {
                CloudStandIn.send(exchange, 450, "");
                return true;
            }
            mediaDeleted.add(id);
            // The camera's recordings and events are gone from its timeline.
            for (CloudStandIn.Endpoints e : cloud.endpoints) {
                if (e instanceof TimelineEndpoints) {
                    ((TimelineEndpoints) e).media.remove(id);
                    ((TimelineEndpoints) e).events.remove(id);
                }
            }
            CloudStandIn.send(exchange, 200, "{}");
        } else {
            return false;
        }
        return true;
    }

    /** The edit-camera form definitions: static XML, fetched without a session (as version.xml). */
    public static final class Forms implements CloudStandIn.OpenEndpoints {
        @Override
        public boolean handle(CloudStandIn cloud, HttpExchange exchange, String method, String path,
                Map<String, String> query, String body) throws Exception {
            if (path.equals(EDIT_XML + "supported.xml") && method.equals("GET")) {
                // XML, as the app parses it (org.json's XML: two entries at least make an array).
                StringBuilder list = new StringBuilder("<supported>");
                for (String type : cameraTypes(cloud)) {
                    // The app lists a definition only for a type the user supports (<type>_supported).
                    String key = type.toLowerCase() + "_supported";
                    cloud.user.put(key, "1");
                    list.append("<isSupported name=\"").append(key).append("\" alt=\"").append(type).append("\" type=\"")
                            .append(type).append("\" value=\"").append(type).append(".xml\" platform=\"mobile\" version=\"1\"/>");
                }
                CloudStandIn.send(exchange, 200, list.append("</supported>").toString());
            } else if (path.startsWith(EDIT_XML) && path.endsWith(".xml") && method.equals("GET")) {
                String type = path.substring(EDIT_XML.length(), path.length() - ".xml".length());
                // A type whose cameras report their video quality capabilities picks a resolution
                // instead, as Hikvision's do (the cameras added report their encoder's modes).
                boolean resolutions = type.equals("HIKVISION");
                for (JSONObject camera : cloud.cameras.values()) {
                    if (type.equals(camera.optString("camera_type")) && camera.has("video_quality_capabilities")) resolutions = true;
                }
                CloudStandIn.send(exchange, 200, editForm(type, resolutions));
            } else {
                return false;
            }
            return true;
        }
    }

    /** The camera whose key or camera_hash is the given id, or null. */
    static JSONObject find(CloudStandIn cloud, String id) {
        if (id == null || id.isEmpty()) return null;
        if (cloud.cameras.containsKey(id)) return cloud.cameras.get(id);
        for (JSONObject camera : cloud.cameras.values()) {
            if (id.equals(camera.optString("camera_hash"))) return camera;
        }
        return null;
    }

    /** GENERIC, every type the add flow offers (a camera just added has its form) and every type of a camera on the account. */
    static Set<String> cameraTypes(CloudStandIn cloud) {
        Set<String> types = new LinkedHashSet<>();
        types.add("GENERIC");
        for (String[] type : AddcamEndpoints.TYPES) types.add(type[0]);
        for (JSONObject camera : cloud.cameras.values()) {
            String type = camera.optString("camera_type");
            if (!type.isEmpty()) types.add(type);
        }
        return types;
    }

    static void testResults(JSONObject answer) {
        answer.put("httpResult", "1").put("credentialsResult", "1").put("rtspResult", "1");
    }

    /** The edit form of one camera type: its fields inline, the network fields in their section. */
    static String editForm(String type, boolean resolutions) {
        return "<camera name=\"" + type + "\" identifier=\"" + type + "\" value=\"" + type + "\">"
                + "<section type=\"camera_settings\" section=\"section_camera\">"
                + "<field name=\"camera_name\" type=\"text\" required=\"true\"/>"
                + "<field name=\"camera_quality\" type=\"list\">"
                + "<option value=\"LOW\"/><option value=\"MEDIUM\"/><option value=\"HIGH\"/></field>"
                + "<field name=\"camera_status\" type=\"switch\" on=\"ENABLED\" off=\"DISABLED\"/>"
                + (resolutions ? "<field name=\"camera_resolution\" type=\"list\" popup=\"true\" data-source=\"customQuality\"/>" : "")
                + "</section>"
                + "<section type=\"network\" section=\"section_network\" identifier=\"network\">"
                + "<field name=\"camera_username\" type=\"text\"/>"
                + "<field name=\"camera_password\" type=\"password\"/>"
                + "</section>"
                + WifiedgeEndpoints.editSections(type)
                + "</camera>";
    }
}
