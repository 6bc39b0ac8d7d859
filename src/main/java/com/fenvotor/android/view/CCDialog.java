/*
 * A bordered, rounded CCView used as dialog content, whose dismissal goes through an AppDialogs
 * controller that the caller assigns to dialogController. DialogButton builds a styled button
 * that, when clicked, asks its owning CCDialog to dismiss, if canDismiss allows it, and then
 * passes the button's extras map to its ResultListener. The click handler reaches the button only
 * through a weak reference, and the button reaches the dialog only through one too. The owner
 * field must therefore be set for a click to do anything.
 */
package com.fenvotor.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;

import app.dialog.AppDialogs;

import app.log.AppLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class CCDialog extends CCView
{
    /**
     * Supplies the platform Dialog; setOnDismissListener does nothing while this is null.
     */
    public AppDialogs dialogController = null;

    public CCDialog(Context context) { this(context, null); }
    public CCDialog(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public CCDialog(Context context, AttributeSet attrs, int themeAttr) { super(context, attrs, themeAttr); }

    /**
     * A subclass returning false keeps the dialog open when a DialogButton is clicked, and that
     * button's callback then does not run.
     */
    public boolean canDismiss() { return true; }

    public void dismiss()
    {
        dismissWithListener(null);
    }

    /**
     * dialogController must be set before this is called; the listener runs once the dismissal
     * is done (DialogFragment.dismiss clears a listener set on the underlying Dialog).
     */
    public void dismissWithListener(DialogInterface.OnDismissListener listener)
    {
        // The Dialog is read before dismissing so the listener can still be handed it after the
        // controller has dismissed.
        AppDialogs controller = dialogController;
        Dialog dialog = controller.getDialog();

        controller.dismiss();

        // With no Dialog yet, the listener is dropped and the fragment is only dismissed.
        if(listener != null && dialog != null)
        {
            listener.onDismiss(dialog);
        }
    }

    /**
     * Attaches the listener to the underlying Dialog without dismissing it, so it runs whenever the
     * dialog later closes; dropped when there is no Dialog yet.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener)
    {
        Dialog dialog = dialogController != null ? dialogController.getDialog() : null;
        if(dialog != null)
        {
            dialog.setOnDismissListener(listener);
        }
    }

    @Override public int layoutRes() { return 0;  }

    @Override
    public void initialize(Configuration config)
    {
        super.initialize(config);

        setBorderColor(BorderColor());
        // Sizes scale with density and UIMULTIPLIER: at density 2 and multiplier 1, the border is
        // 3 * 2 = 6 px and the corner radius 10 * 2 = 20 px; casts truncate fractions.
        setBorderWidth((int)(UIMULTIPLIER() * (3 * getScreenDensity())));
        setCornerRadius((int)(UIMULTIPLIER() * (10 * getScreenDensity())));
        setBackgroundColor(BGColor());
    }

    /**
     * A button whose click dismisses its owner dialog and then reports its extras map through
     * callback.
     */
    public static class DialogButton extends CCButton
    {
        /**
         * Handed as-is to callback.onResult on click, so callers put any result values here before
         * the click.
         */
        public HashMap<String, Object> extras = new HashMap<String, Object>();
        public ResultListener          callback = null;
        public String                  actionKey;
        /**
         * Held weakly so a button does not keep its dialog alive; it must be set after create, or
         * clicks are ignored.
         */
        public WeakReference<CCDialog> owner;

        public DialogButton(Context context)
        {
            super(context, null, 0);
        }

        public static DialogButton create(Context context, String actionKey, String actionLabel, ResultListener callback)
        {
            DialogButton button = null;
            // Any exception during setup is logged, and create returns the button as far as it was
            // built, or null if construction itself threw.
            try {
                // Wrapping the context in the button text style applies that style to the new
                // button.
                button = new DialogButton(new ContextThemeWrapper(context, ButtonTextStyle()));
                button.setGravity(Gravity.CENTER);
                button.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                skin(button, BorderColor(), CornerRadius(), 0, 0);
                button.actionKey = actionKey;
                button.callback = callback;
                button.setText(actionLabel);
                resizeText(button, 16);

                // The listener reaches the button only through this weak reference, so a click
                // after the button is collected does nothing.
                final WeakReference<DialogButton> weakButton = new WeakReference<DialogButton>(button);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final DialogButton clicked = weakButton.get();
                        if(clicked != null && clicked.owner != null)
                        {
                            CCDialog dialog = clicked.owner.get();
                            if(dialog != null && dialog.canDismiss())
                            {
                                // The callback runs only after the dismissal, and only when
                                // dismissWithListener finds a Dialog to pass to the listener.
                                dialog.dismissWithListener(new DialogInterface.OnDismissListener()
                                {
                                    @Override public void onDismiss(DialogInterface dialogInterface)
                                    {
                                        clicked.callback.onResult(clicked.extras);
                                    }
                                });
                            }
                        }
                    }
                });
            } catch(Exception ex) {
                AppLogger.debug("DEBUG_LOG", ex.getMessage());
            }
            return button;
        }
    }


    public static class StringPair
    {
        public String   first;
        public String   second;
        public StringPair(String k, String v) { first = k; second = v; }
    }

    /**
     * Receives the clicked DialogButton's extras map after its dialog is dismissed.
     */
    public interface ResultListener
    {
        void onResult(HashMap<String, Object> map);
    }

}
