/*
 * Holds a capability read from XML as a name with an optional value and an optional match-regex.
 * It can be passed through an Android Parcel or copied with clone.
 */
package com.fenvotor.android.model.camera.field;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

public class CameraCapability implements Parcelable
{
	/**
	 * Reads name, value and regex in the same order that writeToParcel writes them; changing one
	 * order without the other puts the strings into the wrong fields.
	 */
	public CameraCapability(Parcel in)
	{
		name = in.readString();
		value = in.readString();
		regex = in.readString();
	}

	@Attribute()
	@Root (strict=false)
	public String name;
	
	@Attribute (required = false)
	public String value; 

	@Attribute (name="match-regex", required = false)
	public String regex;

	public static final Parcelable.Creator<CameraCapability> CREATOR = new Parcelable.Creator<CameraCapability>() 
	{
		public CameraCapability createFromParcel(Parcel in)
		{
			return new CameraCapability(in);
		}

		public CameraCapability[] newArray(int size) 
		{
			return new CameraCapability[size];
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

	public CameraCapability()
	{
	}

	public CameraCapability(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public CameraCapability clone()
	{
		CameraCapability clone = new CameraCapability();
		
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
}
