package app.soldalor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ref.WeakList;
import app.ref.AppUtils;
import app.timeline.dialog.TimelinePlaybackController;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.camera.add.Camera2;
import app.camera.add.CameraModel;
import app.camera.add.CameraSettings;
import app.camera.add.CameraSettingsView;
import app.camera.add.JsonMap;
import app.camera.session.SessionManager;
import app.playback.timeline.TimelineStateBase;
import app.playback.player.VideoPlayer;
import app.base.BaseSelectorFragment;
import app.camera.paging.PageHolder;
import app.camera.paging.PageSection;
import app.camera.paging.PagerAdapterBase;
import app.camera.paging.SectionList;
import app.ui.soldalor.SoldaLorSection;
import app.net.ResultCode;
import app.recording.MediaCache2;
import app.log.AppLogger;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.controller.activity.camera.SoldaLor.SoldaLorOverlay;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCDialogSpinner;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.CCViewPager;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Screen for editing a camera's motion-detection areas. Each Region is one pager page and one
 * rectangle in the overlay; regions are built in onCreate and pushed into the camera's profiles on
 * a successful device result.
 */
public class SoldaLorFragment extends BaseSelectorFragment implements CameraModel.DeviceStatusListener, TimelinePlaybackController.PlaybackListener {
    // region fields

    public CameraSettingsView controlModel = null;
    public CameraModel cameraModels = null;
    public UserModel userModel = null;
    public String cameraHash = null;
    public CameraType cameraType = null;
    public ArrayList<Section> sections;
    public List<Region> regions;
    /**
     * One motion-detection area. The values map holds both the region's own keys (corners,
     * sensitivity, threshold, active flag) and the section field values shared by every region.
     */
    public static class Region {

        public JsonMap values;
        public WeakList sectionList = new WeakList();
        public int index;

        /**
         * Three-arg Region constructor. This constructor either initializes all region values
         * from an existing JsonMap, or with default values if null.
         *
         * @param json a JsonMap containing each of this region's values. If null indicates that this
         *             Region's values have never previously been live loaded -- should be set to
         *             default values.
         * @param sections the list of Sections containing the fields used by this region's values.
         * @param index the 0-based index of this region, used to determine its color(s).
         */
        public Region(JsonMap json, ArrayList<Section> sections, int index) {
            super();
            values = json;
            sectionList.addAll(sections);
            this.index = index;

            // Only indexes 0 to 7 get a color; any other index leaves color at 0, which is fully
            // transparent black, so regions past the eighth draw with no visible color.
            String color = null;
            switch (index) {
                case 0:
                    color = "#f38d24";  // Orange-yellow
                    this.color = Color.parseColor(color);
                    break;
                case 1:
                    color = "#f4de36";  // Yellow
                    this.color = Color.parseColor(color);
                    break;
                case 2:
                    color = "#24c9f7";  // Light blue
                    this.color = Color.parseColor(color);
                    break;
                case 3:
                    color = "#4afd2f";  // Green
                    this.color = Color.parseColor(color);
                    break;
                case 4:
                    color = "#6a5bcb";  // Purple
                    this.color = Color.parseColor(color);
                    break;
                case 5:
                    color = "#10e7ff";  // Blue
                    this.color = Color.parseColor(color);
                    break;
                case 6:
                    color = "#ff8aff";  // Pink
                    this.color = Color.parseColor(color);
                    break;
                case 7:
                    color = "#da3d13";  // Red/orange
                    this.color = Color.parseColor(color);
                    break;
            }
            // A null json also means values stays null until resetDefaults runs here; callers must
            // not touch values before the constructor returns.
            if (json == null) {
                // region was never live loaded, init w/ first region defaulting to active
                resetDefaults(index == 0);
            }
        }

