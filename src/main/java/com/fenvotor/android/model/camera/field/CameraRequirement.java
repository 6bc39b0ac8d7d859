/*
 * Holds a condition on a camera setting, named by name and checked either against an exact value
 * or a match-regex. It is parcelled in the fixed order name, value, regex and is cloned field by
 * field.
 */
package com.fenvotor.android.model.camera.field;

import android.os.Parcel;
import android.os.Parcelable;

import app.camera.add.Camera2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

public class CameraRequirement implements Parcelable
{
	public CameraRequirement(Parcel in)
	{
		name = in.readString();
		value = in.readString();
		regex = in.readString();
	}

	@Attribute()
	@Root (strict=false)
	public String name = null;
	
	@Attribute (required = false)
	public String value = null; 
	
	@Attribute (name="match-regex", required = false)
	public String regex = null;

	public static final Parcelable.Creator<CameraRequirement> CREATOR = new Parcelable.Creator<CameraRequirement>()
	{
		public CameraRequirement createFromParcel(Parcel in)
		{
			return new CameraRequirement(in);
		}

		public CameraRequirement[] newArray(int size)
		{
			return new CameraRequirement[size];
		}
	};
   
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int value)
	{
		out.writeString(name);
		out.writeString(this.value);
		out.writeString(regex);
	}

	public CameraRequirement()
	{
	}

	public CameraRequirement(String name, String value, String regex)
	{
		this.name = name;
		this.value = value;
		this.regex = regex;
	}

	public CameraRequirement clone()
	{
		CameraRequirement clone = new CameraRequirement();
		
		clone.name = name;
		clone.value = value;
		clone.regex = regex;
		
		return clone;
	}

	public String getName()
	{
		return name;
	}

	public String getRegex()
	{
		return regex;
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * Looks up the setting called name in the camera's settings, then applies the same rules as
	 * the String overload.
	 */
	public boolean isRequirementMet(Camera2 camera) {
		boolean isRequirementMet = true;
		String settingValue = camera.settings.getValue(name);
		
		if (value != null) {
			if (("0".equals(value) && settingValue == null) 
					|| value.equals(settingValue)) {
				isRequirementMet = true;
			} else {
				isRequirementMet = false;
			}
		} else if (regex != null && regex.length() > 0) {
			if (settingValue != null) {
				java.util.regex.Pattern regexPattern = java.util.regex.Pattern.compile(regex);
				java.util.regex.Matcher regexMatcher = regexPattern.matcher(settingValue);
				isRequirementMet = regexMatcher.find();
			} else {
				isRequirementMet = false;
			}
		}
		
		return isRequirementMet;
	}

	/**
	 * A non-null value takes precedence: the requirement is met when the setting equals value
	 * exactly, or when value is "0" and the setting is absent. So value "0" with a null setting
	 * gives true, but value "1" with a null setting gives false. Otherwise a non-empty regex is
	 * met when find locates it anywhere in a non-null setting, so "^4" matches "4.2". With neither
	 * value nor regex set, the requirement is always met.
	 */
	public boolean isRequirementMet(String settingValue)
	{
		boolean isRequirementMet = true;

		if (value != null) {
			if (("0".equals(value) && settingValue == null)
					|| value.equals(settingValue)) {
				isRequirementMet = true;
			} else {
				isRequirementMet = false;
			}
		} else if (regex != null && regex.length() > 0) {
			if (settingValue != null) {
				// The pattern is compiled on each call, and a malformed regex makes compile throw
				// PatternSyntaxException.
				java.util.regex.Pattern regexPattern = java.util.regex.Pattern
						.compile(regex);
				java.util.regex.Matcher regexMatcher = regexPattern
						.matcher(settingValue);
				isRequirementMet = regexMatcher.find();
			} else {
				isRequirementMet = false;
			}
		}

		return isRequirementMet;
	}
}
