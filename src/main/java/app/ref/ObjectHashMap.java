package app.ref;

import java.util.HashMap;

import lib.store.StoredValue;

/**
 * A HashMap from any key to a StoredValue; it adds nothing to HashMap.
 */
public class ObjectHashMap extends HashMap<Object, StoredValue> {

}
