/*
 * Shows the owner's schedule profiles as a list, or an empty layout with an add button when there
 * are none, and lets the user open, add or pull-refresh profiles. initModel takes the schedule
 * manager from the base model and builds the adapter over the shared schedules list, and
 * onCreateView binds the views. onResume registers this fragment with the manager's four listener
 * lists, and onPause removes it. Manager callbacks and refresh end in refreshViews, which refills
 * the list in place and switches the layouts.
 */
package app.schedule.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseModelFragment;
import app.camera.session.SessionManager;
import app.camera.session.UserAccessLevel;
import app.ids.AnimRes;
import app.ids.ColorRes;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.log.AppLogger;
import app.net.ResultCode;
import app.schedule.ScheduleGroupList;
import app.schedule.ScheduleManager;
import app.schedule.task.AddScheduleDataTask;
import app.schedule.ui.adapter.ProfileAdapter;

import com.fenvotor.android.controller.activity.schedule.ScheduleProfileActivity;
import com.fenvotor.android.controller.activity.schedule.SchedulesActivity;

public class SchedulesFragment extends BaseModelFragment implements ProfileAdapter.ProfileSelectionListener, AdapterView.OnItemClickListener, ScheduleManager.EntryListener, ScheduleManager.GroupListener, ScheduleManager.EntryChangeListener, ScheduleManager.GroupRefreshListener{

	/**
	 * Taken from model.eventManager in initModel; when null the model is marked as not loaded and
	 * no adapter is built.
	 */
	public ScheduleManager model2;
	public RelativeLayout noSchedulesLayout = null;
	public Button addButton = null;
	public ListView listView = null;
	public ProfileAdapter adapter = null;
	/**
	 * The adapter holds this same list object, so it is cleared and refilled, never replaced.
	 */
	public ScheduleGroupList schedules = new ScheduleGroupList();
	
	@Override
	public String getLogTag() {
		return "SettingsFragment";
	}
	
	@Override
	public void onPause() {
		AppLogger.log(requireActivity(), getLogTag() , "onPause");
		super.onPause();
		// Unregisters from every list joined in onResume, so no manager callback reaches a paused
		// fragment.
		model2.changeListeners.remove(this);
		model2.rosterListeners.remove(this);
		model2.entryListeners.remove(this);
		model2.groupListeners.remove(this);
		hideBlockingProgress(getResources().getString(StringResources.label_updating), null, true);
	}
	
