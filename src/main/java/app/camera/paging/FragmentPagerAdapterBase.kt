package app.camera.paging

import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.view.CCViewPager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import java.lang.ref.WeakReference

abstract class FragmentPagerAdapterBase(private val fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager), Bindable {

    @JvmField
    var sections: SectionList? = SectionList()
    @JvmField
    var selectedPosition = 0
    @JvmField
    var pagerRef: WeakReference<CCViewPager>? = null

    /**
     * The page count is the number of entries in section 0 only; later sections never become
     * pages.
     */
    override fun getCount(): Int {
        return getItemCount(0)
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
    }

    open fun getSectionItems(position: Int): List<Any>? {
        // Returns null when there are no sections or the index is past the end.
        if (sections != null && position < sections!!.size) {
            return sections!![position].entries
        }
        return null
    }

    open fun getItemCount(section: Int): Int {
        return if (sections != null && section < (sections?.size ?: 0)) {
            sections?.get(section)!!.entries?.size ?: 0
        } else 0
    }

    open fun getItem(path: CCIndexPath?): Any? {
        val sections = sections
        if (sections != null && path != null && path.section < sections.size) {
            val section = sections[path.section]
            if (section != null && path.row < section.entryCount) {
                return section.getEntry(path.row)
            }
        }
        return null
    }

    fun attach(sectionList: SectionList?, pager: CCViewPager?) {
        sections = sectionList
        notifyDataSetChanged()
        if (pager != null) {
            // A pager with no children has not shown a page yet, so -1 marks "no selection";
            // otherwise the selection given is kept (setAdapter puts the pager back on page 0).
            if (pager.childCount == 0) {
                selectedPosition = -1
            }
            pagerRef = WeakReference(pager)
            pager.setAdapter(this)
            pager.clearOnPageChangeListeners()
            // The listener is added after setAdapter so the attach itself is not reported as a
            // page change.
            pagerRef?.get()?.addOnPageChangeListener(PageChangeListener(this, pager))
            setCurrentPage(getSelectedPosition(), false)
        }
    }

    open fun onPagesChanged() {}

    /**
     * Each page is addressed as section 0, row = position, matching the single-section page count.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val path = CCIndexPath.create(position, 0)
        // The superclass instantiates the fragment, so it must be a PagedFragment or this cast
        // throws.
        val fragment = super.instantiateItem(container, position) as PagedFragment
        fragment.adapterRef = WeakReference(this)
        fragment.indexPath = path
        return fragment
    }

    abstract fun createFragment(pager: ViewPager?, path: CCIndexPath): PagedFragment

    override fun getItem(position: Int): Fragment {
        return createFragment(pagerRef?.get(), CCIndexPath.create(position, 0))
    }

    fun setCurrentPage(position: Int, animated: Boolean) {
        pagerRef?.get()?.setCurrentItem(position, animated)
    }

    fun getFragment(position: Int): PagedFragment? {
        val pager = pagerRef?.get()
        if (pager != null) {
            // only the selected page and its direct neighbours are handed out
            if (position < selectedPosition - 1) return null
            if (position > selectedPosition + 1) return null
            // With selectedPosition 3, positions 2 to 4 return a fragment and any other returns
            // null.
            // A page the pager has not made yet is not made here: the pager's own update would add
            // a second fragment under the same tag, and only one of them gets its grid laid out.
            fragmentManager.findFragmentByTag("android:switcher:" + pager.id + ":" + getItemId(position)) ?: return null
            return instantiateItem(pager, position) as? PagedFragment
        }
        return null
    }

    open fun getSelectedPosition(): Int { return selectedPosition }

    fun getCurrentItem(): Any? {
        // -1 from attach means nothing is selected, so no item is looked up.
        return if (selectedPosition >= 0) getItem(CCIndexPath.create(selectedPosition, 0)) else null
    }
}
