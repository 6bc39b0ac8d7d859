/*
 * Models one configurable camera setting field read from XML: its identity (section, name, type),
 * validation limits (lengths, numeric range, regexes, required), on/off values, display hints, and
 * nested requirements, capabilities and options. The object is rebuilt from an Android Parcel
 * through CREATOR and the Parcel constructor, which must read exactly what writeToParcel writes.
 * clone copies it with new nested lists of cloned items. Callers can replace the type and options
 * after loading through setAttributes or setOptions.
 */
package com.fenvotor.android.model.camera.field;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

public class CameraField implements Parcelable
{
	@Attribute (required = false)
	@Root (strict=false)
	public String section = null;
	
	@Attribute()
	public String name = null;
	
	@Attribute()
	public String type = null;
	
	@Attribute (required = false)
	public boolean required = false;
	
	@Attribute (required = false)
	public String value = null;
	
	@Attribute (required = false)
	public String identifier = null;
	
	@Attribute (required = false)
	public String on = null;
	
	@Attribute (required = false)
	public String off = null;
	
	@Attribute (required = false)
	public String filter = null;
	
	/**
	 * minLength and maxLength default to 0 rather than null because writeToParcel writes them with
	 * writeInt, which unboxes them; a null here would throw when parcelling.
	 */
	@Attribute (name="min-length", required = false)
	public Integer minLength = 0;
	
	@Attribute (name="max-length", required = false)
	public Integer maxLength = 0;
	
	@Attribute (name="match-regex", required = false)
	public String regex = null;

	@Attribute (name="wifi-match-regex", required = false)
    public String wifiRegexString = null;
	
	/**
	 * minValue and maxValue stay null when the attribute is absent, and the parcel format marks
	 * that case with a presence byte.
	 */
	@Attribute (name="min-value", required = false)
	public Integer minValue = null;
	
	@Attribute (name="max-value", required = false)
	public Integer maxValue = null;
	
	@ElementList(entry = "requirement", inline = true, required = false)
	public List<CameraRequirement> requirements = new ArrayList<CameraRequirement>();
	
	@ElementList(entry = "capability", inline = true, required = false)
	public List<CameraCapability> capabilities = new ArrayList<CameraCapability>();
	
	@ElementList(entry = "option", inline = true, required = false)
	public List<CameraFieldOption> options = new ArrayList<CameraFieldOption>();
	
	@Attribute (name="align", required = false)
	public String align = null;
	
	@Attribute (name="textSize", required = false)
	public String textSize = null;
	
	@Attribute (name="valueTextSize", required = false)
	public String valueTextSize = null;
	
	@Attribute (name="inputEnabled", required = false)
	public String inputEnabled = null;
	
	@Attribute (name="dialogBG", required = false)
	public String dialogBG = null;
	
	@Attribute (name="hint", required = false)
	public String hint = null;
	
	@Attribute (name="data-source", required = false)
	public String datasource = null;
	
	@Attribute (name="cog", required = false)
	public String cog = null;

	@Attribute (name="popup", required = false)
    public boolean popup = false;
	
	public CameraField() {
	}

	public CameraField(String name, String type) 
	{
		this.name = name;
		this.type = type;
	}

	public CameraField(Parcel in)
	{
		section = in.readString();
		name = in.readString();
		type = in.readString();
		value = in.readString();
		identifier = in.readString();
		on = in.readString();
		off = in.readString();
		filter = in.readString();
		regex = in.readString();
		wifiRegexString = in.readString();
		minLength = in.readInt();
		maxLength = in.readInt();
		// A 0 byte means the writer had a null minValue, so no int follows and the field keeps its
		// null default; for example, the bytes 1 then 5 give minValue 5.
		byte numericMinValue = in.readByte();
		if (numericMinValue != 0) {
			minValue = in.readInt();
		}
		byte numericMaxValue = in.readByte();
		if (numericMaxValue != 0) {
			maxValue = in.readInt();
		}
		required = in.readByte() != 0;

		// The lists are recreated before readList because readList appends to the list it is
		// given.
		requirements = new ArrayList<CameraRequirement>();
		capabilities = new ArrayList<CameraCapability>();
		options = new ArrayList<CameraFieldOption>();

		in.readList(this.requirements, CameraRequirement.class.getClassLoader());
		in.readList(this.capabilities, CameraCapability.class.getClassLoader());
		in.readList(this.options, CameraFieldOption.class.getClassLoader());
	}

