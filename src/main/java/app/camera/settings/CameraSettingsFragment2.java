/*
 * Shows the settings list for one existing camera and drives its deletion. buildSections turns the
 * camera type's sections into adapter entries, filtered by user capabilities and camera
 * requirements, and appends action rows such as test, reconfigure, delete media and delete camera.
 * A delete passes through FactoryResetConfirmListener and, for one camera type, a second dialog
 * answered by DeleteCameraListener. Either path ends in deleteCamera, which starts a background
 * task whose outcome arrives in onResponse. Typed deletion of all media goes through onMessage and
 * DeleteAllMediaListener.
 */
package app.camera.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import app.base.BaseActivity;
import app.camera.add.Camera2;
import app.camera.add.CameraModel;
import app.camera.add.CameraSettingsView;
import app.camera.details.CameraDetailsAdapter;
import app.camera.paging.SectionList;
import app.camera.session.SessionManager;
import app.camera.session.UserAccessLevel;
import app.camera.task.DeleteCameraDataTask;
import app.dialog.OkDialog;
import app.dialog.TextFieldDialog;
import app.ids.StringResources;
import app.log.AppLogger;
import app.net.ResultCode;
import app.ref.AppUtils;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.view.CCDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraSettingsFragment2 extends CameraSettingsFragment implements CameraModel.DeleteMediaCallback, CameraModel.ResponseListener {

    /**
     * Set by buildSections. When true, getExtraValues also reports the camera quality field as a
     * changed attribute.
     */
    public boolean hasResolutionField = false;

    /**
     * Asks a second question before deleting. DeleteCameraListener receives the answer and deletes
     * the camera either way, using the answer only to decide whether media is deleted as well.
     */
    public static void showFactoryResetDialog(CameraSettingsFragment2 fragment) {
        fragment.showConfirmAlertWithLabels(fragment.getLabel(StringResources.label_alert_confirm_camera_factory_reset_title),
                fragment.getLabel(StringResources.label_alert_confirm_camera_factory_reset_message),
                new DeleteCameraListener(fragment),
                fragment.getLabel(StringResources.label_alert_no),
                fragment.getLabel(StringResources.label_alert_yes));
    }

    @Override
    public String getScreenName() {
        return "CameraSettingsFragment";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the response registration if the view goes away while a delete is still pending.
        if (cameraRepository.responseListeners.contains(this)) {
            cameraRepository.responseListeners.remove(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraRepository != null && cameraRepository.deleteMediaViews.contains(this)) {
            cameraRepository.deleteMediaViews.remove(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; the contains check prevents duplicate entries when the
        // fragment resumes repeatedly.
        if (cameraRepository != null && !cameraRepository.deleteMediaViews.contains(this)) {
            cameraRepository.deleteMediaViews.add(this);
        }
    }

    @Override
    public void onResponse(ResultCode resultCode) {
        // Unregisters first, so one delete request gets its response handled once.
        if (cameraRepository.responseListeners.contains(this)) {
            cameraRepository.responseListeners.remove(this);
        }
        hideBlockingProgress(getResources().getString(StringResources.label_complete), null, true);

        if (resultCode == ResultCode.SUCCESS) {
            // CLEAR_TOP with SINGLE_TOP returns to an existing cameras screen and closes the
            // activities above it, rather than stacking a new one. The current activity is then
            // finished as well.
            Intent intent = new Intent(getActivity(), CamerasActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else {
            showAlertMessage(
                    getResources().getString(StringResources.label_alert_edit_camera_failed),
                    getResources().getString(StringResources.DELETE_FAILURE)
            );
        }
    }

    @Override
    public Map<String, Object> getExtraValues() {
        // Stays empty when there is no camera control.
        Map<String, Object> results = new HashMap<>();
        if (cameraControl != null) {
            // Names of camera attributes handed to getChangedAttributes along with the camera. The
            // quality field joins the list only when buildSections found a resolution entry.
            ArrayList<String> keys = new ArrayList<>();
            keys.add("wifi_supported");
            keys.add("test_supported");
            keys.add("reconfig_supported");
            keys.add("event_triggers");
            keys.add("httpResult");
            keys.add("credentialsResult");
            keys.add("md_area_zones");
            keys.add("rtspResult");
            keys.add("sd_event");
            keys.add("nas_event");
            keys.add("nas_id");
            keys.add("live_hostname");
            keys.add("edge_storage");
            keys.add("camera_resolution");
            keys.add("video_quality_capabilities");

            if (hasResolutionField) {
                keys.add(getLabel(StringResources.json_field_camera_quality));
            }
            results = cameraControl.getChangedAttributes(camera, keys);
        }
        return results;
    }

    @Override
    public boolean initModels(Bundle savedInstanceState) {
        // Header texts are cleared and depth set to 0 before the parent setup runs; settingsDepth
        // is what buildSections passes to each addField call.
        headerTitle = null;
        headerSubtitle = null;
        settingsDepth = 0;
        boolean ready = super.initModels(savedInstanceState);

        if (ready) {
            cameraType = cameraControl.findTypeByName(camera.settings.getType());
            // An unknown type is only logged. ready stays true and cameraType stays null, and a
            // null type given to buildSections leaves only the fixed action rows.
            if (cameraType == null) {
                AppLogger.log(getActivity(), "CameraSettingsFragment", "Unknown camera type");
            }
        }

        return ready;
    }

    @Override
    public void onReset() {
        // Cameras whose settings type is AMCREST get a different confirmation message. The answer
        // goes to FactoryResetConfirmListener.
        String message = getLabel(camera != null && "AMCREST".equals(camera.settings.getType()) ? StringResources.label_alert_confirm_camera_delete_message_amcrest : StringResources.label_alert_confirm_camera_delete_message);
        this.showConfirmAlert(getLabel(StringResources.label_alert_confirm_camera_delete_title), message, new FactoryResetConfirmListener(this));
    }

    /**
     * Starts deleting the fragment's camera. It shows blocking progress and registers the fragment
     * so that onResponse gets the outcome. It then marks the model as deleting and removes the
     * camera from the list right away, before the task runs. deleteMedia is passed to the task to
     * include the camera's media.
     */
    public static void deleteCamera(CameraSettingsFragment2 fragment, boolean deleteMedia) {
        fragment.showBlockingProgress(fragment.getResources().getString(StringResources.label_add_camera_processing), null, true);
        fragment.cameraRepository.addResponseListener(fragment);
        CameraModel cameraModel = fragment.cameraRepository;
        Camera2 camera = fragment.camera;
        AppLogger.log(cameraModel.context, "CameraModel", "Delete");
        cameraModel.deletingCamera = true;
        cameraModel.cameraList.remove(camera);
        // Cancel a running delete before starting a new one
        if (cameraModel.mountTask != null) {
            cameraModel.mountTask.cancel(true);
            cameraModel.mountTask = null;
        }
        // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of queueing
        // it behind them on the default serial executor.
        cameraModel.mountTask = new DeleteCameraDataTask(cameraModel, camera, deleteMedia);
        cameraModel.mountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    public static void showAlert(CameraSettingsFragment2 fragment, String title, String message) {
        OkDialog.showOkDialog((BaseActivity) fragment.getActivity(), title, message, null);
    }

    @Override
    public SectionList buildSections(CameraType cameraType, String labelId, HashMap<String, Object> values, CameraSettingsView cameraControl, CameraDetailsAdapter adapter) {
        SectionList result = null;
        List<CameraDetailsAdapter.EntryData> entryData = new ArrayList<>();
        SessionManager sessionManager = SessionManager.instance;
        UserModel userModel = sessionManager.userModel;
        String value;
        User user = userModel.getUser();
        // Without a camera type no type sections are added, but the action rows below still are.
        if (cameraType != null) {
            List<Section> sections = cameraType.getSections();
            cameraControl.hiddenFieldNames.clear();

            for (Section section : sections) {
                //Camera settings fields are listed inline; every other section gets its own entry.
                if (hasCapabilities(section.getCapabilities(), user) && cameraControl.meetsRequirements(section.getRequirements())) {
                    switch (section.getType()) {
                        case "camera_settings": {
                            List<CameraField> fields = section.getFields();
                            for (CameraField field : fields) {
                                //Don't show md_area and analytics inside camera_settings since a section already exists for it.
                                if (!isFieldInSection(field, sections, "md_area") || !isFieldInSection(field, sections, "analytics")) {
                                    // isFieldInSection returns true when the field is absent. This
                                    // check therefore skips a field that also appears in a usable
                                    // md_area or analytics section.
                                    continue;
                                }

                                boolean shouldAddField = true;

                                // camera_quality is dropped when any usable section carries a
                                // usable camera_resolution field. For example, a section holding
                                // camera_resolution whose capabilities and requirements are met
                                // removes the quality field here. Each section is looked up again
                                // through findSection, so only the first section of each type is
                                // checked.
                                if (field.getName().equals("camera_quality")) {
                                    //Check the fields of all sections; if a resolution field exists, do not add the quality field.
                                    for (Section section1 : sections) {
                                        Section nestedSection = findSection(sections, section1.getType());
                                        if (nestedSection != null) {
                                            List<CameraField> sectionFields = nestedSection.getFields();
                                            if (sectionFields != null) {
                                                for (CameraField field1 : sectionFields) {
                                                    if (field1 != null && this.cameraControl.capabilitiesMet(field1.getCapabilities()) && this.cameraControl.meetsRequirements(field1.getRequirements())) {
                                                        if (field1.getName().equals("camera_resolution")) {
                                                            shouldAddField = false;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (!shouldAddField) {
                                            break;
                                        }
                                    }
                                }

                                if (shouldAddField) {
                                    cameraControl.addField(field, null, null, values, settingsDepth, entryData);
                                }
                            }
                        }
                        break;

                        default: {
                            boolean shouldAddSpacer = true;

                            // The md_area entry is left out when findSection finds a usable
                            // analytics section; without one, md_area gets its entry as usual.
                            if (section.getType().equals("md_area")) {
                                //Skip the md area section when an analytics section is present.
                                Section analyticsSection = findSection(sections, "analytics");
                                if (analyticsSection != null) {
                                    shouldAddSpacer = false;
                                }
                            }

                            if (shouldAddSpacer) {
                                entryData.add(new CameraDetailsAdapter.EntryData(section));
                            }
                        }
                        break;
                    }
                }
            }
        }

        // Each support flag is a setting string interpreted through isTruthyString.
        value = (String) cameraControl.getSetting(getResources().getString(StringResources.json_field_wifi_supported));
        boolean wifiSupported = (AppUtils.INSTANCE.isTruthyString(value));

        value = (String) cameraControl.getSetting(getResources().getString(StringResources.json_field_wifi_qr_supported));
        boolean wifiQrSupported = (AppUtils.INSTANCE.isTruthyString(value));

        // One wireless entry covers both plain and QR-based Wi-Fi setup.
        if (wifiSupported || wifiQrSupported) {
            entryData.add(new CameraDetailsAdapter.EntryData(new Section("wireless_settings", "section_network")));
        }

        value = (String) cameraControl.getSetting(getResources().getString(StringResources.json_field_test_supported));
        boolean testSupported = (AppUtils.INSTANCE.isTruthyString(value));

        if (testSupported) {
            ArrayList<String> list = new ArrayList<>();
            list.add("test");
            CameraDetailsAdapter.EntryData ed = new CameraDetailsAdapter.EntryData(getResources().getString(StringResources.label_camera_test_connection), list, false);
            entryData.add(ed);
        }

        value = (String) cameraControl.getSetting(getResources().getString(StringResources.json_field_reconfig_supported));
        boolean reconfigSupported = (AppUtils.INSTANCE.isTruthyString(value));

        if (reconfigSupported) {
            ArrayList<String> list = new ArrayList<>();
            list.add("reconfig");
            CameraDetailsAdapter.EntryData ed = new CameraDetailsAdapter.EntryData(getResources().getString(StringResources.label_camera_reconfigure_camera), list, false);
            entryData.add(ed);
        }

        // The delete-all-media row is offered only to admins; its key matches the one onMessage
        // handles.
        if (user.hasUserAccess(UserAccessLevel.ADMIN)) {
            ArrayList<String> list = new ArrayList<>();
            list.add("delete_all_media");
            entryData.add(new CameraDetailsAdapter.EntryData(getResources().getString(StringResources.label_camera_delete_all_media), list, false));
        }

        // The delete camera row is added for every user and type, with no key list.
        entryData.add(new CameraDetailsAdapter.EntryData(getResources().getString(StringResources.label_camera_delete_camera), null, false));

        // Entries without a field are skipped. hasResolutionField is set even when no adapter is
        // given, and getExtraValues reads it later.
        boolean resolutionFound = false;
        for (CameraDetailsAdapter.EntryData entry : entryData) {
            if (entry.field == null) {
                continue;
            }

            String name = entry.field.getName();
            if (name != null && name.equals("camera_resolution")) {
                resolutionFound = true;
                break;
            }
        }
        hasResolutionField = resolutionFound;

        if (adapter != null) {
            // With no adapter the method returns null.
            result = adapter.buildEntries(entryData, true);
        }

        return result;
    }

    /**
     * Returns true when the field is not listed in the named section, or when the field or a
     * usable section of that type is missing. It returns false only when a usable section of that
     * type holds a field with the same name. For example, a field listed under md_area but not
     * under analytics gives false for md_area and true for analytics.
     */
    public final boolean isFieldInSection(CameraField field, List<Section> sections, String sectionName) {
        Section section = findSection(sections, sectionName);
        boolean found = false;
        if (field != null && section != null) {
            List<CameraField> fields = section.getFields();
            for (CameraField mdField : fields) {
                if (mdField.getName().equals(field.getName())) {
                    found = true;
                    break;
                }
            }
        }

        return !found;
    }

    @Override
    public void onMessage(String key) {
        // Only the delete_all_media key opens the dialog; DeleteAllMediaListener checks the typed
        // text.
        if ("delete_all_media".equals(key)) {
            ArrayList<CCDialog.StringPair> buttons = new ArrayList<>();
            buttons.add(new CCDialog.StringPair("OK", getLabel(StringResources.label_alert_ok)));


            TextFieldDialog.showDefault((BaseActivity) getActivity(),
                    getLabel(StringResources.label_camera_delete_all_media),
                    getLabel(StringResources.label_camera_delete_all_media_message),
                    buttons, null, new DeleteAllMediaListener(this));
        }
    }

    /**
     * Scans for the first section whose type equals name, skipping sections with no type. That
     * first match is returned only if its capabilities and requirements are met. Otherwise the
     * result is null, even if a later section of the same type would qualify.
     */
    public final Section findSection(List<Section> sections, String name) {
        for (Section section : sections) {
            if (section.getType() == null || !section.getType().equals(name)) {
                continue;
            }
            // Only the first section of the given type is considered
            if (cameraControl.capabilitiesMet(section.getCapabilities()) && cameraControl.meetsRequirements(section.getRequirements())) {
                return section;
            }
            break;
        }

        return null;
    }

    @Override
    public boolean canSave() {
        return true;
    }
}
