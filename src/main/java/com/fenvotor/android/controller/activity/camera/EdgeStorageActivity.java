package com.fenvotor.android.controller.activity.camera;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import app.base.BaseActivity;
import app.camera.settings.EdgeStorageFragment;
import app.ids.AnimRes;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;

/**
 * A camera's edge storage screen (SD card / NAS; camera settings' "edge_storage" section): hosts an
 * EdgeStorageFragment, which reads the camera hash from this activity's extras. The fragment tells
 * it whether the storage is ready and connected (setStorageState) and when requests are pending
 * (show/hide/clearLoading); a spinner shows in the toolbar while any request is pending.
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
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AnimRes.fadein, AnimRes.push_right_out);
    }
}
