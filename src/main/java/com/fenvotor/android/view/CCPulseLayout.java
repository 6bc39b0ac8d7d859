/*
 * Draws an expanding, fading ripple in which each pulse is a full-size child view painting one
 * circle that is scaled from 0 to 3.5 and faded from 1 to 0. Styled attributes set the pulse
 * count, duration, repeat count, color and interpolator. startPulse adds one batch of pulses whose
 * animators run together in a single AnimatorSet, with start delays staggered across the duration,
 * and onMeasure computes the shared center and radius that every PulseView's onDraw reads. Another
 * startPulse call marks the earlier batches' animators as active, and PulseAnimatorListener
 * retires those at their next repeat and removes their views. stopPulse, which also runs on
 * detach, cancels and removes everything.
 */
package com.fenvotor.android.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import app.ids.Styleables;
import app.ref.WeakRef;

import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class CCPulseLayout extends RelativeLayout {

    /**
     * Pulse color used when the pulse_color attribute is absent.
     */
    public static final int DEFAULT_COLOR =  Color.rgb(0, 116, 193);
    public int pulseCount;
    public int pulseDuration;
    public int repeatCount;
    public int color;
    public float centerX;
    public float centerY;
    public float radius;
    public int interpolator;
    /**
     * Pulse views currently attached by addPulses; a retiring listener or stopPulse removes them
     * again.
     */
    public final List<View> pulseViews = new ArrayList<>();
    /**
     * Holds one AnimatorSet per startPulse call; a set is dropped when it ends or is cancelled
     * with none of its animators still in activeAnimators.
     */
    public ArrayList<AnimatorSet> animatorSets = new ArrayList<>();
    /**
     * Animators of earlier batches that should stop at their next repeat; collectActiveAnimators
     * fills it at the start of startPulse.
     */
    public final List<Animator> activeAnimators = new ArrayList<>();

    /**
     * Full-size child that fills a circle with the shared paint at the layout's center and radius,
     * so scaling and fading the view animates the circle.
     */
    public class PulseView extends View {
        public Paint paint;

        public PulseView(final Context context, final Paint paint) {
            super(context);
            this.paint = paint;
        }

        @Override
        public void onDraw(Canvas canvas) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }

    public class PulseAnimatorListener extends AnimatorListenerAdapter {
        /**
         * Weak reference to the pulse view. It is set to null once the view has been removed, so
         * that the three animators sharing this listener remove the view only once.
         */
        public WeakRef<View> viewRef;

        public PulseAnimatorListener(View view) {
            viewRef = new WeakRef<View>(view);
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            // The set is null when it is no longer tracked, and removeIfFinished ignores null.
            removeIfFinished(findAnimatorSet(animation));
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            Logger.log("DEBUG_LOG", "onAnimationRepeat");
            // Only animators from an earlier batch are retired, while those of the newest batch
            // keep repeating. A repeat count of 0 stops further repeats, so this animator ends
            // after its current cycle, and onAnimationEnd can then drop its set.
            if (activeAnimators.contains(animation)) {
                ((ObjectAnimator) animation).setRepeatCount(0);
                if (viewRef != null) {
                    View v = viewRef.get();
                    if (v != null) {
                        removeView(v);
                        pulseViews.remove(v);
                        viewRef = null;
                    }
                }
                // Removing each animator lets removeIfFinished drop the set once its last retiring
                // animator has ended.
                activeAnimators.remove(animation);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            removeIfFinished(findAnimatorSet(animation));
        }

        /**
         * Returns the set that holds this animator, or null when no tracked set does; the break
         * leaves only the inner loop.
         */
        public final AnimatorSet findAnimatorSet(Animator animation) {
            AnimatorSet result = null;
            for (AnimatorSet set : animatorSets) {
                for (Animator child : set.getChildAnimations()) {
                    if (child == animation) {
                        result = set;
                        break;
                    }
                }
            }
            return result;
        }
    }

    public CCPulseLayout(Context context) {
        this(context, null, 0);
    }

    public CCPulseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CCPulseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, Styleables.Pulsator4Droid, 0, 0);

        // Defaults for missing attributes: four pulses of 1500 ms, repeat 0 (which means forever),
        // and linear motion.
        pulseCount = 4;
        pulseDuration = 1500;
        repeatCount = 0;
        color = DEFAULT_COLOR;
        interpolator = 0;

        try {
            pulseCount = a.getInteger(Styleables.Pulsator4Droid_pulse_count, pulseCount);
            pulseDuration = a.getInteger(Styleables.Pulsator4Droid_pulse_duration, pulseDuration);
            repeatCount = a.getInteger(Styleables.Pulsator4Droid_pulse_repeat, repeatCount);
            color = a.getColor(Styleables.Pulsator4Droid_pulse_color, color);
            interpolator = a.getInteger(
                    Styleables.Pulsator4Droid_pulse_interpolator, interpolator);
        } finally {
            // The typed array is recycled even if reading an attribute throws.
            a.recycle();
        }
    }

    public int getCount() {
        return pulseCount;
    }

    public int getDuration() {
        return pulseDuration;
    }

    public int getColor() {
        return color;
    }

    /**
     * Stores the color that getColor returns, while startPulse paints with the color passed to it
     * as an argument.
     */
    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
        }
    }

    /**
     * Marks every animator of the batches started so far as active, skipping those already listed,
     * so that their listeners retire them at their next repeat.
     */
    public void collectActiveAnimators() {
        for (AnimatorSet set : animatorSets) {
            if (set != null) {
                for (Animator a : set.getChildAnimations()) {
                    if (!activeAnimators.contains(a)) {
                        activeAnimators.add(a);
                    }
                }
            }
        }
    }

    /**
     * The running batches are retired at their next repeat while a new batch painted in the given
     * color starts at once.
     */
    public synchronized void startPulse(int color) {
        collectActiveAnimators();
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        addPulses(paint);
    }

    /**
     * Drops the set from animatorSets only when none of its animators is still waiting to be
     * retired.
     */
    public final void removeIfFinished(AnimatorSet animatorSet) {
        if (animatorSet != null) {
            boolean isFound = false;
            for (Animator b : animatorSet.getChildAnimations()) {
                if (activeAnimators.contains(b)) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                animatorSets.remove(animatorSet);
            }
        }
    }

    public synchronized void stopPulse() {
        // Iterates over a copy because each cancel calls back into removeIfFinished, which removes
        // sets from animatorSets during the loop.
        for (AnimatorSet set : new ArrayList<>(animatorSets)) {
            if (set != null) {
                set.cancel();
            }
        }
        animatorSets.clear();
        for (View v : pulseViews) {
            removeView(v);
        }
        pulseViews.clear();
        // Cleared last, after the cancel callbacks above have run against the still-filled list.
        activeAnimators.clear();
    }

    /**
     * Builds one batch of pulseCount views, each with scale X, scale Y and alpha animators that
     * share one listener, and starts them together with the configured duration and interpolator.
     */
    public final void addPulses(Paint paint) {
        final LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A repeat attribute of 0 becomes -1, which is ValueAnimator's infinite repeat; any other
        // value is used as given.
        final int repeatCount = this.repeatCount == 0 ? -1 : this.repeatCount;
        List<Animator> animators = new ArrayList<>();
        // Now, create the pulse views
        for (int i = 0; i < pulseCount; i++ ){
            // Each pulse starts invisible at scale 0 and is inserted at child index i, ahead of
            // the layout's other children, so the pulses draw beneath them.
            final PulseView pv = new PulseView(getContext(), paint);
            // Initialize the view with initial scale=0 and alpha 1
            pv.setScaleX(0);
            pv.setScaleY(0);
            pv.setAlpha(1.0f);
            // Add the pulse view to the view layout
            addView(pv, i, params);
            pulseViews.add(pv);
            // Spreads the pulses evenly across one cycle with integer math: with 1500 ms and four
            // pulses the delays are 0, 375, 750 and 1125 ms.
            final long startDelay = pulseDuration * i / pulseCount;
            final PulseAnimatorListener listener = new PulseAnimatorListener(pv);
            ObjectAnimator scaleXAnimator =
                    ObjectAnimator.ofFloat(pv, "ScaleX", 0.0f, 3.5f);
            scaleXAnimator.setRepeatCount(repeatCount);
            scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleXAnimator.setStartDelay(startDelay);
            scaleXAnimator.addListener(listener);
            animators.add(scaleXAnimator);
            // Animator to scale pulse in y-direction
            ObjectAnimator scaleYAnimator =
                    ObjectAnimator.ofFloat(pv, "ScaleY", 0.0f, 3.5f);
            scaleYAnimator.setRepeatCount(repeatCount);
            scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleYAnimator.setStartDelay(startDelay);
            scaleYAnimator.addListener(listener);
            animators.add(scaleYAnimator);
            // Animator to control alpha (transparency) of the pulse
            ObjectAnimator alphaAnimator =
                    ObjectAnimator.ofFloat(pv, "Alpha", 1.0f, 0.0f);
            alphaAnimator.setRepeatCount(repeatCount);
            alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
            alphaAnimator.setStartDelay(startDelay);
            alphaAnimator.addListener(listener);
            animators.add(alphaAnimator);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // Each animator keeps its own delay and repeat count inside the set.
        animatorSet.playTogether(animators);
        Interpolator animInterpolator = null;
        // Attribute values 1, 2 and 3 choose accelerate, decelerate and accelerate-decelerate
        // motion, and any other value gives linear motion.
        switch (interpolator) {
            case 1:
                animInterpolator = new AccelerateInterpolator();
                break;
            case 2:
                animInterpolator = new DecelerateInterpolator();
                break;
            case 3:
                animInterpolator = new AccelerateDecelerateInterpolator();
                break;
            default:
                animInterpolator = new LinearInterpolator();
                break;
        }
        animatorSet.setInterpolator(animInterpolator);
        // The set's duration applies to every child animator, so each cycle lasts pulseDuration.
        animatorSet.setDuration(pulseDuration);
        animatorSet.start();
        animatorSets.add(animatorSet);
    }

    /**
     * Stops all animations and removes the pulse views when the layout leaves the window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPulse();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /*
         * Calculate the center of the animated area (i.e. the size of the
         * surrounding layout) and the radius of the pulse circle.
         * We need this when drawing the pulse.
         */
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Uses the size inside the padding. For a 400 by 300 px area the center is (200, 150) and
        // the radius 150, so a pulse at scale 3.5 reaches 525 px.
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        centerX = width * 0.5f;
        centerY = height * 0.5f;
        radius = Math.min(width, height) * 0.5f;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
