/*
 * Shows a live camera picture with a pager of analytic area pages, a region overlay and an
 * analytic chooser, and loads the analytic config through EdgeAnalyticManager. onCreate reads the
 * camera hash from the arguments and resolves the session models and camera type. onCreateView
 * builds the views, creates the playback presenter and sends the camera-start state once. onResume
 * sends a single load request; onLoadResult then passes the chooser's selected region to
 * setAnalysis, which rebuilds the pager sections and the overlay. The instance is retained, so the
 * presenter, the adapter and both flags outlive view recreation, and onPause releases the
 * presenter only when the activity is finishing.
 */
package app.ui.motionareas

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager
import com.fenvotor.android.R
import app.ids.StringResources
import app.camera.session.SessionManager as Model
import app.camera.add.Camera2
import app.camera.add.CameraModel
import app.camera.add.CameraSettingsView
import app.recording.MediaCache2
import app.camera.paging.PageHolder
import app.camera.paging.PageSection
import app.camera.paging.PagerAdapterBase
import app.camera.paging.SectionList
import app.ui.edgeanalytic.EdgeAnalyticSection
import app.playback.player.VideoPlayer
import app.ref.AppUtils
import app.base.BaseSelectorFragment
import app.timeline.dialog.TimelinePlaybackController
import app.playback.timeline.TimelineStateBase
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.controller.activity.CCSelectorActivity
import com.fenvotor.android.controller.activity.camera.edge_analytic.EdgeAnalyticActivity
import com.fenvotor.android.controller.activity.camera.edge_analytic.EdgeAnalyticAreasOverlay
import com.fenvotor.android.controller.activity.camera.edge_analytic.EdgeAnalyticChooser
import com.fenvotor.android.model.camera.field.CameraType
import com.fenvotor.android.model.user.UserModel
import com.fenvotor.android.view.CCDialogSpinner
import com.fenvotor.android.view.CCView
import com.fenvotor.android.view.CCViewPager
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator
import app.log.Logger
import java.lang.ref.WeakReference

/**
 * TimelinePlaybackController is built with this fragment and reads views and the camera from the
 * getters below; the manager reaches the fragment through a weak listener reference set in
 * onResume.
 */
open class MotionAreasFragment : BaseSelectorFragment(), TimelinePlaybackController.PlaybackListener, EdgeAnalyticChooser.ItemSelectionListener, EdgeAnalyticManager.ResponseListener {

    /**
     * Taken from session.syncManager in onCreate and used to check for and look up camera types.
     */
    @JvmField
    var controlModel: CameraSettingsView? = null
    /**
     * Taken from session.devices; hasActionBar looks up the camera in it by cameraHash.
     */
    @JvmField
    var modelHolder: CameraModel? = null
    @JvmField
    var userModel: UserModel? = null
    /**
     * Read from the arguments under the key string R.string.key_camera_hash; if it is null or
     * empty, the model setup in onCreate is skipped.
     */
    @JvmField
    var cameraHash: String? = null
    /**
     * Resolved from the camera's settings type name; stays null when the name is unknown or when
     * setup fails.
     */
    @JvmField
    var cameraType: CameraType? = null
    @JvmField
    var playbackView: MediaPlaybackFrameLayout? = null
    @JvmField
    var progressIndicator: CCDialogSpinner? = null
    @JvmField
    var snapshotView: ImageView? = null
    @JvmField
    var analyticChooser: EdgeAnalyticChooser? = null
    @JvmField
    var areasOverlay: EdgeAnalyticAreasOverlay? = null
    /**
     * Created in onCreateView only when null, and set back to null in onPause once the activity
     * finishes, so the next view creation builds a fresh one.
     */
    @JvmField
    var presenter: TimelinePlaybackController? = null
    /**
     * Created on the first onCreateView and reused afterwards, so the selected analytic survives
     * view recreation.
     */
    @JvmField
    var areaAdapter: AreaPagerAdapter? = null
    @JvmField
    var viewPager: CCViewPager? = null
    @JvmField
    var dotsIndicator: WormDotsIndicator? = null
    /**
     * Makes sure the camera-start state switch is sent once per fragment instance, not again each
     * time the view is rebuilt.
     */
    @JvmField
    var cameraStartSent = false
    /**
     * Makes sure the analytics load request is sent only on the first resume.
     */
    @JvmField
    var analyticsRequested: Boolean = false

