/*
 * Defines three wireless-settings cell types as shared constants, each pairing a cell class with
 * its layout id, and exposes each one through a getter.
 */
package com.fenvotor.android.obfuscation.viewholders;

import app.ids.LayoutIds;
import app.cells.WirelessSettingsCellType;

public final class ViewHolder_WirelessSettingsKt {

    /**
     * Built once when the class loads, so the field and its getter always return the same
     * instance.
     */
    public static final WirelessSettingsCellType CCWirelessSettingsCellTextField = new WirelessSettingsCellType(CCWirelessSettingsCellTextFieldCell.class, LayoutIds.ccwirelesssettings_cell_textfield);
    public static final WirelessSettingsCellType CCWirelessSettingsCellSelector = new WirelessSettingsCellType(CCWirelessSettingsCellSelectorCell.class, LayoutIds.ccwirelesssettings_cell_selector);
    public static final WirelessSettingsCellType CCWirelessListEntryCustomView = new WirelessSettingsCellType(CCWirelessListEntryCell.class, LayoutIds.wireless_list_entry);

    public static final WirelessSettingsCellType getCCWirelessListEntryCustomView() {
        return CCWirelessListEntryCustomView;
    }

    public static final WirelessSettingsCellType getCCWirelessSettingsCellSelector() {
        return CCWirelessSettingsCellSelector;
    }

    public static final WirelessSettingsCellType getCCWirelessSettingsCellTextField() {
        return CCWirelessSettingsCellTextField;
    }
}
