/*
 * Edits the signed-in user's profile: name, a read-only username, a new password with
 * confirmation, an email with confirmation (shown only to owner-level users) and a timezone.
 * Values live in the profile map taken from the user model in onCreate. onCreateView fills the
 * inputs from it, and saveInputs writes them back on pause, so a rebuilt view shows what was
 * typed. Edits to the password, or to the name, username or email, start a strength check through
 * the strength widget. Its onResult and onFailed callbacks keep the latest result in validation,
 * and that result's inputs are compared with readInputs to skip checks when nothing changed.
 * onUserProfileUpdate reports the model's answer in an alert and clears the processing overlay,
 * and onTimezoneResult stores a timezone picked in another activity.
 */
package app.camera.labels;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.base.BaseSelectorFragment;
import app.camera.session.SessionManager;
import app.camera.session.UserAccessLevel;
import app.dialog.PasswordStrengthListener;
import app.dialog.PasswordStrengthResult;
import app.ids.ColorRes;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.net.ResultCode;
import app.util.text.StringUtils;
import app.log.AppLogger;

import com.fenvotor.android.controller.activity.settings.TimezoneSelectActivity;
import com.fenvotor.android.model.user.CCTimezone;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.view.CCEditText;
import com.fenvotor.android.view.CCPasswordStrength;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class EditUserProfileFragment extends BaseSelectorFragment
    implements UserModel.UserProfileUpdateListener, PasswordStrengthListener {

    public final static String TAG = EditUserProfileFragment.class.getSimpleName();

    public UserModel userModel = null;

    /**
     * Keys used here are name, username, password, confirm_password, email, confirm_email and
     * timezone. onCreate replaces this initial map with the one from the user model.
     */
    public HashMap<String, Object> profile = new HashMap<String, Object>();

    public CCEditText nameInput = null;

    public CCEditText usernameInput = null;

    public CCEditText passwordInput = null;
    public CCPasswordStrength passwordStrength = null;
    public EditText confirmPasswordInput = null;
    public TextView emailLabel = null;
    public TextView confirmEmailLabel = null;
    public CCEditText emailInput = null;
    public EditText confirmEmailInput = null;

    public TextView timezoneLabel = null;

    /**
     * The last accepted strength result. It is null until one arrives and again after onFailed.
     * While it is null, edits to name, username and email start no new check.
     */
    public PasswordStrengthResult validation = null;

    /**
     * Mirrors whether the blocking overlay is shown. While it is true, taps on the timezone row
     * are ignored.
     */
    public boolean processing = false;
    public boolean initialized = false;

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Lifecycle callbacks
    ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.log(requireActivity(), TAG, "onCreate");
        // The retained instance keeps profile across activity recreation, which is what lets
        // saveInputs and onCreateView carry typed text over.
        setRetainInstance(true);

        initialized = true;
        SessionManager sm = SessionManager.instance;
        if (null != sm) {
            userModel = sm.user;
            if (null != userModel) {
                profile = userModel.getUser().getProfileMap();
            } else {
                AppLogger.log(requireActivity(), TAG, "User model does not exist");
                initialized = false;
            }
        } else {
            AppLogger.log(requireActivity(), TAG, "Null model");
            initialized = false;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        AppLogger.log(requireActivity(), TAG, "onResume");
        super.onResume();

        userModel.addProfileUpdateListener(this);

        // Shows the overlay again if the model is still working on a profile change made before
        // the screen was left.
        setProcessing(userModel.isProcessingProfileChange());
    }

    @Override
    public void onPause() {
        AppLogger.log(requireActivity(), TAG, "onPause");
        super.onPause();
        userModel.removeProfileUpdateListener(this);

        // Writes the fields into profile so the next onCreateView repopulates them.
        saveInputs();

        // The overlay is dropped on pause, and onResume shows it again only if the model still
        // reports a pending change.
        setProcessing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.log(requireActivity(), TAG, "onCreateView");

        if (!initialized) { return null; }

        // The fields below each set their text from the map before any watcher is added, so
        // restoring values does not start a strength check or clear the confirmation.
        View layout = inflater.inflate(LayoutIds.activity_edit_user_profile, container, false /* attachToRoot */);

        nameInput = (CCEditText) layout.findViewById(ViewIds.edit_user_profile_name_input);
        nameInput.clearComposingText();
        nameInput.setHint((String) profile.get("name"));
        nameInput.setText((String) profile.get("name"));
        // Name is capped at 255 characters. Password, confirmation and email fields are capped at
        // 100.
        nameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(255) });
        nameInput.clearWatchers();
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void     afterTextChanged(Editable s) { }
            @Override
            public void     onTextChanged(CharSequence s, int start, int before, int count) {
                // A new check runs only when an earlier result exists and was made with different
                // inputs. Passing false keeps the typed confirmation.
                String[] inputs = readInputs();
                if (null != validation) {
                    if (!arraysEqual(validation.userInputs, inputs)) {
                        refreshStrength(false);
                    }
                }
            }
        });

        usernameInput = (CCEditText) layout.findViewById(ViewIds.edit_user_profile_username_input);
        usernameInput.clearComposingText();
        // A null key listener plus setEnabled(false) make the username read-only. It still gets a
        // watcher, like the other inputs fed to the strength check.
        usernameInput.setKeyListener(null);
        usernameInput.setText((String) profile.get("username"));
        usernameInput.setEnabled(false);
        usernameInput.setBackgroundColor(AppLogger.getColor(getContext(), ColorRes.main_app_background_color));
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void     afterTextChanged(Editable s) { }
            @Override
            public void     onTextChanged(CharSequence s, int start, int before, int count) {
                String[] inputs = readInputs();
                if (null != validation) {
                    if (!arraysEqual(validation.userInputs, inputs)) {
                        refreshStrength(false);
                    }
                }
            }
        });

        passwordInput = (CCEditText) layout.findViewById(ViewIds.edit_user_profile_password_input);
        passwordInput.clearComposingText();
        passwordInput.setText((String) profile.get("password"));
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        passwordInput.clearWatchers();
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void     afterTextChanged(Editable s) { }
            @Override
            public void     onTextChanged(CharSequence s, int start, int before, int count) {
                // The old value is read before the map is updated so a real change can be
                // detected. For example, old "abc" and new "abcd" differ and start a check. If the
                // text stays "abc" and the other inputs match validation, nothing runs. A null old
                // value, as after saveInputs removed an empty password, always starts a check.
                String lastPassword = (String)profile.get("password");
                String password = passwordInput.getText().toString();
                profile.put("password", password);

                String[] inputs = readInputs();
                if (null == lastPassword || !lastPassword.equals(profile.get("password")) ||
                        (null != validation && !arraysEqual(validation.userInputs, inputs))) {
                    // True clears the confirmation field, so every change of password requires
                    // typing the confirmation again.
                    refreshStrength(true);
                }
            }
        });

        passwordStrength = (CCPasswordStrength) layout.findViewById(ViewIds.edit_user_profile_password_input_strength);
        if (null != passwordStrength) {
            // Strength results come back to this fragment's onResult and onFailed.
            passwordStrength.setListener(this);
        }

        confirmPasswordInput = (EditText) layout.findViewById(ViewIds.edit_user_profile_confirm_password_input);
        confirmPasswordInput.clearComposingText();
        confirmPasswordInput.setText((String)profile.get("confirm_password"));
        confirmPasswordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        emailInput = (CCEditText) layout.findViewById(ViewIds.edit_user_profile_email_input);
        emailInput.clearComposingText();
        emailInput.setHint((String) profile.get("email"));
        emailInput.setText((String) profile.get("email"));
        emailInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void     afterTextChanged(Editable s) { }
            @Override
            public void     onTextChanged(CharSequence s, int start, int before, int count) {
                String[] inputs = readInputs();
                if (null != validation) {
                    if (!arraysEqual(validation.userInputs, inputs)) {
                        refreshStrength(false);
                    }
                }
            }
        });

        confirmEmailInput = (EditText) layout.findViewById(ViewIds.edit_user_profile_confirm_email_input);
        confirmEmailInput.clearComposingText();
        confirmEmailInput.setHint((String) profile.get("confirm_email"));
        confirmEmailInput.setText((String) profile.get("confirm_email"));
        confirmEmailInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        // Users without owner access cannot see or edit the email fields. readInputs still reads
        // emailInput, so its text still goes into the strength check.
        if (!SessionManager.instance.user.getUser().hasUserAccess(UserAccessLevel.OWNER)) {
            emailLabel = (TextView)layout.findViewById(ViewIds.edit_user_profile_email_label);
            confirmEmailLabel = (TextView)layout.findViewById(ViewIds.edit_user_profile_confirm_email_label);
            emailLabel.setVisibility(View.GONE);
            confirmEmailLabel.setVisibility(View.GONE);
            emailInput.setVisibility(View.GONE);
            confirmEmailInput.setVisibility(View.GONE);
        }

        timezoneLabel = (TextView)layout.findViewById(ViewIds.edit_user_profile_timezone_value_label);
        // A timezone known to the model is shown by its own name. Otherwise the label is built
        // from the Java TimeZone: ID with underscores as spaces, then the short display name, then
        // " DST" if the zone uses daylight time, for example "America/New York (EDT DST)". An ID
        // Java does not know resolves to GMT.
        CCTimezone ctz = userModel.getTimezoneForValue((String)profile.get("timezone"));
        if (null == ctz) {
            TimeZone tz = TimeZone.getTimeZone((String) profile.get("timezone"));
            timezoneLabel.setText(StringUtils.appendTwoTexts(new StringBuilder().append(tz.getID().replace('_', ' '))
                    .append(" (")
                    .append(tz.getDisplayName(tz.useDaylightTime(), TimeZone.SHORT, Locale.getDefault())),
                    (tz.useDaylightTime()) ? (" DST") : (""), ")"));
        } else {
            timezoneLabel.setText(ctz.name);
        }

        // Need to implement the click listener for the clickable UI elements
        layout.findViewById(ViewIds.edit_user_profile_timezone_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!processing) {
                    Intent timezoneIntent = new Intent(requireActivity(), TimezoneSelectActivity.class);
                    // Started from the activity, so the activity's onActivityResult gets request
                    // code 1, not this fragment.
                    requireActivity().startActivityForResult(timezoneIntent, 1);
                }
            }
        });

        // The title is given a leading space.
        requireActivity().setTitle(StringUtils.newBuilder(" ").append(getResources().getString(StringResources.settings_edit_user_profile_title)).toString());

        return layout;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Model callbacks.
    ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onUserProfileUpdate(ResultCode resultCode) {
        String title;
        int stringId;

        // The case is chosen by the enum constant's position, not its name. Position 1 selects the
        // success text, 31 the weak-password text and 16 the auth-failure text, and any other the
        // generic error. Reordering ResultCode would change which message appears. The title is
        // the same in every case.
        switch(resultCode.ordinal()) {
            case 1:
                title = getString(StringResources.settings_edit_user_profile_title);
                stringId = StringResources.settings_edit_user_profile_success_message;
                break;
            case 31:
                title = getString(StringResources.settings_edit_user_profile_title);
                stringId = StringResources.WEAK_PASSWORD;
                break;
            case 16:
                title = getString(StringResources.settings_edit_user_profile_title);
                stringId = StringResources.AUTH_FAILURE;
                break;
            default:
                title = getString(StringResources.settings_edit_user_profile_title);
                stringId = StringResources.settings_edit_user_profile_error_message;
        }
        showAlertMessage(title, getString(stringId));
        setProcessing(false);
    }

    public final void setProcessing(boolean processing) {
        // Stored first so the timezone-row check matches the overlay as soon as it changes.
        this.processing = processing;
        if (processing) {
            showBlockingProgress(getString(StringResources.label_add_camera_processing), null, true);
        } else {
            hideBlockingProgress(null, null, true);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Validator callbacks.
    ////////////////////////////////////////////////////////////////////////////////////////////

    public final String[] readInputs() {
        // The order is name, username, email, and arraysEqual depends on it. Name and username are
        // trimmed but email is not, so a trailing space typed in the email counts as a change, and
        // one in the name does not.
        ArrayList<String> inputs = new ArrayList<String>();
        inputs.add(nameInput.getText().toString().trim());
        inputs.add(usernameInput.getText().toString().trim());
        inputs.add(emailInput.getText().toString());
        Object[] otemp = inputs.toArray();
        // Copies the Object[] from toArray into a String[] of the same length.
        return Arrays.copyOf(otemp, otemp.length, String[].class);
    }

    /**
     * Arrays of different length are unequal. Otherwise the elements are compared in order with
     * equals, and two empty arrays count as equal.
     */
    public final boolean arraysEqual(String[] a, String[] b) {
        if (a.length == b.length) {
            for (int i = 0; i < a.length; i++) {
                if (!a[i].equals(b[i])) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Checks the current password against the current inputs. With clearConfirm, the confirmation
     * field is emptied.
     */
    public final void refreshStrength(boolean clearConfirm) {
        if (null != passwordStrength) {
            String password = passwordInput.getText().toString();
            passwordStrength.checkPassword(password, readInputs());
        }
        if (clearConfirm) {
            confirmPasswordInput.setText("");
        }
    }

    @Override
    public void onResult(PasswordStrengthResult passwordStrengthResult, boolean aborted) {
        // An aborted result made with a password or inputs that differ from the current ones is
        // thrown away and the check is run again. The confirmation is cleared only if the password
        // differed. An aborted result that still matches, and any result that was not aborted, is
        // kept as validation.
        if (aborted) {
            String password = passwordInput.getText().toString();
            String[] inputs = readInputs();

            if (!passwordStrengthResult.password.equals(password) ||
                    !arraysEqual(passwordStrengthResult.userInputs, inputs)) {
                refreshStrength(!passwordStrengthResult.password.equals(password));
                return;
            }
        }

        validation = passwordStrengthResult;
    }

    @Override
    public void onFailed() {
        validation = null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Timezone selection callback
    ////////////////////////////////////////////////////////////////////////////////////////////

    public void onTimezoneResult(Intent data) {
        Bundle extras = data.getExtras();

        if (null != extras) {
            // The extras key is read from a string resource, so the picker must use the same
            // resource for the value it returns.
            String value = extras.getString(getResources().getString(StringResources.key_timezone_value));
            if (value != null) {
                // The map is updated here, which is why saveInputs leaves timezone alone. The
                // label follows the same rule as in onCreateView.
                profile.put("timezone", value);
                CCTimezone ctz = userModel.getTimezoneForValue((String) profile.get("timezone"));
                if (null == ctz) {
                    TimeZone tz = TimeZone.getTimeZone((String) profile.get("timezone"));
                    timezoneLabel.setText(tz.getID().replace('_', ' ')
                            + " ("
                            + tz.getDisplayName(tz.useDaylightTime(), TimeZone.SHORT, Locale.getDefault())
                            + ((tz.useDaylightTime()) ? (" DST") : (""))
                            + ")");
                } else {
                    timezoneLabel.setText(ctz.name);
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Utility Methods
    ////////////////////////////////////////////////////////////////////////////////////////////

    public final void saveInputs() {
        if (null != profile) {
            if (null != nameInput) { profile.put("name", nameInput.getText().toString()); }
            if (null != usernameInput) { profile.put("username", usernameInput.getText().toString()); }
            if (null != passwordInput) { profile.put("password", passwordInput.getText().toString()); }
            // An empty password removes the key, so the field comes back empty and the next edit
            // sees a null old value and starts a check.
            if (passwordInput.length() == 0) { profile.remove("password"); }
            if (null != confirmPasswordInput) { profile.put("confirm_password", confirmPasswordInput.getText().toString()); }
            // An empty confirmation is removed from the map in the same way.
            if (confirmPasswordInput.length() == 0) { profile.remove("confirm_password"); }
            if (null != emailInput) { profile.put("email", emailInput.getText().toString()); }
            if (null != confirmEmailInput) { profile.put("confirm_email", confirmEmailInput.getText().toString()); }
            // The timezone is updated through onTimezoneResult and we always update the map there anyway.
        }
    }

}
