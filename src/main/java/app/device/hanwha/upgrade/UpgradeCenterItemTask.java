/*
 * Sends one HTTP request for an item's step and turns the answer into one call on its receiver.
 * The item builds the URL and method from the step. The public constructors choose the receiver: a
 * Callback or a Listener, held weakly, is set before start(). Building the task is therefore the
 * only call a caller makes. parseResponse keeps the body as text only on success. onPostExecute
 * then reads values from it through the item's getters, chosen by step. The item is held weakly
 * and also strongly in runningItem until the answer arrives.
 */
package app.device.hanwha.upgrade;

import android.os.AsyncTask;

import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;
import app.ref.WeakRef;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Runs one upgrade step (state) of an UpgradeCenterItem against the state's request URL and reports
 * the outcome either to the upgrade center (Callback) or to a vendor handler (Listener). The task
 * starts itself on construction. A state without a request URL fails as not supported.
 */
public class UpgradeCenterItemTask extends NetworkTask<UpgradeCenterItemTask.Result> {
    /**
     * Weak, so the task alone does not keep the item alive; getUrl returns null and getMethod
     * falls back to GET once it is gone.
     */
    public WeakRef<UpgradeCenterItem> itemHolder;
    /**
     * Chooses the URL and HTTP method, and which receiver call onPostExecute makes.
     */
    public UpgradeCenterItem.UpgradeItemState state;
    /**
     * Passed through to the Callback's step, result, target-done, verify-done and finished calls;
     * the Listener's check steps name FIRMWARE or SDK themselves instead.
     */
    public UpgradeCenterItem.UpgradeTarget target;
    /**
     * Set only by the Callback constructor and null otherwise, so it is null-checked before use.
     */
    public WeakRef<Callback> callbackHolder;
    /**
     * Set only by the Listener constructor; when present, onPostExecute answers through it and
     * never looks at the callback.
     */
    public WeakRef<Listener> listenerHolder;
    /** The item while its step runs: a vendor handler's new items have no other holder until the step reports back. */
    private UpgradeCenterItem runningItem;

    /**
     * What the upgrade center hears about a step it scheduled.
     */
    public interface Callback {
        /**
         * Gets the result code for a failed step other than the four SDK start and stop steps, and
         * for a successful step that has no case of its own.
         */
        void onTaskStatus(UpgradeCenterItemTask task, UpgradeCenterItem item, ResultCode status);

        /**
         * Called after the SDK start steps (old, new, failure restart) succeed.
         */
        void onTaskUpdate(UpgradeCenterItemTask task, UpgradeCenterItem item);

        /**
         * Called when one of the SDK start or stop steps, or the failure restart of the SDK, does
         * not succeed.
         */
        void onTaskError(UpgradeCenterItemTask task, UpgradeCenterItem item);

        /**
         * Called after the SDK pre-start setup step succeeds.
         */
        void onTaskCheck(UpgradeCenterItemTask task, UpgradeCenterItem item);

        /**
         * uploaded is true after an upload step and false after an install step, for either
         * firmware or SDK.
         */
        void onTaskStep(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem item, boolean uploaded);

        void onTaskText(UpgradeCenterItemTask task, UpgradeCenterItem item, String msg);

        void onTaskDetail(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem item, String url, boolean errored, String data);

        /**
         * result is the firmware version after the firmware verify step, or the firmware name
         * after the SDK verify step.
         */
        void onTaskResult(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem item, String result);

        /**
         * Reached only from a successful new-SDK start check, always with wasCancelled false.
         */
        void onTaskFinished(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem item, boolean wasCancelled);

        /**
         * Called after the reboot-to-install step succeeds.
         */
        void onTaskTargetDone(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem item);

        /**
         * canVerify is the item's isCameraReady reading of the body after the reboot wait step.
         */
        void onTaskVerifyDone(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem item, boolean canVerify);

        /**
         * Called after the old SDK has been stopped successfully.
         */
        void onTaskReadyForUpload(UpgradeCenterItemTask task, UpgradeCenterItem item);
    }

    /**
     * What a vendor handler hears about a step it queued.
     */
    public interface Listener {
        /**
         * Called for a successful step that has no case of its own in the Listener switch.
         */
        void onItemDone(UpgradeCenterItemTask task, UpgradeCenterItem item);

