package com.fenvotor.android.controller.activity.schedule;

import android.os.AsyncTask;
import android.os.Bundle;


import app.base.BaseConnectivityActivity;
import app.ids.AnimRes;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.schedule.ScheduleEntry;
import app.schedule.ScheduleManager;
import app.schedule.task.AddScheduleEntryTask;
import app.schedule.task.EditScheduleEntryTask;
import app.schedule.ui.MotionDetectionScheduleFragment;

/**
 * Edits one entry of a schedule profile in MotionDetectionScheduleFragment. The extras name the
 * profile (key_schedule_hash) and the entry's index in it (key_schedule_index, -1 for a new
 * entry); Save posts a new entry or puts the edited one.
 */
public class ScheduleEntryActivity extends BaseConnectivityActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMenuAction(ViewIds.action_save_schedule, StringResources.label_schedule_save, this::saveEntry);
        String hashKey = getString(StringResources.key_schedule_hash);
        String indexKey = getString(StringResources.key_schedule_index);
        Bundle arguments = new Bundle();
        arguments.putString(hashKey, getIntent().getStringExtra(hashKey));
        arguments.putInt(indexKey, getIntent().getIntExtra(indexKey, -1));
        hostFragment(savedInstanceState, new MotionDetectionScheduleFragment(), arguments);
    }

    public MotionDetectionScheduleFragment getEntryFragment() {
        return hostedFragment();
    }

    /**
     * An entry without a hash is new: POST entries with the profile's hash in the body; otherwise
     * PUT entries/hash. The result comes back to the profile screen as onEntryChanged.
     */
    public void saveEntry() {
        MotionDetectionScheduleFragment fragment = getEntryFragment();
        if (fragment == null || !fragment.valid || fragment.profile == null) {
            finish();
            return;
        }
        ScheduleManager schedules = fragment.schedules;
        ScheduleEntry entry = fragment.entry;
        if (schedules.ready) {
            if (entry.hash == null || entry.hash.isEmpty()) {
                if (schedules.fetchTask != null) schedules.fetchTask.cancel(true);
                schedules.fetchTask = new AddScheduleEntryTask(schedules, entry, fragment.profile.hash);
                schedules.fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            } else {
                if (schedules.syncTask != null) schedules.syncTask.cancel(true);
                schedules.canView = true;
                schedules.syncTask = new EditScheduleEntryTask(schedules, entry, fragment.profile.hash);
                schedules.syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
    }
}
