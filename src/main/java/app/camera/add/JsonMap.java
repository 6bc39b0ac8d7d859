/*
 * A HashMap whose toString renders a flat JSON-like object with every value written in its string
 * form and quoted: a map holding n=5 prints {"n":"5"}.
 */
package app.camera.add;

import java.util.HashMap;

public class JsonMap extends HashMap<String, Object> {

    public JsonMap() {
    }

    public JsonMap (JsonMap values) {
        super (values);
    }

    @Override
    public String toString() {

        String result = "{";

        for (String key : keySet()) {
            if (result.length() > 1) {
                result = result + ",";
            }
            result = new StringBuilder(result).append("\"").append(key).append("\":\"").append(get(key)).append("\"").toString();
        }

        result = result + "}";

        return result;

    }
}