        void onTargetStart(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem item);

        /**
         * Called when the old-SDK start succeeded but the body does not show the camera ready.
         */
        void onSdkStopped(UpgradeCenterItemTask task, UpgradeCenterItem item);

        void onTargetData(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem item, String data);

        /**
         * After the firmware check: version and serial number, isStarted false. After the SDK
         * check: firmware name, readiness, no serial.
         */
        void onTargetDetails(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem item, String value, boolean isStarted, String serialNumber);

        /**
         * Called when the old-SDK start succeeded and the body shows the camera ready.
         */
        void onSdkStarted(UpgradeCenterItemTask task, UpgradeCenterItem item);

        void onTargetDone(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem item, boolean success);

        /**
         * Only called from onCancelled; the item may already be null.
         */
        void onItemCancelled(UpgradeCenterItemTask task, UpgradeCenterItem item);

        /**
         * Called for any failed step, whatever the state; code is FAILURE when no result came
         * back.
         */
        void onError(UpgradeCenterItemTask task, UpgradeCenterItem item, ResultCode code);

        /**
         * value is null when checkFile rejects the body.
         */
        void onAddressReceived(UpgradeCenterItemTask task, UpgradeCenterItem item, String value);

        void onTargetVerified(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem item, boolean success);

        void onTargetUploaded(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem item, boolean success);
    }

    /**
     * body stays null unless the response code was SUCCESS.
     */
    public static class Result extends NetworkResult {
        public String body;
    }

    /**
     * The receiver is stored before start(), so it is in place by the time onPostExecute reads it.
     */
    public UpgradeCenterItemTask(UpgradeCenterItem item, UpgradeCenterItem.UpgradeItemState state, Callback callback, UpgradeCenterItem.UpgradeTarget target) {
        this(item, state, target);
        this.callbackHolder = new WeakRef<>(callback);
        start();
    }

    /**
     * Same order as the Callback constructor: store the listener, then start.
     */
    public UpgradeCenterItemTask(UpgradeCenterItem item, UpgradeCenterItem.UpgradeItemState state, Listener listener, UpgradeCenterItem.UpgradeTarget target) {
        this(item, state, target);
        this.listenerHolder = new WeakRef<>(listener);
        start();
    }

    /**
     * Shared setup for both public constructors; it does not start the task. runningItem pins the
     * item until the result is handled.
     */
    private UpgradeCenterItemTask(UpgradeCenterItem item, UpgradeCenterItem.UpgradeItemState state, UpgradeCenterItem.UpgradeTarget target) {
        super(Integer.valueOf(0));
        this.itemHolder = new WeakRef<>(item);
        this.runningItem = item;
        this.state = state;
        this.target = target;
    }

    /**
     * The shared thread pool lets this step run alongside other tasks instead of waiting in the
     * serial default queue; no parameters are passed.
     */
    private void start() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    @Override
    public String getTag() {
        return "UpgradeCenterItemTask";
    }

    @Override
    public Result createResponse() {
        return new Result();
    }

    @Override
    public String getUrl() {
        UpgradeCenterItem item = this.itemHolder.get();
        // null once the item has been collected.
        return item != null ? item.buildLocalIpUrl(this.state) : null;
    }

    @Override
    public String getMethod() {
        UpgradeCenterItem item = this.itemHolder.get();
        return item != null ? item.getHttpMethod(this.state) : "GET";
    }

    @Override
    public ResultCode parseResponse(HttpURLConnection connection) throws IOException {
        // The parent class decides the code; the body is read only for SUCCESS, so failures leave
        // body null.
        ResultCode code = super.parseResponse(connection);
        if (code == ResultCode.SUCCESS) {
            // Kept as sent: the key=value answers are told apart by their CRLF line ends (AppUtils.parseResponse).
            this.response.body = org.apache.commons.io.IOUtils.toString(connection.getInputStream(), "UTF-8");
        }
        return code;
    }

    @Override
    public void onCancelled(Result result) {
        // Only a Listener hears of a cancel; a Callback gets nothing.
        Listener listener = this.listenerHolder != null ? this.listenerHolder.get() : null;
        if (listener != null) {
            listener.onItemCancelled(this, this.itemHolder.get());
        }
    }

