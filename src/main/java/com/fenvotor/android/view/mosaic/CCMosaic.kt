package com.fenvotor.android.view.mosaic

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.camera.mosaic.MosaicViewHolder
import app.camera.mosaic.Selectable
import app.camera.mosaic.ViewHolderSparseArray
import com.fenvotor.android.adapter.CCIndexPath
import java.lang.ref.WeakReference

/**
 * Mosaic grid: cells are placed at free rects that a LayoutManager subclass computes per position,
 * so cells of one grid may differ in size.
 */
object CCMosaic {

    /**
     * Lays out each adapter position (section 0, row = position) at rectForPosition, shifted by the
     * vertical scroll offset and inset by cellPadding on every side. Only cells that intersect the
     * visible area get views; each cell laid out asks the controller for its snapshot.
     */
    abstract class LayoutManager(
        private val recyclerViewRef: WeakReference<RecyclerView>,
        private val interactiveListener: Selectable,
        private val cellPadding: Int,
        space: Int
    ) : RecyclerView.LayoutManager() {

        /** Horizontal spacing kept free at the grid's edges; getSpacing returns it. */
        @JvmField
        var gridPadding: Int = space

        private var scrollOffset = 0
        private val holders = ViewHolderSparseArray()

        /** The layout mode of the mosaic: the current screen orientation (a Configuration value). */
        val layoutMode: Int
            get() = recyclerViewRef.get()?.resources?.configuration?.orientation ?: 0

        /** The rect of the cell at an adapter position, in content coordinates. */
        abstract fun rectForPosition(i: Int): Rect

        /** The resting rect of the cell at the path's row, before any animation. */
        open fun rectForIndexPath(indexPath: CCIndexPath): Rect = rectForPosition(indexPath.row)

        fun getRecyclerViewRef(): WeakReference<RecyclerView> = recyclerViewRef

        fun getSpacing(): Int = gridPadding

        /** The listener that receives taps on the cells. */
        fun getController(): Selectable = interactiveListener

        fun makeRect(x: Int, y: Int, width: Int, height: Int): Rect = Rect(x, y, x + width, y + height)

        /** One path per adapter position, in order. */
        fun getIndexPaths(): List<CCIndexPath> = (0 until itemCount).map { CCIndexPath.create(it, 0) }

        /** The holder laid out at the position, or null when that cell has no view now. */
        fun getViewHolder(position: Int): MosaicViewHolder? = holders.get(position)

        /**
         * The cell's rect for a path, or null for a row outside the adapter. resting selects the
         * layout rect rather than the current one; inset applies the cell padding.
         */
        fun cellRectForIndexPath(indexPath: CCIndexPath, resting: Boolean, inset: Boolean): Rect? {
            if (indexPath.row < 0 || indexPath.row >= itemCount) return null
            val rect = Rect(if (resting) rectForIndexPath(indexPath) else rectForPosition(indexPath.row))
            if (inset) rect.inset(cellPadding, cellPadding)
            return rect
        }

        /** Lays all cells out again on the next layout pass. */
        fun layoutCells() {
            requestLayout()
        }

        /** Moves the attached cells to their current rects at once, without rebinding them. */
        fun relayoutCells() {
            for (index in 0 until childCount) {
                val view = getChildAt(index) ?: continue
                placeCell(view, rectForPosition(getPosition(view)))
            }
        }

        /** Scrolls back to the top and lays every cell out again. */
        fun resetCells() {
            scrollOffset = 0
            requestLayout()
        }

        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            fillCells(recycler, state.itemCount)
        }

        override fun canScrollVertically(): Boolean = true

        override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
            val target = (scrollOffset + dy).coerceIn(0, maxScroll(state.itemCount))
            val consumed = target - scrollOffset
            scrollOffset = target
            fillCells(recycler, state.itemCount)
            return consumed
        }

        private fun maxScroll(count: Int): Int {
            var bottom = 0
            for (i in 0 until count) {
                bottom = maxOf(bottom, rectForPosition(i).bottom)
            }
            return maxOf(0, bottom - height)
        }

        private fun fillCells(recycler: RecyclerView.Recycler, count: Int) {
            detachAndScrapAttachedViews(recycler)
            holders.clear()
            scrollOffset = scrollOffset.coerceIn(0, maxScroll(count))
            val visible = Rect(0, scrollOffset, width, scrollOffset + height)
            for (i in 0 until count) {
                val rect = rectForPosition(i)
                if (!Rect.intersects(rect, visible)) continue
                val view = recycler.getViewForPosition(i)
                addView(view)
                placeCell(view, rect)
                val holder = recyclerViewRef.get()?.getChildViewHolder(view)
                if (holder is MosaicViewHolder) {
                    holders.putView(i, holder)
                    interactiveListener.requestSnapshotAt(holder, i)
                }
            }
        }

        private fun placeCell(view: View, rect: Rect) {
            val cell = Rect(rect)
            cell.inset(cellPadding, cellPadding)
            val width = maxOf(0, cell.width())
            val height = maxOf(0, cell.height())
            // The cell's params carry its size too: a lifted cell is drawn at that size.
            view.layoutParams.width = width
            view.layoutParams.height = height
            view.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            )
            layoutDecorated(view, cell.left, cell.top - scrollOffset, cell.left + width, cell.top - scrollOffset + height)
        }
    }
}
