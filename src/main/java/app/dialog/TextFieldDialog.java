/*
 * Shows a dialog with a title, an optional description, one text field and a column of buttons,
 * and reports the chosen button and the typed text through TextFieldCallback. show turns each
 * string pair into a button with the BUTTON_TYPE_DISABLE_IF_EMPTY mode, adds a cancel button last,
 * and hands the dialog to AppDialogs for display. Buttons with that mode start disabled. A text
 * watcher enables them while the field is non-empty and copies the current text into each one's
 * extras under the value key. Their submit listeners read the text from the map they receive under
 * that key. A one-shot layout listener then sets every button to the container's width.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import app.base.BaseActivity;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.ref.AppUtils;
import app.log.AppLogger;

import com.fenvotor.android.view.CCDialog;
import com.fenvotor.android.view.CCEditText;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextFieldDialog extends CCDialog
{
    public interface TextFieldCallback
    {
        /**
         * For cancel, submitted is false and both actionKey and value are null. For any other
         * button, submitted is true, actionKey is that button's pair.first and value is the field
         * text.
         */
        void onSubmit(boolean submitted, String actionKey, String value);
    }

    public enum TextFieldType
    {
        TEXTFIELD_DIALOG_TYPE_DEFAULT,
        TEXTFIELD_DIALOG_TYPE_PASSWORD
    }

    /**
     * The key under which the text watcher stores the field text and the submit listeners read it
     * back.
     */
    public static String getValueKey()
    {
        return "TEXTFIELD_DIALOG_VALUE";
    }

    public CCTextView title;
    public CCTextView description;
    public CCEditText editText;
    public LinearLayout buttonContainer;
    public View divider;

    public static void show(final BaseActivity activity, final String title, final String description, final List<StringPair> buttons, final String hintKey, final TextFieldType type, final String placeholder, final TextFieldCallback callback) {
        ArrayList<CCDialog.DialogButton> buttonList = new ArrayList<>();
        for (final CCDialog.StringPair pair : buttons) {
            // Each user button gets the disable-if-empty mode; pair.second is its label, and
            // pair.first is passed back as the action key.
            buttonList.add(CCDialog.DialogButton.create(activity, "BUTTON_TYPE_DISABLE_IF_EMPTY", pair.second, new CCDialog.ResultListener() {
                @Override
                public void onResult(HashMap<String, Object> vals) {
                    // The value is present only after the watcher has run at least once, because
                    // the watcher is what stores it.
                    callback.onSubmit(true, pair.first, (String) vals.get(TextFieldDialog.getValueKey()));
                }
            }));
        }
        // The cancel button has a null mode, so setupButton and the watcher never disable it, and
        // it is always the last button.
        buttonList.add(CCDialog.DialogButton.create(activity, null, activity.getString(StringResources.label_alert_cancel), new CCDialog.ResultListener() {
            @Override
            public void onResult(HashMap<String, Object> vals) {
                callback.onSubmit(false, null, null);
            }
        }));
        AppDialogs.callbacks.show(activity.getSupportFragmentManager(), new TextFieldDialog(activity, title, description, buttonList, hintKey, type, placeholder));
    }

    /**
     * showTyped fixes the placeholder to empty; showDefault also fixes the type to the default.
     */
    public static void showTyped(BaseActivity activity, String title, String description, List<CCDialog.StringPair> buttons, String hintKey, TextFieldType textFieldType, TextFieldCallback textFieldCallback) {
        show(activity, title, description, buttons, hintKey, textFieldType, "", textFieldCallback);
    }

    public static void showDefault(BaseActivity activity, String title, String description, List<CCDialog.StringPair> buttons, String hintKey, final TextFieldCallback textFieldCallback) {
        show(activity, title, description, buttons, hintKey, TextFieldType.TEXTFIELD_DIALOG_TYPE_DEFAULT, "", textFieldCallback);
    }

    public TextFieldDialog(Context context, String title, String description, List<CCDialog.DialogButton> buttons, String hintKey, TextFieldType textFieldType, String placeholder)
    {
        super(context);
        // Runs first because setupButton and the text setup below use the views it looks up.
        initialize(null);

        setupButton(buttons);

        CCView.resizeText(this.title, 20);
        this.title.setText(title);
        this.description.setText(description);

        // An empty description is hidden so it takes no space.
        if (this.description.getText().length() <= 0)
            this.description.setVisibility(View.GONE);

        AppUtils.INSTANCE.isDemoMode();

        switch (textFieldType)
        {
            case TEXTFIELD_DIALOG_TYPE_DEFAULT:
                // A null placeholder becomes an empty hint.
                if (placeholder == null)
                    placeholder = "";

                this.editText.setHint(placeholder);
                this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                this.editText.setToggleSecureTextEntryButtonOn(0);
                this.editText.setToggleSecureTextEntryButtonOff(0);
                break;

            // The password type ignores the placeholder argument and uses a fixed hint resource,
            // with eye icons for the secure-entry toggle.
            case TEXTFIELD_DIALOG_TYPE_PASSWORD:
                this.editText.setHint(StringResources.label_camera_wireless_ssid_password_placeholder);
                this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                this.editText.setToggleSecureTextEntryButtonOff(StringResources.EYE_FA);
                this.editText.setToggleSecureTextEntryButtonOn(StringResources.EYE_SLASH_FA);
                break;
        }

        this.editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                boolean found = false;
                // found is true only when the field holds at least one character.
                if (TextFieldDialog.this.editText.getText() != null && TextFieldDialog.this.editText.getText().length() > 0)
                    found = true;

                int n = TextFieldDialog.this.buttonContainer.getChildCount();
                for (int i = 0; i < n; i++)
                {
                    // The cast relies on every child of the container being a DialogButton, which
                    // holds while setupButton is the only code adding children.
                    DialogButton button = (DialogButton) TextFieldDialog.this.buttonContainer.getChildAt(i);
                    String mode = button.actionKey;
                    // Only mode buttons follow the text. Typing "a" enables them and stores "a";
                    // deleting it disables them and stores "".
                    if (mode != null && mode.equals("BUTTON_TYPE_DISABLE_IF_EMPTY"))
                    {
                        button.setEnabled(found);
                        String text = TextFieldDialog.this.editText.getText().toString();
                        button.extras.put(TextFieldDialog.getValueKey(), text);
                    }
                }
            }
        });
    }

    @Override
    public boolean canDismiss()
    {
        // Hides the keyboard and then always allows the dialog to be dismissed.
        this.editText.hideKeyboard();
        return true;
    }

    /**
     * Finds and styles the views. Every field used elsewhere in this class is assigned here, so
     * this must run before any other method touches them.
     */
    @Override
    public void initialize(Configuration systemConfig)
    {
        super.initialize(systemConfig);

        this.title = (CCTextView) findViewById(ViewIds.title);
        this.description = (CCTextView) findViewById(ViewIds.description);
        this.editText = (CCEditText) findViewById(ViewIds.editText);
        this.buttonContainer = (LinearLayout) findViewById(ViewIds.buttonContainer);
        this.divider = findViewById(ViewIds.line);

        this.title.setTextColor(CCView.BodyTextColor());
        this.description.setTextColor(CCView.BodyTextColor());
        this.divider.setBackgroundColor(CCView.BorderColor());

        CCView.skin(this.editText);
        this.editText.setTextColor(CCView.BodyTextColor());
        // The hint is drawn in the body text color at half opacity.
        this.editText.setHintTextColor(AppLogger.withAlpha(CCView.BodyTextColor(), 0.5f));

        CCView.resizeHeight(this.divider, 4);
        CCView.skin(this);

        CCView.resizeText(this.description, 16);
        CCView.resizeText(this.editText, 20);
    }

    @Override
    public int layoutRes()
    {
        return LayoutIds.cc_textfield_dialog;
    }

    public void setupButton(List<DialogButton> buttons)
    {
        for (final CCDialog.DialogButton button : buttons)
        {
            // Each button gets a weak back-reference to this dialog.
            button.owner = new WeakReference<>(this);
            String mode = button.actionKey;
            if (mode != null && mode.equals("BUTTON_TYPE_DISABLE_IF_EMPTY"))
                button.setEnabled(false);

            // Buttons are added in list order, so the user buttons come first and cancel comes
            // last.
            this.buttonContainer.addView(button);
        }

        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout()
            {
                ViewTreeObserver obs = getViewTreeObserver();
                // Removed on its first call so the sizing runs only once.
                obs.removeOnGlobalLayoutListener(this);

                for (int i = 0, n = TextFieldDialog.this.buttonContainer.getChildCount(); i < n; i++)
                {
                    View button = TextFieldDialog.this.buttonContainer.getChildAt(i);

                    int width = TextFieldDialog.this.buttonContainer.getWidth();
                    float scale = TextFieldDialog.this.getResources().getDisplayMetrics().density;

                    // Height is 50 times the UI multiplier, scaled by screen density to pixels.
                    // For example, multiplier 1 at density 2 gives 100 px, with a 10 px margin
                    // above and below. The width is the container's width at that moment.
                    int height = (int) ((50*CCView.UIMULTIPLIER())*scale);
                    int m = (int) (5* scale);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
                    lp.setMargins(0, m, 0, m);

                    button.setLayoutParams(lp);
                }
            }
        });
    }
}
