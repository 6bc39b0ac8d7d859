/*
 * Turns per-camera-type analytic descriptions into Analytic and field objects, and reads and
 * writes the values behind them in a shared config object, exchanged with a server over GET or
 * PUT. getAnalytics walks the camera type's "analytics" JSON, prunes nested field arrays with
 * filterFieldArray, and keeps only analytics enabled in the camera settings. Each Analytic builds
 * its fields through createField. Field values are looked up in config under the analytic's type
 * name, so config must be loaded before any getFieldValue, setFieldValue or getAnalyticJson call.
 * EdgeAnalyticTask runs the request and reports back through onRequestResult, which hands the
 * outcome to the listener held in listenerRef once and then clears it.
 */
package com.fenvotor.android.Managers.Camera.edge_analytic_manager;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;
import app.ids.StringResources;
import app.camera.session.SessionManager;
import app.camera.add.Camera2;
import app.ui.motionareas.MotionAreasFragment;
import app.ref.AppUtils;
import app.ref.ObjectHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import static shared.support.json.util.JsonHelper.copyArray;
import static shared.support.json.util.JsonHelper.getBoolean;
import static shared.support.json.util.JsonHelper.getInteger;
import static shared.support.json.util.JsonHelper.getJsonArray;
import static shared.support.json.util.JsonHelper.getJsonObject;
import static shared.support.json.util.JsonHelper.getJsonObjectAt;
import static shared.support.json.util.JsonHelper.getString;
import static shared.support.json.util.JsonHelper.getValue;
import static shared.support.json.util.JsonHelper.isValidForCamera;
import static shared.support.json.util.JsonHelper.logValue;
import static shared.support.json.util.JsonHelper.setObjectAt;
import static shared.support.json.util.JsonHelper.setValue;

/**
 * Single shared manager; the nested non-static field and analytic classes reach back into it for
 * createField and the value accessors.
 */
public class EdgeAnalyticManager implements EdgeAnalyticListener
{
    /**
     * Widget kinds of a field, chosen by getFieldType from the field JSON's "type" string; NONE
     * covers a missing or unrecognised type.
     */
    public enum FieldType
    {
        NONE,
        CHECKBOX,
        RANGE,
        ORDERED_LIST,
        HIDDEN,
        AREA,
        BUTTON,
        LIST,
        LIST_MULTI_SELECT,
    }

    /**
     * Analytic kinds, mapped from JSON by Analytic.getType and back to names by getTypeName. The
     * ordinal is written into parcels, so reordering constants breaks parcels written before the
     * change.
     */
    public enum AnalyticType
    {
        NONE,
        MOTION,
        IVA,
        TAMPERING,
        SOUND,
        AUDIO,
        DEFOCUS,
        FOG,
        SHOCK,
        AUTO,
        FACE,
    }

    /**
     * One field description: the analytic type it belongs to plus the raw JSON that defines its
     * name, label and widget type.
     */
    public static class EdgeAnalyticField implements Parcelable
    {
        public AnalyticType type;

        public JSONObject json;

        public EdgeAnalyticField(AnalyticType type, JSONObject json)
        {
            this.type = type;
            this.json = json;
        }

        /**
         * "multilist" maps to LIST_MULTI_SELECT, and any other unknown or missing "type" gives
         * NONE. For example {"type":"range"} gives RANGE.
         */
        public FieldType getFieldType()
        {
            FieldType result = FieldType.NONE;
            String string = getString(json, "type");
            if(string != null)
                if(string.equals("checkbox"))
                    result = FieldType.CHECKBOX;
                else if(string.equals("range"))
                    result = FieldType.RANGE;
                else if(string.equals("list"))
                    result = FieldType.LIST;
                else if(string.equals("multilist"))
                    result = FieldType.LIST_MULTI_SELECT;
                else if(string.equals("ordered_list"))
                    result = FieldType.ORDERED_LIST;
                else if(string.equals("hidden"))
                    result = FieldType.HIDDEN;
                else if(string.equals("area"))
                    result = FieldType.AREA;
                else if(string.equals("button"))
                    result = FieldType.BUTTON;
            return result;
        }

        public String getName()
        {
            return getString(json, "name");
        }

        public String getLabel()
        {
            return getString(json, "label");
        }