        /**
         * Resets this Region's values to their defaults, then fills in the section fields.
         *
         * @param active the active state to set on this Region after the reset.
         */
        public void resetDefaults(boolean active) {

            // A fresh map is built rather than clearing the old one, because the old map may be
            // the same instance as a row in the camera's profile list.
            values = new JsonMap();
            values.put(keyX0, getDefaultValue(keyX0, null));
            values.put(keyY0, getDefaultValue(keyY0, null));
            values.put(keyX1, getDefaultValue(keyX1, null));
            values.put(keyY1, getDefaultValue(keyY1, null));
            values.put(keySensitivity, getDefaultValue(keySensitivity, null));
            values.put(keyThreshold, getDefaultValue(keyThreshold, null));
            // This entry is written again after the section fields are filled, so a field named
            // REGION_ACTIVE cannot override the requested state.
            values.put(keyRegionActive, getDefaultValue(keyRegionActive, null));
            // Section field values overwrite the corner and sensitivity defaults above whenever a
            // field has the same name.
            sectionList.visitElements(new RegionValueFiller(this));
            String activeStr = active ?truthyString :falsyString;
            values.put(keyRegionActive, activeStr);
        }

        /**
         * Returns whether this region is currently active; a region without an active value
         * counts as active.
         */
        public boolean isActive() {
            // A region with no active key counts as active, so profiles loaded from the camera
            // without the flag are treated as enabled.
            if (values.containsKey(keyRegionActive)) {
                Object activeStr = values.get(keyRegionActive);
                // The comparison is on the exact string "true"; a Boolean true or the string
                // "TRUE" counts as inactive.
                return activeStr.equals(truthyString);
            }
            return true;
        }

        /**
         * @return this Region's default color with a provided opacity factor
         * @param factor the opacity factor, as 0.0-1.0
         */
        public int getAlphaColor(float factor) {
            return AppUtils.INSTANCE.applyAlphaToColor(color, factor);
        }
        /**
         * Returns a default string value for a field. This default is used to initialize any
         * region with missing values.
         *
         * @param key the name of the field (key)
         * @param type the type of the field's value, e.g. "slider_discrete". May be provided as null.
         * @return a default value corresponding to passed key argument
         */
        public String getDefaultValue(String key, String type) {
            String value = null;
            // The corner defaults span the whole frame, from 0,0 to 9999,9999, so a reset region
            // covers the full image.
            if (key.equals(keyX0) || key.equals(keyY0)){
                value = "0";
            } else if (key.equals(keyX1) || key.equals(keyY1)) {
                value = Integer.toString(9999);
            } else if (key.equals(keySensitivity) || key.equals("camera_sensitivity")) {
                // Discrete sensitivity sliders take a named level, while other sensitivity fields
                // take a number, hence the two defaults.
                if (type != null && type.equals("slider_discrete")) {
                    value = "AVERAGE";
                } else {
                    value = "60";
                }
            } else if (key.equals(keyThreshold)) {
                value = "5";
            }   else if (key.equals(keyRegionActive)) {
                value = falsyString;    // default to inactive
            }
            // Null is returned for any key not listed above, and callers store that null as the
            // value.
            return value;
        }
        public int color;
    }

    // progress indicator
    public CCDialogSpinner progressIndicator;
    // static snapshot image view
    public ImageView snapshotView;

    // media playback view
    public MediaPlaybackFrameLayout mediaPlaybackView;
    public TimelinePlaybackController playbackPresenter;
    public boolean cameraStarted = false;

    // TimelinePlaybackController.PlaybackListener
    @Override public CameraModel getCameraModel() {return cameraModels;}
    /**
     * Fill scaling keeps the video filling the view, so overlay coordinates stay tied to the
     * visible frame.
     */
    @Override public VideoPlayer.ScalingMode getScalingMode() {return VideoPlayer.ScalingMode.IJKMPMovieScalingModeFill;}
    @Override public TextView getStatusText() {
        if (progressIndicator != null) return progressIndicator.labelView;
        return null;
    }
    @Override public Camera2 getCamera() {
        if (cameraModels != null)
            return cameraModels.findCameraByToken(cameraHash);
        return null;
    }
    @Override public View getProgressView() {return progressIndicator;}
    @Override public View getOverlayView() {return null;}
    @Override public ImageView getImageView() {return snapshotView;}
    @Override public MediaPlaybackFrameLayout getPlaybackLayout() {return mediaPlaybackView;}
    @Override public void stop() {}
    @Override public MediaCache2 getMediaCache() {return null;}

