package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.image.request.CameraController;
import app.image.request.HttpRequest;
import app.image.request.LoaderContext;
import app.image.request.RequestManager;
import app.image.request.load.resource.bitmap.CacheStrategy;
import app.image.request.load.resource.bitmap.ImageTransform;
import app.image.request.load.resource.drawable.TransitionOptions;
import app.image.request.options.RequestOptions;
import app.image.request.options.transition.CrossFadeFactory;
import app.image.request.util.NasHostnameVerifier;

import com.fenvotor.android.FenvotorApplication;

import app.log.AppLogger;

/**
 * View that loads the animated image in gifResId into its inner image view with a 300 ms
 * cross-fade.
 */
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
        loadGif();
    }

    public void setGif(int resId)
    {
        gifResId = resId;
        loadGif();
    }

    public final void loadGif()
    {
        // Before initialize the image view is null, so setGif only records the id and initialize
        // loads it later.
        if(imageView != null)
        {
            RequestOptions options = new RequestOptions().applyStrategy(CacheStrategy.DEFAULT, new ImageTransform(), true);
            HttpRequest builder = RequestManager.with(FenvotorApplication.instance).load(gifResId);
            CameraController transition = new TransitionOptions();

            final int transitionLength = 300;
            CrossFadeFactory factory = new CrossFadeFactory(transitionLength, false);
            AppLogger.checkNotNull(factory, "Argument must not be null");
            transition.factory = factory;
            builder.transition(transition);
            builder.apply(options);

            ImageView target = imageView;
            NasHostnameVerifier.verify();
            AppLogger.checkNotNull(target, "Argument must not be null");

            // adapt the request options to the image view's scale type
            RequestOptions targetOptions = builder.options;
            // When options allow transforms and flag 2048 is clear, a copy is adjusted for the
            // scale type so the shared builder options stay unchanged.
            if(!targetOptions.isSet(2048) && targetOptions.transformAllowed && target.getScaleType() != null)
            {
                switch(target.getScaleType())
                {
                    case CENTER_CROP:
                        targetOptions = targetOptions.clone().applyCenterCrop();
                        break;
                    case CENTER_INSIDE:
                    // FIT_XY uses center-inside scaling as well.
                    case FIT_XY:
                        targetOptions = targetOptions.clone().applyCenterInside();
                        break;
                    case FIT_CENTER:
                    case FIT_START:
                    case FIT_END:
                        targetOptions = targetOptions.clone().applyFitCenter();
                        break;
                    default:
                        break;
                }
            }

            LoaderContext loaderContext = builder.context;
            Class resourceClass = builder.resourceClass;
            builder.into(loaderContext.targetFactory.buildTarget(target, resourceClass), null, targetOptions);
        }
    }
}
