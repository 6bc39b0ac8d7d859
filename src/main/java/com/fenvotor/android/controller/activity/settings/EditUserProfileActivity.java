package com.fenvotor.android.controller.activity.settings;

import android.content.Intent;
import android.os.Bundle;


import app.base.BaseConnectivityActivity;
import app.camera.labels.EditUserProfileFragment;
import app.ids.AnimRes;
import app.ids.StringResources;
import app.ids.ViewIds;

/**
 * Hosts EditUserProfileFragment. Save sends the changed profile through UserModel.editUserProfile;
 * the timezone picker (request code 1) answers here and is handed to the fragment.
 */
public class EditUserProfileActivity extends BaseConnectivityActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMenuAction(ViewIds.action_save, StringResources.label_action_save, this::saveProfile);
        hostFragment(savedInstanceState, new EditUserProfileFragment(), new Bundle());
    }

    public EditUserProfileFragment getProfileFragment() {
        return hostedFragment();
    }

    /**
     * Name, username and e-mail may not be empty, and a new password or e-mail must match its
     * confirmation; anything else is refused with the profile error before a request is sent.
     * A weak password is refused by the server (498, WEAK_PASSWORD).
     */
    public void saveProfile() {
        EditUserProfileFragment fragment = getProfileFragment();
        if (fragment == null || fragment.userModel == null || fragment.processing) return;
        fragment.saveInputs();
        java.util.HashMap<String, Object> profile = fragment.profile;
        boolean valid = true;
        for (String key : new String[]{"name", "username", "email"}) {
            Object value = profile.get(key);
            if (value == null || value.toString().trim().isEmpty()) valid = false;
        }
        Object password = profile.get("password");
        if (password != null && !password.equals(profile.get("confirm_password"))) valid = false;
        Object email = profile.get("email");
        Object confirmEmail = profile.get("confirm_email");
        if (email != null && confirmEmail != null && confirmEmail.toString().length() > 0 && !email.equals(confirmEmail)) valid = false;
        if (!valid) {
            showAlertMessage(getString(StringResources.settings_edit_user_profile_title),
                    getString(StringResources.settings_edit_user_profile_error_message));
            return;
        }
        fragment.setProcessing(true);
        fragment.userModel.editUserProfile(profile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EditUserProfileFragment fragment = getProfileFragment();
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && fragment != null) {
            fragment.onTimezoneResult(data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
    }
}
