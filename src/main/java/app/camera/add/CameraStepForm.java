/*
 * Drives the add-camera wizard: for a camera type and step number it finds the step to show,
 * inflates Android views for that step's fields and buttons, and records the chosen values in the
 * step-scoped settings history inherited from CameraController. showStep picks the step through
 * findStep and fills the layout through addFields. inflateLayout later walks the same views again
 * to hide or re-show them as settings change. buildStepFields and getStepItems turn a step into
 * EntryData rows for a list screen instead of views. All of these share the inherited settings,
 * cameraTypes and stepNumber. setStepIndex and reset2 are the calls that move or clear that state.
 */
package app.camera.add;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvotor.android.controller.activity.add_camera_scan.AddCameraScanActivity;
import com.fenvotor.android.model.camera.field.CameraButton;
import com.fenvotor.android.model.camera.field.CameraButtonAction;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.CameraTypeField;
import com.fenvotor.android.model.camera.field.CameraTypeFieldOption;
import com.fenvotor.android.model.camera.field.Step;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCEditText;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.camera.CCFieldButton;
import com.fenvotor.android.view.camera.CCFieldLabel;
import com.fenvotor.android.view.camera.CCFieldListView;
import com.fenvotor.android.view.camera.CCFieldPasswordField;
import com.fenvotor.android.view.camera.CCFieldSlider;
import com.fenvotor.android.view.camera.CCFieldSwitch;
import com.fenvotor.android.view.camera.CCFieldTextField;

import app.camera.details.CameraDetailsAdapter.EntryData;
import app.camera.field.FieldButton;
import app.camera.paging.ResolutionSelector;
import app.schedule.ScheduleGroup;
import app.camera.session.CameraEditAction;
import app.camera.session.SessionManager;
import app.camera.settings.AddCameraStepOneFragment;
import app.camera.xmltasks.AddCameraTask;
import app.ids.ColorRes;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.log.AppLogger;
import app.util.text.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Wizard form for adding a camera. Each method reads or writes the inherited settings history,
 * keyed by step number, so the step a value is written under decides which values setStepIndex
 * later keeps.
 */
public class CameraStepForm extends CameraController {
    /**
     * Pending load task. reset2 cancels it and clears the reference so a new load can replace it.
     */
    public AddCameraTask loadTask = null;
    /**
     * Registered listeners for camera type changes. FieldListPoster casts every entry to
     * AddCameraStepOneFragment, so only that fragment type may be added here.
     */
    public HashSet<FieldChangeListener> listeners = new HashSet<>();

    /**
     * Marker interface with no methods. It only types the listeners set.
     */
    public interface FieldChangeListener {
    }

    /**
     * Always reports the ADD mode, whatever the state of the form.
     */
    @Override
    public CameraEditAction getMode() {
        return CameraEditAction.ADD;
    }

    public CameraStepForm(SessionManager sessionManager, Context context) {
        super(sessionManager, context);
    }

    /**
     * Reads the auto_config setting and accepts "1", "yes", "true" or "on" in any letter case, so
     * "TRUE" gives true. A missing setting or any other text, such as "0", gives false. The value
     * is cast to String, so a setting of another type would throw.
     */
    public boolean isAutoConfig()
    {
        String autoConfig = (String)settings.find("auto_config");
        if(autoConfig != null){
            if(autoConfig.equalsIgnoreCase("1") ||
                    autoConfig.equalsIgnoreCase("yes") ||
                    autoConfig.equalsIgnoreCase("true") ||
                    autoConfig.equalsIgnoreCase("on"))
                return true;
        }

        return false;
    }

    /**
     * Returns the controller to a not-ready state. It cancels the load task with interruption
     * allowed, empties the camera types and clears ready, active and currentAction. It does not
     * touch settings or stepNumber.
     */
    public void reset2() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        cameraTypes.clear();