        /**
         * Always rebuilds the base EdgeAnalyticField, so a list, area or zone subclass comes back
         * from a parcel as a plain field.
         */
        public static final Parcelable.Creator CREATOR
                = new Parcelable.Creator() {
            @Override
            public EdgeAnalyticField createFromParcel(Parcel in) {
                return new EdgeAnalyticField(in);
            }

            @Override
            public EdgeAnalyticField[] newArray(int size) {
                return new EdgeAnalyticField[size];
            }
        };

        /**
         * Creates a new EdgeAnalyticField from a parcel
         *
         * @param in Parcel object to read the EdgeAnalyticField from
         */
        public EdgeAnalyticField(Parcel in) {
            // Rebuilds the type from the ordinal written by writeToParcel; an ordinal outside the
            // enum throws.
            type = AnalyticType.values()[in.readInt()];
            // A string that fails to parse is ignored, leaving json null.
            try { json = new JSONObject(in.readString()); } catch (Exception t) {}
        }

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel ds, int flags) {
            ds.writeInt(type.ordinal());
            ds.writeString(json.toString());
        }
    }

    /**
     * Created by createField for both "list" and "multilist" descriptions.
     */
    public class EdgeAnalyticField_List extends EdgeAnalyticField
    {
        public ArrayList<EdgeAnalyticField> items = null;

        public EdgeAnalyticField_List(AnalyticType type, JSONObject json)
        {
            super(type, json);
        }
    }

    /**
     * A single zone entry of an area field, carrying its own colour and rectangle.
     */
    public class EdgeAnalyticField_Zone extends EdgeAnalyticField
    {
        public EdgeAnalyticField_Zone(AnalyticType type, JSONObject json)
        {
            super(type, json);
        }

        /**
         * Returns 0 when "color" is absent; Color.parseColor throws on a string it cannot parse.
         */
        public int getColor()
        {
            int result = 0;
            String colorString = getString(json, "color");
            if(colorString != null)
                result = Color.parseColor(colorString);
            return result;
        }

        /**
         * Needs all four corners as integers, otherwise null; x0,y0,x1,y1 become left, top, right,
         * bottom.
         */
        public Rect getRect()
        {
            Rect result = null;
            Integer x0 = getInteger(json, "x0");
            Integer y0 = getInteger(json, "y0");
            Integer x1 = getInteger(json, "x1");
            Integer y1 = getInteger(json, "y1");
            if(x0 != null && y0 != null && x1 != null && y1 != null)
                result = new Rect(x0, y0, x1, y1);
            return result;
        }
    }

    /**
     * Area field whose "zone" array describes the zones, while the live zone values sit in the
     * field's value array in config.
     */
    public class EdgeAnalyticField_Area extends EdgeAnalyticField
    {
        public ArrayList<EdgeAnalyticField_Zone> zones = null;

        /**
         * Built once from the definition's "zone" array and cached; later edits to json are not
         * seen, and a missing array gives an empty list.
         */
        public List<EdgeAnalyticField_Zone> getZones()
        {
            if(zones == null)
            {
                zones = new ArrayList<EdgeAnalyticField_Zone>();
                JSONArray array = getJsonArray(json, "zone");
                if(array != null)
                    for(int i=0; i<array.length(); i++)
                    {
                        JSONObject item = getJsonObjectAt(array, i);
                        EdgeAnalyticField_Zone zone = new EdgeAnalyticField_Zone(type, item);
                        zones.add(zone);
                    }
            }
            return zones;
        }

        /**
         * Builds fields from the "field" array of the zone definition at index, skipping entries
         * createField rejects; an index past the end gives an empty list.
         */
        public List<EdgeAnalyticField> getZoneFields(int index)
        {
            ArrayList<EdgeAnalyticField> result = new ArrayList<EdgeAnalyticField>();
            if(index < getZones().size())
            {
                EdgeAnalyticField_Zone zone = getZones().get(index);
                JSONArray array = getJsonArray(zone.json, "field");
                // A zone without a "field" array yields no fields.
                if(array != null)
                for(int i=0; i<array.length(); i++)
                {
                    JSONObject item = getJsonObjectAt(array, i);
                    EdgeAnalyticField field = EdgeAnalyticManager.this.createField(type, item);
                    if(field != null)
                        result.add(field);
                }
            }
            return result;
        }

        /**
         * Looks in the zone's own JSON first and only then in the zone's field definitions, taking
         * their "value". The loop does not stop at a match, so with two fields of the same name
         * the last one wins.
         */
        public Object getZoneFieldValue(EdgeAnalyticField_Zone zone, int zoneIndex, String name)
        {
            Object result = getValue(zone.json, name);
            if(result == null)
            {
                List<EdgeAnalyticField> zoneFields = getZoneFields(zoneIndex);
                for(EdgeAnalyticField field : zoneFields)
                    if(field.getName().equals(name))
                        result = getValue(field.json, "value");
            }
            return result;
        }

        /**
         * Edits the zone object, then writes a copy of the whole value array back through
         * setFieldValue, with the zone at the same index.
         */
        public void setZoneEnabled(int zoneIndex, boolean enabled)
        {
            JSONObject zone = getZoneJson(zoneIndex);
            setValue(zone, "enabled", enabled);
            // With no outer field and index 0, the value sits directly under this field's name in
            // the analytic's config section.
            JSONArray value = (JSONArray)EdgeAnalyticManager.this.getFieldValue(this, null, 0);
            JSONArray array = copyArray(value);
            setObjectAt(array, zoneIndex, zone);
            // setFieldValue writes only if the key already exists in the analytic's config
            // section.
            EdgeAnalyticManager.this.setFieldValue(this, array, null, 0);
        }

        public boolean isZoneEnabled(int zoneIndex)
        {
            JSONObject json = getZoneJson(zoneIndex);
            return getBoolean(json, "enabled");
        }

        /**
         * Reads zone zoneIndex from the field's current value, which must be a JSON array; an
         * index past the end gives null.
         */
        public JSONObject getZoneJson(int zoneIndex)
        {
            JSONObject result = null;
            JSONArray array = (JSONArray)EdgeAnalyticManager.getInstance().getFieldValue(this, null, 0);
            if(zoneIndex < array.length())
                result = getJsonObjectAt(array, zoneIndex);
            return result;
        }

        /**
         * Stores the rectangle as x0, y0, x1, y1 (left, top, right, bottom) in the zone, then
         * writes the array back the same way as setZoneEnabled.
         */
        public void setZoneRect(int zoneIndex, Rect newRect)
        {
            JSONObject zone = getZoneJson(zoneIndex);
            setValue(zone, "x0", newRect.left);
            setValue(zone, "y0", newRect.top);
            setValue(zone, "x1", newRect.right);
            setValue(zone, "y1", newRect.bottom);
            JSONArray value = (JSONArray)EdgeAnalyticManager.this.getFieldValue(this, null, 0);
            JSONArray array = copyArray(value);
            setObjectAt(array, zoneIndex, zone);
            EdgeAnalyticManager.this.setFieldValue(this, array, null, 0);
        }

        /**
         * Reads back the corners written by setZoneRect; each must be an Integer or the cast
         * throws, and any missing corner gives null.
         */
        public Rect getZoneRect(int zoneIndex)
        {
            Rect result = null;
            JSONObject zone = getZoneJson(zoneIndex);
            Object x0 = getValue(zone, "x0"   );
            Object y0 = getValue(zone, "y0"   );
            Object x1 = getValue(zone, "x1"   );
            Object y1 = getValue(zone, "y1"   );
            if (x0 != null && y0 != null && x1 != null && y1 != null)
                result = new Rect((Integer)x0, (Integer)y0, (Integer)x1, (Integer)y1);
            return result;
        }

        public EdgeAnalyticField_Area(AnalyticType type, JSONObject json)
        {
            super(type, json);
        }
    }

    /**
     * One analytic entry from a camera type's config, giving its type, label, colour and field
     * list.
     */
    public class Analytic
    {
        public JSONObject json;

        public Analytic(JSONObject json)
        {
            this.json = json;
        }

        public String getLabel()
        {
            return getString(json, "label");

        }

        /**
         * Index 0 stands for the analytic itself; for MOTION and IVA, index n above 0 names zone
         * n-1 of the area field. For example, index 2 returns zone 1's label. A negative index
         * gives null.
         */
        public String getZoneLabel(int index)
        {
            String result = null;
            if(index >= 0)
            {
                result = getLabel();
                AnalyticType type = getType();
                switch (type)
                {
                    case MOTION:
                    case IVA:
                        // Other types, and an analytic without an area field, keep the analytic's
                        // own label for every index.
                        if(index > 0)
                        {
                            EdgeAnalyticField_Area area = (EdgeAnalyticField_Area)getFieldByType(FieldType.AREA);
                            if(area != null)
                                result = area.getZones().get(index - 1).getLabel();
                        }
                }
            }
            return result;
        }

        public int getColor()
        {
            int result = 0;
            String colorString = getString(json, "color");
            if(colorString != null)
                result = Color.parseColor(colorString);
            return result;
        }

        /**
         * Same index scheme as getZoneLabel: index 0 or a non-zone type gives the analytic's
         * colour, index 3 on MOTION gives zone 2's colour, and a negative index gives 0.
         */
        public int getZoneColor(int index)
        {
            int result = 0;
            if(index >= 0)
            {
                result = getColor();
                AnalyticType type = getType();
                switch (type)
                {
                    case MOTION:
                    case IVA:
                        if(index > 0)
                        {
                            EdgeAnalyticField_Area area = (EdgeAnalyticField_Area)getFieldByType(FieldType.AREA);
                            if(area != null)
                                result = area.getZones().get(index - 1).getColor();
                        }
                }
            }
            return result;
        }

        /**
         * Unknown or missing "type" strings map to NONE, whose name from getTypeName is null.
         */
        public AnalyticType getType()
        {
            AnalyticType result = AnalyticType.NONE;
            String string = getString(json, "type");
            if(string != null)
            {
                if(string.equals("motion"))
                    result = AnalyticType.MOTION;
                else if(string.equals("iva"))
                    result = AnalyticType.IVA;
                else if(string.equals("tampering"))
                    result = AnalyticType.TAMPERING;
                else if(string.equals("sound"))
                    result = AnalyticType.SOUND;
                else if(string.equals("audio"))
                    result = AnalyticType.AUDIO;
                else if(string.equals("defocus"))
                    result = AnalyticType.DEFOCUS;
                else if(string.equals("fog"))
                    result = AnalyticType.FOG;
                else if(string.equals("shock"))
                    result = AnalyticType.SHOCK;
                else if(string.equals("auto"))
                    result = AnalyticType.AUTO;
                else if(string.equals("face"))
                    result = AnalyticType.FACE;
            }
            return result;
        }

        /**
         * Returns the first field of that widget type in getFields order, or null when none match.
         */
        public EdgeAnalyticField getFieldByType(FieldType type)
        {
            EdgeAnalyticField result = null;
            List<EdgeAnalyticField> fields = getFields();
            for(EdgeAnalyticField field : fields)
            {
                if(field.getFieldType() == type)
                {
                    result = field;
                    break;
                }
            }
            return result;
        }

        /**
         * Builds fresh field objects on each call, so cached zones in an area field last only as
         * long as the caller keeps that object. Entries without a "type" are dropped.
         */
        public List<EdgeAnalyticField> getFields()
        {
            ArrayList<EdgeAnalyticField> result = new ArrayList<EdgeAnalyticField>();
            if(json.has("field"))
            {
                JSONArray array = getJsonArray(json, "field");
                for(int i = 0; i < array.length(); i++)
                {
                    JSONObject item = getJsonObjectAt(array, i);
                    EdgeAnalyticField field = createField(getType(), item);
                    if (field != null)
                        result.add(field);
                }
            }
            return result;
        }

        @Override
        public String toString()
        {
            // This name prefixes the "<name>_analytic" settings key checked in getAnalytics.
            return getTypeName(getType());
        }
    }

    /**
     * Shared instance set by getInstance; the zone helpers reach the manager through it.
     */
    public static EdgeAnalyticManager instance;

    /**
     * Per-camera-type configuration, keyed by the camera settings type; each entry holds an
     * "analytics" object with an "analytic" array.
     */
    public ObjectHashMap cameraConfigs = null;
    /**
     * Current values keyed by analytic type name; getAnalyticJson reads it, and it must be
     * non-null before that is called.
     */
    public JSONObject config = null;
    /**
     * Filled into the request URL by EdgeAnalyticTask.getUrl.
     */
    public String address = null;

    public EdgeAnalyticTask task = null;
    /**
     * Listener for the next request result; onRequestResult clears it, so each listener hears at
     * most one result.
     */
    public WeakReference<ResponseListener> listenerRef;

    /**
     * Created on the first call and reused after that.
     */
    public static EdgeAnalyticManager getInstance()
    {
        if (instance == null)
            instance = new EdgeAnalyticManager();
        return instance;
    }

    /**
     * An analytic is returned only if its camera type has a config and the settings value for
     * "<type>_analytic" is truthy. For example, a motion analytic needs a truthy
     * "motion_analytic". Its "field" array is filtered for the camera first. An unknown type
     * produces the key "null_analytic".
     */
    public List<Analytic> getAnalytics(Camera2 camera)
    {
        ArrayList<Analytic> result = new ArrayList<Analytic>();
        if(cameraConfigs != null && cameraConfigs.containsKey(camera.settings.getType()))
        {
            JSONObject config = getJsonObject(cameraConfigs.get(camera.settings.getType()), "analytics");
            if (config != null && config.has("analytic"))
            {
                JSONArray analytics = getJsonArray(config, "analytic");
                for (int i = 0; i < analytics.length(); i++)
                {
                    JSONObject item = getJsonObjectAt(analytics, i);
                    if (item != null)
                    {
                        if (item.has("field"))
                        {
                            JSONArray array = filterFieldArray(camera, getJsonArray(item, "field"));
                            setValue(item, "field", array);
                        }
                        Analytic analytic = new Analytic(item);
                        String key = String.format("%s_analytic", analytic.toString());
                        if (AppUtils.INSTANCE.isTruthyString(camera.settings.getValue(key)))
                            result.add(analytic);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Keeps the entries that isValidForCamera accepts for this camera, after recursively filtering
     * each entry's "field", "zone" and "option" arrays the same way. Non-object entries are
     * dropped, and an empty input gives an empty array.
     */
    public JSONArray filterFieldArray(Camera2 camera, JSONArray in)
    {
        JSONArray result = new JSONArray();
        // A single-element array has its nested "field", "zone" and "option" arrays filtered and
        // is then checked for validity, like the multi-element branch.
        if(in.length() == 1)
        {
            JSONObject item = getJsonObjectAt(in, 0);
            if(item != null)
            {
                for(String recursiveField : new String[]{"field", "zone", "option"})
                    if(item.has(recursiveField))
                        setValue(item, recursiveField, filterFieldArray(camera, getJsonArray(item, recursiveField)));
                if(!isValidForCamera(item, camera))
                    item = null;
                if(item != null)
                    result.put(item);
            }
        }
        else if(in.length() > 1)
        {
            // Filtering is done before the validity check, so a kept item never carries nested
            // entries that are invalid for the camera.
            for(int i=0; i<in.length(); i++)
            {
                JSONObject item = getJsonObjectAt(in, i);
                if(item != null)
                {
                    ArrayList<String> recursiveFields = new ArrayList<String>();
                    recursiveFields.add("field");
                    recursiveFields.add("zone");
                    recursiveFields.add("option");
                    for(String recursiveField : recursiveFields)
                        if (item.has(recursiveField))
                        {
                            JSONArray newArray = filterFieldArray(camera, getJsonArray(item, recursiveField));
                            setValue(item, recursiveField, newArray);
                        }
                    boolean valid = isValidForCamera(item, camera);
                    if(!valid)
                        item = null;
                    if(item != null)
                        result.put(item);
                }
            }
        }
        return result;
    }

    /**
     * Reads the value named by the first argument's name from the config section of its analytic
     * type. When field is given and the section has an array under field's name, the value is read
     * from element fieldIndex instead. For example, field "zone" with fieldIndex 1 reads
     * config.motion.zone[1][name]. An index past the array's end falls back to the section itself.
     */
    public Object getFieldValue(EdgeAnalyticField analytic, EdgeAnalyticField field, int fieldIndex)
    {
        Object result = null;
        if(analytic != null)
        {
            JSONObject analyticJson = getAnalyticJson(analytic.type);
            if(analyticJson != null)
            {
                // If the section has no key for field's name, the lookup stays at the section
                // level.
                if(field != null && analyticJson.has(field.getName()))
                {
                    JSONArray array = getJsonArray(analyticJson, field.getName());
                    if(array != null && fieldIndex < array.length())
                        analyticJson = getJsonObjectAt(array, fieldIndex);
                }
                // A missing key gives null, which is logged and returned.
                if(analyticJson != null)
                    if(analyticJson.has(analytic.getName()))
                        result = getValue(analyticJson, analytic.getName());
            }
        }
        logValue(result);
        return result;
    }

    /**
     * Resolves the target object exactly as getFieldValue does, then replaces the value only if
     * the key already exists; new keys are never added.
     */
    public void setFieldValue(EdgeAnalyticField analytic, Object newValue, EdgeAnalyticField field, int fieldIndex)
    {
        if(analytic != null)
        {
            JSONObject analyticJson = getAnalyticJson(analytic.type);
            if(analyticJson != null)
            {
                if(field != null && analyticJson.has(field.getName()))
                {
                    JSONArray array = getJsonArray(analyticJson, field.getName());
                    if(array != null && fieldIndex < array.length())
                        analyticJson = getJsonObjectAt(array, fieldIndex);
                }
                if(analyticJson != null)
                    if(analyticJson.has(analytic.getName()))
                        setValue(analyticJson, analytic.getName(), newValue);
            }
        }
    }

    /**
     * Inverse of Analytic.getType; NONE yields null.
     */
    public String getTypeName(AnalyticType type)
    {
        String result = null;
        switch (type)
        {
            case MOTION:
                result = "motion";
                break;
            case IVA:
                result = "iva";
                break;
            case TAMPERING:
                result = "tampering";
                break;
            case SOUND:
                result = "sound";
                break;
            case AUDIO:
                result = "audio";
                break;
            case DEFOCUS:
                result = "defocus";
                break;
            case FOG:
                result = "fog";
                break;
            case SHOCK:
                result = "shock";
                break;
            case AUTO:
                result = "auto";
                break;
            case FACE:
                result = "face";
                break;
        }
        return result;
    }

    /**
     * "area" yields an area field and "list" or "multilist" a list field; any other type string
     * yields a plain field. A missing "type" returns null, which callers skip.
     */
    public final EdgeAnalyticField createField(AnalyticType type, JSONObject json)
    {
        EdgeAnalyticField result = null;
        String fieldTypeString = getString(json, "type");
        if(fieldTypeString != null)
        {
            if(fieldTypeString.equals("area"))
                result = new EdgeAnalyticField_Area(type, json);
            else if(fieldTypeString.equals("list") || fieldTypeString.equals("multilist"))
                result = new EdgeAnalyticField_List(type, json);
            else
                result = new EdgeAnalyticField(type, json);
        }
        return result;
    }

    /**
     * Returns the config section named after the type, or null when config lacks it.
     */
    public JSONObject getAnalyticJson(AnalyticType analyticType)
    {
        JSONObject result = null;
        String typeName = getTypeName(analyticType);
        if(config.has(typeName))
            result = getJsonObject(config, typeName);
        return result;
    }

    /**
     * Wraps the current section as {typeName: section}; this is the PUT request body.
     */
    public final JSONObject createAnalyticJson(AnalyticType analyticType)
    {
        JSONObject result = new JSONObject();
        String typeName = getTypeName(analyticType);
        JSONObject json = getAnalyticJson(analyticType);
        setValue(result, typeName, json);
        return result;
    }

    /**
     * Accepts the whole 2xx range. For example, 204 is true and 300 is false.
     */
    public boolean isSuccessCode(int responseCode)
    {
        return responseCode >= 200 && responseCode < 300;
    }

    /**
     * On success the result and listener go to the main thread through EdgeAnalyticRequestTask. On
     * failure the listener is told directly, with false passed to onLoadResult for GET or
     * onSaveResult for PUT.
     */
    public void onRequestResult(String requestType, EdgeAnalyticTask.TaskResult result)
    {
        boolean isSuccess = result.isSuccess();
        if(isSuccess)
        {
            // Taken and cleared before the hand-off so a later request cannot reuse this listener.
            WeakReference<ResponseListener> listenerRef = this.listenerRef;
            this.listenerRef = null;
            EdgeAnalyticRequestTask task = new EdgeAnalyticRequestTask(this, requestType, result, listenerRef);
            AppUtils.INSTANCE.runOnMainThread(task);
        }
        else
        {
            WeakReference<ResponseListener> listenerRef = this.listenerRef;
            this.listenerRef = null;
            // Failure is reported only when a listener is still referenced.
            ResponseListener listener = listenerRef != null ? listenerRef.get() : null;
            if(listener == null)
                return;
            // Request types other than GET and PUT get no callback on failure.
            if(requestType.equals("EDGE_ANALYTIC_REQUEST_TYPE_GET"))
            {
                listener.onLoadResult(false);
            }
            else if(requestType.equals("EDGE_ANALYTIC_REQUEST_TYPE_PUT"))
            {
                listener.onSaveResult(false);
            }
        }
    }

    /**
     * Receives the outcome of a load (GET) or save (PUT).
     */
    public interface ResponseListener
    {
        void onLoadResult(boolean success);

        void onSaveResult(boolean success);
    }

    /**
     * One request for one analytic type; the request type string selects the HTTP method and
     * whether a body is sent.
     */
    public class EdgeAnalyticTask extends NetworkTask
    {
        public class TaskResult extends NetworkResult
        {
            public JSONObject json;
        }

        public EdgeAnalyticListener owner;
        public String requestType;
        public AnalyticType analyticType;

        @Override
        public NetworkResult createResponse()
        {
            return new TaskResult();
        }

        /**
         * Starts the request at construction; the fields are assigned before execute so getMethod
         * and getRequestBody see them.
         */
        public EdgeAnalyticTask(EdgeAnalyticListener owner, AnalyticType analyticType, String requestType)
        {
            super(Integer.valueOf(0));
            this.owner = owner;
            this.analyticType = analyticType;
            this.requestType = requestType;
            this.execute();
        }

        @Override
        public String getUrl()
        {
            // The URL format from resources takes the API host name and then the manager's
            // address, so address must be set first.
            String format = SessionManager.instance.context.getString(StringResources.EDGE_ANALYTIC_URL);
            return String.format(format, SessionManager.instance.context.getString(StringResources.api_url_host_name), address);
        }

        /**
         * Maps the status code to a result code, and reads the body only on 200.
         */
        @Override
        public ResultCode parseResponse(HttpURLConnection urlConnection) throws IOException
        {
            // Returns null if the current task has been cancelled
            if(isCancelled())
                return null;

            ResultCode result = null;

            // Only 200 counts as SUCCESS here, so other 2xx codes become FAILURE; 401, 403 and 426
            // get their own codes.
            int responseCode = urlConnection.getResponseCode();
            switch (responseCode)
            {
                case 200:
                    result = ResultCode.SUCCESS;
                    break;
                case 403:
                    result = ResultCode.LIMIT_REACHED;
                    break;
                case 401:
                    result = ResultCode.AUTH_FAILURE;
                    break;
                case 426:
                    result = ResultCode.UPGRADE_REQUIRED;
                    break;
                default:
                    result = ResultCode.FAILURE;
                    break;
            }

            // Non-success returns before the body is read, leaving the response's json unset.
            if(result != ResultCode.SUCCESS)
                return result;

            // The parsed body and success code are stored on the shared response object for
            // onPostExecute.
            InputStream responseStream = urlConnection.getInputStream();
            JSONObject json = AppUtils.INSTANCE.parseJsonStream(responseStream);
            ((TaskResult)response).setResponseCode(result);
            ((TaskResult)response).json = json;
            return result;
        }

        @Override
        public void onPostExecute(Object result)
        {
            // The result is expected to be the TaskResult from createResponse.
            EdgeAnalyticTask.TaskResult taskResult = (EdgeAnalyticTask.TaskResult)result;
            if(owner != null)
                ((EdgeAnalyticManager)owner).onRequestResult(requestType, taskResult);
            // Clearing the owner keeps the callback from firing more than once.
            owner = null;
        }

        @Override
        public String getTag()
        {
            return "EdgeAnalyticManagerDataTask";
        }

        /**
         * Unknown request types give a null method.
         */
        @Override
        public String getMethod()
        {
            String result = null;
            if (requestType.equals("EDGE_ANALYTIC_REQUEST_TYPE_GET"))
                result = "GET";
            else if(requestType.equals("EDGE_ANALYTIC_REQUEST_TYPE_PUT"))
                result = "PUT";
            return result;
        }

        /**
         * Only PUT sends a body, built from createAnalyticJson for this task's analytic type;
         * getBytes uses the platform default charset.
         */
        @Override
        public byte[] getRequestBody()
        {
            byte[] result = null;
            if (requestType.equals("EDGE_ANALYTIC_REQUEST_TYPE_PUT"))
            {
                JSONObject putConfig = createAnalyticJson(analyticType);
                if (putConfig != null)
                    result = putConfig.toString().getBytes();
            }
            return result;
        }

        /**
         * Read timeout value handed to the base network task.
         */
        @Override
        public Integer getReadTimeout()
        {
            return 30000;
        }
    }
}
