package app.ref;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A HashMap from any key to a JSONObject; it adds nothing to HashMap.
 */
public class ObjectHashMap extends HashMap<Object, JSONObject> {

}
