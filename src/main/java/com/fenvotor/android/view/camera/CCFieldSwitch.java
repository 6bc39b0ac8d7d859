package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import app.camera.add.CameraController;
import app.camera.add.SettingsHistory;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.user.User;

import java.util.HashMap;
import java.util.List;

/**
 * Switch mapping its checked state to the "on" or "off" option of a camera field.
 */
public class CCFieldSwitch extends Switch
{
    public CCFieldSwitch(Context context)
    {
        super(context);
    }

    public CCFieldSwitch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CCFieldSwitch(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public CameraField getField() { return field; }

    public String getName() { return name; }

    /**
     * Returns the data map of the first option whose value matches the switch state and whose
     * capabilities and requirements are met, else null.
     */
    public HashMap<String, Object> findOption(boolean isChecked, SettingsHistory settings, User user)
    {
        HashMap<String, Object> result = null;

        // Do we know which field option to obtain data from?
        List<CameraFieldOption> options = this.field.getOptions();

        if (options != null && options.size() > 0)
        {
            for (CameraFieldOption option : options)
            {
                // Is this the correct camera field option...one that contains data
                // matching the 'value'-> 'on' or 'off' binding for this check box?
                if ((isChecked && "on".equals(option.getValue())) || (isChecked == false && "off".equals(option.getValue())))
                {
                    // Are the required capabilities met for this option?
                    boolean capabilitiesMet = CameraController.capabilitiesMetBy(option.getCapabilities(), user);

                    // Are the requirements met for this option? (only checked once the capabilities are met)
                    boolean requirementsMet = capabilitiesMet && CameraController.requirementsMet(option.getRequirements(), settings);

                    if (capabilitiesMet && requirementsMet)
                    {
                        result = option.getDataMap();
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * The switch starts checked only when the field default is exactly "on".
     */
    public void setAttributes(CameraField field)
    {
        this.field = field;

        this.name = field.getName();

        this.onValue = field.getValue(true);
        this.offValue = field.getValue(false);

        this.setChecked("on".equals(field.getDefaultValue()));
    }

    public String valueFor(boolean isChecked)
    {
        return (isChecked) ? this.onValue : this.offValue;
    }

    public CameraField field;

    public String name;

    public String onValue;

    public String offValue;
}