    // Live view only: no recordings, controls, titles or badges.
    @Override public void onControlsChanged(boolean enabled, boolean autohide) { }
    @Override public boolean isMediaAvailable(String mediaType, String mediaFile, boolean showError) {return false;}
    @Override public boolean isLoaded() {return isAdded() && mediaPlaybackView != null;}
    @Override public View getLoadingView() {return progressIndicator;}
    /**
     * The player's picture view, as the live view's: the video states hide it as the video plays,
     * and the camera's snapshot (getImageView) stays behind the areas.
     */
    @Override public ImageView getThumbnailView() {return mediaPlaybackView != null ? mediaPlaybackView.getPlaybackImageView() : null;}
    @Override public TextView getTitleView() {return null;}
    @Override public View getLiveBadge() {return null;}
    @Override public void finishPlayback(boolean showError, boolean live) { }
    @Override public boolean supportsFisheye() {return false;}
    @Override public String getTitle() {return null;}
    @Override public String getSubtitle() {return null;}

    @Override
    public void onStateStart(TimelineStateBase stateToEnter, HashMap args) {}

    @Override
    public void onStateResume(TimelineStateBase stateToEnter, HashMap args) {}

    @Override
    public void onStatePause(TimelineStateBase stateToEnter, HashMap args) {}

    @Override
    public void onStateStop(TimelineStateBase stateToEnter, HashMap args) {}

    @Override
    public void onStateFinish(TimelineStateBase stateToEnter, HashMap args) {}

    @Override public boolean showAlertDialog(String title, String message, boolean timed) {return false;}

    // endregion

    // region keys

    public static String keyX0 ="x0";
    public static String keyY0 ="y0";
    public static String keyX1 ="x1";
    public static String keyY1 ="y1";
    public static String keySensitivity = "sensitivity";
    public static String keyThreshold = "threshold";
    static String keyRegionActive = "REGION_ACTIVE";
    /** value that indicates a region is inactive/disabled */
    public static String falsyString = "false";
    /** value that indicates a region is active/enabled */
    public static String truthyString = "true";
    // endregion

    // region region methods

    /**
     * Checks whether a particular key indicates a "region" entry, i.e. whether it represents
     * one of this fragment's "region values".
     *
     * @param key the key to check
     * @return whether the key represents a region value
     */
    public boolean isRegionKey(String key) {
        // REGION_ACTIVE is not counted as a region key, so propagateSettings skips it explicitly
        // and getActiveRegionData strips it from saved rows.
        return (key.equals(keyX0) || key.equals(keyY0))
            || (key.equals(keyX1) || key.equals(keyY1))
            || key.equals(keySensitivity)
            || key.equals(keyThreshold);
    }

    /**
     * Counts the active (enabled) regions.
     *
     * @return the number of regions marked active
     */
    public int countActiveRegions() {
        int count = 0;
        // Throws if regions is null, which happens when onCreate failed to build them.
        for (Region region : regions) {
            if (region.isActive()) {
                count++;
            }
        }
        return count;
    }

    /**
     *
     * @param region the region to update
     * @param key the key whose value to change
     * @param value the updated value
     */
    public void setRegionValue(Region region, String key, String value) {
        region.values.put(key, value);
    }

    /**
     * Changes a region's active state
     *
     * @param region the Region to change
     * @param active whether the Region is active/enabled
     */
    public void setRegionActive(Region region, boolean active) {
        // resets the region to its defaults, back to full screen area
        region.resetDefaults(active);
        // Propagation also refreshes the pager and the overlay, so a reset region is redrawn at
        // once.
        propagateSettings(region);
    }

    /**
     * Propagates any non-region values of a region to every other region, then refreshes the
     * pager and the overlay.
     *
     * @param region the region whose values should be propagated
     */
    public void propagateSettings(Region region) {
        if (region != null) {
            // Only shared section values are copied to the other regions; corners, sensitivity,
            // threshold and the active flag stay per region. Other regions receive the same value
            // object, not a copy.
            for (String key : region.values.keySet()) {
                if (!region.values.containsKey(key)) {
                    continue;
                }
                if (!isRegionKey(key) && !key.equals(keyRegionActive)) {
                    // only propagate non-region values.
                    for (Region aregion : regions) {
                        if (aregion != region) {
                            aregion.values.put(key, region.values.get(key));
                        }
                    }
                }
            }
        }
        // Both views are used without a null check, so this must only run after onCreateView has
        // created them.
        pagerAdapter.rebindAll();    // update pager UI (should update widget values that may have changed)
        areasOverlay.invalidate();  // update overlay view display
    }

