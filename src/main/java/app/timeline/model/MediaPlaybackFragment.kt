/*
 * Shows one camera's playback page inside the timeline pager and passes the pager's page lifecycle
 * on to the presenting timeline fragment. Each page callback casts the bound item to
 * TimelineBookItem and the presenter to TimelineFragment, and does nothing when no presenter was
 * given. The fragment's playback controller stores snapshot bitmaps, labels and visibility keyed
 * by camera hash, so a page bound again later can restore them. Only the page whose camera is the
 * fragment's currentCamera gets the control, viewport and player hooks. Attaching a page stops
 * video and removes those hooks, and selecting a page rebinds the camera and starts playback.
 */
package app.timeline.model

import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.camera.add.Camera2
import app.camera.paging.PagedFragment
import app.camera.session.SessionManager
import app.camera.snapshot.SnapshotManager.ImageSize
import app.ids.LayoutIds
import app.ids.StringResources
import app.playback.timeline.TimelineStateBase
import app.timeline.dialog.TimelineFragment
import app.ref.AppUtils
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.obfuscation.viewholders.EdgeAnalyticFilterItem
import com.fenvotor.android.view.CCView
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout

/**
 * A page fragment for one camera; the no-argument constructor leaves presenter null, which turns
 * every page callback into a no-op.
 */
class MediaPlaybackFragment : PagedFragment {
    /**
     * Only cleared here, so clearCache is a no-op while it stays null.
     */
    private var viewCache: HashMap<*, *>? = null
    /**
     * Typed as TimelineItem but cast to TimelineFragment in each page callback, so a presenter of
     * any other type throws ClassCastException there.
     */
    val presenter: TimelineItem?

    constructor() : this(null)

    constructor(pageListener: TimelineItem?) {
        presenter = pageListener
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        // attachToRoot is false because fragment views are added by the fragment manager; the
        // returned root is what the page callbacks later cast to MediaPlaybackFrameLayout.
        return inflater.inflate(LayoutIds.view_media_playback, container, false)
    }

    /**
     * Restores a page's look when its view is bound. An unselected page starts from a freshly
     * loaded snapshot with the starting label, while a selected page replays what the controller
     * last stored for this camera hash.
     */
    override fun onPageViewReady(adapter: ViewPager?, view: View?, indexPath: CCIndexPath, bookItem: Any?, selected: Boolean) {
        if (presenter != null) {
            val timelineBookItem = bookItem as TimelineBookItem
            val timelineFragment = presenter as TimelineFragment?
            val layout = view as MediaPlaybackFrameLayout?
            if (layout != null) {
                // This hash keys every controller call below, so state written here is what
                // getBitmap, isImageVisible, getItemState and isViewVisible return for this camera
                // later.
                val hash = timelineBookItem.camera?.hash
                var imageBitmap: Bitmap? = null

                // Not selected: show the camera snapshot.
                if (!selected) {
                    // When camera is null this is null, which hides the snapshot view and shows
                    // the progress indicator below.
                    imageBitmap = timelineBookItem.camera?.loadBitmap(ImageSize.MAX_RESOLUTION)
                    val controller = timelineFragment!!.playbackController
                    if (controller != null) {
                        controller.setBitmap(imageBitmap, layout.snapshotView, hash)
                        controller.setImageVisible(imageBitmap != null, layout.snapshotView, hash)
                        controller.setText(SessionManager.instance?.context?.getString(StringResources.label_starting), layout.progressIndicator.labelView, hash)
                        // The snapshot and the progress indicator are exclusive: exactly one of
                        // the two is made visible, depending on whether a bitmap was loaded.
                        controller.setVisible(imageBitmap == null, layout.progressIndicator, hash)
                    }
                } else {
                    // Apply bitmap snapshot.
                    val controller = timelineFragment!!.playbackController
                    if (controller != null) {
                        // Reads back the state stored under the same hash, so a selected page
                        // keeps the bitmap, label and visibility it had before being rebound.
                        controller.setBitmap(controller.getBitmap(hash), layout.snapshotView, hash)
                        controller.setImageVisible(controller.isImageVisible(hash), layout.snapshotView, hash)
                        controller.setText(controller.getItemState(hash).label, layout.progressIndicator.labelView, hash)
                        controller.setVisible(controller.isViewVisible(hash), layout.progressIndicator, hash)
                    }
                }

                // Hide mute button.
                layout.muteIcon.visibility = View.GONE

                // Allow locking only when we have more than one.
                layout.allowLock = timelineFragment.bookAdapter.getItemCount(0) > 1

                // Apply selected camera.
                if (timelineBookItem.camera === timelineFragment.currentCamera) {
                    // Attach listeners.
                    layout.addControlListener(timelineFragment)
                    // Only the page showing currentCamera gets these hooks; onPageAttached removes
                    // them again with the matching remove calls.
                    layout.addViewportListener(timelineFragment)

                    // Assign player.
                    layout.mediaPlayerControl = timelineFragment

                    //
                    // Show/hide mute button.
                    //
                    val muteIcon = layout.muteIcon
                    if (muteIcon != null) {
                        val controller = timelineFragment.playbackController
                        if (controller != null) {
                            // The mute button appears only once the player is ready; without a
                            // controller it stays GONE as set above.
                            muteIcon.visibility = if (controller.isPlayerReady) View.VISIBLE else View.GONE
                        }
                        CCView.skin(muteIcon, Color.BLACK, 40.0f, 4, Color.WHITE)
                    }

                    // Attach.
                    val ctrl = timelineFragment.playbackController
                    if (ctrl != null) {
                        val player = ctrl.player
                        // Hands this page's layout to the controller's player; nothing happens
                        // when the controller has no player.
                        player?.attachLayout(layout)
                    }
                }
            }
        }
    }

