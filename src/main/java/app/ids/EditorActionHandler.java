/*
 * Runs the stored no-argument callback when a text view reports editor action 6 and then returns
 * true. Any other action runs nothing and returns false.
 */
package app.ids;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final kotlin.jvm.functions.Function0 presenter;

    public EditorActionHandler(kotlin.jvm.functions.Function0 presenter) {
        this.presenter = presenter;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        boolean z = false;
        // 6 is EditorInfo.IME_ACTION_DONE
        if (i == 6) {
            z = true;
            this.presenter.invoke();
        }
        // The key event argument is never read, and the callback's result is discarded.
        return z;
    }
}
