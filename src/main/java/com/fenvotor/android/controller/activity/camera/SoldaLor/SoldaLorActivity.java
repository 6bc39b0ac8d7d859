package com.fenvotor.android.controller.activity.camera.SoldaLor;

import android.view.Menu;
import android.view.MenuItem;

import app.base.BaseActivity;
import app.camera.session.SessionManager;
import app.ids.AnimRes;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.soldalor.SoldaLorFragment;

/**
 * The motion-detection areas screen (camera settings' "md_area" section): hosts a
 * SoldaLorFragment, which reads the camera hash from this activity's extras. The toolbar's Save
 * sends the active regions (their corners, sensitivity and threshold) to the camera; the
 * fragment, a device listener, reports the result and keeps the saved areas as the camera's
 * profiles. The layout is the plain fragment container the timeline screen also uses.
 */
public class SoldaLorActivity extends BaseActivity {

    public SoldaLorFragment fragment;

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_timeline;
    }

    @Override
    public void onSetupViews() {
        setTitle(getString(StringResources.Section_Label_md_area));
        fragment = (SoldaLorFragment) getSupportFragmentManager().findFragmentById(ViewIds.activity_screen_view_pager_parent);
        if (fragment == null) {
            fragment = new SoldaLorFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(ViewIds.activity_screen_view_pager_parent, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, ViewIds.action_save, 0, StringResources.label_action_save)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.action_save) {
            if (fragment != null && fragment.regions != null) {
                fragment.showBlockingProgress(getString(StringResources.label_saving), null, true);
                SessionManager.instance.devices.setMotionDetectionAreas(fragment.cameraHash, fragment.getActiveRegionData(true));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AnimRes.fadein, AnimRes.push_right_out);
    }
}
