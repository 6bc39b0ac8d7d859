/*
 * Shows a dialog with two password fields, one submit button for each StringPair and a final
 * cancel button. The constructor stores the texts and buttons and then calls initialize.
 * initialize wires and styles the views, and setupButton adds the buttons disabled. After each
 * edit, PasswordTextWatcher copies both field values into the extras of every password-type
 * button. It enables those buttons only while both fields are non-empty. A submit button's
 * ResultListener reads those extras back and calls PasswordCallback.onSubmit with true. Cancel
 * reports false with null strings.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.base.BaseActivity;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import com.fenvotor.android.view.CCDialog;
import com.fenvotor.android.view.CCEditText;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PasswordChangeDialog extends CCDialog {
    public LinearLayout buttonContainer;
    public CCEditText confirmField;
    public List<DialogButton> buttons;
    public String descriptionText;
    public CCEditText passwordField;
    public String titleText;

    public interface PasswordCallback {
        void onSubmit(boolean result, String str, String str2, String str3);
    }

    // Enables the password buttons once both fields have text and hands them the entered values
    class PasswordTextWatcher implements TextWatcher {
        PasswordTextWatcher() {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // Both texts are re-read in full, so the extras always hold the latest pair. For
            // example, "abc" and an empty confirm field store both strings but keep the buttons
            // disabled.
            if (PasswordChangeDialog.this.passwordField.getText() != null && PasswordChangeDialog.this.confirmField.getText() != null) {
                boolean enabled = PasswordChangeDialog.this.passwordField.getText().length() > 0 && PasswordChangeDialog.this.confirmField.getText().length() > 0;
                int len = PasswordChangeDialog.this.buttonContainer.getChildCount();
                for (int i = 0; i < len; i++) {
                    // The cast holds because setupButton adds only DialogButton instances to this
                    // container.
                    DialogButton button = (DialogButton) PasswordChangeDialog.this.buttonContainer.getChildAt(i);
                    // Only buttons with the password action key are touched; the cancel button has
                    // a null key, so it stays enabled.
                    if (button.actionKey != null && button.actionKey.equals("BUTTON_TYPE_PASSWORD")) {
                        button.extras.put("PASSWORD_CHANGE_VALUE", PasswordChangeDialog.this.passwordField.getText().toString());
                        button.extras.put("PASSWORD_CONFIRM_CHANGE_VALUE", PasswordChangeDialog.this.confirmField.getText().toString());
                        button.setEnabled(enabled);
                    }
                }
            }
        }
    }

    // Sizes every button to the container's width once laid out
    class ButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        ButtonLayoutListener() {
        }

        @Override
        public void onGlobalLayout() {

            // The listener removes itself first, so it runs once per registration; setupButton
            // registers a new one each time it runs.
            PasswordChangeDialog.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            int len = PasswordChangeDialog.this.buttonContainer.getChildCount();
            for (int i = 0; i < len; i++) {
                View button = PasswordChangeDialog.this.buttonContainer.getChildAt(i);
                int width = PasswordChangeDialog.this.buttonContainer.getWidth();
                // Converts density-independent sizes to pixels. At a density of 2.0, this gives a
                // margin of 10 px and a height of 88 px.
                int marginTop = (int) (5.0f * PasswordChangeDialog.this.getResources().getDisplayMetrics().density);
                int buttonHeight = (int) (44.0f * PasswordChangeDialog.this.getResources().getDisplayMetrics().density);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, buttonHeight);
                params.setMargins(0, marginTop, 0, marginTop);
                button.setLayoutParams(params);
            }
        }
    }

    /**
     * For each pair, first is returned to the callback as the chosen entry, and second fills the
     * place where the cancel button passes its label string.
     */
    public static void showPasswordDialog(BaseActivity activity, String title, String description, List<StringPair> passwords, PasswordCallback callback) {
        ArrayList<DialogButton> buttons = new ArrayList();
        for (final StringPair pair : passwords) {
            buttons.add(DialogButton.create(activity, "BUTTON_TYPE_PASSWORD", pair.second, new ResultListener() {

                public void onResult(HashMap<String, Object> extras) {
                    // The password is read through getPasswordChangeKey and the confirmation
                    // through its literal key. Both must match the keys the text watcher writes.
                    // Both entries reach the callback unchanged.
                    callback.onSubmit(true, pair.first, (String) extras.get(PasswordChangeDialog.getPasswordChangeKey()), (String) extras.get("PASSWORD_CONFIRM_CHANGE_VALUE"));
                }
            }));
        }
        buttons.add(DialogButton.create(activity, null, activity.getString(StringResources.label_alert_cancel), new ResultListener() {

            public void onResult(HashMap<String, Object> extras) {
                // Cancel reports false with null entry and password values.
                callback.onSubmit(false, null, null, null);
            }
        }));
        // The constructor runs initialize, so the dialog is ready before it is passed to
        // AppDialogs.callbacks.
        PasswordChangeDialog dialog = new PasswordChangeDialog(activity, title, description, buttons);
        AppDialogs.callbacks.show(activity.getSupportFragmentManager(),dialog);
    }

    /**
     * Returns the same key the text watcher uses to store the first field's text.
     */
    public static String getPasswordChangeKey() {
        return "PASSWORD_CHANGE_VALUE";
    }

    public PasswordChangeDialog(Context context, String title, String description, List<DialogButton> buttons) {
        super(context);
        this.titleText = title;
        this.descriptionText = description;
        this.buttons = buttons;
        // Called last, because initialize reads titleText, descriptionText and buttons.
        initialize(null);
    }

    private void setupEditText(CCEditText editText) {
        editText.addTextChangedListener(new PasswordTextWatcher());
    }

    @Override
    public boolean canDismiss() {
        // Hides the keyboard for both fields and always allows the dismissal.
        this.passwordField.hideKeyboard();
        this.confirmField.hideKeyboard();
        return true;
    }

    @Override
    public void initialize(Configuration config) {
        super.initialize(config);
        // Views are looked up and styled only when config is null. With a non-null config, only
        // the buttons are rebuilt, using the existing field references.
        if (config == null) {
            CCTextView titleView = (CCTextView) findViewById(ViewIds.title);
            ConstraintLayout line = (ConstraintLayout) findViewById(ViewIds.line);
            CCTextView descView = (CCTextView) findViewById(ViewIds.description);
            this.passwordField = (CCEditText) findViewById(ViewIds.password);
            this.confirmField = (CCEditText) findViewById(ViewIds.password2);
            this.buttonContainer = (LinearLayout) findViewById(ViewIds.buttonContainer);
            titleView.setTextColor(CCView.BodyTextColor());
            descView.setTextColor(CCView.BodyTextColor());
            line.setBackgroundColor(CCView.BorderColor());
            CCView.skin(this.passwordField);
            CCView.skin(this.confirmField);
            this.passwordField.setTextColor(CCView.BodyTextColor());
            this.confirmField.setTextColor(CCView.BodyTextColor());
            this.passwordField.setHint(getResources().getString(StringResources.password_change_dialog_hint_1));
            this.confirmField.setHint(getResources().getString(StringResources.password_change_dialog_hint_2));
            CCView.skin(this);
            setupEditText(this.passwordField);
            setupEditText(this.confirmField);
            titleView.setText(this.titleText);
            descView.setText(this.descriptionText);
            // An empty description collapses its view; the value 8 is View.GONE.
            if (descView.getText().length() <= 0) {
                descView.setVisibility(8);
            }
        }
        // Runs for both branches, so the buttons are re-added after any initialize call.
        setupButton(this.buttons);
    }

    @Override
    public int layoutRes() {
        return LayoutIds.cc_password_change_dialog;
    }

    public void setupButton(List<DialogButton> buttons) {
        // Clearing the container first prevents duplicates when the same DialogButton objects are
        // added again.
        this.buttonContainer.removeAllViews();
        for (DialogButton button : buttons) {
            // The owner is held through a WeakReference, so a button does not keep the dialog
            // reachable.
            button.owner = new WeakReference(this);
            if (button.actionKey != null && button.actionKey.equals("BUTTON_TYPE_PASSWORD")) {
                // Password buttons start disabled until the text watcher sees text in both fields.
                button.setEnabled(false);
            }
            this.buttonContainer.addView(button);
        }
        getViewTreeObserver().addOnGlobalLayoutListener(new ButtonLayoutListener());
    }
}
