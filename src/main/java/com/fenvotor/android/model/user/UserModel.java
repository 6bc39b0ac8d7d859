/*
 * Holds the signed-in user's account data and the lists loaded with it (notification emails,
 * camera labels, timezones, NAS entries), and fetches or changes them through AsyncTasks run on
 * the thread pool executor. Each refresh or edit method cancels the task of its kind still held in
 * a field, starts a new one that is given this model, and the response type it produces is handled
 * by a matching public process method. That method drops the task field, updates state and
 * notifies one of five listener sets. A successful user-data fetch chains the four other fetches.
 * Most handlers react to AUTH_FAILURE or UPGRADE_REQUIRED by calling clear() and then
 * SessionManager.notifyMediaChanged().
 */
package com.fenvotor.android.model.user;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.net.ResultCode;
import app.camera.task.CameraAutoStarter;
import app.camera.tasks.AddCameraLabelDataTask;
import app.camera.tasks.AddCameraLabelResponse;
import app.camera.tasks.DeleteCameraLabelDataTask;
import app.camera.tasks.DeleteCameraLabelResponse;
import app.camera.tasks.EditUserProfileDataTask;
import app.camera.tasks.GetCameraLabelsDataTask;
import app.camera.tasks.GetCameraLabelsResponse;
import app.camera.tasks.GetNasListResponse;
import app.camera.tasks.GetUserEmailsDataTask;
import app.camera.tasks.ModifyUserDataResponse;
import app.camera.tasks.ModifyUserDataTask;
import app.camera.tasks.ModifyUserDataTask.UserModificationType;
import app.camera.tasks.NameListResponse;
import app.camera.tasks.NasListTask;
import app.camera.tasks.EmailsResponse;
import app.camera.tasks.SetCameraLabelDataTask;
import app.camera.tasks.MapResponse;
import app.camera.tasks.UserDataResponse;
import app.camera.tasks.UserDataTask;
import app.camera.tasks.timezone.TimezonesResponse;
import app.camera.tasks.timezone.TimezonesTask;
import app.camera.session.SessionManager;
import app.camera.session.EnabledState;
import app.camera.session.RecordingMode;
import app.camera.add.Camera2;
import app.camera.add.CameraModel;
import app.camera.add.CameraSettings;
import app.camera.add.Label;
import app.camera.add.NasList;
import app.ref.AppUtils;
import app.ids.StringResources;
import app.log.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class UserModel {

    /**
     * Tag passed to AppLogger.log by the label and user-modification methods.
     */
    public static final String TAG = "UserModel";
    /**
     * Both stay null when the no-argument constructor is used; the handlers call
     * model.notifyMediaChanged() and model.load(), and modifyUser logs with context, so those
     * paths need the two-argument constructor.
     */
    public Context context = null;
    public SessionManager model = null;
    /**
     * Replaced as a whole by updateModel(User) and by clear(), so a reference taken from getUser()
     * can go stale after a refresh or sign-out.
     */
    public User user = new User();
    /**
     * The listener collections are HashSets: adding a listener twice keeps one entry, and the
     * order in which listeners are called is not defined.
     */
    public HashSet<UserModelUpdateListener> listeners = new HashSet<UserModelUpdateListener>();
    public HashSet<UserModelErrorListener> errorListeners = new HashSet<UserModelErrorListener>();
    public HashSet<UserProfileUpdateListener> profileListeners = new HashSet<UserProfileUpdateListener>();
    public HashSet<CameraLabelsUpdateListener> labelsListener = new HashSet<CameraLabelsUpdateListener>();
    public HashSet<NasListUpdateListener>nasListListener = new HashSet<NasListUpdateListener>();
    /**
     * Each task field holds the in-flight request of its kind, or null; the start method sets it,
     * and its process method or clear() sets it back to null.
     */
    public UserDataTask getUserDataTask = null;
    public GetUserEmailsDataTask getUserEmailsDataTask = null;
    public TimezonesTask getTimezoneXMLDataTask = null;
    public ModifyUserDataTask modifyUserDataTask = null;
    public GetCameraLabelsDataTask getCameraLabelsDataTask = null;
    public NasListTask getNasListDataTask = null;
    public AddCameraLabelDataTask addCameraLabelDataTask = null;
    public SetCameraLabelDataTask setCameraLabelDataTask = null;
    public DeleteCameraLabelDataTask deleteCameraLabelDataTask = null;
    public EditUserProfileDataTask editUserProfileDataTask = null;
    /**
     * The list object is kept and only its contents are replaced, so the list returned by
     * getTimezones() follows later loads; clear() does not empty it.
     */
    public List<CCTimezone> timezones = new ArrayList<CCTimezone>();
    /**
     * Refilled in place like timezones, and likewise left untouched by clear().
     */
    public NasList nasList = new NasList();
    /**
     * True from modifyUser until processModifyUserDataResponse; read through isProcessingChange().
     */
    public boolean isEditing = false;
    /**
     * Set by the three label edit methods and cleared at the start of each label response handler,
     * whatever the result.
     */
    public boolean isLabelEditing = false;
    /**
     * Set by every refresh method; after a successful user fetch it stays true, because the four
     * chained fetches started by that handler are what set it back to false.
     */
    public boolean isRefreshing = false;
    public boolean isLoaded = false;
    public boolean isUserEmailsLoaded = false;
    public boolean isUserAccountLoaded = false;
    public boolean isCameraLabelsLoaded = false;
    public boolean isTimezoneXMLLoaded = false;
    public boolean isNasListLoaded = false;

    /**
     * Leaves context and model null; see the note on those fields.
     */
    public UserModel(){
    }

    public UserModel(SessionManager model, Context context){
        this.model = model;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }


    //Listeners
    public interface UserModelUpdateListener {
        void onUserModelUpdate();
    }

    public interface UserModelErrorListener {
        void onUserModelError(ResultCode error);
    }


    public interface UserProfileUpdateListener {
        void onUserProfileUpdate(ResultCode error);

    }

    public interface NasListUpdateListener{
        void onNasListUpdate(NasList nasItemList);
    }

    public interface CameraLabelsUpdateListener {

        public enum CameraLabelsUpdateType {
            ADD,
            EDIT,
            UPDATE,
            DELETE,
        }
        void onCameraLabelsUpdate(ResultCode error, CameraLabelsUpdateType type, Label label);
    }

    public void addUpdateListener(UserModelUpdateListener listener) {
        listeners.add(listener);
    }
    public void removeUpdateListener(UserModelUpdateListener listener) {
        listeners.remove(listener);
    }

    public void addErrorListener(UserModelErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeErrorListener(UserModelErrorListener listener) {
        errorListeners.remove(listener);
    }

    /**
     * Tells each update listener that user data, emails, timezones or a user modification changed;
     * listeners read the new state back from this model.
     */
    public void invokeUpdateListeners() {
        // A copy: a listener may register others (the camera list's new pages) while it is told.
        for (UserModelUpdateListener listener : new ArrayList<UserModelUpdateListener>(listeners)) {
            listener.onUserModelUpdate();
        }
    }

    /**
     * Iterates the live set, so an error listener must not add or remove error listeners during
     * its callback, or the HashSet iterator throws ConcurrentModificationException.
     */
    public void invokeErrorListeners(ResultCode error) {
        for (UserModelErrorListener listener : errorListeners) {
            listener.onUserModelError(error);
        }
    }

    public void addProfileUpdateListener(UserProfileUpdateListener listener) {
        profileListeners.add(listener);
    }

    public void removeProfileUpdateListener(UserProfileUpdateListener listener) {
        profileListeners.remove(listener);
    }

    /**
     * Profile listeners receive the result code of every profile edit except AUTH_FAILURE and
     * UPGRADE_REQUIRED, which return early in handleEditUserProfileResponse.
     */
    public void invokeUserProfileUpdateListeners(ResultCode error) {
        for (UserProfileUpdateListener listener : profileListeners) {
            listener.onUserProfileUpdate(error);
        }
    }

    public void addCameraLabelsUpdateListener(CameraLabelsUpdateListener listener) {
        labelsListener.add(listener);
    }

    public void removeCameraLabelsUpdateListener(CameraLabelsUpdateListener listener) {
        labelsListener.remove(listener);
    }

    /**
     * On success label is the added, edited or deleted Label (null for a full UPDATE); on failure
     * label is always null and error holds the code.
     */
    public void invokeCameraLabelsUpdateListener(ResultCode error, CameraLabelsUpdateListener.CameraLabelsUpdateType type, Label label) {
        for (CameraLabelsUpdateListener listener : labelsListener) {
            listener.onCameraLabelsUpdate(error, type, label);
        }
    }


    /**
     * A listener already present is left as is.
     */
    public void addNasListener(NasListUpdateListener listener){
        if(!nasListListener.contains(listener)){
            nasListListener.add(listener);
        }
    }

    public void removeNasListener(NasListUpdateListener listener){
        if(nasListListener.contains(listener)){
            nasListListener.remove(listener);
        }
    }

    public void invokeNasUpdateListeners(NasList nasList){
        for(NasListUpdateListener listener: nasListListener){
            listener.onNasListUpdate(nasList);
        }
    }
    /**
     * Restarts the user fetch from scratch; any older request is cancelled first so only the
     * newest response is processed through processGetUserDataResponse.
     */
    public void refresh() {
        isRefreshing = true;
        if (getUserDataTask != null) {
            getUserDataTask.cancel(true);
            getUserDataTask = null;
        }
        getUserDataTask = new UserDataTask(this);
        // THREAD_POOL_EXECUTOR lets this task run beside the other model tasks instead of waiting
        // behind them on AsyncTask's serial executor.
        getUserDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * On SUCCESS the user is stored and emails, labels, NAS list and timezones are fetched next;
     * an auth or upgrade failure wipes the session state; other codes go to the error listeners.
     * Both failure paths end refreshing and reload the session.
     */
    public void processGetUserDataResponse(UserDataResponse response) {
        getUserDataTask = null;

        switch (response.getResponseCode()) {
            case SUCCESS:
                updateModel(response.user);
                // The cameras may have loaded first, while the user's access (which the sorter
                // filters by) was not known yet: the streams are started ahead now.
                CameraAutoStarter.instance.autoStart(false);
                // These four requests run in parallel, and each one's handler sets isRefreshing
                // back to false when it answers.
                refreshTimezoneXML();
                refreshUserEmails();
                refreshCameraLabels();
                refreshNasList();
                break;
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED:
                // clear() comes before notifyMediaChanged so that listeners reacting to the change
                // see the empty user rather than the old one.
                clear();
                model.notifyMediaChanged();
                isRefreshing = false;
                model.load();
                break;
            default:
                invokeErrorListeners(response.getResponseCode());
                isRefreshing = false;
                model.load();
                break;
        }
    }

    /**
     * Overload used for a fetched User; updateModel(UserModificationType, String) applies a single
     * local edit instead.
     */
    private void updateModel(User user) {
        this.user = user;
        isLoaded = true;
        invokeUpdateListeners();
    }


    /**
     * Same cancel-and-restart pattern as refresh(); handled by processGetUserEmailsDataResponse.
     */
    public void refreshUserEmails() {
        isRefreshing = true;
        if (getUserEmailsDataTask != null) {
            getUserEmailsDataTask.cancel(true);
            getUserEmailsDataTask = null;
        }
        getUserEmailsDataTask = new GetUserEmailsDataTask(this);
        getUserEmailsDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    public void refreshTimezoneXML() {
        isRefreshing = true;
        if (getTimezoneXMLDataTask != null) {
            getTimezoneXMLDataTask.cancel(true);
            getTimezoneXMLDataTask = null;
        }
        this.getTimezoneXMLDataTask = new TimezonesTask(this);
        getTimezoneXMLDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    public void refreshCameraLabels(){
        isRefreshing = true;
        if(getCameraLabelsDataTask != null){
            getCameraLabelsDataTask.cancel(true);
            getCameraLabelsDataTask = null;
        }

        getCameraLabelsDataTask = new GetCameraLabelsDataTask(this);
        getCameraLabelsDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    public void refreshNasList(){
        isRefreshing = true;
        if(getNasListDataTask != null){
            getNasListDataTask.cancel(true);
            getNasListDataTask = null;
        }

        getNasListDataTask = new NasListTask(this);
        getNasListDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * Unlike the user handler, this one ends refreshing and reloads the session for every result
     * code, success included.
     */
    public void processGetUserEmailsDataResponse(NameListResponse response) {
        getUserEmailsDataTask = null;

        switch (response.getResponseCode()) {
            case SUCCESS:
                // A missing list becomes an empty one, so the user holds an empty email list and
                // isUserEmailsLoaded is still set.
                if (response.names == null) {
                    response.names = new ArrayList<String>();
                }
                updateModelEmails(response.names);
                break;
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED:
                clear();
                model.notifyMediaChanged();
                break;
            default:
                invokeErrorListeners(response.getResponseCode());
                break;
        }


        isRefreshing = false;
        model.load();
    }

    private void updateModelEmails(List<String> names) {
        user.setNotifcationEmails(names);
        isUserEmailsLoaded = true;
        invokeUpdateListeners();
    }


    /**
     * On SUCCESS neither isRefreshing nor model.load() is touched here; only the failure branches
     * end refreshing.
     */
    public void processGetTimezonesResponse(TimezonesResponse response) {
        getTimezoneXMLDataTask = null;

        switch (response.getResponseCode()) {
            case SUCCESS:
                updateModelTimezones(response.timezones);
                isTimezoneXMLLoaded = true;
                break;
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED:
                clear();
                model.notifyMediaChanged();
                isRefreshing = false;
                model.load();
                break;
            default:
                invokeErrorListeners(response.getResponseCode());
                isRefreshing = false;
                model.load();
                break;
        }
    }

    /**
     * Failures other than auth or upgrade are not sent to the error listeners; they reach the
     * label listeners as type UPDATE with a null label.
     */
    public void processGetCameraLabelsDataResponse(GetCameraLabelsResponse response){
        getCameraLabelsDataTask = null;
        switch(response.getResponseCode()){
            case SUCCESS:
                if(response.labels == null){
                    response.labels = new ArrayList<Label>();
                }
                updateCameraLabels(response.labels);
                break;
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED:
                clear();
                model.notifyMediaChanged();
                break;
            default:
                invokeCameraLabelsUpdateListener(response.getResponseCode(), CameraLabelsUpdateListener.CameraLabelsUpdateType.UPDATE, null);
                break;
        }

        isRefreshing = false;
        model.load();
    }


    /**
     * Like the timezone handler, success leaves isRefreshing and model.load() alone; only failures
     * end the refresh.
     */
    public void processGetNasListDataResponse(GetNasListResponse response){
        getNasListDataTask = null;

        switch(response.getResponseCode()){
            case SUCCESS:
                // An empty NasList stands in for a missing one, so listeners always receive a list
                // object.
                if(response.nasList == null){
                    response.nasList = new NasList();
                }
                updateNasList(response.nasList);
                isNasListLoaded = true;
                break;
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED:
                clear();
                model.notifyMediaChanged();
                isRefreshing = false;
                model.load();
                break;
            default:
                invokeErrorListeners(response.getResponseCode());
                isRefreshing = false;
                model.load();
                break;
        }

    }
    /**
     * clear then addAll keeps the same list object, so callers holding getTimezones() see the new
     * entries.
     */
    private void updateModelTimezones(List<CCTimezone> ccTimezones) {
        timezones.clear();
        timezones.addAll(ccTimezones);
        isTimezoneXMLLoaded = true;
        invokeUpdateListeners();
    }

    private void updateCameraLabels(List<Label> labels){
        user.setCameraLabels(labels);
        isCameraLabelsLoaded = true;
        invokeCameraLabelsUpdateListener(ResultCode.SUCCESS, CameraLabelsUpdateListener.CameraLabelsUpdateType.UPDATE, null);
    }

    /**
     * Copies into the held nasList, but listeners are handed the response's own list, not
     * this.nasList.
     */
    private void updateNasList(NasList nasList){
        this.nasList.clear();
        this.nasList.addAll(nasList);
        isNasListLoaded = true;
        invokeNasUpdateListeners(nasList);
    }

    /**
     * Cancels and drops all ten task fields, replaces the user with an empty one and resets six
     * flags. Timezones, nasList, isLabelEditing, isTimezoneXMLLoaded, isNasListLoaded and every
     * listener set are kept, so registered views keep receiving events after the next load.
     */
    public void clear() {
        if (getUserDataTask != null) {
            getUserDataTask.cancel(true);
            getUserDataTask = null;
        }
        if (getTimezoneXMLDataTask != null) {
            getTimezoneXMLDataTask.cancel(true);
            getTimezoneXMLDataTask = null;
        }
        if (getUserEmailsDataTask != null) {
            getUserEmailsDataTask.cancel(true);
            getUserEmailsDataTask = null;
        }
        if (modifyUserDataTask != null) {
            modifyUserDataTask.cancel(true);
            modifyUserDataTask = null;
        }

        if (getCameraLabelsDataTask != null) {
            getCameraLabelsDataTask.cancel(true);
            getCameraLabelsDataTask = null;
        }

        if (addCameraLabelDataTask != null) {
            addCameraLabelDataTask.cancel(true);
            addCameraLabelDataTask = null;
        }

        if (setCameraLabelDataTask != null) {
            setCameraLabelDataTask.cancel(true);
            setCameraLabelDataTask = null;
        }

        if (deleteCameraLabelDataTask != null) {
            deleteCameraLabelDataTask.cancel(true);
            deleteCameraLabelDataTask = null;
        }

        if (editUserProfileDataTask != null) {
            editUserProfileDataTask.cancel(true);
            editUserProfileDataTask = null;
        }

        if(getNasListDataTask != null){
            getNasListDataTask.cancel(true);
            getNasListDataTask = null;
        }

        user = new User();
        isEditing = false;
        isRefreshing = false;
        isLoaded = false;
        isUserEmailsLoaded = false;
        isUserAccountLoaded = false;
        isCameraLabelsLoaded = false;
    }

    public User getUser() {
        return user;
    }

    public NasList getNasItemList(){return nasList;}

    public boolean isUserAccountLoaded(){
        return isUserAccountLoaded;
    }

    public boolean isUserEmailsLoaded() {
        return isUserEmailsLoaded;
    }

    public boolean isUserDataLoaded() {
        return isLoaded;
    }

    public boolean isTimezoneXMLLoaded(){
        return isTimezoneXMLLoaded;
    }

    public boolean isProcessingChange() {
        return isEditing;
    }

    public boolean isProcessingLabelChange() {
        return isLabelEditing;
    }

    /**
     * A profile edit counts as in progress while its task field is set;
     * handleEditUserProfileResponse sets it back to null.
     */
    public boolean isProcessingProfileChange(){
        return editUserProfileDataTask != null;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    public boolean isCameraLabelsLoaded() {
        return isCameraLabelsLoaded;
    }

    public List<CCTimezone> getTimezones() {
        return timezones;
    }

    /**
     * Linear search returning the first timezone whose value equals the argument, or null if none
     * does; value must not be null, since equals is called on it. For example, "X" returns the
     * first entry whose value is "X".
     */
    public CCTimezone getTimezoneForValue(String value) {
        for (CCTimezone timezone: timezones) {
            if (value.equals(timezone.value)) {
                return timezone;
            }
        }
        return null;
    }

    /**
     * Only one modification runs at a time: a second call cancels the first task, so only the
     * later change gets a response.
     */
    private void modifyUser(UserModificationType type, String value) {
        isEditing = true;
        AppLogger.log(context, TAG, "Modifying UserModel: " + type + ":" + value);
        if (modifyUserDataTask != null) {
            modifyUserDataTask.cancel(true);
            modifyUserDataTask = null;
        }
        modifyUserDataTask = new ModifyUserDataTask(this, type, value);
        modifyUserDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * Applies a change the server accepted to the local user, using the same string that was sent;
     * the enum values are parsed back with fromDisplayName from their toString() form.
     */
    private void updateModel(UserModificationType modificationType, String value) {
        switch (modificationType) {
            case UserModificationType_GlobalMotionDetectionEdit:
                user.setSystemStatus(EnabledState.fromDisplayName(value));
                break;
            case UserModificationType_AutoRecycleEdit:
                user.setStorageBuffer(RecordingMode.fromDisplayName(value));
                break;
            case UserModificationType_NewsletterEdit:
                // "1" is the opt-in marker written by updateNewsletterOptIn; any other string
                // means opted out.
                user.setEmailOptIn(value.equals("1"));
                break;
            case UserModificationType_NotificationEmailAdd:
                user.addNotificationEmail(value);
                break;
            case UserModificationType_NotificationEmailRemove:
                user.removeNotificationEmail(value);
                break;
            case UserModificationType_TimezoneEdit:
                user.setTimezone(value);
                break;
            default:
                break;
        }
        // Runs for every type, including the default branch, so views redraw after each successful
        // modification.
        invokeUpdateListeners();
    }

    /**
     * The three priv_ helpers apply a server-confirmed label change to the user, then report
     * SUCCESS with the matching type and the label.
     */
    private void priv_addCameraLabel(Label newLabel){
        user.addCameraLabel(newLabel);
        invokeCameraLabelsUpdateListener(ResultCode.SUCCESS, CameraLabelsUpdateListener.CameraLabelsUpdateType.ADD, newLabel);
    }

    private void priv_updateCameraLabel(Label updatedLabel){
        user.updateCameraLabel(updatedLabel);
        invokeCameraLabelsUpdateListener(ResultCode.SUCCESS, CameraLabelsUpdateListener.CameraLabelsUpdateType.EDIT, updatedLabel);
    }

    private void priv_removeCameraLabel(Label deletedLabel){
        user.removeCameraLabel(deletedLabel);
        invokeCameraLabelsUpdateListener(ResultCode.SUCCESS, CameraLabelsUpdateListener.CameraLabelsUpdateType.DELETE, deletedLabel);
    }

    public void updateStorageBuffer(RecordingMode storageMode) {
        modifyUser(UserModificationType.UserModificationType_AutoRecycleEdit, storageMode.toString());
    }

    /**
     * Encodes the flag for the request: true becomes "1", false "0".
     */
    public void updateNewsletterOptIn(boolean optIn) {
        String value = "0";
        if (optIn) {
            value = "1";
        }
        modifyUser(UserModificationType.UserModificationType_NewsletterEdit, value);
    }

    public void updateGlobalMotionDetection(EnabledState enabledState) {
        modifyUser(UserModificationType.UserModificationType_GlobalMotionDetectionEdit, enabledState.toString());
    }

    public void addNotificationEmail(String email) {
        modifyUser(UserModificationType.UserModificationType_NotificationEmailAdd, email);
    }

    public void removeNotificationEmail(String email) {
        modifyUser(UserModificationType.UserModificationType_NotificationEmailRemove, email);
    }

    public void updateTimezone(String timezoneValue) {
        modifyUser(UserModificationType.UserModificationType_TimezoneEdit, timezoneValue);
    }

    /**
     * Sends only the label text; the Label built from the server's answer arrives in
     * processAddCameraLabelDataResponse.
     */
    public void addCameraLabel(String newLabel){
        isLabelEditing = true;
        AppLogger.log(context, TAG, "Adding CameraLabel: " + newLabel);
        if(addCameraLabelDataTask != null){
            addCameraLabelDataTask.cancel(true);
            addCameraLabelDataTask = null;
        }

        addCameraLabelDataTask = new AddCameraLabelDataTask(this, newLabel);
        addCameraLabelDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * Sets no flag; progress is read through isProcessingProfileChange(), which checks the task
     * field.
     */
    public void editUserProfile(HashMap<String, Object> params){
        if(editUserProfileDataTask != null){
            editUserProfileDataTask.cancel(true);
            editUserProfileDataTask = null;
        }

        editUserProfileDataTask = new EditUserProfileDataTask(this, params);
        editUserProfileDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * Passing null for the camera list means processSetCameraLabelDataResponse leaves camera
     * settings alone if the response carries no camera list.
     */
    public void updateCameraLabel(Label updatedLabel){
        updateCameraLabel(updatedLabel,null);
    }

    public void updateCameraLabel(Label updatedLabel, List<String> camerasToIncludeInLabel){
        isLabelEditing = true;
        AppLogger.log(context, TAG, "Updating CameraLabel: " + updatedLabel);
        if(setCameraLabelDataTask != null){
            setCameraLabelDataTask.cancel(true);
            setCameraLabelDataTask = null;
        }

        setCameraLabelDataTask = new SetCameraLabelDataTask(this, updatedLabel, camerasToIncludeInLabel);
        setCameraLabelDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    public void removeCameraLabel(Label deletedLabel){
        isLabelEditing = true;
        AppLogger.log(context, TAG, "Deleting CameraLabel: " + deletedLabel);
        if(deleteCameraLabelDataTask != null){
            deleteCameraLabelDataTask.cancel(true);
            deleteCameraLabelDataTask = null;
        }

        deleteCameraLabelDataTask = new DeleteCameraLabelDataTask(this, deletedLabel);
        deleteCameraLabelDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * isLabelEditing is cleared before the switch so it ends false on every path.
     */
    public void processAddCameraLabelDataResponse(AddCameraLabelResponse response){
        addCameraLabelDataTask = null;
        isLabelEditing = false;
        ResultCode responseCode = response.getResponseCode();
        switch(responseCode){
            case SUCCESS:
                priv_addCameraLabel(response.label);;
                break;
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED:
                clear();
                model.notifyMediaChanged();
                break;
            default:
                invokeCameraLabelsUpdateListener(responseCode, CameraLabelsUpdateListener.CameraLabelsUpdateType.ADD, null);
                break;
        }
    }

    /**
     * The response's user field holds the edited Label and its emails field holds camera hashes;
     * only when that list is present are the cameras' label lists brought in line with it.
     */
    public void processSetCameraLabelDataResponse(EmailsResponse response){
        setCameraLabelDataTask= null;
        isLabelEditing = false;
        ResultCode responseCode = response.getResponseCode();
        switch(responseCode){
            case SUCCESS:
                priv_updateCameraLabel(response.user);

                if(response.emails != null){
                    // This local model is the camera model; the SessionManager field is reached as
                    // this.model here.
                    CameraModel model = this.model.devices;
                    String labelId = response.user.getLabelId();
                    for(Camera2 cam : model.cameraList){
                        CameraSettings settings = cam.settings;
                        ArrayList<String> camerasLabels = settings.getLabelList();
                        // Example: label "c", camera labels ["a","b"], the camera's hash listed:
                        // the list becomes ["a","b","c"] and is stored as "a,b,c". Hash not listed
                        // while "c" is present: "c" is removed. Otherwise the list is unchanged.
                        if(response.emails.contains(settings.getHash()) && camerasLabels.contains(labelId) == false){ //Should add the label
                            camerasLabels.add(labelId);
                        }
                        else if(response.emails.contains(settings.getHash()) == false && camerasLabels.contains(labelId)){ //Should remove the label
                            camerasLabels.remove(labelId);
                        }
                        // The comma-joined list is written back into the camera's raw settings
                        // values under the label field key, for every camera, changed or not.
                        String stringifiedLabelIdList = AppUtils.INSTANCE.joinWithDelimiter(",", camerasLabels);
                        settings.values.put(SessionManager.instance.context.getResources().getString(StringResources.json_field_camera_labels),stringifiedLabelIdList);
                    }
                    // Rebuilt once after all cameras are updated, so lookups by label reflect the
                    // new assignments.
                    model.rebuildCameraIndex();
                }
                break;
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED:
                clear();
                model.notifyMediaChanged();
                break;
            default:
                invokeCameraLabelsUpdateListener(responseCode, CameraLabelsUpdateListener.CameraLabelsUpdateType.EDIT, null);
                break;
        }
    }

    /**
     * Mirrors the add handler: the flag is cleared first, and a failure reaches label listeners as
     * DELETE with a null label.
     */
    public void processDeleteCameraLabelDataResponse(DeleteCameraLabelResponse response){
        deleteCameraLabelDataTask= null;
        isLabelEditing = false;
        ResultCode responseCode = response.getResponseCode();
        switch(responseCode){
            case SUCCESS:
                priv_removeCameraLabel(response.label);;
                break;
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED:
                clear();
                model.notifyMediaChanged();

                break;
            default:
                invokeCameraLabelsUpdateListener(responseCode, CameraLabelsUpdateListener.CameraLabelsUpdateType.DELETE, null);
                break;
        }
    }

    /**
     * Unlike the other handlers this one does not call clear() on AUTH_FAILURE or
     * UPGRADE_REQUIRED; it only notifies the session and returns before the profile listeners run.
     */
    public void handleEditUserProfileResponse(MapResponse response){
        editUserProfileDataTask = null;

        switch (response.getResponseCode()) {
            case SUCCESS:
                user.updateUserValues(response.params);
                break;
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED:
                model.notifyMediaChanged();
                return;
            default:
                break;
        }

        invokeUserProfileUpdateListeners(response.getResponseCode());
    }

    /**
     * response.email carries the value that was sent, for every modification type, and is applied
     * locally only on SUCCESS.
     */
    public void processModifyUserDataResponse(ModifyUserDataResponse response) {
        isEditing = false;
        switch (response.getResponseCode()) {
            case SUCCESS:
                updateModel(response.modificationType, response.email);
                break;
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED:
                model.notifyMediaChanged();
                break;

            default:
                // Other failures show the localized code to the user, notify error listeners, and
                // then update listeners so views drop any state they changed while the edit was
                // pending.
                Toast.makeText(context, response.getResponseCode().toLocalizedString(context), Toast.LENGTH_LONG).show();
                invokeErrorListeners(response.getResponseCode());
                invokeUpdateListeners();
                break;
        }
    }

}
