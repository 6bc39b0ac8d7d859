package com.fenvotor.android.controller.activity.camera;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import java.util.HashMap;

import app.base.BaseActivity;
import app.camera.session.SessionManager;
import app.camera.settings.EdgeStorageFragment;
import app.ids.AnimRes;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.recording.RecordingConfig;
import app.storage.StorageConfig.QualityMode;

/**
 * A camera's edge storage screen (SD card / NAS; camera settings' "edge_storage" section): hosts an
 * EdgeStorageFragment, which reads the camera hash from this activity's extras. The fragment tells
 * it whether the storage is ready and connected (setStorageState) and when requests are pending
 * (show/hide/clearLoading); a spinner shows in the toolbar while any request is pending. The
 * toolbar's Save sends the locations' recording settings (sd_event, nas_event) as the camera's
 * "edit", the fragment its listener: it tells the result and keeps what was saved.
 */
public class EdgeStorageActivity extends BaseActivity {

    public EdgeStorageFragment fragment;
    /** Null until the first status has arrived. */
    public Boolean storageReady = null;
    public boolean storageConnected = false;
    public int pendingLoads = 0;
    public boolean probed = false;

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_timeline;
    }

    @Override
    public void onSetupViews() {
        fragment = (EdgeStorageFragment) getSupportFragmentManager().findFragmentById(ViewIds.activity_screen_view_pager_parent);
        if (fragment == null) {
            fragment = new EdgeStorageFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(ViewIds.activity_screen_view_pager_parent, fragment).commit();
        }
    }

    /**
     * The first resume starts reading the camera's storage locations: the fragment queues them in
     * onCreate, and each status reply reads the next.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (!probed && fragment != null && fragment.modelsReady) {
            probed = true;
            fragment.advanceStorageQueue();
        }
    }

    /** A null ready keeps the last known readiness; connected is whether any location reported a connection. */
    public void setStorageState(Boolean ready, boolean connected) {
        if (ready != null) {
            storageReady = ready;
        }
        storageConnected = connected;
        invalidateOptionsMenu();
    }

    public void showLoading() {
        pendingLoads++;
        invalidateOptionsMenu();
    }

    /** Ends one pending request. */
    public void hideLoading() {
        if (pendingLoads > 0) {
            pendingLoads--;
        }
        invalidateOptionsMenu();
    }

    /** Ends all pending requests. */
    public void clearLoading() {
        pendingLoads = 0;
        invalidateOptionsMenu();
    }

    public boolean isLoading() {
        return pendingLoads > 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isLoading()) {
            MenuItem item = menu.add(Menu.NONE, ViewIds.progress_circular, 0, StringResources.label_loading);
            item.setActionView(new ProgressBar(this));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        menu.add(Menu.NONE, ViewIds.action_save, 0, StringResources.label_action_save)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.action_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends each location whose recording settings are complete (as the fragment's onItemLoaded
     * keeps them: with a quality unless the camera records at its cloud quality only); with none,
     * nothing is sent and the screen says it was not saved.
     */
    public void save() {
        if (fragment == null || fragment.camera == null) {
            return;
        }
        boolean quality = fragment.camera.settings.capabilities.qualityMode != QualityMode.CLOUD_ONLY;
        HashMap<String, Object> params = new HashMap<>();
        RecordingConfig[] storages = {fragment.sdStorage, fragment.nasStorage};
        String[] keys = {"sd_event", "nas_event"};
        for (int i = 0; i < storages.length; i++) {
            if (storages[i] != null && storages[i].isConfigured(quality)) {
                params.put(keys[i], storages[i].toJson().toString());
            }
        }
        if (params.isEmpty()) {
            fragment.showAlertMessage(getString(StringResources.EdgeStorage_Save_Failure_Title),
                    getString(StringResources.EdgeStorage_Save_Failure_Description));
            return;
        }
        params.put(getString(StringResources.json_field_camera_hash), fragment.cameraHash);
        fragment.showBlockingProgress(getString(StringResources.label_saving), null, false);
        showLoading();
        SessionManager.instance.syncManager.executeActionWithListener("edit", params, fragment);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AnimRes.fadein, AnimRes.push_right_out);
    }
}
