/*
 * Drives the recording-schedule screens through a DrawerSession whose cloud holds two cameras, and
 * checks each step against the schedule records kept by the cloud's DrawerEndpoints. Each test
 * starts signed in on the schedules list and creates a profile through the add dialog. It then
 * walks the profile and entry screens by clicking views and menu items, waiting with session.idle
 * until the top screen or the stored JSON changes. The tests hold on to JSON objects taken from
 * the endpoint maps and read them again later, so changes the service writes into them show up in
 * the waits. Each session is stopped after its test.
 */
package app.schedule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import app.AppTestRunner;
import app.base.DrawerSession;
import app.camera.session.SessionManager;
import cloud.DrawerEndpoints;
import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.controller.activity.schedule.ScheduleEntryActivity;
import com.fenvotor.android.controller.activity.schedule.ScheduleProfileActivity;
import com.fenvotor.android.controller.activity.schedule.SchedulesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 31: recording schedules from the drawer's "Schedules". */
@RunWith(AppTestRunner.class)
public class SchedulesJobTest {
    /**
     * A fresh session is made before each test and stopped after it.
     */
    private DrawerSession session;
    /**
     * The schedules map is keyed by profile hash, which is the value a picked camera's
     * schedule_hash is compared with. scheduleLimit set to 0 makes the first new profile fail.
     */
    private DrawerEndpoints schedules;

    @Before
    public void openSchedules() throws Exception {
        session = new DrawerSession();
        // If no endpoint object matches, schedules stays null and the test fails on its first use.
        for (Object e : session.cloud.endpoints) if (e instanceof DrawerEndpoints) schedules = (DrawerEndpoints) e;
        // Each camera's hash equals its name, so a lookup of cameras by "Yard" or "Porch" reaches
        // the same record the picker lists.
        for (String name : new String[] {"Porch", "Yard"}) {
            session.cloud.cameras.put(name, new org.json.JSONObject().put("camera_hash", name).put("camera_type", "GENERIC")
                    .put("camera_manufacturer", "GENERIC").put("camera_name", name).put("camera_status", "ENABLED"));
        }
        // The cameras go in before sign-in so that the account's first camera load includes them.
        session.signIn();
        session.tapDrawerRow("Schedules");
        session.idle(() -> session.top() instanceof SchedulesActivity);
    }

    @After
    public void stop() {
        session.stop();
    }

    /**
     * Opens the add dialog, types the name and presses OK. It returns the text field so a test can
     * check that a refused name left the field empty.
     */
    private EditText addProfile(String name) {
        ((SchedulesActivity) session.top()).getSchedulesFragment().showAddDialog();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Tries the platform edit id first and searches the dialog's view tree when that id is
        // absent.
        EditText input = dialog.findViewById(android.R.id.edit) != null ? dialog.findViewById(android.R.id.edit) : findEdit(dialog);
        input.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return input;
    }

    /**
     * Walks the views depth-first, using the deque as a stack: children are pushed in order, so
     * the last child is popped first, and the first EditText met is returned.
     */
    private static EditText findEdit(AlertDialog dialog) {
        android.view.View root = dialog.getWindow().getDecorView();
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>(java.util.List.of(root));
        while (!views.isEmpty()) {
            android.view.View v = views.pop();
            if (v instanceof EditText) return (EditText) v;
            if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.push(((android.view.ViewGroup) v).getChildAt(i));
        }
        // The test fails here rather than working with a null field.
        throw new AssertionError("no text field");
    }

