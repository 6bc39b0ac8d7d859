/*
 * Lets an operator pick one motion-detection zone of a camera and edit that zone's settings below
 * an area view. onCreate resolves the camera from its hash argument and the session models and
 * records the outcome in ready. onCreateView builds the layout only when ready is true and the
 * user has operator access. onResume and onPause attach and detach this fragment as area-view
 * delegate and device listener, and build or remove the settings rows for the selected zone. Save
 * results arrive in onDeviceResult, which leaves the screen on success.
 */
package app.camera.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.base.BaseSelectorFragment;
import app.camera.add.Camera2;
import app.camera.add.CameraModel;
import app.camera.add.CameraSettingsView;
import app.camera.add.JsonMap;
import app.camera.session.SessionManager;
import app.camera.session.UserAccessLevel;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.log.AppLogger;
import app.net.ResultCode;

import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.view.camera.MotionDetectionAreaViewLayout;

import java.util.ArrayList;

public class CameraMotionDetectionAreaFragment extends BaseSelectorFragment implements MotionDetectionAreaViewLayout.Delegate, CameraModel.DeviceStatusListener {

    public CameraSettingsView controlModel = null;
    public CameraModel cameraModel = null;
    public UserModel userModel = null;

    public String cameraHash = null;
    /**
     * Zone profiles taken from the camera settings in onCreate; selectedIndex points into this
     * list.
     */
    public ArrayList<JsonMap> zones = null;
    /**
     * Index of the zone whose settings are shown. It starts at the first zone and survives pause
     * and resume, so the same zone is rebuilt.
     */
    public Integer selectedIndex = 0;

    public CameraType cameraType = null;

    public MotionDetectionAreaViewLayout mdAreaView = null;
    public LinearLayout settingsTable = null;

    /**
     * Stays false when any model, the camera hash, its camera or the camera type is missing.
     * onCreateView then returns no view.
     */
    public boolean ready = false;

    @Override
    public void onPause() {
        AppLogger.log(getActivity(),"CameraMotionDetectionAreaFragment", "onPause");
        super.onPause();
        if (mdAreaView != null) {
            mdAreaView.setDelegate(null);
        }
        if (cameraModel != null && cameraModel.deviceListeners.contains(this)) {
            cameraModel.deviceListeners.remove(this);
        }

        // The bounds check skips removal when the list is empty or the index is out of range. The
        // rows are rebuilt by selectZone on the next resume.
        if (controlModel != null && zones != null && zones.size() > selectedIndex && selectedIndex >= 0) {
            controlModel.removeZoneSettings(settingsTable, zones.get(selectedIndex));
        }
    }

    @Override
    public void onResume() {
        AppLogger.log(getActivity(),"CameraMotionDetectionAreaFragment", "onResume");
        super.onResume();

        // The contains check keeps the fragment from being registered twice across repeated
        // resumes.
        if (cameraModel != null && !cameraModel.deviceListeners.contains(this)) {
            cameraModel.deviceListeners.add(this);
        }

        if (mdAreaView != null) {
            mdAreaView.setDelegate(this);
            mdAreaView.setSelectedIndex(selectedIndex);
            // Calling selectZone with the current index removes and rebuilds that same zone's
            // rows, restoring what onPause removed.
            selectZone(selectedIndex);
        }
    }

