/*
 * A full-screen overlay that shows a looping GIF in a dark rounded box, optionally over a dimmed
 * background, and consumes every touch while it is attached. getOrCreate adds at most one spinner
 * to a parent, reusing the first child spinner it finds, and fades the new one in. showSpinner
 * later schedules that spinner's removal after a delay, fading the content out first when
 * animated. The busy flag lets removal be scheduled only once per spinner, and initialize must run
 * before use because it finds the child views that the fades and custom content use.
 */
package com.fenvotor.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ids.Drawables;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.ref.AppUtils;

import java.lang.ref.WeakReference;

public class CCDialogSpinner extends CCView
{
    public ConstraintLayout   contentLayout = null;
    public ConstraintLayout   dialogLayout = null;

    public FontFitTextView    labelView = null;
    public FontFitTextView    descriptionView = null;
    /**
     * Read only in initialize, so it must be set before initialize runs; the boolean constructor
     * sets it before getOrCreate initializes.
     */
    public Boolean            dimBackground = true;

    public enum ContentMode  { NONE, CUSTOM }

    public enum AnimationType   { NONE, FADE }
    public AnimationType        animationType;

    public ConstraintLayout     customViewContainer = null;
    /**
     * Set once showSpinner has scheduled removal; later showSpinner calls on the same spinner
     * return it without scheduling again.
     */
    public boolean              busy = false;


    @Override public int layoutRes() { return LayoutIds.cc_spinner; }
    public CCDialogSpinner(Context context) { this(context, null); }

