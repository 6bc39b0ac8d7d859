package com.fenvotor.android.controller.activity.camera;

import android.app.ActionBar;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.camera.settings.CameraSettingsFragment;
import app.camera.settings.CameraSettingsFragment2;
import app.ids.AnimRes;
import app.ids.StringResources;
import app.ids.ViewIds;

/**
 * The camera settings screen: hosts a CameraSettingsFragment2, which reads the camera hash from
 * this activity's extras. Its save item sends the edited settings as the "edit" action; the
 * fragment calls finishEditing once the edit is done.
 */
public class CameraSettingsActivity extends BaseActivity {

    public CameraSettingsFragment fragment;

    @Override
    public void setupActionBar(ActionBar actionBar) {
        if (actionBar != null) {
            // The fragments write the screen title into the custom view's mytext, which shows
            // instead of the app's name, in the action bar's title style and colours.
            TextView title = new TextView(actionBar.getThemedContext());
            title.setTextAppearance(android.R.style.TextAppearance_Material_Widget_ActionBar_Title);
            title.setId(ViewIds.mytext);
            actionBar.setCustomView(title);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    @Override
    public void onSetupViews() {
        fragment = (CameraSettingsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = newFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    /** The fragment this screen hosts. */
    public CameraSettingsFragment newFragment() {
        return new CameraSettingsFragment2();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (fragment != null && fragment.canSave()) {
            menu.add(Menu.NONE, ViewIds.action_save, 0, StringResources.label_action_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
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

    /** The option list the fragment opened (StringSelectorActivity, request code 1) answers with the rows picked. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && fragment != null) {
            fragment.onOptionsPicked(data);
        }
    }

    /** Stores the fields on screen for this depth and runs the "edit" action. */
    public void save() {
        if (fragment != null && fragment.cameraControl != null) {
            ArrayList<String> actions = new ArrayList<>();
            actions.add("edit");
            fragment.cameraControl.setIndex(fragment.settingsDepth);
            fragment.cameraControl.saveSettings(actions, fragment.settingsRecycler);
        }
    }

    /** Leaves the settings once the edit is done. */
    public void finishEditing() {
        finish();
        overridePendingTransition(AnimRes.fadein, AnimRes.push_right_out);
    }
}
