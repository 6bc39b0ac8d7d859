/*
 * The upgrade center's endpoints on the cloud stand-in: the firmware/SDK catalogue that
 * SdkXmlFetchTask reads (GET /api/sdk_xml/?type=<protocol>), and the files it names, which
 * FileDownloadTask fetches (GET /api/upgrade_files/<vendor>/<file>). Each file is a fixed
 * made-up payload; the camera stand-in takes it as the new firmware or SDK.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.util.Map;

public final class UpgradeEndpoints implements CloudStandIn.Endpoints {
    /** The firmware the catalogue offers, and the SDK version, per handler protocol. */
    public static final String HANWHA_FIRMWARE = "2.10.05";
    public static final String HANWHA_SDK = "1.4.0";
    public static final String[] HANWHA_MODELS = {"XNV-6011", "QNV-6012", "XND-8020"};
    public static final String UNIDEN_FIRMWARE = "V5.6.3_220415";
    /** Uniden's are matched against the camera's serial as the add form takes it (letters and digits only). */
    public static final String[] UNIDEN_MODELS = {"UDS.*", "UC.*"};
    /** Size of each file served, so that progress runs over several steps. */
    public static final int FILE_SIZE = 256 * 1024;

    /** The account's capabilities the LAN scan and the Hanwha upgrade center need. */
    public UpgradeEndpoints(org.json.JSONObject user) {
        user.put("camc_supported", "1").put("bulk_add_supported", "1");
        HanwhaStandIn.startQuietly();
    }

    @Override
    public boolean handle(CloudStandIn cloud, HttpExchange exchange, String method, String path,
            Map<String, String> query, String body) throws Exception {
        if (path.equals("/api/sdk_xml/") && method.equals("GET")) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            String type = query.get("type");
            if ("HANWHATECHWIN_UPGRADE_CENTER".equals(type)) {
                CloudStandIn.send(exchange, 200, catalogue(host, "hanwha", HANWHA_SDK, "fenvotor_sdk.cap", true,
                        HANWHA_FIRMWARE, HANWHA_MODELS));
            } else if ("UNIDEN_UPGRADE_CENTER".equals(type)) {
                CloudStandIn.send(exchange, 200, catalogue(host, "uniden", null, "none", false,
                        UNIDEN_FIRMWARE, UNIDEN_MODELS));
            } else {
                CloudStandIn.send(exchange, 200, "<upgrade_center></upgrade_center>");
            }
            return true;
        }
        if (path.startsWith("/api/upgrade_files/") && method.equals("GET")) {
            byte[] bytes = new byte[FILE_SIZE];
            String name = path.substring("/api/upgrade_files/".length());
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) name.charAt(i % name.length());
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return true;
        }
        return false;
    }

    /**
     * One SDK entry holding one firmware entry per model, as SdkXmlFetchTask parses it: the SDK's
     * version (none for a vendor without an SDK), file name, URL and whether it brings motion detection; each firmware's version
     * (name), folder, file name, URL and model (or model pattern) list.
     */
    static String catalogue(String host, String vendor, String sdkVersion, String sdkFile, boolean motion,
            String firmware, String[] models) {
        String base = "http://" + host + "/api/upgrade_files/" + vendor + "/";
        StringBuilder xml = new StringBuilder("<upgrade_center><sdk")
                .append(sdkVersion == null ? "" : " version=\"" + sdkVersion + "\"").append(" file=\"").append(sdkFile).append("\" url=\"").append(base).append(sdkFile)
                .append("\" motion=\"").append(motion).append("\">");
        for (String model : models) {
            String folder = model.replaceAll("[^A-Za-z0-9-]", "");
            String file = folder + "_" + firmware + ".img";
            xml.append("<firmware name=\"").append(firmware).append("\" folder=\"").append(folder)
                    .append("\" file=\"").append(file).append("\" url=\"").append(base).append(file)
                    .append("\" forced=\"").append(motion).append("\"><model>").append(model)
                    .append("</model></firmware>");
        }
        return xml.append("</sdk></upgrade_center>").toString();
    }
}
