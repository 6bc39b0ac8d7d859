package com.fenvotor.android.controller.activity.timeline;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fenvotor.android.model.media.MediaItem;

import app.base.BaseActivity;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.storage.StorageConfig;
import app.timeline.dialog.TimelineFragment;

/**
 * The live view screen: hosts a TimelineFragment, which reads the camera hashes from this
 * activity's extras. The toolbar holds the edit camera and more options items, then download and
 * delete, shown while a recording is on screen, and the fisheye PTZ item, the auxiliary button
 * that the player shows for a fisheye picture; last the recording source (cloud, SD card or NAS),
 * shown for a camera with edge storage.
 */
public class TimelineActivity extends BaseActivity {

    /** Toolbar items in their order; getToolbarItem takes an index into it. */
    public static final int[] TOOLBAR_ITEMS = {ViewIds.action_edit_camera, ViewIds.action_more_options,
            ViewIds.action_download_media, ViewIds.action_show_fisheye_ptz, ViewIds.action_delete_media,
            ViewIds.action_show_storage_location};
    public static final int[] TOOLBAR_TITLES = {StringResources.label_action_edit, StringResources.label_more_options,
            StringResources.download_media_item, StringResources.show_fisheye_ptz, StringResources.delete_media_item,
            StringResources.label_alert_show_storage_location};
    public static final int AUXILIARY_ITEMS_START = 2;

    public TimelineFragment fragment;
    public boolean auxiliaryButtonsVisible = false;

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_timeline;
    }

    @Override
    public void onSetupViews() {
        fragment = (TimelineFragment) getSupportFragmentManager().findFragmentById(ViewIds.activity_screen_view_pager_parent);
        if (fragment == null) {
            fragment = new TimelineFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(ViewIds.activity_screen_view_pager_parent, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < TOOLBAR_ITEMS.length; i++) {
            // items that would push the camera's name and date out of the bar go to the overflow; the recording source waits there
            menu.add(Menu.NONE, TOOLBAR_ITEMS[i], i, TOOLBAR_TITLES[i]).setShowAsAction(TOOLBAR_ITEMS[i] == ViewIds.action_show_storage_location
                    ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean recording = fragment != null && fragment.playbackController != null && !fragment.playbackController.playing
                && fragment.playbackController.mediaState.playlistItem != null;
        StorageConfig storage = fragment != null && fragment.currentCamera != null ? fragment.currentCamera.getCapabilities() : null;
        for (int i = AUXILIARY_ITEMS_START; i < TOOLBAR_ITEMS.length; i++) {
            MenuItem item = menu.findItem(TOOLBAR_ITEMS[i]);
            if (item != null) {
                item.setVisible(TOOLBAR_ITEMS[i] == ViewIds.action_show_fisheye_ptz ? auxiliaryButtonsVisible
                        : TOOLBAR_ITEMS[i] == ViewIds.action_show_storage_location ? storage != null && (storage.sdEnabled || storage.nasEnabled) : recording);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.action_edit_camera && fragment != null && fragment.currentCamera != null) {
            // the cog opens the settings of the camera shown
            startActivity(new android.content.Intent(this, com.fenvotor.android.controller.activity.camera.CameraSettingsActivity.class)
                    .putExtra(getString(StringResources.key_camera_hash), fragment.currentCamera.getHash()));
            return true;
        }
        if (item.getItemId() == ViewIds.action_download_media && fragment != null && fragment.playbackController != null
                && fragment.playbackController.mediaState.playlistItem != null) {
            MediaItem media = fragment.playbackController.mediaState.playlistItem.media;
            // an edge storage recording downloads from the camera's storage, others from the cloud
            String url = media.edgeStorageDownloadUrl != null ? media.edgeStorageDownloadUrl : media.videoUrl;
            if (url != null) {
                fragment.playbackController.downloadMedia(url, media.name);
            }
            return true;
        }
        if (item.getItemId() == ViewIds.action_more_options && fragment != null) {
            // more options: the analytics filter (download and delete have their own items)
            fragment.showFilter();
            return true;
        }
        if (item.getItemId() == ViewIds.action_show_storage_location && fragment != null) {
            fragment.showSourceDialog();
            return true;
        }
        if (item.getItemId() == ViewIds.action_delete_media && fragment != null) {
            fragment.deleteCurrentMedia();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The view of the toolbar item at index, or null while it is not shown. */
    public View getToolbarItem(int index) {
        return index >= 0 && index < TOOLBAR_ITEMS.length ? findViewById(TOOLBAR_ITEMS[index]) : null;
    }

    /** Shows or hides the auxiliary toolbar items. */
    public void showAuxiliaryButtons(boolean show) {
        if (auxiliaryButtonsVisible != show) {
            auxiliaryButtonsVisible = show;
            invalidateOptionsMenu();
        }
    }
}
