/*
 * Contract between a settings cell and its owner. fieldValueForSetting supplies the text a cell
 * shows for a field, and onFieldValueChanged receives each edit made in a text-field cell.
 */
package com.fenvotor.android.obfuscation.viewholders;

import kotlin.jvm.internal.Intrinsics;

public interface CCWirelessSettings_Field_Listener {
    String fieldValueForSetting(CCWirelessSettingsField field);

    void onFieldValueChanged(CCWirelessSettingsField field, String value);

    /**
     * Kotlin default bodies. Both reject a null field, and onFieldValueChanged also rejects a null
     * value. The value default returns an empty string, and the change default then does nothing.
     */
    final class DefaultImpls {
        public static String fieldValueForSetting(CCWirelessSettings_Field_Listener listener, CCWirelessSettingsField field) {
            if (field == null) {
                Intrinsics.checkNotNullParameter(field, "field");
                throw null;
            }
            return "";
        }

        public static void onFieldValueChanged(CCWirelessSettings_Field_Listener listener, CCWirelessSettingsField field, String value) {
            if (field == null) {
                Intrinsics.checkNotNullParameter(field, "field");
                throw null;
            }
            if (value == null) {
                Intrinsics.checkNotNullParameter(value, "value");
                throw null;
            }
        }
    }
}
