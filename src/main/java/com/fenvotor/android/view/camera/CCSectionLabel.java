package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.view.CCTextView;

import app.log.AppLogger;

/**
 * Text view showing a settings section's title, looked up as Section_Label_<section>[_<identifier>].
 */
public class CCSectionLabel extends CCTextView
{
    public Section section;

    public CCSectionLabel(Context context)
    {
        super(context);
    }

    public CCSectionLabel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CCSectionLabel(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setSection(Section section)
    {
        this.section = section;
        // A section without a section name is titled by its type, and so is one without an
        // identifier whose type has a label (its section name is then its group's, as the Wi-Fi
        // row's section_network under the Network group)
        String title = section.section != null ? section.section : section.type;
        String byType = AppLogger.localize(getContext(), section.type, null);
        setText(section.identifier == null && !byType.equals(section.type) ? byType : AppLogger.localize(getContext(), title, section.identifier));
    }
}
