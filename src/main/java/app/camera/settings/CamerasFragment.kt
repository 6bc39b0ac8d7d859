/*
 * Shows one pager page as a grid of the session's cameras, filtered by the page's selected labels
 * and ordered by CameraSorter, and falls back to an empty-state panel when none remain. onStart
 * and onResume register the fragment with the camera model, the session analytics, the user model
 * and SnapshotManager. onStop and onPause remove it again. Most of those callbacks end in
 * updateView, which rebuilds the shared camera list, switches between the grid and the empty
 * state, and refills the slide-up notice panel. Thumbnails flow from requestSnapshotAt through
 * SnapshotManager callbacks to ImageCache, which loads them into the cell found by camera hash.
 * onPageViewReady must bind the views first, because updateView and updateOffNotice dereference
 * them with !!.
 */
package app.camera.settings

import android.content.Intent
import android.content.res.Configuration
import android.database.DataSetObserver
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.controller.activity.camera.CamerasActivity
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter
import com.fenvotor.android.controller.activity.timeline.TimelineActivity
import com.fenvotor.android.model.user.UserModel
import com.fenvotor.android.view.CCSingleFingerSwipeRefreshLayout
import com.fenvotor.android.view.CCSingleFingerViewPager

import app.base.BaseActivity
import app.camera.add.Camera2
import app.camera.add.CameraList
import app.camera.add.CameraModel
import app.camera.paging.PagedFragment
import app.camera.mosaic.MosaicViewHolder
import app.camera.mosaic.Selectable
import app.camera.session.EnabledState
import app.camera.session.SessionManager
import app.camera.snapshot.SnapshotManager
import app.dialog.OkDialog
import app.image.ImageCache
import com.fenvotor.android.R
import app.menu.NotificationCellAdapter
import app.net.ResultCode
import app.recording.MediaCache2
import app.ref.AppUtils
import app.ref.CameraSorter
import app.ref.MathUtils
import app.schedule.flags.StatusFlag
import app.upgrade.center.UpgradeCenterManager
import app.log.AppLogger
import com.fenvotor.android.controller.activity.camera.CamerasClickListener

import java.lang.ref.WeakReference
import java.util.Date
import kotlin.math.min

/**
 * Acts as the listener for the camera model, the media cache, the user model, snapshots and the
 * session, and as the grid's Selectable. Each listener role is only active between the matching
 * register and unregister calls in the lifecycle methods.
 */
