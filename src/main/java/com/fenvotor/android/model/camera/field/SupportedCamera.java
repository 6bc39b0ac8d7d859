/*
 * Describes one supported camera: name, alt, type, value, platform and version. The fields can be
 * bound as XML attributes by Simple XML, or filled from a JSON object by the constructor.
 * SupportedCameras collects these entries.
 */
package com.fenvotor.android.model.camera.field;

import app.log.AppLogger;

import org.json.JSONObject;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

public class SupportedCamera {
    @Attribute @Root(strict=false)
    public String name = null;

    @Attribute(required=false)
    public String alt = null;

    @Attribute(required=false)
    public String type = null;

    @Attribute
    public String value = null;

    @Attribute(required=false)
    public String platform = null;

    @Attribute public Integer version = 0;

	/**
	 * Each field is read from the JSON key of the same name through the AppLogger helpers, with
	 * version read as an integer.
	 */
	public SupportedCamera(final JSONObject jsonObject) {
        name = AppLogger.getString(jsonObject, "name");
        alt = AppLogger.getString(jsonObject, "alt");
        type = AppLogger.getString(jsonObject, "type");
        value = AppLogger.getString(jsonObject, "value");
        platform = AppLogger.getString(jsonObject, "platform");
        version = AppLogger.getInteger(jsonObject, "version");
	}

    public String getAlt() {
        return alt;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public Integer getVersion() {
        return version;
    }

    /**
     * Uses the same rule as Step: a null platform or exactly "mobile" counts as mobile, and
     * anything else does not.
     */
    public boolean isMobilePlatform() {
        if (platform==null) return true;
        if ("mobile".equals(platform)) return true;
        return false;
    }

    /**
     * Example: name "Cam", value "x1" and version 3 give "Cam : x1 v3". A null name prints as
     * "null".
     */
    @Override public String toString() {
        return name + " : " + value+ " v" + version;
    }
}
