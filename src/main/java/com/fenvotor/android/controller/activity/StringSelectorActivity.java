/*
 * Shows a list of strings for single or multiple choice and returns the chosen option indices to
 * the caller. Callers fill the launch intent with the static helpers, which also set the static
 * labelMap and callback shared with the instance that starts next. onCreate reads those extras
 * back, builds the adapter and moves the given indices past separator rows into list positions.
 * Taps go through ItemClickListener, and in single-select mode a tap ends the screen at once.
 * onBackPressed maps checked positions back to option indices, returns them with RESULT_OK and
 * clears the callback. An optional SelectorCallback supplies a custom menu and is told of clicks,
 * long clicks and menu picks.
 */
package com.fenvotor.android.controller.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.base.BaseConnectivityActivity;
import app.menu.StringSelectorAdapter;
import app.camera.field.CameraFieldState;
import app.ids.AnimRes;
import app.ids.Ids;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.ref.AppUtils;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.schedule.SchedulesActivity;
import com.fenvotor.android.controller.activity.settings.SettingsActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.model.camera.field.CameraFieldOption;

import app.log.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class StringSelectorActivity extends BaseConnectivityActivity implements ListView.OnItemLongClickListener {

    /**
     * Chooses the screen openParentActivity opens: 1, 2, 3 and 5 are mapped, while 0 (the default)
     * and any other value just go back.
     */
    public int parentActivityId = 0;
    public ListView listView = null;
    public ArrayList<String> items = null;
    public Boolean multiSelect = null;
    public StringSelectorAdapter adapter = null;
    /**
     * List positions of inserted header rows, which the adapter treats as indented, are not real
     * options and cannot be selected.
     */
    public ArrayList<Integer> separatorPositions = null;
    public String selectorName = null;
    public String selectorTag = null;
    /**
     * Set in onCreate to the opposite of multiSelect, so a single-select list closes after one
     * tap.
     */
    public Boolean autoFinish = false;

    /**
     * These are static so that values set before startActivity reach the new instance, and every
     * launch overwrites them for all instances.
     */
    public static HashMap<String, String> labelMap = null;
    public static SelectorCallback callback = null;

    /**
     * Builds display labels from the field's visible options and writes every extra into the
     * intent, but does not start the activity, so the caller must. For a schedule list a title row
     * is inserted at position 1 as a separator; for example, options A, B, C become A, Schedules,
     * B, C with separators [1].
     */
    public static void launchWithOptions(final Context context, Intent intent, int parentActivityId, CameraFieldState field, Boolean autoSelectIfNoSelection, SelectorCallback callback, String tag, HashMap<String, String> labels) {

        intent.putExtra(context.getResources().
                        getString(StringResources.key_string_selector_name),
                field.name);

        ArrayList<String> list = new ArrayList();
        for (CameraFieldOption option : field.visibleOptions) {
            list.add(AppLogger.formatLabel(context, field.name, option.getValue(), option.getIdentifier()));
        }

        ArrayList<Integer> separators = new ArrayList<>();
        if (field.isMdScheduleList()) {
            // Needs at least one visible option, since inserting at index 1 into an empty list
            // throws IndexOutOfBoundsException.
            list.add(1, context.getResources().getString(StringResources.title_schedules));
            separators.add(1);
        }

        // The title extra is the key from formatSelectorKey, not a plain label.
        putSelectorExtras(context, intent, parentActivityId, list, (ArrayList)field.selectedIndices, field.isMultiSelectList(), AppLogger.formatSelectorKey(context, field.name, field.identifier), separators, autoSelectIfNoSelection, tag, labels);

        StringSelectorActivity.callback = callback;

    }

    public static void launchFromConfig(final Context context, Intent intent, int parentActivityId, CameraFieldState field) {
        // Because launchWithOptions assigns them unconditionally, this also resets the static
        // callback and labelMap to null.
        launchWithOptions(context, intent, parentActivityId, field, true, null, null, null);
    }

    public static void launchWithLists(final Context context, Intent intent, int parentActivityId, ArrayList<String> list, ArrayList<Integer> selected, Boolean multiSelect, String title) {
        // Unlike launchWithOptions this never assigns the static callback, so a callback left from
        // an earlier launch stays in effect.
        StringSelectorActivity.putSelectorExtras(context, intent, parentActivityId, list, selected, multiSelect, title, null, true, null, null);
    }

    public static void putSelectorExtras(Context context, Intent intent, int parentActivityId, ArrayList<String> list, ArrayList<Integer> selected, Boolean multiSelect, String title, ArrayList<Integer> separators, Boolean autoSelectIfNoSelection, String tag, HashMap<String, String> labels) {

        // Replaced on every call, so passing null clears labels from a previous launch.
        labelMap = labels;


        Resources res = context.getResources();
        // Null arguments are left out of the intent, and onCreate then reads the defaults instead:
        // false from getBoolean and null from getString.
        if (list != null) {
            intent.putExtra(res.getString(StringResources.key_string_selector_list), list);
        }
        if (selected != null) {
            intent.putExtra(res.getString(StringResources.key_string_selector_selected_list), selected);
        }
        if (multiSelect != null) {
            intent.putExtra(res.getString(StringResources.key_string_selector_is_multiselect), multiSelect);
        }
        if (autoSelectIfNoSelection != null) {
            intent.putExtra(res.getString(StringResources.key_string_selector_auto_select_if_no_selected), autoSelectIfNoSelection);
        }
        if (title != null) {
            intent.putExtra(res.getString(StringResources.key_string_selector_title), title);
        }
        if (separators != null) {
            intent.putExtra(res.getString(StringResources.key_string_selector_separator_list), separators);
        }
        if (tag != null) {
            intent.putExtra(res.getString(StringResources.key_string_selector_tag), tag);
        }
        // Always written, so a caller passing 0 gets the go-back behaviour of openParentActivity.
        intent.putExtra(res.getString(StringResources.key_parent_activity_id), parentActivityId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.log(this, "StringSelectorActivity", "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.layout_basic_list_view);

        Bundle bundle = getIntent().getExtras();

        // Returning early leaves items and adapter null, and addItem, removeItem and onBackPressed
        // each check for that.
        if (bundle == null) {
            return;
        }
        selectorName = bundle.getString(getResources().getString(StringResources.key_string_selector_name));

        items = bundle.getStringArrayList(getResources().getString(StringResources.key_string_selector_list));

        if (items == null) {
            return;
        }

        multiSelect = bundle.getBoolean(getResources().getString(StringResources.key_string_selector_is_multiselect));
        boolean autoSelectIfNoSelection = bundle.getBoolean(getResources().getString(StringResources.key_string_selector_auto_select_if_no_selected));
        selectorTag = bundle.getString(getResources().getString(StringResources.key_string_selector_tag));

        adapter = new StringSelectorAdapter(this, items, multiSelect, autoSelectIfNoSelection);

        listView = (ListView) findViewById(ViewIds.basic_list_view);
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(this);

        if (adapter != null) {
            listView.setAdapter(adapter);
            // The click listener is attached in a posted Runnable, so it takes effect only after
            // onCreate and the current UI message have finished.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setOnItemClickListener(new ItemClickListener());
                }
            });

        }

        ArrayList<Integer> selected = bundle.getIntegerArrayList(getResources().getString(StringResources.key_string_selector_selected_list));
        this.separatorPositions = bundle.getIntegerArrayList(getResources().getString(StringResources.key_string_selector_separator_list));

        // Indices are shifted only when separators exist and a selection was passed, so lists
        // without separators use the indices as list positions.
        if (this.separatorPositions != null && this.separatorPositions.size() > 0 && selected != null) {

            this.adapter.setIndentedPositions(this.separatorPositions);

            ArrayList<Integer> checked = new ArrayList<>();

            // shift selected positions past the separators
            for (Integer selectedPosition : selected) {
                Integer customizedPosition = selectedPosition.intValue();

                // The shift compares each separator with the already shifted value, so separators
                // must be in ascending order. For example, with separators [1, 3] the index 2
                // becomes 3 at separator 1, then 4 at separator 3.
                for (Integer separator : separatorPositions) {
                    if (separator.intValue() <= customizedPosition.intValue()) {
                        customizedPosition++;
                    }
                }

                checked.add(customizedPosition);
            }
            selected = checked;
        }

        // An empty or missing selection makes the adapter clear every check.
        if (selected != null && selected.size() > 0) {
            this.adapter.setCheckedPositions(selected);
        } else {
            this.adapter.clearSelection();
        }

        this.parentActivityId = bundle.getInt(getResources().getString(StringResources.key_parent_activity_id), 0);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        String title = bundle.getString(getResources().getString(StringResources.key_string_selector_title));
        if (title != null && title.length() > 0) {
            // The title is shown with a leading space.
            setTitle(" " + title);
        }

        // multiSelect is never null here because getBoolean above returns false for a missing key.
        this.autoFinish = !this.multiSelect;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (callback != null) {
            // The position is the raw list position, separators included, unlike the indices
            // onBackPressed returns.
            callback.onItemLongClicked(this, selectorTag, position, adapter.getItem(position));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLogger.log(this, "StringSelectorActivity", "onOptionsItemSelected");


        // The superclass result is ignored, and this method always reports the item as handled.
        super.onOptionsItemSelected(item);

        int itemId = item.getItemId();
        // onBackPressed clears the static callback, so the else branch below does nothing for the
        // home item.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }

        // Close first opens the mapped parent and then also goes back from this screen, unless
        // openParentActivity has already gone back (an unmapped id).
        if (itemId == ViewIds.action_close) {
            openParentActivity();

            // When openParentActivity took its default branch it has already gone back, and
            // isFinishing stops a second back press.
            if (!isFinishing()) onBackPressed();

        } else {
            if (callback != null) {
                callback.onMenuItemSelected(this, itemId);
            }
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AppLogger.log(this, "StringSelectorActivity", "onCreateOptionsMenu");

        MenuInflater inflater = getMenuInflater();

        Integer menuId = null;

        if (callback != null) {
            menuId = callback.getMenuResId(this);
        }

        // A callback returning null, or no callback at all, falls back to the close-only menu.
        if (menuId == null) {
            menuId = Ids.close_activity_menu;
        }

        inflater.inflate(menuId, menu);

        boolean isDefaultMenu = menuId == Ids.close_activity_menu;

        if (isDefaultMenu) {
            AppUtils.setMenuItemIcon(this, getResources(), menu, ViewIds.action_close, StringResources.CLOSE_VIEW_FA_ICON, StringResources.MENU_CLOSE_IMAGE_NAME);
        } else {
            if (callback != null) {
                // A custom menu gets its icons from the callback instead of the close icon.
                callback.inflateMenu(this, getResources(), menu);
            }
        }


        return super.onCreateOptionsMenu(menu);
    }

    public void openParentActivity() {
        Intent intent;
        switch (this.parentActivityId) {
            case 1:
                intent = new Intent(this, CamerasActivity.class);
                break;
            case 2:
                intent = new Intent(this, SchedulesActivity.class);
                break;
            case 3:
                intent = new Intent(this, SettingsActivity.class);
                break;
            case 5:
                intent = new Intent(this, TimelineActivity.class);
                break;
            default:
                onBackPressed();

                overridePendingTransition(AnimRes.fadein, AnimRes.push_right_out);
                return;
        }
        // CLEAR_TOP with SINGLE_TOP brings an existing parent instance to the front and removes
        // the activities above it, including this one, instead of stacking a new parent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
    }

    /**
     * Adds a row through the adapter when one exists. Otherwise it appends to items and builds an
     * adapter from them, and does nothing when there are no items.
     */
    public void addItem(String title) {

        if (adapter == null) {
            if (items == null) {
                return;
            }

            items.add(title);

            Bundle bundle = getIntent().getExtras();

            boolean autoSelectIfNoSelection = bundle.getBoolean(getResources().getString(StringResources.key_string_selector_auto_select_if_no_selected));
            adapter = new StringSelectorAdapter(this, items, multiSelect, autoSelectIfNoSelection);

        } else {
            adapter.add(title);
        }
    }

    public void removeItem(String title) {

        if (adapter == null) {

            if (items == null) {
                return;
            }

            // Only the first matching entry is removed.
            if (items.contains(title)) {
                items.remove(title);
            }

            Bundle bundle = getIntent().getExtras();

            boolean autoSelectIfNoSelection = bundle.getBoolean(getResources().getString(StringResources.key_string_selector_auto_select_if_no_selected));
            adapter = new StringSelectorAdapter(this, items, multiSelect, autoSelectIfNoSelection);
        } else {
            adapter.remove(title);
        }

    }

    /**
     * While waiting it shows blocking progress. Otherwise it calls showProgress with null texts
     * and shows an alert only when a message or an error is given.
     */
    public void updateStatus(boolean isWaiting, String msg, String error) {
        if (isWaiting) {
            showBlockingProgress(getString(StringResources.label_updating), null, true);
        } else {
            showProgress(null, null, true);

            if (msg != null || error != null) {
               showAlertMessage(msg, error);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Cleared first so that no later selector receives this screen's callback.
        StringSelectorActivity.callback = null;

        ArrayList<Integer> checked = new ArrayList<>();

        if (adapter != null) {
            SparseBooleanArray selected = adapter.checkedPositions;

            int separatorSequence = 0;

            // Undoes the onCreate shift by counting the separators seen so far. For items A,
            // Schedules, B, C with position 3 checked, i = 1 raises the count to 1, and i = 3 adds
            // 3 - 1 = 2, the index of C.
            for (int i = 0; i < items.size(); i++) {
                if (adapter.isIndented(i)) {
                    separatorSequence++;
                } else {
                    if (selected.get(i)) {
                        checked.add(i - separatorSequence);
                    }
                }
            }
        }

        Intent intent = new Intent();

        intent.putExtra(getResources().getString(StringResources.key_string_selector_selected_list_response), checked);

        if (this.selectorName != null) {
            intent.putExtra(getResources().getString(StringResources.key_string_selector_name), selectorName);
        }

        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(RESULT_OK, intent);

        super.onBackPressed();

        // Called after finishing so that the exit uses the fade and push-right animations.
        overridePendingTransition(AnimRes.fadein, AnimRes.push_right_out);
    }

    @Override
    public void onPause() {
        AppLogger.log(this, "StringSelectorActivity", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        AppLogger.log(this, "StringSelectorActivity", "onResume");
        super.onResume();
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Taps on separator rows change nothing and call no callback.
            if (adapter.isIndented(position)) {
                return;
            }

            // In multi-select mode row 0 acts as an exclusive choice: tapping it clears every
            // other check, and tapping any other row removes row 0 first.
            if (multiSelect) {
                if (position == 0) {
                    adapter.clearSelection();
                } else {
                    adapter.checkedPositions.delete(0);
                    adapter.notifyDataSetChanged();
                }
            }

            // The toggle result is passed to the callback as isSelected.
            boolean isSelected = adapter.togglePosition(position);

            // When the adapter's checked map ends up empty, row 0 is checked again, so a
            // multi-select list never returns without a choice.
            if (multiSelect && adapter.checkedPositions.size() == 0) {
                adapter.selectPosition(0);
            }

            if (callback != null) {
                callback.onItemClicked(selectorTag, position, adapter.getItem(position), isSelected);
            }

            // In single-select mode the tap itself returns the result.
            if (autoFinish) {
                onBackPressed();
            }

        }
    }


    /**
     * Hooks a launcher can supply through the static callback field. A null result from
     * getMenuResId selects the default close menu, and the click hooks receive raw list positions.
     */
    public interface SelectorCallback {

        public Integer getMenuResId(StringSelectorActivity activity);

        public void inflateMenu(Context context, Resources res, Menu menu);

        public void onMenuItemSelected(StringSelectorActivity activtiy, int menuItemId);

        public void onItemClicked(String tag, int position, String itemText, boolean isSelected);

        public void onItemLongClicked(StringSelectorActivity activity, String selectorTag, int position, String itemText);
    }
}