    @Override
    public void onPostExecute(Result result) {
        // A cancelled task reports only through onCancelled.
        if (isCancelled()) {
            return;
        }
        UpgradeCenterItem item = this.itemHolder.get();
        // Drops the strong hold; the local item keeps it alive for the rest of this method.
        this.runningItem = null;
        // A missing result counts as FAILURE.
        ResultCode code = result != null ? result.getResponseCode() : ResultCode.FAILURE;
        String body = result != null ? result.body : null;
        boolean success = result != null && result.isSuccess();

        Listener listener = this.listenerHolder != null ? this.listenerHolder.get() : null;
        // The Listener path returns before the callback is read.
        if (listener != null) {
            if (!success) {
                listener.onError(this, item, code);
                return;
            }
            switch (this.state) {
                case UpgradeCenterItemState_OBTAIN_IP_ADDRESS:
                    // checkFile reads the camera's local address from the answer into ADDRESS.
                    listener.onAddressReceived(this, item, item.checkFile(body, this.target) ? item.getAddress() : null);
                    break;
                case UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK:
                    // Firmware check: version and serial number both come from the same body.
                    listener.onTargetDetails(this, UpgradeCenterItem.UpgradeTarget.FIRMWARE, item, item.getFirmwareVersion(body), false, item.getSerialNumber(body));
                    break;
                case UpgradeCenterItemState_UPLOAD_SDK_CHECK:
                    // SDK check: name and readiness come from the body; no serial number is
                    // passed.
                    listener.onTargetDetails(this, UpgradeCenterItem.UpgradeTarget.SDK, item, item.getFirmwareName(body), item.isCameraReady(body), null);
                    break;
                case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD:
                    // A successful old-SDK start splits on readiness: ready gives onSdkStarted,
                    // otherwise onSdkStopped.
                    if (item.isCameraReady(body)) {
                        listener.onSdkStarted(this, item);
                    } else {
                        listener.onSdkStopped(this, item);
                    }
                    break;
                default:
                    listener.onItemDone(this, item);
                    break;
            }
            return;
        }

        Callback callback = this.callbackHolder != null ? this.callbackHolder.get() : null;
        // With neither receiver alive the result is dropped.
        if (callback == null) {
            return;
        }
        if (!success) {
            // These four SDK steps report onTaskError; any other failed step passes its code to
            // onTaskStatus.
            switch (this.state) {
                case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD:
                case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD:
                case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW:
                case UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK:
                    callback.onTaskError(this, item);
                    break;
                default:
                    callback.onTaskStatus(this, item, code);
                    break;
            }
            return;
        }
        // Example: a successful UPLOAD_FIRMWARE_UPLOAD gives onTaskStep with uploaded true; a
        // successful UPLOAD_FIRMWARE_INSTALL gives the same call with false.
        switch (this.state) {
            case UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD:
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD:
                callback.onTaskStep(this, this.target, item, true);
                break;
            case UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL:
            case UpgradeCenterItemState_UPLOAD_SDK_INSTALL:
                callback.onTaskStep(this, this.target, item, false);
                break;
            case UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL:
                callback.onTaskTargetDone(this, this.target, item);
                break;
            case UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS:
                // Readiness decides whether verifying can go on.
                callback.onTaskVerifyDone(this, this.target, item, item.isCameraReady(body));
                break;
            case UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY:
                // The camera's firmware version, compared with the catalogue's.
                callback.onTaskResult(this, this.target, item, item.getFirmwareVersion(body));
                break;
            case UpgradeCenterItemState_UPLOAD_SDK_VERIFY:
                // The SDK is verified by name, not version.
                callback.onTaskResult(this, this.target, item, item.getFirmwareName(body));
                break;
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD:
                callback.onTaskReadyForUpload(this, item);
                break;
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP:
                callback.onTaskCheck(this, item);
                break;
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW_CHECK:
                callback.onTaskFinished(this, this.target, item, false);
                break;
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD:
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW:
            case UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK:
                callback.onTaskUpdate(this, item);
                break;
            // Successful steps not listed above only report their code.
            default:
                callback.onTaskStatus(this, item, code);
                break;
        }
    }
}
