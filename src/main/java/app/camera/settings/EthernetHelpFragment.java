/*
 * Drives connecting a camera over Ethernet: the connect button checks for a network and asks the
 * control model to run its connected action, and failures of the add action come back through
 * onError. A failed connected check while the model is rebooting shows a retry count; while
 * awaitingConnection is set and the camera type is Amcrest, it starts a UDP probe instead, and
 * onScanComplete reboots the device it finds or reports it missing. A failed reboot prompts for
 * credentials. Listeners on the control model and scanner are added in onResume and removed in
 * onPause.
 */
package app.camera.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.camera.command.http.CameraCommandManager;
import app.camera.session.CameraEditAction;
import app.ids.ColorRes;
import app.ids.Integers;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.log.AppLogger;
import app.net.ResultCode;
import app.onvif.discovery.scan.OnvifScanner;
import app.ref.AppUtils;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.schedule.SchedulesActivity;
import com.fenvotor.android.controller.activity.settings.SettingsActivity;
import com.fenvotor.android.view.CCButton;

import java.util.HashMap;

public class EthernetHelpFragment extends AddCameraBaseFragment implements OnvifScanner.ScanListener {
    public CCButton connectButton;
    /**
     * Chooses the activity navigateToParent opens: 2 for schedules, 3 for settings, any other
     * value for the camera list.
     */
    public int targetMode = 0;
    /**
     * Attached in onCreate only when the fragment is valid; while null, onResume and onPause skip
     * all listener work.
     */
    public OnvifScanner udpScanner = null;
    /**
     * Set by the connect button and cleared by startSearch, so a failed connected check on an
     * Amcrest camera starts at most one scan per click.
     */
    public boolean awaitingConnection = false;

    /**
     * Static twin of showStatusMessage, used by the credentials dialog listener to show or hide
     * blocking progress with a message.
     */
    public static void showStatus(EthernetHelpFragment fragment, boolean showProgress, String message) {
        if (!showProgress) {
            fragment.hideBlockingProgress(message, null, true);
        } else {
            fragment.showBlockingProgress(message, null, true);
        }
    }

    @Override
    public void onPause() {
        AppLogger.log(requireActivity(), "EthernetHelpFragment", "onPause");
        super.onPause();
        // Marked not created before listeners are detached; both listeners are removed, and the
        // form values cleared, only when the control model and scanner both exist.
        isViewCreated = false;
        if (controlModel != null && udpScanner != null) {
            formValues.clear();
            controlModel.removeCallback(this);
            udpScanner.removeListener(this);
        }
        // Progress is hidden on every pause, whether or not listeners were attached.
        setProgressVisible(false);
    }

    @Override
    public void onResume() {
        AppLogger.log(requireActivity(), "EthernetHelpFragment", "onResume");
        super.onResume();
        if (controlModel != null && udpScanner != null) {
            controlModel.addCallback(this);
            // Blocking progress is restored to match whether the control model is still active.
            setProgressVisible(controlModel.active);
            udpScanner.addListener(this);
        }
    }

    public final void showStatusMessage(boolean showProgress, String message) {
        if (!showProgress) {
            hideBlockingProgress(message, null, true);
        } else {
            showBlockingProgress(message, null, true);
        }
    }

    @Override
    public void onScanComplete() {
        // reboot the camera found by the scan
        CameraCommandManager commandManager = CameraCommandManager.getInstance(getContext(), controlModel);
        // Looks up the scanned device whose value matches the username pending in the command
        // manager; null means the scan did not find it.
        String deviceId = udpScanner.findIdByValue(commandManager.pendingUsername);

        if (deviceId != null) {
            commandManager.brand = deviceId;
            showStatusMessage(true, getResources().getString(StringResources.label_rebooting_camera_message));
            // Stored reboot credentials win; each missing one falls back to the Amcrest default
            // for that field.
            commandManager.reboot(commandManager.rebootTag == null ? commandManager.getDefaultUsername("AMCREST") : commandManager.rebootTag,
                    commandManager.rebootValue == null ? commandManager.getDefaultPassword("AMCREST") : commandManager.rebootValue);
        } else {
            // No match hides progress before showing the not-found error.
            setProgressVisible(false);
            showConnectError(getResources().getString(StringResources.label_could_not_find_camera));
        }
    }

    private void setProgressVisible(boolean visible) {
        if (!visible) {
            hideBlockingProgress(null, null, true);
        } else {
            showBlockingProgress(null, null, true);
        }
    }

