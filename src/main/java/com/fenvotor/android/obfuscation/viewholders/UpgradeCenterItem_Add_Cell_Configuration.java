/*
 * Holds four public cell display fields, which start at Java defaults: false flags and null
 * strings.
 */
package com.fenvotor.android.obfuscation.viewholders;

public class UpgradeCenterItem_Add_Cell_Configuration {
    public boolean showSpinner;
    public String buttonText;
    public boolean showCog;
    public String info;

    public UpgradeCenterItem_Add_Cell_Configuration() {
    }
}
