/*
 * Holds one camera's settings as a raw key-value map, a list of profile maps and a StorageConfig
 * built from those settings. Getters resolve most keys from app string resources through
 * SessionManager's context. The cloud recording state lives under the literal key cloud_event as a
 * JSON string produced by RecordingConfig. The two filling constructors and update build
 * capabilities and then call updateCloudEvent, which creates cloud_event only when it is absent.
 * update also rewrites cloud_event whenever record_mode or camera_quality is set.
 */
package app.camera.add;

import android.content.res.Resources;
import android.util.Log;

import app.camera.session.SessionManager;
import app.recording.RecordingConfig;
import app.recording.RecordingConfig.StorageLocation;
import app.storage.StorageConfig;
import app.camera.snapshot.SnapshotManager;
import app.ids.StringResources;
import app.ref.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CameraSettings {

    /**
     * Values are stored as Object, but nearly every reader casts them to String, so a non-String
     * value makes those getters throw ClassCastException.
     */
    public HashMap<String, Object> values = new HashMap<String, Object>();
    public ArrayList<JsonMap> profiles = new ArrayList<JsonMap>();
    /**
     * Stays null after the no-argument constructor until update runs.
     */
    public StorageConfig capabilities = null;

    /**
     * Both maps are copied entry by entry, so later changes to the caller's maps don't reach this
     * object, though the entries' values are shared. capabilities is built from the caller's map
     * before updateCloudEvent writes into values, so that StorageConfig never sees a cloud_event
     * created here.
     */
    public CameraSettings (HashMap<String, Object> settings, ArrayList<JsonMap> profiles) {
        values.putAll(settings);
        this.profiles.addAll(profiles);
        this.capabilities = new StorageConfig(settings);
        updateCloudEvent();
    }

    public CameraSettings (HashMap<String, Object> settings){
        values.putAll(settings);
        capabilities = new StorageConfig(settings);
        updateCloudEvent();
    }

    /**
     * Leaves values and profiles empty, capabilities null and cloud_event absent.
     */
    public CameraSettings () {
    }

    /**
     * Splits on commas without trimming: "a,b" gives a and b, "a, b" gives a and " b" with a
     * leading space, "a,b," drops the trailing empty entry, and an empty string gives one empty
     * label. A missing key gives an empty list.
     */
    public ArrayList<String> getLabelList() {
        ArrayList<String> result = new ArrayList<String>();
        String labelsStr = (String) values.get(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_labels));
        if (labelsStr == null) {
            return result;
        }
        String[] labels = labelsStr.split(",");

        result = new ArrayList<String>(Arrays.asList(labels));
        return result;
    }

    /**
     * Reads a JSON object stored as a string under a resource-named key and turns each entry of
     * its quality array into a map whose _value and _identifier both hold that entry. Any
     * exception, including org.json's JSONException when the array key is missing, is printed, and
     * the list built so far is returned, so the result can be empty or partial.
     */
    public List<HashMap<String, Object>> getSupportedQualities() {

        List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();

        try {

            org.json.JSONObject qualitySupport = parseJson(SessionManager.instance.context.getResources().getString(StringResources.json_field_quality_support));
            if (qualitySupport != null) {
                org.json.JSONArray qualities = qualitySupport.getJSONArray(SessionManager.instance.context.getResources().getString(StringResources.json_field_supported_quality_array_key));
                if (qualities != null) {
                    for (int i = 0; i < qualities.length(); ++i) {
                        String qualityFormat = qualities.getString(i);
                        HashMap<String, Object> qualitySetting = new HashMap<String, Object>();
                        qualitySetting.put("_value", qualityFormat);
                        qualitySetting.put("_identifier", qualityFormat);
                        result.add(qualitySetting);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Parsed afresh on each call; null when the key is absent.
     */
    public org.json.JSONObject getCapabilities() {
        return parseJson(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_capabilities));
    }

    /**
     * The stored value must be a String, and AppUtils.parseJson must return a JSONObject;
     * otherwise a ClassCastException reaches the caller.
     */
    public final org.json.JSONObject parseJson(String key) {
        org.json.JSONObject result = null;
        String jsonString = (String) values.get(key);
        if (jsonString != null) {
            result = (org.json.JSONObject) AppUtils.INSTANCE.parseJson(jsonString);
        }
        return result;
    }

    public String getHash() {
        return (String) values.get(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_hash));
    }

    public String getLiveHostname() {
        return (String) values.get(SessionManager.instance.context.getResources().getString(StringResources.json_field_live_hostname));
    }

    public String getName() {
        return (String) values.get(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_name));
    }

    public String getType() {
        return (String) values.get(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_type));
    }

    public String getModel() {
        return (String) values.get(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_model));
    }

    public String getPassword() {
        return (String) values.get(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_password));
    }

    public String getVendor() {
        return (String) values.get(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_manufacturer));
    }

    /**
     * Case-sensitive substring test: a mapping of "MJPEG" or "H264,MJPEG" gives true, "mjpeg"
     * gives false, and a missing mapping gives false.
     */
    public boolean isMjpeg() {

        String mapping = (String) values.get(SessionManager.instance.context.getResources().getString(StringResources.json_field_live_mapping));
        boolean result = mapping != null && mapping.contains("MJPEG");

        return result;
    }

    /**
     * Serializes only two entries, the camera hash and the schedule hash. Returns null when the
     * hash is missing or empty, writes an empty string when the schedule hash is missing, and on
     * any exception logs it and returns null.
     */
    public String toJsonString() {

        String result = null;
        Resources r = SessionManager.instance.context.getResources();

        try {
            org.json.JSONObject json = new org.json.JSONObject();

            String key = r.getString(StringResources.json_field_camera_hash);
            String value = (String) values.get(key);
            if (value == null || value.length() < 1) {
                return null;
            }

            AppUtils.INSTANCE.putValue(json, false, key, value);

            key = r.getString(StringResources.json_field_schedule_hash);
            value = (String) values.get(key);
            if (value == null) {
                value = "";
            }
            AppUtils.INSTANCE.putValue(json, false, key, value);

            result = json.toString();

        } catch (Exception ex) {
            Log.i("CameraSettings", ex.toString());
            return null;
        }

        return result;

    }

    /**
     * Only an object of exactly this class can be equal, so subclasses never match. The value maps
     * are compared with AppUtils.mapsEqual; profiles and capabilities play no part.
     */
    @Override
    public boolean equals(Object object) {

        boolean result = false;

        if (object != null) {

            Class<?> c = object.getClass();

            if (CameraSettings.class == c) {

                CameraSettings test = (CameraSettings) object;
                result = this == object || AppUtils.INSTANCE.mapsEqual(this.values, test.values);

            }

        }

        return result;

    }

    /**
     * Derived only from values: 31 plus the hash of values, or 31 when values is null.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((values == null) ? 0 : values.hashCode());
        return result;
    }

    /**
     * The list and each map are new, but HashMap.clone is shallow, so the values inside each
     * copied profile are still shared with profiles.
     */
    public ArrayList<JsonMap> copyProfiles() {
        ArrayList<JsonMap> result = new ArrayList<JsonMap>();
        for (JsonMap m : profiles) {
            result.add((JsonMap) m.clone());
        }
        return result;
    }

    @Override
    public String toString() {
        return values.toString();
    }

    /**
     * Chooses by the enum constant's ordinal, so reordering the constants of
     * SnapshotManager.ImageSize changes which sizes get a quality path.
     */
    public String getQualityFor(SnapshotManager.ImageSize size) {

        String result = null;

        // Only the first two image sizes carry a quality path
        switch (size.ordinal()) {
            case 0:
            case 1:
                result = getQuality();
                break;
            default:
                break;
        }

        return result;

    }

    /**
     * A null value removes the key instead of storing null, so getValue returns null for that key
     * either way.
     */
    public void setValue(String key, String value) {

        if (value == null){
            values.remove(key);
        } else {
            values.put(key, value);
        }

    }

    public String getValue(String key) {
        return (String) values.get(key);
    }

    /**
     * Returns a new map with the same entries; the values themselves are shared.
     */
    public HashMap<String, Object> toMap() {

        HashMap<String, Object> result = new HashMap<String, Object>();

        for (String key : values.keySet()) {
            result.put(key, values.get(key));
        }

        return result;
    }

    /**
     * Gets a new RecordingConfig instance.
     * @param storage The storage location to get the config for.
     * @return A new RecordingConfig instance.
     */
    public RecordingConfig getCloud(StorageLocation storage) {
        // A stored value that isn't a String throws ClassCastException; an absent key hands null
        // to RecordingConfig.
        String key = storage.eventFolder();
        // When the key is present, the config is built from the stored value and tagged with the
        // requested storage.
        return values.containsKey(key)
                ? new RecordingConfig((String) values.get(key), storage)
                : new RecordingConfig(null, storage);
    }

    /**
     * Updates the camera values from the given config and rebuilds the cloud event.
     * @param config The values to set; a null value removes the key.
     */
    public void update(HashMap<String, Object> config) {

        // Keys are visited in HashMap order. A null value deletes that key and skips the
        // cloud_event rebuild. Any other value is stored first, and only record_mode or
        // camera_quality go on to rebuild cloud_event.
        for (String key : config.keySet()) {

            if (config.get(key) != null) {
                values.put(key, config.get(key));
            } else {
                values.remove(key);
                continue;
            }

            RecordingConfig cloudEvent = null;

            // Matched ignoring case, so Record_Mode also triggers the rebuild. When config carries
            // cloud_event, the rebuild starts from that string and sets only the record mode.
            // Otherwise it starts from the stored cloud_event, or an empty string, and applies
            // each of record_mode, camera_quality and capture_mode that config supplies.
            if(key.equalsIgnoreCase("record_mode")){
                if(config.get("cloud_event") != null){
                    cloudEvent = new RecordingConfig((String)config.get("cloud_event"), StorageLocation.STORAGE_CLOUD);
                    cloudEvent.recordMode = RecordingConfig.parseRecordMode((String) config.get(key));
                }
                else{
                    cloudEvent = new RecordingConfig(values.get("cloud_event") != null ? (String) values.get("cloud_event") : "",StorageLocation.STORAGE_CLOUD);
                    if(config.get("record_mode")!= null)
                        cloudEvent.recordMode = RecordingConfig.parseRecordMode((String) config.get("record_mode"));
                    if(config.get("camera_quality") != null)
                        cloudEvent.quality = RecordingConfig.parseQuality((String) config.get("camera_quality"));
                    // With no capture_mode in config, a continuous record mode forces video
                    // capture; any other record mode keeps the capture mode parsed from the
                    // existing cloud_event.
                    if(config.get("capture_mode") == null ){
                        if(cloudEvent.recordMode == RecordingConfig.RecordMode.RECORD_MODE_CONTINUOUS)
                            cloudEvent.captureMode = RecordingConfig.CaptureMode.CAPTURE_MODE_VIDEO;
                    }
                    else{
                        cloudEvent.captureMode = RecordingConfig.parseCaptureMode((String) config.get("capture_mode"));
                    }

                }

            }
            else if(key.equalsIgnoreCase("camera_quality")){

                // Mirrors the record_mode branch, except that a supplied cloud_event gets only its
                // quality set.
                if(config.get("cloud_event") != null){
                    cloudEvent = new RecordingConfig((String)config.get("cloud_event"), StorageLocation.STORAGE_CLOUD);
                    cloudEvent.quality =  RecordingConfig.parseQuality((String)config.get(key));
                }
                else{
                    cloudEvent = new RecordingConfig(values.get("cloud_event") != null ? (String) values.get("cloud_event") : "",StorageLocation.STORAGE_CLOUD);
                    if(config.get("record_mode")!= null)
                        cloudEvent.recordMode = RecordingConfig.parseRecordMode((String) config.get("record_mode"));
                    if(config.get("camera_quality") != null)
                        cloudEvent.quality = RecordingConfig.parseQuality((String) config.get("camera_quality"));
                    if(config.get("capture_mode") == null ){
                            if(cloudEvent.recordMode == RecordingConfig.RecordMode.RECORD_MODE_CONTINUOUS)
                                cloudEvent.captureMode = RecordingConfig.CaptureMode.CAPTURE_MODE_VIDEO;
                    }
                    else{
                        cloudEvent.captureMode = RecordingConfig.parseCaptureMode((String) config.get("capture_mode"));
                    }

                }
            }
            else {
                // Keys other than these two are stored above but leave cloud_event untouched.
                continue;
            }
            // cloudEvent is non-null here because both branches above assign it in every path that
            // reaches this line.
            values.put("cloud_event", cloudEvent.toJson().toString());
        }
        // Runs once, after all keys. updateCloudEvent only acts if cloud_event is now absent, for
        // example when config mapped cloud_event to null and no record_mode or camera_quality
        // rebuild wrote it back.
        this.capabilities = new StorageConfig(this.values);
        updateCloudEvent();

    }

    /**
     * Returns null when json is null, the key is missing or the lookup throws; otherwise the
     * value's toString, so the number 5 becomes "5" and JSONObject.NULL becomes "null".
     */
    public String getJsonValue(org.json.JSONObject json, String key) {

        String result = null;

        Object o = null;
        if (json != null && json.has(key)) {
            try {
                o = json.get(key);
            } catch (Exception e) {}
        }

        if (o != null) {
            result = o.toString();
        }

        return result;
    }

    /**
     * Creates the cloud_event value from the camera values
     * when no cloud event is set.
     */
    public final void updateCloudEvent(){

        // Only fills in an absent cloud_event, so an existing one is never overwritten here.
        // enabled is true only when camera_status is exactly "ENABLED". Quality is read through
        // the resource-named quality key, while capture and record mode come from the literal keys
        // capture_mode and record_mode.
        if((String)values.get("cloud_event") == null) {

            RecordingConfig cloudEvent = new RecordingConfig((String) values.get("cloud_event"), StorageLocation.STORAGE_CLOUD);

            String status = (String) values.get("camera_status");
            cloudEvent.enabled =  status != null ? status.equals("ENABLED"):false;
            cloudEvent.quality = RecordingConfig.parseQuality(getQuality());
            cloudEvent.captureMode = RecordingConfig.parseCaptureMode((String) values.get("capture_mode"));
            cloudEvent.recordMode = RecordingConfig.parseRecordMode((String) values.get("record_mode"));
            values.put("cloud_event", cloudEvent.toJson().toString());
        }
    }

    public final String getCameraStatus(){
        return (String) values.get("camera_status");
    }

    public final String getQuality(){
        return getValue(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_quality));
    }

}
