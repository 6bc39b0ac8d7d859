/*
 * Kotlin no-argument function that looks up viewId in the held activity each time it is invoked;
 * nothing is cached, so every call repeats the search.
 */
package app.ref;

import android.app.Activity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActivityViewLazy extends Lambda implements Function0 {
    public final Activity activity;
    public final int viewId;

    public Object invoke() {
        return this.activity.findViewById(this.viewId);
    }

    public ActivityViewLazy(Activity activity, int viewId) {
        super(0);
        this.activity = activity;
        this.viewId = viewId;
    }
}
