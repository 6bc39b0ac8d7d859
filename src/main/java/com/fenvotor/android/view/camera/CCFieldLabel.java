/*
 * Displays the label of a camera field. setLabel records the field name and identifier and shows
 * the text from buildLabel, which either defers to AppLogger.fieldLabel or looks for a string
 * resource named from the name and identifier. When no resource is found, it falls back to the
 * identifier and then the name. setField separately applies the field's alignment, text size and a
 * fixed horizontal padding.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;

import app.camera.session.SessionManager;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.view.CCTextView;

import app.log.AppLogger;

public class CCFieldLabel extends CCTextView
{
    public CCFieldLabel(Context context)
    {
        super(context);
    }

    public CCFieldLabel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CCFieldLabel(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setLabel(String fieldName, String identifier)
    {
        setLabel(fieldName, identifier, false);
    }

    public void setLabel(String fieldName, String identifier, boolean suppressLookup)
    {
        this.fieldName = fieldName;
        this.identifier = identifier;
        setText(buildLabel(fieldName, identifier, suppressLookup));
    }

    /**
     * Static so the same text can be built without a view; the context comes from
     * SessionManager.instance, not from a view, and a null context skips straight to the
     * fallbacks.
     */
    public static String buildLabel(String fieldName, String identifier, boolean suppressLookup)
    {
        if (fieldName == null) return "";

        // If the lookup is suppressed, let the formatter build the label
        if (suppressLookup) return AppLogger.fieldLabel(SessionManager.instance.context, fieldName, identifier);

        // Otherwise, perform a lookup in the string
        // resources for a corresponding string value.
        Context context = SessionManager.instance.context;

        if (context != null)
        {
            Resources res = context.getResources();

            // Get the id of the resource string to look for
            StringBuilder str = new StringBuilder();

            if (identifier != null && identifier.length() > 0)
            {
                // Example: name Mode with identifier Night Vision looks up
                // Field_Label_Mode_Night_Vision; spaces are replaced because Android resource
                // names cannot contain them.
                str.append("Field_Label_").append(fieldName).append("_").append(identifier.replace(' ', '_'));
            }
            else
            {
                str.append("Field_Label_").append(fieldName);
            }

            // Get the value string in the strings
            // resource with this id, if it exists
            int id = res.getIdentifier(str.toString(), "string", context.getPackageName());

            // getIdentifier returns 0 when no resource has that name, which sends control on to
            // the fallbacks below.
            if (id != 0) return res.getString(id);
        }

        // Fall back to the identifier, if there is one, or else the field name
        if (identifier != null && identifier.length() > 0) return identifier;

        return fieldName;
    }

    public CameraField getField() { return field; }

    public String getFieldName() { return fieldName; }

    public String getIdentifier() { return identifier; }

    public void setField(CameraField field)
    {
        this.field = field;

        // Any other align value leaves the gravity unchanged.
        if (field.getAlign() != null)
        {
            if (field.getAlign().equals("LEFT"))
                setGravity(Gravity.LEFT);
            else if (field.getAlign().equals("CENTER"))
                setGravity(Gravity.CENTER);
            else if (field.getAlign().equals("RIGHT"))
                setGravity(Gravity.RIGHT);
        }

        // The text size is held as a string, so Float.valueOf throws a NumberFormatException if it
        // is not numeric.
        if (field.getTextSize() != null) setTextSize(Float.valueOf(field.getTextSize()));

        this.setPadding(30, 0, 30, 0);
    }

    /**
     * Passes no identifier, so the resource lookup uses Field_Label_ followed by the text alone.
     */
    public void setFieldLabelText(String text)
    {
        setLabel(text, null);
    }

    public CameraField field;
    public String fieldName = null;
    public String identifier = null;
}
