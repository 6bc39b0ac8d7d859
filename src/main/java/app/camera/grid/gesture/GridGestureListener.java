/*
 * Handles touches on a RecyclerView grid in three ways: a pinch drives a progress value and then
 * snaps it, a long press lifts a tile into a floating highlight that can be dragged to swap places
 * with the nearest tile, and a tap is passed to the grid controller as an item click. RecyclerView
 * calls onInterceptTouchEvent for each event. While state is NONE, that method feeds the scale and
 * gesture detectors, and their callbacks move state to PINCH or MOVE. Once state is active,
 * intercept returns true, so RecyclerView sends later events to onTouchEvent. That method routes
 * pinch events back to the scale detector and drag events into the swap search. The state field is
 * the one switch every callback checks, together with enabled. All grid data, such as pinch
 * progress, floating views, paths and path pairs, lives on the owner reached through the host, not
 * in this class.
 */
package app.camera.grid.gesture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.RecyclerView;

import app.log.AppLogger;
import app.ref.AppUtils;
import app.ref.PayloadWrapper;
import app.base.BaseActivity;
import app.camera.mosaic.Selectable;
import app.dialog.ShadowIconView;
import app.ids.ViewIds;
import app.camera.session.SessionManager;
import app.camera.mosaic.MosaicViewHolder;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter;
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback;
import com.fenvotor.android.view.CCSingleFingerSwipeRefreshLayout;
import com.fenvotor.android.view.CCSingleFingerViewPager;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.mosaic.CCMosaic;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

/**
 * Implements RecyclerView.OnItemTouchListener, so returning true from onInterceptTouchEvent makes
 * RecyclerView send the rest of the gesture to onTouchEvent instead of scrolling or handing it to
 * child views.
 */
public final class GridGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener implements RecyclerView.OnItemTouchListener {

    /**
     * NONE lets a new pinch, long press or tap start, while PINCH and MOVE mark a gesture in
     * progress. It is written through setTouchMode, and also directly in the up and cancel paths.
     */
    public GestureState state;
    /**
     * Besides its three callbacks, the host is cast to reach the grid owner and the weak
     * references to the activity, pager, refresh layout and RecyclerView.
     */
    public final GridGestureHost host;

    /**
     * Fed from onInterceptTouchEvent while idle, so it can detect the start of a pinch, and from
     * onTouchEvent while PINCH, so the pinch keeps being tracked.
     */
    public ScaleGestureDetector scaleDetector;
    /**
     * Fed only from onInterceptTouchEvent while idle; its listener reacts to a long press and a
     * single tap up.
     */
    public GestureDetector gestureDetector;
    /**
     * When false, intercept skips both detectors and no pinch or long press can begin. A MOVE
     * already running still ends on up or cancel, because that check does not read this flag.
     */
    public boolean enabled;

    /**
     * Touch position when the long press fired, taken from the same event coordinates the
     * detectors receive. It is not updated during the drag, so each drag delta is the total offset
     * from the press point.
     */
    public Point lastPoint;

    /**
     * Each constant reports through isActive whether a gesture owns the touch stream;
     * onInterceptTouchEvent returns that value.
     */
    public enum GestureState {
        NONE {
            @Override
            public boolean isActive() {
                return false;
            }
        },
        PINCH {
            @Override
            public boolean isActive() {
                return true;
            }
        },
        MOVE {
            @Override
            public boolean isActive() {
                return true;
            }
        };
        /**
         * Implemented per constant: false for NONE, true for PINCH and MOVE.
         */
        public abstract boolean isActive();
    }


    /**
     * Every use of host casts it to
     * CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback. Any other implementation
     * fails with a ClassCastException at the first gesture.
     */
    public interface GridGestureHost {
        /**
         * Called once when a pinch begins, right after state becomes PINCH.
         */
        void onGestureIdle();

        /**
         * Receives the per-event value computed in onScale; for example, a scale factor of 1.2
         * arrives as 20 and a factor of 0.9 arrives as -10.
         */
        void onPinch(float velocity);

        /**
         * Called when a drag ends on ACTION_UP or ACTION_CANCEL, whether that event reaches
         * onInterceptTouchEvent or onTouchEvent.
         */
        void onLongPressEnd();
    }




