package app.timeline.model

import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import app.camera.add.Camera2
import app.camera.paging.FragmentPagerAdapterBase
import app.camera.paging.PagedFragment
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout

/**
 * Pager over the timeline cameras in section 0; every page is a MediaPlaybackFragment sharing the
 * same pageListener.
 */
class TimelineBookPagerAdapter(fragmentManager: FragmentManager, val pageCount: Int, val pageListener: TimelineItem) : FragmentPagerAdapterBase(fragmentManager) {

    /**
     * Find playback layout.
     * @param cameraHash the camera hash to find.
     * @return the MediaPlaybackFrameLayout or null.
     **/
    fun findPlaybackLayout(cameraHash: String): MediaPlaybackFrameLayout? {
        var result: MediaPlaybackFrameLayout? = null
        // Returns null both when the hash is not in section 0 and when the page has no playback
        // layout as its root view.
        val position = indexOfCamera(cameraHash)
        if (position >= 0) {
            val page = getFragment(position)
            if (page is MediaPlaybackFragment) {
                val view = page.view
                result = if (view is MediaPlaybackFrameLayout) {
                    view
                } else {
                    null
                }
            }
        }
        return result
    }

    /**
     * Find the camera of the item with a particular hash.
     * @param hash the hash to find.
     * @return the camera or null.
     **/
    fun findItemByHash(hash: String?): Camera2? {
        // Declare result.
        var result: Camera2? = null

        if (hash != null) {
            // Get the section items.
            val sectionItems = getSectionItems(0)

            if (sectionItems != null) {
                for (o in sectionItems) {
                    // Unlike indexOfCamera, this is a hard cast, so any non-TimelineBookItem in
                    // section 0 throws here.
                    val camera = o as TimelineBookItem
                    if (camera.camera?.hash == hash) {
                        result = camera.camera
                        break
                    }
                }
            }
        }

        return result
    }

    /**
     * Find the position of camera hash within the adapter.
     * @param cameraHash the hash of camera to find.
     * @return the position found or -1.
     **/
    fun indexOfCamera(cameraHash: String?): Int {
        // Get the section items.
        val sectionItems = getSectionItems(0)

        if (sectionItems != null) {
            var position = 0
            for (o in sectionItems) {
                // Items that are not TimelineBookItem are skipped but still counted, so the result
                // stays a row index into section 0.
                val item = o as? TimelineBookItem
                if (item != null) {
                    val camera = item.camera
                    // A null cameraHash matches the first item whose camera or hash is null.
                    if (camera?.hash == cameraHash) {
                        // Found it.
                        return position
                    }
                }

                // Inc position.
                position++
            }
        }

        // Not found.
        return -1
    }

    override fun getSelectedPosition(): Int {
        // The constructor's pageCount is reported as the selected position, not as a count.
        return pageCount
    }

    override fun createFragment(adapter: ViewPager?, indexPath: CCIndexPath): PagedFragment {
        return MediaPlaybackFragment(pageListener)
    }
}
