/*
 * Holds one step read from XML by the Simple XML framework: a required value attribute, optional
 * type, identifier, auto, allowPrevious and platform attributes, and inline lists of requirement,
 * capability, field, field_post_button and button elements. Optional attributes that are absent
 * keep the defaults declared here, so allowPrevious starts true and platform starts "mobile". The
 * getters return the lists themselves, so a caller that adds to one changes the step.
 */
package com.fenvotor.android.model.camera.field;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@SuppressWarnings("CanBeFinal")
public class Step {
    @Attribute @Root(strict=false)
    public Integer value = 0;

    @Attribute(required=false)
    public String type = null;

    @Attribute(required=false)
    public String identifier = null;

    @Attribute(required=false)
    public Boolean auto = null;

    @Attribute(required=false)
    public Boolean allowPrevious = true;

    @Attribute(required=false)
    public String platform = "mobile";

    @ElementList(entry="requirement", inline=true, required=false)
    public List<CameraRequirement> requirements = new ArrayList<CameraRequirement>();

    @ElementList(entry="capability", inline=true, required=false)
    public List<CameraCapability> capabilities = new ArrayList<CameraCapability>();

    /**
     * Stays null when the XML has no field elements; getFields creates the list the first time it
     * is asked for.
     */
    @ElementList(entry="field", inline=true, required=false)
    public List<CameraField> fields;

    /**
     * Stays null like fields when no field_post_button elements appear; getPostButtonFields fills
     * it in on first use.
     */
    @ElementList(entry="field_post_button", inline=true, required=false)
    public List<CameraField> field_post_button;

    @ElementList(entry="button", inline=true, required=false)
    public List<CameraButton> buttons = new ArrayList<CameraButton>();

	public Step() {}

    public Boolean doesAllowPrevious() {
        return allowPrevious;
    }

    public List<CameraButton> getButtons() {
        return buttons;
    }

    public List<CameraCapability> getCapabilities() {
        return capabilities;
    }

    public List<CameraField> getFields() {
        // Stores an empty list in place of null, so callers always get a list they can add to.
        // Later calls then see that same instance.
        if (fields==null) {
            fields = new ArrayList<CameraField>();
        }
        return fields;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getPlatform() {
        return platform;
    }

    public List<CameraField> getPostButtonFields() {
        if (field_post_button==null) {
            field_post_button = new ArrayList<CameraField>();
        }
        return field_post_button;
    }

    public List<CameraRequirement> getRequirements() {
        return requirements;
    }

    public String getType() {
        return type;
    }

    public Integer getValue() {
        return value;
    }

    public Boolean isAuto() {
        return auto;
    }

    /**
     * A null platform counts as mobile, as does exactly "mobile". Any other value gives false, and
     * the match is case-sensitive, so "Mobile" or "web" gives false.
     */
    public boolean isMobilePlatform() {
        if (platform==null) return true;
        if (platform.equals("mobile")) return true;
        return false;
    }
}
