/*
 * A drawer screen that hosts SchedulesFragment in frame_container and keeps one flag,
 * profileSelected, which the fragment sets through onProfileSelectionChanged. Each change
 * invalidates the options menu, so onCreateOptionsMenu rebuilds the add and delete actions with
 * the current flag. Menu taps look the fragment up again by its container id. Add opens the
 * fragment's dialog, while delete first asks for confirmation and hands the fragment to
 * ProfileDeleteListener.
 */
package com.fenvotor.android.controller.activity.schedule;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;


import app.base.BaseDrawerActivity;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.schedule.ui.ProfileDeleteListener;
import app.schedule.ui.SchedulesFragment;

/**
 * The drawer's "Schedules" screen: hosts SchedulesFragment; its menu adds a profile, and deletes
 * the selected one once the fragment reports a selection.
 */
public class SchedulesActivity extends BaseDrawerActivity {
    /**
     * Starts false, so the delete action is built with false until the fragment reports a
     * selection.
     */
    public boolean profileSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(ViewIds.frame_container, savedInstanceState, new SchedulesFragment(), new Bundle());
    }

    @Override
    public BaseDrawerActivity.SideMenuCellType getCurrentCellType() {
        return BaseDrawerActivity.SideMenuCellType.SideMenuCellType_Schedules;
    }

    /**
     * Returns null while nothing is in frame_container; the cast fails if a fragment of another
     * type is there.
     */
    public SchedulesFragment getSchedulesFragment() {
        return (SchedulesFragment) getSupportFragmentManager().findFragmentById(ViewIds.frame_container);
    }

    /**
     * Called by SchedulesFragment whenever its selection is reported; the delete action is shown
     * only while a profile is selected.
     */
    public void onProfileSelectionChanged(boolean selected) {
        this.profileSelected = selected;
        // Rebuilding the menu is the only way the flag reaches it, since onCreateOptionsMenu reads
        // profileSelected each time.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addMenuActions(menu, ViewIds.action_add_schedule, StringResources.label_schedules_add_profile,
                ViewIds.action_delete_schedule, StringResources.label_schedules_delete_profile, profileSelected);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SchedulesFragment fragment = getSchedulesFragment();
        // With no fragment, both ids fall through to super.
        if (fragment != null && item.getItemId() == ViewIds.action_add_schedule) {
            fragment.showAddDialog();
            return true;
        }
        if (fragment != null && item.getItemId() == ViewIds.action_delete_schedule) {
            // Nothing is deleted here; the listener acts on the dialog's answer.
            showConfirmAlert(getString(StringResources.label_schedules_delete_profile),
                    getString(StringResources.label_schedules_delete_profile_message),
                    new ProfileDeleteListener(fragment));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
