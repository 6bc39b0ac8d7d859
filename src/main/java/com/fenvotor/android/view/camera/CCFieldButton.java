/*
 * Shows a button for one camera button field. setAttributes stores the field and sets the visible
 * text from AppLogger.buttonLabel, built from the field's name and identifier. The getters then
 * read back that field, its actions and the cached text.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvotor.android.model.camera.field.CameraButton;
import com.fenvotor.android.model.camera.field.CameraButtonAction;
import com.fenvotor.android.view.CCButton;

import app.log.AppLogger;

import java.util.List;

public class CCFieldButton extends CCButton
{
    public CCFieldButton(Context context)
    {
        super(context);
    }

    public CCFieldButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CCFieldButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Throws a NullPointerException if called before setAttributes, because buttonField is still
     * null until then.
     */
    public List<CameraButtonAction> getActions() { return buttonField.getActions(); }

    public CameraButton getButtonField() { return buttonField; }

    @Override
    public String getText() { return text; }

    public void setAttributes(CameraButton buttonField)
    {
        this.buttonField = buttonField;
        text = AppLogger.buttonLabel(getContext(), buttonField.getName(), buttonField.getIdentifier());
        setText(text);
    }

    public CameraButton buttonField;
    public String text;
}
