/*
 * Shows the settings and thumbnail of one upgrade-center item, found by the id in the fragment's
 * arguments. On resume it starts a capabilities request and schedules a snapshot, keeping the list
 * hidden behind a blocking spinner. onCapabilities adds a null entry to pendingResults for each
 * extra setting needed, and each success fills one entry until notifyIfComplete finds none missing
 * and builds the list sections. A failed or empty result shows an alert whose button runs the
 * activity's back action. Snapshot callbacks update the thumbnail while the fragment is
 * registered, between onResume and onPause.
 */
package app.ui.upgradecenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseSelectorFragment;
import app.camera.snapshot.SnapshotManager;
import app.camera.snapshot.SnapshotManager.ImageSize;
import app.camera.snapshot.SnapshotManager.SnapshotEntry;
import app.camera.snapshot.SnapshotManager.SnapshotListener;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.device.hanwha.upgrade.UpgradeCenterItem.UpgradeOperationTask;
import app.device.hanwha.upgrade.UpgradeCenterItemSettingsTask;
import app.device.hanwha.upgrade.UpgradeCenterItemSettingsTask.UpgradeCenterTaskCallback;
import app.device.info.DeviceFlags;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.image.ImageCache;
import app.image.ImageCache.ImageCallback;
import app.net.ResultCode;
import app.upgrade.center.UpgradeCenterManager;
import app.log.AppLogger;

import com.fenvotor.android.controller.activity.upgrade_center.UpgradeCenterItemActivity;

import java.util.HashMap;
import java.util.Map;

public class UpgradeCenterItemFragment extends BaseSelectorFragment implements UpgradeCenterTaskCallback, SnapshotListener {

    private static final String TAG = "UpgradeCenterItemFragment";

    /**
     * At most one settings task is held; startOperation cancels the previous one before replacing
     * it.
     */
    public UpgradeCenterItemSettingsTask operationTask = null;
    /**
     * Null until onCapabilities runs; it is passed to the adapter once all results are in.
     */
    public DeviceFlags settings = null;
    /**
     * Maps each extra settings request to its result; a null value marks a request still
     * outstanding.
     */
    public HashMap<UpgradeOperationTask, Object> pendingResults = new HashMap<UpgradeOperationTask, Object>();

    /**
     * Found in onCreate from the camera hash argument; it stays null if no item matches.
     */
    public UpgradeCenterItem upgradeItem;
    public RecyclerView recyclerView;
    public UpgradeCenterItemAdapter presenter;
    /**
     * Read from the arguments in onCreate and passed to the adapter constructor.
     */
    public boolean fullSize;

