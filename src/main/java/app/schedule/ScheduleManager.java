package app.schedule;

import android.content.Context;
import android.os.AsyncTask;

import app.ids.StringResources;
import app.camera.session.SessionManager;
import app.camera.session.UserAccessLevel;
import app.net.ResultCode;
import app.schedule.task.AddScheduleDataTask;
import app.schedule.task.AddScheduleEntryTask;
import app.schedule.task.DeleteScheduleEntryTask;
import app.schedule.task.DeleteScheduleTask;
import app.schedule.task.EditScheduleEntryTask;
import app.schedule.task.EditScheduleTask;
import app.schedule.task.GetScheduleDataTask;
import app.schedule.ui.SchedulesFragment;

import com.fenvotor.android.model.user.User;
import com.fenvotor.android.model.user.UserModel;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Holds the user's schedule groups and their background tasks; data is exposed only while ready,
 * which follows the user's access.
 */
public class ScheduleManager implements UserModel.UserModelUpdateListener {
	public SessionManager callback = null;
	public Context context = null;
	public UserModel userModel = null;
	
	public ScheduleGroupList schedules = new ScheduleGroupList();
	public GetScheduleDataTask scheduleTask = null;
	public EditScheduleTask loadTask = null;
	public AddScheduleDataTask saveTask = null;
	public DeleteScheduleTask deleteTask = null;
	public EditScheduleEntryTask syncTask = null;
	public AddScheduleEntryTask fetchTask = null;
	public DeleteScheduleEntryTask refreshTask = null;
	
	public HashSet<GroupRefreshListener> groupListeners = 
			new HashSet<GroupRefreshListener>();

	public HashSet<EntryChangeListener> entryListeners = 
			new HashSet<EntryChangeListener>();	

	public HashSet<SchedulesFragment> changeListeners = 
			new HashSet<SchedulesFragment>();	

	public HashSet<GroupListener> rosterListeners = 
			new HashSet<GroupListener>();	
	
	public boolean busy = false;
	public boolean ready = false;

	public boolean canEdit = false;
	public boolean canSave = false;
	public boolean canDelete = false;
	public boolean canView = false;
	
	public ScheduleManager(SessionManager callback, Context context) {
		this.callback = callback;
		this.context = context;
	}

	/**
	 * Returns null while not ready, and also when no group has that exact hash.
	 */
	public ScheduleGroup findGroupByHash (String hash) {
		if (!this.ready) return null;
		
		for (ScheduleGroup group : this.schedules) {
			if (group.hash.equals(hash)) {
				return group;
			}
		}
		
		return null;
	}
	
    public interface EntryListener {
    	
    }
    
    public interface EntryChangeListener {
    	void onEntryChanged (ResultCode result);
    }
    
	/**
	 * Cancels every pending task and clears the loaded groups, so ready must be set again by a
	 * user model update before data shows.
	 */
	public void cancelTasks() {
		if (this.scheduleTask != null) {
			this.scheduleTask.cancel(true);
			this.scheduleTask = null;
		}
		
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		
		if (this.saveTask != null) {
			this.saveTask.cancel(true);
			this.saveTask = null;
		}

		if (this.deleteTask != null) {
			this.deleteTask.cancel(true);
			this.deleteTask = null;
		}
		
		if (this.syncTask != null) {
			this.syncTask.cancel(true);
			this.syncTask = null;
		}
		
		if (this.fetchTask != null) {
			this.fetchTask.cancel(true);
			this.fetchTask = null;
		}
		
		if (this.refreshTask != null) {
			this.refreshTask.cancel(true);
			this.refreshTask = null;
		}

		this.schedules.clear();
		this.ready = false;
		this.schedulesLoaded = false;
	}
	
	/**
	 * Calls each group listener in the set's order, which is not registration order.
	 */
	public final void notifyGroups() {
		Iterator<GroupRefreshListener> iter = this.groupListeners.iterator();
		while (iter.hasNext()) {
			GroupRefreshListener listener = iter.next();
			listener.refresh();
		}
	}
	
	public final void dispatchUpdate (ResultCode result) {
		Iterator<EntryChangeListener> iter = this.entryListeners.iterator();
		while (iter.hasNext()) {
			EntryChangeListener listener = iter.next();
			listener.onEntryChanged(result);
		}
	}

	/**
	 * False while not ready even if permission flags remain set from earlier.
	 */
	public boolean hasAccess () {
		if (!this.ready) return false;
		
		return (this.canSave || this.canEdit || this.canView || this.canDelete);
	}
	
	/**
	 * True once GetScheduleDataTask has loaded the schedules from the server (it sets busy);
	 * SessionManager.clearEventServerInfo clears it before a refresh.
	 */
	public boolean isEventServerInformationLoaded() {
		return this.busy;
	}

	/**
	 * False once the account has as many cameras as its camera_limit (0 or less means no
	 * limit), the rule AddCameraStepOneFragment applies; true while the user is not loaded.
	 */
	public boolean isAddCameraAllowed() {
		User user = this.userModel != null ? this.userModel.getUser() : null;
		if (user == null || user.getCameraLimit() <= 0 || this.callback.devices == null) return true;

		return this.callback.devices.cameraList.size() < user.getCameraLimit();
	}
	
	/**
	 * Hands out a fresh empty list while not ready rather than the live list.
	 */
	public ScheduleGroupList getSchedules () {
		if (!this.ready) return new ScheduleGroupList();
		
		return this.schedules;
	}
	
	/**
	 * Any load still running is cancelled first, so only the newest load's result is kept.
	 */
	public void startLoad() {
		if (this.scheduleTask != null) {
			this.scheduleTask.cancel(true);
			this.scheduleTask = null;
		}

		this.scheduleTask = new GetScheduleDataTask(this);
		// Runs on the thread pool so it does not queue behind other AsyncTasks on the serial
		// executor.
		this.scheduleTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
    			null);
	}
	
    /**
     * Ready requires a signed-in owner whose scheduling capability equals "1"; any other state
     * makes the manager hide its data.
     */
    @Override
    public void onUserModelUpdate() {
    	// Check capabilities
		this.ready = (this.userModel.getUser() != null &&
				this.userModel.getUser().hasUserAccess(UserAccessLevel.OWNER) &&
				this.userModel.getUser().isCapabilityMet(
						this.context.getResources().getString(StringResources.json_field_scheduling), 
						"1"));
		this.mdSchedulesEnabled = this.ready;
    }
	
	public interface GroupRefreshListener {
		void refresh ();
	}
	
	public interface GroupListener {
		
	}

	/**
	 * True from a successful schedule load until cancelTasks clears the list; camera fields of
	 * type md_schedules list the groups only then.
	 */
	public boolean schedulesLoaded = false;

	/**
	 * Whether motion-detection schedules apply to this account: follows ready (a signed-in owner
	 * with the scheduling capability) on each user model update.
	 */
	public boolean mdSchedulesEnabled = false;

	/**
	 * The groups as getSchedules hands them out (an empty list while not ready).
	 */
	public ScheduleGroupList getScheduleGroups() {
		return getSchedules();
	}
}
