/*
 * A CameraFieldOption built from an option value and an identifier, with every other attribute
 * left at its default.
 */
package com.fenvotor.android.model.camera.field;

public class CameraTypeFieldOption extends CameraFieldOption {

    public CameraTypeFieldOption() {
        super();
    }
    
    public CameraTypeFieldOption(String option, String ident) {
        this();
        
        this.value = option;
        this.identifier = ident;
    }

}