class CamerasFragment : PagedFragment(), CameraModel.RefreshListener, CameraModel.ScanListener,
    MediaCache2.CacheObserver, CameraModel.ResponseListener,
    UserModel.UserModelUpdateListener, SnapshotManager.SnapshotListener,
    Selectable, SessionManager.SessionListener {

    /**
     * Set by setPeriodIndex: false for a preset index 0..3, true for any other index.
     */
    var isCustomPeriod = false
    /**
     * Tracks whether this page is the pager's selected one. Every change is pushed into the layout
     * manager's setGestureEnabled, so gesture selection only works on the selected page.
     */
    var isPageSelected = false
    /**
     * Within this class it is only emptied, by clearCache.
     */
    var viewCache: HashMap<Any, Any>? = null
    /**
     * Created on the first scheduleRefresh and then reused, so removeCallbacks can cancel the
     * single pending post before a new one is queued.
     */
    private var refreshRunnable: Runnable? = null
    /**
     * Set when onDataChanged starts a period fetch; cleared by onRefreshed and onStop. While it is
     * true, further data changes only reschedule the refresh loop.
     */
    private var isLoading = false
    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment, and the
     * refresh loop runs there.
     */
    private val handler = Handler()
    var model: SessionManager? = null
    var cameraModel: CameraModel? = null
    /**
     * The filtered, sorted list that is shown. setupGrid hands this same instance to the adapter,
     * so the clear and addAll in updateView change the adapter's data in place before
     * notifyDataSetChanged.
     */
    private val cameras = CameraList()
    private var gridView: RecyclerView? = null
    private var offNoticeLayout: RelativeLayout? = null
    private var noCamerasAddedLayout: RelativeLayout? = null
    private var noCamerasLabel: TextView? = null
    private var addCameraButton: Button? = null
    private var swipeRefreshLayout : CCSingleFingerSwipeRefreshLayout? = null
    private var transparentBackgroundLayout : RelativeLayout? = null
    private var dropdownList : ListView? = null
    @JvmField var slideUpLayout: LinearLayout? = null
    private var slideUpTable : GridView? = null
    @JvmField var notificationTitleTabBar: RelativeLayout? = null
    private var dismissAllTab : RelativeLayout? = null
    private var notificationCenterTitle : TextView? = null
    @JvmField var rootLayout : RelativeLayout? = null
    @JvmField var notifications : ArrayList<StatusFlag>? = null

    /**
     * Set back to true by onStop and whenever updateView finds no notices.
     */
    @JvmField var needsReset = true
    /**
     * -1 means the swipe layout has not been measured yet. Otherwise it holds the computePadding
     * result passed to the layout manager.
     */
    private var gridPadding = -1

    companion object {
        /**
         * Binds the SessionManager singleton and its devices model. A fragment made with the plain
         * constructor keeps both null, and the null-guarded steps below then skip their model
         * work.
         */
        fun create(): CamerasFragment {
            return CamerasFragment().apply {
                val model = SessionManager.getInstance()
                this.model = model
                this.cameraModel = model.devices
            }
        }
    }

    /**
     * Built only in updateView's empty branch. Its title, button text, visibility and click action
     * are then copied onto the empty-state views.
     */
    inner class EmptyState {
        var title : String? = null
        var actionText : String? = null
        var showAction = false
        var onActionClick : View.OnClickListener? = null
    }

    // While shown, the list hears a refused session (401/426) as BaseModelFragment screens do.
    override fun onResume() {
        super.onResume()
        // The contains check below keeps SnapshotManager from listing this fragment twice, since
        // onStart adds it as well.
        model?.mediaListeners?.add(this)
        SnapshotManager.getInstance()?.let { m ->
            if (!m.listeners.contains(this)) m.listeners.add(this)
        }
    }

    override fun onPause() {
        super.onPause()
        model?.mediaListeners?.remove(this)
        // Pause drops only the media and snapshot listeners; the model and user listeners stay
        // until onStop.
        SnapshotManager.getInstance().listeners.remove(this)
        // A page the pager lets go (detached, as after a jump by the search) leaves the snapshots
        // of the pages shown, which it shares; the list left drops them.
        if (!isDetached) SnapshotManager.getInstance().removeAll(true)
    }

    /**
     * Undoes every registration made in onStart and cancels the pending refresh post, which stops
     * the scheduleRefresh loop until the next start.
     */
    override fun onStop() {
        super.onStop()
        cameraModel?.let { m ->
            if (m.responseListeners.contains(this)) m.responseListeners.remove(this)
            if (m.refreshListeners.contains(this)) m.refreshListeners.remove(this)
            if (m.viewCallbacks.contains(this)) m.viewCallbacks.remove(this)
        }

        model?.let { m ->
            if (m.analytics.observers.contains(this)) m.analytics.observers.remove(this)
            m.user.removeUpdateListener(this)
        }

        refreshRunnable?.let { handler.removeCallbacks(it) }
        // Clearing the flag lets the next onDataChanged after a restart trigger a fresh period
        // fetch.
        isLoading = false
        needsReset = true


        cameras.forEach { findCellByHash(it.settings.hash) }


        SnapshotManager.getInstance().listeners.remove(this)
        // Unlike onPause, this call passes false; as there, it is skipped while the fragment is
        // detached.
        if (!isDetached) SnapshotManager.getInstance().removeAll(false)
    }

    /**
     * Registers with the camera model's three listener lists and the analytics observers, guarding
     * each against duplicates, then adds the user-model listener and starts the refresh loop.
     */
    override fun onStart() {
        super.onStart()
        val mmodel = cameraModel
        mmodel?.let { m ->
            if (!m.responseListeners.contains(this)) m.responseListeners.add(this)
            if (!m.refreshListeners.contains(this)) m.refreshListeners.add(this)
            if (!m.viewCallbacks.contains(this)) m.viewCallbacks.add(this)
        }

        model?.let { m ->
            m.analytics?.let { a ->
                if (!a.observers.contains(this)) a.observers.add(this)
            }
        }

        model?.user?.addUpdateListener(this)

        scheduleRefresh()

        // A missing model counts as not loaded, so updateView still runs and can show its state.
        val configLoaded = model?.configLoaded ?: false
        if (!configLoaded) {
            updateView()
        }

        SnapshotManager.getInstance()?.let { m ->
            if (!m.listeners.contains(this)) m.listeners.add(this)
        }
    }

    override fun onResponse(code: ResultCode) {
        updateView()
    }

    /**
     * Searches only the displayed (filtered) cameras, comparing hashes case-insensitively. It
     * returns null for a camera that the label filter hides.
     */
    fun findCamera(hash: String): Camera2? {
        return cameras.find { MathUtils.equalsIgnoreCase(it.settings.hash, hash, true) }
    }

    /**
     * Indices 0..3 pick an hour count from the resource array. For example, an entry of 24 gives
     * 86,400 s. That window goes to the adapter and to an analytics fetch of [now − 86,400,000 ms,
     * now]. Any other index only marks a custom period and redraws.
     */
    fun setPeriodIndex(index : Int) {
        if (index in 0..3) {
            isCustomPeriod = false
            val seconds = resources.getIntArray(R.array.cameras_period_selector_values_hours)[index] * 3600L
            val adapter = getGridAdapter()
            if (adapter != null) {
                adapter.eventWindowSeconds = seconds
                adapter.notifyDataSetChanged()
            }
            val time = Date().time
            // Date().time is in milliseconds, so the window in seconds is multiplied by 1000 here.
            model?.analytics?.fetchTimeRange(time - seconds * 1000, time, null, null)
        } else {
            isCustomPeriod = true
            updateView()
        }
    }

    override fun onPageError(code: ResultCode) {
        updateView()
        scheduleRefresh()
    }

    /**
     * Returns at once until the host CamerasActivity exists and reports ready, so early callbacks
     * are dropped rather than queued.
     */
    fun updateView() {
        val camerasActivity = activity as CamerasActivity?
        if (camerasActivity == null || !camerasActivity.isReady()) {
            return
        }

        // With no current page, the camera list keeps its previous contents and only the views are
        // refreshed.
        val callbacks = currentItem as CamerasActivity.CamerasPage?
        if (callbacks != null) {
            val filtered = CameraList()
            val m = model
            if (m != null) {
                val all = m.devices.cameraList
                val labels = callbacks.selectedLabels
                // A camera stays only if it carries every selected label. For example, selecting
                // {A, B} keeps a camera labelled {A, B, C} but drops one labelled {A}.
                if (labels.isEmpty()) {
                    filtered.addAll(all)
                } else {
                    all.forEach { camera ->
                        if (camera.settings.labelList.containsAll(labels)) {
                            filtered.add(camera)
                        }
                    }
                }
            }
            cameras.clear()
            // The sorter receives the selected labels as one comma-joined string from
            // getCameraHashes, or null when none are selected.
            cameras.addAll(CameraSorter.INSTANCE.getOrderedCameras(filtered, getCameraHashes()))
        }

        getGridAdapter()?.notifyDataSetChanged()
        updateOffNotice()

        // if theres a camera
        if (cameras.size > 0) {
            gridView!!.visibility = View.VISIBLE
            gridView!!.isEnabled = true
            noCamerasAddedLayout!!.visibility = View.GONE
            addCameraButton!!.isEnabled = false
            // Notices are rebuilt from scratch on every call, so a dismissed notice returns if its
            // camera still has the flag on the next update.
            notifications!!.clear()
            // go through each camera to see if there are special settings we care about
            cameras.forEach { camera ->
                if ((camera.settings.values[SessionManager.getInstance().context.resources.getString(R.string.json_field_camera_requires_credential_update)] as String?) == "1") {
                    val flag = StatusFlag()
                    flag.enabled = true // dismissable, by its own button or "Dismiss all"
                    val name = resources.getString(R.string.Notification_Center_security_alert_format)
                    // The notice title names the camera, and its message names the app.
                    flag.name = String.format(name, camera.settings.name)
                    val value = resources.getString(R.string.Notification_Center_security_alert_message)
                    flag.value = String.format(value, resources.getString(R.string.app_name))

                    notifications!!.add(flag)
                }
            }

            if (notifications!!.size > 0) {
                // if there's notices, set up the table
                if (notificationCenterTitle != null) {
                    // For example, one notice gives the singular title with count "1", and three
                    // give the plural title with count "3".
                    var title = resources.getString(R.string.Notification_Center_title_plural)
                    if (notifications!!.size == 1) {
                        title = resources.getString(R.string.Notification_Center_title_single)
                    }
                    notificationCenterTitle!!.text = String.format(
                        getString(R.string.notification_center_title),
                        notifications!!.size.toString(), title)
                }

                // A new adapter is made on each call, over the same notifications list, and it is
                // given the title view.
                val notificationCellAdapter = NotificationCellAdapter(context, notifications, notificationCenterTitle)
                // The last notice dismissed (Dismiss all or its own button): none, so nothing of the centre shows.
                notificationCellAdapter.registerDataSetObserver(object : DataSetObserver() {
                    override fun onChanged() {
                        // This observer only hides the panel; showing it again happens only at the
                        // end of this branch.
                        if (notifications!!.isEmpty()) slideUpLayout?.visibility = View.INVISIBLE
                    }
                })
                if(slideUpLayout != null) {
                    slideUpTable!!.adapter = notificationCellAdapter
                }

                // Both click listeners are replaced on every call, so they always point at the
                // current adapter.
                dismissAllTab?.setOnClickListener(NotificationClearListener(this@CamerasFragment, notificationCellAdapter))
                notificationTitleTabBar?.setOnClickListener(SlideToggleListener(this@CamerasFragment))

                slideUpLayout?.visibility = View.VISIBLE
            } else {

                // With no notices, the panel is hidden rather than gone, so its layout still
                // exists for the margin listener set in onPageViewReady.
                slideUpLayout!!.visibility = View.INVISIBLE
                needsReset = true
            }
            // A tapped push notification's camera (LaunchActivity hands its extras on) opens once,
            // as a tap on its tile opens it.
            val intent = camerasActivity.intent
            // indexOfFirst gives -1 when no displayed camera matches the hash extra, and the click
            // below is then skipped.
            val notified = cameras.indexOfFirst { it.hash == intent.getStringExtra(getString(R.string.key_camera_hash)) }
            if (notified >= 0 && intent.getBooleanExtra(getString(R.string.notification_received), false)) {
                // The host intent lives across updateView calls, so removing the flag keeps later
                // updates from opening the camera again.
                intent.removeExtra(getString(R.string.notification_received))
                onItemClick(null, notified)
            }
        } else {
            // Null when the model or activity is missing; in that case the empty-state views are
            // left as they were.
            val layoutConfig = if(model != null) {
                val size = model!!.devices.cameraList.size
                if(activity != null) {
                    // This counts all devices, before filtering. Zero devices means nothing has
                    // been added, while a non-zero count with an empty filtered list means the
                    // selected labels match no camera.
                    if(size <= 0) { // determine next steps for user based on whats being shown
                        EmptyState().apply {
                            if(camerasActivity.isGuestUser) { // users may not add cameras
                                title = getString(R.string.label_no_cameras_add_camera_guest)
                                showAction = false
                            } else { // user told to add a camera
                                title = getString(R.string.label_no_cameras_add_camera)
                                actionText = getString(R.string.action_lets_add_a_camera)
                                showAction = camerasActivity.canAddCamera()
                            }

                            // determining button action
                            if (showAction) {
                                onActionClick = CamerasClickListener(0, camerasActivity)
                            }
                        }
                    } else {
                        EmptyState().apply {
                            title = getString(R.string.label_no_cameras_found_on_label)
                            actionText = getString(R.string.action_manage_labels)
                            showAction = camerasActivity.hasLabels()

                            // determining button action
                            if (showAction) {
                                onActionClick = CamerasClickListener(1, camerasActivity)
                            }
                        }
                    }
                } else {
                    null
                }

            } else {
                null
            }

            // assembling view layout based on existence of a camera
            if (layoutConfig != null) {
                noCamerasAddedLayout!!.visibility = View.VISIBLE
                noCamerasLabel?.text = layoutConfig.title
                layoutConfig.onActionClick?.let {
                    addCameraButton!!.setOnClickListener(it)
                }

                // The button is enabled only when a click action was set. For a guest, showAction
                // is false, so the button is both hidden and disabled.
                addCameraButton!!.isEnabled = layoutConfig.onActionClick != null
                addCameraButton!!.text = layoutConfig.actionText
                addCameraButton!!.visibility =
                    if (layoutConfig.showAction) View.VISIBLE else View.GONE

                gridView!!.visibility = View.GONE
                gridView!!.isEnabled = false
            }
        }
    }

    /**
     * Each call cancels any pending post and queues one more, so at most one runnable is waiting.
     * That runnable calls back into this method, which forms a loop. The loop ends on onStop or
     * when model is null, because then nothing is posted.
     */
    private fun scheduleRefresh() {
        if (refreshRunnable == null) {
            refreshRunnable = object : Runnable {
                override fun run() {
                    scheduleRefresh()
                }
            }
        } else {
            handler.removeCallbacks(refreshRunnable!!)
        }

        if (model != null) {
            val now = Date().time
            val delta = now - model!!.analytics.lastUpdated.time
            // The interval is five minutes in milliseconds. Example: if the last update was 2
            // minutes ago, there is no load and the next check comes in 120,000 ms. At 7 minutes,
            // items load and the next check comes in 420,000 ms, because delta was read before the
            // load.
            val interval = 300_000L
            if (delta >= interval) {
                model!!.analytics.loadItems(null, null)
            }
            // next check is delayed by the time elapsed since the last request
            handler.postDelayed(refreshRunnable!!, delta)
        }
    }

    /**
     * Does nothing until the view is bound, and needs a non-null model. The notice stays hidden
     * until user data has loaded, and then shows whenever the system status is anything but
     * ENABLED.
     */
    fun updateOffNotice() {
        offNoticeLayout?.let {
            val u = model!!.user
            val status = if (!u.isUserDataLoaded) {
                View.GONE
            } else {
                if (u.user.systemStatus == EnabledState.ENABLED) View.GONE else View.VISIBLE
            }
            it.visibility = status
        }
    }

    /**
     * The first data change (while isLoading is false) starts a period fetch for the activity's
     * selected page, or page 0 when there is no activity. Changes that arrive while loading only
     * restart the refresh loop.
     */
    override fun onDataChanged() {
        updateView()
        if (isLoading) {
            scheduleRefresh()
        } else {
            isLoading = true
            val index = (activity as CamerasActivity?)?.selectedPageIndex ?: 0
            setPeriodIndex(index)
        }
    }

    /**
     * Sizes are not measured yet when the configuration changes, so a one-shot layout listener
     * recomputes the padding and relays out the existing grid. It is removed from the same
     * observer it was added to.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        swipeRefreshLayout?.let {
            val observer = it.getViewTreeObserver()
            val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    gridPadding = computePadding(swipeRefreshLayout)
                    val lm = gridView?.layoutManager as CameraGridViewAdapter.CameraGridLayoutManager?
                    lm?.gridPadding = gridPadding
                    lm?.relayout()
                    observer.removeOnGlobalLayoutListener(this)
                }
            }
            observer.addOnGlobalLayoutListener(listener)
        }
    }

    override fun onUserModelUpdate() {
        updateView()
    }

    override fun onRefresh() {
        updateView()
    }

    /**
     * The first successful call builds the layout manager and adapter. Later calls clear any long
     * press and hand the current list and page to the existing pair.
     */
    fun setupGrid(pager: CCSingleFingerViewPager?, swipeRefreshLayout: CCSingleFingerSwipeRefreshLayout?) {
        // A negative gridPadding means the first layout pass has not measured the swipe layout
        // yet; onPageViewReady resets it to -1 and the global layout listener calls back here once it
        // is known.
        if (gridPadding < 0) return
        val callbacks = currentItem as CamerasActivity.CamerasPage? ?: return
        val grid = gridView!!

        if (grid.layoutManager == null) {
            activity?.let { act ->
                val pagerRef = WeakReference(pager!!)
                val swipeRef = WeakReference(swipeRefreshLayout!!)
                val gridRef = WeakReference(grid)
                val actRef = WeakReference(act as BaseActivity)
                val labels = callbacks.selectedLabels

                val layoutManager = CameraGridViewAdapter.CameraGridLayoutManager(pagerRef,
                    swipeRef, actRef, gridRef, this, 5, gridPadding, callbacks)
                // A grid built while its page is unselected starts with gestures off.
                layoutManager.setGestureEnabled(isPageSelected) // gesture selection

                val adapter = CameraGridViewAdapter(layoutManager, WeakReference(this), cameras, model!!.analytics)
                grid.layoutManager = layoutManager
                grid.adapter = adapter
            }
        } else {
            // A reused grid has any long press cleared before it is bound to the current page and
            // list.
            val layoutManager = grid.layoutManager as CameraGridViewAdapter.CameraGridLayoutManager?
            layoutManager?.cleanupLongPress(pager, swipeRefreshLayout)

            val adapter = grid.adapter as CameraGridViewAdapter?
            adapter!!.cameraList = cameras
            layoutManager!!.setCamerasPage(callbacks)
            grid.adapter!!.notifyDataSetChanged()
        }

        // The list is refreshed after the grid exists, so notifyDataSetChanged reaches the new
        // adapter.
        updateView()
    }

    override fun requestSnapshotAt(viewHolder: MosaicViewHolder, index: Int) {
        // Out-of-range indices are ignored, since the grid can ask for positions after the camera
        // list shrinks. A camera whose thumbnail entry runs keeps it; a missing one starts (once
        // the snapshot server is known).
        if(index >= 0 && index < this.cameras.size) {
            val camera = cameras[index]
            camera?.let {
                val id = it.hash
                // Only when no entry exists for the hash is any leftover cancelled and a new
                // thumbnail-quality request scheduled.
                if (SnapshotManager.getInstance().findEntry(id) == null) {
                    SnapshotManager.getInstance().cancelEntry(id)
                    SnapshotManager.getInstance().schedule(id, it.settings.getQualityFor(SnapshotManager.ImageSize.THUMBNAIL), null, null, null)
                }
            }
        }
    }

    override fun onCacheError(code: ResultCode) {
        updateView()
        scheduleRefresh()
    }

    /**
     * Indices outside the displayed list are ignored. A camera that the upgrade centre marks as
     * upgrading shows a busy dialog instead of opening.
     */
    override fun onItemClick(viewHolder: MosaicViewHolder?, index: Int) {
        if (index >= 0 && index < this.cameras.size) {
            this.cameras[index]?.let { camera ->
                val upgradeCenter = UpgradeCenterManager.getInstance()
                val item = upgradeCenter.findItemById(camera.hash)
                // A camera with no upgrade item counts as not upgrading.
                if (item?.upgrading == true) { // not allowing to view the camera while upgrading
                    val title = getString(R.string.upgrade_center_camera_page_camera_busy_title)
                    val message = getString(R.string.upgrade_center_camera_page_camera_busy_description)
                    OkDialog.showOkDialog(activity as BaseActivity?, title, message, null)
                } else {
                    // launching timeline activity
                    val intent = Intent(context, TimelineActivity::class.java).apply {
                        // The timeline receives the hashes of every displayed camera in display
                        // order, the tapped index into that list, and the tapped camera's settings
                        // hash.
                        val key = resources.getString(R.string.key_camera_hash_array)
                        val list = ArrayList<String>()
                        for (c in this@CamerasFragment.cameras) {
                            list.add(c.hash)
                        }
                        putStringArrayListExtra(key, list)
                        putExtra(resources.getString(R.string.key_currentCamerasPageItemIndex), index)
                        val jr = resources
                        val k = jr.getString(R.string.key_camera_hash)
                        val ha = camera.settings.hash
                        putExtra(k, ha)
                    }
                    startActivity(intent)
                    activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
                }
            }
        }
    }

    override fun onItemsAdded(state: SessionManager.SessionState) {
        updateView()
    }

    /**
     * Acts only for an entry with a key and a buildable URI whose cell is currently held by the
     * grid. The load is posted to the image view, and ImageCache fetches the URI into it at
     * getThumbnailSize (720 × 405).
     */
    override fun onBitmapLoaded(entry: SnapshotManager.SnapshotEntry?, bitmap: Bitmap?) {
        val cId = entry?.key
        if (cId != null) {
            if (entry!!.buildUri() != null) {
                val size = getThumbnailSize()
                findCellByHash(cId)?.let { holder ->
                    holder.thumbnail?.let { iv ->
                        iv.post {
                            val uri = entry.buildUri()
                            ImageCache.getInstance().fetchInto(uri, iv, size.x, size.y, object : ImageCache.ImageCallback {
                                override fun getTimestamp(): Long = 5L

                                override fun onBitmapLoaded(bm: Bitmap) {
                                    // With hideImage true, updateCellImage leaves the image
                                    // ImageCache just set, makes the thumbnail and overlay
                                    // visible, and turns the texts white.
                                    updateCellImage(holder, null, true)
                                    entry.onBitmapLoaded(bm)
                                }

                                override fun onLoadError(error: Exception?, time: Long) {
                                    val c = findCamera(cId)
                                    // On failure the camera's thumbnail play is restarted, and the
                                    // entry learns of the error.
                                    c?.play(SnapshotManager.ImageSize.THUMBNAIL)
                                    entry.onLoadError(error, time)
                                }
                            })
                        }
                    }
                }
            }
        }
    }

    /**
     * The expected height is the width at 16:9 (0.5625). The scale is capped at 1, so padding is
     * only added when the layout is shorter than that. Example: width 1000 and height 450 give an
     * expected height of 562, a scale of 0.8007 and a padding of 1000 − 800 = 200. A height of 800
     * gives 0.
     */
    private fun computePadding(swipeRefreshLayout: SwipeRefreshLayout?): Int {
        if (activity == null || swipeRefreshLayout == null) return 0
        val width = swipeRefreshLayout.measuredWidth
        val height = swipeRefreshLayout.height
        val expectedHeight = (width * 0.5625f).toInt()
        val scale = min(height.toFloat() / expectedHeight, 1.0f)
        return width - (scale * width).toInt()
    }

    /**
     * Only cells the grid currently holds are touched. The camera's thumbnail play restarts, and
     * the cell is switched to its no-image look until onBitmapLoaded fills it.
     */
    override fun onEntryUpdated(entry: SnapshotManager.SnapshotEntry) {
        val key = entry.key
        val holder = findCellByHash(key)
        if (holder != null) {
            findCamera(key)?.play(SnapshotManager.ImageSize.THUMBNAIL)

            holder.thumbnail.post(object : Runnable {
                override fun run() {
                    updateCellImage(holder, null, false)
                }
            })
        }
    }

    /**
     * Three cases. A bitmap with hideImage false is set, and the cell shows it in white text.
     * hideImage true keeps the current image, visible, in white text. No bitmap with hideImage
     * false hides the thumbnail and overlay and uses the title colour.
     */
    private fun updateCellImage(holder: CameraGridViewAdapter.CameraGridItemHolder, bitmap: Bitmap?, hideImage: Boolean) {
        val hideTransparent = !hideImage && bitmap == null

        if (!hideTransparent && !hideImage) {
            holder.thumbnail.setImageBitmap(bitmap)
        }

        // hiding thumbnail when no image data exists
        holder.thumbnail.visibility = if(hideTransparent) View.INVISIBLE else View.VISIBLE

        // show transparent layer only when a image exists
        holder.transparentLayout.visibility = if(hideTransparent) View.INVISIBLE else View.VISIBLE

        // title color without an image, white over an image
        holder.cameraNameText.setTextColor(if(hideTransparent) ContextCompat.getColor(requireContext(), R.color.main_app_table_view_cell_title_text_color) else Color.WHITE)
        holder.eventsCountText.setTextColor(if(hideTransparent) ContextCompat.getColor(requireContext(), R.color.main_app_table_view_cell_title_text_color) else Color.WHITE)
        holder.noEventsText.setTextColor(if(hideTransparent) ContextCompat.getColor(requireContext(), R.color.main_app_table_view_cell_title_text_color) else Color.WHITE)
    }

    override fun onPageSelectionChanged(pager: ViewPager?, indexPath: CCIndexPath, data: Any?, isDefaultPage: Boolean) {
        val activity = activity as CamerasActivity?
        if (activity != null) {
            if (isDefaultPage) {
                // The default page's view is set fully transparent before the fade runnable is
                // queued on the main thread. The runnable holds the view only weakly.
                view?.let {
                    it.alpha = 0.0f
                    val ref = WeakReference(it)
                    val runnable = FadeViewRunnable(ref)
                    AppUtils.runOnMainThreadDelayed(runnable, 0)
                }
            }

            // The activity is told the selected row before gestures are enabled below.
            activity.selectPage(indexPath.row)
        }
        isPageSelected = true

        val glm = gridView?.layoutManager as CameraGridViewAdapter.CameraGridLayoutManager?
        glm?.setGestureEnabled(isPageSelected)
    }

    // A page that a pause hid is still the pager's selected page when the list shows again.
    override fun onPageShown(pager: ViewPager?, indexPath: CCIndexPath, data: Any?) {
        // Without a pager adapter, the comparison is false and gestures stay off.
        isPageSelected = adapterRef?.get()?.selectedPosition == indexPath.row
        val glm = gridView?.layoutManager as CameraGridViewAdapter.CameraGridLayoutManager?
        glm?.setGestureEnabled(isPageSelected)
    }

    override fun onPageHidden(pager: ViewPager?, indexPath: CCIndexPath, data: Any?) {
        isPageSelected = false // gestures disabled on unselected page
        val glm = gridView?.layoutManager as CameraGridViewAdapter.CameraGridLayoutManager?
        glm?.setGestureEnabled(isPageSelected)
    }

    /**
     * Binds every view that the other methods reach with !!, so it has to run before updateView
     * can draw. gridPadding is reset to -1 here, which makes the setupGrid call at the end return
     * early. The first layout pass then measures the padding and builds the grid.
     */
    override fun onPageViewReady(pager: ViewPager?, view: View?, indexPath: CCIndexPath, data: Any?, isDefaultPage: Boolean) {
        if (view != null) {
            val activity = activity as CamerasActivity?
            rootLayout = view as RelativeLayout

            gridView = view.findViewById<RecyclerView>(R.id.cameras_grid_view)
            // A zero change duration stops notifyDataSetChanged from cross-fading the cells.
            gridView!!.itemAnimator!!.changeDuration = 0

            offNoticeLayout = view.findViewById(R.id.cameras_off_notice_layout)
            updateOffNotice()

            noCamerasAddedLayout = view.findViewById(R.id.no_cameras_added_layout)
            noCamerasLabel = view.findViewById(R.id.no_cameras_add_camera_label)
            val cameraIcon = view.findViewById<ImageView>(R.id.camera_icon_image)
            addCameraButton = view.findViewById(R.id.no_camera_add_camera_button)

            this@CamerasFragment.activity!!.title = " " + resources.getString(R.string.title_cameras)

            swipeRefreshLayout = view.findViewById<CCSingleFingerSwipeRefreshLayout>(R.id.swipe_refresh_layout)
            gridPadding = -1

            swipeRefreshLayout!!.viewTreeObserver.let {
                val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        gridPadding = computePadding(swipeRefreshLayout)
                        val gv = gridView
                        // The grid is built only if no adapter exists yet; the listener removes
                        // itself after its first run.
                        if (gv!!.adapter == null) {
                            setupGrid(pager as CCSingleFingerViewPager, swipeRefreshLayout)
                        }
                        swipeRefreshLayout!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
                it.addOnGlobalLayoutListener(listener)
            }

            swipeRefreshLayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // The spinner is stopped at once. Gestures are turned off, and any long press
                    // is cleaned up when setGestureEnabled returns true, before the activity
                    // reloads everything.
                    swipeRefreshLayout!!.isRefreshing = false
                    isPageSelected = false
                    val glm = gridView!!.layoutManager as CameraGridViewAdapter.CameraGridLayoutManager?
                    if (glm != null && glm.setGestureEnabled(isPageSelected)) {
                        glm.cleanupLongPress(pager as CCSingleFingerViewPager, swipeRefreshLayout)
                    }
                    AppLogger.log(context, "CamerasFragment", "Refresh Called")
                    activity!!.refreshAll()
                }
            })

            transparentBackgroundLayout = view.findViewById<View>(R.id.transparent_background_layout) as RelativeLayout

            transparentBackgroundLayout?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val tl = transparentBackgroundLayout
                    val dl = dropdownList
                    // Both the background and the dropdown are hidden together, and only once both
                    // are bound.
                    if (tl != null && dl != null) {
                        tl.visibility = View.GONE
                        dl.visibility = View.GONE
                    }
                }
            })

            dropdownList = view.findViewById<View>(R.id.dropdown_list) as ListView

            // The initial load starts only when the activity allows refreshes, the config is not
            // yet loaded and the camera model is not busy.
            if (activity!!.isRefreshAllowed) {
                if (!model!!.configLoaded) {
                    if (!cameraModel!!.isBusy) {
                        model!!.refreshAll()
                    }
                }
            }

            slideUpTable = view.findViewById<View>(R.id.view_slide_up_table) as GridView
            // Each new view gets a fresh notices list, and updateView fills it.
            notifications = ArrayList()
            notificationCenterTitle = view.findViewById<View>(R.id.notification_center_title) as TextView
            dismissAllTab = view.findViewById<View>(R.id.dismiss_all_tab) as RelativeLayout
            notificationTitleTabBar = view.findViewById<View>(R.id.notification_center_title_tab_bar) as RelativeLayout
            slideUpLayout = view.findViewById<View>(R.id.view_slide_up) as LinearLayout

            // The one-shot listener pushes the panel down so that only its title tab shows. For
            // example, a root of 1600 px and a tab of 120 px give a top margin of 1480.
            var vto = slideUpLayout!!.viewTreeObserver
            val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val sl = slideUpLayout
                    val rl = rootLayout
                    if (sl != null && rl != null) {
                        vto = sl.viewTreeObserver
                        val lp = sl.layoutParams as RelativeLayout.LayoutParams
                        val bottomMargin = rl.height - notificationTitleTabBar!!.height
                        lp.topMargin = bottomMargin
                        sl.layoutParams = lp
                        vto.removeOnGlobalLayoutListener(this)
                    }
                }
            }
            vto.addOnGlobalLayoutListener(listener)

            val idx = (this@CamerasFragment.activity as CamerasActivity?)?.selectedPageIndex ?: 0
            setPeriodIndex(idx)
            // Returns early here, because gridPadding is still -1; the layout listener above
            // performs the real build.
            setupGrid(pager as CCSingleFingerViewPager, swipeRefreshLayout)
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.activity_cameras, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached views together with the view they belonged to.
        clearCache()
    }

    override fun clearCache() {
        viewCache?.clear()
    }

    /**
     * Asks the layout manager for a holder at each displayed index and matches on the item view's
     * tag. It finds only cells the manager currently holds, and unlike findCamera the hash
     * comparison is case-sensitive.
     */
    fun findCellByHash(hash: String): CameraGridViewAdapter.CameraGridItemHolder? {
        gridView?.let { grid ->
            for (i in 0..< cameras.size) {
                val lm = grid.layoutManager as CameraGridViewAdapter.CameraGridLayoutManager?
                val holder = lm?.getViewHolder(i) as? CameraGridViewAdapter.CameraGridItemHolder
                if (holder != null && holder.itemView.tag == hash) {
                    return holder
                }
            }
        }
        return null
    }

    /**
     * On idle, the grid is relaid out through its layout manager when one exists.
     */
    override fun onIdle() {
        (gridView?.layoutManager as CameraGridViewAdapter.CameraGridLayoutManager?)?.relayout()
    }

    fun getGridAdapter(): CameraGridViewAdapter? {
        return gridView?.adapter as? CameraGridViewAdapter
    }

    override fun onRefreshed() {
        // Clears the loading flag, so the next onDataChanged triggers a period fetch again.
        isLoading = false
        (gridView?.layoutManager as CameraGridViewAdapter.CameraGridLayoutManager?)?.finishRefresh()
    }

    fun getThumbnailSize(): Point {
        val width = 720
        val ratio = 0.5625f
        // 720 × 0.5625 gives a 720 × 405 request size, which onBitmapLoaded passes to ImageCache.
        val height = (width * ratio).toInt()
        return Point(width, height)
    }

    /**
     * Returns the current page's selected labels joined by ", ". For example, [A, B] gives "A, B".
     * It returns null when there is no page or no label is selected.
     */
    fun getCameraHashes(): String? {
        val callbacks = currentItem as? CamerasActivity.CamerasPage ?: return null
        if (callbacks.selectedLabels.isEmpty()) return null
        return callbacks.selectedLabels.joinToString(", ")
    }
}