    @Override
    public void onError(CameraEditAction action, ResultCode resultCode, String tag, HashMap<String, Object> values) {
        // Only failures of the add action are handled; any other action is ignored.
        switch(action) {
        case ADD:
            String message;

            message =  getResources().getString(StringResources.label_could_not_find_camera);
            // A null tag throws a NullPointerException from this string switch.
            switch(tag) {
                case "connected":
                    // While rebooting, the status shows the poll count against the retry limit,
                    // for example poll 3 with a limit of 10 gives the retry label followed by "...
                    // 3/10".
                    if (controlModel != null && controlModel.rebooting) {
                        message = getResources().getString(StringResources.label_retry_connect) + "... " + controlModel.rebootPollCount +
                                "/" + getResources().getInteger(Integers.MAX_CONNECTION_RETRIES);
                        showStatusMessage(true, message);
                        break;
                    }
                    // Outside a reboot, a pending connect click on an Amcrest type turns the
                    // failure into a UDP search instead of an error.
                    if (awaitingConnection && controlModel.isAmcrestType(cameraType)) {
                        startSearch();
                        break;
                    }
                    showConnectError(message);
                    break;
                case "reboot":
                    // Builds a two-field credentials prompt; OK reboots with the typed values and
                    // Cancel just closes it.
                    AlertDialog.Builder builder;
                    Context context = getContext();
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    builder = new AlertDialog.Builder(requireActivity());
                    builder.setTitle(getResources().getString(StringResources.prompt_enter_camera_credentials));
                    final EditText input = new EditText(requireActivity());
                    input.setTextColor(AppLogger.getColor(getContext(), ColorRes.app_menu_text_tint_color));
                    input.setHint(getResources().getString(StringResources.Field_Label_camera_user_Camera_Username));
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    layout.addView(input);
                    final EditText pwd = new EditText(requireActivity());
                    pwd.setHint(getResources().getString(StringResources.login_password));
                    // The password variation masks the typed text.
                    pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwd.setTextColor(AppLogger.getColor(getContext(), ColorRes.app_menu_text_tint_color));
                    layout.addView(pwd);
                    builder.setView(layout);

                    builder.setPositiveButton("OK", new CredentialsOkListener(this, input, pwd));
                    builder.setNegativeButton("Cancel", new CancelDialogListener(this));
                    builder.show();
                    break;
                default:
                    // Any other tag shows the result code's localized text.
                    showConnectError(resultCode.toLocalizedString(requireActivity()));
            }
            break;
        default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.log(requireActivity(), "EthernetHelpFragment", "onCreateView");

        // An invalid fragment creates no view.
        if (!isValid) {
            return null;
        }
        final View view = inflater.inflate(LayoutIds.activity_ethernet_help, container, false);
        connectButton = view.findViewById(ViewIds.connect_ethernet_button);
        if (connectButton != null) {
            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils appUtils = AppUtils.INSTANCE;
                    // Without a network connection the scan cannot run, so the user gets an error
                    // and no action starts.
                    if (!appUtils.isNetworkConnected(requireActivity())) {
                        // udp scan requires wi-fi connection
                        showConnectError(getResources().getString(StringResources.label_wifi_required_for_udp_scan_message));
                    } else {
                        if (controlModel != null) {
                            awaitingConnection = true;
                            controlModel.runAction("connected");
                        } else {
                            showConnectError(getResources().getString(StringResources.label_could_not_find_camera));
                        }
                    }
                }
            });
        }
        // Blocking progress starts hidden, and the view is marked created before the title is set.
        setProgressVisible(false);
        isViewCreated = true;
        requireActivity().setTitle(getResources().getString(StringResources.title_ethernet_connection));
        return view;
    }

    @Override
    public void navigateToParent() {
        Intent intent = null ;
        switch (targetMode) {
            default:
                intent = new Intent(requireActivity(), CamerasActivity.class);
                break;
            case 2:
                intent = new Intent(requireActivity(), SchedulesActivity.class);
                break;
            case 3:
                intent = new Intent(requireActivity(), SettingsActivity.class);
                break;
        }
        // Clear-top with single-top reuses an existing instance of the target activity instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isValid) {
            return;
        }

        // Without validity the scanner is never attached and stays null.
        udpScanner = OnvifScanner.attach(getContext());
    }

    public void startSearch() {
        showStatusMessage(true, getResources().getString(StringResources.label_searching_for_camera_message));
		udpScanner.sendProbe();
        // Clearing the flag after the probe means the next failed connected check reports an error
        // instead of scanning again, until the button is pressed again.
        awaitingConnection = false;
    }
}
