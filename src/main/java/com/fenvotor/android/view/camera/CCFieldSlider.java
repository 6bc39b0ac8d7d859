package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Seek bar whose progress is offset by minValue; for option lists the 0..100 range is split into
 * equal bands.
 */
public class CCFieldSlider extends SeekBar
{
    public CCFieldSlider(Context context)
    {
        super(context);
    }

    public CCFieldSlider(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CCFieldSlider(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public int minValue;

    public int maxValue;

    /**
     * Example: range 10..50 gives max 40, so progress 15 reads as 25.
     */
    public int getValue() {
        return Math.min(maxValue, getProgress() + minValue);
    }

    public String valueAsString() {
        int value = getValue();

        String valueString = String.valueOf(value);

        if (this.options != null && !this.options.isEmpty()) valueString = optionValueAt(toOptionIndex(value));

        return valueString;
    }

    public CameraField getField() { return field; }

    public String getName() { return name; }

    public String optionValueAt(int i)
    {
        return (this.options != null) ? this.options.get(i).getValue() : null;
    }

    public void setValue(String value)
    {
        // Reset the progress if the value is null
        if (value == null)
        {
            setProgress(0);
            return;
        }

        // Otherwise, try to parse the value as an Integer string
        try
        {
            // Example: minValue 10, value "25" gives progress 15, clamped to 0..max.
            Integer temp = Integer.parseInt(value) - minValue;

            // The value must be greater than or equal to 0
            temp = Math.max(0, temp);

            // The value must be less than or equal to the maximum allowable value
            temp = Math.min(temp, getMax());

            // Set the progress
            setProgress(temp);
        }
        catch (NumberFormatException nfe)
        {
            setProgress(0);
        }
    }

    /**
     * Maps an option value to a progress string, based on the option's position in the list.
     */
    public final String progressForValue(String value, List<CameraFieldOption> options)
    {
        String progress = null;

        for (CameraFieldOption option : options)
        {
            if (option.getValue().equals(value))
            {
                // Example: max 100 and 4 options give bands of 25, so index 2 maps to progress 62.
                float band = (float) getMax() / (float) options.size();
                progress = String.valueOf((int) ((options.indexOf(option) + 0.5f) * band));
                break;
            }
        }

        return progress;
    }

    public List<CameraFieldOption> parseOptions(JSONArray jsonField)
    {
        List<CameraFieldOption> options = new ArrayList<>();

        if (jsonField != null)
        {
            try
            {
                for (int i = 0; i < jsonField.length(); i++)
                {
                    String value = jsonField.getJSONObject(i).get("value").toString();

                    options.add(new CameraFieldOption(value, "jsonField"));
                }
            }
            catch (Exception e)
            {
                // We'll just return whatever has been parsed
            }
        }

        return options;
    }

    /**
     * The seek bar max is the span, so range 10..50 sets max 40.
     */
    public void setRange(int minValue, int maxValue)
    {
        this.minValue = minValue;
        this.maxValue = maxValue;
        // A recycled slider drops the options of an earlier bind; a discrete bind sets its own after this.
        this.options = null;

        super.setMax(this.maxValue - this.minValue);
    }

    /**
     * Any direct setMax call resets minValue to 0.
     */
    @Override
    public synchronized void setMax(int max)
    {
        this.minValue = 0;
        this.maxValue = max;

        super.setMax(this.maxValue);
    }

    public void bind(CameraField field, String value)
    {
        this.field = field;

        this.name = field.getName();

        if (field.getType().equals("slider"))
        {
            setRange(field.getMinValue().intValue(), field.getMaxValue().intValue());
            if (value != null) setValue(value);
        }
        else if (field.getType().equals("slider_discrete"))
        {
            this.setRange(0, 100);

            this.options = field.getOptions();

            // The value of a 'discrete' slider is the value of
            // the camera field option selected, so a progress
            // value must be determined
            this.setValue(progressForValue(value, field.getOptions()));
        }
    }

    public void bindOptions(JSONArray options, String value)
    {
        this.setRange(0, 100);

        this.options = parseOptions(options);

        // The value of a 'discrete' slider is the value of
        // the option selected, so a progress value must be
        // determined
        this.setValue(progressForValue(value, this.options));
    }

    /**
     * Example: max 100, 4 options, band 25: progress 74 gives ceil(2.96)-1 = 2; progress 0 is
     * clamped to 0.
     */
    public int toOptionIndex(int progress)
    {
        return (this.options != null) ? Math.min(Math.max(0, (int) (Math.ceil((double) progress / ((float) getMax() / (float) this.options.size())) - 1)), this.options.size() - 1) : progress;
    }

    public void setAttributes(CameraField field)
    {
        bind(field, null);
    }

    public CameraField field;

    public String name;

    public List<CameraFieldOption> options = null;
}
