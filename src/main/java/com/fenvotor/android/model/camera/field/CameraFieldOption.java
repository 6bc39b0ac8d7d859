/*
 * Describes one selectable option of a camera field, read from XML with a required value, optional
 * data, identifier and alt attributes, and nested requirements and capabilities. It can be
 * parcelled and cloned with copies of its nested lists, and its data string can be parsed into a
 * key/value map.
 */
package com.fenvotor.android.model.camera.field;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

public class CameraFieldOption implements Parcelable
{
    @Attribute()
    @Root (strict=false)
    public String value = null;
    
    @Attribute (required = false)
    public String data = null;
    
    @Attribute (required = false)
    public String identifier = null;
    
    @Attribute (required = false)
    public String alt = null;
    
    @ElementList(entry = "requirement", inline = true, required = false)
    public List<CameraRequirement> requirements = new ArrayList<CameraRequirement>();
    
    @ElementList(entry = "capability", inline = true, required = false)
    public List<CameraCapability> capabilities = new ArrayList<CameraCapability>();
    
    public CameraFieldOption()
    {
		
	}

    public CameraFieldOption(String value, String identifier)
    {
        this.value = value;
        this.identifier = identifier;
    }

    /**
     * Fields are read in the exact order writeToParcel writes them, and the lists are created
     * fresh because readList appends to them.
     */
    public CameraFieldOption(Parcel in)
    {
		value = in.readString();
		data = in.readString();
		identifier = in.readString();
		alt = in.readString();

		requirements = new ArrayList<CameraRequirement>();
		capabilities = new ArrayList<CameraCapability>();

		in.readList(requirements, CameraRequirement.class.getClassLoader());
		in.readList(capabilities, CameraCapability.class.getClassLoader());
	}

    public static final Parcelable.Creator<CameraFieldOption> CREATOR = new Parcelable.Creator<CameraFieldOption>()
	{
		public CameraFieldOption createFromParcel(Parcel in)
		{
			return new CameraFieldOption(in);
		}

		public CameraFieldOption[] newArray(int size)
		{
			return new CameraFieldOption[size];
		}
	};

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1)
    {
		out.writeString(value);
		out.writeString(data);
		out.writeString(identifier);
		out.writeString(alt);
		out.writeList(requirements);
		out.writeList(capabilities);
	}
    
    /**
     * The nested lists are copied by cloning each item; alt is not assigned, so the clone keeps
     * alt at null.
     */
    public CameraFieldOption clone()
    {
        CameraFieldOption clone = new CameraFieldOption();
        
        clone.value = this.value;
        clone.data = this.data;
        clone.identifier = this.identifier;

        for (CameraRequirement requirement : requirements) {
            clone.requirements.add(requirement.clone());
        }
        
        for (CameraCapability capability : capabilities) {
            clone.capabilities.add(capability.clone());
        }
        
        return clone;
    }

    public List<CameraCapability> getCapabilities()
    {
        return capabilities;
    }

    public String getData()
    {
        return data;
    }

    /**
     * Parses data as semicolon-separated key:value pairs, trimming the key and stripping every
     * double and single quote from the value before trimming it. For example, data speed: "fast";
     * mode:'night' maps speed to fast and mode to night, while a pair such as time:10:30 splits
     * into three parts and is dropped. Returns null when data is null and an empty map when no
     * pair qualifies; a repeated key keeps its last value.
     */
    public HashMap<String, Object> getDataMap()
    {
        if (data == null) {
            return null;
        }
        
        HashMap<String, Object> map = new HashMap<String, Object>();
        
        String[] listItems = data.split(";");

        for (String listItem : listItems) {
            String[] dataItem = listItem.split(":");

            if (2 == dataItem.length) {
                map.put(dataItem[0].trim(), dataItem[1].replace("\"", "").replace("'", "").trim());
            }
        }
        
        return map;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public List<CameraRequirement> getRequirements()
    {
        return requirements;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * True only when alt is exactly the string "1"; null or any other text gives false.
     */
    public boolean isAlt()
    {
		return this.alt != null ? this.alt.equals("1") : false;
	}
}
