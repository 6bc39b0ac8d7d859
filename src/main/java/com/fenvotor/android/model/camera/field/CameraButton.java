/*
 * Describes a camera button read from XML by the Simple framework. It has a required name
 * attribute, an optional identifier, and inline action, requirement and capability child elements
 * that are collected into lists and returned by plain getters.
 */
package com.fenvotor.android.model.camera.field;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

public class CameraButton
{
	@Attribute()
	@Root (strict=false)
	public String name;
	
    @Attribute (required = false)
    public String identifier;
	
	/**
	 * These lists have no initializer, so a getter can return null when no matching child elements
	 * were read.
	 */
	@ElementList(entry = "action", inline = true, required = false) 
	public List<CameraButtonAction> actions;
	
    @ElementList(entry = "requirement", inline = true, required = false)
    public List<CameraRequirement> requirements;
    
    @ElementList(entry = "capability", inline = true, required = false)
    public List<CameraCapability> capabilities;
    
    public List<CameraButtonAction> getActions()
    {
        return actions;
    }

    public List<CameraCapability> getCapabilities()
    {
        return capabilities;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public String getName()
    {
        return name;
    }

    public List<CameraRequirement> getRequirements()
    {
        return requirements;
    }
}