    @Test
    public void addedProfileIsSavedOpensIsRenamedAndDeleted() throws Exception {
        addProfile("Weekdays");
        // The presence of the name field shows that the new profile's screen has its layout in
        // place.
        session.idle(() -> session.top() instanceof ScheduleProfileActivity
                && session.top().findViewById(app.ids.ViewIds.profile_name) != null);
        // This is the only profile, so the first map value is the one just made.
        org.json.JSONObject profile = schedules.schedules.values().iterator().next();
        assertEquals("Weekdays", profile.getString("schedule_name"));

        ((EditText) session.top().findViewById(app.ids.ViewIds.profile_name)).setText("Weekends");
        org.robolectric.Shadows.shadowOf(session.top()).clickMenuItem(app.ids.ViewIds.action_save_schedule);
        // The wait needs both the stored name and the list screen, because either one can come
        // first.
        session.idle(() -> "Weekends".equals(profile.optString("schedule_name")) && session.top() instanceof SchedulesActivity);

        android.widget.ListView rows = session.top().findViewById(app.ids.ViewIds.profile_list);
        session.idle(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // The row is built for position 0 by the adapter, and its select control is clicked
        // directly. The delete menu item then acts on the selected profile, which the wait on
        // profileSelected confirms.
        rows.getAdapter().getView(0, null, rows).findViewById(app.ids.ViewIds.profileSelect).performClick();
        session.idle(() -> ((SchedulesActivity) session.top()).profileSelected);
        org.robolectric.Shadows.shadowOf(session.top()).clickMenuItem(app.ids.ViewIds.action_delete_schedule);
        // Deletion asks for confirmation, and the profile leaves the service map only after OK is
        // pressed.
        session.idle(() -> DrawerSession.dialogShows(app.ids.ViewIds.okButton));
        DrawerSession.inDialog(app.ids.ViewIds.okButton).performClick();
        session.idle(() -> schedules.schedules.isEmpty());
    }

    /** A new profile "Weekdays" with one entry on Mondays, saved; back on the profile screen. */
    private org.json.JSONObject addMondayEntry() throws Exception {
        addProfile("Weekdays");
        session.idle(() -> session.top() instanceof ScheduleProfileActivity
                && session.top().findViewById(app.ids.ViewIds.profile_add_entry_button) != null);
        android.app.Activity profile = session.top();
        session.click(app.ids.ViewIds.profile_add_entry_button);
        session.idle(() -> session.top() instanceof ScheduleEntryActivity
                && session.top().findViewById(app.ids.ViewIds.effective_day_monday_toggle_button) != null);
        // The profile screen is paused by hand because the entry editor now covers it.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(profile);  // under the entry's screen
        session.top().findViewById(app.ids.ViewIds.effective_day_monday_toggle_button).performClick();
        org.robolectric.Shadows.shadowOf(session.top()).clickMenuItem(app.ids.ViewIds.action_save_schedule);
        // The array is read straight after the save click, from the stored profile. The waits
        // below read its length again, expecting the saved entry to be added to this same array.
        org.json.JSONArray entries = schedules.schedules.values().iterator().next().getJSONArray("schedule_entries");
        // the service answers before the profile screen is back
        app.AppSteps.until(() -> !SessionManager.instance.eventManager.getSchedules().get(0).entries.isEmpty());
        session.idle(() -> entries.length() == 1 && session.top() instanceof ScheduleProfileActivity);
        // Returns the stored entry object itself, so later changes by the service show through it.
        return entries.getJSONObject(0);
    }

    @Test
    public void entryIsAddedWithItsDays() throws Exception {
        org.json.JSONObject entry = addMondayEntry();
        android.widget.ListView rows = session.top().findViewById(app.ids.ViewIds.schedule_list);
        session.idle(() -> DrawerSession.texts(rows).contains("Mon"));     // the profile screen lists it
        // Only Monday was toggled, so Sunday must be stored as false.
        assertTrue(entry.getBoolean("schedule_entry_mon"));
        assertTrue(!entry.getBoolean("schedule_entry_sun"));
    }

    /** The colour a button's background is tinted with in its present state (0: none). */
    private static int tint(android.view.View button) {
        android.content.res.ColorStateList tint = button.getBackgroundTintList();
        // Both a missing tint list and a list with no colour for the state give 0, so two untinted
        // buttons compare equal.
        return tint == null ? 0 : tint.getColorForState(button.getDrawableState(), 0);
    }

    @Test
    public void entryIsEditedWithItsHoursAndDeleted() throws Exception {
        org.json.JSONObject entry = addMondayEntry();
        android.widget.ListView list = session.top().findViewById(app.ids.ViewIds.schedule_list);
        session.idle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A click on the item opens the entry for editing, whereas the select control inside the
        // row only marks it for deletion.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        session.idle(() -> session.top() instanceof ScheduleEntryActivity
                && session.top().findViewById(app.ids.ViewIds.time_start_at_hour_spinner) != null);
        ScheduleEntryActivity editor = (ScheduleEntryActivity) session.top();
        // Runs pending main-thread work once, so the editor has set up its buttons before their
        // tints are compared.
        session.idle(() -> true);
        // its picked day shows picked
        assertTrue(tint(editor.findViewById(app.ids.ViewIds.effective_day_monday_toggle_button))
                != tint(editor.findViewById(app.ids.ViewIds.effective_day_sunday_toggle_button)));
        ((android.widget.Spinner) editor.findViewById(app.ids.ViewIds.time_start_at_hour_spinner)).setSelection(8);
        // The test expects spinner position 8 to mean start hour 8.
        session.idle(() -> editor.getEntryFragment().entry.startHour == 8);
        org.robolectric.Shadows.shadowOf(editor).clickMenuItem(app.ids.ViewIds.action_save_schedule);
        // Monday must still be set after the hour edit, so saving the hours keeps the entry's
        // days.
        session.idle(() -> entry.optInt("schedule_entry_start_hour") == 8 && session.top() instanceof ScheduleProfileActivity);
        assertTrue(entry.getBoolean("schedule_entry_mon"));

        android.widget.ListView rows = session.top().findViewById(app.ids.ViewIds.schedule_list);
        rows.getAdapter().getView(0, null, rows).findViewById(app.ids.ViewIds.scheduleSelect).performClick();
        session.click(app.ids.ViewIds.profile_delete_entry_button);
        session.idle(() -> DrawerSession.dialogShows(app.ids.ViewIds.okButton));
        DrawerSession.inDialog(app.ids.ViewIds.okButton).performClick();
        // The entries are fetched from the stored profile after OK, and the wait needs them to be
        // empty.
        org.json.JSONArray entries = schedules.schedules.values().iterator().next().getJSONArray("schedule_entries");
        session.idle(() -> entries.length() == 0);
    }

