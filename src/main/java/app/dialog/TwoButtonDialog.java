/*
 * Extends OkDialog with a confirming OK button and an optional hint line, and reports true for OK
 * or false for cancel through ResultCallback. The constructor runs initialize to find and style
 * the OK button and hint views, then bind, which fills them in. bind uses those views, so it must
 * come after initialize. Cancel handling goes through bindContent, which receives a listener
 * holding the callback from that bind call.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import app.base.BaseActivity;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.log.AppLogger;

import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconTextView;

public class TwoButtonDialog extends OkDialog
{
    public CCButton okButton;
    /**
     * The OK handler reads this field when clicked, so it calls whichever callback the latest bind
     * stored.
     */
    public ResultCallback callback;
    public IconTextView hintIcon;
    public CCTextView  hintText;

    public static void show(final BaseActivity activity, final String title, final String description, final String hint, final ResultCallback callback, final String cancelButtonText, final String okButtonText)
    {
        AppDialogs.callbacks.show(activity.getSupportFragmentManager(), new TwoButtonDialog(activity, title, description, hint, callback, cancelButtonText, okButtonText));
    }

    public TwoButtonDialog(Context context, final String title, final String description, final String hint, final ResultCallback callback, final String cancelButtonText, final String okButtonText)
    {
        super(context, null, 0);
        initialize(null);

        bind(title, description, hint,callback, cancelButtonText, okButtonText);
    }

    public void bind(final String title, final String description, final String hint, final ResultCallback callback, final String cancelButtonText, final String okButtonText)
    {
        // This listener holds the callback passed to this bind call, not the field, and reports
        // false only when that callback is non-null.
        super.bindContent(title, description, new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (callback != null)
                {
                    callback.onResult(false);
                }
            }
        }, cancelButtonText);

        okButton.setText(okButtonText);

        // A null hint hides both the icon and the text, while an empty string still shows them.
        if (hint != null)
        {
            hintIcon.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(hint);
        }
        else
        {
            hintIcon.setVisibility(View.GONE);
            hintText.setVisibility(View.GONE);
        }

        this.callback = callback;
    }

    @Override
    public void initialize(Configuration systemConfig)
    {
        super.initialize(systemConfig);

        this.okButton = (CCButton) findViewById(ViewIds.okButton);
        CCView.resizeHeight(findViewById(ViewIds.percentRelativeLayout), 50);
        final CCButton okButton = this.okButton;
        okButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Dismisses first and then reports true, if a callback is set.
                TwoButtonDialog.this.dismiss();
                ResultCallback callback = TwoButtonDialog.this.callback;
                if (callback != null)
                {
                    callback.onResult(true);
                }
            }
        });
        CCView.resizeText(this.okButton, 16);
        // Styles the OK button with the border color and corner radius.
        CCView.skin(this.okButton, CCView.BorderColor(), CCView.CornerRadius(), 0, 0);

        this.hintIcon = (IconTextView) findViewById(ViewIds.hintIcon);
        this.hintText = (CCTextView) findViewById(ViewIds.hint);

        // The hint icon and text share the body text color at 80 percent opacity.
        int textColor = AppLogger.withAlpha(CCView.BodyTextColor(), 0.8f);
        this.hintIcon.setTextColor(textColor);
        this.hintText.setTextColor(textColor);
    }

    @Override
    public int layoutRes()
    {
        return LayoutIds.cc_two_button_dialog;
    }
}
