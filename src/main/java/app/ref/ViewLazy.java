/*
 * Kotlin no-argument function that looks up viewId under the held view each time it is invoked,
 * returning null when no such view exists.
 */
package app.ref;

import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewLazy extends Lambda implements Function0 {
    public final View view;
    public final int viewId;

    public Object invoke() {
        return this.view.findViewById(this.viewId);
    }

    public ViewLazy(View view, int viewId) {
        super(0);
        this.view = view;
        this.viewId = viewId;
    }
}
