/*
 * Binds an edit field to a CameraField: setAttributes copies the hint and a positive max length
 * into the view, and getValidationError checks the current text against the field's rules. Without
 * a bound field every value counts as valid.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import app.ids.StringResources;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.view.CCEditText;

/**
 * Text field bound to one camera field: its name, hint, length limits and the checks on its value.
 */
public class CCFieldTextField extends CCEditText
{
    public CameraField field;

    public CCFieldTextField(Context context)
    {
        super(context);
    }

    public CCFieldTextField(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CCFieldTextField(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Call this before validating; until it runs, field is null and getValidationError returns
     * null for any text.
     */
    public void setAttributes(CameraField field)
    {
        this.field = field;
        if (field.getHint() != null) setHint(field.getHint());
        // A null, zero or negative max length installs no filter, and the length check in
        // getValidationError skips it too.
        if (field.getMaxLength() != null && field.getMaxLength() > 0) setFilters(new InputFilter[] { new InputFilter.LengthFilter(field.getMaxLength()) });
    }

    public CameraField getField() { return field; }

    public String getName() { return field == null ? null : field.getName(); }

    public String getWifiRegexStr() { return field == null ? null : field.getWifiRegexStr(); }

    public boolean isQrText() { return field != null && "qr_text".equals(field.getType()); }

    public boolean isValid() { return getValidationError() == null; }

    /**
     * Null when the text passes the field's required, length and regex checks; else the message to show.
     */
    public String getValidationError()
    {
        if (field == null) return null;
        // Null text is treated as empty.
        String text = getText() == null ? "" : getText().toString();
        // Empty text is never checked for length or pattern; it fails only when the field is
        // required.
        if (text.length() == 0)
            return field.isRequired() ? getContext().getString(StringResources.error_field_required) : null;
        // With min length 8, "abc" (3 characters) fails. The regex must match the whole text,
        // because String.matches anchors it, so "ab1" fails "[a-z]+".
        if ((field.getMinLength() != null && text.length() < field.getMinLength())
                || (field.getMaxLength() != null && field.getMaxLength() > 0 && text.length() > field.getMaxLength())
                || (field.getRegex() != null && field.getRegex().length() > 0 && !text.matches(field.getRegex())))
            return getContext().getString(StringResources.cc_field_invalid_input);
        return null;
    }
}
