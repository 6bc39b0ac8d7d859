/*
 * Builds the settings form for one camera type inside a ViewGroup, keeps the values entered there
 * in the settings store inherited from CameraController, and works out whether they differ from a
 * Camera2's saved settings. buildSettingsView either renders the fields of one named section or
 * renders a top-level list of section rows and action rows. It passes each field to addField,
 * which picks the field kind and derives its starting value from the caller's attributes, the
 * settings store or the stored cloud_event recording JSON. addField then either inflates a row or
 * hands back an EntryData. saveSettings collects the form values into the store and starts the
 * queued actions. getChangedAttributes cleans both maps with cleanAttributes and compares them
 * with diffKeys, skipping every name that addField put in hiddenFieldNames.
 */
package app.camera.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.view.CCEditText;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.camera.CCFieldLabel;
import com.fenvotor.android.view.camera.CCFieldListSelectionLabel;
import com.fenvotor.android.view.camera.CCFieldPasswordField;
import com.fenvotor.android.view.camera.CCFieldSlider;
import com.fenvotor.android.view.camera.CCFieldSwitch;
import com.fenvotor.android.view.camera.CCFieldTextField;
import com.fenvotor.android.view.camera.CCSectionLabel;

import app.camera.session.CameraEditAction;
import app.camera.session.SessionManager;
import app.camera.session.UserAccessLevel;
import app.recording.RecordingConfig;
import app.schedule.ScheduleGroup;
import app.camera.xmltasks.EditCameraTask;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.ref.AppUtils;
import app.camera.details.CameraDetailsAdapter.EntryData;
import app.camera.field.CameraFieldState;
import org.json.JSONArray;
import org.json.JSONObject;
import app.log.AppLogger;
import app.util.text.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields such as settings, stepNumber, active, ready, currentAction, pendingActions, cameraTypes
 * and context, and the notify and runNextAction methods, are inherited from CameraController
 * rather than declared here.
 */
public class CameraSettingsView extends CameraController {
    /**
     * reset3 cancels this task with cancel(true) and then clears the reference.
     */
    public EditCameraTask loadTask = null;
    /**
     * addField adds the name of each hidden field whose default value it wrote into the store,
     * with no duplicates. getChangedAttributes treats these names as ignored keys, so hidden
     * defaults never count as user changes.
     */
    public List<String> hiddenFieldNames = new ArrayList<>();

    /**
     * Pairs an inflated row with its label view, so that after the type-specific branch in
     * addField the label can be filled and the row added in one shared step.
     */
    public class RowHolder {
        public View rowView = null;
        public View labelView = null;

        public RowHolder(View rv, View lv) {
            this.rowView = rv;
            this.labelView = lv;
        }
    }

    /**
     * Passes the session manager and context straight through to CameraController.
     */
    public CameraSettingsView(SessionManager manager, Context ctx) {
        super(manager, ctx);
    }

    /**
     * A negative index is ignored, so the previous stepNumber stays in force; stepNumber is the
     * step passed to putAllSettings and putSetting.
     */
    public void setIndex(int index) {
        if (index >= 0)
            stepNumber = index;
    }

    /**
     * Returns each key whose presence or value differs between the two maps, listed at most once.
     * Example: map1 {a:1, b:2} and map2 {b:3, c:4}. The first loop adds a (missing from map2) and
     * b (2 is not equal to 3). The second loop skips b, which is already listed, and adds c
     * (missing from map1), giving a, b and c in HashMap iteration order rather than sorted order.
     */
    public static List<Object> diffKeys(HashMap<String, Object> map1, HashMap<String, Object> map2) {
        List<Object> diff = new ArrayList<>();

        for (Map.Entry<String, Object> pair : map1.entrySet()) {
            Object key = pair.getKey();

            // Values are compared only for keys present in both maps; a key present on one side
            // only is handled by the else branch.
            if (map2.containsKey(key)) {
                Object v1 = map1.get(key);
                Object v2 = map2.get(key);

                // video_quality is compared by its toString form, so a number and a string that
                // print the same count as equal.
                if (key.equals("video_quality")) {
                    v1 = v1.toString();
                    v2 = v2.toString();
                }

                // Two non-null values differ only when equals says so. Exactly one null counts as
                // a difference, and two nulls count as equal.
                if (v1 != null && v2 != null) {
                    if (!v1.equals(v2) && !diff.contains(key))
                        diff.add(key);
                } else if (v1 != null || v2 != null) {
                    if (!diff.contains(key)) {
                        diff.add(key);
                    }
                }
            } else if (!diff.contains(key)) {
                // A key that is absent from the other map always counts as changed.
                diff.add(key);
            }
        }

        // Mirrors the first pass with the roles swapped. Keys present in both maps were already
        // settled above and are skipped by the contains checks, so the real work here is catching
        // keys that exist only in map2.
        for (Map.Entry<String, Object> pair : map2.entrySet()) {
            Object key = pair.getKey();

            if (map1.containsKey(key)) {
                Object v1 = map1.get(key);
                Object v2 = map2.get(key);

                if (key.equals("video_quality")) {
                    v1 = v1.toString();
                    v2 = v2.toString();
                }

                if (v1 != null && v2 != null) {
                    if (!v1.equals(v2) && !diff.contains(key))
                        diff.add(key);
                } else if (v1 != null || v2 != null) {
                    if (!diff.contains(key)) {
                        diff.add(key);
                    }
                }
            } else if (!diff.contains(key)) {
                diff.add(key);
            }
        }

        return diff;
    }

