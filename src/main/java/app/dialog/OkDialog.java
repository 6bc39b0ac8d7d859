/*
 * Shows a dialog with a title, a description and a single button. showOkDialog builds the dialog
 * and calls initialize to look up and style the views. It then calls bindContent to fill them and
 * hands the dialog to AppDialogs.callbacks for display. Pressing the button always dismisses the
 * dialog first and then runs the optional listener stored in clickListener.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import app.base.BaseActivity;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCDialog;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;

public class OkDialog extends CCDialog {
    public CCButton actionButton;
    public CCTextView descriptionView;
    public View.OnClickListener clickListener;
    public CCTextView titleView;

    public interface ResultCallback {
        void onResult(boolean result);
    }

    public OkDialog(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize(final Configuration config) {
        super.initialize(config);
        // These lookups cast without checks, so the layout from layoutRes must contain these IDs
        // with these exact view types, or a ClassCastException or NullPointerException follows.
        this.titleView = (CCTextView)this.findViewById(ViewIds.title);
        this.descriptionView = (CCTextView)this.findViewById(ViewIds.description);
        this.actionButton = (CCButton)this.findViewById(ViewIds.indicator);
        final View lineView = this.findViewById(ViewIds.line);
        CCView.resizeText(this.titleView, 20);
        CCView.resizeHeight(lineView, 4);
        this.titleView.setTextColor(CCView.BodyTextColor());
        this.descriptionView.setTextColor(CCView.BodyTextColor());
        CCView.resizeText(this.descriptionView, 16);
        lineView.setBackgroundColor(CCView.BorderColor());
        // clickListener is read when the click happens, not when the listener is attached, so a
        // later bindContent call can still replace it.
        this.actionButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Dismissal is requested before the caller's listener runs, so the listener cannot
                // keep the dialog open by returning early.
                OkDialog.this.dismiss();
                if (OkDialog.this.clickListener != null) {
                    OkDialog.this.clickListener.onClick(view);
                }
            }
        });
        CCView.skin(this.actionButton, CCView.BorderColor(), CCView.CornerRadius(), 0, 0);
        CCView.resizeText(this.actionButton, 16);
    }

    @Override
    public int layoutRes() {
        return LayoutIds.cc_ok_dialog;
    }

    /**
     * Must be called after initialize, because it writes into the views found there; passing a
     * null clickListener leaves a button that only dismisses.
     */
    public void bindContent(String title, String description, View.OnClickListener clickListener, String btnTitle) {
        this.titleView.setText(title);
        this.descriptionView.setText(description);
        this.clickListener = clickListener;
        this.actionButton.setText(btnTitle);
    }

    /**
     * The button label is always the OK string; the listener is optional. Returns the dialog, so a
     * caller may dismiss it.
     */
    public static OkDialog showOkDialog(final BaseActivity activity, String title, String description, View.OnClickListener clickListener) {
        final String okStr = activity.getString(StringResources.label_alert_ok);
        // The dialog is created with no attributes and a default style of 0, then initialized with
        // a null configuration before content is bound.
        OkDialog dialog = new OkDialog(activity, null, 0);
        dialog.initialize(null);
        dialog.bindContent(title, description, clickListener, okStr);
        AppDialogs.callbacks.show(activity.getSupportFragmentManager(),dialog);
        return dialog;
    }
}