	@Override
	public void onResume() {
		AppLogger.log(requireActivity(), getLogTag() , "onResume");
		super.onResume();
		
		model2.changeListeners.add(this);
		model2.rosterListeners.add(this);
		model2.entryListeners.add(this);
		model2.groupListeners.add(this);
		
		// Without access and without an owner sync the views are filled at once; otherwise a
		// blocking progress is shown. refreshViews hides it only under the first condition, and
		// within this class the only other place that hides it is onPause.
		if(!model2.hasAccess() && !model.ownerSynced)
		{
			refreshViews();
		}
		else
		{
			showBlockingProgress(getResources().getString(StringResources.label_updating), null, true);
		}	
		reportSelection();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLogger.log(requireActivity(), getLogTag() , "onCreateView");
		
		// Returning null leaves the fragment without a view, so the view fields stay null;
		// refreshViews checks listView and noSchedulesLayout for that.
		if(!isModelLoaded || !SessionManager.instance.user.getUser().hasUserAccess(UserAccessLevel.OWNER))
		{
			return null;
		}
		
		View v = inflater.inflate(LayoutIds.activity_schedules, container, false);
 
		//assign views
		listView = (ListView)v.findViewById(ViewIds.profile_list);
		listView.setOnItemClickListener(this);
		// The adapter comes from initModel and lists the shared schedules list.
		listView.setAdapter(adapter);
		
		noSchedulesLayout = (RelativeLayout)v.findViewById(ViewIds.no_schedules_added_layout);
		addButton = (Button) v.findViewById(ViewIds.no_schedules_add_schedule_button);
		if(addButton!=null)
		{
			addButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showAddDialog();
				}
			});
		}
		
		StringBuilder titleText = new StringBuilder(" ");
		titleText.append(getResources().getString(StringResources.schedules_title));
		requireActivity().setTitle(titleText.toString());
		
		swipeRefresh = (SwipeRefreshLayout)v.findViewById(ViewIds.swipe_refresh_layout);
		if(swipeRefresh != null)
		{
			swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					AppLogger.log(getContext(), getLogTag(), "Refresh Called");
					model.refreshAll();
				}
			});
		}
		
		return v;
	}


	/**
	 * Copies the manager's schedules into the shared list and redraws. With one or more schedules
	 * the list is shown and enabled and the add button disabled; with none the empty layout is
	 * shown, the add button enabled and the list hidden and disabled.
	 */
	public final void refreshViews()
	{
		AppLogger.log(requireActivity(), getLogTag() , "modelDidUpdate");
		
		schedules.clear();
		schedules.addAll(model2.getSchedules());
		adapter.notifyDataSetChanged();
		
		if(schedules.size() > 0)
		{
			if(listView != null)
			{
				listView.setVisibility(View.VISIBLE);
				listView.setEnabled(true);
			}
			if(noSchedulesLayout != null)
			{
				noSchedulesLayout.setVisibility(View.GONE);
				addButton.setEnabled(false);
			}
		}
		else
		{
			if(noSchedulesLayout != null)
			{
				noSchedulesLayout.setVisibility(View.VISIBLE);
				addButton.setEnabled(true);
			}
			if(listView != null)
			{
				listView.setVisibility(View.GONE);
				listView.setEnabled(false);
			}
		}
		
		if(!model2.hasAccess() && !model.ownerSynced)
		{
			hideBlockingProgress(getResources().getString(StringResources.label_updating), null, true);
		}
	}
	
	@Override
	public void initModel(Bundle savedInstanceState) {
		
		// When this is null, adapter stays null and onCreateView returns no view.
		model2 = model.eventManager;
		
		if(model2 != null)
		{
			schedules.clear();
			schedules.addAll(model2.getSchedules());
			// The list object itself is handed over, which is why refreshViews edits it in place.
			adapter = new ProfileAdapter(
	            requireActivity(),
	            android.R.layout.simple_list_item_1,
	            schedules,
	            this);
		}
		else
		{
			AppLogger.log(requireActivity(), getLogTag(), "Null schedule model");
			isModelLoaded = false;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks are ignored during a refresh; the profile hash is passed to the next screen under
		// the schedule key.
		if(!pullRefreshing)
		{
			Intent intent = new Intent(requireActivity(), ScheduleProfileActivity.class);
			intent.putExtra(getResources().getString(StringResources.key_schedule_hash), adapter.getProfile(position).hash);
			startActivity(intent);
	
			requireActivity().overridePendingTransition(AnimRes.push_up_in , AnimRes.fadeout);
		}
	}
	
	public void showAddDialog() {
		AppLogger.log(requireActivity(), getLogTag() , "Add new Schedule");
		 AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity());
		 alert.setTitle(getResources().getString(StringResources.label_schedules_add_profile));
		 alert.setMessage(getResources().getString(StringResources.label_schedules_add_profile_message));
		 // Set an EditText view to get user input 
		 final EditText input = new EditText(requireActivity());
		 
		 //set style
		 int fieldTextColorID = ColorRes.main_app_text_field_text_color;
		 int fieldTextColor = ContextCompat.getColor(getContext(), fieldTextColorID);
		 input.setTextColor(fieldTextColor);
		 
		 // The same filters as the profile name field: no forbidden character, no leading blank,
		 // at most 20 characters; an empty name is not sent.
		 input.setFilters(new InputFilter[]{new ForbiddenCharFilter(null), new InputFilter.LengthFilter(20)});
		 alert.setView(input);
		 alert.setPositiveButton(getResources().getString(StringResources.label_schedules_add_profile), new DialogInterface.OnClickListener() {
		 	@Override
		 	public void onClick(DialogInterface dialog, int whichButton) {
		 		// trim also drops a name made only of blanks, while the name sent below is the
		 		// untrimmed text.
		 		if(input.getText().toString().trim().isEmpty()) return;
		 		showBlockingProgress(getResources().getString(StringResources.label_updating), null, true);
		 		
		 		ScheduleManager scheduleManager = model2;
		 		String profileName = input.getText().toString();
		 		// Adding runs only when the manager is ready; an earlier save task is cancelled
		 		// first, so the saveTask field tracks one task.
		 		if(scheduleManager.ready)
		 		{
		 			AppLogger.log(scheduleManager.context, "ScheduleModel", "Add");
		 			AsyncTask previousTask = scheduleManager.saveTask;
		 			if(previousTask != null)
		 			{
		 				previousTask.cancel(true);
		 				scheduleManager.saveTask = null;
		 			}
		 			scheduleManager.saveTask = new AddScheduleDataTask(scheduleManager, profileName);
		 			scheduleManager.saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
		 		}
		 	}
		 });

		 alert.setNegativeButton(getResources().getString(StringResources.label_alert_cancel), new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int whichButton) {}
		 });
		 alert.show();
	}

	/**
	 * The list is redrawn first, then any result other than SUCCESS appears as a long toast with
	 * its localized text.
	 */
	@Override
	public void onEntryChanged(ResultCode resultCode) {
		refreshViews();
		
		if(resultCode != ResultCode.SUCCESS)
		{
			// show error toast
			Toast.makeText(requireActivity(), resultCode.toLocalizedString(requireActivity()), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Tells the host whether a profile is selected; the host activity must be a SchedulesActivity
	 * or the cast throws ClassCastException. The adapter's checkbox handler also calls this.
	 */
	public void reportSelection()
	{
		AppLogger.log(requireActivity(), getLogTag() , "reportSelection");
		
		SchedulesActivity a = ((SchedulesActivity)requireActivity());
		boolean selected = (adapter.getSelected() != null);
		a.onProfileSelectionChanged(selected);
	}

	/**
	 * Redraws from the manager's current schedules.
	 */
	@Override
	public void refresh() {
		refreshViews();	
	}
}
