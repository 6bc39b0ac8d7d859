/*
 * Wraps a view lookup as a function: each invoke searches viewHolder's itemView for viewId again.
 */
package app.ref

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ItemViewFinder(val viewHolder : RecyclerView.ViewHolder, val viewId : Int) : ()->View {
    override fun invoke(): View = viewHolder.itemView.findViewById<View>(viewId) as View
}