    /**
     * Has three outcomes, depending on the activity state, that decide whether the presenter is
     * kept.
     */
    override fun onPause() {
        Logger.log(activity, "SoldaLorFragment", "onPause")
        super.onPause()
        val activity = getActivity()
        if (activity != null) {
            // On a configuration change the retained instance keeps the presenter; only frame
            // capture is stopped.
            if (activity.isChangingConfigurations) {
                if (presenter != null)
                    presenter!!.player?.stopFrameCapture()
                return
            }
            // When the activity is merely paused, the presenter is paused and kept for onResume.
            if (!activity.isFinishing ) {
                if (presenter != null)
                    presenter!!.pause()
                return
            }
        }
        // Reached when the activity is finishing or there is no activity: the media state is
        // released, the presenter is stopped and then dropped.
        val controller = presenter
        if (presenter != null) {
            controller!!.mediaState?.release()
            controller.stop2()
            presenter = null
        }
    }

    override fun onResume() {
        super.onResume()
        val controller = presenter
        if (controller != null) {
            controller.resume()
            // Runs after resume so the player can draw again onto the surface it had before the
            // pause.
            controller.player?.restoreSurfaceTexture()
        }
        if (!analyticsRequested) {
            val aManager = EdgeAnalyticManager.getInstance()
            val model = hasActionBar()
            // Any task already running in the shared manager is cancelled and cleared before it is
            // replaced with this request.
            if (aManager.task != null) {
                val task = aManager.task
                task!!.cancel(true)
                aManager.task = null
            }
            aManager.config = null
            // A weak reference, so the manager does not keep this fragment alive.
            aManager.listenerRef = WeakReference<EdgeAnalyticManager.ResponseListener>(this)
            // hasActionBar() must find the camera at this point; the !! throws on null.
            aManager.address = model!!.settings.getHash()
            // The loading spinner stays up until onLoadResult hides it.
            showBlockingProgress(getString(StringResources.label_loading), null, true)
            aManager.task = aManager.EdgeAnalyticTask(aManager, EdgeAnalyticManager.AnalyticType.NONE, "EDGE_ANALYTIC_REQUEST_TYPE_GET")
            analyticsRequested = true
        }
    }

    /**
     * Returns true for a field named "enabled", so the switch itself is never blocked. Any other
     * field follows the selected analytic's own "enabled" field, read with getFieldValue: String
     * values go through isTruthyString, and any other value is cast to Boolean, so the value must
     * be a String or a Boolean. The result is false when there is no selected analytic or no
     * "enabled" field.
     */
    fun isEnabled(truelyAnalytic: EdgeAnalyticManager.EdgeAnalyticField): Boolean {
        val eAnalytic: Boolean

        if (truelyAnalytic.getName() == "enabled")
            return true

        val analytic: EdgeAnalyticManager.Analytic? = areaAdapter?.selectedAnalysis
        if (analytic == null)
            return false

        val fields = analytic?.getFields()
        var analyticField = fields?.firstOrNull { f -> f.getName() == "enabled" }
        if (analyticField == null)
            return false

        var enabled = EdgeAnalyticManager.getInstance().getFieldValue(analyticField, null, 0)
        if (enabled is String) {
            eAnalytic = AppUtils.isTruthyString(enabled as String)
        }
        else
            eAnalytic = enabled as Boolean
        return eAnalytic
    }