    /**
     * Returns an empty map when camera is null or when the cleaned maps match. If any key differs,
     * it returns the whole cleaned form map, not only the changed keys. Example: ignored ["name"],
     * hidden ["x"], camera {name:A, fps:"10"}, form {name:B, fps:"15", x:"1"}. After removal and
     * cleaning the maps are {fps:"10"} and {fps:"15"}, so the result is {fps:"15"}.
     */
    public HashMap<String, Object> getChangedAttributes(Camera2 camera, List<String> ignoredKeys) {
        HashMap<String, Object> changedAttributes = new HashMap<>();

        if (camera != null) {
            // The caller's list is copied so that appending the hidden field names does not change
            // it.
            List<String> ignoreKeys = new ArrayList<>(ignoredKeys);

            for (String key : hiddenFieldNames) {
                if (!ignoreKeys.contains(key))
                    ignoreKeys.add(key);
            }

            HashMap<String, Object> attrs1 = camera.settings.toMap();
            HashMap<String, Object> attrs2 = this.settings.getAll();

            // Both ignored and hidden keys are removed from both sides before comparing, so
            // neither side can report them as added or removed.
            for (String hiddenKey : ignoreKeys) {
                attrs1.remove(hiddenKey);
                attrs2.remove(hiddenKey);
            }

            // Both sides are normalised the same way, so that recording JSON formatting,
            // notification order and empty values do not show up as changes.
            cleanAttributes(attrs1);
            cleanAttributes(attrs2);

            if (diffKeys(attrs1, attrs2).size() > 0) {
                // The key list is built again here only so the changed keys can be written to the
                // debug log.
                List<Object> diff = diffKeys(attrs1, attrs2);

                AppLogger.log("DEBUG_LOG", "ATTRIBUTES ARE NOT THE SAME -- SAVING: ");
                AppLogger.log("DEBUG_LOG", diff.toString());

                // putAll copies every remaining form attribute, including the unchanged ones.
                changedAttributes.putAll(attrs2);
            }
        }

        return changedAttributes;
    }

    /**
     * Always returns false and inflates nothing; the rows for this controller are built by
     * buildSettingsView.
     */
    @Override
    public boolean inflateLayout(LayoutInflater inflater, ViewGroup group, HashMap<String, Object> attributes) {
        return false;
    }

    /**
     * Normalises the map in place. The three event keys are re-serialised through RecordingConfig
     * and a multi-entry notifications list is sorted. After that, null values are dropped, and so
     * are empty strings and empty lists on every key except notifications.
     */
    public final void cleanAttributes(HashMap<String, Object> attributes) {
        List<String> attributesToRemove = new ArrayList<>();

        // put calls inside this loop only replace values of keys that already exist, which HashMap
        // allows during entrySet iteration. Removals wait until after the loop.
        for (Map.Entry<String, Object> pair : attributes.entrySet()) {
            String key = pair.getKey();
            Object value = pair.getValue();

            // Each event value must be a String holding recording JSON. It is parsed with cloud
            // storage as the default location and written back as RecordingConfig's own toJson
            // output, so both sides of a comparison serialise the same way.
            if (key.equals("cloud_event") || key.equals("nas_event") || key.equals("sd_event")) {
                value = attributes.get(key);

                if (value != null) {
                    RecordingConfig cameraRecordConfig = new RecordingConfig((String)value, RecordingConfig.StorageLocation.STORAGE_CLOUD);
                    attributes.put(key, cameraRecordConfig.toJson().toString());
                }
            } else if (key.equals("notifications")) {
                value = attributes.get(key);

                if (value != null) {
                    // The value must be a comma-separated String. A single entry is left as it is;
                    // with more than one, the entries are sorted and rejoined, for example
                    // "motion,audio" becomes "audio,motion".
                    List<String> notifications = new ArrayList(Arrays.asList(((String)value).split(",")));

                    if (notifications.size() > 1) {
                        Collections.sort(notifications);

                        value = "";

                        for (String notification : notifications) {
                            // A comma is added before every entry except the first, so the joined
                            // string has no leading or trailing comma.
                            if (((String)value).length() > 0)
                                value = StringUtils.concatStrings((String)value, ",");

                            value = StringUtils.concatStrings((String)value, notification);
                        }

                        attributes.put(key, value);
                    }
                }
            }

            // Any null value is removed. For keys other than notifications, an empty String or
            // empty List is removed too, which means an empty notifications string is kept and
            // still takes part in the comparison.
            if (value == null || (!key.equals("notifications") && (value instanceof String && ((String)value).length() <= 0 || value instanceof List && ((List)value).size() <= 0)))
                attributesToRemove.add(key);
        }

        // Removal happens after the iteration because removing during the entrySet loop would
        // throw ConcurrentModificationException.
        for (String key : attributesToRemove)
            attributes.remove(key);
    }

    /**
     * Returns false with no state change when view is null, and also returns false after reporting
     * an error when form collection fails. Otherwise it stores the values at the current
     * stepNumber, queues actions and starts the first one. Returning true means the run has
     * started, not that it has finished.
     */
    public boolean saveSettings(ArrayList<String> actions, ViewGroup view) {
        if (view == null)
            return false;

        // Marks the controller as busy; the error path below clears this flag again together with
        // currentAction.
        active = true;

        HashMap<String, Object> attributes = new HashMap<>();
        String err = collectFormValues(view, attributes);

        // An empty error string counts as success, the same as null.
        if (err != null && err.length() >= 1) {
            active = false;
            currentAction = null;
            notifyErrorMessage(err);
            return false;
        }

        // Values are stored before the actions run, so each action sees the collected form data.
        this.settings.putAllSettings(attributes, stepNumber);
        pendingActions = actions;

        runNextAction();
        return true;
    }

