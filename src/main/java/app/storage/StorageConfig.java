/*
 * Reads a device's settings map into storage capability flags, two recording-mode enums and one
 * action set each for SD and network storage. Flag values count as true only when they equal the
 * string "1". The mode strings go through each enum's lenient fromString. The
 * supported_init_actions JSON is split per storage type into StorageActions objects.
 */
package app.storage;

import app.ref.AppUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class StorageConfig {

    public boolean sdEnabled = false;
    public boolean nasEnabled = false;
    public boolean multiCrEnabled = false;
    public boolean sdListEnabled = false;
    public boolean nasListEnabled = false;
    public boolean sdDownloadEnabled = false;
    public boolean nasDownloadEnabled = false;
    /**
     * edgeRecordMode and qualityMode stay null when their keys are absent from the settings map.
     */
    public EdgeRecordMode edgeRecordMode;
    public QualityMode qualityMode;
    public boolean sdCardSupported = false;
    /**
     * Both action sets are non-null after construction, because each starts as an empty set before
     * any parsing.
     */
    public StorageActions sdActions;
    public StorageActions nasActions;

    public enum QualityMode {
        EDGE_INDEPENDENT,
        EDGE_SHARED,
        CLOUD_ONLY;

        /**
         * The match is exact and case-sensitive, so any other string, such as "edge_shared", gives
         * CLOUD_ONLY. mode must not be null; the constructor calls this only when the key has a
         * value.
         */
        public static QualityMode fromString(String mode) {
            if (mode.equals("EDGE_INDEPENDENT")) {
                return EDGE_INDEPENDENT;
            } else if (mode.equals("EDGE_SHARED")) {
                return EDGE_SHARED;
            } else {
                return CLOUD_ONLY;
            }
        }

        @Override
        public String toString() {
            // Returns each constant's own name, so fromString(x.toString()) gives back x.
            String retVal = "EDGE_INDEPENDENT";
            switch (this) {
                case EDGE_INDEPENDENT:
                    retVal = "EDGE_INDEPENDENT";
                    break;
                case EDGE_SHARED:
                    retVal = "EDGE_SHARED";
                    break;
                case CLOUD_ONLY:
                    retVal = "CLOUD_ONLY";
                    break;
            }
            return retVal;
        }
    }

    public enum EdgeRecordMode {
        INDEPENDENT,
        SHARED,
        EXCLUSIVE;

        /**
         * Unknown strings give INDEPENDENT, and both "SHARED" and "EDGE_SHARED" give SHARED; mode
         * must not be null.
         */
        public static EdgeRecordMode fromString(String mode) {
            EdgeRecordMode retVal = INDEPENDENT;
            if (mode.equals("INDEPENDENT")) {
                retVal = INDEPENDENT;
            } else if (mode.equals("SHARED") || mode.equals("EDGE_SHARED")) {
                retVal = SHARED;
            } else if (mode.equals("EXCLUSIVE")) {
                retVal = EXCLUSIVE;
            }
            return retVal;
        }

        @Override
        public String toString() {
            // SHARED is written as "EDGE_SHARED", which fromString accepts, so each value
            // round-trips, but an input of "SHARED" comes back out as "EDGE_SHARED".
            String retVal = "INDEPENDENT";
            switch (this) {
                case SHARED:
                    retVal = "EDGE_SHARED";
                    break;
                case EXCLUSIVE:
                    retVal = "EXCLUSIVE";
                    break;
                case INDEPENDENT:
                    retVal = "INDEPENDENT";
                    break;
                default:
                    retVal = "INDEPENDENT";
                    break;
            }
            return retVal;
        }
    }

    /**
     * devSettings must not be null. Each flag stays false unless its key is present and its value
     * equals the String "1"; "0", "true" or an Integer 1 all give false.
     */
    public StorageConfig(HashMap<String, Object> devSettings) {

        if (devSettings.get("sd") != null) {
            sdEnabled = devSettings.get("sd").equals("1");
        }

        if (devSettings.get("nas") != null) {
            nasEnabled = devSettings.get("nas").equals("1");
        }

        if (devSettings.get("multi_cr") != null) {
            multiCrEnabled = devSettings.get("multi_cr").equals("1");
        }

        if (devSettings.get("sd_list") != null) {
            sdListEnabled = devSettings.get("sd_list").equals("1");
        }

        if (devSettings.get("nas_list") != null) {
            nasListEnabled = devSettings.get("nas_list").equals("1");
        }

        if (devSettings.get("sd_download") != null) {
            sdDownloadEnabled = devSettings.get("sd_download").equals("1");
        }

        if (devSettings.get("nas_download") != null) {
            nasDownloadEnabled = devSettings.get("nas_download").equals("1");
        }

        if (devSettings.get("edge_storage_record_mode") != null) {
            // The value is cast to String before the lenient enum lookup.
            edgeRecordMode = EdgeRecordMode.fromString((String) devSettings.get("edge_storage_record_mode"));
        }

        if (devSettings.get("quality_mode") != null) {
            qualityMode = QualityMode.fromString((String) devSettings.get("quality_mode"));
        }

        if (devSettings.get("sd_card_supported") != null) {
            sdCardSupported = devSettings.get("sd_card_supported").equals("1");
        }

        // Both action sets are made empty before parsing. A null, empty, unparsable or non-object
        // value, or a failure partway through, still leaves both non-null.
        String initActions = (String) devSettings.get("supported_init_actions");
        sdActions = new StorageActions();
        nasActions = new StorageActions();
        if (initActions != null && !initActions.isEmpty()) {
            Object obj = AppUtils.INSTANCE.parseJson(initActions);
            if (obj != null) {
                try {
                    if (obj instanceof JSONObject) {
                        JSONObject actions = (JSONObject) obj;
                        // A missing "sd" or "nas" key gives an empty action set. If getJSONArray
                        // throws, the catch keeps whatever was assigned before the failure.
                        if (actions.has("sd")) {
                            sdActions = new StorageActions(actions.getJSONArray("sd"));
                        } else {
                            sdActions = new StorageActions();
                        }
                        if (actions.has("nas")) {
                            nasActions = new StorageActions(actions.getJSONArray("nas"));
                        } else {
                            nasActions = new StorageActions();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            sdActions = new StorageActions();
            nasActions = new StorageActions();
        }
    }
}
