/*
 * Each time the first add-camera step resumes, checks whether the signed-in user already has as
 * many cameras as their limit allows; if so, it shows an alert whose button backs out of the
 * screen. It also subscribes to field changes on the inherited controlModel only while resumed,
 * and resets that model once when the fragment is created.
 */
package app.camera.settings;

import android.os.Bundle;
import android.view.View;

import app.camera.add.CameraModel;
import app.camera.add.CameraStepForm;
import app.camera.session.SessionManager;
import app.ids.StringResources;
import app.log.AppLogger;

import com.fenvotor.android.model.user.User;
import com.fenvotor.android.model.user.UserModel;

public class AddCameraStepOneFragment extends AddCameraBaseFragment implements CameraStepForm.FieldChangeListener {
    @Override
    public void onPause() {
        AppLogger.log(getActivity(),"AddCameraStepOneFragment", "onPause");
        super.onPause();
        // Unregistering here matches the add in onResume, so the form model holds no listener for
        // a paused fragment.
        if (controlModel != null) {
            controlModel.listeners.remove(this);
        }
    }

    @Override
    public void onResume() {
        AppLogger.log(getActivity(),"AddCameraStepOneFragment", "onResume");
        super.onResume();

        if (controlModel != null) {
            controlModel.listeners.add(this);
        }

        SessionManager dsm = SessionManager.instance;
        UserModel um = dsm.userModel;

        CameraModel cm = dsm.cameraModel;
        User user = um.getUser();

        // A limit of zero or below means no cap. With a limit of 3 and three cameras in the list,
        // 3 >= 3 holds and the alert is shown.
        if (user != null && cm != null && user.getCameraLimit() > 0 && (cm.cameraList.size() >= user.getCameraLimit())) {
            showAlert(getString(StringResources.label_alert_camera_limit_reached_title), getString(StringResources.label_alert_camera_limit_reached_message), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (controlModel != null) {
            controlModel.reset();
        }
    }
}
