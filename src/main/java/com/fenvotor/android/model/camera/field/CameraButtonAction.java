/*
 * Maps one button action element from XML: a required type attribute plus optional inline
 * requirement and capability entries, which the getters return unchanged.
 */
package com.fenvotor.android.model.camera.field;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

public class CameraButtonAction
{
    @Attribute()
    @Root (strict=false)
    public String type;
    
    /**
     * Without an initializer these lists can be null when the element has no such children.
     */
    @ElementList(entry = "requirement", inline = true, required = false)
    public List<CameraRequirement> requirements;
    
    @ElementList(entry = "capability", inline = true, required = false)
    public List<CameraCapability> capabilities;
    
    public List<CameraCapability> getCapabilities()
    {
        return capabilities;
    }

    public List<CameraRequirement> getRequirements()
    {
        return requirements;
    }

    public String getType()
    {
        return type;
    }
}
