package com.fenvotor.android.view.playback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvotor.android.controller.activity.IVE.DemoGLSurfaceView;
import com.fenvotor.android.view.CCDialogSpinner;

import java.util.HashSet;

import app.ids.ViewIds;

/**
 * The page view of one camera (layout view_media_playback): the video, image and snapshot views,
 * the "starting" spinner, the low-bandwidth banner and the mute icon. A pinch zooms the video
 * while zoom is enabled; a page can be locked when allowLock is set.
 */
public class MediaPlaybackFrameLayout extends FrameLayout {

    /** Told when the controls are shown or hidden. */
    public interface ControlListener {
        void onControlsChanged(boolean enabled, boolean autohide);
    }

    /** Told when the zoom of the video changes. */
    public interface ViewportListener {
        void onViewportChanged(float zoom);
    }

    /** The player that owns this layout; the banner and quality dialogs report to it. */
    public interface PlayerControl {
        void onLowBandwidthBannerClosed();
        void onChangeQualitySelected();
    }

    public TextureView videoView;
    public ImageView imageView;
    public ImageView snapshotView;
    public View blackoutView;
    public CCDialogSpinner progressIndicator;
    public RelativeLayout lowBandwidthBanner;
    public View muteIcon;
    public DemoGLSurfaceView glSurfaceView;
    public PlayerControl mediaPlayerControl;
    public boolean allowLock = false;
    public boolean locked = false;
    public boolean hasPendingSeek = false;
    public boolean zoomEnabled = false;
    public boolean controlsVisible = true;
    public float zoom = 1.0f;
    public final HashSet<ControlListener> controlListeners = new HashSet<>();
    public final HashSet<ViewportListener> viewportListeners = new HashSet<>();
    public ScaleGestureDetector scaleDetector;
    private boolean scaledDuringGesture = false;

    public MediaPlaybackFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public MediaPlaybackFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaPlaybackFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom = Math.max(1.0f, Math.min(zoom * detector.getScaleFactor(), 4.0f));
                applyZoom();
                return true;
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        videoView = (TextureView) findViewById(ViewIds.media_playback_video_view);
        imageView = (ImageView) findViewById(ViewIds.media_playback_image_view);
        snapshotView = (ImageView) findViewById(ViewIds.media_playback_snapshot_view);
        blackoutView = findViewById(ViewIds.media_playback_blackout_view);
        progressIndicator = (CCDialogSpinner) findViewById(ViewIds.media_playback_progress_indicator_layout);
        lowBandwidthBanner = (RelativeLayout) findViewById(ViewIds.low_bandwidth_banner);
        muteIcon = findViewById(ViewIds.muteIcon);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scaledDuringGesture = false;
        }
        if (zoomEnabled) {
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress()) {
                scaledDuringGesture = true;
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !scaleDetector.isInProgress() && !scaledDuringGesture) {
            // a tap toggles the controls
            if (controlsVisible) hideControls(); else showControls();
        }
        return true;
    }

    public void addControlListener(ControlListener listener) {
        controlListeners.add(listener);
    }

    public void removeControlListener(ControlListener listener) {
        controlListeners.remove(listener);
    }

    public void addViewportListener(ViewportListener listener) {
        viewportListeners.add(listener);
    }

    public void removeViewportListener(ViewportListener listener) {
        viewportListeners.remove(listener);
    }

    /** Disabling zoom also resets it. */
    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
        if (!enabled && zoom != 1.0f) {
            zoom = 1.0f;
            applyZoom();
        }
    }

    public void applyZoom() {
        View target = (glSurfaceView != null && glSurfaceView.getVisibility() == View.VISIBLE) ? glSurfaceView : videoView;
        for (View view : new View[] {target, imageView}) {
            if (view != null) {
                view.setScaleX(zoom);
                view.setScaleY(zoom);
            }
        }
        for (ViewportListener listener : new HashSet<>(viewportListeners)) {
            listener.onViewportChanged(zoom);
        }
    }

    public void showControls() {
        controlsVisible = true;
        refreshControls();
    }

    public void hideControls() {
        controlsVisible = false;
        refreshControls();
    }

    /** Tells the listeners the current control state; a locked page does not hide them by itself. */
    public void refreshControls() {
        for (ControlListener listener : new HashSet<>(controlListeners)) {
            listener.onControlsChanged(controlsVisible, !locked);
        }
    }

    public void toggleLock() {
        if (allowLock) {
            locked = !locked;
            refreshControls();
        }
    }

    public TextureView getVideoView() {
        return videoView;
    }

    public ImageView getPlaybackImageView() {
        return imageView;
    }

    public View getBlackoutView() {
        return blackoutView;
    }

    /** Returns the fisheye GL view, creating it above the video view when create is set. */
    public DemoGLSurfaceView ensureGlSurfaceView(boolean create) {
        if (glSurfaceView == null && create) {
            glSurfaceView = new DemoGLSurfaceView(getContext());
            addView(glSurfaceView, 1, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return glSurfaceView;
    }

    /** Removes the GL view when release is set; otherwise it is kept for the next fisheye source. */
    public void releaseGlSurfaceView(boolean release) {
        if (release && glSurfaceView != null) {
            glSurfaceView.onPause();
            removeView(glSurfaceView);
            glSurfaceView = null;
        }
    }
}