    /**
     * Each check that fails logs and leaves the later fields null, and the catch logs any
     * exception, so creation continues with partial state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.log(activity, "SoldaLorFragment", "onCreate")
        // Keeps the fields (presenter, adapter, flags) across configuration changes; onPause and
        // onCreateView depend on this.
        retainInstance = true
        try {
            val args = arguments
            if (args != null) {
                val keyResId = R.string.key_camera_hash
                cameraHash = args.getString(getResources().getString(keyResId))
                if (cameraHash!=null && cameraHash!!.length >= 1) {
                    val session = Model.getInstance()
                    if (session == null)
                        Logger.log(activity, "SoldaLorFragment", "Null model")
                    else {
                        modelHolder = session.devices
                        userModel = session.userModel
                        if (modelHolder != null && userModel != null) {
                            controlModel = session.syncManager
                            if (controlModel!=null) {
                                var typeName: String? = null
                                if (controlModel!!.hasCameraTypes()) {
                                    val deviceModel = modelHolder!!.findCameraByToken(cameraHash)
                                    // A token with no matching camera throws at the !!; the catch
                                    // below logs it and leaves cameraType null.
                                    typeName = deviceModel!!.settings.getType()
                                    cameraType = controlModel!!.findTypeByName(typeName)
                                    if (cameraType != null) {
                                        val type = "md_area"
                                        cameraType!!.getSectionsForType(type)
                                    }
                                    else
                                        Logger.logError(activity, "SoldaLorFragment", "Unknown camera type")
                                }
                                else
                                    Logger.log(activity, "SoldaLorFragment", "No camera types")
                            }
                            else
                                Logger.log(activity, "SoldaLorFragment", "Null control model")
                        }
                        else
                            Logger.log(activity, "SoldaLorFragment", "Null submodel(s)")
                    }
                }
                else
                    Logger.log(activity, "SoldaLorFragment", "Empty cameraHash key")
            }
        }
        catch (e: Exception) {
            Logger.logError(activity, "SoldaLorFragment", e.message)
        }

        // Called after the setup, including when the setup threw.
        super.onCreate(savedInstanceState)
    }

    /**
     * Ends a save: notifies the hosting EdgeAnalyticActivity, hides the saving spinner and, when a
     * region is selected, shows a success or failure alert whose text is formatted with the region
     * label. analyticChooser must already be bound by onCreateView.
     */
    override fun onSaveResult(success: Boolean) {
        val activity: EdgeAnalyticActivity? = getActivity() as EdgeAnalyticActivity?
        if (activity != null) {
            activity.onSaveFinished()
            activity.refreshMenu()
        }
        hideBlockingProgress(getString(StringResources.label_saving), null, true)
        val item = analyticChooser!!.getSelectedRegion()
        if (item != null) {
            val descriptionFormat = if (success) getString(R.string.edge_analytic_request_put_success_description) else getString(R.string.edge_analytic_request_put_failure_description)
            val message = String.format(descriptionFormat, item.getLabel())
            val titleResId = if (success) R.string.edge_analytic_request_put_success_title else R.string.edge_analytic_request_put_failure_title
            val title = getString(titleResId)
            showAlertMessage(title, message)
        }
    }

    /**
     * On success, applies the chooser's selected region starting at page 0; on failure, shows an
     * alert whose click leaves the screen through onBackPressed.
     */
    override fun onLoadResult(success: Boolean) {
        hideBlockingProgress(getString(StringResources.label_loading), null, true)
        val item = if (success) analyticChooser!!.getSelectedRegion() else null
        if (success) {
            val analytic: EdgeAnalyticManager.Analytic? = item
            setAnalysis(analytic, 0)
        }
        else
            showAlert(getString(R.string.edge_analytic_request_get_failure_title),
                    getString(R.string.edge_analytic_request_get_failure_description),
                    View.OnClickListener { activity!!.onBackPressed() })
    }

