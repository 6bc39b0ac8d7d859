/*
 * Text field for a camera field whose input is masked as a password. Each constructor sets the
 * password input type after the superclass constructor. init sets the eye and eye-slash icons for
 * the show/hide toggle before calling the superclass init.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import app.ids.StringResources;

import com.fenvotor.android.model.camera.field.CameraField;

public class CCFieldPasswordField extends CCFieldTextField
{
    public CCFieldPasswordField(Context context)
    {
        super(context);
        // The password variation takes effect only combined with TYPE_CLASS_TEXT, since input type
        // variations apply within their class.
        this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public CCFieldPasswordField(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public CCFieldPasswordField(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    public void setAttributes(CameraField field)
    {
        super.setAttributes(field);
    }

    @Override
    public void init(Context context, AttributeSet attrs)
    {
        // Use the eye icons for the secure text entry toggle
        setToggleSecureTextEntryButtonOff(StringResources.EYE_FA);
        setToggleSecureTextEntryButtonOn(StringResources.EYE_SLASH_FA);

        super.init(context, attrs);
    }
}