    /**
     * The listener starts enabled, idle, with lastPoint at the origin. recyclerRef is read only
     * when a long press fires; if it has been cleared by then, the long press does nothing and
     * state stays NONE.
     */
    public GridGestureListener(Context context, WeakReference<RecyclerView> recyclerRef, GridGestureHost gridHost) {
        super();
        this.host = gridHost;
        this.enabled = true;
        this.lastPoint = new Point(0, 0);
        this.state = GestureState.NONE;

        // Initialize scale gesture detector
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Acts only during a pinch this listener started. getScaleFactor is the span ratio
                // since the previous scale event, so each call reports an incremental change, not
                // the change since the pinch began.
                if (GridGestureListener.this.enabled && GridGestureListener.this.state == GestureState.PINCH) {
                    GridGestureHost currentHost = GridGestureListener.this.host;
                    if (currentHost == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    // Maps the factor to a signed percentage: 1.05 gives -(1 - 1.05) * 100 = 5,
                    // and 0.95 gives -5; a factor of exactly 1 gives 0.
                    float progress = -(1.0F - detector.getScaleFactor()) * 100.0F;
                    ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) currentHost).onPinch(progress);
                }
                // Returning true marks the event as consumed, so the next factor is measured from
                // this event's span.
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // A pinch can only begin from NONE, so two fingers landing during a drag do not
                // turn it into a pinch.
                if (GridGestureListener.this.enabled && GridGestureListener.this.state == GestureState.NONE) {
                    // PINCH is set before onScaleBegin returns, so the check that follows in
                    // onInterceptTouchEvent sees an active state, skips tap handling and returns
                    // true to take the stream.
                    setTouchMode(GestureState.PINCH);
                    GridGestureHost currentHost = GridGestureListener.this.host;
                    if (currentHost == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) currentHost).onGestureIdle();

                }
                // Returns true even when ignored, so the detector keeps reporting this gesture;
                // onScale and onScaleEnd still filter on state.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Settles only a pinch this listener started.
                if (GridGestureListener.this.enabled && GridGestureListener.this.state == GestureState.PINCH) {
                    // Returning to NONE before starting the snap animation lets new gestures start
                    // while it runs.
                    setTouchMode(GestureState.NONE);
                    GridGestureHost currentHost = GridGestureListener.this.host;
                    if (currentHost == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    // The owner holds pinchProgress, the value that decides where the grid snaps.
                    CameraGridViewAdapter.CameraGridLayoutManager grid = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) currentHost).owner;
                    // Snaps to the nearer end over 300 ms: progress below -0.5 goes to -1 with
                    // GridAssignSecondCallback, above 0.5 goes to 1 with GridAssignFirstCallback,
                    // and anything from -0.5 to 0.5 inclusive goes back to 0 with
                    // GridResetCallback. For example, -0.7 goes to -1 and 0.3 goes to 0.
                    if (grid.getPinchProgress() < -0.5F) {
                        grid.animateProgress(grid.pinchProgress, -1.0F, 300L, new GridAssignSecondCallback(grid));
                    } else if (grid.getPinchProgress() > 0.5F) {
                        grid.animateProgress(grid.pinchProgress, 1.0F, 300L, new GridAssignFirstCallback(grid));
                    } else {
                        grid.animateProgress(grid.pinchProgress, 0.0F, 300L, new GridResetCallback(grid));
                    }
                }
            }

        });

        // Its callbacks run only on events passed in by onInterceptTouchEvent while idle. The long
        // press fires on a timer while the finger stays down, not on a later event.
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent event) {
                // A null event ends in a NullPointerException before any state changes.
                if (event == null) {
                    Intrinsics.checkNotNullParameter(event, "e");
                    throw null;
                }

                // Ensure long-press only works if gesture is idle
                if (GridGestureListener.this.enabled && GridGestureListener.this.state == GestureState.NONE) {
                    // Try to get the RecyclerView (from the weak reference)
                    RecyclerView recyclerView = recyclerRef.get();
                    // The RecyclerView is held weakly; if it has been cleared, the long press is
                    // ignored.
                    if (recyclerView != null) {
                        // Get the child view under the touch point
                        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());

                        // Make sure a child view was selected and a gesture host is available
                        if (child != null && GridGestureListener.this.host != null) {
                            // Set the new gesture state to MOVE
                            GridGestureListener.this.setTouchMode(GestureState.MOVE);

                            // Track last touch point
                            GridGestureListener.this.lastPoint = new Point((int) event.getX(), (int) event.getY());

                            // Get the position of the long-pressed child
                            int position = recyclerView.getChildAdapterPosition(child);

                            // grid is the host's owner. It receives the drag fields below and is
                            // read again by onTouchEvent during the drag.
                            CameraGridViewAdapter.CameraGridLayoutManager grid = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) GridGestureListener.this.host).owner;

                            // From here on, state is already MOVE. If the activity, the snapshot
                            // or either view is missing, no highlight is built, but the drag still
                            // ends through onLongPressEnd on up or cancel.
                            BaseActivity activity = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) GridGestureListener.this.host).activityRef.get();

                            if (activity != null) {
                                // Takes a bitmap snapshot of the pressed tile for the floating
                                // copy; a null result means no highlight is created.
                                Bitmap tileBitmap = CCView.toBitmap(child, 12);

                                if (tileBitmap != null) {
                                    // The row is the adapter position of the pressed child and the
                                    // section is always 0.
                                    CCIndexPath indexPath = CCIndexPath.CREATOR.create(position, 0);

                                    // Reset any previous long-press state
                                    ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) GridGestureListener.this.host).owner.cleanupLongPress(null, null, false);

                                    // Add new full-screen dimmer view
                                    ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) GridGestureListener.this.host).owner.fullScreenView = new WeakReference<>(new View(activity));

                                    // Create the highlight view showing the tile's bitmap
                                    ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) GridGestureListener.this.host).owner.longPressView = new WeakReference<>(
                                            new ShadowIconView(
                                                    activity,
                                                    new BitmapDrawable(
                                                            child.getResources(),
                                                            tileBitmap
                                                    ),
                                                    ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) GridGestureListener.this.host).owner.highlightPadding

                                            )
                                    );

                                    // Retrieve references for use
                                    WeakReference<ShadowIconView> iconRef = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) GridGestureListener.this.host).owner.longPressView;
                                    // Both references were assigned just above, so the null check
                                    // below guards only against them being cleared.
                                    WeakReference<View> overlayRef = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) GridGestureListener.this.host).owner.fullScreenView;

                                    // If both views exist get the actual views since both are weak references
                                    if (iconRef != null && overlayRef != null) {
                                        // Only weak references to the new views are kept on the
                                        // owner, so both are checked before use.
                                        ShadowIconView iconView = iconRef.get();
                                        View fullScreenOverlay = overlayRef.get();

                                        // The overlay, the highlight and all drag setup happen
                                        // only when both views are still present.
                                        if (iconView != null && fullScreenOverlay != null) {

                                            // Full-screen overlay settings
                                            fullScreenOverlay.setLayoutParams(
                                                    new ConstraintLayout.LayoutParams(
                                                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                                                            ConstraintLayout.LayoutParams.MATCH_PARENT
                                                    )
                                            );
                                            // Semi-transparent black background
                                            fullScreenOverlay.setBackgroundColor(AppUtils.INSTANCE.applyAlphaToColor(Color.BLACK, 0.7f));
                                            // Hide overlay before fade-in
                                            fullScreenOverlay.setAlpha(0f);

                                            // Make the highlight view larger than the tile by the padding on each side
                                            int requiredWidth = child.getWidth() + (int) ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) GridGestureListener.this.host).owner.highlightPadding * 2;
                                            int requiredHeight = child.getHeight() + (int) ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) GridGestureListener.this.host).owner.highlightPadding * 2;
                                            // The highlight is the tile size plus padding on every
                                            // side; for example, a 200 x 150 tile with padding 10
                                            // gives a 220 x 170 highlight.
                                            iconView.setLayoutParams(
                                                    new ConstraintLayout.LayoutParams(
                                                            requiredWidth,
                                                            requiredHeight
                                                    )
                                            );

                                            // Position highlight view to match the selected tile location
                                            iconView.setX(child.getX() - (int) ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) GridGestureListener.this.host).owner.highlightPadding);
                                            // Shifting by the padding up and left centers the tile
                                            // image inside the larger highlight; for example, a
                                            // tile at (100, 50) with padding 10 places the
                                            // highlight at (90, 40).
                                            iconView.setY(child.getY() - (int) ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) GridGestureListener.this.host).owner.highlightPadding);

                                            // Track the new highlight view center point
                                            ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) GridGestureListener.this.host).owner.endPoint =
                                                    AppLogger.getCenter(iconView);

                                            // Set dragged view and hide it
                                            ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) GridGestureListener.this.host).owner.setDraggedView(child);
                                            // The real tile is made fully transparent so only the
                                            // floating copy is visible while it is dragged.
                                            View view = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) GridGestureListener.this.host).owner.getDraggedView();
                                            if (view != null) {
                                                view.setAlpha(0f);
                                            }

                                            /*
                                             * Find the full-screen relative parent layout by its defined ID
                                             * */
                                            RelativeLayout fullScreenParent = (RelativeLayout) activity.findViewById(ViewIds.activity_screen_view_pager_parent);

                                            // Inserting at getChildCount() - 1 puts the view just
                                            // below the parent's current last child, so that child
                                            // stays on top. With children A, B and C, the overlay
                                            // lands between B and C.
                                            if (fullScreenParent != null) {
                                                // Add overlay and highlight view into the host container
                                                fullScreenParent.addView(
                                                        fullScreenOverlay,
                                                        fullScreenParent.getChildCount() - 1
                                                );

                                            }

                                            // Uses the updated count, so the highlight lands just
                                            // above the overlay and still below the original last
                                            // child: A, B, overlay, highlight, C.
                                            if (fullScreenParent != null) {
                                                fullScreenParent.addView(
                                                        iconView,
                                                        fullScreenParent.getChildCount() - 1
                                                );

                                            }

                                            // Disable paging while dragging
                                            CCSingleFingerViewPager pager = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) GridGestureListener.this.host).pagerRef.get();
                                            // Paging is turned off so horizontal finger motion
                                            // drags the tile instead of switching pages.
                                            if (pager != null) {
                                                pager.setEnabled(false);
                                            }

                                            // Disable swipe refresh
                                            CCSingleFingerSwipeRefreshLayout refreshLayout = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) GridGestureListener.this.host).refreshRef.get();
                                            // Refresh is turned off so a downward drag moves the
                                            // tile instead of starting a pull-to-refresh.
                                            if (refreshLayout != null) {
                                                refreshLayout.setHARDEnable(false);
                                            }

                                            // Disable the gesture helper
                                            if (grid.gestureHelper != null) {
                                                // Switched off for the length of the drag; the tap
                                                // path and the swap path below do the same.
                                                grid.gestureHelper.enabled = false;
                                            }

                                            // Remember the picked item's path
                                            grid.pendingPath = indexPath;
                                            // pendingPath keeps the pressed tile's path and later
                                            // becomes the return target of each swap pair.
                                            // setActivePath sets the tile the drag measures
                                            // against.
                                            grid.setActivePath(indexPath);

                                            // Fade in the overlay
                                            AppUtils.INSTANCE.animateAlpha(
                                                    fullScreenOverlay,
                                                    200,
                                                    1f,
                                                    null
                                            );

                                            // Spring scale animation on the highlight view
                                            final float overshootAmount = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) GridGestureListener.this.host).owner.pinchThreshold;

                                            // Callback attached to the X scale spring below
                                            GridCallbackHolder listenerHolder = new GridCallbackHolder(
                                                    (CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host
                                            );

                                            // Initialize a spring animation targeting the X scale of the icon view
                                            final SpringAnimation scaleXSpring = new SpringAnimation(iconView, DynamicAnimation.SCALE_X);

                                            // Initialize a spring animation targeting the Y scale of the icon view
                                            final SpringAnimation scaleYSpring = new SpringAnimation(iconView, DynamicAnimation.SCALE_Y);

                                            // Create separate spring forces for X and Y axes
                                            SpringForce springForceX = new SpringForce(overshootAmount);
                                            // Both axes aim at the same final scale,
                                            // pinchThreshold, so the highlight grows evenly; a
                                            // value of 1.1 would end at 110 percent.
                                            SpringForce springForceY = new SpringForce(overshootAmount);

                                            // Configure both spring forces
                                            springForceX.setStiffness(1500f);
                                            // A stiffness of 1500 is SpringForce.STIFFNESS_MEDIUM.
                                            springForceY.setStiffness(1500f);

                                            // A damping ratio of 0.5 is
                                            // SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY, so the
                                            // scale overshoots its target before settling.
                                            springForceX.setDampingRatio(0.5f);
                                            // Matches the X axis so both springs settle together.
                                            springForceY.setDampingRatio(0.5f);

                                            // Attach spring forces to their respective animations
                                            scaleXSpring.setSpring(springForceX);
                                            // Each animation gets its own force object, though
                                            // both forces are configured identically.
                                            scaleYSpring.setSpring(springForceY);

                                            // 5dp in pixels, applied to both animations
                                            float threshold = TypedValue.applyDimension(1, 5f, SessionManager.instance.context.getResources().getDisplayMetrics());
                                            scaleXSpring.setMinimumVisibleChange(threshold);
                                            scaleYSpring.setMinimumVisibleChange(threshold);

                                            // Both springs start from the view's current scale.
                                            scaleXSpring.start();
                                            // Started right after X with identical settings, so
                                            // both axes move in step.
                                            scaleYSpring.start();


                                            // The holder is wrapped for the spring's end-listener
                                            // interface and attached only to the X spring, so its
                                            // callback runs once per long press.
                                            PayloadWrapper endListener = new PayloadWrapper(listenerHolder);
                                            scaleXSpring.addEndListener(endListener);
                                        }
                                    }
                                }
                            }


                        }
                    }
                }
            }


            // Returning true only while idle makes gestureDetector.onTouchEvent report a tap to
            // onInterceptTouchEvent, which then treats it as an item click. During a pinch or drag
            // the tap is refused.
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                if (event == null) {
                    Intrinsics.checkNotNullParameter(event, "e");
                    throw null;
                }

                // Only register tap if no other gesture (pinch/move) is in progress
                return GridGestureListener.this.state == GestureState.NONE;
            }
        });
    }





    /**
     * Sees every event first. It starts gestures only while idle, closes a drag on up or cancel,
     * and claims the stream for as long as state is PINCH or MOVE.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // A null view or event ends in a NullPointerException before any state changes.
        if (recyclerView == null) {
            Intrinsics.checkNotNullParameter(recyclerView, "view");
            throw null;
        }
        if (e == null) {
            Intrinsics.checkNotNullParameter(e, "e");
            throw null;
        }

        // Detectors are fed only while idle; during a pinch or drag, events reach them through
        // onTouchEvent instead.
        if (this.enabled && this.state == GestureState.NONE) {
            // The scale detector runs first, so a two-finger start can switch state to PINCH
            // before the tap check below.
            scaleDetector.onTouchEvent(e);

            // Checked again because onScaleBegin may just have set PINCH.
            if (this.state == GestureState.NONE) {
                // Try to find the child under touch point
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // Touches outside every child, or with no host, produce no click.
                if (child != null && this.host != null) {
                    // With the listener above, a true result comes from onSingleTapUp when the
                    // finger lifts on a tap.
                    if (this.gestureDetector.onTouchEvent(e)) {
                        // Get position of the tapped child
                        int position = recyclerView.getChildAdapterPosition(child);

                        // The same gesture helper is switched off on a tap as on a long press.
                        CameraGridViewAdapter.CameraGridLayoutManager grid = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) this.host).owner;
                        if (grid.gestureHelper != null) {
                            grid.gestureHelper.enabled = false;
                        }

                        // Built the same way as for a long press: the row is the adapter position
                        // and the section is 0.
                        CCIndexPath indexPath = CCIndexPath.CREATOR.create(position, 0);

                        // A row with no bound holder yields no click.
                        MosaicViewHolder holder = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) this.host).owner.getViewHolder(indexPath.row);
                        if (holder != null) {
                            Selectable controller = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) this.host).owner.getController();
                            // The controller receives both the holder and the raw adapter
                            // position.
                            controller.onItemClick(holder, position);
                        }
                    }
                }
            }
        }

        // Get current touch action
        int action = e.getAction();
        // Ends a drag when the lifting or cancelling event arrives here instead of in
        // onTouchEvent, for example right after the long press fired. After the reset, the method
        // returns false.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Only MOVE is closed here; a pinch ends through onScaleEnd.
            switch (this.state) {
                case MOVE:
                    if (this.host == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host).onLongPressEnd();
                    // Set directly instead of through setTouchMode; the effect is the same.
                    this.state = GestureState.NONE;
                    break;
            }
        }

        // Return true if gesture state is active (not NONE)
        return this.state.isActive();
    }

    /**
     * Receives events only after onInterceptTouchEvent has returned true, which means state was
     * PINCH or MOVE at that point.
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        if (recyclerView == null) {
            Intrinsics.checkNotNullParameter(recyclerView, "view");
            throw null;
        }
        if (e == null) {
            Intrinsics.checkNotNullParameter(e, "motionEvent");
            throw null;
        }

        // In NONE nothing happens here, since every gesture starts in onInterceptTouchEvent.
        switch (this.state) {
            case PINCH:
                // Keeps the pinch going; onScaleEnd returns state to NONE when the fingers lift.
                scaleDetector.onTouchEvent(e);
                break;

            case MOVE:
                // Handle drag gesture
                switch (e.getAction()) {
                    // The finger's offset from the press point moves the highlight and may trigger
                    // a swap with the nearest tile.
                    case MotionEvent.ACTION_MOVE:
                        // Calculate movement delta
                        Point delta = new Point(
                                (int) e.getX() - this.lastPoint.x,
                                (int) e.getY() - this.lastPoint.y
                        );

                        if (host == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }

                        // Access helper and update internal tracking point
                        CameraGridViewAdapter.CameraGridLayoutManager helper = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host).owner;
                        // For example, a press at (100, 200) and a finger now at (130, 180) store
                        // a delta of (30, -20).
                        helper.startPoint = delta;

                        // Nothing more to do while a move animation runs
                        if (helper.animationMode == CameraGridViewAdapter.AnimationMode.ANIMATION_MODE_MOVE) {
                            // While a swap animation runs, the delta is stored but the highlight
                            // does not move; it catches up on the first move event after the mode
                            // changes.
                            break;
                        }

                        // Move the highlight view by the delta
                        WeakReference<ShadowIconView> viewRef = helper.longPressView;
                        // A cleared or never-created highlight ends handling of this move event.
                        ShadowIconView mover = (viewRef != null) ? viewRef.get() : null;
                        if (mover == null) {
                            break;
                        }

                        // The sum of endPoint, the highlight's center when the press began, and
                        // the total delta is passed to setViewOffset, so the highlight follows the
                        // finger.
                        AppLogger.setViewOffset(mover, AppLogger.addPoints(((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host).owner.endPoint, delta));

                        // A drag with no active path ends in a NullPointerException.
                        CCIndexPath activePath = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host).owner.getActivePath();
                        if (activePath == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }

                        Rect activeRect = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host).owner.cellRectForIndexPath(activePath, false, false);
                        // Without a cell rectangle for the active tile there is no distance to
                        // compare against, so no swap is tried.
                        if (activeRect == null) {
                            break;
                        }

                        // Stays null unless some other tile is strictly nearer to the highlight's
                        // center than the active tile is.
                        CCIndexPath closestPath = null;
                        Point moverCenter = AppLogger.getCenter(mover);
                        Point activeCenter = AppLogger.getCenter(activeRect);

                        // Calculate distance to active tile
                        double activeDistance = Math.hypot(
                                (double) (moverCenter.x - activeCenter.x),
                                (double) (moverCenter.y - activeCenter.y)
                        );
                        // minDistance tracks the nearest tile found so far and closestPath only
                        // moves to a tile that also beats activeDistance. The result is the
                        // nearest non-active tile, chosen only if it is nearer than the active
                        // one; on ties, the first in order wins. For example, with the active tile
                        // 30 px away and a neighbour 20 px away, the neighbour is chosen.
                        double minDistance = Double.MAX_VALUE;

                        // Reference to recycler and its layout manager
                        RecyclerView recycler = (RecyclerView)((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host).recyclerRef.get();
                        // Without a RecyclerView or its layout manager, no candidates are scanned
                        // and nothing is swapped.
                        CCMosaic.LayoutManager manager = (CCMosaic.LayoutManager) ((recycler != null)
                                ? recycler.getLayoutManager() : null);

                        if (manager != null) {
                            // Scan all available items to find closest match for swapping
                            for (CCIndexPath path : manager.getIndexPaths()) {
                                if (!Intrinsics.areEqual(path, ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host).owner.getActivePath())) {

                                    Rect pathRect = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host).owner.cellRectForIndexPath(path, false, false);
                                    if (pathRect == null) {
                                        // Paths without a cell rectangle are skipped.
                                        continue;
                                    }

                                    Point candidateCenter = AppLogger.getCenter(pathRect);
                                    double newDist = Math.hypot(
                                            (double) (moverCenter.x - candidateCenter.x),
                                            (double) (moverCenter.y - candidateCenter.y)
                                    );

                                    // Track the nearest tile; it becomes the candidate only if nearer than the active tile
                                    if (newDist < minDistance) {
                                        if (newDist < activeDistance) {
                                            closestPath = path;
                                        }
                                        minDistance = newDist;
                                    }
                                }
                            }

                            // If a better swap path was found
                            if (closestPath != null) {
                                // Prepare animation mode and reset states
                                CameraGridViewAdapter.CameraGridLayoutManager target = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host).owner;
                                // ANIMATION_MODE_MOVE makes later move events store their delta
                                // and stop early while the swap animates. Progress restarts at 0
                                // so the 0 to 1 animation below covers the whole swap.
                                target.animationMode = CameraGridViewAdapter.AnimationMode.ANIMATION_MODE_MOVE;
                                target.setPinchProgress(0.0f);
                                ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host).owner.pathPairs.clear();

                                // Pair the previous drop path with the target path if they differ
                                CameraGridViewAdapter.CameraGridLayoutManager owner1 = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host).owner;
                                // pathPairs is rebuilt from scratch for each swap, in order: an
                                // optional dropPath to targetPath pair, then active to closest,
                                // then closest to pending.
                                if (owner1.dropPath != null && !Intrinsics.areEqual(owner1.dropPath, owner1.targetPath)) {
                                    CameraGridViewAdapter.IndexPathPair dropRevert = new CameraGridViewAdapter.IndexPathPair();
                                    CameraGridViewAdapter.CameraGridLayoutManager owner2 = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host).owner;
                                    dropRevert.fromPath = owner2.dropPath;
                                    dropRevert.toPath = owner2.targetPath;
                                    owner2.pathPairs.add(dropRevert);
                                }

                                // Pair the active path with the closest path
                                CameraGridViewAdapter.IndexPathPair swapStart = new CameraGridViewAdapter.IndexPathPair();
                                // For example, with active row 3, closest row 4 and pending row 3,
                                // the pairs are 3 to 4 and 4 to 3.
                                swapStart.fromPath = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host).owner.getActivePath();
                                swapStart.toPath = closestPath;
                                ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host).owner.pathPairs.add(swapStart);

                                // Pair the closest path with the pending path
                                CameraGridViewAdapter.IndexPathPair swapReturn = new CameraGridViewAdapter.IndexPathPair();
                                swapReturn.fromPath = closestPath;
                                // The displaced tile is sent to pendingPath, the path stored when
                                // the long press began.
                                swapReturn.toPath = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host).owner.pendingPath;
                                ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host).owner.pathPairs.add(swapReturn);

                                // Disable the gesture helper
                                if (((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host).owner.gestureHelper != null) {
                                    ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host).owner.gestureHelper.enabled = false;
                                }

                                // Start pinch animation progress
                                CameraGridViewAdapter.CameraGridLayoutManager animator = ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host).owner;
                                float currentProgress = animator.getPinchProgress();
                                // Animates the current progress, 0 after the reset above, to 1
                                // over 100 ms; PinchSwapCallback receives the chosen path.
                                animator.animateProgress(currentProgress, 1.0f, 100L, new PinchSwapCallback((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host, closestPath));
                            }
                        }


                        // Moves that produce no swap still end here.
                        break;

                    // The lifting or cancelling event ends the drag whether or not the highlight
                    // was built.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Call host callback to finalize movement
                        if (host == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        ((CameraGridViewAdapter.CameraGridLayoutManager.LongPressCallback) host).onLongPressEnd();
                        // Back to NONE, so the next gesture goes through the detectors in
                        // onInterceptTouchEvent again.
                        state = GestureState.NONE;
                        break;


                }
        }
    }

    /**
     * Left empty, so child requests to disallow interception are ignored and this listener keeps
     * seeing events and tracking state.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * A null mode ends in a NullPointerException and leaves state unchanged.
     */
    public final void setTouchMode(GestureState mode) {
        if (mode == null) {
            Intrinsics.checkNotNullParameter(mode, "<set-?>");
            throw null;
        }
        // Takes effect on the next check; no callbacks run here.
        this.state = mode;
    }

}
