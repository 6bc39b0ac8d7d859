/*
 * Summarises the current selection of a list field as one line of text. updateLabel reads the
 * selected options from the CameraFieldState wrapper and sets the text. Each constructor creates
 * that wrapper, and setWrapper may replace it.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;

import app.ids.StringResources;
import app.camera.field.CameraFieldState;

import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.view.CCTextView;

import app.log.AppLogger;

import java.util.List;

public class CCFieldListSelectionLabel extends CCTextView
{
    public CCFieldListSelectionLabel(Context context)
    {
        super(context);
        wrapper = new CameraFieldState(context);
    }

    public CCFieldListSelectionLabel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        wrapper = new CameraFieldState(context);
    }

    public CCFieldListSelectionLabel(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        wrapper = new CameraFieldState(context);
    }

    public CameraFieldState getWrapper() { return wrapper; }

    public void setWrapper(CameraFieldState wrapper)
    {
        this.wrapper = wrapper;
    }

    public void updateLabel()
    {
        List<CameraFieldOption> selected = wrapper.getSelectedOptions();

        String label;

        // Cases in order: nothing selected gives the label for an empty value; one selection, or
        // any single-select list, uses the first selected option; a multi-select list with all
        // options but one selected shows ALL; anything else shows a formatted count, so 3 of 6
        // selected shows the count string with 3.
        if (selected.size() < 1)
            label = AppLogger.optionLabel(getContext(), wrapper.name, "", null);
        else if (selected.size() == 1 || !wrapper.isMultiSelectList())
            label = AppLogger.optionLabel(getContext(), wrapper.name, selected.get(0).getValue(), selected.get(0).getIdentifier());
        else if (wrapper.isMultiSelectList() && selected.size() == wrapper.getOptionCount() - 1)
            label = AppLogger.optionLabel(getContext(), wrapper.name, "ALL", null);
        else
            label = String.format(getContext().getResources().getString(StringResources.cc_field_selection_count), selected.size());

        setText(label);
    }

    public CameraFieldState wrapper;
}
