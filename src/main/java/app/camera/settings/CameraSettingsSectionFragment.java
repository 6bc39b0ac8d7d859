/*
 * Builds the entries for one named settings section of the edited camera and validates the
 * arguments that select it. initModels runs first: it reads the section key, identifier and depth
 * from the fragment arguments, defers to the parent, then resolves the camera type by name from
 * the loaded values. buildSections then walks the type's sections for that key, keeps the first
 * one that the user's capabilities and the view's requirements allow, and turns its fields into
 * adapter entries. The screen supplies no extra values and reports that it cannot save.
 */
package app.camera.settings;

import android.os.Bundle;

import app.camera.add.CameraSettingsView;
import app.camera.details.CameraDetailsAdapter;
import app.camera.details.CameraDetailsAdapter.EntryData;
import app.camera.paging.SectionList;
import app.camera.session.SessionManager;
import app.ids.StringResources;
import app.log.AppLogger;
import app.ref.AppUtils;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.model.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the fields of a single camera settings section.
 */
public class CameraSettingsSectionFragment extends CameraSettingsFragment {
    /** The section shown and its identifier, from key_edit_settings_section and _identifier. */
    public String sectionKey;
    public String sectionIdentifier;

    @Override
    public SectionList buildSections(CameraType cameraTypeConfig, String cameraKey, HashMap<String,Object> cameraValues,
                                     CameraSettingsView settingsView, CameraDetailsAdapter adapter)  {

        // Collects the entries that addField produces; it starts empty, so if no section qualifies
        // the adapter gets an empty list.
        ArrayList<EntryData> sectionData = new ArrayList<EntryData>();
        User user = SessionManager.instance.user.getUser();

        for (Section sectionConfig : cameraTypeConfig.getSectionsForType(sectionKey)) {
            // A section whose capabilities the current user lacks is skipped before its
            // requirements are even checked.
            if (!hasCapabilities(sectionConfig.getCapabilities(), user)) {
                continue;
            }
			// skip sections whose requirements are not met
            if (!settingsView.meetsRequirements(sectionConfig.getRequirements())) {
                continue;
            }

            List<CameraField> fields = sectionConfig.getFields();

            for (CameraField field : fields) {
                // Fields are added in the section's own order at the depth read in initModels,
                // with null passed for both of the two middle arguments.
                settingsView.addField(field, null, null, cameraValues, settingsDepth, sectionData);
            }

            if (sectionKey.equals("network")) {
                String cameraType = (String)cameraValues.get(getResources().getString(StringResources.json_field_camera_type));
                String autoConfig = (String)cameraValues.get(getResources().getString(StringResources.json_field_auto_config));
                String cloudStorageOnly = (String)cameraValues.get(getResources().getString(StringResources.json_field_cloud_storage_only));

                // Each of the three values falls back to the view's current setting only when the
                // camera values hold none for it.
                if (cameraType == null) {
                    cameraType = (String)settingsView.getSetting(getResources().getString(StringResources.json_field_camera_type));
                }
                if (autoConfig == null) {
                    autoConfig = (String)settingsView.getSetting(getResources().getString(StringResources.json_field_auto_config));
                }
                if (cloudStorageOnly == null) {
                    cloudStorageOnly = (String)settingsView.getSetting(getResources().getString(StringResources.json_field_cloud_storage_only));
                }
                // The check passes only for a known type outside the four listed ones, and only
                // when auto-config is not truthy or cloud-storage-only is; for example an unlisted
                // type with auto-config truthy and cloud-storage-only not truthy fails it.
                if (cameraType != null && !"AXIS_O3C".equals(cameraType) && !"FOSCAM_P2P".equals(cameraType) && !"AMCREST".equals(cameraType) && !"HILLS".equals(cameraType) &&
                        (!AppUtils.INSTANCE.isTruthyString(autoConfig) || AppUtils.INSTANCE.isTruthyString(cloudStorageOnly))) {
                    new CameraField().setSection("section_wireless_FTP");
                }
            }
            // Reached only by a section that passed both checks, so at most one section's fields
            // are ever added.
            break;
        }

        return adapter.buildEntries(sectionData, false);
    }

    /**
     * Reads the section arguments and resolves the camera type of the edited camera.
     */
    @Override
    public boolean initModels(Bundle savedInstanceState) {
        sectionKey = getArguments().getString(getResources().getString(StringResources.key_edit_settings_section));
        sectionIdentifier = getArguments().getString(getResources().getString(StringResources.key_edit_settings_section_identifier));
        // Depth is -1 when the argument is absent.
        settingsDepth = getArguments().getInt(getResources().getString(StringResources.key_edit_settings_section_depth), -1);

        // A null or empty key fails before the parent's initModels runs.
        if (sectionKey == null || sectionKey.length() < 1) {
            AppLogger.log(requireActivity(), "CameraSettingsSectionFragment", "Empty section key");
            return false;
        }

        if (!super.initModels(savedInstanceState)) {
            return false;
        }

        // The lookup uses the camera type field of the loaded setting values; a name cameraControl
        // does not know gives null and fails the init.
        cameraType = cameraControl.findTypeByName((String)settingValues.get(getResources().getString(StringResources.json_field_camera_type)));
        if (cameraType == null) {
            AppLogger.log(requireActivity(), "CameraSettingsSectionFragment", "Unknown camera type");
            return false;
        }

        return true;
    }

    @Override
    public Map<String, Object> getExtraValues() {
        return null;
    }

    @Override
    public String getScreenName() {
        return "CameraSettingsSectionFragment";
    }

    @Override
    public boolean canSave() {
        return false;
    }
}
