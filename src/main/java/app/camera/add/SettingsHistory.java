/*
 * Keeps one settings map per step in a SparseArray keyed by an int index, whose keys stay sorted
 * ascending. Writes go to a step's map, which is created on first use, and a null value removes
 * the key. find walks from the highest key down, so later steps shadow earlier ones, while
 * buildConfig and getAll merge in ascending order, so later steps overwrite earlier keys.
 */
package app.camera.add;

import android.content.Context;
import android.util.SparseArray;

import app.ids.StringResources;

import java.util.HashMap;
import java.util.Map;

public class SettingsHistory extends SparseArray<HashMap<String, Object>> {


    public SettingsHistory() {
    }

    ///<editor-fold desc="Settings Operations">

    public void putAllSettings(HashMap<String, Object> settings, int index) {

        for (Map.Entry<String, Object> entry : settings.entrySet()) {
            putSetting(entry.getKey(), entry.getValue(), index);
        }

    }

    public org.json.JSONObject getVideoQuality() {
        return (org.json.JSONObject) find("video_quality");
    }

    public void setVideoQuality(org.json.JSONObject quality) {
        putSetting("video_quality", quality, size() - 1);
    }

    public org.json.JSONArray getVideoQualityCapabilities() {
        return (org.json.JSONArray) find("video_quality_capabilities");
    }

    /**
     * Remove all settings above this index.
     * @param index Settings with a key greater than this are removed
     */
    public void removeAbove(Integer index) {

        // Walks positions from the end, so removeAt never shifts an entry that hasn't been visited
        // yet. Example: with keys 0, 1 and 3, an index of 1 removes only key 3.
        int keyIndex = size() - 1;
        while (keyIndex >= 0) {
            if (index < keyAt(keyIndex)) {
                removeAt(keyIndex);
            }
            --keyIndex;
        }

    }

    public void putSetting(String key, Object value, int index) {

        HashMap<String, Object> settings = (HashMap<String, Object>) get(index);
        if (settings == null) {
            settings = new HashMap<String, Object>();
            put(index, settings);
        }
        if (value == null){
            settings.remove(key);
        } else {
            settings.put(key, value);
        }
    }

    /**
     * index is a position, not a key. Past the end this returns a new empty map; otherwise it
     * returns the stored map itself, so changes to it change the history.
     */
    public HashMap<String, Object> getSettingsAt(int index) {

        HashMap<String, Object> result = new HashMap<String, Object>();

        if (index < size()) {
            result = valueAt(index);
        }

        return result;
    }

    /**
     * Returns the value from the highest-keyed step that holds the key, or null if none does;
     * setting index to -1 ends the loop after that match.
     */
    public Object find(String key) {

        Object result = null;
        int index = size() - 1;

        while (index >= 0) {
            HashMap<String, Object> s = valueAt(index);
            if (s.containsKey(key)) {
                result = s.get(key);
                index = -1;
            }
            --index;
        }

        return result;
    }

    ///</editor-fold>

    /**
     * Build a map containing all the settings
     * up to the specified index.
     * @param endingIndex All settings after this point will not be included
     */
    public HashMap<String, Object> buildConfig(Context context, int endingIndex) {
        HashMap<String, Object> result = new HashMap<String, Object>();

        int index = 0;
        // Keys are sorted, so the loop stops at the first key that isn't below endingIndex.
        // Example: with keys 0, 1 and 2, an endingIndex of 2 merges steps 0 and 1.
        while (index < size() && keyAt(index) < endingIndex) {
            HashMap<String, Object> s = valueAt(index);
            if (s != null) {
                result.putAll(s);
            }
            ++index;
        }
        // These two entries are written after the merge, so they override any value the steps held
        // for the same keys.
        result.put(context.getResources().getString(StringResources.json_field_auto_config), "0");
        result.put(context.getResources().getString(StringResources.json_field_cloud_storage_only), "1");
        return result;
    }

    public HashMap<String, Object> getAll() {
        HashMap<String, Object> settings = new HashMap<String, Object>();

        int index = 0;
        while (index < size()) {
            HashMap<String, Object> map = valueAt(index);
            if (map != null) {
                settings.putAll(map);
            }
            ++index;
        }

        return settings;
    }
}
