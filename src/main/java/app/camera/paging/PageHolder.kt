/*
 * Base for a pager page that builds its own view via createView and gets shown, hidden, destroyed,
 * selection and settle callbacks, each with the pager, the page's index path and its data. Every
 * callback does nothing unless overridden.
 */
package app.camera.paging

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.fenvotor.android.adapter.CCIndexPath
import java.lang.ref.WeakReference

abstract class PageHolder {
    @JvmField
    var viewRef: WeakReference<View>? = null

    abstract fun createView(inflater: LayoutInflater, group: ViewGroup?): View

    open fun onPageShown(pager: ViewPager?, path: CCIndexPath, data: Any?) {}
    open fun onPageHidden(pager: ViewPager?, path: CCIndexPath, data: Any?) {}
    open fun onPageDestroyed(pager: ViewPager?, path: CCIndexPath, data: Any?) {}
    open fun onPageSelectionChanged(pager: ViewPager?, path: CCIndexPath, data: Any?, selected: Boolean) {}
    open fun onPageSettled(pager: ViewPager?, path: CCIndexPath, data: Any?, selected: Boolean) {}

    /**
     * Searches the view held by viewRef, so viewRef must point at a live view first.
     */
    fun <T : View> findView(id: Int): T = viewRef?.get()?.findViewById<View>(id) as T
}
