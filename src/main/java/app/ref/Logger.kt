/*
 * Builds the set of enabled log categories once, when the object is first touched, from
 * config.properties in the app assets. Every logging entry point funnels into logFormatted, which
 * only consults the demo-mode flag.
 */
package app.ref

import app.camera.session.SessionManager as Model

import java.util.ArrayList
import java.util.Properties

object Logger {

    enum class LogType {
        CC_LOG_TYPE_NONE {
            override fun getLabel(): String = "NONE"
        }, CC_LOG_TYPE_UPGRADE_CENTER {
            override fun getLabel(): String = "UPGRADE_CENTER"
        }, CC_LOG_TYPE_ADD_CAMERA {
            override fun getLabel(): String = "ADD_CAMERA"
        }, CCLOG_TYPE_GROUP {
            override fun getLabel(): String = "GROUP"
        };

        abstract fun getLabel(): String
    }

    private val enabledTypes: Array<LogType>

    /**
     * Runs on first access, so the session manager must already hold a context; if the asset
     * cannot be opened, open throws here.
     */
    init {
        val listing = ArrayList<LogType>()
            val properties = Properties()
            val context = Model.getInstance().context
            val inputStream = context.getAssets().open("config.properties")
            properties.load(inputStream)
            for(type in LogType.values()) {
	            // The key is CCLOG_ plus the label, so ADD_CAMERA reads CCLOG_ADD_CAMERA; only the
	            // value true, in any letter case, enables a type.
	            val property = properties.getProperty("CCLOG_".plus(type.getLabel()))
                if (property != null && property.toBoolean()) listing.add(type)
            }
        enabledTypes = listing.toTypedArray()
    }


    fun logDefault(format: String) = logFormatted(LogType.CC_LOG_TYPE_NONE, format, null)

    fun log(logType: LogType, format: String) = logFormatted(logType, format, null)

    fun logFormatted(logType: LogType, format: String, vararg args: Any?) {
        // Only the demo-mode flag is read; nothing is written to the log
        AppUtils.isDemoMode()
    }
}
