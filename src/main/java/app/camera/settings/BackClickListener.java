/*
 * On click, goes back through the owning fragment's activity, but only while the app instance in
 * the camera's settings store is not logged in.
 */
package app.camera.settings;

import android.view.View;

public class BackClickListener implements View.OnClickListener {
    public final EdgeStorageFragment owner;

    public BackClickListener(EdgeStorageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        SettingsStore settingsStore;
        settingsStore = owner.camera.settingsStore;
        if (!settingsStore.appInstance.loggedIn) {
            owner.requireActivity().onBackPressed();
        }
    }
}
