/*
 * Shows one schedule group: its name, its list of entries and the cameras assigned to it, and
 * launches screens to add or open an entry and to pick cameras. onCreate finds the group by the
 * hash argument, copies its entries into a local list behind the adapter, and works out the
 * assigned cameras from each camera's stored schedule hash. While resumed, the fragment is
 * registered as a group, entry and camera-refresh listener, and each callback reads the group and
 * its entries again from the schedule manager. setControlsEnabled shows a blocking progress
 * overlay from the base class when true, and hides it and redraws the list when false.
 */
package app.schedule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseSelectorFragment;
import app.camera.add.Camera2;
import app.camera.add.CameraList;
import app.camera.add.CameraModel;
import app.camera.session.SessionManager;
import app.camera.session.UserAccessLevel;
import app.ids.AnimRes;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.net.ResultCode;
import app.schedule.ScheduleEntry;
import app.schedule.ScheduleEntryList;
import app.schedule.ScheduleGroup;
import app.schedule.ScheduleManager;
import app.schedule.ui.adapter.ScheduleEntryAdapter;
import app.util.text.StringUtils;
import app.log.Logger;

import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.controller.activity.schedule.ScheduleEntryActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class ScheduleProfileFragment extends BaseSelectorFragment
implements ScheduleEntryAdapter.SelectionListener, AdapterView.OnItemClickListener,
           ScheduleManager.GroupRefreshListener, ScheduleManager.EntryChangeListener,
           CameraModel.RefreshListener {

    // Data and state
    public boolean valid = false;

    /**
     * May stay null, in which case valid is false and the lifecycle methods skip their work.
     */
    public CameraModel     cameraModel = null;
    public ScheduleManager schedules = null;
    public ScheduleGroup   profile = null;
    public EditText profileNameEdit = null;

    /**
     * A copy of the group's entries that the adapter displays. It is cleared and refilled in place
     * rather than replaced, so the adapter built on this instance sees every refill.
     */
    public ScheduleEntryList entries = new ScheduleEntryList();
    public CameraList cameras = new CameraList();


    public View     camerasLayout  = null;
    public TextView selectedCamerasLabel = null;
    /**
     * Rebuilt by reloadSelectedCameras and null until then; updateSelectedCamerasLabel reads its
     * size, so it must be set before the label is updated.
     */
    public ArrayList<Camera2> selectedCameras = null;

    // User Interface
    public ScheduleEntryAdapter entryAdapter;
    public ListView   scheduleList;
    public Button     addEntryButton;
    public Button     deleteEntryButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log(requireActivity(),"ScheduleProfileFragment", "onCreate");
        Bundle args = this.getArguments();
        // Retaining the instance keeps the copied entries and the adapter's selection across
        // activity recreation.
        setRetainInstance(true);

        // Get the camera model.
        this.valid = true;
        SessionManager sessionModel = SessionManager.instance;
        if(sessionModel == null) {
            Logger.log(requireActivity(),"ScheduleProfileFragment", "Null model");
            this.valid = false;
        }
        else{
            // Unlike schedules, a null camera model is checked only after the group has been
            // found.
            this.cameraModel = sessionModel.devices;
            this.schedules= sessionModel.eventManager;
            if(this.schedules == null) {
                Logger.log(requireActivity(),"ScheduleProfileFragment", "Null camera model");
                this.valid = false;
            }
            else {
                String hash = args.getString(getResources().getString(StringResources.key_schedule_hash));
                this.profile = schedules.findGroupByHash(hash);
                if(this.profile == null) {
                    Logger.log(requireActivity(), "ScheduleProfileFragment", "Bad profile id: " + hash);
                    this.valid = false;
                }
                else {

                    // Get the list of cameras.
                    if(this.cameraModel == null) {
                        Logger.log(requireActivity(), "ScheduleProfileFragment", "Camera model does not exist");
                        this.valid = false;
                    }
                    else {
                        this.cameras = this.cameraModel.cameraList;
                    }

                    // Create the adapter for the list view.
                    this.entries.clear();
                    // A snapshot of the group's entries; later changes to the group reach this
                    // list only through refresh or onEntryChanged.
                    this.entries.addAll(profile.entries);
                    // The fragment passes itself as the adapter's selection listener.
                    this.entryAdapter = new ScheduleEntryAdapter(requireActivity(), android.R.layout.simple_list_item_1,this.entries, this);
                    // Runs only once profile is known to be non-null, because
                    // reloadSelectedCameras compares against profile.hash.
                    reloadSelectedCameras();
                }

            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(requireActivity(),"ScheduleProfileFragment", "onCreateView");

        // Check that we are in valid condition
        if(!this.valid) return null;
        // Without owner access no view is returned.
        if(!SessionManager.instance.user.getUser().hasUserAccess(UserAccessLevel.OWNER)) return null;

        // Inflate the layout.
        View view = inflater.inflate(LayoutIds.activity_schedule_profile, container, false);

        // Prepare the profile edit control
        ProfileNameWatcher profileEditListener = new ProfileNameWatcher();
        this.profileNameEdit = (EditText)view.findViewById(ViewIds.profile_name);
        this.profileNameEdit.clearComposingText();
        this.profileNameEdit.setHint(this.profile.name);
        // The current name serves as both the hint and the starting text.
        this.profileNameEdit.setText(this.profile.name);
        this.profileNameEdit.addTextChangedListener(profileEditListener);
        // Input passes through ForbiddenCharFilter and is then capped at 20 characters.
        this.profileNameEdit.setFilters(
                new InputFilter[]{new ForbiddenCharFilter(this), new InputFilter.LengthFilter(20)});

        // Set up the schedule entry list.
        this.scheduleList = (ListView)view.findViewById(ViewIds.schedule_list);
        this.scheduleList.setOnItemClickListener(this);
        // The list reads the same entries instance that refresh refills.
        this.scheduleList.setAdapter(this.entryAdapter);

        // Sort out the add entry button.
        this.addEntryButton = (Button) view.findViewById(ViewIds.profile_add_entry_button);
        this.addEntryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addScheduleEntry();
            }
        });

        // Sort out the delete entry button.
        this.deleteEntryButton = (Button) view.findViewById(ViewIds.profile_delete_entry_button);
        // Deletion happens only through EntryDeleteListener, after the user confirms the alert.
        this.deleteEntryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmAlert(getString(StringResources.label_alert_confirm_schedule_entry_delete_title),
                        getString(StringResources.label_alert_confirm_schedule_entry_delete_message),
                        new EntryDeleteListener(ScheduleProfileFragment.this));
            }
        });

        this.camerasLayout = view.findViewById(ViewIds.schedule_cameras_layout);
        this.camerasLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cameras the picker is not opened at all.
                if(ScheduleProfileFragment.this.cameras.size() > 0) {

                    // Get the list of items to show.
                    ArrayList<String> strings = new ArrayList<>();
                    ArrayList<Integer> selected = new ArrayList<>();
                    // Item 0 is the deselect-all choice, which shifts every camera down by one
                    // position in the list.
                    strings.add(getResources().getString(StringResources.label_schedule_deselect_cameras));
                    for (int i = 0; i < ScheduleProfileFragment.this.cameras.size(); i++) {
                        Camera2 camera = ScheduleProfileFragment.this.cameras.get(i);
                        strings.add(camera.settings.getName());
                        boolean isSelected = ScheduleProfileFragment.this.selectedCameras.contains(camera);
                        // Selected positions are offset by one for that first item; for example,
                        // if the first camera is on this profile, position 1 is marked.
                        if (isSelected) selected.add(i + 1);
                    }

                    // Show the camera choice list
                    Intent intent = new Intent(requireActivity(), StringSelectorActivity.class);
                    StringSelectorActivity.launchWithLists(requireActivity(), intent,
                            2,
                            strings, selected, true,
                            getResources().getString(StringResources.label_schedule_profile_cameras));
                    // Started from the activity with request code 1, so the picker's result is
                    // delivered to the activity rather than to this fragment.
                    requireActivity().startActivityForResult(intent, 1);
                }
            }
        });

        // Set the text of the selected cameras label
        this.selectedCamerasLabel = (TextView) view.findViewById(ViewIds.profile_cameras_selected_label);
        updateSelectedCamerasLabel();

        // Set the title of the schedule profile screen
        requireActivity().setTitle(StringUtils.newBuilder(" ").append
                (this.getResources().getString (StringResources.profile_title)).toString());

        // Return the view
        return view;
    }

    /**
     * Picks the label text by how many cameras are selected. The checks run in a fixed order:
     * exactly one camera shows its name, then a count equal to the whole camera list shows the
     * all-cameras text, then more than one shows a count.
     */
    public final void updateSelectedCamerasLabel() {

        // Abort if the control does not exist.
        if(this.selectedCamerasLabel == null) return;

        // Set the text
        String text = null;
        // This check comes first, so with only one camera in total its name is shown rather than
        // the all-cameras text.
        if(this.selectedCameras.size() == 1) {
            text = this.selectedCameras.get(0).settings.getName();
        }
        else if(this.selectedCameras.size() == this.cameras.size()) {
            // With no cameras at all, 0 equals 0 and the all-cameras text is shown.
            text = getResources().getString(StringResources.filter_all_cameras);
        }
        else if(this.selectedCameras.size() > 1) {
            // The count fills the format string; for example, 3 of 5 cameras gives the localized
            // "3 selected" text.
            text = String.format(getResources().getString(StringResources.label_number_selected),this.selectedCameras.size());
        }
        else {
            text = getResources().getString(StringResources.label_schedule_none_selected);
        }
        this.selectedCamerasLabel.setText(text);
    }

    public class ProfileNameWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public void onPause() {
        Logger.log(requireActivity(), "ScheduleProfileFragment", "onPause");
        super.onPause();
        // Without a valid setup, schedules or cameraModel may be null, so nothing more is done.
        if(!this.valid) return;
        // Listeners are removed here and added back in onResume, so updates only reach this
        // fragment while it is showing; onResume reads the entries again.
        this.schedules.groupListeners.remove(this);
        this.schedules.entryListeners.remove(this);
        // The contains check pairs with the one in onResume, so the fragment is registered at most
        // once.
        if(this.cameraModel.refreshListeners.contains(this)) this.cameraModel.refreshListeners.remove(this);
        // Passing false hides any blocking progress while the fragment is off screen.
        setControlsEnabled(false);
    }

    @Override
    public void onResume() {
        Logger.log(requireActivity(),"ScheduleProfileFragment", "onResume");
        super.onResume();
        if(!this.valid) return;
        this.schedules.groupListeners.add(this);
        this.schedules.entryListeners.add(this);
        if(!this.cameraModel.refreshListeners.contains(this)) this.cameraModel.refreshListeners.add(this);
        // The entries are read again: a change that came while paused (an entry saved as its
        // screen closed) reached no listener.
        refresh();
        // Updates the delete button for whatever entry the adapter still holds selected.
        updateSaveButton();
    }

    @Override
    public void onDestroy() {
        Logger.log(requireActivity(),"ScheduleProfileFragment", "onDestory");

        // Clear the selection held by the adapter.
        if (this.entryAdapter != null) {
            // Clears the changed flag on every adapter entry and drops the selection, so these
            // states are not carried into a later screen.
            Iterator<ScheduleEntry> iterator = this.entryAdapter.entries.iterator();
            while(iterator.hasNext()) iterator.next().changed = false;
            this.entryAdapter.selected = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Called when the camera model refreshes: it reads the camera list again and recomputes
        // which cameras carry this profile's hash.
        this.cameras = this.cameraModel.cameraList;
        reloadSelectedCameras();
        // The progress overlay shows while the schedule manager reports access or the camera model
        // is busy, and hides otherwise.
        setControlsEnabled(this.schedules.hasAccess() || this.cameraModel.isBusy());
    }

    @Override
    public void refresh() {
        // The group is looked up again by its hash (the one it was opened with) after a reload; if
        // it is gone, or the list is cleared for the reload after a change, the entry list stays
        // empty until it is back.
        this.profile = this.schedules.findGroupByHash(this.getArguments().getString(getResources().getString(StringResources.key_schedule_hash)));
        this.entries.clear();
        if(this.profile != null) this.entries.addAll(this.profile.entries);
        // The adapter may be null if onCreate found no group.
        if(this.entryAdapter != null) this.entryAdapter.notifyDataSetChanged();
        setControlsEnabled(this.schedules.hasAccess() || this.cameraModel.isBusy());
    }

    public void updateSaveButton() {
        Logger.log(requireActivity(),"ScheduleProfileFragment", "reportSelection");

        // Enable the delete button only when an entry is selected.
        if(this.entryAdapter.getSelected() == null) {
            // Before onCreateView has run there is no button to update.
            if(this.deleteEntryButton == null) return;
            this.deleteEntryButton.setEnabled(false);
        }
        else {
            if(this.deleteEntryButton == null) return;
            this.deleteEntryButton.setEnabled(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(requireActivity(), ScheduleEntryActivity.class);
        intent.putExtra(getResources().getString(StringResources.key_schedule_hash), this.profile.hash);
        // The clicked entry is looked up in the group's own list, since the adapter's list is a
        // copy. If it is not found, the index is -1 and the entry screen starts with a fresh
        // entry.
        int index = this.profile.entries.indexOf(this.entryAdapter.getEntry(position));
        intent.putExtra(getResources().getString(StringResources.key_schedule_index), index);
        startActivity(intent);
        requireActivity().overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
    }

    @Override
    public void onEntryChanged(ResultCode result) {
        // Reads the group and its entries again after an entry was saved or deleted elsewhere; the
        // adapter is redrawn by setControlsEnabled(false) below.
        this.profile = this.schedules.findGroupByHash(this.getArguments().getString(getResources().getString(StringResources.key_schedule_hash)));
        this.entries.clear();
        if(this.profile != null) this.entries.addAll(this.profile.entries);
        setControlsEnabled(false);
        // A successful result is silent; any other result shows its localized message as a long
        // toast.
        if (result == ResultCode.SUCCESS) return;
        Toast.makeText(requireActivity(), result.toLocalizedString(requireActivity()), Toast.LENGTH_LONG).show();
    }

    public final void setControlsEnabled(boolean enabled) {
        // When true, a blocking progress overlay covers the screen, so the flag means "show busy"
        // rather than enabling the controls.
        if(enabled) this.showBlockingProgress(this.getString(StringResources.label_add_camera_processing), null, true);
        else {
            this.hideBlockingProgress(null, null, true);
            // Redrawing here also shows any entries refilled just before the overlay is hidden.
            if(this.entryAdapter != null) this.entryAdapter.notifyDataSetChanged();
        }
    }

    public void addScheduleEntry() {
        Intent intent = new Intent(requireActivity(), ScheduleEntryActivity.class);
        intent.putExtra(getResources().getString(StringResources.key_schedule_hash), this.profile.hash);
        // Index -1 tells the entry screen to create a new entry, since it fails the range check
        // there.
        intent.putExtra(getResources().getString(StringResources.key_schedule_index), -1);
        startActivity(intent);
        requireActivity().overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
    }

    /**
     * Builds the selection from scratch: a camera counts as assigned when its stored schedule hash
     * equals this profile's hash.
     */
    public void reloadSelectedCameras() {

        // Reset the selected cameras
        this.selectedCameras = new ArrayList<>();

        // Go round the cameras and check which have this schedule profile
        for(Camera2 camera : this.cameras) {
            String hash = camera.settings.getValue(getResources().getString(StringResources.json_field_schedule_hash));
            // A camera with no schedule hash is on no profile and is skipped.
            if(hash == null) continue;
            // profile must be non-null here; both callers reach this only after the group has been
            // found.
            if(hash.equals(this.profile.hash)) {
                this.selectedCameras.add(camera);
            }
        }

        // Update the selection.
        updateSelectedCamerasLabel();
    }

}