    /**
     * Returns copies of the active regions' maps. When the flag is true, each copy keeps only
     * region keys, for example x0, y0, x1, y1, sensitivity and threshold, which is the form saved
     * as camera profiles. When false, all keys are kept, including shared ones.
     */
    public ArrayList<JsonMap> getActiveRegionData(boolean activeOnly) {
        ArrayList<JsonMap> values = new ArrayList<>();
        for (Region region : regions) {
            values.add(region.values);
        }
        ArrayList<JsonMap> result = new ArrayList<>();
        for (JsonMap json : values) {

            // Rows without an active key are kept, matching Region.isActive.
            if (json.containsKey(keyRegionActive)) {
                if (!json.get(keyRegionActive).equals(truthyString)) {
                    continue;   // skip row if region is inactive
                }
            }

            // Copying the row keeps the key removal below from changing the live region maps.
            JsonMap row =  new JsonMap(json);
            result.add(row);
        }
        // when activeOnly is true, keep only region keys in each row
        if (activeOnly) {
            for (JsonMap values2 : result) {
                // get non-region keys
                ArrayList<String> removeThese = new ArrayList<>();
                for (Map.Entry<String, Object> entry : values2.entrySet()) {
                    String key = entry.getKey();
                    boolean isRegionKey = isRegionKey(key);
                    if (!isRegionKey) {
                        removeThese.add(key);
                    }
                }
                // remove non-region values
                values2.keySet().removeAll(removeThese);
            }
        }

        return result;
    }

    public SoldaLorOverlay areasOverlay;
    public CCViewPager viewPager;
    public RegionPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.log(getActivity(), "SoldaLorFragment", "onCreateView");

        View view = inflater.inflate(app.ids.LayoutIds.activity_md_areas, container, false);

        CardView cardView = view.findViewById(ViewIds.cardView);
        if (cardView != null) {
            cardView.setCardBackgroundColor(CCView.BGColor());
            cardView.setRadius(CCView.CornerRadius()*1.5f);
        }

        View borderView = view.findViewById(ViewIds.borderView);
        if (borderView != null) {
            CCView.skin(borderView,false, true, true);
        }

        mediaPlaybackView = view.findViewById(ViewIds.media_playback_view);
        progressIndicator = view.findViewById(ViewIds.media_playback_progress_indicator_layout);
        snapshotView = view.findViewById(ViewIds.media_playback_snapshot_view);

        areasOverlay = view.findViewById(ViewIds.areasOverlay);
        if (areasOverlay != null) {
            // The overlay gets the same list instance, so later edits to region values show up on
            // the next invalidate.
            areasOverlay.setup(this, regions);
        }

