/*
 * Kinds of settings field; TEXTFIELD_PASSWORD puts the text cell into password entry.
 */
package com.fenvotor.android.obfuscation.viewholders;

public enum  CCWirelessSettingsFieldType {
    NONE,
    TEXTFIELD,
    TEXTFIELD_PASSWORD,
    SELECTOR;

    private CCWirelessSettingsFieldType() {
    }
}
