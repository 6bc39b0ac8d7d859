@file:JvmName("JsonHelper")
@file:JvmMultifileClass

package shared.support.json.util

import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/*
 * Null-safe readers and writers over org.json. Every getter returns null (false for getBoolean)
 * when the object is null, the key is missing or the value has another type, instead of throwing.
 */

private const val TAG = "JsonHelper"

fun getString(json: JSONObject?, key: String?): String? = try {
    if (json != null && key != null && json.has(key) && !json.isNull(key)) json.getString(key) else null
} catch (e: JSONException) {
    null
}

fun getInteger(json: JSONObject?, key: String?): Int? = try {
    if (json != null && key != null && json.has(key) && !json.isNull(key)) json.getInt(key) else null
} catch (e: JSONException) {
    null
}

fun getBoolean(json: JSONObject?, key: String?): Boolean = json?.optBoolean(key) ?: false

fun getValue(json: JSONObject?, key: String?): Any? = json?.opt(key)?.takeIf { it != JSONObject.NULL }

fun getValue(array: JSONArray?, index: Int): Any? = array?.opt(index)?.takeIf { it != JSONObject.NULL }

fun setValue(json: JSONObject?, key: String?, value: Any?) {
    if (json == null || key == null) return
    try {
        json.put(key, value)
    } catch (e: JSONException) {
        log(false, e.message)
    }
}

fun JSONObject?.getJsonObject(key: String?): JSONObject? = this?.optJSONObject(key)

fun JSONObject?.getJsonArray(key: String?): JSONArray? = this?.optJSONArray(key)

@JvmName("getJsonObjectAt")
fun JSONArray?.getJsonObject(index: Int): JSONObject? = this?.optJSONObject(index)

/** Puts json at index, padding the array with nulls when index is past its end. */
fun setObjectAt(array: JSONArray?, index: Int, json: JSONObject?) {
    if (array == null || index < 0) return
    array.put(index, json)
}

/** A new array holding the same elements, so the copy can be changed without touching the original. */
fun copyArray(array: JSONArray?): JSONArray {
    val result = JSONArray()
    if (array != null) {
        for (i in 0 until array.length()) result.put(array.opt(i))
    }
    return result
}

fun logValue(value: Any?) {
    Log.d(TAG, "value: $value")
}

/** Logs message when condition does not hold. */
fun log(condition: Boolean, message: String?) {
    if (!condition) Log.w(TAG, message ?: "")
}