	public static final Parcelable.Creator<CameraField> CREATOR = new Parcelable.Creator<CameraField>() 
	{
		public CameraField createFromParcel(Parcel in)
		{
			return new CameraField(in);
		}

		public CameraField[] newArray(int size) 
		{
			return new CameraField[size];
		}
	};
   
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes a fixed order that the Parcel constructor mirrors: ten strings, the two lengths, each
	 * optional bound as a flag byte followed by its value when present, the required flag as a
	 * byte, then the three lists. Fields not written here, such as align, hint, cog and popup,
	 * come back from a parcel with their defaults.
	 */
	@Override
	public void writeToParcel(Parcel out, int arg1)
	{
		out.writeString(section);
		out.writeString(name);
		out.writeString(type);
		out.writeString(value);
		out.writeString(identifier);
		out.writeString(on);
		out.writeString(off);
		out.writeString(filter);
		out.writeString(regex);
		out.writeString(wifiRegexString);
		out.writeInt(minLength);
		out.writeInt(maxLength);
		out.writeByte((byte) (minValue != null ? 1 : 0));
		if (minValue != null) {
			out.writeInt(minValue);
		}
		out.writeByte((byte) (maxValue != null ? 1 : 0));
		if (maxValue != null) {
			out.writeInt(maxValue);
		}
		out.writeByte((byte) (required ? 1 : 0));
		out.writeList(requirements);
		out.writeList(capabilities);
		out.writeList(options);
	}

	/**
	 * Nested requirements, capabilities and options are cloned item by item into the clone's own
	 * lists, so changing them on one copy leaves the other alone. The attributes from align
	 * onwards are not assigned and keep their defaults in the clone.
	 */
	public CameraField clone() 
	{
		CameraField clone = new CameraField();
		clone.setSection(this.section);
		clone.name = this.name;
		clone.type = this.type;
		clone.required = this.required;
		clone.value = this.value;
		clone.identifier = this.identifier;
		clone.on = this.on;
		clone.off = this.off;
		clone.filter = this.filter;
		clone.minLength = this.minLength;
		clone.maxLength = this.maxLength;
		clone.regex = this.regex;
		clone.wifiRegexString = this.wifiRegexString;
		clone.minValue = this.minValue;
		clone.maxValue = this.maxValue;

		for (CameraRequirement requirement : requirements) {
			clone.requirements.add(requirement.clone());
		}
		
		for (CameraCapability capability : capabilities) {
			clone.capabilities.add(capability.clone());
		}
		
		for (CameraFieldOption option : options) {
			clone.options.add(option.clone());
		}
		
		return clone;
	}

	public String getAlign() 
	{
		return align;
	}
	
	public List<CameraCapability> getCapabilities()
    {
        return capabilities;
    }

	public String getCog() 
	{
		return this.cog;
	}

	public String getDatasource() 
	{
		return this.datasource;
	}
	
	public String getDefaultValue()
	{
		return value;
	}

	public String getDialogBG() 
	{
		return this.dialogBG;
	}
	
	public String getFilter() 
	{
		return filter;
	}

	public String getHint() 
	{
		return this.hint;
	}

	public String getIdentifier() 
	{
		return identifier;
	}

	public String getInputEnabled() 
	{
		return this.inputEnabled;
	}

	public Integer getMaxLength() 
	{
		return maxLength;
	}

	public Integer getMaxValue() 
	{
		return maxValue;
	}

	public Integer getMinLength() 
	{
		return minLength;
	}

	public Integer getMinValue() 
	{
		return minValue;
	}

	public String getName() 
	{
		return name;
	}

	public List<CameraFieldOption> getOptions() 
	{
		return this.options;
	}

	public String getRegex()
	{
		return regex;
	}

	public List<CameraRequirement> getRequirements()
	{
		return requirements;
	}

	public String getSection()
	{
		return section;
	}

	public String getTextSize()
	{
		return this.textSize;
	}
	
	public String getType() 
	{
		return type;
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * Returns the on string when enabled is true and the off string otherwise; either may be null
	 * if its attribute was absent.
	 */
	public String getValue(boolean enabled)
	{
		return enabled ? on : off;
	}

	public String getValueTextSize()
	{
		return this.valueTextSize;
	}
	
	public String getWifiRegexStr() {
        return wifiRegexString;
    }

    /**
     * Both list-type checks compare type exactly and case-sensitively, and they return false when
     * type is null.
     */
    public boolean isMdScheduleList()
	{
		return "md_schedules".equals(type);
	}

	public boolean isMultiSelectList() 
	{
		return "multilist".equals(type);
	}
	
	public boolean isPopup() 
	{
		return popup;
	}
	
	public boolean isRequired() 
	{
		return required;
	}

	/**
	 * Compares each option's identifier to id ignoring case, and keeps scanning after a match.
	 * Every option must have a non-null identifier, since equalsIgnoreCase is called on it.
	 */
	public boolean optionsContainIdentifier(String id) 
	{
		boolean found = false;

		for (CameraFieldOption option : options) {
			if (option.getIdentifier().equalsIgnoreCase(id)) {
				found = true;
			}
		}

		return found;
	}

	/**
	 * Applies only the keys "type" and "options" and ignores any other. The value for "type" must
	 * be a String, and the one for "options" is stored as the given list without its elements
	 * being checked.
	 */
	public void setAttributes(HashMap<String, Object> attributes) 
	{
		for (Map.Entry<String, Object> entry : attributes.entrySet()) 
		{
			String key = entry.getKey();
			
			if("type".equals(key)) {
				type = (String)entry.getValue();
			}
			else if("options".equals(key)) {
				options = (List<CameraFieldOption>)entry.getValue();
			}
		}
	}
	
	public void setOptions(List<CameraFieldOption> options)
	{
		this.options = options;
	}

	public void setSection(String section) 
	{
		this.section = section;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
