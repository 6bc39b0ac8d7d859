/*
 * A flat record for one NAS share, converted to and from maps and JSON objects that use the same
 * set of keys.
 */
package app.camera.add;

import java.util.HashMap;

public class NasSettings {
    public String id;
    public String name;
    public String ip;
    public String hash;
    public String shareName;
    public String user;
    public String encryptedPassword;

    /**
     * Keys missing from data leave the matching fields null; a value that isn't a String throws
     * ClassCastException.
     */
    public static NasSettings fromMap(HashMap data) {
        NasSettings result = new NasSettings();

        result.name = (String) data.get("nas_name");
        result.ip = (String) data.get("nas_ip");
        result.hash = (String) data.get("nas_hash");
        result.shareName = (String) data.get("share_name");
        result.user = (String) data.get("nas_user");
        result.encryptedPassword = (String) data.get("nas_epass");
        result.id = (String) data.get("nas_id");
        return result;
    }

    /**
     * org.json's put removes the key when the value is null, so null fields are left out of the
     * JSON rather than written as null.
     */
    public org.json.JSONObject toJson(){
        org.json.JSONObject json = new org.json.JSONObject();

        try {
            json.put("nas_name",name);
            json.put("nas_ip",ip);
            json.put("nas_hash", hash);
            json.put("share_name", shareName);
            json.put("nas_user", user);
            json.put("nas_epass", encryptedPassword);
            json.put("nas_id",id);

        } catch (org.json.JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }
}