    @Override
    public void onDeviceResult(ResultCode resultCode,Camera2 device) {
        // Progress is hidden for every result. Only a result for this fragment's camera, matched
        // by hash, leads to navigation or an alert.
        hideBlockingProgress(null,null,true);
        if(cameraHash!=null && cameraHash.equals(device.settings.getHash())){
            if(resultCode == ResultCode.SUCCESS){
                FragmentActivity activity = getActivity();
                if(activity!=null){
                    activity.onBackPressed();
                }
            }else {
                // A plain FAILURE gets the motion-area specific text; any other failing code uses
                // its own localized description.
                String message = resultCode == ResultCode.FAILURE ? getResources().getString(StringResources.label_alert_edit_camera_mdarea_failed) : resultCode.toLocalizedString(getContext());

                showAlertMessage(getString(StringResources.label_alert_edit_camera_failed), message);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.log(getActivity(),"CameraMotionDetectionAreaFragment", "onCreate");
        // Starts true, and each missing piece below switches it off. The checks are nested so a
        // later lookup never runs on a null model.
        ready = true;

        Bundle args = getArguments();
        if (args != null) {
            cameraHash = args.getString(getResources().getString(StringResources.key_camera_hash));
        }

        if (cameraHash == null || cameraHash.length() < 1) {
            AppLogger.log(getActivity(),"CameraMotionDetectionAreaFragment", "Empty cameraHash key");
            ready = false;
        }

        if (ready) {
            SessionManager dsm = SessionManager.instance;
            if (dsm == null) {
                AppLogger.log(getActivity(),"CameraMotionDetectionAreaFragment", "Null model");
                ready = false;
            }
            else {
                cameraModel = dsm.cameraModel;
                userModel = dsm.userModel;

                if (cameraModel == null || userModel == null) {
                    AppLogger.log(getActivity(),"CameraMotionDetectionAreaFragment", "Null submodel(s)");
                    ready = false;
                }
                else {
                    controlModel = dsm.syncManager;
                    if (controlModel == null) {
                        AppLogger.log(getActivity(),"CameraMotionDetectionAreaFragment", "Null control model");
                        ready = false;
                    }
                    else if (controlModel.hasCameraTypes() == false) {
                        AppLogger.log(getActivity(),"CameraMotionDetectionAreaFragment", "No camera types");
                        ready = false;
                    }
                    else {
                        Camera2 camera = cameraModel.findCameraByToken(cameraHash);
                        if (camera == null) {
                            AppLogger.log(getActivity(),"CameraMotionDetectionAreaFragment", "Unknown camera");
                            ready = false;
                        }
                        else {
                            zones = camera.settings.copyProfiles();
                            // The camera's type name must match a type known to the sync manager,
                            // because buildSettingsView is given that type to lay out the zone
                            // fields.
                            cameraType = controlModel.findTypeByName(camera.settings.getType());
                            if (cameraType == null) {
                                AppLogger.log(getActivity(),"CameraMotionDetectionAreaFragment", "Unknown camera type");
                                ready = false;
                            }
                        }
                    }
                }
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLogger.log(getActivity(),"CameraMotionDetectionAreaFragment", "onCreateView");
        View view = null;

        // Returns a null view when setup failed or the user is below operator access, so nothing
        // is shown for this screen.
        if (ready && userModel.getUser().hasUserAccess(UserAccessLevel.OPERATOR)) {
            view = inflater.inflate(LayoutIds.activity_camera_mdarea, container, false);

            settingsTable = (LinearLayout)view.findViewById(ViewIds.camera_settings_table);
            mdAreaView = (MotionDetectionAreaViewLayout)view.findViewById(ViewIds.camera_mdarea_view);
            // Reapplies the selected index once the view has been laid out for the first time.
            mdAreaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //remove the listener so this doesn't get called more than once
                    mdAreaView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mdAreaView.setSelectedIndex(selectedIndex);
                }
            });

            if (mdAreaView != null) {
                mdAreaView.setCameraHash(cameraHash);
            }

            Activity activity = getActivity();
            if (activity != null) {
                activity.setTitle(getResources().getString(StringResources.Section_Label_md_area));
            }
        }

        return view;
    }
    /**
     * Switches the visible zone. It removes the rows of the zone at the old selectedIndex from
     * settingsTable, then updates the index and builds rows for the new zone in md_area mode.
     * Out-of-range indices are ignored: with three zones, index 3 or -1 changes nothing. Removal
     * has to happen before the index changes, because it looks up the old zone.
     */
    public void selectZone(Integer zoneIndex) {
        if (controlModel != null && zones.size() > zoneIndex && zoneIndex >= 0) {
            controlModel.removeZoneSettings(settingsTable, zones.get(selectedIndex));

            selectedIndex = zoneIndex;
            controlModel.buildSettingsView(cameraType, "md_area", settingsTable, getActivity(), zones.get(selectedIndex),false);
        }
    }
}