    /**
     * Builds the view hierarchy again after each recreation, reusing the retained adapter and
     * presenter.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val adapter = areaAdapter ?: AreaPagerAdapter(this).also { areaAdapter = it }

        val v = inflater.inflate(R.layout.activity_edge_analytic, container, false)

        // Card view background aware
        val cardView = v.findViewById<CardView?>(R.id.cardView)
        if (cardView != null) {
            cardView.setCardBackgroundColor(CCView.BGColor())
            cardView.setRadius(CCView.CornerRadius() * 1.5f)
        }
        val borderView = v.findViewById<View?>(R.id.borderView)
        if (borderView != null)
            CCView.skin(borderView, false, true, true)

        // Video player
        playbackView = v.findViewById(R.id.media_playback_view) as MediaPlaybackFrameLayout?
        progressIndicator = v.findViewById(R.id.media_playback_progress_indicator_layout) as CCDialogSpinner?
        snapshotView = v.findViewById(R.id.media_playback_snapshot_view) as ImageView?
        areasOverlay = v.findViewById(R.id.areasOverlay) as EdgeAnalyticAreasOverlay?

        viewPager = v.findViewById(R.id.viewPager) as CCViewPager?
        if (viewPager != null) {
            // The layout must hold a dotsIndicator whenever it holds a viewPager, because of the
            // !! two lines below.
            dotsIndicator = v.findViewById(R.id.dotsIndicator) as WormDotsIndicator?
            adapter.attachToPager(viewPager!!)
            dotsIndicator!!.setViewPager(viewPager!!)
        }

        if (presenter == null)
            presenter = TimelinePlaybackController(this)
        // The flag stops the live camera from being started again when the view is recreated.
        if (!cameraStartSent) {
            val map = HashMap<String, Any?>()
            map.put("isLive", true)
            presenter!!.switchState(TimelineStateBase.SubstateKind.TIMELINESTATE_CAMERA_START, map)
            cameraStartSent = true
        }

        // On the first creation no analytic is selected yet, so the overlay and dots are set up
        // later in setAnalysis.
        val analytic = adapter.selectedAnalysis
        if (analytic != null) {
            val areaField = analytic.getFieldByType(EdgeAnalyticManager.FieldType.AREA) as EdgeAnalyticManager.EdgeAnalyticField_Area?

            if (areasOverlay != null) {
                areasOverlay!!.bindData(this, areaField, 8)
                // Maps the page to a region index: pages 0 and 1 both give region 0, and page n >
                // 0 gives n − 1, so page 3 selects region 2.
                var current = adapter.currentPosition
                if (current > 0)
                    current -= 1
                areasOverlay!!.setCurrentRegionIndex(current)
            }
            if (dotsIndicator != null) {
                dotsIndicator!!.setStrokeDotsIndicatorColor(CCView.BorderColor())
                dotsIndicator!!.setDotIndicatorColor(CCView.BorderColor())
                // 8 is the value of View.GONE, so the dots are hidden when there is at most one
                // page.
                dotsIndicator!!.setVisibility(if (adapter.getCount() <= 1) 8 else View.VISIBLE)
            }
        }
        val controller = presenter

        // Reconnects the player to the new layout, then restores the presenter's stored
        // visibility, bitmap and image state for this camera.
        controller!!.player?.attachLayout(playbackView)

        controller.setVisible(controller.isViewVisible(cameraHash), progressIndicator, cameraHash)

        val bitmap = controller.getBitmap(cameraHash)
        controller.setBitmap(bitmap, snapshotView, cameraHash)
        controller.setImageVisible(controller.isImageVisible(cameraHash), snapshotView, cameraHash)

        // One chooser item for each analytic the manager has for this camera; the chooser is
        // hidden when the list is empty.
        var items = ArrayList<EdgeAnalyticChooser.RegionItem>()
        val aManager = EdgeAnalyticManager.getInstance()
        val model = hasActionBar()
        val analytics = aManager.getAnalytics(model)
        for (area in analytics) {
            val item = EdgeAnalyticChooser.RegionItem(area)
            items.add(item)
        }

        analyticChooser = v.findViewById(R.id.edgeAnalyticChooser) as EdgeAnalyticChooser?
        if (analyticChooser != null) {
            var selValue = areaAdapter?.selectedAnalysis
            analyticChooser!!.bind(this, items, selValue)
        }
        if (analyticChooser != null) analyticChooser!!.visibility = if (items.size > 0) View.VISIBLE else View.GONE

        return v
    }

    /**
     * Does nothing when analytic is null. Otherwise it stores the analytic in the adapter and
     * rebuilds the sections before selecting page startAt, so that the page exists. It then
     * rebinds the overlay to the area field and sets the dots visibility from the page count. When
     * dotsIndicator is present, the sections are built a second time from the same analytic.
     */
    fun setAnalysis(analytic: EdgeAnalyticManager.Analytic?, startAt: Int) {

        val analyticField_Area: EdgeAnalyticManager.EdgeAnalyticField_Area?

        if (analytic != null) {
            val adapter = areaAdapter!!
            adapter.selectedAnalysis = analytic
            val newItems = adapter.buildItems(adapter.selectedAnalysis)
            adapter.setSections(newItems)
            analyticField_Area = analytic.getFieldByType(EdgeAnalyticManager.FieldType.AREA) as EdgeAnalyticManager.EdgeAnalyticField_Area?
            adapter.selectPage(startAt, false)

            if (areasOverlay != null) {
                // The adapter's weak reference points to this same fragment.
                val fragmentRef = adapter.fragmentRef!!.get()
                areasOverlay!!.bindData(fragmentRef, analyticField_Area, 8)
            }
            if (dotsIndicator != null) {
                dotsIndicator!!.setStrokeDotsIndicatorColor(CCView.BorderColor())
                dotsIndicator!!.setDotIndicatorColor(CCView.BorderColor())
                dotsIndicator!!.setVisibility(if (adapter.getCount() <= 1) 8 else View.VISIBLE)
                adapter.setSections(adapter.buildItems(analytic))
            }
        }
    }

