/*
 * Defines two settings cell types, one for text cells and one for slider cells, each pairing a
 * view holder class with its layout. Also holds a shared, mutable text size with a getter and a
 * setter.
 */
package com.fenvotor.android.obfuscation.viewholders;

import app.ids.LayoutIds;
import app.cells.WirelessSettingsCellType;

import com.fenvotor.android.view.CCView;

public final class ViewHolder_SettingsKt {
    public static  final WirelessSettingsCellType CCAdapter_Settings_Cell_Text = new WirelessSettingsCellType(SettingsCellTextCell.class, LayoutIds.adapter_settings_cell_text);
    public static  final WirelessSettingsCellType CCAdapter_Settings_Cell_Slider = new WirelessSettingsCellType(SettingsCellSliderCell.class, LayoutIds.adapter_settings_cell_slider);
    /**
     * Computed once, when the class loads, as CCView.UIMULTIPLIER() times 44; a later change to
     * the multiplier has no effect on it unless setTEXT_SIZE is called.
     */
    public static float TEXT_SIZE = CCView.UIMULTIPLIER() * 44;

    public static final float getTEXT_SIZE() {
        return TEXT_SIZE;
    }

    public static final void setTEXT_SIZE(float textSize) {
        TEXT_SIZE = textSize;
    }

    public static final WirelessSettingsCellType getCCAdapter_Settings_Cell_Text() {
        return CCAdapter_Settings_Cell_Text;
    }

    public static final WirelessSettingsCellType getCCAdapter_Settings_Cell_Slider() {
        return CCAdapter_Settings_Cell_Slider;
    }
}
