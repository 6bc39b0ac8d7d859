/*
 * A CameraField preset as the required field named camera_type; its value and option list come
 * from the constructor, which stores the given list itself.
 */
package com.fenvotor.android.model.camera.field;

import java.util.List;

public class CameraTypeField extends CameraField {

    public CameraTypeField() {
        super();
    }
    
    public CameraTypeField(String fieldValue, List<CameraFieldOption> options) {
        this();
        
        this.name = "camera_type";
        
        this.required = true;
        this.setValue(fieldValue);
        this.setOptions(options);
    }

}