    /**
     * Runs on the UI thread, from the runnable that onEntryUpdated posts.
     */
    public final void loadThumbnail(final UpgradeCenterItem device) {
        // Drop the pending and cached thumbnail, then clear the shown snapshot
        SnapshotManager.getInstance().cancelEntry(device.getId());
        Uri imageUri = Uri.parse(device.buildSnapshotUrl(ImageSize.THUMBNAIL));
        ImageCache.getInstance().removeView(imageUri, true);
        presenter.showSnapshot(recyclerView, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing None cancels the running task without starting another.
        startOperation(UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Get_None);
        // Removing the listener stops snapshot callbacks until onResume registers it again.
        SnapshotManager.getInstance().listeners.remove(this);
        SnapshotManager.getInstance().cancelEntry(upgradeItem.getId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        AppLogger.log(this.requireActivity(),TAG,"onCreate");
        // The retained instance keeps upgradeItem, presenter, settings and pendingResults across
        // configuration changes.
        setRetainInstance(true);
        try {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                String cameraHash = bundle.getString(this.getResources().getString(StringResources.key_camera_hash));
                // An empty or missing hash is only logged; the lookup still runs with it.
                if (cameraHash==null || cameraHash.length()<1)
                    AppLogger.log(this.requireActivity(),TAG,"Empty cameraHash key");
                upgradeItem = UpgradeCenterManager.getInstance().findItemById(cameraHash);
                // A camera the user already has is edited in the account too when its password changes.
                fullSize = bundle.getBoolean(this.getResources().getString(StringResources.key_user_has_camera));
                if (upgradeItem==null) {
                    AppLogger.log(this.requireActivity(),TAG,"Cant find Upgrade Item!");
                }

            }

        } catch(Exception ex) {
            // Any failure while reading the arguments is logged and creation goes on.
            AppLogger.logError(this.requireActivity(),TAG,ex.getMessage());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(LayoutIds.activity_upgrade_center_item, container, false);
        recyclerView = (RecyclerView)layout.findViewById(ViewIds.recyclerView);
        // Each call inflates a new layout, so a retained presenter is pointed at the new
        // RecyclerView instead of being rebuilt.
        if(this.presenter == null){
            this.presenter= new UpgradeCenterItemAdapter(recyclerView, upgradeItem, fullSize);
        } else {
            this.presenter.onCreateView(recyclerView);
        }
        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume restarts the capabilities request and cancels any task still running.
        startOperation(UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Get_Capabilities);
        SnapshotManager snapshotManager = SnapshotManager.getInstance();
        // The contains check avoids registering the fragment twice.
        if (!snapshotManager.listeners.contains(this)) {
            snapshotManager.listeners.add(this);
        }
        // Without a snapshot URL the entry is still scheduled, with a null URL and null
        // credentials.
        String snapshotUrl = upgradeItem.getSnapshotUrl();
        if (snapshotUrl!=null) {
            snapshotManager.schedule(upgradeItem.getId(), upgradeItem.getCameraQuality(SnapshotManager.ImageSize.THUMBNAIL), snapshotUrl, upgradeItem.getUserName(), upgradeItem.getPassword());
        }else
            snapshotManager.schedule(upgradeItem.getId(), upgradeItem.getCameraQuality(SnapshotManager.ImageSize.THUMBNAIL), null, null, null);
        // The list stays hidden until notifyIfComplete or showError makes it visible.
        showBlockingProgress(getResources().getString(StringResources.label_loading), null, true);
        recyclerView.setVisibility(View.GONE);
    }


    /**
     * Only entries for the shown item are handled. With a snapshot URL the given bitmap is shown
     * at once, and a null bitmap is passed on as a load error. Without one, the image is loaded
     * again from the entry's URI and shown from the cache callback.
     */
    @Override
    public void onBitmapLoaded(SnapshotEntry entry, Bitmap bitmap) {
        if (entry != null && entry.key != null && entry.buildUri() != null) {
            UpgradeCenterItem foundItem = UpgradeCenterManager.getInstance().findItemById(entry.key);
            // The item must exist and the entry key must equal the shown item's id; entries for
            // other items are ignored.
            if (foundItem != null && entry.key.equals(upgradeItem.getId())) {
                if (foundItem.getSnapshotUrl() != null) {
                    presenter.showSnapshot(recyclerView, bitmap);
                    if (bitmap == null) {
                        foundItem.saveSnapshot(ImageSize.THUMBNAIL);
                        entry.onLoadError(null, 30);
                    } else {
                        entry.onBitmapLoaded(bitmap);
                    }
                } else {
                    int width = 720;
                    // The requested size is 720 by 405, since 720 × 0.5625 = 405, a 16:9 shape.
                    Point size = new Point(width, (int) (width * 0.5625F));

                    ImageCache.getInstance().load(getContext(), entry.buildUri(), size.x, size.y, new ImageCallback() {

                        @Override
                        public void onLoadError(Exception error, long timeStamp) {
                            // On failure the shown snapshot is cleared, then the error is passed
                            // to the entry.
                            presenter.showSnapshot(recyclerView, null);
                            UpgradeCenterItem device = UpgradeCenterManager.getInstance().findItemById(entry.key);
                            if (device != null) {
                                device.saveSnapshot(ImageSize.THUMBNAIL);
                            }
                            entry.onLoadError(error, timeStamp);
                        }

                        @Override
                        public void onBitmapLoaded(Bitmap loadedBitmap) {
                            presenter.showSnapshot(recyclerView, loadedBitmap);
                            entry.onBitmapLoaded(loadedBitmap);
                        }

                        @Override
                        public long getTimestamp() {
                            return 30;
                        }
                    });
                }
            }
        }
    }

    /**
     * The local upgradeItem shadows the field and is the item named by the entry key.
     */
    @Override
    public void onEntryUpdated(SnapshotEntry entry) {
        final UpgradeCenterItem upgradeItem = UpgradeCenterManager.getInstance().findItemById(entry.key);
        if (upgradeItem != null) {
            upgradeItem.saveSnapshot(ImageSize.THUMBNAIL);
            // Posting to the RecyclerView makes loadThumbnail run on the UI thread.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    loadThumbnail(upgradeItem);
                }
            });
        }
    }

    /**
     * Cancels any running task, then for any type except None creates a new settings task with
     * this fragment as its callback.
     */
    public final void startOperation(UpgradeOperationTask opType)
    {
        if (operationTask != null) {
            operationTask.cancel(true);
            operationTask = null;
        }
        if (opType != UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Get_None)
        operationTask = new UpgradeCenterItemSettingsTask(upgradeItem, opType,null, this);
    }

    public final void notifyIfComplete() {
        // Request every result that is still missing; show the data once none is
        Boolean notifyComplete = true;
        for (Map.Entry<UpgradeOperationTask, Object> entry : pendingResults.entrySet()) {
            UpgradeOperationTask key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                notifyComplete = false;
                startOperation(key);
            }

        }
        // Example: when capabilities report audio and IR, Flip and WDR start as null, and the list
        // appears only after onSuccess has stored both results.
        if (notifyComplete)
        {
            hideBlockingProgress(getString(StringResources.spinner_text_success), null, true);
            recyclerView.setVisibility(View.VISIBLE);
            presenter.buildSections(settings, pendingResults);
        }
    }

    public final void showError()
    {
        hideBlockingProgress(getString(StringResources.spinner_text_failure), null, true);
        recyclerView.setVisibility(View.VISIBLE);
        showAlert(getResources().getString(StringResources.camera_info_settings_get_capabilities_error_title), getResources().getString(StringResources.camera_info_settings_get_capabilities_error_message),  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireActivity throws IllegalStateException if the fragment is no longer
                // attached.
                UpgradeCenterItemActivity activity = (UpgradeCenterItemActivity)UpgradeCenterItemFragment.this.requireActivity();
                if (activity!=null)
                    activity.onBackPressed();
            }
        });
    }

    // UpgradeCenterTaskCallback methods
    @Override
    public void onCapabilities(UpgradeCenterItemSettingsTask task, UpgradeCenterItem item, String capabilities)
    {
        // The item parses the capabilities text; its flags decide which extra requests are queued.
        settings = item.getCameraInfo(capabilities);

        // PTZ or audio support queues the Flip request and IR queues the WDR request, each as a
        // null placeholder.
        if (settings.hasPtz || settings.hasAudio)
        {
            pendingResults.put(UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Get_Flip_Settings, null);
        }
        if (settings.hasIr)
        {
            pendingResults.put(UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Get_WDR_Settings, null);
        }
        // notifyIfComplete starts a request for each null placeholder.
        notifyIfComplete();

    }
    @Override
    public void onSuccess(UpgradeCenterItemSettingsTask task, UpgradeCenterItem item, UpgradeOperationTask taskOperation, Object operation, String cameraRef)
    {
        // The item turns the reply into a result; a null result counts as a failure and shows the
        // error alert.
        Object result = item.runTask(taskOperation, cameraRef);
        if (result != null)
        {
            // Replacing the placeholder lets the next notifyIfComplete count this request as done.
            pendingResults.put(taskOperation, result);
            notifyIfComplete();
        } else {
            showError();
        }
    }
    @Override
    public void onError(UpgradeCenterItemSettingsTask task, UpgradeCenterItem item, UpgradeOperationTask taskOperation, ResultCode error)
    {
        // Every operation error shows the same alert, whatever its code.
        showError();
    }
}
