@file:JvmName("JsonHelper")
@file:JvmMultifileClass

package shared.support.json.util

import app.camera.add.Camera2
import org.json.JSONObject

/**
 * An entry applies to a camera unless its "requirements" object names a camera setting whose
 * value is not listed there (as an array of allowed values, or a single value).
 */
fun isValidForCamera(json: JSONObject?, camera: Camera2?): Boolean {
    val requirements = json.getJsonObject("requirements") ?: return true
    val iterator = requirements.keys()
    while (iterator.hasNext()) {
        val key = iterator.next()
        val setting = camera?.settings?.getValue(key)
        val allowed = requirements.optJSONArray(key)
        val found = if (allowed != null) {
            (0 until allowed.length()).any { allowed.opt(it).toString() == setting }
        } else {
            requirements.opt(key).toString() == setting
        }
        if (!found) return false
    }
    return true
}
