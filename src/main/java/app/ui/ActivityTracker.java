package app.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.base.BaseActivity;
import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.controller.activity.settings.CameraGroupDetailActivity.LabelActions.LabelApplier;

/**
 * Registered as lifecycle callbacks; keeps the application's task and analytics fields in step
 * with which activity is being created, resumed or paused.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public final FenvotorApplication application;

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onActivityStarted(Activity activity) {
    }

    /**
     * onActivityCreated triggers when every activity that is launched within the application is created.
     * If the application holds a pending task, the created activity is handed to it and the task is cleared.
     * @param activity The Activity that was created.
     * @param savedInstanceState The previous state if Activity is recovering else {@code null}.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The pending task runs at most once, on the first activity created after it was set. It
        // is cleared only after apply returns.
        if(application.task != null) {
            BaseActivity ob = (BaseActivity) activity;
            LabelApplier labelApplier = (LabelApplier) application.task;
            labelApplier.apply(ob);
            application.task = null;
        }
    }

    public void onActivityPaused(Activity activity) {
        // Cleared on pause so the field never keeps pointing at an activity that is no longer in
        // the foreground.
        application.analytics = null;
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityResumed(Activity activity) {
        // Every resumed activity must be a BaseActivity, or this cast throws.
        application.analytics = (BaseActivity) activity;
    }

    public ActivityTracker(FenvotorApplication application) {
        this.application = application;
    }
}