    /**
     * Makes this page the fragment's active one. It records row and camera hash, shows loading,
     * rebuilds the analytic filters and sets the selected state. Then it binds the camera to this
     * page's layout and only afterwards asks for TIMELINESTATE_START.
     */
    override fun onPageSelectionChanged(adapter: ViewPager?, indexPath: CCIndexPath, bookItem: Any?, selected: Boolean) {
        if (presenter != null) {
            val timelineBookItem = bookItem as TimelineBookItem
            val layout = view as MediaPlaybackFrameLayout?
            val timelineFragment = presenter as TimelineFragment?
            timelineFragment!!.position = indexPath.row
            // A null camera stores a null hash here.
            timelineFragment.cameraHash = timelineBookItem.camera?.hash
            // The previous page's layout is dropped here; bindCamera receives this page's layout
            // further down.
            timelineFragment.currentLayout = null

            // Show loading state.
            timelineFragment.setLoading(true)
            // One filter item per analytic the manager reports for this camera; an empty result
            // gives an empty filter list.
            val filters = arrayListOf<EdgeAnalyticFilterItem>()
            var analytics = EdgeAnalyticManager.getInstance().getAnalytics(timelineBookItem.camera)

            for (analyticFilter in analytics) {
                filters.add(EdgeAnalyticFilterItem(analyticFilter, timelineFragment))
            }

            // Assign filter items.
            timelineFragment.filterItems = filters

            // Selection depends on the cloud storage only setting.
            if (timelineFragment.playbackController != null) {
                // The camera setting named by json_field_cloud_storage_only is tested as a truthy
                // string: truthy puts the control view in the unselected state, anything else
                // selects it.
                if (AppUtils.isTruthyString(timelineBookItem.camera?.settings?.getValue(timelineFragment.requireContext()
                                .getString(StringResources.json_field_cloud_storage_only)))) {

                    // Disable only when the device supports cloud items only.
                    timelineFragment.playbackController?.setSelectedState(false, timelineFragment.controlView)
                } else {
                    timelineFragment.playbackController?.setSelectedState(true, timelineFragment.controlView)
                }
            }

            // Bind camera.
            timelineFragment.bindCamera(timelineBookItem.camera, layout)

            // Start playback.
            if (timelineFragment.playbackController != null) {
                // Starts playback for the camera bound just above; no argument is passed with the
                // state switch.
                timelineFragment.playbackController?.switchState(TimelineStateBase.SubstateKind.TIMELINESTATE_START, null)
            }
        }
    }

    /**
     * Pauses the page's GL surface if one exists and, when this page shows currentCamera, clears
     * the fragment's current playback.
     */
    override fun onPageHidden(adapter: ViewPager?, indexPath: CCIndexPath, bookItem: Any?) {
        if (presenter != null) {
            val timelineBookItem = bookItem as TimelineBookItem
            val rootView = view
            val layout = rootView as MediaPlaybackFrameLayout?
            val timelineFragment = presenter as TimelineFragment?
            if (layout != null && layout.ensureGlSurfaceView(false) != null) {
                // Get gl surface view and put on pause.
                layout.ensureGlSurfaceView(false)?.onPause()
            }

            // Clear current player.
            if (timelineBookItem.camera === timelineFragment!!.currentCamera) {
                timelineFragment.clearCurrentPlayback()
            }
        }
    }

