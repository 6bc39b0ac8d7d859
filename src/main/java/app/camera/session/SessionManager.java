package app.camera.session;

import android.content.Context;
import android.os.AsyncTask;

import app.base.BaseDrawerActivity;
import app.base.BaseModelFragment;
import app.camera.add.CameraModel;
import app.camera.add.CameraSettingsView;
import app.camera.add.CameraStepForm;
import app.camera.task.AnalyticXmlTask;
import app.camera.xmltasks.AddCameraTask;
import app.camera.xmltasks.EditCameraTask;
import app.recording.MediaCache2;
import app.ref.ObjectHashMap;
import app.ref.WeakList;
import app.schedule.ScheduleManager;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.model.user.UserModel;

import androidx.fragment.app.FragmentActivity;

/**
 * Central manager for the currently loaded user session and its
 * associated data models and loading tasks.
 * <p>
 * It starts the loading of the user, camera, schedule, camera XML and
 * media data and notifies listeners when a part has been loaded, when
 * a refresh has been started and when nothing is loading any more.
 */
public class SessionManager {

    /**
     * Not assigned in the constructor; whoever creates the manager must set this.
     */
    public static SessionManager instance;

    /** Application context; static, since the tasks read it as SessionManager.context */
    public static Context context = null;

    /** User session model */
    public UserModel user = null;

    /** Camera model */
    public CameraModel devices = null;

    /** The same models under the names other callers use */
    public UserModel userModel = null;
    public CameraModel cameraModel = null;

    public static SessionManager getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /** Schedule manager */
    public ScheduleManager eventManager = null;

    /** Media cache */
    public MediaCache2 analytics = null;

    /** Loads the add-camera XML */
    public CameraStepForm recordings = null;

    /** Loads the edit-camera XML */
    public CameraSettingsView syncManager = null;

    /** Currently executing analytics task */
    public app.camera.xmltasks.AnalyticXmlTask pendingTask = null;

    /** Registered fragments, see {@link #notifyMediaChanged()} */
    public WeakList mediaListeners = new WeakList();

    /** Listeners interested in session lifecycle events */
    public WeakList sessionListeners = new WeakList();

    /** Set while the user is being refreshed */
    public boolean userRefreshed = false;

    /** Set while the camera data is being loaded */
    public boolean configLoaded = false;

    /** Set once the schedule load has been started */
    public boolean ownerSynced = false;

    /** Add-camera XML menu is pending load */
    public boolean addPending = false;

    /** Edit-camera XML menu is pending load */
    public boolean editPending = false;

    /**
     * Types of session states forming the camera data.
     */
    public enum SessionState {
        USER,
        CAMERA,
        SCHEDULE,
        ADD_CAMERA_XML,
        EDIT_CAMERA_XML,
        MEDIA,
        UNKNOWN;
    }

    public interface PlaybackHost {
    }

    /**
     * Listener interface for session lifecycle callbacks.
     */
    public interface SessionListener {

        /**
         * Notifies that a specific data category has finished loading.
         */
        void onItemsAdded(SessionState state);

        /**
         * Notifies that all session loading operations have completed.
         */
        void onIdle();

        /**
         * Notifies that a refresh of the session data has been started.
         */
        void onRefreshed();
    }

    /**
     * Creates the session manager and initializes all session-scoped models.
     */
    public SessionManager(final Context context) {
        this.context = context;

        userModel = user = new UserModel(this, context);
        cameraModel = devices = new CameraModel(this, context);

        eventManager = new ScheduleManager(this, context);
        // The schedule manager gets the same UserModel and subscribes to its updates, so user must
        // be built before this.
        eventManager.userModel = user;
        eventManager.userModel.addUpdateListener(eventManager);

        recordings = new CameraStepForm(this, context);
        syncManager = new CameraSettingsView(this, context);

        analytics = new MediaCache2(this, context);
    }

    /**
     * Called once the user has been loaded; starts loading the remaining session data.
     */
    public void load() {
        userRefreshed = false;
        notifyStateChanged(SessionState.USER);

        // Listeners hear "idle" straight away when nothing is loading, and the schedule, analytics
        // and camera XML loads are skipped. The media cache is reloaded either way.
        if (isBusy() == false) {
            notifyIdle();
        } else {
            // Start schedule loading for owners, once
            {
                // ownerSynced is set before the load starts, so repeated calls start no second schedule
                // load while one runs. It keeps isBusy true until GetScheduleDataTask clears it.
                if (user.getUser().hasUserAccess(UserAccessLevel.OWNER) && ownerSynced == false) {
                    ownerSynced = true;
                    eventManager.startLoad();
                }
            }

            // Start analytics refresh
            {
                // Any running analytics task is cancelled and replaced, so only the newest result
                // reaches onTaskFinished.
                if (pendingTask != null) {
                    pendingTask.cancel(true);
                    pendingTask = null;
                }

                pendingTask = new app.camera.xmltasks.AnalyticXmlTask(this);
                pendingTask.execute();
            }

            // Load the add-camera and edit-camera XML for admins only
            {
                // Each XML task is cancelled and recreated; both run on the thread pool executor
                // so they can load in parallel.
                if (user.getUser().hasUserAccess(UserAccessLevel.ADMIN)) {
                    if (recordings.loadTask != null) {
                        recordings.loadTask.cancel(true);
                        recordings.loadTask = null;
                    }
                    recordings.loadTask = new AddCameraTask(recordings, recordings.owner.user);
                    recordings.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

                    if (syncManager.loadTask != null) {
                        syncManager.loadTask.cancel(true);
                        syncManager.loadTask = null;
                    }
                    syncManager.loadTask = new EditCameraTask(syncManager, syncManager.owner.user);
                    syncManager.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                } else {
                    // Non-admins never load the XML, so the pending flags set by refreshAll are
                    // cleared here or isBusy would stay true.
                    addPending = false;
                    editPending = false;
                }
            }
        }

        // Reload the media cache
        analytics.loadItems(null, null);
    }