    /** Of two entries one is deleted: after the schedules' reload the other shows, and the profile still renames. */
    @Test
    public void entryDeletedWhileAnotherStays() throws Exception {
        addMondayEntry();
        session.click(app.ids.ViewIds.profile_add_entry_button);
        session.idle(() -> session.top() instanceof ScheduleEntryActivity
                && session.top().findViewById(app.ids.ViewIds.effective_day_tuesday_toggle_button) != null);
        session.top().findViewById(app.ids.ViewIds.effective_day_tuesday_toggle_button).performClick();
        org.robolectric.Shadows.shadowOf(session.top()).clickMenuItem(app.ids.ViewIds.action_save_schedule);
        org.json.JSONObject profile = schedules.schedules.values().iterator().next();
        // The wait needs two stored entries and the profile screen back before the rows are
        // counted.
        session.idle(() -> profile.getJSONArray("schedule_entries").length() == 2 && session.top() instanceof ScheduleProfileActivity);

        android.widget.ListView rows = session.top().findViewById(app.ids.ViewIds.schedule_list);
        session.idle(() -> rows.getAdapter().getCount() == 2);
        // Deleting row 0 has to leave Tuesday, so row 0 is the Monday entry made first.
        rows.getAdapter().getView(0, null, rows).findViewById(app.ids.ViewIds.scheduleSelect).performClick();
        session.click(app.ids.ViewIds.profile_delete_entry_button);
        session.idle(() -> DrawerSession.dialogShows(app.ids.ViewIds.okButton));
        DrawerSession.inDialog(app.ids.ViewIds.okButton).performClick();
        // The wait also needs the app's schedules reloaded and the list showing Tue, so the rows
        // come from the reload after the delete.
        session.idle(() -> profile.getJSONArray("schedule_entries").length() == 1 && !SessionManager.instance.eventManager.getSchedules().isEmpty()
                && DrawerSession.texts(rows).contains("Tue"));
        assertTrue(profile.getJSONArray("schedule_entries").getJSONObject(0).getBoolean("schedule_entry_tue"));
        // No toast at all has appeared, so neither the delete nor the reload reported an error.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        ((EditText) session.top().findViewById(app.ids.ViewIds.profile_name)).setText("Weekends");
        org.robolectric.Shadows.shadowOf(session.top()).clickMenuItem(app.ids.ViewIds.action_save_schedule);
        // Renaming after one entry was deleted must still save and return to the list without any
        // toast.
        session.idle(() -> "Weekends".equals(profile.optString("schedule_name")) && session.top() instanceof SchedulesActivity);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** The cameras picked for a profile are saved to each camera (its schedule_hash) and read back from the account. */
    @Test
    public void camerasPickedForAProfileAreSavedAndReadBack() throws Exception {
        addProfile("Weekdays");
        session.idle(() -> session.top() instanceof ScheduleProfileActivity
                && session.top().findViewById(app.ids.ViewIds.schedule_cameras_layout) != null);
        ScheduleProfileActivity screen = (ScheduleProfileActivity) session.top();
        // This is the only profile's hash, which the Yard camera must carry after the save.
        String hash = schedules.schedules.keySet().iterator().next();
        session.click(app.ids.ViewIds.schedule_cameras_layout);
        session.idle(() -> session.top() instanceof StringSelectorActivity
                && ((StringSelectorActivity) session.top()).listView.getOnItemClickListener() != null);
        StringSelectorActivity picker = (StringSelectorActivity) session.top();
        // Picks Yard by its index in the picker's items, with no row view passed.
        picker.listView.performItemClick(null, picker.items.indexOf("Yard"), 0);
        picker.onBackPressed();
        // The picker's result code and intent are handed to the profile screen directly with
        // receiveResult.
        org.robolectric.Shadows.shadowOf(screen).receiveResult(picker.getIntent(),
                org.robolectric.Shadows.shadowOf(picker).getResultCode(), org.robolectric.Shadows.shadowOf(picker).getResultIntent());
        session.idle(() -> session.top() == screen);
        assertTrue(DrawerSession.texts(screen.getWindow().getDecorView()).contains("Yard"));
        org.robolectric.Shadows.shadowOf(screen).clickMenuItem(app.ids.ViewIds.action_save_schedule);
        // Saving writes the profile hash into each picked camera. Porch was not picked, so
        // optString gives an empty string for it.
        session.idle(() -> hash.equals(session.cloud.cameras.get("Yard").optString("schedule_hash")) && session.top() instanceof SchedulesActivity);
        assertEquals("", session.cloud.cameras.get("Porch").optString("schedule_hash"));

        // The old list object is kept so that the wait can recognise a new load by reference.
        Object before = SessionManager.instance.devices.cameraList;
        // The cameras are reloaded from the account, so the label read below reflects what the
        // service stored.
        session.tapDrawerRow("Refresh");
        session.idle(() -> SessionManager.instance.devices.cameraList != before && !SessionManager.instance.devices.isBusy());
        android.widget.ListView rows = session.top().findViewById(app.ids.ViewIds.profile_list);
        session.idle(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        session.idle(() -> session.top() instanceof ScheduleProfileActivity
                && session.top().findViewById(app.ids.ViewIds.profile_cameras_selected_label) != null);
        assertEquals("Yard", ((android.widget.TextView) session.top().findViewById(app.ids.ViewIds.profile_cameras_selected_label)).getText().toString());
    }

    @Test
    public void forbiddenCharactersAndEmptyNamesAreNotSent() throws Exception {
        // A name with "<" and a name of only a space are both refused, and each leaves the field
        // empty.
        assertEquals("", addProfile("Front<door").getText().toString());
        assertEquals("", addProfile(" ").getText().toString());
        // saveTask is still null after both attempts, so neither name started a save.
        assertEquals(null, app.camera.session.SessionManager.instance.eventManager.saveTask);
    }

    @Test
    public void profileOverTheLimitIsRefused() throws Exception {
        schedules.scheduleLimit = 0;
        addProfile("Weekdays");
        // The refusal shows as a toast, and no profile is stored; the screen stays on the list.
        session.idle(() -> ShadowToast.getLatestToast() != null);
        assertTrue(schedules.schedules.isEmpty());
        assertTrue(session.top() instanceof SchedulesActivity);
        assertEquals("The limit for your account has been reached.", ShadowToast.getTextOfLatestToast());
    }
}