    /**
     * Handles one CameraField. When entryData is null it inflates a row and adds it to viewGroup;
     * otherwise it appends an EntryData for the caller to display. In both cases this happens only
     * when the entry's readOnly flag is true, and that flag is computed below from the field's
     * requirements and options. Hidden fields never produce a row.
     */
    public final void addField(CameraField cameraField, LayoutInflater layoutInflater, ViewGroup viewGroup, HashMap<String, Object> attributes, int stepNumber, List<EntryData> entryData) {
        // A field whose capabilities are not met is dropped before stepNumber is updated.
        if (!capabilitiesMet(cameraField.getCapabilities()))
            return;

        // The caller's step is kept on the instance, so putSetting calls made later in this method
        // and in later saves use it.
        this.stepNumber = stepNumber;
        CameraField fld = cameraField;

        // camera_labels is the only customdatalist handled; any other customdatalist field is
        // dropped. The field is cloned and turned into a multilist whose options are the user's
        // camera labels, with the label id as the value and the label text for display. Cloning
        // keeps the shared field definition unchanged.
        if ("customdatalist".equals(fld.getType())) {
            if (!"camera_labels".equals(fld.getName()))
                return;

            // A user with no camera labels gets no row for this field.
            if (SessionManager.instance.user.getUser().getCameraLabels().size() == 0)
                return;

            fld = fld.clone();

            HashMap<String, Object> attrs = new HashMap<String, Object>();
            attrs.put("type", "multilist");

            List<CameraFieldOption> options = new ArrayList<CameraFieldOption>();

            for (Label label : SessionManager.instance.user.getUser().getCameraLabels())
                options.add(new CameraFieldOption(label.getLabelId(), label.getLabel()));

            attrs.put("options", options);
            fld.setAttributes(attrs);
        }

        // Requirements are checked on fld, which may be the cloned multilist.
        boolean reqsMet = meetsRequirements(fld.getRequirements());

        // A hidden field is never shown. When its requirements are met and its optional wifi
        // pattern matches camera_token, its default value is written into the store at this step
        // and its name is recorded. A field with no pattern always passes the match.
        if ("hidden".equals(fld.getType())) {
            if (reqsMet) {
                String camToken = (String)attributes.get("camera_token");
                String pattern = fld.getWifiRegexStr();
                boolean wifiMatches = true;

                if (pattern != null)
                    wifiMatches = matchesPattern(camToken, pattern);

                if (wifiMatches) {
                    this.settings.putSetting(fld.getName(), fld.getDefaultValue(), this.stepNumber);

                    if (!hiddenFieldNames.contains(fld.getName()))
                        hiddenFieldNames.add(fld.getName());
                }
            }

            // Every hidden field stops here, whether or not a default was written.
            return;
        }

        User user = SessionManager.instance.user.getUser();
        // The starting value comes from the caller's attributes first, then from the settings
        // store, and falls back to "". Example: attributes without fps and a store holding "15"
        // give val "15".
        String val = (String)attributes.get(fld.getName());

        if (val == null)
            val = (String)this.settings.find(fld.getName());

        if (val == null)
            val = "";

        EntryData entry = null;

        // list, md_schedules and multilist fields get a CameraFieldState. Each branch below picks
        // the start values, binds the state and collects the indexes of the options whose value
        // matches a start value.
        if ("list".equals(fld.getType()) || "md_schedules".equals(fld.getType()) || "multilist".equals(fld.getType())) {
            List<Integer> selectedIndexes = new ArrayList<Integer>();
            CameraFieldState fieldState = new CameraFieldState(context);
            // This stays null except for an md_schedules field with recording enabled, and it is
            // passed to every bind call below.
            List<CameraFieldOption> mdStates = null;

            // md_schedules is handled here only when the event manager allows viewing. The block
            // makes sure cloud_event exists and marks the camera DISABLED at step 0 when recording
            // is off. When recording is on, it offers the schedule groups as options, using the
            // hash as the value and the name for display, and preselects the stored schedule hash.
            if ("md_schedules".equals(fld.getType()) && SessionManager.instance.eventManager.canView) {
                RecordingConfig recordingConfig;

                // A missing cloud_event gets a default cloud recording config built from the store
                // and saved with setSetting, so later fields and saves read a value.
                if (this.settings.find("cloud_event") == null) {
                    recordingConfig = new RecordingConfig(RecordingConfig.StorageLocation.STORAGE_CLOUD, true, this.settings);
                    setSetting("cloud_event", recordingConfig.toJson().toString());
                } else {
                    recordingConfig = new RecordingConfig((String)this.settings.find("cloud_event"), RecordingConfig.StorageLocation.STORAGE_CLOUD);
                }

                if (!recordingConfig.enabled)
                    this.settings.putSetting("camera_status", "DISABLED", 0);

                if (recordingConfig.enabled) {
                    mdStates = new ArrayList<CameraFieldOption>();

                    for (ScheduleGroup sg : SessionManager.instance.eventManager.getSchedules())
                        mdStates.add(new CameraFieldOption(sg.hash, sg.name));

                    // A stored schedule hash replaces val as the start value; with no stored hash,
                    // val keeps the value found earlier.
                    String step0StartValue = (String)this.settings.find(context.getResources().getString(StringResources.json_field_schedule_hash));

                    if (step0StartValue != null)
                        val = step0StartValue;
                }
            } else if ("camera_quality".equalsIgnoreCase(fld.getName()) && this.settings.find("cloud_event") != null) {
                // For camera_quality, the stored cloud_event JSON is parsed field by field. Only
                // the quality it yields becomes the start value, set at the end of this branch.
                String step0StartValue = (String)this.settings.find("cloud_event");
                RecordingConfig.StorageLocation storageLocation = RecordingConfig.StorageLocation.STORAGE_CLOUD;
                RecordingConfig.CameraQuality cameraQuality = RecordingConfig.CameraQuality.QUALITY_UNKNOWN;
                RecordingConfig.RecordMode recordMode = RecordingConfig.RecordMode.RECORD_MODE_TRIGGERED;
                RecordingConfig.CaptureMode captureMode = RecordingConfig.CaptureMode.CAPTURE_MODE_VIDEO;
                List<String> mediaTriggers = new ArrayList<String>();

                // An empty cloud_event string skips parsing and keeps the defaults set above.
                if (step0StartValue != null && !step0StartValue.isEmpty()) {
                    Object data = AppUtils.INSTANCE.parseJson(step0StartValue);

                    if (data != null) {
                        try {
                            // A parse result that is not a JSONObject leaves every default in
                            // place.
                            if (data instanceof JSONObject) {
                                JSONObject jsonObj = (JSONObject)data;
                                boolean enabled = jsonObj.has("enabled") ? jsonObj.getBoolean("enabled") : false;

                                // The storage location is matched case-insensitively:
                                // NETWORK_SHARE maps to NAS, SD_CARD maps to SD, and any other
                                // string stays cloud.
                                if (jsonObj.has("storage_location")) {
                                    String storeLoc = jsonObj.getString("storage_location");
                                    storageLocation = RecordingConfig.StorageLocation.STORAGE_CLOUD;

                                    if (storeLoc != null) {
                                        if (storeLoc.equalsIgnoreCase("NETWORK_SHARE"))
                                            storageLocation = RecordingConfig.StorageLocation.STORAGE_NAS;
                                        else if (storeLoc.equalsIgnoreCase("SD_CARD"))
                                            storageLocation = RecordingConfig.StorageLocation.STORAGE_SD;
                                    }
                                }

                                if (jsonObj.has("quality"))
                                    cameraQuality = RecordingConfig.parseQuality(jsonObj.getString("quality"));

                                if (jsonObj.has("record_mode"))
                                    recordMode = RecordingConfig.parseRecordMode(jsonObj.getString("record_mode"));

                                if (jsonObj.has("capture_mode"))
                                    captureMode = RecordingConfig.parseCaptureMode(jsonObj.getString("capture_mode"));

                                // Every element of the media_triggers array is copied as a string,
                                // in array order.
                                if (jsonObj.has("media_triggers")) {
                                    JSONArray triggerArray = jsonObj.getJSONArray("media_triggers");

                                    if (triggerArray != null) {
                                        for (int i = 0; i < triggerArray.length(); i++)
                                            mediaTriggers.add(triggerArray.getString(i));
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // A JSON read error is printed and parsing stops. Values parsed before
                            // the error are kept, and the rest keep their defaults.
                            ex.printStackTrace();
                        }
                    }
                } else {
                    recordMode = RecordingConfig.RecordMode.RECORD_MODE_TRIGGERED;
                    captureMode = RecordingConfig.CaptureMode.CAPTURE_MODE_VIDEO;
                    mediaTriggers = new ArrayList<String>();
                }

                // If nothing set trigger show motion
                if (recordMode == RecordingConfig.RecordMode.RECORD_MODE_TRIGGERED && mediaTriggers.size() < 1)
                    mediaTriggers.add(RecordingConfig.RecordMode.RECORD_MODE_MOTION.label());

                // With no quality key, or when parsing fails first, val becomes the apiName of
                // QUALITY_UNKNOWN.
                val = cameraQuality.apiName();
            }

            // This chain is separate from the one above, so camera_quality and md_schedules fields
            // still reach the bind-and-match code in the final else.
            if ("record_mode".equalsIgnoreCase(fld.getName())) {
                RecordingConfig recordingConfig;

                // As with md_schedules, a missing cloud_event is created with defaults and stored
                // before its record mode is read.
                if (this.settings.find("cloud_event") == null) {
                    recordingConfig = new RecordingConfig(RecordingConfig.StorageLocation.STORAGE_CLOUD, true, this.settings);
                    setSetting("cloud_event", recordingConfig.toJson().toString());
                } else {
                    recordingConfig = new RecordingConfig((String)this.settings.find("cloud_event"), RecordingConfig.StorageLocation.STORAGE_CLOUD);
                }

                // With recording enabled, the start value is the record mode's label; with
                // recording disabled, it is "OFF".
                if (recordingConfig.enabled)
                    val = recordingConfig.recordMode.label();
                else
                    val = "OFF";

                // Each branch binds the state and selects index 0 first; setSelection after the
                // branches applies the computed indexes instead.
                fieldState.bind(fld, mdStates, this.settings, user, true);
                fieldState.selectIndex(0);

                List<CameraFieldOption> cameraFieldOptions = fieldState.options;
                // An empty start value yields no start values, so nothing is matched. A value
                // containing commas is split into several start values.
                String[] startValues = val.length() < 1 ? null : val.split(",");

                // Matching runs only when the field defines options, but it compares against the
                // bound state's options. A stored "MOTION" also selects the option whose value is
                // "TRIGGERED". Example: val "MOTION" with option values OFF, TRIGGERED, CONTINUOUS
                // selects index 1.
                if (fld.getOptions() != null && startValues != null && startValues.length > 0) {
                    for (String sv : startValues) {
                        for (int i = 0; i < cameraFieldOptions.size(); i++) {
                            if (sv.equals(cameraFieldOptions.get(i).getValue())) {
                                selectedIndexes.add(i);
                            } else if (sv.equals("MOTION")
                                    && cameraFieldOptions.get(i).getValue().equals("TRIGGERED")) {
                                selectedIndexes.add(i);
                            }
                        }
                    }
                }
            } else if ("event_triggers".equalsIgnoreCase(fld.getName())) {
                fieldState.bind(fld, mdStates, this.settings, user, true);
                fieldState.selectIndex(0);

                List<CameraFieldOption> cameraFieldOptions = fieldState.options;
                String[] startValues = val.length() < 1 ? null : val.split(",");

                // When cloud_event is stored, the start values come from its media_triggers array
                // and replace the ones taken from val. Example: cloud_event "{}" keeps the
                // triggered default with no triggers, so the rule below adds the motion label and
                // that label becomes the only start value.
                if (this.settings.find("cloud_event") != null) {
                    String step0StartValue = null;

                    step0StartValue = (String)this.settings.find("cloud_event");
                    RecordingConfig.StorageLocation storageLocation = RecordingConfig.StorageLocation.STORAGE_CLOUD;
                    RecordingConfig.CameraQuality cameraQuality = RecordingConfig.CameraQuality.QUALITY_UNKNOWN;
                    RecordingConfig.RecordMode recordMode = RecordingConfig.RecordMode.RECORD_MODE_TRIGGERED;
                    RecordingConfig.CaptureMode captureMode = RecordingConfig.CaptureMode.CAPTURE_MODE_VIDEO;
                    List<String> mediaTriggers = new ArrayList<String>();

                    if (step0StartValue != null && !step0StartValue.isEmpty()) {
                        Object data = AppUtils.INSTANCE.parseJson(step0StartValue);

                        if (data != null) {
                            try {
                                if (data instanceof JSONObject) {
                                    JSONObject jsonObj = (JSONObject)data;
                                    boolean enabled = jsonObj.has("enabled") ? jsonObj.getBoolean("enabled") : false;

                                    if (jsonObj.has("storage_location")) {
                                        String storeLoc = jsonObj.getString("storage_location");
                                        storageLocation = RecordingConfig.StorageLocation.STORAGE_CLOUD;

                                        if (storeLoc != null) {
                                            if (storeLoc.equalsIgnoreCase("NETWORK_SHARE"))
                                                storageLocation = RecordingConfig.StorageLocation.STORAGE_NAS;
                                            else if (storeLoc.equalsIgnoreCase("SD_CARD"))
                                                storageLocation = RecordingConfig.StorageLocation.STORAGE_SD;
                                        }
                                    }

                                    if (jsonObj.has("quality"))
                                        cameraQuality = RecordingConfig.parseQuality(jsonObj.getString("quality"));

                                    if (jsonObj.has("record_mode"))
                                        recordMode = RecordingConfig.parseRecordMode(jsonObj.getString("record_mode"));

                                    if (jsonObj.has("capture_mode"))
                                        captureMode = RecordingConfig.parseCaptureMode(jsonObj.getString("capture_mode"));

                                    if (jsonObj.has("media_triggers")) {
                                        JSONArray triggerArray = jsonObj.getJSONArray("media_triggers");

                                        if (triggerArray != null) {
                                            for (int i = 0; i < triggerArray.length(); i++)
                                                mediaTriggers.add(triggerArray.getString(i));
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        recordMode = RecordingConfig.RecordMode.RECORD_MODE_TRIGGERED;
                        captureMode = RecordingConfig.CaptureMode.CAPTURE_MODE_VIDEO;
                        mediaTriggers = new ArrayList<String>();
                    }

                    // If nothing set trigger show motion
                    if (recordMode == RecordingConfig.RecordMode.RECORD_MODE_TRIGGERED && mediaTriggers.size() < 1)
                        mediaTriggers.add(RecordingConfig.RecordMode.RECORD_MODE_MOTION.label());

                    // The trigger list, including any added motion label, replaces the start
                    // values split from val.
                    startValues = mediaTriggers.toArray(new String[mediaTriggers.size()]);
                }

                if (fld.getOptions() != null && startValues != null && startValues.length > 0) {
                    for (String sv : startValues) {
                        for (int i = 0; i < cameraFieldOptions.size(); i++) {
                            if (sv.equals(cameraFieldOptions.get(i).getValue()))
                                selectedIndexes.add(i);
                        }
                    }
                }
            } else if ("camera_status".equalsIgnoreCase(fld.getName())) {
                // For camera_status, enabled is true only when the stored cloud_event JSON parses
                // and holds "enabled": true. A missing key, a non-object or a parse error leaves
                // it false.
                boolean enabled = false;

                if (this.settings.find("cloud_event") != null) {
                    String step0StartValue = (String)this.settings.find("cloud_event");
                    RecordingConfig.StorageLocation storageLocation = RecordingConfig.StorageLocation.STORAGE_CLOUD;
                    RecordingConfig.CameraQuality cameraQuality = RecordingConfig.CameraQuality.QUALITY_UNKNOWN;
                    RecordingConfig.RecordMode recordMode = RecordingConfig.RecordMode.RECORD_MODE_TRIGGERED;
                    RecordingConfig.CaptureMode captureMode = RecordingConfig.CaptureMode.CAPTURE_MODE_VIDEO;
                    List<String> mediaTriggers = new ArrayList<String>();

                    if (step0StartValue != null && !step0StartValue.isEmpty()) {
                        Object data = AppUtils.INSTANCE.parseJson(step0StartValue);

                        if (data != null) {
                            try {
                                if (data instanceof JSONObject) {
                                    JSONObject jsonObj = (JSONObject)data;
                                    enabled = jsonObj.has("enabled") ? jsonObj.getBoolean("enabled") : false;

                                    if (jsonObj.has("storage_location")) {
                                        String storeLoc = jsonObj.getString("storage_location");
                                        storageLocation = RecordingConfig.StorageLocation.STORAGE_CLOUD;

                                        if (storeLoc != null) {
                                            if (storeLoc.equalsIgnoreCase("NETWORK_SHARE"))
                                                storageLocation = RecordingConfig.StorageLocation.STORAGE_NAS;
                                            else if (storeLoc.equalsIgnoreCase("SD_CARD"))
                                                storageLocation = RecordingConfig.StorageLocation.STORAGE_SD;
                                        }
                                    }

                                    if (jsonObj.has("quality"))
                                        cameraQuality = RecordingConfig.parseQuality(jsonObj.getString("quality"));

                                    if (jsonObj.has("record_mode"))
                                        recordMode = RecordingConfig.parseRecordMode(jsonObj.getString("record_mode"));

                                    if (jsonObj.has("capture_mode"))
                                        captureMode = RecordingConfig.parseCaptureMode(jsonObj.getString("capture_mode"));

                                    if (jsonObj.has("media_triggers")) {
                                        JSONArray triggerArray = jsonObj.getJSONArray("media_triggers");

                                        if (triggerArray != null) {
                                            for (int i = 0; i < triggerArray.length(); i++)
                                                mediaTriggers.add(triggerArray.getString(i));
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        recordMode = RecordingConfig.RecordMode.RECORD_MODE_TRIGGERED;
                        captureMode = RecordingConfig.CaptureMode.CAPTURE_MODE_VIDEO;
                        mediaTriggers = new ArrayList<String>();
                    }

                    // If nothing set trigger show motion
                    if (recordMode == RecordingConfig.RecordMode.RECORD_MODE_TRIGGERED && mediaTriggers.size() < 1)
                        mediaTriggers.add(RecordingConfig.RecordMode.RECORD_MODE_MOTION.label());

                    // When a cloud_event exists but recording is not enabled, camera_status is
                    // written as DISABLED at step 0. Example: cloud_event "{}" gives enabled false
                    // and writes DISABLED. val was read earlier, so this write does not change the
                    // start value matched below.
                    if (!enabled)
                        this.settings.putSetting("camera_status", "DISABLED", 0);
                }

                fieldState.bind(fld, mdStates, this.settings, user, true);
                fieldState.selectIndex(0);

                List<CameraFieldOption> cameraFieldOptions = fieldState.options;
                String[] startValues = val.length() < 1 ? null : val.split(",");

                if (fld.getOptions() != null && startValues != null && startValues.length > 0) {
                    for (String sv : startValues) {
                        for (int i = 0; i < cameraFieldOptions.size(); i++) {
                            if (sv.equals(cameraFieldOptions.get(i).getValue()))
                                selectedIndexes.add(i);
                        }
                    }
                }
            } else {
                // Every other list-type field, including md_schedules and camera_quality, is bound
                // and matched against its start value here.
                fieldState.bind(fld, mdStates, this.settings, user, true);
                fieldState.selectIndex(0);

                List<CameraFieldOption> cameraFieldOptions = fieldState.options;
                String[] startValues = val.length() < 1 ? null : val.split(",");

                if (fld.getOptions() != null && startValues != null && startValues.length > 0) {
                    for (String sv : startValues) {
                        for (int i = 0; i < cameraFieldOptions.size(); i++) {
                            if (sv.equals(cameraFieldOptions.get(i).getValue()))
                                selectedIndexes.add(i);
                        }
                    }
                }
            }

            // A list row is only shown when it offers a choice or has a data source
            List<CameraFieldOption> cameraFieldOptions = fieldState.options;
            // An option list that is null, holds more than one entry, or belongs to an
            // md_schedules field counts as a choice. A list with exactly one option and no data
            // source is therefore flagged false and gets no row.
            boolean hasMultiple = cameraFieldOptions == null || cameraFieldOptions.size() > 1 || "md_schedules".equals(fld.getType());
            boolean hasOptions = hasMultiple || fld.getDatasource() != null;
            // A list field is flagged true only when it has options and its requirements are met.
            boolean readOnly = hasOptions ? reqsMet : false;

            fieldState.setSelection(selectedIndexes);
            
            // A filter names another setting. When that setting is missing from the store, the
            // flag is forced to false and the row is not shown.
            String filter = fld.getFilter();
            
            if (filter != null) {
                String filterValue = (String)this.settings.find(filter);
                // split never returns null, so filterValues is null only when filterValue is null.
                String[] filterValues = filterValue != null ? filterValue.split(",") : null;

                if (filterValue == null || filterValues == null)
                    readOnly = false;
            }

            // The entry carries the possibly cloned field, the start value, the bound state and
            // the flag computed above.
            entry = new EntryData(fld, val, fieldState, readOnly);
        } else {
            // Other field kinds have no option state, and their flag is simply whether their
            // requirements are met.
            entry = new EntryData(fld, val, null, reqsMet);
        }

        // An entry whose flag is false produces nothing in either mode.
        if (entry.readOnly) {
            if (entryData == null) {
                RowHolder holder = null;

                // The row layout is chosen by field type. A type other than text, password, list,
                // md_schedules, multilist, switch or slider leaves holder null, and no row is
                // added.
                if ("text".equals(entry.field.getType())) {
                    View rowView = layoutInflater.inflate(LayoutIds.row_camera_settings_text_field, viewGroup, false);
                    View labelView = rowView.findViewById(ViewIds.row_camera_settings_text_field_label);
                    CCFieldTextField fieldTextField = (CCFieldTextField) rowView.findViewById(ViewIds.row_camera_settings_text_field_field);

                    fieldTextField.setAttributes(entry.field);
                    fieldTextField.setText(entry.fieldType);
                    fieldTextField.setHint(entry.fieldType);

                    holder = new RowHolder(rowView, labelView);
                } else if ("password".equals(entry.field.getType())) {
                    // The password row takes its hint from a string resource instead of from the
                    // entry.
                    View rowView = layoutInflater.inflate(LayoutIds.row_camera_settings_password_field, viewGroup, false);
                    View labelView = rowView.findViewById(ViewIds.row_camera_settings_password_field_label);
                    CCFieldPasswordField fieldPasswordField = (CCFieldPasswordField) rowView.findViewById(ViewIds.row_camera_settings_password_field_field);

                    fieldPasswordField.setAttributes(entry.field);
                    fieldPasswordField.setText(entry.fieldType);
                    fieldPasswordField.setHint(context.getResources().getString(StringResources.camera_password_hint));

                    holder = new RowHolder(rowView, labelView);
                } else if ("list".equals(entry.field.getType()) || "md_schedules".equals(entry.field.getType()) || "multilist".equals(entry.field.getType())) {
                    // The list row shows the bound state through its selection label, and tapping
                    // the row hands this controller and the entry to an OptionClickListener.
                    View rowView = layoutInflater.inflate(LayoutIds.row_camera_settings_list_field, viewGroup, false);
                    View labelView = rowView.findViewById(ViewIds.row_camera_settings_list_field_label);
                    CCFieldListSelectionLabel fieldListSelectionLabel = (CCFieldListSelectionLabel)rowView.findViewById(ViewIds.row_camera_settings_list_field_selection_label);

                    fieldListSelectionLabel.setWrapper(entry.option);
                    fieldListSelectionLabel.updateLabel();
                    rowView.setOnClickListener(new OptionClickListener(this, entry));
                    holder = new CameraSettingsView.RowHolder(rowView, labelView);
                } else if ("switch".equals(entry.field.getType())) {
                    View rowView = layoutInflater.inflate(LayoutIds.row_camera_settings_switch_field, viewGroup, false);
                    View labelView = rowView.findViewById(ViewIds.row_camera_settings_switch_field_label);
                    CCFieldSwitch fieldSwitch = (CCFieldSwitch)rowView.findViewById(ViewIds.row_camera_settings_switch_field_switch);
                    // Switch and slider rows are filled by the inherited bindSwitch and bindSlider
                    // methods.
                    bindSwitch(fieldSwitch, entry.field, entry.fieldType);
                    holder = new CameraSettingsView.RowHolder(rowView, labelView);
                } else if ("slider".equals(entry.field.getType())) {
                    View rowView = layoutInflater.inflate(LayoutIds.row_camera_settings_slider_field, viewGroup, false);
                    View labelView = rowView.findViewById(ViewIds.row_camera_settings_slider_field_label);
                    CCFieldSlider fieldSlider = (CCFieldSlider)rowView.findViewById(ViewIds.row_camera_settings_switch_field_slider);
                    bindSlider(fieldSlider, entry.field, entry.fieldType);
                    holder = new CameraSettingsView.RowHolder(rowView, labelView);
                }

                // The label view in each layout must be a CCFieldLabel for these casts to work. It
                // is labelled from fld, which may be the cloned field.
                if (holder != null) {
                    if (holder.labelView != null) {
                        ((CCFieldLabel)holder.labelView).setLabel(fld.getName(), fld.getIdentifier(), true);
                        ((CCFieldLabel)holder.labelView).setField(fld);
                    }

                    if (holder.rowView != null)
                        viewGroup.addView(holder.rowView);
                }
            } else {
                // In collecting mode the entry is handed back to the caller, and nothing is added
                // to viewGroup.
                entryData.add(entry);
            }
        }
    }

    /**
     * Rebuilds viewGroup from scratch. With a non-empty uniqueIdentifier it renders the fields of
     * the first matching section of that identifier. Without one, it renders the top-level list of
     * sections and action rows.
     */
    public void buildSettingsView(CameraType cameraType, String uniqueIdentifier, ViewGroup viewGroup, Context context, HashMap<String, Object> settings, boolean hasData) {
        if (viewGroup == null)
            return;

        // Views are cleared before the other checks, so an early return still leaves the group
        // empty.
        viewGroup.removeAllViews();

        if (cameraTypes == null || cameraType == null || settings == null)
            return;

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With hasData, the caller's settings are merged into the store at stepNumber before any
        // field reads from the store.
        if (hasData)
            this.settings.putAllSettings(settings, stepNumber);

        User user = SessionManager.instance.user.getUser();
        View row = null;

        // Only the first section that passes the capability and requirement checks is rendered.
        // Every path inside the loop ends in break, and a network section may add FTP rows before
        // stopping.
        if (uniqueIdentifier != null && uniqueIdentifier.length() > 0) {
            List<Section> sections = cameraType.getSectionsForType(uniqueIdentifier);

            for (Section section : sections) {
                if (capabilitiesMetBy(section.getCapabilities(), user) && requirementsMet(section.getRequirements(), this.settings)) {
                    for (CameraField cameraField : section.getFields())
                        addField(cameraField, layoutInflater, viewGroup, settings, stepNumber, null);

                    if (!"network".equals(uniqueIdentifier))
                        break;

                    // The camera type, auto config and cloud-only flags are read from the caller's
                    // settings first, then from the store.
                    String camType = (String)settings.get(context.getResources().getString(StringResources.json_field_camera_type));
                    String autoConfig = (String)settings.get(context.getResources().getString(StringResources.json_field_auto_config));
                    String cloudOnly = (String)settings.get(context.getResources().getString(StringResources.json_field_cloud_storage_only));

                    if (camType == null)
                        camType = (String)this.settings.find(context.getResources().getString(StringResources.json_field_camera_type));

                    if (autoConfig == null)
                        autoConfig = (String)this.settings.find(context.getResources().getString(StringResources.json_field_auto_config));

                    if (cloudOnly == null)
                        cloudOnly = (String)this.settings.find(context.getResources().getString(StringResources.json_field_cloud_storage_only));

                    // No camera type, or one of four listed camera type strings, means no FTP rows
                    // are added.
                    if (camType == null || "AXIS_O3C".equals(camType) || "FOSCAM_P2P".equals(camType) || "AMCREST".equals(camType) || "HILLS".equals(camType))
                        break;

                    // The FTP rows appear when auto config is not truthy or when cloud-only
                    // storage is truthy.
                    if (!AppUtils.INSTANCE.isTruthyString(autoConfig) || AppUtils.INSTANCE.isTruthyString(cloudOnly)) {
                        // The same layout is inflated three times: one row for the server, read
                        // from a string resource, and one each for the user and password, read
                        // from the store. All three are text-selectable.
                        row = layoutInflater.inflate(LayoutIds.row_camera_settings_ftp_text_field, viewGroup, false);

                        CCFieldLabel fieldLabel = (CCFieldLabel)row.findViewById(ViewIds.row_camera_settings_ftp_text_field_label);
                        EditText fieldTextField = (CCEditText)row.findViewById(ViewIds.row_camera_settings_ftp_text_field_field);
                        fieldLabel.setFieldLabelText("ftp_server");
                        fieldTextField.setText(this.context.getResources().getString(StringResources.ftp_server));
                        fieldTextField.setTextIsSelectable(true);
                        viewGroup.addView(row);

                        row = layoutInflater.inflate(LayoutIds.row_camera_settings_ftp_text_field, viewGroup, false);

                        fieldLabel = (CCFieldLabel)row.findViewById(ViewIds.row_camera_settings_ftp_text_field_label);
                        fieldTextField = (CCEditText)row.findViewById(ViewIds.row_camera_settings_ftp_text_field_field);
                        fieldLabel.setFieldLabelText("ftp_user");
                        fieldTextField.setText((String)this.settings.find("ftp_user"));
                        fieldTextField.setTextIsSelectable(true);
                        viewGroup.addView(row);

                        row = layoutInflater.inflate(LayoutIds.row_camera_settings_ftp_text_field, viewGroup, false);

                        fieldLabel = (CCFieldLabel)row.findViewById(ViewIds.row_camera_settings_ftp_text_field_label);
                        fieldTextField = (CCEditText)row.findViewById(ViewIds.row_camera_settings_ftp_text_field_field);
                        fieldLabel.setFieldLabelText("ftp_pass");
                        fieldTextField.setText((String) this.settings.find("ftp_pass"));
                        fieldTextField.setTextIsSelectable(true);
                        viewGroup.addView(row);
                    }

                    break;
                }
            }
        } else {
            // Overview mode walks all sections. A camera_settings section has its fields inlined.
            // Any other section that passes the checks becomes a tappable row that reports its
            // type and identifier.
            List<Section> sections = cameraType.getSections();
            View.OnClickListener sectionClickHandler = null;

            for (Section section : sections) {
                if (capabilitiesMetBy(section.getCapabilities(), user)) {
                    if (requirementsMet(section.getRequirements(), this.settings)) {
                        if ("camera_settings".equals(section.getType())) {
                            for (CameraField cameraField : section.getFields())
                                addField(cameraField, layoutInflater, viewGroup, settings, stepNumber, null);
                        } else {
                            // A new listener is created for each section, and it captures that
                            // loop's section, so each row reports its own section.
                            sectionClickHandler = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    notifyFieldValue(section.getType(), section.getIdentifier());
                                }
                            };

                            row = layoutInflater.inflate(LayoutIds.row_camera_settings_section, viewGroup, false);
                            CCSectionLabel sectionLabel = (CCSectionLabel)row.findViewById(ViewIds.row_camera_settings_section_label);
                            sectionLabel.setSection(section);
                            viewGroup.addView(row);
                            row.setOnClickListener(sectionClickHandler);
                        }
                    }
                }
            }

            // After the sections, optional rows are appended in a fixed order: wireless settings,
            // reconfigure and test. Each is driven by a truthy flag in the store. A
            // delete-all-media row for admins comes last.
            String wifiSupported = (String)this.settings.find(this.context.getResources().getString(StringResources.json_field_wifi_supported));

            if (AppUtils.INSTANCE.isTruthyString(wifiSupported)) {
                row = layoutInflater.inflate(LayoutIds.row_camera_settings_section, viewGroup, false);
                CCSectionLabel sectionLabel = (CCSectionLabel)row.findViewById(ViewIds.row_camera_settings_section_label);
                // The wireless row uses a section built here, and tapping it reports the
                // wireless_settings type with a null identifier.
                sectionLabel.setSection(new Section("wireless_settings", "section_network"));

                View.OnClickListener buttonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyFieldValue("wireless_settings", null);
                    }
                };

                row.setOnClickListener(buttonListener);
                viewGroup.addView(row);
            }

            String reconfigSupported = (String)this.settings.find(this.context.getResources().getString(StringResources.json_field_reconfig_supported));

            // Tapping this row passes a one-item action list, "reconfig", to notifyActionsReady
            // with a null second argument.
            if (AppUtils.INSTANCE.isTruthyString(reconfigSupported)) {
                row = layoutInflater.inflate(LayoutIds.row_camera_settings_action, viewGroup, false);
                CCTextView labelView = (CCTextView)row.findViewById(ViewIds.row_camera_settings_action_label);
                labelView.setText(this.context.getResources().getString(StringResources.label_camera_reconfigure_camera));

                View.OnClickListener buttonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> actions = new ArrayList<String>();
                        actions.add("reconfig");
                        notifyActionsReady(new ArrayList<String>(actions), null);
                    }
                };

                row.setOnClickListener(buttonListener);
                viewGroup.addView(row);
            }

            String testSupported = (String)this.settings.find(this.context.getResources().getString(StringResources.json_field_test_supported));

            // Works like the reconfigure row, with the single action "test".
            if (AppUtils.INSTANCE.isTruthyString(testSupported)) {
                row = layoutInflater.inflate(LayoutIds.row_camera_settings_action, viewGroup, false);
                CCTextView labelView = (CCTextView)row.findViewById(ViewIds.row_camera_settings_action_label);
                labelView.setText(this.context.getResources().getString(StringResources.label_camera_test_connection));

                View.OnClickListener buttonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> actions = new ArrayList<String>();
                        actions.add("test");
                        notifyActionsReady(new ArrayList<String>(actions), null);
                    }
                };

                row.setOnClickListener(buttonListener);
                viewGroup.addView(row);
            }

            // This row is added only for users with ADMIN access, and tapping it sends the
            // delete_all_media message.
            if (SessionManager.instance.user.getUser().hasUserAccess(UserAccessLevel.ADMIN)) {
                row = layoutInflater.inflate(LayoutIds.row_camera_settings_action, viewGroup, false);
                CCTextView labelView = (CCTextView)row.findViewById(ViewIds.row_camera_settings_action_label);
                labelView.setText(this.context.getResources().getString(StringResources.label_camera_delete_all_media));

                View.OnClickListener buttonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyMessage("delete_all_media");
                    }
                };

                row.setOnClickListener(buttonListener);
                viewGroup.addView(row);
            }
        }
    }

    /**
     * Always reports the EDIT mode.
     */
    @Override
    public CameraEditAction getMode() {
        return  CameraEditAction.EDIT;
    }

    /**
     * Cancels any load task, empties cameraTypes and clears the ready and active flags and the
     * current action. The settings store and hiddenFieldNames are left as they are.
     */
    public void reset3() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        this.cameraTypes.clear();
        this.ready = false;
        this.active = false;
        this.currentAction = null;
    }

    public CameraType findTypeByName(String name) {
        // A null or empty name returns null without searching; otherwise the first type whose name
        // matches exactly, case-sensitively, is returned.
        if (name != null && name.length() > 0) {
            for (CameraType camType : cameraTypes) {
                if (name.equals(camType.getName()))
                    return camType;
            }
        }

        return null;
    }

    /**
     * Takes a zone's settings rows (built by buildSettingsView) off the table, keeping what was
     * entered in them in the zone's values.
     */
    public void removeZoneSettings(ViewGroup viewGroup, HashMap<String, Object> zone) {
        // A null group does nothing, and the zone is left untouched.
        if (viewGroup == null)
            return;
        // Values are gathered before the rows are removed, because removeAllViews leaves nothing
        // to read. A null zone means the rows are dropped without being read.
        if (zone != null)
            gatherFieldValues(viewGroup, zone);
        viewGroup.removeAllViews();
    }
}