    /**
     * Indicates whether any session-related asynchronous task is still running.
     */
    public boolean isBusy() {
        // True while any flag is set or an analytics task is unfinished; every notifyIdle call is
        // gated on this being false.
        return userRefreshed || addPending || editPending || configLoaded || ownerSynced ||
                (pendingTask != null && pendingTask.getStatus() != AsyncTask.Status.FINISHED);
    }

    /**
     * Callback invoked when analytics configuration loading completes.
     */
    public void onTaskFinished(AnalyticXmlTask task, AnalyticXmlTask.Result result) {
        if (task instanceof app.camera.xmltasks.AnalyticXmlTask) {
            // The result map is cloned before it is handed to EdgeAnalyticManager, so later
            // changes to the task result do not reach the stored configs.
            EdgeAnalyticManager.getInstance().cameraConfigs = (ObjectHashMap) result.values.clone();
            pendingTask = null;

            if (isBusy() == false)
                notifyIdle();
        }
    }

    /**
     * Marks the add-camera or edit-camera XML as loaded and notifies listeners.
     */
    public void beginCameraEdit(CameraEditAction mode) {
        SessionState state;

        // Anything other than ADD, including UNKNOWN, clears the edit flag.
        if (mode == CameraEditAction.ADD) {
            addPending = false;
            state = SessionState.ADD_CAMERA_XML;
        } else {
            editPending = false;
            state = SessionState.EDIT_CAMERA_XML;
        }

        notifyStateChanged(state);

        if (isBusy() == false) {
            notifyIdle();
        }
    }

    public void addSessionListener(SessionListener listener) {
        sessionListeners.add(listener);
    }

    public void removeSessionListener(SessionListener listener) {
        sessionListeners.remove(listener);
    }

    /**
     * Clears every session model on sign-out: running loads are cancelled, loaded data is dropped
     * and the loading flags are reset. The saved token goes too, so the next start signs in anew.
     */
    public void clearModel() {
        app.log.AppLogger.setToken(context, null);
        user.clear();
        devices.cancelAllTasks();
        eventManager.cancelTasks();
        recordings.reset2();
        syncManager.reset3();
        analytics.reset();
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        userRefreshed = false;
        configLoaded = false;
        ownerSynced = false;
        addPending = false;
        editPending = false;
    }

    /**
     * Notifies listeners that a specific data category has been loaded.
     */
    public final void notifyStateChanged(final SessionState state) {
        // Every element must implement SessionListener; returning true keeps the visit going over
        // all listeners.
        sessionListeners.visitElements(new WeakList.ElementVisitor() {
            public boolean visit(Object element, int index) {
                ((SessionListener) element).onItemsAdded(state);
                return true;
            }
        });
    }

    /**
     * Asks the drawer activity hosting each registered fragment to log out.
     */
    public void notifyMediaChanged() {
        mediaListeners.visitElements(new WeakList.ElementVisitor() {
            public boolean visit(Object element, int index) {
                // Elements are fragments (BaseModelFragment, and the camera list's CamerasFragment);
                // only those whose delegate is a BaseDrawerActivity are logged out.
                FragmentActivity delegate = ((androidx.fragment.app.Fragment) element).getActivity();
                if (delegate != null) {
                    if (delegate instanceof BaseDrawerActivity) {
                        BaseDrawerActivity activity = (BaseDrawerActivity) delegate;
                        activity.logOut();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Marks the schedules from the event server as not loaded, so the drawer waits for the next
     * load instead of using the old state.
     */
    public void clearEventServerInfo() {
        eventManager.busy = false;
    }

    /**
     * Starts refreshing the user and the camera data unless already in progress.
     */
    public void refreshAll() {
        // The flags guard against starting a second user or camera refresh while one is in
        // progress; listeners are notified on every call regardless.
        if (userRefreshed == false) {
            userRefreshed = true;
            user.refresh();
        }

        if (configLoaded == false) {
            configLoaded = true;
            // Both XML menus are marked pending with the camera load, so the session stays busy
            // until beginCameraEdit clears each.
            addPending = true;
            editPending = true;
            devices.startEdgeStorageStatus();
        }

        notifyRefreshed();
    }

    /**
     * Starts reloading the camera data.
     */
    public void markConfigLoaded() {
        // Unlike refreshAll, this restarts the camera load even if one is already running.
        configLoaded = true;
        devices.startEdgeStorageStatus();
        notifyRefreshed();
    }

    /**
     * Starts reloading the schedule data.
     */
    public void markOwnerSynced() {
        ownerSynced = true;
        eventManager.startLoad();
        notifyRefreshed();
    }

    /**
     * Notifies listeners that all session loading operations are complete.
     */
    public final void notifyIdle() {
        sessionListeners.visitElements(new WeakList.ElementVisitor() {
            public boolean visit(Object element, int index) {
                ((SessionListener) element).onIdle();
                return true;
            }
        });
    }

    /**
     * Notifies listeners that a refresh has been started.
     */
    public final void notifyRefreshed() {
        sessionListeners.visitElements(new WeakList.ElementVisitor() {
            public boolean visit(Object element, int index) {
                ((SessionListener) element).onRefreshed();
                return true;
            }
        });
    }
}