        ready = false;
        active = false;
        currentAction = null;

    }

    /**
     * Pending work is cancelled before the step changes. The settings history then removes entries
     * above the new step number, so going back to step 2 does not keep answers recorded for step 3
     * and later.
     */
    public void setStepIndex(Integer stepNumber) {
        cancelPending();
        super.stepNumber = stepNumber;
        settings.removeAbove(super.stepNumber);
    }

    /**
     * Uses the same tests as findStep, so the result can be true even when the exact number is
     * rejected but a later step passes.
     */
    public boolean hasStep(String cameraType, Integer stepNumber, boolean autoConfig) {
        Step step = findStep(cameraType, stepNumber, autoConfig);
        return step != null;
    }

    /**
     * Delegates to each matching type's getNextStep. Unlike findStep, it does not test
     * capabilities or requirements. A step without fields is ignored, and the search moves on to
     * any further type with the same value.
     */
    public Step getNextStep(String cameraType, Integer stepNumber, boolean autoConfig) {
        for (CameraType model : cameraTypes) {
            if (model.getValue().equals(cameraType)) {
                Step step = model.getNextStep(stepNumber, autoConfig);
                if (step != null && step.getFields() != null) {
                    return step;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first step at this number for the matching camera type that has fields and meets
     * its capabilities and requirements. When the step found is rejected, the step with the next
     * number is fetched and tested, until one passes or none is left.
     */
    public Step findStep(String cameraType, Integer stepNumber, boolean autoConfig) {
        for (CameraType model : cameraTypes) {
            if (model.getValue().equals(cameraType)) {
                Step step = model.getStep(stepNumber, autoConfig);
                while (step != null) {
                    if (step.getFields() != null && capabilitiesMet(step.getCapabilities()) && meetsRequirements(step.getRequirements())) {
                        return step;
                    }
                    // Only the local Integer changes, so the caller's step number is untouched.
                    // Example: if step 3 fails its requirements and step 4 has fields and passes,
                    // step 4 is returned. The loop ends when the model has no step at the next
                    // number.
                    step = model.getStep(++stepNumber, autoConfig);
                }
            }
        }
        return null;
    }

    // Shows a step without saved values or a separate button layout
    public void showStepSimple(String cameraType, Integer stepNumber, boolean autoConfig, ViewGroup layout, Context context) {
        showStep(cameraType, stepNumber, autoConfig, layout, context, new HashMap<String, Object>(), null);
    }

    /**
     * Walks the layout depth-first and fills the first visible QR text field whose name matches
     * fieldName. Hidden views and everything inside them are skipped. The break stops the scan of
     * the current group only, after any earlier child group has already been searched.
     */
    public void setFieldText(final ViewGroup layout, final Context context, final String fieldName, final String fieldValue) {

        if (layout == null) {
            return;
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (v instanceof CCFieldTextField) {
                CCFieldTextField tf = (CCFieldTextField) v;
                if (tf.isQrText() && tf.getName().equals(fieldName)) {
                    tf.setText(fieldValue);
                    break;
                }
            }
            if (v instanceof ViewGroup) {
                setFieldText((ViewGroup) v, context, fieldName, fieldValue);
            }
        }
    }

    // Inflates a label and an input view for each field the user may see
    public final void addFields(List<CameraField> fields, Integer curStepNumber, HashMap<String, Object> savedValues,
            LayoutInflater inflater, ViewGroup layout, FieldButton qrButton, User user) {
        // Fields whose capabilities the user lacks get no view and no stored value.
        for (CameraField field : fields) {
            if (!capabilitiesMet(field.getCapabilities())) {
                continue;
            }
            // A customdatalist field is shown only when it is camera_labels and the user has at
            // least one label. It is cloned before its attributes change, so the shared step model
            // is not altered. The clone becomes a multilist with one option per label, holding the
            // label id and label text.
            if ("customdatalist".equals(field.getType())) {
                if (!"camera_labels".equals(field.getName()) || SessionManager.instance.user.getUser().getCameraLabels().size() == 0) {
                    continue;
                }
                field = field.clone();
                HashMap<String, Object> attrMap = new HashMap<String, Object>();
                attrMap.put("type", "multilist");
                List<CameraFieldOption> labelFields = new ArrayList<>();
                for (Label l : SessionManager.instance.user.getUser().getCameraLabels()) {
                    labelFields.add(new CameraFieldOption(l.getLabelId(), l.getLabel()));
                }
                attrMap.put("options", labelFields);
                field.setAttributes(attrMap);
            }
            // Requirements decide visibility. A hidden-type field has no view and only stores its
            // default, and only when its requirements are met.
            boolean fieldVisible = meetsRequirements(field.getRequirements());
            if ("hidden".equals(field.getType())) {
                if (fieldVisible) {
                    settings.putSetting(field.getName(), field.getDefaultValue(), curStepNumber);
                }
                continue;
            }
            String value;
            // A switch's default is turned into the field's value for the on or off state,
            // depending on whether the default text is "on".
            if ("switch".equals(field.getType())) {
                value = field.getValue("on".equals(field.getDefaultValue()));
            } else {
                value = field.getDefaultValue();
            }
            // Precedence is: saved value, then default, then the settings history, then the empty
            // string. Example: no saved value and a null default, with settings holding "x", gives
            // "x". An empty-string default is not null, so the settings history is not consulted.
            if (savedValues.get(field.getName()) != null) {
                value = (String) savedValues.get(field.getName());
            } else if (value == null) {
                value = (String) settings.find(field.getName());
            }
            if (value == null) {
                value = "";
            }

            View view = null;
            // QR text fields force capital letters and record their name on the QR button when one
            // exists. setFieldText matches on that same name.
            if ("qr_text".equals(field.getType())) {
                view = inflater.inflate(LayoutIds.view_ccfieldtextfield, layout, false);
                CCFieldTextField textField = (CCFieldTextField) view;
                textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                textField.setAttributes(field);
                textField.setText(value);
                if (qrButton != null && "qr_text".equals(field.getType())) {
                    qrButton.setFieldKey(field.getName());
                }
            } else if ("text".equals(field.getType())) {
                view = inflater.inflate(LayoutIds.view_ccfieldtextfield, layout, false);
                CCFieldTextField textField = (CCFieldTextField) view;
                textField.setAttributes(field);
                textField.setText(value);
            } else if ("label".equals(field.getType())) {
                view = inflater.inflate(LayoutIds.view_ccfieldlabel, layout, false);
                // A label shows its identifier, or the field's value when there is no identifier.
                String labelText = field.getIdentifier() == null ? field.getValue() : field.getIdentifier();
                CCFieldLabel label = (CCFieldLabel) view;
                label.setLabel(field.getName(), labelText);
                label.setField(field);
            } else if ("password".equals(field.getType())) {
                view = inflater.inflate(LayoutIds.view_ccfieldpasswordfield, layout, false);
                ((CCFieldPasswordField) view).setAttributes(field);
                // The password layout is used through the text field type, so its root view must
                // be a CCFieldTextField.
                CCFieldTextField textField = (CCFieldTextField) view;
                textField.setText(value);
            } else if ("list".equals(field.getType()) || "md_schedules".equals(field.getType())
                    || "multilist".equals(field.getType())) {
                view = inflater.inflate(LayoutIds.view_ccfieldlistview, layout, false);
                List<CameraFieldOption> scheduleOptions;
                // Schedule options are built from the loaded schedules, one per schedule with hash
                // and name. When schedules are not loaded, null is passed to bind.
                if ("md_schedules".equals(field.getType()) && SessionManager.instance.eventManager.schedulesLoaded) {
                    scheduleOptions = new ArrayList<>();
                    for (ScheduleGroup schedule : SessionManager.instance.eventManager.getSchedules()) {
                        scheduleOptions.add(new CameraFieldOption(schedule.hash, schedule.name));
                    }
                } else {
                    scheduleOptions = null;
                }
                CCFieldListView listView = (CCFieldListView) view;
                // The last argument is true for every field except event_triggers, matched in any
                // letter case.
                listView.bind(field, scheduleOptions, settings, user, inflater, layout,
                        Boolean.valueOf(!field.getName().equalsIgnoreCase("event_triggers")));
                listView.selectRow(Integer.valueOf(0));
                // The binder is queued with View.post, so it runs on a later pass of the UI
                // message queue, after the selections below are made.
                view.post(new ListViewBinder(listView));

                // Saved values are comma-separated and matched against the selectable options.
                // Example: "a,c" against options [a, b, c] selects indexes 0 and 2, in the order
                // of the saved values. An empty value selects nothing beyond row 0.
                String[] selectedValues = value.length() < 1 ? null : value.split(",");
                List<Integer> selectedIndexes = new ArrayList<>();
                List<CameraFieldOption> selectableOptions = listView.getSelectableOptions();
                if (field.getOptions() != null && selectedValues != null && selectedValues.length > 0) {
                    for (String v : selectedValues) {
                        for (int i = 0; i < selectableOptions.size(); i++) {
                            if (v.equals(selectableOptions.get(i).getValue())) {
                                selectedIndexes.add(Integer.valueOf(i));
                            }
                        }
                    }
                }
                listView.selectRows(selectedIndexes);
                // With fewer than two selectable options there is nothing to choose, so the list
                // is hidden. Its value is then not stored at the end of this loop.
                if (listView.getSelectableOptions().size() < 2) {
                    fieldVisible = false;
                }
                // camera_status is derived from the first selected record mode: ENABLED unless
                // that value is "OFF" in any letter case. It is written under the instance
                // stepNumber.
                if (field.getName().equals("record_mode")) {
                    String status = Boolean.valueOf(!listView.getSelectedItem().getValue().equalsIgnoreCase("OFF")) ? "ENABLED" : "DISABLED";
                    settings.putSetting("camera_status", status, stepNumber);
                }
            } else if ("switch".equals(field.getType())) {
                CCFieldSwitch switchView = (CCFieldSwitch) inflater.inflate(LayoutIds.view_ccfieldswitch, layout, false);
                view = switchView;
                switchView.setAttributes(field);
                // The switch is checked when the current value equals the field's on-value.
                if (field.getValue(true) != null) {
                    switchView.setChecked(field.getValue(true).equals(value));
                }
                // The change listener is attached on a later UI pass, after the initial checked
                // state is set.
                switchView.post(new CheckedListenerTask(this, switchView));
            } else if ("slider".equals(field.getType())) {
                CCFieldSlider slider = (CCFieldSlider) inflater.inflate(LayoutIds.view_ccfieldslider, layout, false);
                view = slider;
                slider.setAttributes(field);
                slider.setValue(value);
                // As with the switch, the slider listener is attached only after the value above
                // is applied.
                slider.post(new SliderListenerTask(this, slider));
            }

            // A label field is its own view. Every other type gets a separate label inflated above
            // it. Hidden views are still added but made GONE and disabled, so inflateLayout can
            // show them later. Their value is skipped by the continue.
            if (view != null) {
                if ("label".equals(field.getType())) {
                    // The dialog skin is applied only when dialogBG is exactly "true".
                    if (field.getDialogBG() != null && field.getDialogBG().equals("true")) {
                        CCView.skin(view);
                    }
                    layout.addView(view);
                    if (!fieldVisible) {
                        view.setVisibility(View.GONE);
                        view.setEnabled(false);
                        continue;
                    }
                } else {
                    CCFieldLabel label = (CCFieldLabel) inflater.inflate(LayoutIds.view_ccfieldlabel, layout, false);
                    label.setLabel(field.getName(), field.getIdentifier());
                    layout.addView(label);
                    layout.addView(view);
                    if (!fieldVisible) {
                        label.setVisibility(View.GONE);
                        label.setEnabled(false);
                        view.setVisibility(View.GONE);
                        view.setEnabled(false);
                        continue;
                    }
                }
                // The value is stored under the instance stepNumber, which showStep has already
                // set to the step being shown.
                settings.putSetting(field.getName(), value, stepNumber);
            }
        }
    }

    /**
     * Both layouts are cleared first, so an early return leaves them empty.
     */
    public void showStep(String cameraType, Integer stepNumber, boolean autoConfig, ViewGroup layout, Context context, HashMap<String, Object> savedValues, LinearLayout buttonLayout) {
        if (layout == null) {
            return;
        }
        layout.removeAllViews();
        if (buttonLayout != null) buttonLayout.removeAllViews();
        if (cameraTypes == null || cameraType.length() < 1) {
            return;
        }
        Step step = findStep(cameraType, stepNumber, autoConfig);
        Integer curStepNumber = stepNumber;

        // Steps not meant for mobile are skipped. Example: step 2 is not for mobile and step 3 is,
        // so step 3 is shown and stepNumber becomes 3.
        while (step != null && !step.isMobilePlatform()) {
            curStepNumber++;
            step = findStep(cameraType, curStepNumber, autoConfig);
        }

        if (step != null) {
            // The parameter and the field are both updated so the UDP scan check below and the
            // values stored by addFields use the step actually shown.
            stepNumber = curStepNumber;
            super.stepNumber = curStepNumber;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            User user = SessionManager.instance.user.getUser();

            FieldButton qrButton = null;

            // On the first step the chosen type is recorded under step 1. A type selector appears
            // only when there is more than one camera type.
            if (curStepNumber == 1) {
                if (cameraTypes.size() > 0) {
                    settings.putSetting("camera_type", cameraType, 1);
                }
                if (cameraTypes.size() > 1) {
                    List<CameraFieldOption> options = new ArrayList<>();
                    for (CameraType type : cameraTypes) {
                        CameraTypeFieldOption option = new CameraTypeFieldOption(type.getValue(), type.getIdentifier());
                        options.add(option);
                    }
                    CameraField typeField = new CameraTypeField(cameraType, options);
                    CCFieldListView listView;
                    listView = (CCFieldListView) inflater.inflate(LayoutIds.view_ccfieldlistview, layout, false);
                    // The type list is bound without a settings history. The row whose value
                    // equals the field's default is preselected below.
                    listView.bind(typeField, (SettingsHistory) null, user, inflater, layout);
                    // FieldListPoster installs the listener that rebuilds the form when the type
                    // changes.
                    listView.post(new FieldListPoster(listView));
                    if(typeField.getOptions() != null) {
                        for (int i = 0; i < typeField.getOptions().size(); i++) {
                            if(typeField.getDefaultValue() != null && typeField.getDefaultValue().equals(typeField.getOptions().get(i).getValue())) {
                                listView.selectRow(i);
                                break;
                            }
                        }
                    }
                    CCFieldLabel label;
                    label = (CCFieldLabel) inflater.inflate(LayoutIds.view_ccfieldlabel, layout, false);
                    label.setLabel(typeField.getName(), typeField.getIdentifier());
                    layout.addView(label);
                    layout.addView(listView);
                    SettingsHistory cs = super.settings;
                    // The type field's default is stored under the current step, which is 1 in
                    // this branch.
                    cs.putSetting(typeField.getName(), typeField.getDefaultValue(), curStepNumber);
                }
            } else if ("ftp_optional_fields".equals(step.getType())) {
                if ("1".equals(settings.find(this.context.getResources().getString(StringResources.json_field_cloud_storage_only)))) {
                    CCFieldLabel lblServer = (CCFieldLabel) inflater.inflate(LayoutIds.view_ccfieldlabel, layout, false);
                    lblServer.setText(this.context.getResources().getString(StringResources.label_add_camera_skip_notice));
                    layout.addView(lblServer);
                }
                CCFieldLabel lblServer = (CCFieldLabel) inflater.inflate(LayoutIds.view_ccfieldlabel, layout, false);
                lblServer.setFieldLabelText("ftp_server");
                layout.addView(lblServer);
                CCEditText txtServer = (CCEditText) inflater.inflate(LayoutIds.view_ccedittext, layout, false);
                txtServer.setText(this.context.getResources().getString(StringResources.ftp_server));
                txtServer.setTextIsSelectable(true);
                // Padding values are raw pixels, not density-independent units.
                txtServer.setPadding(16, 16, 16, 16);
                layout.addView(txtServer);

                CCFieldLabel lblUser = (CCFieldLabel) inflater.inflate(LayoutIds.view_ccfieldlabel, layout, false);
                lblUser.setFieldLabelText("ftp_user");
                layout.addView(lblUser);
                CCEditText txtUser = (CCEditText) inflater.inflate(LayoutIds.view_ccedittext, layout, false);
                txtUser.setText((String) settings.find("ftp_user"));
                txtUser.setTextIsSelectable(true);
                txtUser.setPadding(16, 16, 16, 16);
                layout.addView(txtUser);

                CCFieldLabel lblPass = (CCFieldLabel) inflater.inflate(LayoutIds.view_ccfieldlabel, layout, false);
                lblPass.setFieldLabelText("ftp_pass");
                layout.addView(lblPass);
                CCEditText txtPass = (CCEditText) inflater.inflate(LayoutIds.view_ccedittext, layout, false);
                txtPass.setText((String) settings.find("ftp_pass"));
                txtPass.setTextIsSelectable(true);
                txtPass.setPadding(16, 16, 16, 16);
                layout.addView(txtPass);
            } else if (this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && "qr_code_reader".equals(step.getType())) {
                qrButton = new FieldButton(context);
                qrButton.setTextColor(AppLogger.getColor(this.context, ColorRes.main_app_button_text_color_normal));
                // Fixed 300 by 300 pixel size, centred horizontally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300, 300);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                qrButton.setLayoutParams(params);
                qrButton.setPadding(16, 16, 16, 16);
                qrButton.setPadding(16, 16, 16, 16);
                qrButton.setText(this.context.getResources().getString(StringResources.label_scan_qr_code));
                qrButton.post(new ButtonClickBinder(qrButton));
                layout.addView(qrButton);
            }

            // Layout order is fields, then buttons, then the post-button fields. The order of
            // these three calls sets the order on screen.
            addFields(step.getFields(), curStepNumber, savedValues, inflater, layout, qrButton, user);

            List<CameraButton> buttons = step.getButtons();
            for (Iterator<CameraButton> it = buttons.iterator(); it.hasNext(); ) {
                CameraButton b = it.next();
                if (!capabilitiesMet(b.getCapabilities())) {
                    continue;
                }
                boolean fieldVisible = meetsRequirements(b.getRequirements());

                CCFieldButton v = (CCFieldButton) inflater.inflate(LayoutIds.view_ccfieldbutton, layout, false);
                v.setAttributes(b);
                v.post(new ButtonClickBinder(v));
                // Buttons of a model_select step go to the separate button layout when one is
                // given. Otherwise they join the form.
                if (buttonLayout != null && "model_select".equals(step.getType())) {
                    buttonLayout.addView(v);
                } else {
                    layout.addView(v);
                }

                // Buttons whose requirements fail are kept in the layout but made GONE and
                // disabled.
                if (!fieldVisible) {
                    v.setVisibility(View.GONE);
                    v.setEnabled(false);
                }
            }
            addFields(step.getPostButtonFields(), curStepNumber, savedValues, inflater, layout, qrButton, user);

            //Add UDP scan button for bulk add
            if (stepNumber == 1 && user.isCapabilityMet(this.context.getResources().getString(StringResources.json_field_camc_supported), "1") &&
                    user.isCapabilityMet(this.context.getResources().getString(StringResources.json_field_bulk_add_supported), "1") &&
                    ("SAMSUNG".equals(cameraType) || "HANWHATECHWIN".equals(cameraType))) {
                CCFieldLabel lblUdpScan = (CCFieldLabel) inflater.inflate(LayoutIds.view_ccfieldlabel, layout, false);
                lblUdpScan.setText(this.context.getResources().getString(StringResources.label_add_camera_or_udp_scan));
                layout.addView(lblUdpScan);

                CCButton btnUdpscan = (CCButton) inflater.inflate(LayoutIds.view_ccbutton, layout, false);
                // The tag carries the scan activity class for the posted click binder to use.
                btnUdpscan.setTag(AddCameraScanActivity.class);
                btnUdpscan.setText(this.context.getResources().getString(StringResources.udp_scan_title));
                btnUdpscan.post(new ButtonClickBinder(btnUdpscan));
                layout.addView(btnUdpscan);
            }
        }
    }

    /**
     * Extends ListViewBinder with a run that installs a selection listener. A camera_type change
     * is stored under stepNumber and each registered fragment's form is rebuilt. The selection is
     * then passed on to the parent handler.
     */
    public class FieldListPoster extends ListViewBinder {
        public FieldListPoster(CCFieldListView listView) {
            super(listView);

        }

        @Override
        public void run() {
            listView.setOnListViewItemSelectedListener(new ListItemSelectionListener() {
                @Override
                public void onItemSelected(CCFieldListView listView, CameraFieldOption selectedItem) {
                    if ("camera_type".equals(listView.getName()) && selectedItem != null) {
                        SettingsHistory cs = settings;
                        cs.putSetting("camera_type", selectedItem.getValue(), stepNumber);
                        for (Iterator<FieldChangeListener> it = listeners.iterator(); it.hasNext(); ) {
                            AddCameraStepOneFragment fragment = (AddCameraStepOneFragment) it.next();
                            // The fragment's stored type and step are checked first. Only then is
                            // the new camera_type read from settings, the controller reset and the
                            // step redrawn into the fragment's form layout.
                            if (fragment.controlModel.hasStep(fragment.cameraType, fragment.stepNumber, fragment.autoConfig)) {
                                fragment.cameraType = (String) fragment.controlModel.getSettingIfPresent("camera_type");
                                fragment.controlModel.reset();
                                fragment.controlModel.showStepSimple(fragment.cameraType, fragment.stepNumber, fragment.autoConfig, fragment.formLayout, fragment.requireActivity());
                            }
                        }
                    }
                    super.onItemSelected(listView, selectedItem);
                }
            });
        }
    }

    /**
     * Builds list-screen rows for a step. Each field that passes its checks becomes an entry, and
     * its resolved value is also written through setSetting. Button rows are appended after all
     * field rows.
     */
    public List<EntryData> buildStepFields(Step step, boolean isSettings) {
        ArrayList<EntryData> entries = new ArrayList<EntryData>();
        if (step != null) {
            List<CameraField> fields = step.getFields();
            for (Iterator<CameraField> it = fields.iterator(); it.hasNext(); ) {
                CameraField f = it.next();
                EntryData entry = null;
                if (f != null && capabilitiesMet(f.getCapabilities()) && meetsRequirements(f.getRequirements())) {
                    String fieldName = f.getName();
                    String fieldType = f.getType();
                    CameraField newField = null;
                    // Schedule fields get an "ENABLED"/"On" option followed by one option per
                    // schedule. With no schedules only that first option exists, so the field is
                    // dropped and its setting cleared. The same happens when schedules are not
                    // loaded.
                    if ("md_schedules".equals(f.getType()) && SessionManager.instance.eventManager.schedulesLoaded) {
                        List<CameraFieldOption> scheduleOptions = new ArrayList<>();
                        scheduleOptions.add(new CameraFieldOption("ENABLED", "On"));
                        for (ScheduleGroup schedule : SessionManager.instance.eventManager.getSchedules()) {
                            scheduleOptions.add(new CameraFieldOption(schedule.hash, schedule.name));
                        }
                        newField = f.clone();
                        HashMap<String, Object> attrMap = new HashMap<String, Object>();
                        attrMap.put("options", scheduleOptions);
                        newField.setAttributes(attrMap);

                        newField.setValue("ENABLED");
                        if (scheduleOptions.size() <= 1) {
                            newField = null;
                        }
                    } else if ("customdatalist".equals(f.getType())) {
                        if ("camera_labels".equals(f.getName())) {
                            List<CameraFieldOption> labelFields = new ArrayList<>();
                            List<Label> cameraLabels = SessionManager.instance.user.getUser().getCameraLabels();
                            if (cameraLabels.size() > 0) {
                                for (Iterator<Label> it2 = cameraLabels.iterator(); it2.hasNext(); ) {
                                    Label l = it2.next();
                                    CameraFieldOption labelField = new CameraFieldOption(l.getLabelId(),
                                            l.getLabel());
                                    labelFields.add(labelField);
                                }
                                newField = f.clone();
                                HashMap<String, Object> attrMap = new HashMap<String, Object>();
                                attrMap.put("type", "multilist");
                                attrMap.put("options", labelFields);
                                newField.setAttributes(attrMap);
                            }
                            fieldType = "multilist";
                        }
                    } else {
                        newField = f;
                    }
                    // Schedule fields store their value under schedule_hash instead of the field
                    // name.
                    if (f.getType().equals("md_schedules")) {
                        fieldName = "schedule_hash";
                    }

                    if (newField != null) {
                        String valStr = newField.getValue();
                        entry = new EntryData(newField, valStr, true, true);

                        String savedVal = (String) settings.find(fieldName);

                        // Without a stored value, a switch falls back to the field's value for the
                        // state given by whether valStr is "ENABLED". Every other type falls back
                        // to valStr.
                        savedVal = savedVal == null ? ("hidden".equals(fieldType) ? valStr : ("switch".equals(fieldType) ? newField.getValue(valStr.equals("ENABLED")) : valStr)) : savedVal;
                        // For schedule fields, "ENABLED" is treated as no stored value.
                        if(f.getType().equals("md_schedules") && savedVal.equals("ENABLED")){
                            savedVal = null;
                        }
                        List<CameraFieldOption> options = null;
                        if ("list".equals(newField.getType())
                                || "multilist".equals(newField.getType())) {
                            // Stored values are kept only when they appear among the filtered
                            // options. Example: "a,z" against options [a, b] leaves "a". An option
                            // listed twice adds the value twice.
                            String[] savedValues = savedVal == null || savedVal.length() < 1 ? null : savedVal.split(",");
                            options = getFilteredOptions(newField);
                            List<String> validValues = new ArrayList<String>();

                            if (newField.getOptions() != null && savedValues != null && savedValues.length > 0) {
                                for (String v : savedValues) {
                                    for (int i = 0; i < options.size(); i++) {
                                        if (v.equals(options.get(i).getValue())) {
                                            validValues.add(v);
                                        }
                                    }
                                }
                            }

                            savedVal = TextUtils.join(",", validValues);

                            // When nothing valid is left, a list field, or a field with any alt
                            // option, falls back to the field's own value if it is an option.
                            // Otherwise it takes the first option, or "" when there are none.
                            // Example: options [x, y] and value "q" give "x".
                            if (savedVal == null || savedVal.length() <= 0) {
                                boolean hasAlt = fieldType.equals("list");
                                if (!hasAlt) {
                                    List<CameraFieldOption> options2 = options;
                                    for (Iterator<CameraFieldOption> it2 = options2.iterator(); it2
                                            .hasNext(); ) {
                                        CameraFieldOption o = it2.next();
                                        if (o.isAlt()) {
                                            hasAlt = true;
                                            break;
                                        }
                                    }
                                }

                                if (hasAlt) {
                                    String tmpValue = null;
                                    for (Iterator<CameraFieldOption> it2 = options.iterator(); it2
                                            .hasNext(); ) {
                                        CameraFieldOption o = it2.next();
                                        if (o.getValue().equals(valStr)) {
                                            tmpValue = valStr;
                                            break;
                                        }
                                    }

                                    if (tmpValue == null && options.size() > 0) {
                                        tmpValue = options.get(0).getValue();
                                    }
                                    if (tmpValue == null) {
                                        tmpValue = "";
                                    }
                                    savedVal = tmpValue;
                                }
                            }

                            // For the customQuality source, a stored video quality is kept; when
                            // none is stored, the best resolution for the capabilities is chosen.
                            // The result is then forced to a supported one and stored back.
                            if (newField.getDatasource() != null && newField.getDatasource().equals("customQuality")) {
                                HashMap<String, Object> allSettings = settings.getAll();
                                JSONArray cap = settings.getVideoQualityCapabilities();
                                JSONObject currentSelection = settings.getVideoQuality();
                                if (currentSelection == null) {
                                    currentSelection = ResolutionSelector.INSTANCE.findBestResolution(null, cap, allSettings);
                                }
                                currentSelection = ResolutionSelector.INSTANCE.ensureSupportedResolution(currentSelection, cap, allSettings);
                                settings.setVideoQuality(currentSelection);
                            }

                            boolean isStreamingField = newField.getDatasource() != null;

                            // On the settings screen, a list without a data source and with at
                            // most one option gets no row. Its value is still stored below.
                            if(isStreamingField || !isSettings || options.size() > 1) {

                            } else {
                                entry = null;
                            }
                        } else if (fieldType.equals("hidden")) {
                            entry = null;
                        }

                        // camera_status follows record_mode: DISABLED only for "OFF". It is
                        // written both into the history under step 0 and through setSetting.
                        if (fieldName.equals("record_mode")) {
                            String camStatus = Boolean.valueOf(!(savedVal.equals("OFF"))) ? "ENABLED" : "DISABLED";
                            SettingsHistory cs = settings;
                            cs.putSetting("camera_status", camStatus, 0);
                            super.setSetting("camera_status", camStatus);
                        }

                        super.setSetting(fieldName, savedVal);

                        if (entry != null) {
                            // The row's fieldType is set to the resolved value.
                            entry.fieldType = savedVal;
                        }
                    } else {
                        super.setSetting(fieldName, null);
                    }
                }

                if (entry != null) {
                    // Leave out the quality entry when a usable resolution field is present
                    boolean addEntry = true;
                    // camera_quality gets no row when any camera_resolution field in the same step
                    // passes its capability and requirement checks.
                    if (f.getName().equals("camera_quality")) {
                        for (CameraField other : fields) {
                            if (capabilitiesMetBy(other.getCapabilities(), SessionManager.instance.user.getUser())
                                    && requirementsMet(other.getRequirements(), settings)
                                    && other.getName().equals("camera_resolution")) {
                                addEntry = false;
                                break;
                            }
                        }
                    }
                    if (addEntry) {
                        entries.add(entry);
                    }
                }
            }
        }

        // One row per button that passes its checks. Each row holds the button's display name and
        // the types of the actions that pass their own checks.
        ArrayList<EntryData> buttonEntries = new ArrayList<EntryData>();
        List<CameraButton> buttons = step.getButtons();
        for (Iterator<CameraButton> it = buttons.iterator(); it.hasNext(); ) {
            CameraButton b = it.next();
            if (!capabilitiesMet(b.getCapabilities())) {
                continue;
            }
            if (!meetsRequirements(b.getRequirements())) {
                continue;
            }

            String value = AppLogger.getDisplayName(context, b.getName(), b
                    .getIdentifier());
            ArrayList<String> values = new ArrayList<String>();
            if (b.getActions() != null) {
                List<CameraButtonAction> actions = b.getActions();
                for (Iterator<CameraButtonAction> it2 = actions.iterator(); it2
                        .hasNext(); ) {
                    CameraButtonAction action = it2.next();
                    if (capabilitiesMet(action.getCapabilities())
                            && meetsRequirements(action.getRequirements())) {
                        values.add(action.getType());
                    }
                }
            }

            EntryData entry = new EntryData(value,
                    values, true);
            buttonEntries.add(entry);

        }

        entries.addAll(buttonEntries);
        return entries;
    }

    /**
     * An empty keyword is ignored. An empty value removes the keyword from the map stored at
     * stepNumber + 1. Otherwise the value is written at that index. Example: with stepNumber 2,
     * slot 3 is changed.
     */
    public void setStepValue(String keyword, String value) {
        if (keyword == null || keyword.length() <= 0) {
            return;
        }
        if (value == null || value.length() <= 0) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> fields = (HashMap<String, Object>) settings.get(stepNumber + 1);
            if (fields != null) {
                fields.remove(keyword);
            }
        } else {
            SettingsHistory camSettings = super.settings;
            camSettings.putSetting(keyword, value, stepNumber + 1);
        }
    }

    public String getStepTitle(String cameraType, Integer stepNumber, boolean autoConfig) {

        // Step 1 always uses the fixed camera-info title, without looking the step up.
        if (stepNumber == 1) {
            return context.getResources().getString(StringResources.Step_Title_camera_info);
        }

        Step step = findStep(cameraType, stepNumber, autoConfig);
        if (step == null) {
            return "";
        }
        String type = step.getType();
        String idStr = step.getIdentifier();
        StringBuilder title = StringUtils.newBuilder(" ");

        // Fallback title: the identifier when it is non-empty, otherwise the step type.
        String titleId = idStr != null && idStr.length() > 0 ? idStr : type;

        if (context != null) {

            Resources resources = context.getResources();
            StringBuilder iden;
            // Builds a string resource name. Example: type "network" with identifier "Wi Fi" looks
            // up Step_Title_network_Wi_Fi. Without an identifier the name is Step_Title_ followed
            // by the type. getIdentifier returns 0 when no such resource exists, so the fallback
            // stays.
            if (idStr != null && idStr.length() > 0) {
                iden = new StringBuilder();
                iden.append("Step_Title_");
                iden.append(type);
                iden.append("_");
                iden.append(idStr.replace(' ', '_'));
            } else {
                iden = StringUtils.newBuilderPair("Step_Title_", type);
            }
            int id = resources.getIdentifier(iden.toString(), "string", context.getPackageName());
            if (id != 0) {
                titleId = resources.getString(id);
            }
        }

        title.append(titleId);

        return title.toString();
    }

    public List<EntryData> getStepItems(String cameraType, int stepNumber, boolean autoConfig, boolean isSettings) {
        Step step;
        // Skips steps not meant for mobile, the same way showStep does, until a mobile step is
        // found or none is left.
        while (true) {
            step = findStep(cameraType, stepNumber, autoConfig);
            if(step == null || step.isMobilePlatform()) {
                break;
            }
            stepNumber++;
        }

        // Stays null when no step is found, or when the step type is neither ftp_optional_fields
        // nor optional_fields.
        List<EntryData> fields = null;

        if (step != null) {
            String stepType = step.getType();
            if (stepType != null) {
                // FTP rows come first: an optional notice, then server, user and password as
                // immutable rows. Each value is also stored, with missing user or password stored
                // as "". The step's own field rows follow.
                if (stepType.equals("ftp_optional_fields")) {
                    fields = new ArrayList<EntryData>();
                    if ("1".equals(settings.find(context.getResources().getString(StringResources.json_field_cloud_storage_only)))) {
                        fields.add(new EntryData("label", SessionManager.instance.context.getResources().getString(StringResources.SECTION_INFORMATION), null, context.getResources().getString(StringResources.label_add_camera_skip_notice)));
                    }

                    String nameStr = context.getResources().getString(StringResources.label_ftp_server);
                    String valStr = context.getResources().getString(StringResources.ftp_server);

                    fields.add(new EntryData("immutable_text", SessionManager.instance.context.getResources().getString(StringResources.SECTION_NETWORK), nameStr, valStr));

                    super.setSetting("ftp_server", valStr);
                    nameStr = context.getResources().getString(StringResources.label_ftp_username);
                    valStr = (String) settings.find("ftp_user");
                    valStr = valStr == null ? "" : valStr;

                    fields.add(new EntryData("immutable_text", SessionManager.instance.context.getResources().getString(StringResources.SECTION_NETWORK), nameStr, valStr));
                    super.setSetting("ftp_user", valStr);

                    nameStr = context.getResources().getString(StringResources.label_ftp_password);
                    valStr = (String) settings.find("ftp_pass");
                    valStr = valStr == null ? "" : valStr;
                    fields.add(new EntryData("immutable_text", SessionManager.instance.context.getResources().getString(StringResources.SECTION_NETWORK), nameStr, valStr));
                    super.setSetting("ftp_pass", valStr);
                    fields.addAll(buildStepFields(step, isSettings));

                } else if (stepType.equals("optional_fields")) {
                    fields = buildStepFields(step, isSettings);
                }
            }
        }
        return fields;
    }

    /**
     * Re-checks the views already in the layout against the current settings. It hides views whose
     * requirements fail, re-shows hidden ones that now pass, and recurses into nested groups.
     * Returns true when any view was hidden, shown again, or changed in a nested group.
     */
    @Override
    public boolean inflateLayout(LayoutInflater inflater, ViewGroup layout, HashMap<String, Object> savedValues) {
        boolean needsSave = false;
        boolean needsList = true;

        CCFieldLabel lastLabel = null;

        // lastLabel holds the most recent label, so the input that follows can hide or show it
        // together with itself.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            boolean fieldVisible = false;
            needsList = true;
            // A label with a field is itself a label-type field. When its requirements fail, the
            // check at the end of this pass hides it.
            if (v instanceof CCFieldLabel) {
                lastLabel = (CCFieldLabel) v;
                if (lastLabel.getField() != null) {
                    if (!meetsRequirements(lastLabel.getField().getRequirements())) {
                        needsList = false;
                    }
                    fieldVisible = true;
                }
            } else if (v instanceof CCFieldListView) {
                CCFieldListView listView = ((CCFieldListView) v);
                listView.applyFilter(settings, SessionManager.instance.user.getUser());
                // The filter is applied and the rows rebuilt before the option count is read, so
                // the count reflects the current settings.
                listView.rebuildRows(inflater, layout);

                if (listView.getSelectableOptions().size() < 2 || !meetsRequirements(listView.getField().getRequirements())) {
                    needsList = false;
                    v.setVisibility(View.GONE);
                    v.setEnabled(false);
                    needsSave = true;
                }

                //Derive the record mode and camera status from the selected options
                if (listView.getName().equals("record_mode")) {
                    // record_mode becomes CONTINUOUS when any selected option is CONTINUOUS, and
                    // TRIGGERED otherwise. Nothing is written when no option is selected.
                    List<CameraFieldOption> fields = listView.getSelectedItems();
                    for (CameraFieldOption field : fields) {
                        if (field.getValue().equalsIgnoreCase("CONTINUOUS")) {
                            SettingsHistory cs = settings;
                            cs.putSetting("record_mode", "CONTINUOUS", stepNumber);
                            break;
                        } else {
                            SettingsHistory cs = settings;
                            cs.putSetting("record_mode", "TRIGGERED", stepNumber);
                        }
                    }
                    String status = Boolean.valueOf(!listView.getSelectedItem().getValue().equalsIgnoreCase("OFF")) ? "ENABLED" : "DISABLED";

                    SettingsHistory cs = settings;
                    cs.putSetting("camera_status", status, stepNumber);
                }
                fieldVisible = true;
                // A saved value is re-selected, and that option's data map is merged into the
                // settings under stepNumber.
                if (savedValues != null && savedValues.get(listView.getName()) != null) {
                    listView.selectByValue((String) savedValues.get(listView.getName()));
                    CameraFieldOption selectedItem = listView.getSelectedItem();
                    if (selectedItem != null) {
                        HashMap<String, Object> map = selectedItem.getDataMap();
                        if (map != null) {
                            SettingsHistory cs = settings;
                            cs.putAllSettings(map, stepNumber);
                        }
                    }
                }
            } else if (v instanceof CCFieldTextField) {
                CCFieldTextField textField = (CCFieldTextField) v;

                if (!meetsRequirements(textField.getField().getRequirements())) {
                    needsList = false;
                    v.setVisibility(View.GONE);
                    v.setEnabled(false);
                    needsSave = true;
                }
                fieldVisible = true;
                if (savedValues != null && savedValues.get(textField.getName()) != null) {
                    textField.setText((String) savedValues.get(textField.getName()));
                }
            } else if (v instanceof CCFieldSwitch) {
                CCFieldSwitch switchView = (CCFieldSwitch) v;

                if (!meetsRequirements(switchView.getField().getRequirements())) {
                    needsList = false;
                    v.setVisibility(View.GONE);
                    v.setEnabled(false);
                    needsSave = true;
                }
                fieldVisible = true;
                if (savedValues != null && savedValues.get(switchView.getName()) != null) {
                    // The switch is checked when the saved value equals its on-value. The option
                    // map for the resulting state is merged into the settings.
                    switchView.setChecked(savedValues.get(switchView.getName()).equals(switchView.valueFor(true)));

                    HashMap<String, Object> map = switchView.findOption(switchView.isChecked(), settings, SessionManager.instance.user.getUser());
                    if (map != null) {
                        SettingsHistory cs = settings;
                        cs.putAllSettings(map, stepNumber);
                    }
                }
            } else if (v instanceof CCFieldSlider) {
                CCFieldSlider slider = (CCFieldSlider) v;

                if (!meetsRequirements(slider.getField().getRequirements())) {
                    needsList = false;
                    v.setVisibility(View.GONE);
                    v.setEnabled(false);
                    needsSave = true;
                }
                fieldVisible = true;
            } else if (v instanceof CCFieldButton) {
                CCFieldButton button = (CCFieldButton) v;

                // Buttons are never marked visible, so the re-show step below does not bring back
                // a hidden button.
                fieldVisible = false;

                if (!meetsRequirements(button.getButtonField().getRequirements())) {
                    needsList = false;
                    v.setVisibility(View.GONE);
                    v.setEnabled(false);
                    needsSave = true;
                }
            } else if (v instanceof ViewGroup) {
                needsSave |= inflateLayout(inflater, (ViewGroup) v, savedValues);
                fieldVisible = false;
            }
            // Hides the label belonging to an input that is hidden.
            if (!needsList && lastLabel != null) {
                lastLabel.setVisibility(View.GONE);
                lastLabel.setEnabled(false);
                lastLabel = null;
            }

            // A view hidden on an earlier pass whose checks now pass is shown again together with
            // its label, and a save is flagged.
            if (fieldVisible && v.getVisibility() != View.VISIBLE && needsList) {
                if (lastLabel != null) {
                    lastLabel.setVisibility(View.VISIBLE);
                    lastLabel.setEnabled(true);
                }
                v.setVisibility(View.VISIBLE);
                v.setEnabled(true);
                needsSave = true;
            }
        }

        return needsSave;
    }

    /**
     * Returns the field's options that pass the filter, capability and requirement checks, in
     * their original order.
     */
    public List<CameraFieldOption> getFilteredOptions(CameraField field) {
        List<CameraFieldOption> options = new ArrayList<CameraFieldOption>();
        User user = SessionManager.instance.user.getUser();

        String filterName = field.getFilter();
        String[] filters = null;
        // When a filter setting is named but empty or missing, the filter list is empty, so only
        // options with an empty value pass. Example: filter "a,b" with options ["", a, c] keeps ""
        // and a.
        if (filterName != null && filterName.length() > 0) {
            filters = new String[0];
            String filter = (String) settings.find(filterName);

            if (filter != null && filter.length() > 0) {
                filters = filter.split(",");
            }
        }
        List<CameraFieldOption> srcOptions = field.getOptions();
        for (Iterator<CameraFieldOption> it = srcOptions.iterator(); it.hasNext(); ) {
            CameraFieldOption o = it.next();
            boolean addOption = true;
            if (filters != null) {
                addOption = o.getValue().length() == 0;
                for (String filter : filters) {
                    if (o.getValue().length() == 0 || filter.equals(o.getValue())) {
                        addOption = true;
                        break;
                    }
                }
            }

            // Options that pass the filter must also meet the user's capabilities and the current
            // settings' requirements.
            if (addOption) {
                addOption = capabilitiesMetBy(o.getCapabilities(), user)
                        && requirementsMet(o.getRequirements(), settings);
            }
            if (addOption) {
                options.add(o);
            }
        }

        return options;
    }
}
