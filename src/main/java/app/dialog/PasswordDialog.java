/*
 * Shows a password prompt whose OK button stays disabled and half transparent until the field
 * holds text, and reports the outcome through PasswordCallback. initialize finds the views and
 * wires the listeners. setContent writes to the title and description views that initialize
 * assigns, so it must run after initialize. The indicator button dismisses the dialog and reports
 * (false, ""); the OK button dismisses it and reports (true, field text).
 */
package app.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCDialog;
import com.fenvotor.android.view.CCEditText;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;

import java.lang.ref.WeakReference;

public class PasswordDialog extends CCDialog
{
    public interface PasswordCallback
    {
        /**
         * submitted is false, with an empty string, when the indicator button closed the dialog.
         */
        void onComplete(boolean submitted, String password);
    }

    public CCTextView title;
    public CCTextView description;
    public CCEditText passwordField;
    public CCButton okButton;
    /**
     * Set only by setContent; while it is null, both button handlers dismiss without reporting
     * anything.
     */
    public PasswordCallback callback;

    public PasswordDialog(Context context)
    {
        super(context, null, 0);
    }

    public void setContent(String titleText, String descriptionText, PasswordCallback callback)
    {
        this.title.setText(titleText);
        this.description.setText(descriptionText);
        // An empty description is set to GONE, so it takes no space in the layout.
        if (this.description.getText().toString().length() <= 0)
            this.description.setVisibility(View.GONE);

        this.callback = callback;
    }

    @Override
    public void initialize(Configuration systemConfig)
    {
        super.initialize(systemConfig);

        this.title = (CCTextView) findViewById(ViewIds.title);
        this.description = (CCTextView) findViewById(ViewIds.description);
        final CCButton indicatorButton = (CCButton) findViewById(ViewIds.indicator);
        this.okButton = (CCButton) findViewById(ViewIds.okButton);
        this.passwordField = (CCEditText) findViewById(ViewIds.password);
        View line = findViewById(ViewIds.line);

        // Starts disabled because the field is empty when the dialog opens; the watcher below
        // turns it on once text appears.
        this.okButton.setEnabled(false);
        this.okButton.setAlpha(0.5f);

        this.passwordField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (passwordField.getText() != null)
                {
                    // If getText() returns null, the enabled state is left as it was.
                    okButton.setEnabled(passwordField.getText().toString().length() > 0);
                }

                // Alpha follows the enabled state: typing "a" gives 1, and deleting it again gives
                // 0.5.
                okButton.setAlpha((okButton.isEnabled()) ? 1f : 0.5f);
            }
        });

        this.title.setTextColor(CCView.BodyTextColor());
        this.description.setTextColor(CCView.BodyTextColor());
        line.setBackgroundColor(CCView.BorderColor());

        // The click handlers read the callback through this weak reference and skip the call if
        // the reference has been cleared.
        final WeakReference< PasswordDialog > dialogRef = new WeakReference< >(this);
        indicatorButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismisses first, so the callback runs after the dialog has started closing.
                PasswordDialog.this.dismiss();
                if (dialogRef.get() != null && dialogRef.get().callback != null)
                    dialogRef.get().callback.onComplete(false, "");
            }
        });

        this.okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PasswordDialog.this.dismiss();
                // A null field text means nothing is reported, even though the dialog has already
                // been dismissed.
                if (dialogRef.get() != null && dialogRef.get().callback != null && PasswordDialog.this.passwordField.getText() != null)
                    dialogRef.get().callback.onComplete(true, PasswordDialog.this.passwordField.getText().toString());
            }
        });
    }

    @Override
    public int layoutRes()
    {
        return LayoutIds.cc_password_dialog;
    }
}
