/*
 * Models a camera's recording settings. They can come from a JSON string, from a location plus an
 * enabled flag, or from values in a settings history. toJson writes them back under the same keys
 * the JSON constructor reads. The nested enums translate between API strings and enum values in
 * both directions, and the static parse methods hold the lenient string-to-enum mappings that all
 * the constructors share.
 */
package app.recording;

import app.camera.add.SettingsHistory;
import app.ref.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordingConfig {

    public enum StorageLocation {
        STORAGE_NONE,
        STORAGE_CLOUD,
        STORAGE_NAS,
        STORAGE_SD;

        /**
         * STORAGE_NONE has no case here, so it keeps the starting value "cloud_event", the same
         * folder STORAGE_CLOUD uses.
         */
        public String eventFolder() {
            String retVal = "cloud_event";
            switch (this) {
                case STORAGE_SD:
                    retVal = "sd_event";
                    break;
                case STORAGE_CLOUD:
                    retVal = "cloud_event";
                    break;
                case STORAGE_NAS:
                    retVal = "nas_event";
                    break;
                default:
                    break;
            }
            return retVal;
        }
    }

    public enum RecordMode {
        RECORD_MODE_MOTION,
        RECORD_MODE_CONTINUOUS,
        RECORD_MODE_TRIGGERED;
        /**
         * This upper-case name is written as record_mode by toJson, and the MOTION label also
         * serves as the default media trigger entry.
         */
        public String label() {
            String retVal = "MOTION";
            switch (this) {
                case RECORD_MODE_CONTINUOUS:
                    retVal = "CONTINUOUS";
                    break;
                case RECORD_MODE_TRIGGERED:
                    retVal = "TRIGGERED";
                    break;
                case RECORD_MODE_MOTION:
                    retVal = "MOTION";
                    break;
            }
            return retVal;
        }
    }

    /**
     * parseCaptureMode returns CAPTURE_MODE_UNKNOWN for null or unrecognised strings, and
     * isConfigured treats that value as not configured.
     */
    public enum CaptureMode {
        CAPTURE_MODE_IMAGE,
        CAPTURE_MODE_VIDEO,
        CAPTURE_MODE_BOTH,
        CAPTURE_MODE_CONTINUOUS,
        CAPTURE_MODE_UNKNOWN;     // no value is set, this is not configured
    }

    public enum CameraQuality {
        QUALITY_HD,
        QUALITY_HIGH,
        QUALITY_MEDIUM,
        QUALITY_MOBILE,
        QUALITY_HD_1080P,
        QUALITY_HD_720P,
        QUALITY_SD_4CIF,
        QUALITY_SD_480P,
        QUALITY_LOW_BANDWIDTH,
        QUALITY_1280_1280,
        QUALITY_2048_2048,
        QUALITY_640_640,
        QUALITY_3MP,
        QUALITY_4MP,
        QUALITY_UNKNOWN;

        /**
         * parseQuality maps every string returned here back to the same constant; for example,
         * QUALITY_HD_720P becomes "HD-720P" and reads back as QUALITY_HD_720P. QUALITY_UNKNOWN
         * becomes "None Selected", which parseQuality does not recognise, so it also reads back as
         * QUALITY_UNKNOWN.
         */
        public String apiName() {
            switch (this) {
                case QUALITY_1280_1280:
                    return "RES-1280x1280";
                case QUALITY_2048_2048:
                    return "RES-2048x2048";
                case QUALITY_640_640:
                    return "RES-640x640";
                case QUALITY_HD:
                    return "HD";
                case QUALITY_HIGH:
                    return "HIGH";
                case QUALITY_MEDIUM:
                    return "MEDIUM";
                case QUALITY_MOBILE:
                    return "MOBILE";
                case QUALITY_HD_1080P:
                    return "HD-1080P";
                case QUALITY_HD_720P:
                    return "HD-720P";
                case QUALITY_SD_4CIF:
                    return "4CIF";
                case QUALITY_SD_480P:
                    return "SD-480P";
                case QUALITY_LOW_BANDWIDTH:
                    return "BANDWIDTH";
                case QUALITY_3MP:
                    return "3MP";
                case QUALITY_4MP:
                    return "4MP";
                default:
                    return "None Selected";
            }
        }
    }

    /**
     * Every constructor assigns all six fields, and mediaTriggers always starts as a new list.
     */
    public boolean enabled;
    public StorageLocation storageLocation;
    public CameraQuality quality;
    public RecordMode recordMode;
    public CaptureMode captureMode;
    public List<String> mediaTriggers;

    /**
     * Starts from defaults (disabled, cloud, unknown quality, triggered, video, no triggers) and
     * overrides only the keys present in the JSON. The storageLocation argument is used only when
     * the string is null or empty. If parseJson yields null or anything other than a JSONObject,
     * every default stays, including STORAGE_CLOUD.
     */
    public RecordingConfig(String cameraRecordingConfig, StorageLocation storageLocation) {
        enabled = false;
        this.storageLocation = StorageLocation.STORAGE_CLOUD;
        quality = CameraQuality.QUALITY_UNKNOWN;
        recordMode = RecordMode.RECORD_MODE_TRIGGERED;
        captureMode = CaptureMode.CAPTURE_MODE_VIDEO;
        mediaTriggers = new ArrayList<>();

        if (cameraRecordingConfig != null && !cameraRecordingConfig.isEmpty()) {
            Object obj = AppUtils.INSTANCE.parseJson(cameraRecordingConfig);
            if (obj != null) {
                try {
                    if (obj instanceof JSONObject) {
                        JSONObject jsonCameraRecordingConfig = (JSONObject) obj;

                        if (jsonCameraRecordingConfig.has("enabled")) {
                            enabled = jsonCameraRecordingConfig.getBoolean("enabled");
                        }

                        // The match ignores case: "network_share" gives STORAGE_NAS, "SD_CARD"
                        // gives STORAGE_SD, and any other string, including "CLOUD", gives
                        // STORAGE_CLOUD. STORAGE_NONE is never produced here.
                        if (jsonCameraRecordingConfig.has("storage_location")) {
                            String locationStr = jsonCameraRecordingConfig.getString("storage_location");
                            StorageLocation storageLoc = StorageLocation.STORAGE_CLOUD;
                            if (locationStr != null) {
                                if (locationStr.equalsIgnoreCase("NETWORK_SHARE")) {
                                    storageLoc = StorageLocation.STORAGE_NAS;
                                } else if (locationStr.equalsIgnoreCase("SD_CARD")) {
                                    storageLoc = StorageLocation.STORAGE_SD;
                                }
                            }
                            this.storageLocation = storageLoc;
                        }

                        if (jsonCameraRecordingConfig.has("quality")) {
                            String qualityStr = jsonCameraRecordingConfig.getString("quality");
                            quality = parseQuality(qualityStr);
                        }

                        // Any value other than CONTINUOUS, for example "MOTION", becomes
                        // RECORD_MODE_TRIGGERED through parseRecordMode.
                        if (jsonCameraRecordingConfig.has("record_mode")) {
                            String recordModeStr = jsonCameraRecordingConfig.getString("record_mode");
                            recordMode = parseRecordMode(recordModeStr);
                        }

                        if (jsonCameraRecordingConfig.has("capture_mode")) {
                            String captureModeStr = jsonCameraRecordingConfig.getString("capture_mode");
                            captureMode = parseCaptureMode(captureModeStr);
                        }

                        // Triggers are appended in array order, without de-duplication, onto the
                        // list created at the top.
                        if (jsonCameraRecordingConfig.has("media_triggers")) {
                            JSONArray triggerList = jsonCameraRecordingConfig.getJSONArray("media_triggers");
                            if (triggerList != null) {
                                for (int j = 0; j < triggerList.length(); ++j) {
                                    mediaTriggers.add(triggerList.getString(j));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure stops reading at that key. Keys handled earlier keep their parsed
                    // values, later ones keep the defaults, and mediaTriggers holds only the
                    // entries added before the failure.
                    e.printStackTrace();
                }
            }
        } else {
            // For empty or null input the defaults are set again, and this is the only path where
            // the caller's storageLocation takes effect.
            enabled = false;
            recordMode = RecordMode.RECORD_MODE_TRIGGERED;
            captureMode = CaptureMode.CAPTURE_MODE_VIDEO;
            mediaTriggers = new ArrayList<>();
            this.storageLocation = storageLocation;
        }

        // we are in triggered mode with no triggers, set the default of MOTION
        if (recordMode == RecordMode.RECORD_MODE_TRIGGERED && mediaTriggers.size() < 1) {
            // This runs after both branches, so an empty config string ends with record mode
            // TRIGGERED and triggers ["MOTION"]. The other two constructors skip this step and
            // leave the list empty.
            mediaTriggers.add(RecordMode.RECORD_MODE_MOTION.label());
        }
    }

    /**
     * Writes the keys the string constructor reads, using spellings it accepts. STORAGE_NONE is
     * written as "CLOUD", and RECORD_MODE_MOTION is written as "MOTION", which the string
     * constructor reads back as TRIGGERED.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("enabled", enabled);
            String location = "CLOUD";
            switch (storageLocation) {
                case STORAGE_CLOUD:
                    location = "CLOUD";
                    break;
                case STORAGE_NAS:
                    location = "NETWORK_SHARE";
                    break;
                case STORAGE_SD:
                    location = "SD_CARD";
                    break;
                default:
                    break;
            }
            json.put("storage_location", location);
            json.put("quality", quality.apiName());
            json.put("record_mode", recordMode.label());

            // CAPTURE_MODE_UNKNOWN has no case here and stays "UNKNOWN", which parseCaptureMode
            // maps back to CAPTURE_MODE_UNKNOWN.
            String capture = "UNKNOWN";
            switch (captureMode) {
                case CAPTURE_MODE_IMAGE:
                    capture = "IMAGE";
                    break;
                case CAPTURE_MODE_VIDEO:
                    capture = "VIDEO";
                    break;
                case CAPTURE_MODE_BOTH:
                    capture = "BOTH";
                    break;
                case CAPTURE_MODE_CONTINUOUS:
                    capture = "CONTINUOUS";
                    break;
            }
            json.put("capture_mode", capture);

            // An empty trigger list produces an empty JSON array.
            JSONArray media_triggers = new JSONArray(mediaTriggers);
            json.put("media_triggers", media_triggers);
        } catch (JSONException e) {
            e.printStackTrace();
            // When a put fails the caller gets null rather than a partly filled object.
            json = null;
        }
        return json;
    }

    /**
     * Builds a config without parsing: defaults first, then the given location and enabled flag.
     * Unlike the string constructor it does not add the MOTION trigger, so mediaTriggers stays
     * empty.
     */
    public RecordingConfig(StorageLocation location, boolean enabled) {
        this.enabled = false;
        this.storageLocation = StorageLocation.STORAGE_CLOUD;
        quality = CameraQuality.QUALITY_UNKNOWN;
        recordMode = RecordMode.RECORD_MODE_TRIGGERED;
        captureMode = CaptureMode.CAPTURE_MODE_VIDEO;
        mediaTriggers = new ArrayList<>();
        this.storageLocation = location;
        this.enabled = enabled;
    }

    /**
     * Layers values found in the settings history over the two-argument constructor. account must
     * not be null, and each value found is cast to String.
     */
    public RecordingConfig(StorageLocation location, boolean enabled, SettingsHistory account) {
        this(location, enabled);

        if (account.find("camera_quality") != null) {
            quality = parseQuality((String) account.find("camera_quality"));
        }

        if (account.find("capture_mode") != null) {
            captureMode = parseCaptureMode((String) account.find("capture_mode"));
        } else {
            captureMode = CaptureMode.CAPTURE_MODE_VIDEO;
        }

        // Only "CONTINUOUS", in any case, gives continuous recording; a missing value or any other
        // value gives triggered.
        if (account.find("record_mode") != null && ((String) account.find("record_mode")).equalsIgnoreCase("CONTINUOUS")) {
            recordMode = RecordMode.RECORD_MODE_CONTINUOUS;
        } else {
            recordMode = RecordMode.RECORD_MODE_TRIGGERED;
        }

        // camera_status overrides the enabled argument only when it is present. It matches
        // "ENABLED" ignoring case, unlike parseEnabled, which is case-sensitive.
        if (account.find("camera_status") != null) {
            this.enabled = ((String) account.find("camera_status")).equalsIgnoreCase("ENABLED");
        }
    }

    /**
     * The match is exact and case-sensitive: "ENABLED" gives true, while "enabled" or null gives
     * false.
     */
    public static boolean parseEnabled(String cameraStatus) {
        boolean enabled = false;

        if (cameraStatus != null) {
            enabled = cameraStatus.equals("ENABLED");
        }

        return enabled;
    }

    /**
     * The lookup ignores case and accepts several spellings per value. "SD-480P", "SD_480P" and
     * "Standard" all give QUALITY_SD_480P, and "1280x1280" and "RES-1280x1280" both give
     * QUALITY_1280_1280. Null or unmatched strings give QUALITY_UNKNOWN.
     */
    public static CameraQuality parseQuality(String apiCameraQuality) {
        CameraQuality quality = CameraQuality.QUALITY_UNKNOWN;

        if (apiCameraQuality != null) {
            if (apiCameraQuality.equalsIgnoreCase("HD")) {
                quality = CameraQuality.QUALITY_HD;
            } else if (apiCameraQuality.equalsIgnoreCase("HIGH")) {
                quality = CameraQuality.QUALITY_HIGH;
            } else if (apiCameraQuality.equalsIgnoreCase("MEDIUM")) {
                quality = CameraQuality.QUALITY_MEDIUM;
            } else if (apiCameraQuality.equalsIgnoreCase("MOBILE")) {
                quality = CameraQuality.QUALITY_MOBILE;
            } else if (apiCameraQuality.equalsIgnoreCase("HD-720P")) {
                quality = CameraQuality.QUALITY_HD_720P;
            } else if (apiCameraQuality.equalsIgnoreCase("HD-1080P")) {
                quality = CameraQuality.QUALITY_HD_1080P;
            } else if (apiCameraQuality.equalsIgnoreCase("SD-480P")) {
                quality = CameraQuality.QUALITY_SD_480P;
            } else if (apiCameraQuality.equalsIgnoreCase("4CIF")) {
                // Returning here gives the same result as assigning and falling through to the
                // final return.
                return CameraQuality.QUALITY_SD_4CIF;
            } else if (apiCameraQuality.equalsIgnoreCase("SD_480P")) {
                quality = CameraQuality.QUALITY_SD_480P;
            } else if (apiCameraQuality.equalsIgnoreCase("Standard")) {
                quality = CameraQuality.QUALITY_SD_480P;
            } else if (apiCameraQuality.equalsIgnoreCase("BANDWIDTH")) {
                quality = CameraQuality.QUALITY_LOW_BANDWIDTH;
            } else if (apiCameraQuality.equalsIgnoreCase("Low Bandwidth")) {
                quality = CameraQuality.QUALITY_LOW_BANDWIDTH;
            } else if (apiCameraQuality.equalsIgnoreCase("RES-1280x1280")) {
                quality = CameraQuality.QUALITY_1280_1280;
            } else if (apiCameraQuality.equalsIgnoreCase("1280x1280")) {
                quality = CameraQuality.QUALITY_1280_1280;
            } else if (apiCameraQuality.equalsIgnoreCase("RES-2048x2048")) {
                quality = CameraQuality.QUALITY_2048_2048;
            } else if (apiCameraQuality.equalsIgnoreCase("2048x2048")) {
                quality = CameraQuality.QUALITY_2048_2048;
            } else if (apiCameraQuality.equalsIgnoreCase("RES-640x640")) {
                quality = CameraQuality.QUALITY_640_640;
            } else if (apiCameraQuality.equalsIgnoreCase("640x640")) {
                quality = CameraQuality.QUALITY_640_640;
            } else if (apiCameraQuality.equalsIgnoreCase("3MP")) {
                quality = CameraQuality.QUALITY_3MP;
            } else if (apiCameraQuality.equalsIgnoreCase("4MP")) {
                quality = CameraQuality.QUALITY_4MP;
            }
        }

        return quality;
    }

    /**
     * The match ignores case; null or any other string yields CAPTURE_MODE_UNKNOWN.
     */
    public static CaptureMode parseCaptureMode(String apiCaptureMode) {
        CaptureMode mode = CaptureMode.CAPTURE_MODE_UNKNOWN;

        if (apiCaptureMode != null) {
            if (apiCaptureMode.equalsIgnoreCase("IMAGE")) {
                mode = CaptureMode.CAPTURE_MODE_IMAGE;
            } else if (apiCaptureMode.equalsIgnoreCase("VIDEO")) {
                mode = CaptureMode.CAPTURE_MODE_VIDEO;
            } else if (apiCaptureMode.equalsIgnoreCase("BOTH")) {
                mode = CaptureMode.CAPTURE_MODE_BOTH;
            } else if (apiCaptureMode.equalsIgnoreCase("CONTINUOUS")) {
                mode = CaptureMode.CAPTURE_MODE_CONTINUOUS;
            }
        }

        return mode;
    }

    /**
     * Only null yields RECORD_MODE_MOTION. "continuous" in any case gives CONTINUOUS, and every
     * other string, even "MOTION" or "", gives TRIGGERED.
     */
    public static RecordMode parseRecordMode(String apiRecordingMode) {
        RecordMode mode = RecordMode.RECORD_MODE_MOTION;

        if (apiRecordingMode != null) {
            if (apiRecordingMode.equalsIgnoreCase("CONTINUOUS")) {
                mode = RecordMode.RECORD_MODE_CONTINUOUS;
            } else {
                // triggered...
                mode = RecordMode.RECORD_MODE_TRIGGERED;
            }
        }

        return mode;
    }

    /**
     * checkQuality controls whether quality counts. For example, with VIDEO, TRIGGERED and
     * QUALITY_UNKNOWN, this returns true when checkQuality is false and false when it is true.
     */
    public boolean isConfigured(boolean checkQuality) {
        return captureMode != null &&
                captureMode != CaptureMode.CAPTURE_MODE_UNKNOWN &&
                recordMode != null &&
                ((quality != null && quality != CameraQuality.QUALITY_UNKNOWN)
                    || !checkQuality);
    }
}
