/*
 * Groups camera fields read from XML under a section name, a required type, an optional identifier
 * and a platform that defaults to mobile, along with the section's own requirements and
 * capabilities.
 */
package com.fenvotor.android.model.camera.field;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

public class Section
{
	@Attribute (required = false)
	@Root (strict=false)
    public String section = null;
	
	@Attribute()
	public String type = null;
	
	@Attribute (required = false)
	public String identifier = null;
	
	@Attribute (required = false) 
	public String platform = "mobile";

	@ElementList(entry = "field", inline = true, required = false)
	public List<CameraField> fields = new ArrayList<CameraField>();
	
	@ElementList(entry = "requirement", inline = true, required = false)
	public List<CameraRequirement> requirements = new ArrayList<CameraRequirement>();
	
	@ElementList(entry = "capability", inline = true, required = false)
	public List<CameraCapability> capabilities = new ArrayList<CameraCapability>();

	public Section()
	{
		super();
	}

	/**
	 * This constructor leaves identifier null and platform at mobile.
	 */
	public Section(String type, String section) {
		this.type = type;
		this.section = section;
	}

	public List<CameraCapability> getCapabilities()
	{
		return capabilities;
	}
	
	/**
	 * When fields is null, a new empty list is returned on each call, so items added to that
	 * result are not kept.
	 */
	public List<CameraField> getFields()
	{
		return fields != null ? fields : new ArrayList<CameraField>();
	}
	
	public String getIdentifier()
	{
		return identifier;
	}

	public String getPlatform()
	{
		return platform;
	}

	public List<CameraRequirement> getRequirements()
	{
		return requirements; 
	}

	public String getSection()
	{
		return section;
	}

	public String getType()
	{
		return type;
	}
	
	/**
	 * True when platform is null or exactly "mobile"; any other value, including a different case,
	 * gives false.
	 */
	public boolean isMobilePlatform()
	{
		return this.platform == null || "mobile".equals(this.platform);
	}
}
