/*
 * Collects Android helpers used across the app: dp and pixel conversion, menu icon setup, view
 * animations, network checks, HTTP fetching, version and string comparison, and parsing response
 * text into org.json objects. Shared state is limited to the typeface cache and the decelerate
 * interpolator, and a few helpers reach the app context through the session manager singleton
 * imported as Model, so that singleton has to exist before they run. Fetch and parse form one
 * path: openHttpStream returns a stream, parseJsonStream reads it with readStreamToString, and
 * parseResponse picks XML, key=value or JSON parsing from the text. The menu helpers all end in
 * the seven-argument setMenuItemIcon, animations report completion through AnimationCallback
 * wrapped in AnimatorCallbackListener, and main-thread work is posted as a Callback wrapped in a
 * Runnable.
 */
package app.ref

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import app.camera.session.SessionManager as Model
import app.ids.BoolIds
import app.ids.ColorRes
import app.ids.Integers
import app.log.AppLogger
import app.net.NetworkResult
import app.net.ResultCode
import app.util.text.StringUtils
import com.fenvotor.android.FenvotorApplication
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.Iconify
import org.apache.commons.io.IOUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import org.json.XML
import java.io.BufferedReader
import java.io.InputStream
import java.io.StringReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.HashMap
import java.util.Locale
import javax.net.ssl.HttpsURLConnection

object AppUtils {

    // Constants
    val ZERO = 0
    /**
     * ONE and MINUS_ONE double as the comparison results returned by compareStrings and
     * compareVersions, and ZERO marks equality.
     */
    val ONE = 1
    val MINUS_ONE = -1

    // Shared interpolator for translate animations
    var decelerateInterpolator = DecelerateInterpolator(2.5f)

    // -------------------------------------------------------------------------
    // Density / pixel conversion
    // -------------------------------------------------------------------------

    @JvmStatic fun dpToPx(dpValue: Float, context: Context): Float {
        // A density of 480 dpi gives a factor of 3, so 10 dp becomes 30 px; the result is left
        // unrounded as a Float.
        val r = context.resources
        // densityDpi / 160 is the dp-to-px factor.
        return r.displayMetrics.densityDpi / 160.0f * dpValue
    }

    // -------------------------------------------------------------------------
    // Context / resource accessors
    // -------------------------------------------------------------------------

    fun getAppString(resourceId: Int): String {
        // Resolves through the session singleton's context rather than a caller-supplied one, so
        // it only works once that singleton holds a context.
        return Model.getInstance().context.getString(resourceId)
    }

    // -------------------------------------------------------------------------
    // Integer / string helpers
    // -------------------------------------------------------------------------

    fun compareStrings(a: String, b: String): Int {
        // Length decides first and the longer string ranks first (-1), so when used as a
        // comparator, digit strings without leading zeros sort in descending numeric order: "10"
        // against "9" gives -1.
        return when {
            a.length > b.length -> MINUS_ONE
            a.length < b.length -> ONE
            else -> {
                // Equal lengths make a[i] and b[i] both valid, and the first differing character
                // decides, again in reverse: "ab" against "ac" gives 1.
                for (i in a.indices) {
                    if (a[i] < b[i]) return ONE
                    if (a[i] > b[i]) return MINUS_ONE
                }
                // Only reached when every character matched, meaning the strings are equal.
                ZERO
            }
        }
    }

    // -------------------------------------------------------------------------
    // View drawing helpers
    // -------------------------------------------------------------------------

    // Typeface cache keyed on font path
    val typefaceCache = HashMap<String, Typeface>()

    /**
     * Loads a font from the app assets once per path and serves later requests from typefaceCache.
     */
    fun loadTypeface(context: Context, fontPath: String): Typeface? {
        val cached = typefaceCache[fontPath]
        if (cached != null) {
            return cached
        }
        return try {
            val tf = Typeface.createFromAsset(context.assets, fontPath)
            // Only a successful load is cached, so a failing path is retried, and logged again, on
            // every call.
            typefaceCache[fontPath] = tf
            tf
        } catch (e: Exception) {
            // The failure is logged only when the exception has a message, and null goes back to
            // the caller.
            e.message?.let { AppLogger.log(context, "CCUtils", it) }
            null
        }
    }

    // -------------------------------------------------------------------------
    // Project-specific helpers
    // -------------------------------------------------------------------------

    fun isDemoMode(): Boolean {
        // Constant false, so any caller branching on it always takes the non-demo path.
        return false
    }

