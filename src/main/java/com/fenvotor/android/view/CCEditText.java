/*
 * An AppCompatEditText that picks its font asset from the style of the typeface it inherits,
 * records each TextWatcher it is given so they can be removed together, and can show a
 * password-visibility icon at its end. The icon appears only when both toggle resource ids are
 * positive and the input type is exactly text plus password variation. Touching the icon flips the
 * transformation method and redraws the icon. Each toggle-id setter, and setSecureMode through
 * them, reruns updateToggleIcon so the icon and touch listener match the current state.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import app.dialog.TextFieldDialog;
import app.ids.ColorRes;
import app.ids.StringResources;
import app.ids.Styleables;
import app.ref.AppUtils;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

public class CCEditText extends AppCompatEditText
{
    /**
     * String resource ids naming the two icons; 0 in either turns the toggle off.
     */
    public int toggleOnResId = 0;
    public int toggleOffResId = 0;
    /**
     * Each distinct watcher passed to addTextChangedListener, kept so clearWatchers can detach
     * them.
     */
    public ArrayList<TextWatcher> watchers = new ArrayList<>();

    public CCEditText(Context context) { super(context); init(context, null); }
    public CCEditText(Context context, AttributeSet attrs) { super(context, attrs); init(context, attrs); }
    public CCEditText(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); init(context, attrs); }

    public void init(Context context, AttributeSet attrs)
    {
        setFocusableInTouchMode(true);
        setFocusable(true);
        setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Bold maps to the medium asset and italic to thin; any other style uses regular, and bold
        // wins when both are set.
        int style = StringResources.APP_FONT_NAME_ASSET_FILE_REGULAR;
        Typeface ft = getTypeface();
        if(ft != null)
        {
            if(ft.isBold())
            {
                style = StringResources.APP_FONT_NAME_ASSET_FILE_MEDIUM;
            } else if(ft.isItalic())
            {
                style = StringResources.APP_FONT_NAME_ASSET_FILE_THIN;
            }
        }

        String fontFile = getContext().getResources().getString(style);
        if(fontFile.length() > 0)
        {
            Typeface typeface = AppUtils.INSTANCE.loadTypeface(getContext(), fontFile);
            if(typeface != null)
                setTypeface(typeface);
        }

        // Without attrs both ids keep their value of 0.
        if(attrs != null)
        {
            TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.CCEditText, 0, 0);
            try
            {
                if(ta.hasValue(Styleables.CCEditText_toggleSecureTextEntryButtonOn))
                {
                    toggleOnResId = ta.getResourceId(Styleables.CCEditText_toggleSecureTextEntryButtonOn, 0);
                }
                if (ta.hasValue(Styleables.CCEditText_toggleSecureTextEntryButtonOff))
                {
                    toggleOffResId = ta.getResourceId(Styleables.CCEditText_toggleSecureTextEntryButtonOff, 0);
                }
            } finally
            {
                // Recycled in finally so the TypedArray is released even if reading an attribute
                // throws.
                ta.recycle();
            }
        }

        // Both setters call updateToggleIcon, so the icon state is computed here even when no
        // attributes were given.
        setToggleSecureTextEntryButtonOff(toggleOffResId);
        setToggleSecureTextEntryButtonOn(toggleOnResId);
        setSelectAllOnFocus(true);
    }

    public final void updateToggleIcon()
    {
        // For example, off = 0 and on = 5 gives false, so the icon and touch listener are removed.
        boolean supportsSecureInput = ((toggleOffResId > 0) && (toggleOnResId > 0));
        // The input type must equal text plus password variation exactly; any other value,
        // including extra flags, takes the else branch.
        if(supportsSecureInput && getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD))
        {
            // True while any transformation method is set, and then the off icon is shown;
            // otherwise the on icon is.
            boolean showForPassword = isPasswordVisible();
            int drawableRes = showForPassword ? toggleOffResId : toggleOnResId;
            setRightDrawable(loadIcon(drawableRes));

            final CCEditText editText = this;
            setOnTouchListener(new OnTouchListener() {
                @Override public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        int right = editText.getWidth();
                        Drawable[] drawables = editText.getCompoundDrawables();
                        if (2 < drawables.length) {
                            // Index 2 of getCompoundDrawables is the right-hand drawable, where
                            // the end drawable set by setRightDrawable sits in a left-to-right
                            // layout.
                            Drawable eyeDrawable = drawables[2];
                            // Compares the touch x, relative to this view, with the view's width.
                            if ((eyeDrawable != null) && (event.getX() >= right - eyeDrawable.getBounds().width())) {
                                // For example, a width of 400 with a 48 px icon toggles for x ≥
                                // 352. Returning true consumes the up event so the field does not
                                // also handle it.
                                togglePasswordVisibility(CCEditText.this);
                                // Reports the touch as a click, which accessibility services rely
                                // on when a touch listener consumes events.
                                view.performClick();
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
        } else {
            setRightDrawable(null);
            // Clearing the listener restores the field's normal touch handling.
            setOnTouchListener(null);
        }
    }
    private void setRightDrawable(Drawable icon)
    {
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null);
    }

    /**
     * resId is a string resource holding an icon name, which AppUtils turns into a drawable in the
     * hint color.
     */
    public final Drawable loadIcon(int resId)
    {
        String resName = getContext().getResources().getString(resId);
        return AppUtils.INSTANCE.createIconDrawable(getContext(), resName, ColorRes.hintcolor);
    }

    /**
     * super always registers the listener, but the list keeps each watcher only once even if it is
     * added again.
     */
    @Override public void addTextChangedListener(TextWatcher listener)
    {
        super.addTextChangedListener(listener);
        if(!watchers.contains(listener))
        {
            watchers.add(listener);
        }
    }

    /**
     * Detaches only watchers added through addTextChangedListener, then empties the list.
     */
    public void clearWatchers()
    {
        for(TextWatcher watch : watchers)
        {
            super.removeTextChangedListener(watch);
        }
        watchers.clear();
    }

    /**
     * DEFAULT zeroes both toggle ids so no icon shows; PASSWORD sets the password input type and
     * the eye icons. The icon appears on the second setter, once both ids are set. Other enum
     * values change nothing.
     */
    public void setSecureMode(TextFieldDialog.TextFieldType type)
    {
        switch(type)
        {
            case TEXTFIELD_DIALOG_TYPE_DEFAULT:
                setInputType(96);
                setToggleSecureTextEntryButtonOn(0);
                setToggleSecureTextEntryButtonOff(0);
                break;

            case TEXTFIELD_DIALOG_TYPE_PASSWORD:
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                setToggleSecureTextEntryButtonOff(StringResources.EYE_FA);
                setToggleSecureTextEntryButtonOn(StringResources.EYE_SLASH_FA);
                break;
        }
    }

    /**
     * Returns the InputMethodManager result, true when the soft keyboard was hidden.
     */
    public boolean hideKeyboard()
    {
        return ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Switches between no transformation and a new PasswordTransformationMethod, depending on
     * whether one is set, then redraws the icon to match.
     */
    public static void togglePasswordVisibility(CCEditText editText)
    {
        boolean isPassword = editText.isPasswordVisible();
        editText.setTransformationMethod(isPassword ? null : new PasswordTransformationMethod());
        editText.updateToggleIcon();
    }

    @Override
    public boolean performClick()
    {
        return super.performClick();
    }

    public final boolean isPasswordVisible()
    {
        return getTransformationMethod() != null;
    }

    public void setToggleSecureTextEntryButtonOff(int resId)
    {
        toggleOffResId = resId;
        updateToggleIcon();
    }

    public void setToggleSecureTextEntryButtonOn(int resId)
    {
        toggleOnResId = resId;
        updateToggleIcon();
    }
}
