/*
 * A CCView holding an ImageView into which Glide loads the GIF resource id, fitted centered with a
 * 300 ms cross-fade. Loading happens on initialize and again on each setGif.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.fenvotor.android.FenvotorApplication;

public class CCGif extends CCView
{
    public ImageView imageView;
    public int gifResId;

    @Override
    public int layoutRes() { return LayoutIds.cc_gif; }

    public CCGif(Context context) { this(context, null); }
    public CCGif(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public CCGif(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    public void initialize(Configuration config)
    {
        super.initialize(config);
        imageView = findViewById(ViewIds.gif_internal);
        // Loading here picks up an id stored by setGif before initialize, since setGif alone skips
        // loading until imageView exists.
        loadGif();
    }

    public void setGif(int resId)
    {
        gifResId = resId;
        loadGif();
    }

    public final void loadGif()
    {
        if(imageView != null)
        {
            final int transitionLength = 300;
            // The request is bound to the application instance, so Glide ties it to the
            // application lifecycle rather than to this view's activity.
            Glide.with(FenvotorApplication.instance).load(gifResId).apply(new RequestOptions().fitCenter())
                    .transition(DrawableTransitionOptions.withCrossFade(transitionLength)).into(imageView);
        }
    }
}