    /**
     * The item must not be null; the chosen region is shown starting at page 0.
     */
    override fun onAnalysisChosen(item: EdgeAnalyticChooser.RegionItem?) {
        setAnalysis(item!!.region, 0)
    }

    /**
     * Does nothing for an empty list; a null list throws. The first row supplies the target field,
     * the sub-path and the start position. Each row's primary field name is mapped to its selected
     * value in a JSON object, which is then written into the target field through the manager.
     * Every row must be an EdgeAnalyticFieldRow.
     */
    override fun onItemsSelected(selected: ArrayList<CCSelectorActivity.SelectorItem>?, userData: HashMap<String, Any>?) {
        if (selected!!.size > 0) {
            val titem = selected[0] as EdgeAnalyticSection.EdgeAnalyticFieldRow
            val destField = titem.secondaryField
            val subPath = titem.tertiaryField
            val startAt = titem.position
            if (destField != null) {
                val initial = org.json.JSONObject()
                for (item in selected) {
                    val item2 = item as EdgeAnalyticSection.EdgeAnalyticFieldRow
                    val srcField = item2.primaryField
                    if (srcField != null)
                        Logger.putValue(initial, srcField.getName(), item2.selected)
                }
                val aManager = EdgeAnalyticManager.getInstance()
                aManager.setFieldValue(destField, initial, subPath, startAt)
            }

        }
    }

    /**
     * Returns the camera matching cameraHash, or null when modelHolder is not set.
     */
    fun hasActionBar(): Camera2? {
        return if (modelHolder == null) null else modelHolder!!.findCameraByToken(cameraHash)
    }

    /**
     * Holds the selected analytic that every page is built from, and reaches the fragment through
     * a weak reference.
     */
    inner class AreaPagerAdapter(fragment: MotionAreasFragment) : PagerAdapterBase() {

        @JvmField
        var selectedAnalysis: EdgeAnalyticManager.Analytic? = null

        @JvmField
        var fragmentRef: WeakReference<MotionAreasFragment>? = null

        init {
            fragmentRef = WeakReference<MotionAreasFragment>(fragment)
        }

        /**
         * Creates one page for each row index, using the analytic selected at the time of
         * creation.
         */
        override fun createHolder(viewPager: ViewPager?, indexPath: CCIndexPath): PageHolder? {
            val pageItem = AreaPageItem(selectedAnalysis, fragmentRef, indexPath.row)
            return pageItem
        }

        /**
         * Returns an empty list for a null analytic. Otherwise it returns a single section: MOTION
         * and IVA get 9 entries (rows 0–8) and any other type gets 1, which sets the page count.
         */
        fun buildItems(selectedAnalytic: EdgeAnalyticManager.Analytic?): SectionList? {
            var sectionList = SectionList()
            if (selectedAnalytic != null) {
                var rowsCount = 1
                if (selectedAnalytic.getType() == EdgeAnalyticManager.AnalyticType.MOTION || selectedAnalytic.getType() == EdgeAnalyticManager.AnalyticType.IVA) {
                    rowsCount = 9
                }

                val section1 = PageSection()

                for (r in 0 until rowsCount) {
                    section1.addEntry(r)
                }
                sectionList.add(section1)
            }

            return sectionList
        }
    }