        Button deleteAllButton = (CCButton) view.findViewById(ViewIds.deleteAllButton);
        if (deleteAllButton != null) {
            deleteAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every region is reset to the full frame, but only the first stays active, so
                    // at least one region is always enabled after a delete-all.
                    for (Region region : regions) {
                        setRegionActive(region, (region == regions.get(0)));
                    }
                    viewPager.setCurrentPage(0, true);
                }
            });
            CCView.skin(deleteAllButton, CCView.BorderColor(), 10.0f, 10, CCView.BorderColor());
        }
        viewPager = view.findViewById(ViewIds.viewPager);
        if (viewPager != null) {
            WormDotsIndicator dotsIndicator = view.findViewById(ViewIds.dotsIndicator);
            CCViewPager pager = viewPager;
            // The adapter is kept across view recreation so pager state such as currentPosition
            // survives.
            if (pagerAdapter == null) {
                pagerAdapter = new RegionPagerAdapter(this);
            }
            pagerAdapter.attachToPager(pager);
            dotsIndicator.setViewPager(pager);
            dotsIndicator.setStrokeDotsIndicatorColor(CCView.BorderColor());
            dotsIndicator.setDotIndicatorColor(CCView.BorderColor());
        }

        // The camera stream starts only once per fragment instance; recreating the view reattaches
        // the existing player instead. playbackPresenter must be set before this runs.
        if (playbackPresenter == null) {
            playbackPresenter = new TimelinePlaybackController(this);
        }
        if (!cameraStarted) {
            HashMap<String, Object> args = new HashMap<>();
            args.put("isLive", true);
            playbackPresenter.switchState(TimelineStateBase.SubstateKind.TIMELINESTATE_CAMERA_START,
                    args);
            cameraStarted = true;
        }
        VideoPlayer player = this.playbackPresenter.player;
        if (player != null) {
            player.attachLayout(mediaPlaybackView);
        }
        TimelinePlaybackController presenter = this.playbackPresenter;
        // Visibility and snapshot state are read back from the presenter per camera, so a
        // recreated view shows the state it had before.
        boolean isVisible = presenter.isViewVisible(cameraHash);
        presenter.setVisible(isVisible, progressIndicator, cameraHash);
        Bitmap bitmap = presenter.getBitmap(cameraHash);
        presenter.setBitmap(bitmap, snapshotView, cameraHash);
        boolean isImageVisible = presenter.isImageVisible(cameraHash);
        presenter.setImageVisible(isImageVisible, snapshotView, cameraHash);
        return view;
    }


    @Override
    public void onResume() {
        AppLogger.log(getActivity(), "SoldaLorFragment", "onResume");
        super.onResume();
        if (cameraModels != null) {
            // The contains check keeps the fragment from being registered twice when resume runs
            // repeatedly.
            if(!cameraModels.deviceListeners.contains(this)) {
                cameraModels.deviceListeners.add(this);
            }
        }
        if (areasOverlay != null && pagerAdapter != null) {
            areasOverlay.setCurrentRegionIndex(pagerAdapter.currentPosition);
        }
        if (playbackPresenter != null) {
            playbackPresenter.resume();
            VideoPlayer player = playbackPresenter.player;
            if (player != null) {
                player.restoreSurfaceTexture();
            }
        }
    }

    @Override
    public void onPause() {
        AppLogger.log(getActivity(), "SoldaLorFragment", "onPause");
        super.onPause();
        if (cameraModels != null) {
            if (cameraModels.deviceListeners.contains(this)) {
                cameraModels.deviceListeners.remove(this);
            }
        }

        final Activity activity = getActivity();
        if (activity != null) {
            // On a configuration change, only rendering is suspended so the same stream can
            // continue in the recreated view.
            if (activity.isChangingConfigurations()) {
                if (playbackPresenter != null) {
                    if (playbackPresenter.player != null) {
                        playbackPresenter.player.stopFrameCapture();
                    }
                }
                return;
            }
            // A pause that does not end the activity keeps the player for resume; only a finishing
            // activity gets past this point and tears playback down.
            if (!getActivity().isFinishing()) {
                if (playbackPresenter != null) {
                    playbackPresenter.pause();
                }
                return; // leave player alone
            }
        }
        if (playbackPresenter == null) return;
        VideoPlayer.RenderState mediaState = playbackPresenter.mediaState;
        if (mediaState != null) {
            mediaState.release();
        }
        playbackPresenter.stop2();
        // Setting the presenter to null after stop2 makes the null checks in onResume skip
        // playback.
        playbackPresenter = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.log(getActivity(), "SoldaLorFragment", "onCreate");
        // Any failure while loading is only logged, leaving sections or cameraType null for later
        // code to meet; a thrown error leaves regions empty.
        try {
            Bundle args = getArguments();
            if (args != null) {
                cameraHash = args.getString(getResources().getString(app.ids.StringResources.key_camera_hash));
                Activity activity = getActivity();
                if (cameraHash == null || cameraHash.length() < 1) {
                    AppLogger.log(activity, "SoldaLorFragment", "Empty cameraHash key");
                } else {
                    SessionManager sessionManager = SessionManager.instance;
                    if (sessionManager == null) {
                        AppLogger.log(activity, "SoldaLorFragment", "Null model");
                    } else {
                        cameraModels = sessionManager.devices;
                        userModel = sessionManager.user;
                        if (cameraModels == null || userModel == null) {
                            AppLogger.log(activity, "SoldaLorFragment", "Null submodel(s)");
                        } else {
                            controlModel = sessionManager.syncManager;
                            if (controlModel == null) {
                                AppLogger.log(activity, "SoldaLorFragment", "Null control model");
                            } else {
                                boolean hasTypes = controlModel.hasCameraTypes();
                                if (!hasTypes) {
                                    AppLogger.log(activity, "SoldaLorFragment", "No camera types");
                                } else {
                                    Camera2 camera = cameraModels.findCameraByToken(cameraHash);
                                    // Throws into the catch below if no camera matches the hash.
                                    ArrayList<JsonMap> profiles = camera.settings.copyProfiles();

                                    cameraType = controlModel.findTypeByName(camera.settings.getType());
                                    if (cameraType != null) {
                                        sections = cameraType.getSectionsForType("md_area");
                                        regions = buildRegions(camera, profiles);
                                    } else {
                                        AppLogger.logError(getActivity(), "SoldaLorFragment", "Unknown camera type");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logError(getActivity(), "SoldaLorFragment", ex.getMessage());
            regions = new ArrayList<>();
        }
        // super.onCreate runs last, so the fields above are set before the base class continues.
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds a list of region objects. Fields stored in each region must be read back from
     * corresponding camera's profile array and may be default if the camera is newly added. An
     * array may contain old/inactive data depending on current app state.
     *
     * @param camera the camera to read for current region values
     * @param profiles a list of rows from the camera's current profile, containing current and
     *                 default values for a section's fields
     * @return an array of regions with fields for current values of a camera
     */
    public final List<Region> buildRegions(Camera2 camera, ArrayList<JsonMap> profiles) {
        List<Region> result = new ArrayList<>();
        // Every profile row makes one Region; the fields of all sections are filled into that row.
        for (JsonMap json : profiles) { // get listed profiles
            for (Section section : sections) {
                for (CameraField field : section.getFields()) {
                    String name = field.getName();
                    // Values already in the profile win; missing fields are filled from the global
                    // setting of the same name when one exists.
                    if (json.containsKey(name)) continue;
                    String value;
                    value = (String) SessionManager.instance.syncManager.getSetting(name);
                    if (value != null) json.put(name, value);
                }
            }
            Region region = new Region(json, sections, result.size());
            result.add(region);
        }
        // add default regions to total # reported by api value. This should correspond
        // to capabilities value "md_area_zones", or if null, template value "md_area_zones"
        int maxCount = 0;
        CameraSettings settings = camera.settings;
        org.json.JSONObject json = settings.getCapabilities();
        if (json != null) {
            String result2 = settings.getJsonValue(json,
                SessionManager.instance.context.getResources().getString(StringResources.json_field_md_area_zones));

            if (result2 == null) {  // else try the settings value
                result2 = settings.getValue(SessionManager.instance.context.getResources().getString(
                        StringResources.json_field_md_area_zones));
            }
            if (result2 != null) {
                // A non-numeric value throws NumberFormatException, which onCreate catches and
                // logs.
                maxCount = Integer.parseInt(result2);
            }
        }
        // A value of "0" from capabilities also falls through to the template lookup.
        if (maxCount == 0) {    // capabilities value not found, look up template value
            maxCount = Integer.parseInt(cameraType.getValueForFieldName("md_area_zones"));
        }
        maxCount -= result.size();
        for (int i=0; i<maxCount; i++) {
            Region defaultRegion = new Region(null, sections, result.size());
            result.add(defaultRegion);
        }
        return result;
    }

    // endregion

    // region onDeviceResult method

    @Override
    public void onDeviceResult(ResultCode resultCode, Camera2 camera) {

        // A result for any other camera is ignored, since every fragment registered as a device
        // listener receives it.
        if (cameraHash == null || !cameraHash.equals(camera.settings.getHash())) {
            // error: no camerahash, or result for different camera -- assume ignored.
            return;
        }

        if (resultCode == ResultCode.SUCCESS) {
            hideBlockingProgress(getString(StringResources.spinner_text_success), null, true);
            // get regions' active values, update camera profile w/ these settings
            ArrayList<JsonMap> regions = getActiveRegionData(true);
            // Only active regions are stored, reduced to their region keys, replacing the camera's
            // previous profiles.
            camera.settings.profiles = regions;
            // propagate any global settings updated when changing region values
            regions = getActiveRegionData(false);
            // Shared values are written back only for keys that already exist as global settings,
            // so region keys with no matching setting are left out.
            for (JsonMap row : regions) {
                Set<Map.Entry<String, Object>> entrySet = row.entrySet();
                for (Map.Entry<String, Object> entry : entrySet) {
                    String key = entry.getKey();
                    // Assumes every stored value is a String; any other type throws
                    // ClassCastException.
                    String value = (String) entry.getValue();
                    String settingValue = (String) SessionManager.instance.syncManager.getSetting(key);
                    if (settingValue != null) {
                        SessionManager.instance.syncManager.setSetting(key, (Object) value);
                    }
                }
            }
        } else {
            hideBlockingProgress(getString(StringResources.spinner_text_failure), null, true);
            String failureDetail;
            if (resultCode == ResultCode.FAILURE) {
                failureDetail = getResources().getString(StringResources.label_alert_edit_camera_mdarea_failed);
            } else {
                failureDetail = resultCode.toLocalizedString(getContext());
            }
            String title = getString(StringResources.label_alert_edit_camera_failed);
            showAlertMessage(title, failureDetail);
        }
    }

    // endregion

    // region inner classes

    public class RegionPagerAdapter extends PagerAdapterBase {

        /**
         * A weak reference to the fragment, so the adapter does not keep a destroyed fragment
         * alive.
         */
        public WeakReference<SoldaLorFragment> activityRef;

        public RegionPagerAdapter(SoldaLorFragment activity) {
            activityRef = new WeakReference<>(activity);
            SectionList sections = new SectionList();
            PageSection pageSection = new PageSection();
            // One section with one entry per region, so the page index equals the region index.
            pageSection.addEntries(regions);
            sections.add(pageSection);
            setSections(sections);
        }

        @Override
        public PageHolder createHolder(ViewPager pager, CCIndexPath path) {
            return new RegionPage(activityRef);
        }

    }

    public class RegionPage extends PageHolder {

        public WeakReference<SoldaLorFragment> activityRef;

        public RegionPage(WeakReference<SoldaLorFragment> ref) {
            super();
            activityRef = ref;
        }

        @Override
        public View createView(LayoutInflater inflater, ViewGroup container) {
            return inflater.inflate(LayoutIds.md_areas_page, container, false);
        }

        @Override
        public void onPageSelectionChanged(ViewPager pager, CCIndexPath path, Object data, boolean selected) {
            View container = findView(ViewIds.pageContainer);
            CCView.skin(container);

            Region region = (Region)data;
            View mdAreaSquare = findView(ViewIds.mdAreaSquare);
            // The fill uses the region color at half opacity and the border uses the full color,
            // matching the region's rectangle in the overlay.
            CCView.skin(mdAreaSquare, region.getAlphaColor(.5f), 0, 5, region.color);

            CCTextView name = (CCTextView)findView(ViewIds.name);
            // Labels are 1-based, so region index 0 shows as "Region 1".
            name.setText("Region " + (region.index + 1));
            name.setTextColor(CCView.BorderColor());

            View headerLine = findView(ViewIds.headerLine);
            headerLine.setBackgroundColor(CCView.BorderColor());

            RecyclerView recyclerView = (RecyclerView)findView(ViewIds.list);
            // Constructing SoldaLorSection binds the field list to the recycler view; the reference
            // itself is not kept.
            SoldaLorSection section = new SoldaLorSection(recyclerView, region, activityRef.get());
        }

        /** The pager's rebindAll (a region added, deleted or reset) binds the page again, its button's title too. */
        @Override
        public void onPageShown(ViewPager pager, CCIndexPath path, Object data) {
            onPageSelectionChanged(pager, path, data, true);
        }

        @Override
        public void onPageHidden(ViewPager pager, CCIndexPath path, Object data) {
            // Keeps the overlay's highlighted rectangle in step with the page position reported
            // here.
            areasOverlay.setCurrentRegionIndex(path.row);
        }
    }


    // endregion

}