    fun isLegacyMode(): Boolean {
        // Constant false, like isDemoMode.
        return false
    }

    @JvmStatic fun setAppFlag(context: Context, flag: Boolean) {
        // Throws a ClassCastException if the application object is not the app's own application
        // class, because the cast is unchecked.
        val app = context.applicationContext as FenvotorApplication
        app.setShowHelpTutorial(flag)
    }

    @JvmStatic fun isApplicationReady(context: Context): Boolean {
        val app = context.applicationContext as FenvotorApplication
        // Returns the application's show-help-tutorial flag, the same value setAppFlag writes.
        return app.isShowHelpTutorial
    }

    /**
     * Returns the current Wi-Fi SSID only when there is an active connected network and
     * isNetworkConnected also accepts it; otherwise null.
     */
    private fun getSsid(context: Context, connectivityManager: ConnectivityManager): String? {
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected || !isNetworkConnected(context)) {
            return null
        }
        val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = wm.connectionInfo
        if (info != null) {
            val ssid = info.ssid
            // An empty SSID is treated as unknown and falls through to null.
            if (ssid.isNotEmpty()) {
                // Remove the double-quote characters Android puts around SSIDs
                return Regex("\"").replace(ssid, "")
            }
        }
        return null
    }

    fun tintDrawable(context: Context, sourceDrawable: Drawable?, colorResId: Int): Drawable? {
        if (sourceDrawable == null || sourceDrawable.constantState == null) {
            return null
        }
        // Creating the drawable from its constant state and then calling mutate keeps the color
        // filter from spreading to other drawables that share the same state.
        val drawable = sourceDrawable.constantState!!.newDrawable()
        drawable.mutate().setColorFilter(ContextCompat.getColor(context, colorResId), PorterDuff.Mode.SRC_ATOP)
        return drawable
    }

    fun createIconDrawable(context: Context, iconKey: String, colorResId: Int): Drawable? {
        // Looks the key up in the Iconify icon-font registry; an unknown key gives null instead of
        // a blank drawable.
        val icon = Iconify.findIconForKey(iconKey)
        return if (icon != null) {
            IconDrawable(context, icon).colorRes(colorResId).actionBarSize()
        } else {
            null
        }
    }

    /**
     * An image resource takes priority over an icon-font key, and a key of 0 or less counts as
     * absent for either. The item is always set to show as an action, even when no icon was found,
     * and null is returned only when menuId is not in the menu.
     */
    @JvmStatic fun setMenuItemIcon(
        context: Context,
        resources: Resources,
        menu: Menu,
        menuId: Int,
        iconKey: Int,
        imageKey: Int,
        tintIcon: Boolean
    ): MenuItem? {
        val menuItem = menu.findItem(menuId) ?: return null
        val iconString = if (iconKey > 0) resources.getString(iconKey) else ""
        val imageString = if (imageKey > 0) resources.getString(imageKey) else ""
        if (imageString.isNotEmpty()) {
            // The image string is a drawable resource name resolved at runtime, so a name with no
            // matching drawable gives id 0 and the item ends up with a null icon.
            val resId = getDrawableResourceId(context, resources, resources.getString(imageKey))
            val drawable = if (resId != 0) {
                ContextCompat.getDrawable(context, resId)
            } else {
                null
            }
            // Tinting is only attempted on a drawable that was found, and always uses the normal
            // navigation-bar tint color.
            if (tintIcon && drawable != null) {
                menuItem.setIcon(tintDrawable(context, drawable, ColorRes.navigation_bar_icon_tint_color_normal))
            } else {
                menuItem.setIcon(drawable)
            }
        } else if (iconString.isNotEmpty()) {
            val drawable = createIconDrawable(context, iconString, ColorRes.navigation_bar_icon_tint_color_normal)
            if (drawable != null) {
                menuItem.setIcon(drawable)
            }
        }
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return menuItem
    }

    fun addSubMenu(
        context: Context,
        resources: Resources,
        menu: Menu,
        groupId: Int,
        itemId: Int,
        order: Int,
        titleKey: Int,
        iconKey: Int,
        imageKey: Int
    ): SubMenu {
        // The submenu's header item carries itemId, and setMenuItemIcon then finds it in the
        // parent menu by that id to attach the icon.
        val subMenu = menu.addSubMenu(groupId, itemId, order, titleKey)
        setMenuItemIcon(context, resources, menu, itemId, iconKey, imageKey)
        return subMenu
    }

    /**
     * Needs the reference view to have a background with a constant state; a nonzero titleKey then
     * swaps the copy for an icon-font drawable named by that string resource.
     */
    @JvmStatic fun getBackgroundDrawableCopy(context: Context, titleKey: Int, reference: View): Drawable? {
        val background = reference.background ?: return null
        val constantState = background.constantState ?: return null
        return if (titleKey != 0) {
            val resourceName = reference.resources.getString(titleKey)
            createIconDrawable(context, resourceName, ColorRes.navigation_bar_icon_tint_color_normal)
        } else {
            constantState.newDrawable()
        }
    }

    fun addMenuItemWithOrder(
        context: Context,
        resources: Resources,
        menu: Menu,
        groupId: Int,
        menuId: Int,
        order: Int,
        titleKey: Int,
        iconKey: Int,
        imageKey: Int
    ): MenuItem {
        // Same pattern as addSubMenu: add the item first so setMenuItemIcon can find it by menuId.
        val item = menu.add(groupId, menuId, order, titleKey)
        setMenuItemIcon(context, resources, menu, menuId, iconKey, imageKey)
        return item
    }

    fun getDrawableResourceId(context: Context, resources: Resources, name: String?): Int {
        // getIdentifier returns 0 when nothing matches, so callers see 0 both for a missing name
        // and for an unknown drawable.
        if (!(name == null || name.isEmpty())) return resources.getIdentifier(name, "drawable", context.packageName)
        return 0
    }

    /**
     * Compares a dotted minimum version against the fixed current version and returns true when
     * the current one is equal or newer. Null, empty input, or a missing session singleton gives
     * false.
     */
    fun isMinimumVersionMet(minVersion: String?): Boolean {
        if (minVersion == null) return false
        if (minVersion.length < ONE) return false
        if (Model.getInstance() == null) return false
        val minVersionSegments: Array<String> = minVersion.split(".").dropLastWhile { it.isEmpty() }.toTypedArray()
        // Current app version
        val sessionVersionSegments: Array<String> = "3.5.5.3".split(".").dropLastWhile { it.isEmpty() }.toTypedArray()
        // Only the segments of minVersion are walked: "3.5" matches the first two segments and
        // returns true, "3.5.6" stops at 6 > 5 and returns false, and "4" returns false at once.
        for (i in minVersionSegments.indices) {
            val v1: Int = if (minVersionSegments.size > i) minVersionSegments[i].toInt() else 0
            val v2: Int = if (sessionVersionSegments.size > i) sessionVersionSegments[i].toInt() else 0
            if (v1 > v2) return false
            if (v2 > v1) return true
        }
        return true
    }

    // -------------------------------------------------------------------------
    // Animations
    // -------------------------------------------------------------------------

    @JvmStatic fun animateAlpha(view: View, durationMs: Long, targetAlpha: Float, callback: AnimationCallback?) {
        // A zero or negative duration applies the value immediately, and the callback is not
        // invoked on this path.
        if (durationMs <= 0L) {
            view.setAlpha(targetAlpha)
            return
        }
        // setListener also replaces any listener left on the view's animator, so a null callback
        // clears an earlier one.
        view.animate().alpha(targetAlpha).setDuration(durationMs).setListener(createAnimatorListener(callback))
    }

    fun animateScale(view: View, durationMs: Long, targetScale: Float, callback: AnimationCallback) {
        if (durationMs <= 0L) {
            view.scaleX = targetScale
            view.scaleY = targetScale
            return
        }
        // Both axes animate together, so the view keeps its aspect ratio while scaling.
        view.animate().scaleX(targetScale).scaleY(targetScale).setDuration(durationMs).setListener(createAnimatorListener(callback))
    }

    fun animateTranslate(view: View, durationMs: Long, position: Point, callback: AnimationCallback?) {
        if (durationMs <= 0L) {
            view.setTranslationX(position.x.toFloat())
            view.setTranslationY(position.y.toFloat())
            return
        }
        // Only translation uses the shared decelerateInterpolator; the other animations keep the
        // animator's default interpolation.
        view.animate().translationX(position.x.toFloat()).translationY(position.y.toFloat()).setInterpolator(decelerateInterpolator).setDuration(durationMs).setListener(createAnimatorListener(callback))
    }

    fun animateToCenter(view: View, durationMs: Long, targetPoint: Point, callback: AnimationCallback?) {
        if (durationMs <= 0L) {
            AppLogger.setViewCenter(view, targetPoint)
            return
        }
        // Converts the center point to a top-left position: for a 100 px wide view centered at x =
        // 300, the view's x goes to 250.
        view.animate().x(targetPoint.x - view.width * 0.5f).y(targetPoint.y - view.height * 0.5f).setDuration(durationMs).setListener(createAnimatorListener(callback))
    }

    /**
     * Returning null for a null callback lets the animate helpers pass the result straight to
     * setListener.
     */
    fun createAnimatorListener(callback: AnimationCallback?): Animator.AnimatorListener? {
        return if (callback != null) {
            AnimatorCallbackListener(callback)
        } else {
            null
        }
    }

    // -------------------------------------------------------------------------
    // UI manipulation
    // -------------------------------------------------------------------------

    fun setViewMargins(targetView: View, start: Int, top: Int, end: Int, bottom: Int) {
        // Views whose layout params carry no margins are left unchanged.
        if (targetView.layoutParams !is ViewGroup.MarginLayoutParams) {
            return
        }
        val scale = Model.getInstance().context.resources.displayMetrics.density
        // Each margin goes from dp to px with +0.5 before truncation, so it is rounded: at density
        // 2.625, 10 dp is 26.25 + 0.5 = 26.75, which becomes 26 px.
        val left = (start.toFloat() * scale + 0.5f).toInt()
        val topPx = (top.toFloat() * scale + 0.5f).toInt()
        val right = (end.toFloat() * scale + 0.5f).toInt()
        val bottomPx = (bottom.toFloat() * scale + 0.5f).toInt()
        val lp = targetView.layoutParams as ViewGroup.MarginLayoutParams
        lp.setMargins(left, topPx, right, bottomPx)
        // requestLayout is needed because changing the params object in place does not trigger a
        // new layout by itself.
        targetView.requestLayout()
    }

    fun animateTopMargin(fromMargin: Int, toMargin: Int, target: LinearLayout, durationMs: Int) {
        // The animation reads and writes the target's params as RelativeLayout.LayoutParams, so
        // the target must sit inside a RelativeLayout.
        val anim = TopMarginAnimation(target, fromMargin, toMargin)
        anim.duration = durationMs.toLong()
        target.startAnimation(anim)
    }

    /**
     * Writes the view's screen position into position, with the y value made relative to the area
     * under the status bar and action bar when the activity has an action bar.
     */
    @JvmStatic fun computeViewLocation(activity: Activity, view: View, resources: Resources, position: IntArray) {
        var topOffset: Int
        val topLeft = IntArray(2)
        view.getLocationOnScreen(topLeft)
        val x = topLeft[0]
        // Without an action bar the raw screen coordinates are reported and the status bar is not
        // subtracted.
        val actionBar = activity.actionBar ?: run {
            topOffset = topLeft[1]
            position[0] = x
            position[1] = topOffset
            return
        }
        val y = topLeft[1]
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
        // For a view at screen y 300, a 63 px status bar and a 147 px action bar, the stored y is
        // 90.
        topOffset = y - statusBarHeight - actionBar.height
        position[0] = x
        position[1] = topOffset
    }

    // -------------------------------------------------------------------------
    // Data conversion
    // -------------------------------------------------------------------------

    @JvmStatic fun applyAlphaToColor(color: Int, alpha: Float): Int {
        // Scales the existing alpha instead of replacing it: alpha 255 with factor 0.5 gives
        // round(127.5) = 128, and RGB stays the same.
        return Color.argb(Math.round(Color.alpha(color).toFloat() * alpha), Color.red(color), Color.green(color), Color.blue(color))
    }

    /**
     * Joins ["a", "b", "c"] with "," into "a,b,c"; a null or empty list gives an empty string.
     */
    fun joinWithDelimiter(delimiter: String, items: ArrayList<String>?): String {
        var result = ""
        if (items != null && items.size > 0) {
            var first = true
            for (item in items) {
                if (!first) {
                    result = StringUtils.concatStrings(result, delimiter)
                }
                result = StringUtils.concatStrings(result, item)
                first = false
            }
        }
        return result
    }

    /**
     * Only Wi-Fi, Ethernet and VPN count as connected here, so a cellular-only connection returns
     * false.
     */
    fun isNetworkConnected(context: Context): Boolean {
        val connMan = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        // Before Android M the legacy NetworkInfo type check is used, and from M on the transport
        // capabilities of the active network are checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val netInfo = connMan.activeNetworkInfo ?: return false
            return netInfo.isConnected && (netInfo.type == ConnectivityManager.TYPE_ETHERNET || netInfo.type == ConnectivityManager.TYPE_VPN || netInfo.type == ConnectivityManager.TYPE_WIFI)
        } else {
            val network = connMan.activeNetwork ?: return false
            val capabilities = connMan.getNetworkCapabilities(network)!!
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        }
    }

    // -------------------------------------------------------------------------
    // Cross-class support
    // -------------------------------------------------------------------------

    fun parseRetentionMillis(retentionValue: String): Long {
        // The default is 14400 seconds, or four hours, which is used when the value matches
        // neither pattern or cannot be parsed.
        var seconds = (ONE * 14400).toLong()
        // Days allow one to three digits and hours allow one or two, and the whole string must
        // match: "RETENTION_30DAY" qualifies, "RETENTION_30DAYS" does not.
        val dayMatches = Regex("RETENTION_[0-9]?[0-9]?[0-9]DAY").matches(retentionValue)
        val hourMatches = Regex("RETENTION_[0-9]?[0-9]HOUR").matches(retentionValue)
        if (dayMatches) {
            try {
                val trimmed = retentionValue.replace("RETENTION_", "").replace("DAY", "")
                val days = trimmed.toInt()
                // The largest day count, 999, gives 86,313,600 seconds, which still fits in Int
                // before widening.
                seconds = (days * 86400).toLong()
            } catch (e: Exception) {
            }
        } else if (hourMatches) {
            try {
                val trimmed = retentionValue.replace("RETENTION_", "").replace("HOUR", "")
                val hours = trimmed.toInt()
                seconds = (hours * 3600).toLong()
            } catch (e: Exception) {
            }
        }
        // Returns milliseconds: "RETENTION_2HOUR" gives 7200 s, or 7,200,000 ms.
        return seconds * 1000
    }

    /**
     * A delay of zero or less posts to the main looper without a delay, so the callback still runs
     * asynchronously and never inline.
     */
    @JvmStatic fun runOnMainThreadDelayed(callback: Callback, delayMs: Int) {
        if (delayMs <= 0) {
            val handler = Handler(Looper.getMainLooper())
            val runnable = DelayedCallbackRunnable(ZERO, callback)
            handler.post(runnable)
        } else {
            val handler = Handler(Looper.getMainLooper())
            val runnable = DelayedCallbackRunnable(ONE, callback)
            handler.postDelayed(runnable, delayMs.toLong())
        }
    }

    @JvmStatic fun runOnMainThread(callback: Callback) {
        val mainLooper = Looper.getMainLooper()
        // Runs inline when the caller is already on the main thread, so the callback completes
        // before this returns; otherwise it is queued and runs later.
        if (mainLooper.getThread() === Thread.currentThread()) {
            callback.run()
        } else {
            val handler = Handler(Looper.getMainLooper())
            val runnable = CallbackRunnable(callback)
            handler.post(runnable)
        }
    }

    /**
     * Reports whether text contains a run of more than count consecutive ascending alphanumeric
     * characters, such as "abcd" or "1234". A count below 1 is always true.
     */
    fun hasConsecutiveChars(text: String, count: Int): Boolean {
        if (count < ONE) {
            return true
        }
        // A run longer than count needs at least count + 1 characters, so shorter text cannot
        // qualify.
        if (text.length <= count) {
            return false
        }
        val alphanumeric = Regex("^[a-zA-Z0-9]{" + ONE + ",}$")
        // Starts at -2 so the first character cannot extend a run, because no alphanumeric offset
        // from '0' is -1.
        var lastCode = MINUS_ONE - ONE
        var consecutive = ONE
        for (index in text.indices) {
            var charCode = text[index].code
            var isAlphanumeric = alphanumeric.matches(Character.toString(charCode.toChar()))
            if (!isAlphanumeric) {
                // A non-alphanumeric character resets the run to zero but leaves lastCode alone.
                consecutive = ZERO
            } else {
                charCode -= '0'.code
                // Codes are compared as offsets from '0', so a run means each character is one
                // code above the last: "abcd" with count 3 climbs 1, 2, 3, 4 and returns true at
                // 'd'.
                if (charCode - ONE == lastCode) {
                    ++consecutive
                } else {
                    consecutive = ONE
                }
                if (consecutive > count) {
                    return true
                }
                lastCode = charCode
            }
        }
        return false
    }

    @JvmStatic fun setMenuItemIcon(
        context: Context,
        resources: Resources,
        menu: Menu,
        menuId: Int,
        iconKey: Int,
        imageKey: Int
    ): MenuItem? {
        // Reads the tint choice from a boolean resource so callers need not pass it.
        return setMenuItemIcon(context, resources, menu, menuId, iconKey, imageKey, resources.getBoolean(BoolIds.NAVIGATION_MENU_TINT_IMAGES))
    }

    // -------------------------------------------------------------------------
    // Core / general utilities
    // -------------------------------------------------------------------------

    fun findEncryptionIndex(deviceType: String, encryptionKey: String): Int {
        // Maps the API encryption name to its display form and returns its position in the
        // device's option list.
        val options = getEncryptionOptions(deviceType)
        val selected = mapEncryptionName(encryptionKey)
        for (i in options.indices) {
            if (options[i] == selected) {
                return i
            }
        }
        // An encryption name missing from the list falls back to the last option, which is "NONE"
        // in every list that getEncryptionOptions returns.
        return options.size - ONE
    }

    fun getEncryptionOptions(deviceType: String?): Array<String> {
        // The option list depends on a marker in the device type string, and each list ends in
        // "NONE".
        return if (deviceType != null && deviceType.contains("FOSCAM")) {
            arrayOf(
                "WEP", "WPA",
                "WPA2", "WPAWPA2", "NONE"
            )
        } else if (deviceType != null && deviceType.contains("UNIDEN")) {
            arrayOf("WPAWPA2", "WEP", "NONE")
        } else {
            arrayOf(
                "WEP-OPEN", "WEP-SHARED",
                "WPA-PSK-TKIP", "WPA-PSK-AES",
                "WPA2-PSK-TKIP", "WPA2-PSK-AES",
                "WPA2-TKIP", "NONE"
            )
        }
    }

    @JvmStatic fun mapEncryptionName(apiValue: String): String {
        // Turns API names with underscores into the hyphenated strings used in the option lists;
        // unknown names become "NONE".
        return when (apiValue) {
            "WEP"        -> "WEP"
            "WEP_SHARED" -> "WEP-SHARED"
            "WEP_OPEN"   -> "WEP-OPEN"
            "WPA"        -> "WPA"
            "WPA2"       -> "WPA2"
            "WPA_PSK_TKIP"  -> "WPA-PSK-TKIP"
            "WPA2_PSK_TKIP" -> "WPA2-PSK-TKIP"
            "WPA_PSK_AES"   -> "WPA-PSK-AES"
            "WPA2_PSK_AES"  -> "WPA2-PSK-AES"
            "WPA2_TKIP"     -> "WPA2-TKIP"
            "WPAWPA2"       -> "WPAWPA2"
            "WPA2_PSK_AES_TKIP" -> "WPA2-PSK-TKIP"
            else -> "NONE"
        }
    }

    /**
     * Compares dotted versions numerically segment by segment, and a missing segment counts as 0:
     * "1.2" equals "1.2.0", and "1.10" is newer than "1.9", giving 1.
     */
    fun compareVersions(a: String, b: String): Int {
        val aParts = a.split(".").dropLastWhile { it.isEmpty() }.toTypedArray()
        val bParts = b.split(".").dropLastWhile { it.isEmpty() }.toTypedArray()
        try {
            val length = if (aParts.size > bParts.size) aParts.size else bParts.size
            for (i in 0 until length) {
                val aSegment = if (i < aParts.size) aParts[i].toInt() else 0
                val bSegment = if (i < bParts.size) bParts[i].toInt() else 0
                if (aSegment < bSegment) return MINUS_ONE
                if (aSegment > bSegment) return ONE
            }
        } catch (e: Exception) {
        }
        // A segment that is not a number throws inside the try and ends the comparison as equal
        // (0), unless an earlier segment already decided it.
        return ZERO
    }

    /**
     * Opens a GET connection and returns its body stream, reporting insecure-scheme and HTTP
     * status problems through networkResult, and null on any exception.
     */
    fun openHttpStream(context: Context, urlString: String, networkResult: NetworkResult, connectionHolder: ConnectionHolder): InputStream? {
        try {
            val url = URL(urlString)

            // Plain http is refused unless the ALLOW_INSECURE_CONNECTION flag is set.
            if (url.getProtocol().equals("http", ignoreCase = true) && !context.resources.getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION)) {
                networkResult.setResponseCode(ResultCode.INSECURE_CONNECTION)
                return null
            }

            // When that flag is set, https connections use PlatformHostnameVerifier in place of
            // the default hostname check.
            if (context.resources.getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equals("https", ignoreCase = true)) {
                val httpsConn = url.openConnection() as HttpsURLConnection
                // The connection is stored in the holder before connecting, so the caller has it
                // even when a later step throws.
                connectionHolder.connection = httpsConn
                httpsConn.setHostnameVerifier(PlatformHostnameVerifier.INSTANCE)
            } else {
                connectionHolder.connection = url.openConnection() as HttpURLConnection
            }

            val conn = connectionHolder.connection ?: return null
            conn.setReadTimeout(context.resources.getInteger(Integers.GET_CAMERA_READ_TIMEOUT))
            // Read timeout comes from a resource, while the connect timeout is fixed at 15
            // seconds.
            conn.setConnectTimeout(15000)
            conn.setRequestMethod("GET")
            conn.connect()

            val responseCode = conn.getResponseCode()
            // 401 and 426 get their own result codes and every other non-200 status is a refresh
            // failure; the stream is still requested afterward.
            if (responseCode != 200) {
                var resultCode = ResultCode.REFRESH_FAILURE
                if (responseCode == 401) {
                    resultCode = ResultCode.AUTH_FAILURE
                } else if (responseCode == 426) {
                    resultCode = ResultCode.UPGRADE_REQUIRED
                }
                networkResult.setResponseCode(resultCode)
            }

            // For error statuses of 400 or more, HttpURLConnection throws here, so the catch
            // returns null after the result code has been set.
            return conn.inputStream
        } catch (e: Exception) {
            return null
        }
    }

    @JvmStatic fun isTruthyString(value: String?): Boolean {
        // Case-insensitive match on "1", "true" or "enabled"; null and every other value give
        // false.
        val normalized = value?.lowercase(Locale.getDefault())
        return normalized == "1" || normalized == "true" || normalized == "enabled"
    }

    @JvmStatic fun createViewIntent(uri: Uri): Intent {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Each launch opens its own task and leaves no history entry behind.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        return intent
    }

    fun parseJsonStream(stream: InputStream): JSONObject? {
        // A read failure gives null here, and a parse failure gives null from parseResponse.
        val responseText = readStreamToString(stream)
        if (responseText != null) {
            return parseResponse(responseText)
        }
        return null
    }

    fun mapsEqual(mapA: HashMap<String, Any?>?, mapB: HashMap<String, Any?>?): Boolean {
        if (mapA == null && mapB == null) return true
        // After this check the maps have equal sizes, so checking every key of mapA is enough.
        if (mapA == null || mapB == null || mapA.size != mapB.size) return false
        for (key in mapA.keys) {
            val valueA = mapA[key]
            val valueB = mapB[key]
            if (!(valueA == null && valueB == null)) {
                if (valueA == null || valueB == null || valueA != valueB) return false
            }
        }
        return true
    }

    fun getWifiSsid(context: Context): String? {
        val connMan = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return getSsid(context, connMan)
    }

    /**
     * Returns the first match of pattern anywhere in text, or null when either input is null or
     * nothing matches.
     */
    @JvmStatic fun findRegexMatch(text: String?, pattern: String?): String? {
        return if (text != null && pattern != null) {
            Regex(pattern).find(text)?.value
        } else null
    }

    @JvmStatic fun readStreamToString(stream: InputStream): String? {
        return try {
            // Uses the platform default charset, so non-ASCII bodies decode correctly only when
            // that charset matches the server's encoding.
            IOUtils.toString(stream, Charset.defaultCharset())
        } catch (e: Exception) {
            null
        }
    }

    // -------------------------------------------------------------------------
    // Data parsing
    // -------------------------------------------------------------------------

    @JvmStatic fun parseResponse(text: String): JSONObject? {
        var result: JSONObject? = null
        try {
            // The format is chosen by content: any "xml" substring selects XML conversion, CRLF
            // line breaks select key=value lines, and anything else is parsed as a JSON object.
            // Errors are logged and give null.
            result = if (text.contains("xml")) {
                XML.toJSONObject(text)
            } else if (text.contains("\r\n")) {
                val converted = keyValueToJson(text)
                JSONObject(converted)
            } else {
                JSONObject(text)
            }
        } catch (e: Exception) {
            AppLogger.log("DEBUG_LOG", e.message)
        }
        return result
    }

    /**
     * Tries an object first and then an array, so the result is a JSONObject, a JSONArray, or null
     * when neither parses.
     */
    @JvmStatic fun parseJson(text: String): Any? {
        return try {
            JSONObject(text)
        } catch (e: JSONException) {
            try {
                val tokener = JSONTokener(text)
                JSONArray(tokener)
            } catch (e2: JSONException) {
                null
            }
        }
    }

    @JvmStatic fun parseJsonArray(text: String): JSONArray? {
        var result: JSONArray? = null
        try {
            result = JSONArray(JSONTokener(text))
        } catch (e: Exception) {
            AppLogger.log("DEBUG_LOG", e.message)
        }
        return result
    }

    /**
     * Turns lines such as "a=1" and "b=x=y" into {"a":"1","b":"x=y"}: only the first '=' splits,
     * and every value becomes a JSON string.
     */
    private fun keyValueToJson(text: String?): String? {
        try {
            val reader = BufferedReader(StringReader(text))
            val json = StringBuilder()
            var line: String?
            do {
                line = reader.readLine()
                if (line != null) {
                    if (json.length > ZERO) {
                        json.append(",")
                    }
                    // A line with no '=' makes parts[1] throw, and the catch then logs it and
                    // returns null for the whole text.
                    val parts = line.split("=", limit = 2).toTypedArray()
                    val key = JSONObject.quote(parts[0])
                    val value = JSONObject.quote(parts[1])
                    json.append(key + ":" + value)
                }
            } while (line != null)
            return "{$json}"
        } catch (e: Exception) {
            AppLogger.log("DEBUG_LOG", e.message)
        }
        return null
    }

    fun getInvalidIndex(): Int {
        return MINUS_ONE
    }

    @Suppress("UNCHECKED_CAST")
    fun putValue(map: Any, isMap: Boolean, key: String, value: String) {
        // isMap must match the real type of map, because the unchecked cast fails at runtime
        // otherwise.
        if (isMap) {
            (map as HashMap<String, String>)[key] = value
        } else {
            (map as JSONObject).put(key, value)
        }
    }

    fun millisToSeconds(millis: Long): Long {
        val remainder = millis % 1000
        // Drops the sub-second part and truncates toward zero: 2500 ms gives 2 and -2500 ms gives
        // -2.
        return (millis - remainder) / 1000
    }

    // -------------------------------------------------------------------------
    // Inner types
    // -------------------------------------------------------------------------

    fun interface Callback {
        /**
         * As fun interfaces, both callback types can be passed as Kotlin lambdas.
         */
        fun run()
    }

    fun interface AnimationCallback {
        fun onComplete()
    }

    /**
     * Moves a view's top margin from startMargin to endMargin as the animation's progress runs
     * from 0 to 1.
     */
    class TopMarginAnimation(
        private val target: LinearLayout,
        private val startMargin: Int,
        private val endMargin: Int
    ) :
        Animation() {
        override fun applyTransformation(progress: Float, transformation: Transformation) {
            val lp = target.layoutParams as RelativeLayout.LayoutParams
            // With a start of 100, an end of 20 and progress 0.5, the margin becomes 100 - 40 =
            // 60.
            lp.topMargin = startMargin - ((startMargin - endMargin) * progress).toInt()
            target.layoutParams = lp
        }
    }

    /**
     * Main-thread wrapper used by runOnMainThreadDelayed; run ignores mode and only calls the
     * callback.
     */
    class DelayedCallbackRunnable(private val mode: Int, private val callback: Callback) :
        Runnable {
        override fun run() {
            callback.run()
        }
    }

    /**
     * Wraps a Callback so runOnMainThread can post it to a Handler.
     */
    class CallbackRunnable(private val callback: Callback) : Runnable {
        override fun run() {
            callback.run()
        }
    }

    /**
     * Turns animator events into a single completion callback, so both normal ending and
     * cancellation count as completion.
     */
    class AnimatorCallbackListener(private val callback: AnimationCallback) :
        Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            callback.onComplete()
        }

        override fun onAnimationCancel(animation: Animator) {
            callback.onComplete()
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }
}
