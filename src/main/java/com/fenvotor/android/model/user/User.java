/*
 * Models an account: status, retention and recording settings, camera labels, notification emails,
 * and string-keyed maps of capabilities, supported cameras and live-stream descriptors.
 * isCapabilityMet decides whether a CameraCapability requirement holds. It tries, in order,
 * special keys, the capabilities map, the supportedCameras map, app-version checks and a default
 * for a required "0", and leaves role checks to hasUserAccess. getProfileMap and updateUserValues
 * move name, username, email and timezone into and out of a plain map. cameraLabels and emails
 * start null, so their setters must run before the list-changing methods.
 */
package com.fenvotor.android.model.user;

import app.ref.AppUtils;
import app.camera.session.EnabledState;
import app.camera.session.RecordingMode;
import app.camera.session.UserAccessLevel;
import app.camera.add.Label;

import com.fenvotor.android.model.camera.field.CameraCapability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class User {
    /**
     * Retention in milliseconds: 4 × 60 × 60 × 1000 = 14400000, which is four hours.
     */
    public static final long MEDIA_RETENTION_4HRS = 14400000L;

    public EnabledState systemStatus = EnabledState.ENABLED;
    public String timezone = "Europe/London";
    public String supportEmail = "";
    public boolean mediaRecycle = false;
    public RecordingMode storageBuffer = null;
    public boolean emailOptIn = false;
    public long mediaRetention;
    public boolean shardedUser = false;
    public int cameraLimit = 0;
    public List<String> emails = null;
    public List<Label> cameraLabels = null;
    public UserAccessLevel subuserType = UserAccessLevel.UNKNOWN;

    public String name = null;
    public String username = null;
    public String email = null;

    //camera capabilities
    public HashMap<String, Boolean> supportedCameras = new HashMap<String, Boolean>();

    /**
     * isCapabilityMet casts values read from here to String, so entries under keys it checks must
     * be Strings or a ClassCastException is thrown.
     */
    public HashMap<String, Object> capabilities = new HashMap<String, Object>();
    
    /**
     * Both descriptor setters copy into these maps rather than replacing them, so a held reference
     * keeps seeing the current content.
     */
    public HashMap<String, Object> liveStreamDescriptors = new HashMap<String, Object>();
    public HashMap<String, Object> crLiveStreamDescriptors = new HashMap<String, Object>();

    public User() {
    }

    public User(EnabledState systemStatus) {
        this();
        this.systemStatus = systemStatus;
    }

    /**
     * Appends to the list given to setCameraLabels; that list is null until then, so calling this
     * first throws NullPointerException.
     */
    public void addCameraLabel(Label label) {
        cameraLabels.add(label);
    }

    /**
     * Same precondition: emails is null until setNotifcationEmails has been called.
     */
    public void addNotificationEmail(String email) {
        emails.add(email);
    }
    public String crLiveStreamDescriptorForCameraType(String name) {
            return (String) crLiveStreamDescriptors.get(name);
    }

    public Label getCameraLabelById(String labelId) {
        // Goes through getCameraLabels, so a null list simply yields null.
        for (Label label : getCameraLabels()) {
            if (label.getLabelId().equals(labelId)) {
                return label;
            }
        }
        
        return null;
    }
    
    
    public Label getCameraLabelByName(String labelName) {
        // Reads the field directly, so cameraLabels must be set; returns the first label whose
        // text equals labelName, or null.
        for (Label label : cameraLabels) {
            if (label.getLabel().equals(labelName)) {
                return label;
            }
        }
        
        return null;
    }
    
    public List<Label> getCameraLabels() {
        // For a null list, a fresh empty list is returned but not stored, so adding to it does not
        // change the user.
        if (cameraLabels == null) {
            return new ArrayList<Label>();
        } else {
            return cameraLabels;
        }
    }

    public int getCameraLimit() {
        return cameraLimit;
    }

    public String getEmail() {
        return email;
    }

    public boolean getEmailOptIn() {
        return emailOptIn;
    }

    public boolean getMediaRecycle() {
        return mediaRecycle;
    }

    public long getMediaRetention() {
        return mediaRetention;
    }
    
    public String getName() {
        return name;
    }

    public List<String> getNotificationEmails() {
        // Returns a copy, so callers can change it without touching emails; a null emails gives an
        // empty list.
        List<String> list = new ArrayList<String>();

        if (emails != null) {
            list.addAll(emails);
        }

        return list;
    }

    /**
     * Builds the profile form map. Null fields become "", both password entries are always blank,
     * and email is written under both "email" and "confirm_email". timezone is read from the
     * field, not through getTimezone, so a null zone gives "" here.
     */
    public HashMap<String, Object> getProfileMap() {
        HashMap<String, Object> profileMap = new HashMap<String, Object>();
        profileMap.put("name", name != null ? name : "");
        profileMap.put("username", username != null ? username : "");

        profileMap.put("password", "");
        profileMap.put("confirm_password", "");

        profileMap.put("email", email != null ? email : "");
        profileMap.put("confirm_email", email != null ? email : "");

        profileMap.put("timezone", timezone != null ? timezone : "");

        return profileMap;
    }
    
    public RecordingMode getStorageBuffer() {
        return storageBuffer;
    }
    
    public UserAccessLevel getSubuserType() {
        return subuserType;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public EnabledState getSystemStatus() {
        return systemStatus;
    }
    
    public String getTimezone() {
        // A null timezone is replaced by the device's zone ID and stored, so later reads,
        // getProfileMap included, see that value.
        if (timezone == null) {
            timezone = TimeZone.getDefault().getID();
        }
        
        return timezone;
    }
    
    public String getUsername() {
        return username;
    }

    /**
     * No case breaks, so a failed check falls into the next higher level. Asking for VIEWER is met
     * by VIEWER, OPERATOR, ADMIN or OWNER, while asking for OWNER is met only by OWNER. UNKNOWN or
     * any other level gives false, and a null level throws NullPointerException at the switch.
     */
    public boolean hasUserAccess(UserAccessLevel access) {
        // each level also grants access to every higher level
        switch(access) {
            case VIEWER:
                if (subuserType == UserAccessLevel.VIEWER) {
                    return true;
                }
            case OPERATOR:
                if (subuserType == UserAccessLevel.OPERATOR) {
                    return true;
                }
            case ADMIN:
                if (subuserType == UserAccessLevel.ADMIN) {
                    return true;
                }
            case OWNER:
                if (subuserType == UserAccessLevel.OWNER) {
                    return true;
                }
            case UNKNOWN:
            default:
                return false;
        }
    }

    public boolean isCapabilityMet(CameraCapability capability) {
        // The value and the regex are alternatives: a non-empty value takes the first branch, and
        // the regex is used only when the value is null or empty.
        String key = capability.getName();
        String rawValue = capability.getValue();
        String regex = capability.getRegex();

        if (rawValue != null && rawValue.length() > 0) {
            // These four keys follow fixed rules and never reach the maps. platform must be
            // "mobile", bulk_add_supported and multilist_supported must be "1", and subuser_type
            // names a minimum role checked with hasUserAccess.
            if ("platform".equals(key)) {
                return "mobile".equals(rawValue);
            } else if ("bulk_add_supported".equals(key)) {
                return "1".equals(rawValue);
            } else if ("multilist_supported".equals(key)) {
                return "1".equals(rawValue);
            } else if ("subuser_type".equals(key)) {
                return hasUserAccess(UserAccessLevel.fromDisplayName(rawValue));
            }

            // A key present in capabilities is decided here by exact string equality, so "1" and
            // "1.0" differ and no later check runs.
            String value = (String) capabilities.get(key);

            if (value != null) {
                // compare as strings
                return value.equals(rawValue);
            }

            // Reached only when capabilities has no axis_o3c_supported entry; the same value is
            // checked again under axis_supported through the whole chain.
            if ("axis_o3c_supported".equals(key)) {
                // redirect checks for axis_o3c_supported to axis_supported
                return isCapabilityMet("axis_supported", rawValue);
            }
            
            // The stored boolean must agree with the value: true needs "1", false needs anything
            // else. For example, false with "0" gives false == false, so true.
            Boolean supported = (Boolean) supportedCameras.get(key);

            if (supported != null) {
                // a required value of "1" means the camera must be supported
                return supported.booleanValue() == rawValue.equals("1");
            }

            // Both version keys use the AppUtils minimum-version check, the inverse key with its
            // result negated.
            if ("app_version".equals(key)) {
                return AppUtils.INSTANCE.isMinimumVersionMet(rawValue);
            }
            
            if ("app_version_inverse".equals(key)) {
                return !AppUtils.INSTANCE.isMinimumVersionMet(rawValue);
            }

            // A capability the user doesn't have is met when the required value is 0.
            if (rawValue.equals("0")) {
                return true;
            }
        } else if (capability.getRegex() != null && capability.getRegex().length() > 0) {
            // compare as regex
            String value = (String) capabilities.get(key);
            // find searches anywhere in the stored string unless the regex is anchored. A key
            // missing from capabilities gives false, and an invalid regex throws
            // PatternSyntaxException from compile.
            if (value != null) {
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(value);
                return (matcher.find());
            }
        }

        // Reached for an unknown key whose required value is not "0", or when neither a value nor
        // a regex is given.
        return false;
    }
    
    /**
     * Builds a value-only capability; the axis_o3c_supported redirect goes through here.
     */
    public boolean isCapabilityMet(String key, String rawValue) {
        return isCapabilityMet(new CameraCapability(key, rawValue));
    }
    
    /**
     * platform always counts as present, matching isCapabilityMet, which never looks it up in the
     * map; other keys count as null when missing or mapped to null.
     */
    public boolean isCapabilityNull(String key) {
        if ("platform".equals(key)) {
            return false;
        }

        Object value = capabilities.get(key);
        return (value == null);
    }

    public boolean isFreeUser() {
        // Exact equality: only a retention of exactly 14400000 counts, so 14400001 does not.
        return (mediaRetention == MEDIA_RETENTION_4HRS);
    }

    public boolean isShardedUser() {
        return shardedUser;
    }

    public boolean isSupported(String key) {
        // A missing key and an explicit false both give false.
        Boolean value = supportedCameras.get(key);

        return (value != null && value.booleanValue());
    }
    public String liveStreamDescriptorForCameraType(String name) {
        return (String) liveStreamDescriptors.get(name);
    }

    public void removeCameraLabel(Label label) {
        if (label == null || label.getLabelId() == null) {
            return;
        }
        
        // Breaking right after remove ends the loop before the iterator is used again, which
        // avoids ConcurrentModificationException; only the first label with a matching ID is
        // removed.
        for (Label l : cameraLabels) {
            if (l.getLabelId().equals(label.getLabelId())) {
                cameraLabels.remove(l);
                break;
            }
        }
    }

    public boolean removeNotificationEmail(String email) {
        // Removes only the first occurrence matched with equals; emails must be set.
        int index = emails.indexOf(email);

        if (index != -1) {
            emails.remove(index);
            return true;
        }

        return false;
    }

    public void setCRLiveStreamDescriptors(HashMap<String, Object> crLiveStreamDescriptors) {
        // The map is cleared before copying, so a null argument leaves it empty and then throws
        // NullPointerException from putAll.
        this.crLiveStreamDescriptors.clear();
        this.crLiveStreamDescriptors.putAll(crLiveStreamDescriptors);
    }
    public void setCameraLabels(List<Label> cameraLabels) {
        this.cameraLabels = cameraLabels;
    }

    public void setCameraLimit(int cameraLimit) {
        this.cameraLimit = cameraLimit;
    }

    public void setCapabilities(HashMap<String, Object> capabilities) {
        // Unlike the descriptor setters, this keeps the caller's map itself, so the caller's later
        // changes show up here; null becomes an empty map.
        this.capabilities = (capabilities != null ? capabilities : new HashMap<String, Object>());
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailOptIn(boolean emailOptIn) {
        this.emailOptIn = emailOptIn;
    }

    public void setLiveStreamDescriptors(HashMap<String, Object> liveStreamDescriptors) {
        this.liveStreamDescriptors.clear();
        this.liveStreamDescriptors.putAll(liveStreamDescriptors);
    }

    public void setMediaRecycle(boolean mediaRecycle) {
        this.mediaRecycle = mediaRecycle;
    }

    public void setMediaRetention(long mediaRetention) {
        this.mediaRetention = mediaRetention;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Keeps the caller's list itself, so addNotificationEmail and removeNotificationEmail change
     * that list.
     */
    public void setNotifcationEmails(List<String> emails) {
        this.emails = emails;
    }

    public void setShardedUser(boolean shardedUser) {
        this.shardedUser = shardedUser;
    }

    public void setStorageBuffer(RecordingMode recordingModeType) {
        this.storageBuffer = recordingModeType;
    }

    public void setSubuserType(UserAccessLevel subuserType) {
        this.subuserType = subuserType;
    }
    
    public void setSupportEmail(String email) {
        this.supportEmail = email;
    }
    
    public void setSupportedCameras(HashMap<String, Boolean> supportedCameras) {
        this.supportedCameras = (supportedCameras != null ? supportedCameras : new HashMap<String, Boolean>());
    }
    
    public void setSystemStatus(EnabledState systemStatus) {
        this.systemStatus = systemStatus;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setUsername(String username) {
        this.username = username;
    }
    
    /**
     * Only the first stored label with the same ID is changed, by writing the new text under its
     * "label" key; its other fields and any stored labels with null IDs are left alone.
     */
    public void updateCameraLabel(Label label) {
        if (label == null || label.getLabelId() == null) {
            return;
        }
        
        for (Label l : cameraLabels) {
            if (l.getLabelId() == null) {
                continue;
            }
            
            if (l.getLabelId().equals(label.getLabelId())) {
                l.put("label", label.getLabel());
                break;
            }
        }
    }

    /**
     * Works the opposite way to getProfileMap: a missing or null key leaves the field unchanged,
     * while an empty string does overwrite it. Values must be Strings.
     */
    public void updateUserValues(HashMap<String, Object> profileMap) {
        if (profileMap.get("name") != null) {
            name = (String) profileMap.get("name");
        }

        if (profileMap.get("username") != null) {
            username = (String) profileMap.get("username");
        }

        if (profileMap.get("email") != null) {
            email = (String) profileMap.get("email");
        }

        if (profileMap.get("timezone") != null) {
            timezone = (String) profileMap.get("timezone");
        }
    }
}
