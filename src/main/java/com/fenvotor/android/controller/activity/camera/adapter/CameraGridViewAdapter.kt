/*
 * Binds a list of cameras into mosaic grid cells and lays those cells out in one of several sizes
 * that a pinch can blend between. The adapter fills each cell with the camera's name, a count of
 * recent media items and events, a motion graph and a warning flag. The nested layout manager
 * works out each cell's rectangle from the layout mode, the recycler width and the shared
 * `pinchProgress`. In move mode it instead slides cells between the paths listed in `pathPairs`. A
 * gesture listener on the recycler updates that progress on pinch and runs the long-press overlay
 * animation. `cleanupLongPress` then clears the drag state and turns gestures and the pager back
 * on.
 */
package com.fenvotor.android.controller.activity.camera.adapter

import android.graphics.Point
import android.graphics.Rect
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ref.AppUtils
import app.base.BaseActivity
import app.camera.settings.CamerasFragment
import app.camera.grid.gesture.GridGestureListener
import app.camera.add.CameraList
import app.recording.EventItemSparseArray
import app.recording.MediaCache2
import app.recording.MediaItemSparseArray
import app.ids.LayoutIds
import app.ids.StringResources
import app.ids.ViewIds
import app.dialog.ShadowIconView
import app.camera.mosaic.MosaicAdapter
import app.camera.mosaic.MosaicViewHolder
import app.camera.mosaic.Selectable
import app.log.AppLogger
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.controller.activity.camera.CamerasActivity
import com.fenvotor.android.view.CCSingleFingerSwipeRefreshLayout
import com.fenvotor.android.view.CCSingleFingerViewPager
import com.fenvotor.android.view.CCView
import com.fenvotor.android.view.camera.CameraMotionDetectionGraphView
import com.fenvotor.android.view.mosaic.CCMosaic
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Date
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class CameraGridViewAdapter(
    layoutManager: CCMosaic.LayoutManager,
    @JvmField val parent: WeakReference<CamerasFragment>,
    @JvmField var cameraList: CameraList,
    private val mediaModel: MediaCache2
) : MosaicAdapter<Any>(layoutManager), CameraMotionDetectionGraphView.Delegate {


    // look-back window for the events count, in seconds
    var eventWindowSeconds: Long = 60 * 60

    /**
     * PINCH blends each cell between two layout modes by `pinchProgress`; MOVE blends each cell
     * from its own path to the target path found in `pathPairs`.
     */
    enum class AnimationMode {
        ANIMATION_MODE_PINCH,
        ANIMATION_MODE_MOVE
    }

    // class to store src/dest IndexPaths of 'touched' cell moves
    class IndexPathPair {
        /**
         * `rectForPosition` matches a cell's path against `fromPath` with equality and uses the
         * first pair that matches; that pair's `toPath` must then be non-null, or the `!!` there
         * throws.
         */
        @JvmField var fromPath: CCIndexPath? = null
        @JvmField var toPath: CCIndexPath? = null
    }

    /**
     * Each holder is built with this adapter so that its graph view can ask the adapter for event
     * data.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MosaicViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutIds.camera_list_grid_item, parent, false)
        return CameraGridItemHolder(view, this)
    }

    /**
     * Looks up every child view once, at construction; each `!!` throws a NullPointerException if
     * the inflated layout lacks that id.
     */
    class CameraGridItemHolder(itemView: View, adapter: CameraGridViewAdapter) : MosaicViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById<ImageView>(ViewIds.imageBG)!!
        val noPreviewText: TextView = itemView.findViewById<TextView>(ViewIds.no_preview_available)!!
        val transparentLayout: RelativeLayout = itemView.findViewById<RelativeLayout>(ViewIds.transparentLayout)!!
        val cameraNameText: TextView = itemView.findViewById<TextView>(ViewIds.camera_name_text_view)!!
        val noEventsText: TextView = itemView.findViewById<TextView>(ViewIds.camera_no_events_text_view)!!
        val graphView: CameraMotionDetectionGraphView =
            itemView.findViewById<CameraMotionDetectionGraphView>(ViewIds.camera_md_graph_view)!!
        val eventsCountText: TextView = itemView.findViewById<TextView>(ViewIds.events_count_text_view)!!
        val chcFailWarningLayout: View = itemView.findViewById<View>(ViewIds.chc_fail_warning_layout)!!

        /**
         * Sets this adapter as the graph's delegate, so the graph reads data through
         * `getEventsFor`/`getItemsFor`. It also applies fixed text sizes to the four labels.
         */
        init {
            graphView.setDelegate(adapter)
            CCView.resizeText(cameraNameText, 15)
            CCView.resizeText(eventsCountText, 8)
            CCView.resizeText(noEventsText, 12)
            CCView.resizeText(noPreviewText, 12)
        }
    }

    /**
     * Gives the same look-back window for every camera; the hash argument is not used.
     */
    override fun findItem(cameraHash: String): Long {
        return eventWindowSeconds
    }

    /**
     * Both lookups pass straight to `mediaModel`; `onBindViewHolder` treats a null result as
     * nothing to count for that camera.
     */
    override fun getEventsFor(cameraHash: String): EventItemSparseArray? {
        return mediaModel.getEventsFor(cameraHash)
    }

    override fun getItemsFor(cameraHash: String): MediaItemSparseArray? {
        return mediaModel.getItemsFor(cameraHash)
    }

    /**
     * The casts need the holder to be a `CameraGridItemHolder`, which `onCreateViewHolder` always
     * creates. A position outside `cameraList` clears the holder instead of binding it.
     */
    override fun onBindViewHolder(holder: MosaicViewHolder, position: Int) {
        val mosaicHolder = holder as MosaicViewHolder
        val cameraHolder = mosaicHolder as CameraGridItemHolder
        if (position >= 0 && position < cameraList.count()) {
            val item = cameraList[position]
            val camera = item.settings
            cameraHolder.itemView.tag = camera.getHash()
            var eventsCount: Int
            val mediaSpares: MediaItemSparseArray? = getItemsFor(camera.getHash())
            val mediaEvents: EventItemSparseArray? = getEventsFor(camera.getHash())
            // Cutoff in milliseconds: with the default 3600-second window, t0 is the current time
            // minus 3,600,000.
            val t0 = Date().time - eventWindowSeconds * 1000
            // count media items and events newer than t0
            run {
                // The total starts at zero and sums two sources: media items whose recordMode is
                // exactly false, and one per event row, both only for keys at or after t0.
                eventsCount = 0
                if (mediaSpares != null) {
                    if (mediaSpares.size() > 0) run countMedia@{
                        val firstIndexOfEventWithTime =
                            mediaSpares.indexOfTime(t0) // find sparse-array row index by time
                        // A negative index from indexOfTime skips the media items only; the event
                        // array below is still counted.
                        if (firstIndexOfEventWithTime < 0) {
                            return@countMedia
                        }
                        for (i in firstIndexOfEventWithTime until mediaSpares.size()) {
                            val time = mediaSpares.keyAt(i).toLong()
                            if (time >= t0) {
                                // Only items with `recordMode == false` are counted, so items
                                // where it is true or null add nothing. For example, a row holding
                                // [false, true, false] adds 2.
                                eventsCount += mediaSpares.valueAt(i).count {
                                    it.recordMode == false
                                }
                            }
                        }
                    }
                }
                if (mediaEvents != null) {
                    if (mediaEvents.size() > 0) {
                        val firstIndexOfEventWithTime =
                            mediaEvents.indexOfTime(t0) // find sparse-array row index by time
                        if (firstIndexOfEventWithTime < 0) {
                            // A negative index here leaves the count as is, keeping the media
                            // items already counted above.
                            return@run
                        }
                        // Each event row at or after t0 adds exactly one, however much that row
                        // holds.
                        for (i in firstIndexOfEventWithTime until mediaEvents.size()) {
                            val time = mediaEvents.keyAt(i).toLong()
                            if (time >= t0) {
                                eventsCount += 1
                            }
                        }
                    }
                }
            }
            cameraHolder.cameraNameText.text = camera.name
            // The format string comes from resources and takes the total as its single argument.
            cameraHolder.eventsCountText.text =
                String.format(mosaicHolder.itemView.context.resources.getString(StringResources.label_cameras_events_count_format), eventsCount)

            cameraHolder.noEventsText.visibility =
                if (eventsCount <= 0) (View.VISIBLE) else (View.GONE)

            // In custom-period mode the graph and both count labels are hidden and the no-preview
            // label is shown. This overrides the `noEventsText` visibility set just above.
            // Otherwise the graph is pointed at this camera and redrawn.
            if (parent.get() != null && parent.get()!!.isCustomPeriod){
                cameraHolder.graphView.visibility = View.INVISIBLE
                cameraHolder.eventsCountText.visibility = View.INVISIBLE
                cameraHolder.noEventsText.visibility = View.INVISIBLE
                cameraHolder.noPreviewText.visibility = View.VISIBLE
            }else{
                cameraHolder.graphView.visibility = View.VISIBLE
                cameraHolder.eventsCountText.visibility = View.VISIBLE
                cameraHolder.noPreviewText.visibility = View.INVISIBLE
                cameraHolder.graphView.setCameraHash(camera.getHash())
                cameraHolder.graphView.refresh()
            }
            // The warning shows only when the camera holds a non-null, non-empty value under the
            // field name read from resources.
            val chcFailField = camera.getValue(mosaicHolder.itemView.context.resources.getString(StringResources.json_field_chc_fail_type))
            if (chcFailField != null && chcFailField.isNotEmpty()) {
                cameraHolder.chcFailWarningLayout.visibility = View.VISIBLE
            }else {
                cameraHolder.chcFailWarningLayout.visibility = View.GONE
            }

            // If this type is currently being dragged, use the placeholder view as its dragged view
            val lm0 = layoutManager as CameraGridLayoutManager
            // A rebind during a drag may hand the active cell to a new holder. The new view
            // becomes the dragged view and is hidden like the old one, which shows again (it may
            // now hold another camera).
            if (lm0.getDraggedView() != null) {
                // The active path is compared as (position, 0), so only the row part of the path
                // matters here.
                if (lm0.getActivePath() == CCIndexPath.create(position, 0)) {
                    lm0.getDraggedView()?.alpha = 1f
                    lm0.setDraggedView(cameraHolder.itemView)
                    lm0.getDraggedView()?.alpha = 0f
                }
            }
        }
        else {
            // Out-of-range positions reset the holder so it shows no stale camera.
            clearHolder(cameraHolder)
        }
    }

    /**
     * The base class handles recycling first; the holder is then blanked so that a reused view
     * starts without the previous camera's tag, text or graph hash.
     */
    override fun onViewRecycled(holder: MosaicViewHolder) {
        val mosaicHolder = holder as MosaicViewHolder
        super.onViewRecycled(mosaicHolder)
        clearHolder(mosaicHolder)
    }

    /**
     * Resets only these views. `noEventsText` and `noPreviewText` keep their last visibility until
     * the next bind sets them.
     */
    private fun clearHolder(holder: MosaicViewHolder) {
        val cameraHolder = holder as CameraGridItemHolder
        cameraHolder.thumbnail.visibility = View.GONE
        cameraHolder.cameraNameText.text = ""
        cameraHolder.eventsCountText.text = ""
        cameraHolder.itemView.tag = ""
        cameraHolder.graphView.setCameraHash("")
        cameraHolder.graphView.visibility = View.INVISIBLE
        cameraHolder.chcFailWarningLayout.visibility = View.GONE
    }

    /**
     * Reads `cameraList` on each call, so assigning a new list changes the count that is reported.
     */
    override fun getItemCount(): Int {
        return cameraList.count()
    }


    /**
     * Keeps only weak references to the pager, refresh layout, activity and recycler. The init
     * block needs the activity and recycler to still be alive, or its `!!` throws.
     */
    class CameraGridLayoutManager( // weak references to parent components
        viewPager: WeakReference<CCSingleFingerViewPager>,
        swipeRefreshLayout: WeakReference<CCSingleFingerSwipeRefreshLayout>,
        activity: WeakReference<BaseActivity>,
        recyclerView: WeakReference<RecyclerView>,
        interactiveListener: Selectable,
        padding: Int, space: Int,
        camerasPage: CamerasActivity.CamerasPage
    ) : CCMosaic.LayoutManager(recyclerView, interactiveListener, padding, space) {


        // cell layout modes
        enum class LayoutMode {
            NONE,
            ONE_THIRD,
            HALF,
            TWO_THIRD_ONE_THIRD_ONE_THIRD,
            FULL_HALF_HALF,
            FULL
        }

        /**
         * Called once the progress animation in `animateProgress` finishes, or right away when
         * there is nothing to animate.
         */
        interface AnimationEndListener {
            fun onAnimationEnd()
        }

        /**
         * Holds its owning layout manager strongly and the surrounding views weakly. It carries
         * out long-press and pinch gestures on behalf of the owner.
         */
        internal class LongPressCallback(
            @JvmField val owner: CameraGridLayoutManager,
            @JvmField val activityRef: WeakReference<BaseActivity>,
            @JvmField val pagerRef: WeakReference<CCSingleFingerViewPager>,
            @JvmField val refreshRef: WeakReference<CCSingleFingerSwipeRefreshLayout>,
            @JvmField val recyclerRef: WeakReference<RecyclerView>
        ) : GridGestureListener.GridGestureHost {

            // animation callback
            internal class CleanupCallback(

                private val longPressCallback: LongPressCallback
            ) : AppUtils.AnimationCallback {

                /**
                 * Passes false, so after the long-press animation ends the gestures stay enabled.
                 */
                override fun onComplete() {
                    longPressCallback.owner.cleanupLongPress(
                        longPressCallback.pagerRef.get(),
                        longPressCallback.refreshRef.get(),
                        false
                    )
                }

            }

            /**
             * Nothing is done when the gestures go idle.
             */
            override fun onGestureIdle() {}

            /**
             * Returns early if the overlay view is gone. Otherwise it disables gestures and runs
             * three animations of `longPressDuration` each. Only the last animation carries the
             * callback that triggers cleanup. It needs `fullScreenView` and the dragged view to be
             * set, or the `!!` throws.
             */
            fun onLongPress2() {
                val longPressView: ShadowIconView? = owner.longPressView?.get()
                if (longPressView == null) {
                    return
                }
                // disable gestures during animation
                if (owner.gestureHelper != null) {
                    owner.gestureHelper!!.enabled = false
                }
                // Fades the full-screen backdrop to fully transparent.
                AppUtils.animateAlpha(
                    owner.fullScreenView!!.get()!!,
                    owner.longPressDuration,
                    0f,
                    null
                )
                // Moves the overlay to the bounds of the dragged cell, so it appears to drop back
                // into place.
                AppUtils.animateToCenter(
                    longPressView,
                    owner.longPressDuration,
                    AppLogger.boundsOf(owner.getDraggedView()!!),
                    null
                )
                // Scales the overlay back to 1, and its completion runs `cleanupLongPress`.
                AppUtils.animateScale(
                    longPressView,
                    owner.longPressDuration,
                    1f,
                    CleanupCallback(this)
                )
            }

            /**
             * Velocities within ±0.25 are ignored. Otherwise the step is 0.025 × |velocity|; for
             * example, a velocity of 2 gives a step of 0.05. From a progress of 0.98 this clamps
             * to 1.
             */
            override fun onPinch(velocity: Float) {
                val isZoomIn: Boolean
                val delta: Float

                // ensure minimum velocity & calculate progress delta
                if (velocity > 0.25f) {
                    isZoomIn = true
                    delta = 0.025f * abs(velocity)
                } else if (velocity < -0.25f) {
                    isZoomIn = false
                    delta = 0.025f * abs(velocity)
                } else {
                    return
                }

                // clamp to min/max pinch progress +/- 1
                val progress = (if (isZoomIn)
                    min(1f, owner.getPinchProgress() + delta)
                else
                    max(-1f, owner.getPinchProgress() - delta))
                // The clamped value is stored before `relayoutCells`, which reads it back through
                // `rectForPosition`.
                owner.setPinchProgress(progress)
                owner.relayoutCells()
            }

            /**
             * `gestureHelper` must be non-null here, or the `!!` throws. While gestures are
             * disabled, the pending flag is set instead of starting the drop animation.
             */
            override fun onLongPressEnd() {
                if (owner.gestureHelper!!.enabled) {
                    onLongPress2()
                } else {
                    // will cleanup when animation finishes
                    owner.cleanupPending = true
                }
            }
        }

        /**
         * Signed pinch amount. Each whole unit moves one layout mode up (positive) or down
         * (negative), and the fraction blends toward the next mode. `onPinch` keeps it within [-1,
         * 1].
         */
        @JvmField var pinchProgress = 0f
        /**
         * Both are set only while a progress animation step is posted, and both are cleared when
         * that step runs.
         */
        private var handler: Handler? = null
        private var animationRunnable: Runnable? = null
        /**
         * Backdrop shown during a long press; it is faded out in `onLongPress2` and removed in
         * `cleanupLongPress`.
         */
        @JvmField var fullScreenView: WeakReference<View>? = null
        /**
         * Overlay for the lifted cell. `rectForPosition` resizes it to the active cell's rectangle
         * plus `highlightPadding` on each side.
         */
        @JvmField var longPressView: WeakReference<ShadowIconView>? = null
        /**
         * Set when a long press ends while gestures are disabled.
         */
        @JvmField var cleanupPending: Boolean = false
        /**
         * The cell view hidden (alpha 0) while it is being moved. `cleanupLongPress` shows it
         * again before dropping the reference.
         */
        private var draggedView: View? = null
        /**
         * The path of the cell being moved; in move mode, only that cell updates the overlay's
         * size.
         */
        private var activePath: CCIndexPath? = null
        /**
         * Cleared together in `cleanupLongPress`.
         */
        @JvmField var pendingPath: CCIndexPath? = null
        @JvmField var dropPath: CCIndexPath? = null
        @JvmField var targetPath: CCIndexPath? = null

        private var camerasPage: CamerasActivity.CamerasPage = camerasPage

        /**
         * The difference between `endPoint` and `startPoint` is the drag offset applied to the
         * overlay in move mode.
         */
        @JvmField var startPoint = Point(0, 0)
        @JvmField var endPoint = Point(0, 0)

        @JvmField var animationMode = AnimationMode.ANIMATION_MODE_PINCH
        /**
         * Maps each moved cell from its current path to its destination path for move-mode layout.
         */
        @JvmField var pathPairs = ArrayList<IndexPathPair>()

        /**
         * Created in init and attached to the recycler's touch events; several methods set its
         * `enabled` flag.
         */
        @JvmField var gestureHelper: GridGestureListener? = null

        /**
         * The duration shared by the three long-press drop animations.
         */
        private val longPressDuration: Long = 250
        @JvmField val pinchThreshold = 1.1f
        /**
         * Added to every side of the active cell's size when sizing the overlay; for example, a
         * 360×202 cell gives a 410×252 overlay.
         */
        @JvmField val highlightPadding = 25f

        /**
         * Gestures begin disabled, so a caller has to enable them through `setGestureEnabled`,
         * `resetAnimation` or a cleanup that passes false.
         */
        init {
            // create a new (gesture) helper component
                // pass weak references to parent & child components
                val longPressCallback = LongPressCallback(
                    this,
                    activity,
                    viewPager,
                    swipeRefreshLayout,
                    recyclerView
                )
                // Both `activity.get()` and `recyclerView.get()` must be non-null at this point.
                gestureHelper = GridGestureListener(
                    activity.get()!!,
                    recyclerView,
                    longPressCallback
                )
                // disable gestures initially
                gestureHelper?.enabled = false
                // attach listener to Recycler(View)
                recyclerView.get()!!.addOnItemTouchListener(gestureHelper!!)
        }

        /**
         * `rectForIndexPath` and `rectForPosition` read the page on every call, so the next layout
         * uses the new page's layout mode.
         */
        fun setCamerasPage(camerasPage: CamerasActivity.CamerasPage) {
            this.camerasPage = camerasPage
        }

        fun getCamerasPage(): CamerasActivity.CamerasPage {
            return camerasPage
        }

        /**
         * Children get `WRAP_CONTENT` in both directions by default.
         */
        override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
            return RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        /**
         * This short form passes true, so gestures end up disabled after cleanup.
         */
        fun cleanupLongPress(
            pager: CCSingleFingerViewPager?,
            swipe: CCSingleFingerSwipeRefreshLayout?
        ) {
            cleanupLongPress(pager, swipe, true)
        }

        /**
         * Removes both overlay views from their parents and shows the dragged cell again. It
         * clears every drag path, returns to pinch mode with zero progress, and turns the pager
         * and refresh layout back on. Gestures end up enabled only when `deactivateGesture` is
         * false.
         */
        fun cleanupLongPress(
            pager: CCSingleFingerViewPager?,
            swipe: CCSingleFingerSwipeRefreshLayout?,
            deactivateGesture: Boolean
        ) {
            AppLogger.log("DEBUG_LOG", "cleanupLongPress")
            // remove graphics views
            if (longPressView != null) {
                val v1: ShadowIconView? = longPressView!!.get()
                if (v1 != null) {
                    AppLogger.removeFromParent(v1)
                }
            }
            if (fullScreenView != null) {
                val v2 = fullScreenView!!.get()
                if (v2 != null) {
                    AppLogger.removeFromParent(v2)
                }
            }
            // release views
            fullScreenView = null
            longPressView = null
            // show the dragged view
            if (draggedView != null) {
                // The move layout hid this view; restoring alpha before dropping the reference
                // keeps the cell from staying invisible.
                draggedView!!.alpha = 1f
                draggedView = null
            }
            // clean up
            activePath = null
            pendingPath = null
            dropPath = null
            targetPath = null
            animationMode = AnimationMode.ANIMATION_MODE_PINCH
            // reset gestures
            if (gestureHelper != null) {
                // Enabling and then optionally disabling gives the net result of
                // `!deactivateGesture` whenever a helper exists.
                gestureHelper!!.enabled = true
            }
            pinchProgress = 0f
            // optionally keep gestures disabled
            if (deactivateGesture) {
                if (gestureHelper != null) {
                    gestureHelper!!.enabled = false
                }
            }


            // re-enable swipe-refresh/pager
            pager?.isEnabled = true
            // Either view may already be gone, in which case that step is skipped.
            swipe?.setHARDEnable(true)
        }

        /**
         * `onBindViewHolder` reads these to move the hidden state onto a newly bound view for the
         * active cell.
         */
        fun getActivePath(): CCIndexPath? {
            return activePath
        }

        fun setActivePath(path: CCIndexPath?) {
            activePath = path
        }

        fun setDraggedView(draggedView: View?) {
            this.draggedView = draggedView
        }

        fun getDraggedView(): View? {
            return draggedView
        }

        /**
         * Returns true only when the enabled state actually changed. With no helper it does
         * nothing and returns false; for example, enabling an already enabled helper returns
         * false.
         */
        fun setGestureEnabled(enable: Boolean): Boolean {
            var changed = false
            if (gestureHelper != null) {
                changed = gestureHelper!!.enabled
                gestureHelper?.enabled = enable
                changed = changed != enable
            }
            return changed
        }

        /**
         * Returns to pinch mode at zero progress with gestures enabled, but it does not lay the
         * cells out again.
         */
        fun resetAnimation() {
            animationMode = AnimationMode.ANIMATION_MODE_PINCH
            if (gestureHelper != null) {
                gestureHelper!!.enabled = true
            }
            pinchProgress = 0f
        }

        /** Ends a pull-to-refresh: gestures come back and the cells are laid out again. */
        fun finishRefresh() {
            resetAnimation()
            layoutCells()
        }

        /**
         * These only forward to the base class's reset and layout routines.
         */
        fun resetLayout() {
            resetCells()
        }

        fun relayout() {
            layoutCells()
        }


        /**
         * Uses only the page's current layout mode and ignores `pinchProgress`. Interpolating a
         * rectangle with itself at 0 gives back `getCellRect` for that row unchanged.
         */
        override fun rectForIndexPath(indexPath: CCIndexPath): Rect {
            val mode = camerasPage.getLayoutMode(layoutMode)
            val index = indexPath.row
            return interpolateRect(getCellRect(mode, index), getCellRect(mode, index), 0f)
        }

        /**
         * Called for each position during layout. Pinch mode blends between two layout modes; move
         * mode blends each cell from its own path toward its destination path.
         */
        override fun rectForPosition(i: Int): Rect {
            var rect = Rect();
            when (animationMode) {
                AnimationMode.ANIMATION_MODE_PINCH -> {
                    val progress = pinchProgress
                    // calculate integer delta layout from current mode
                    var mode = camerasPage.getLayoutMode(layoutMode)
                    // Whole units of progress step the base mode. For example, a progress of 1.0
                    // from HALF steps to TWO_THIRD_ONE_THIRD_ONE_THIRD. A progress of -1.0 from
                    // HALF steps to ONE_THIRD.
                    if (progress >= 1) {
                        var delta = progress
                        while (delta >= 1) {
                            delta -= 1f
                            mode = nextLayoutMode(mode)
                        }
                    } else if (progress <= -1) {
                        var delta = progress
                        while (delta <= -1) {
                            delta += 1f
                            mode = previousLayoutMode(mode)
                        }
                    }
                    // The blend target is one more step in the direction of the sign. For example,
                    // a progress of 0.4 from HALF blends 40% of the way toward
                    // TWO_THIRD_ONE_THIRD_ONE_THIRD. A progress of -0.3 blends 30% toward
                    // ONE_THIRD.
                    var lm1 = if (progress >= 0)
                        nextLayoutMode(mode)
                    else
                        previousLayoutMode(mode)


                    // The whole part is dropped. At exactly ±1 the fraction is 0, so the cell sits
                    // fully in the stepped mode.
                    val p = wrapProgress(progress)

                    val r1 = getCellRect(mode, i)
                    val r2 = getCellRect(lm1, i)
                    rect = interpolateRect(r1, r2, p)
                }
                // The same wrapped progress drives the move. With no pair for a path, source and
                // destination match and the cell stays in place.
                AnimationMode.ANIMATION_MODE_MOVE -> {
                    // hide the dragged cell
                    if (draggedView != null) {
                        // This runs on every layout pass, so the dragged cell stays hidden even if
                        // the view was bound again.
                        draggedView!!.alpha = 0f
                    }

                    val progress = pinchProgress
                    val p = wrapProgress(progress)

                    // determine path for 'dropped' view
                    val path = CCIndexPath.create(i, 0)
                    var newPath = path
                    // Path equality decides the match; the loop stops at the first match.
                    for (pair in pathPairs) {
                        if (path == pair.fromPath) {
                            newPath = pair.toPath!!
                            break
                        }
                    }

                    rect = Rect()

                    // determine rect for destination cell
                    val r1 = cellRectForIndexPath(path, true, true);
                    val r2 = cellRectForIndexPath(newPath, true, true);
                    // If either lookup returns null, the cell gets an empty rectangle.
                    if (r1 != null && r2 != null) {
                        rect = interpolateRect(r1, r2, p)
                    }

                    // update destination cell shadow
                    if (path == activePath) {
                        // Only the active cell updates the overlay, which takes that cell's
                        // blended size plus padding and the current drag offset.
                        val view = longPressView?.get()
                        if (view != null) {
                            val lp = view.layoutParams as RelativeLayout.LayoutParams
                            // The padding is added on both sides: 2 × 25 = 50 pixels in each
                            // dimension.
                            lp.width = rect.width() + (2 * highlightPadding).toInt()
                            lp.height = rect.height() + (2 * highlightPadding).toInt()
                            // apply drag offset to view
                            AppLogger.applyOffset(view, AppLogger.offsetBetween(endPoint, startPoint));
                        }
                    }
                }
            }

            return rect
        }

        /**
         * Returns an empty rectangle when the recycler is gone or has no mosaic layout manager.
         * Cell heights are 0.5625 of their widths, truncated to an int. Every rectangle is shifted
         * right by half the spacing.
         */
        fun getCellRect(layoutMode: LayoutMode, index: Int): Rect {
            var rect = Rect();
            if (getRecyclerViewRef().get() != null) {
                val recycler: RecyclerView = getRecyclerViewRef().get()!!
                if (recycler.layoutManager as CCMosaic.LayoutManager? != null) {
                    val lm = recycler.layoutManager as CCMosaic.LayoutManager
                    val space = lm.getSpacing()
                    // calculate scale factors for full/thirds
                    val totalWidth = recycler.width - space
                    // For example, a width of 1090 with a spacing of 10 gives totalWidth = 1080,
                    // half = 540, third = 360 and twoThird = 720; the divisions truncate.
                    val halfWidth = totalWidth / 2
                    val thirdWidth = totalWidth / 3
                    val twoThirdWidth = totalWidth * 2 / 3

                    // calculate raw cell position
                    when (layoutMode) {
                        LayoutMode.ONE_THIRD -> {
                            // row-major order cell placement
                            val x = (index % 3) * thirdWidth
                            // Three cells per row. With third = 360, the cell height is 202, so
                            // index 4 lands at x = 360, y = 202.
                            val y =
                                (index / 3) * (thirdWidth * 0.5625f).toInt()
                            rect = makeRect(
                                x,
                                y,
                                thirdWidth,
                                (thirdWidth * 0.5625f).toInt()
                            )
                        }
                        LayoutMode.HALF -> {
                            // row-major order cell placement
                            val x = (index % 2) * halfWidth
                            val y =
                                (index / 2) * (halfWidth * 0.5625f).toInt()
                            rect = makeRect(
                                x,
                                y,
                                halfWidth,
                                (halfWidth * 0.5625f).toInt()
                            )
                        }
                        // Each group of three has one large cell on the left and two small ones
                        // stacked on the right. With twoThird = 720, index 0 is 720×405 at (0,0),
                        // index 1 is 360×202 at (720,0), and index 2 is 360×202 at (720,202).
                        LayoutMode.TWO_THIRD_ONE_THIRD_ONE_THIRD -> {
                            // (2,1), (1,1), (1,1) column-major order cell placement
                            val y = (index / 3) * (twoThirdWidth * 0.5625f).toInt() +
                                    (when (index % 3) {
                                        0, 1 -> 0
                                        else -> (thirdWidth * 0.5625f).toInt()
                                    })
                            // The next group starts at (index / 3) × 405. The two stacked small
                            // cells fill 404 of those 405 rows.
                            val x = if (index % 3 == 0) 0 else twoThirdWidth
                            val width = if (index % 3 == 0) twoThirdWidth else thirdWidth
                            val height = if (index % 3 == 0) (twoThirdWidth * 0.5625f).toInt() else (thirdWidth * 0.5625f).toInt()
                            rect = makeRect(x, y, width, height)
                        }
                        // Each group of three is a full-width cell above two half-width cells.
                        // With totalWidth = 1080, the full cell is 1080×607 and each half cell is
                        // 540×303.
                        LayoutMode.FULL_HALF_HALF -> {
                            // (1,(1,1)) column-major order cell placement
                            val ff = totalWidth * 0.5625f
                            // A group's height is 607 + 303 = 910, so index 3 starts at y = 910.
                            // The small cells start one full-cell height further down inside the
                            // group.
                            var y = (index / 3) * ((ff).toInt() + (halfWidth * 0.5625f).toInt())
                            val x = (index % 3).let {
                                when (index % 3) {
                                    0 -> 0
                                    1 -> {
                                        y += (ff).toInt()
                                        0
                                    }
                                    else -> {
                                        y += (ff).toInt()
                                        halfWidth
                                    }
                                }
                            }
                            val width = (index % 3).let {
                                when (index % 3) {
                                    0 -> totalWidth
                                    else -> halfWidth
                                }
                            }
                            val height = (index % 3).let {
                                when (index % 3) {
                                    0 -> (ff).toInt()
                                    else -> (halfWidth * 0.5625f).toInt()
                                }
                            }
                            rect = makeRect(x, y, width, height)
                        }
                        // One full-width cell per row; with totalWidth = 1080, index 2 has y = 2 ×
                        // 607 = 1214.
                        LayoutMode.FULL -> {
                            // column-major order cell placement
                            val ff = (totalWidth * 0.5625f).toInt()
                            val x = 0
                            val y = index * ff
                            val width = totalWidth
                            val height = ff
                            rect = makeRect(x, y, width, height)
                        }
                        else -> {}
                    }

                    // NONE falls through with an empty rectangle, which this shift still moves by
                    // half the spacing.
                    rect.offset((space * 0.5).toInt(), 0)
                }
            }
            return rect
        }


        /**
         * At zero or negative interpolation it returns `from` itself rather than a copy. Each edge
         * moves by the fraction of its distance and is truncated; for example, a left edge of 0 →
         * 360 at 0.5 becomes 180.
         */
        private fun interpolateRect(from: Rect, to: Rect, interpolation: Float): Rect {
            var rect = from
            if (interpolation > 0) {
                val l = from.left + ((to.left - from.left) * interpolation).toInt()
                val t = from.top + ((to.top - from.top) * interpolation).toInt()
                val r = from.right + ((to.right - from.right) * interpolation).toInt()
                val b = from.bottom + ((to.bottom - from.bottom) * interpolation).toInt()
                rect = Rect(l, t, r, b)
            }
            return rect
        }

        // Returns LayoutMode of the next cell representation i.e. grows larger
        fun nextLayoutMode(mode: LayoutMode): LayoutMode {
            // NONE and FULL map to themselves, so stepping past the largest mode keeps FULL and a
            // blend there does not change.
            var next = mode
            when (mode) {
                LayoutMode.ONE_THIRD -> next = LayoutMode.HALF
                LayoutMode.HALF -> next = LayoutMode.TWO_THIRD_ONE_THIRD_ONE_THIRD
                LayoutMode.TWO_THIRD_ONE_THIRD_ONE_THIRD -> next = LayoutMode.FULL_HALF_HALF
                LayoutMode.FULL_HALF_HALF -> next = LayoutMode.FULL
                else -> {}
            }
            return next
        }

        // Returns LayoutMode of the previous cell representation i.e. grows smaller
        fun previousLayoutMode(mode: LayoutMode): LayoutMode {
            // NONE and ONE_THIRD map to themselves, so shrinking stops at ONE_THIRD.
            var next = mode
            when (mode) {
                LayoutMode.FULL -> next = LayoutMode.FULL_HALF_HALF
                LayoutMode.FULL_HALF_HALF -> next = LayoutMode.TWO_THIRD_ONE_THIRD_ONE_THIRD
                LayoutMode.TWO_THIRD_ONE_THIRD_ONE_THIRD -> next = LayoutMode.HALF
                LayoutMode.HALF -> next = LayoutMode.ONE_THIRD
                else -> {}
            }
            return next
        }

        // Returns progressive delta for transition interpolation (absolute value guaranteed)
        private fun wrapProgress(progress: Float): Float {
            // Removes whole units and returns the size of what is left. For example, 1.3 gives
            // about 0.3, -1.7 gives about 0.7, and -0.4 gives 0.4.
            var wrapped = progress
            if (progress >= 1) {
                while (wrapped >= 1) {
                    wrapped -= 1f
                }
            } else if (progress <= -1) {
                while (wrapped <= -1) {
                    wrapped += 1f
                }
            }
            // always return absolute value
            return abs(wrapped)
        }

        /**
         * `onPinch` reads and writes progress through these accessors.
         */
        fun getPinchProgress(): Float {
            return pinchProgress
        }

        fun setPinchProgress(pinchProgress: Float) {
            this.pinchProgress = pinchProgress
        }


        /**
         * Each step posts a runnable with no delay on a new Handler for the calling thread. The
         * runnable sets progress along a sine ease-out curve and lays the cells out again. It then
         * schedules the next step through a recursive call until the target is reached.
         */
        private fun animateProgress(
            fromValue: Float,
            toValue: Float,
            start: Long,
            duration: Long,
            listener: AnimationEndListener
        ) {
            // If the target equals the current progress, the listener fires at once and nothing is
            // posted.
            if (toValue != pinchProgress) {
                // schedule incremental progress updates
                handler = Handler()
                // The handler fields are cleared at the start of each step; a recursive call sets
                // them again for the next step.
                animationRunnable = object : Runnable {
                    override fun run() {
                        handler = null
                        animationRunnable = null

                        // With a duration of zero or less, the first step calls the listener
                        // without changing `pinchProgress`.
                        if (duration > 0) {
                            // Elapsed time since the fixed `start` is clamped to [0, 1] of the
                            // duration. After easing, half the time gives sin(π/4) ≈ 0.707 of the
                            // way.
                            val elapsed = System.currentTimeMillis() - start
                            var progress = max(
                                min(1f, elapsed.toFloat() / duration),
                                0f
                            )

                            // sine ease-out
                            progress =
                                sin(progress.toDouble() * Math.PI * 0.5).toFloat()

                            // interpolate between fromValue & toValue
                            pinchProgress = (toValue - fromValue) * progress + fromValue
                            // Layout runs on every step so that cells follow the eased progress
                            // frame by frame.
                            relayoutCells()
                            // update intermediate frames
                            if (pinchProgress != toValue) {
                                // schedule next progressive animation update
                                animateProgress(
                                    fromValue,
                                    toValue,
                                    start,
                                    duration,
                                    listener
                                )
                                return
                            }
                        }
                        // Reached when the step lands on `toValue`, or at once when the duration
                        // is not positive.
                        listener.onAnimationEnd()
                    }
                }
                // The delay is 0, so each step runs on the handler thread's next pass rather than
                // inline.
                handler!!.postDelayed(animationRunnable!!, 0)
                return
            }
            // Also reached directly when the animation starts at its target value.
            listener.onAnimationEnd()
        }

        /**
         * Fixes the start time to now and scales the duration by the distance to travel before
         * delegating to the timed version.
         */
        fun animateProgress(
            fromValue: Float,
            toValue: Float,
            duration: Long,
            listener: AnimationEndListener
        ) {
            // adjust duration based on pinch-delta (percent of max-delta)
            var duration = duration
            // The given duration covers a change of 0.5. For example, 300 ms from 1 to 0 becomes
            // 600 ms, and from 0.1 to 0 it becomes 60 ms.
            duration = (abs(fromValue - toValue) / 0.5f * duration).toLong()
            animateProgress(
                fromValue,
                toValue,
                System.currentTimeMillis(),
                duration,
                listener
            )
        }


    }



}