    inner class AreaPageItem(@JvmField var analysis: EdgeAnalyticManager.Analytic?, fragmentRef: WeakReference<MotionAreasFragment>?, @JvmField var pageIndex: Int) : PageHolder() {
        @JvmField
        var fragmentRef: WeakReference<MotionAreasFragment>? = null

        init {
            this.fragmentRef = fragmentRef

        }

        /**
         * requireContext() throws if the fragment is not attached when the page view is created.
         */
        override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
            val view: View
            view = AreaView(analysis, fragmentRef, pageIndex, requireContext())
            return view
        }

        /**
         * Refreshes the page's AreaView; viewRef must hold an AreaView here, or the cast throws.
         */
        override fun onPageSelectionChanged(viewPager: ViewPager?, indexPath: CCIndexPath, item: Any?, itemsRecreated: Boolean) {
            val areaView: AreaView

            val view = if (viewRef != null) viewRef!!.get() else null
            areaView = view as AreaView
            areaView.refresh()
        }

        /**
         * Moves the overlay's region index using the same page-to-region mapping as onCreateView;
         * areasOverlay must be set.
         */
        override fun onPageHidden(viewPager: ViewPager?, indexPath: CCIndexPath, item: Any?) {
            var current = indexPath.row
            if (current > 0) current -= 1
            areasOverlay!!.setCurrentRegionIndex(current)
        }
    }

    // Live view only: no recordings, controls, titles or badges.
    override fun onControlsChanged(enabled: Boolean, autohide: Boolean) {}

    override fun getMediaCache(): MediaCache2? = null

    /**
     * Uses the same camera lookup as hasActionBar.
     */
    override fun getCamera(): Camera2? = hasActionBar()

    /**
     * Always false, whatever media is asked for.
     */
    override fun isMediaAvailable(mediaType: String?, mediaFile: String?, showError: Boolean): Boolean = false

    /**
     * True only once the fragment is added and its view has been inflated.
     */
    override fun isLoaded(): Boolean = isAdded && playbackView != null

    override fun getLoadingView(): View? = progressIndicator

    override fun getOverlayView(): View? = null

    override fun getImageView(): ImageView? = snapshotView

    override fun getStatusText(): TextView? = progressIndicator?.labelView

    override fun getPlaybackLayout(): MediaPlaybackFrameLayout? = playbackView

    /**
     * Fills the playback layout.
     */
    override fun getScalingMode(): VideoPlayer.ScalingMode? = VideoPlayer.ScalingMode.IJKMPMovieScalingModeFill

    override fun getCameraModel(): CameraModel? = modelHolder

    override fun stop() {}

    /**
     * The timeline state callbacks ignore every transition; the presenter drives the view only
     * through the getters here.
     */
    override fun onStateFinish(state: TimelineStateBase?, params: HashMap<*, *>?) {}

    override fun onStateStart(state: TimelineStateBase?, params: HashMap<*, *>?) {}

    override fun onStatePause(state: TimelineStateBase?, params: HashMap<*, *>?) {}

    override fun onStateResume(state: TimelineStateBase?, params: HashMap<*, *>?) {}

    override fun onStateStop(state: TimelineStateBase?, params: HashMap<*, *>?) {}

    /**
     * The player's picture view, as the live view's: the video states hide it as the video plays,
     * and the camera's snapshot (getImageView) stays behind the zones.
     */
    override fun getThumbnailView(): ImageView? = playbackView?.playbackImageView

    override fun getTitleView(): TextView? = null

    override fun getProgressView(): View? = progressIndicator

    override fun getLiveBadge(): View? = null

    override fun finishPlayback(showError: Boolean, live: Boolean) {}

    override fun supportsFisheye(): Boolean = false

    /**
     * Returns false and shows nothing.
     */
    override fun showAlertDialog(title: String?, message: String?, timed: Boolean): Boolean = false

    override fun getTitle(): String? = null

    override fun getSubtitle(): String? = null
}
