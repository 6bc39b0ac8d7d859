/*
 * Draws each string row of the search list. It colours the text by whether the row is highlighted,
 * and shows an indicator icon on highlighted rows when the indicator is enabled. The given items
 * are copied into a new ArrayList, so the adapter keeps its own list apart from the caller's. With
 * isSearch every row is highlighted; otherwise only the row equal to searchText is.
 */
package app.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.ids.ColorRes
import app.ids.LayoutIds
import app.ids.ViewIds
import app.log.AppLogger
import com.fenvotor.android.model.reseller.ResellerInfoModel
import com.joanzapata.iconify.widget.IconTextView

class SearchAdapter(context: Context,
                    items: List<String>,
                    val searchText: String?,
                    val showIndicator: Boolean,
                    val isSearch: Boolean)
    : ArrayAdapter<String>(context, LayoutIds.cc_simple_list_item_and_image, ArrayList(items)) {

    override fun getView(pos: Int, view: View?, parent: ViewGroup): View {

        val item = getItem(pos)

        // Reuses the recycled row when one is given; otherwise it inflates the layout without
        // attaching it, since the ListView adds the returned view itself.
        val v = view ?: LayoutInflater.from(context).inflate(LayoutIds.cc_simple_list_item_and_image, parent, false)

        val desc = v.findViewById<View>(ViewIds.description) as TextView

        // Either every row is highlighted, or only the row matching the current selection
        val selected = isSearch || getItem(pos) == searchText

        val colorId = if (selected) {
            // Highlighted text takes the reseller theme colour when one exists, otherwise the
            // normal button colour.
            if (ResellerInfoModel.hasAppTheme(context)) ResellerInfoModel.getAppTheme(context) else AppLogger.getColor(context, ColorRes.main_app_button_color_normal)
        } else {
            AppLogger.getColor(context, ColorRes.main_app_table_view_button_text_color_normal)
        }

        desc.setTextColor(colorId)

        val indicator = v.findViewById<View>(ViewIds.qrCodeImage) as IconTextView
        indicator.setTextColor(ResellerInfoModel.getAppTheme(context))
        // The indicator needs both showIndicator and selected. For example, SearchDialog passes
        // showIndicator true and isSearch false, so only the row equal to searchText shows it.
        indicator.visibility = if (!showIndicator || !selected) View.GONE else View.VISIBLE

        desc.text = item

        return v
    }
}