    /**
     * Counterpart of onPageHidden: resumes the GL surface, then for the current camera refreshes
     * its adapter item, rebinds, refreshes the player and resumes the controller, in that order.
     */
    override fun onPageShown(adapter: ViewPager?, indexPath: CCIndexPath, bookItem: Any?) {
        if (presenter != null) {
            var camera: Camera2? = null
            val timelineBookItem = bookItem as TimelineBookItem
            val rootView = view
            val layout = rootView as MediaPlaybackFrameLayout?
            val timelineFragment = presenter as TimelineFragment?
            if (layout != null && layout.ensureGlSurfaceView(false) != null) {
                // Get gl surface view and resume it.
                layout.ensureGlSurfaceView(false)?.onResume()
            }

            // Resume playback.
            if (timelineBookItem.camera === timelineFragment!!.currentCamera) {
                val cameraHash = timelineFragment.currentCamera.hash
                // -1 is the not-found value, the same one indexOfCamera returns.
                var position = -1
                var updatedItem: TimelineBookItem? = null

                // Refresh camera from current adapter.
                if (timelineFragment.bookAdapter != null) {
                    // Looks the hash up among the adapter's items, so a camera no longer listed
                    // leaves position at -1 and skips the refresh.
                    position = timelineFragment.bookAdapter.indexOfCamera(cameraHash)

                    if (position >= 0) {
                        val item = timelineFragment.bookAdapter
                                .getItem(CCIndexPath.create(position, 0))

                        // Assign updated item.
                        updatedItem = item as? TimelineBookItem
                    }
                }

                // Check updated item.
                if (updatedItem != null) {
                    // The camera hash is used as the device token; a found Camera2 replaces the
                    // item's camera, and when none is found the item keeps its old camera.
                    if (SessionManager.instance != null && SessionManager.instance?.devices != null) {
                        val devices = SessionManager.instance?.devices
                        camera = devices?.findCameraByToken(cameraHash)
                        if (camera != null) {
                            updatedItem.camera = camera
                        }
                    }
                }

                // Apply current camera.
                timelineFragment.bindCamera(timelineFragment.currentCamera, timelineFragment.currentLayout)

                // Resume now.
                timelineFragment.refreshPlayer()

                // resume runs only after refreshPlayer, so it acts on the refreshed player.
                if (timelineFragment.playbackController != null) {
                    timelineFragment.playbackController?.resume()
                }
            }
        }
    }

    /**
     * Drops this camera's stored view state so a page built again for the same hash no longer
     * finds the old bitmap, label and visibility.
     */
    override fun onPageDestroyed(adapter: ViewPager?, indexPath: CCIndexPath, bookItem: Any?) {
        if (presenter != null) {
            val timelineBookItem = bookItem as TimelineBookItem
            val timelineFragment = presenter as TimelineFragment?

            // Clear state.
            if (timelineFragment!!.playbackController != null) {
                timelineFragment.playbackController?.viewStates?.remove(timelineBookItem.camera?.hash)
            }
        }
    }

    /**
     * Resets a page to its starting look when it is attached. It stops video on the controller,
     * shows the snapshot or progress as in the unselected branch of onPageViewReady, and detaches
     * the fragment's listeners and player control.
     */
    override fun onPageAttached(adapter: ViewPager?, indexPath: CCIndexPath, bookItem: Any?) {
        if (presenter != null) {
            val timelineBookItem = bookItem as TimelineBookItem
            val rootView = view
            val timelineFragment = presenter as TimelineFragment?

            // Stop last controller.
            val lastController = timelineFragment!!.playbackController
            if (lastController != null) {
                // Video is stopped before the visuals are reset, so the page shows its snapshot
                // rather than a live frame.
                lastController.switchState(TimelineStateBase.SubstateKind.TIMELINESTATE_VIDEO_STOP, null)

                // Need to set the bitmap.
                if (rootView is MediaPlaybackFrameLayout) {
                    val layout = rootView
                    val cameraHash = timelineBookItem.camera?.hash
                    // A null bitmap here leaves the snapshot hidden and shows the progress
                    // indicator below.
                    val bitmap = timelineBookItem.camera?.loadBitmap(ImageSize.MAX_RESOLUTION)

                    // Apply bitmap.
                    lastController.setBitmap(bitmap, layout.snapshotView, cameraHash)

                    // Show the snapshot if we have one.
                    lastController.setImageVisible(bitmap != null, layout.snapshotView, cameraHash)

                    // 'Starting..'
                    lastController.setText(SessionManager.instance!!.context?.getString(StringResources.label_starting),
                            layout.progressIndicator.labelView, cameraHash)

                    // Show progress only if we dont have a bitmap.
                    lastController.setVisible(bitmap == null, layout.progressIndicator, cameraHash)

                    // Remove listeners.
                    layout.removeControlListener(timelineFragment)
                    // Undoes the listener hooks that onPageViewReady adds for the current camera.
                    layout.removeViewportListener(timelineFragment)
                    // Detaches the fragment as media player control, mirroring the assignment in
                    // onPageViewReady.
                    layout.mediaPlayerControl = null
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the view cache once the fragment's view has been torn down.
        clearCache()
    }

    override fun clearCache() {
        // Null guard: returns early when no cache has been created.
        if (viewCache == null) return
        viewCache!!.clear()
    }
}
