/*
 * Dismisses the search dialog when a list row is tapped, then passes that row's string to the
 * dialog's listener if one is set.
 */
package app.dialog

import android.view.View
import android.widget.AdapterView

class ItemClickListener(val dialog: SearchDialog) : AdapterView.OnItemClickListener {

    override fun onItemClick(adapterView: AdapterView<*>, view: View, pos: Int, id: Long) {

        // The dialog closes first, so it closes even when there is no listener.
        dialog.dismiss()

        val listener = dialog.listener
        if (listener != null) {
            val item = adapterView.getItemAtPosition(pos)
            listener.onItemSelected(item as String)
        }
    }
}