    public CCDialogSpinner(@NonNull Context context, boolean bDimBackground)
    {
        this(context, null);
        dimBackground = bDimBackground;
    }
    public CCDialogSpinner(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public CCDialogSpinner(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        AnimationType animation = AnimationType.NONE;
        ContentMode mode = ContentMode.NONE;
        busy = false;
    }

    /**
     * Builds a new, initialized CCGif showing the camera GIF; initialize installs it as the
     * default custom content.
     */
    public CCGif getGIFView()
    {
        CCGif view = new CCGif(getContext());
        view.initialize(null);
        view.setGif(Drawables.camera_icon_gif);
        return view;
    }

    /**
     * A non-null view is added filling the container, next to any views already there; null
     * removes every child. Before initialize finds the container, this does nothing.
     */
    public void setCustomView(@Nullable View view)
    {
        if(customViewContainer != null)
        {
            if(view != null)
            {
                view.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
                customViewContainer.addView(view);
            } else {
                customViewContainer.removeAllViews();
            }
        }
    }

    /**
     * Scans only direct children and returns the first spinner, or null when there is none.
     */
    public static CCDialogSpinner findSpinner(@NonNull ViewGroup parent)
    {
        CCDialogSpinner spinner = null;
        int count = parent.getChildCount();
        for(int i = 0; i < count; ++i)
        {
            View v = parent.getChildAt(i);
            if(v instanceof CCDialogSpinner)
            {
                spinner = (CCDialogSpinner)v;
                break;
            }
        }
        return spinner;
    }

    /**
     * Schedules removal of the spinner already under parent rather than adding one. For example, a
     * delay of 1.5 waits 1500 ms, then fades for 300 ms when type is not NONE. Returns null when
     * the parent has no spinner.
     */
    public static CCDialogSpinner showSpinner(@NonNull final ViewGroup parent, final AnimationType type, final float delay, final DoneCallback done)
    {
        CCDialogSpinner spinner = findSpinner(parent);
        if(spinner != null && !spinner.busy)
        {
            spinner.busy = true;
            spinner.animationType = type;
            spinner.hideAfter(type != AnimationType.NONE, delay, parent, done);
        }
        return spinner;
    }

    /**
     * An existing spinner is returned untouched: type, customView and dimBackground apply only
     * when a new one is created. A non-null customView is added alongside the default GIF.
     */
    public static CCDialogSpinner getOrCreate(@NonNull ViewGroup parent, AnimationType type, @Nullable View customView, boolean dimBackground)
    {
        CCDialogSpinner spinner = findSpinner(parent);
        if(spinner == null)
        {
            spinner = new CCDialogSpinner(parent.getContext(), dimBackground);
            // initialize must come before setCustomView, because it finds the container the custom
            // view is added to.
            spinner.initialize(null);

            ContentMode mode = ContentMode.CUSTOM;
            if(customView != null)
            {
                spinner.setCustomView(customView);
            }

            parent.addView(spinner);
            spinner.fadeIn(type != AnimationType.NONE);
        }

        return spinner;
    }

    /**
     * 300 ms when animated, otherwise 0, which fadeView treats as finishing at once.
     */
    public final int fadeDuration(boolean animate)
    {
        return animate ? 300 : 0;
    }

    /**
     * A duration of 0 or less runs the callback immediately with no animation; otherwise the
     * callback runs from onAnimationEnd. clearAnimation first stops any fade still running on the
     * view.
     */
    public final void fadeView(View view, final int duration, float start, float end, final DoneCallback callback)
    {
        if(duration <= 0)
        {
            callback.run();
        } else if(view != null) {
            view.clearAnimation();
            AlphaAnimation anim = new AlphaAnimation(start, end);
            anim.setDuration(duration);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) {
                    callback.run();
                }
            });
            view.startAnimation(anim);
        }
    }

    // after the delay, fade out the content and remove the spinner from its parent
    public void hideAfter(final boolean fadeOut, float interval, final ViewGroup parent, final DoneCallback doneCallback)
    {
        // The delayed task holds the spinner only weakly, so a spinner collected before the delay
        // ends gets no fade or removal.
        final WeakReference<CCDialogSpinner> weakSpinner = new WeakReference<>(this);

        // Seconds become whole milliseconds by truncation, so 0.25 gives 250 ms and 0.0004 gives
        // 0.
        AppUtils.INSTANCE.runOnMainThreadDelayed(new AppUtils.Callback() {
            @Override public void run() {
                final CCDialogSpinner spinner = weakSpinner.get();
                if(spinner != null)
                {
                    fadeView(spinner.contentLayout, spinner.fadeDuration(fadeOut), 1,0, new DoneCallback() {
                        @Override public void run() {
                            CCDialogSpinner spinner = weakSpinner.get();
                            if(spinner != null) {
                                // doneCallback runs only after the spinner is removed from parent,
                                // and only if the spinner still exists at that point.
                                parent.removeView(spinner);
                                if (doneCallback != null)
                                    doneCallback.run();
                            }
                        }
                    });
                }
            }
        }, (int)(interval * 1000));
    }

    public void fadeIn(boolean animate)
    {
        // Fades the content alpha from 0 to 1; fadeView calls the callback even when the duration
        // is 0, so an empty one is passed.
        fadeView(contentLayout, animate ? 300 : 0, 0,1, new DoneCallback(){ public void run(){}});
    }

    @Override
    public void initialize(Configuration config)
    {
        super.initialize(config);

        labelView = findViewById(ViewIds.labelText);
        descriptionView = findViewById(ViewIds.description);
        contentLayout = findViewById(ViewIds.contentView);
        dialogLayout = findViewById(ViewIds.dialogView);

        customViewContainer = contentLayout.findViewById(ViewIds.customViewContainer);
        setCustomView(getGIFView());

        if(dimBackground)
        {
            // 35% black: (int)(0.35 * 255) = 89 alpha.
            int fadeColor = Color.argb((int)(0.35f * 255), 0,0,0);
            skin(contentLayout, fadeColor, 0, 0, 0);
        }
        // The box is 70% black: (int)(0.7 * 255) = 178 alpha, drawn with corners 1.25 times the
        // standard radius.
        int boxColor = Color.argb((int)(0.7f * 255), 0,0,0);
        skin(dialogLayout, boxColor, CornerRadius(1.25f), 0, 0);

        labelView.setTextColor(Color.WHITE);
        descriptionView.setTextColor(Color.WHITE);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(params);

        contentLayout.setOnTouchListener(new OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override public boolean onTouch(View view, MotionEvent event)
            {
                // Consuming every touch keeps views beneath the overlay from receiving input while
                // the spinner is shown.
                return true;
            }
        });
    }

    public static interface DoneCallback
    {
        void run();
    }
}
