package app.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import java.util.List;

/**
 * This class is used to display a simple list of selectable strings.  The provided implementation allows for displaying
 * a next menu button indicate when a new view will be displayed.
 */
public class TextListAdapter extends ArrayAdapter<String> {
	// ** Class Variables **

	public boolean showNextArrow = false;

	// ** Constructors **

	/**
	 * This method creates the adapter instance.
	 */
	public TextListAdapter(Context context, List<String> items, boolean showNextArrow) {
		// The same layout id is given to the base adapter and inflated below.
		super(context, LayoutIds.basic_text_list_item, items);
		this.showNextArrow = showNextArrow;
	}

	// ** List Adapter **

	//
	// this Value Object holds items that are saved in the view holder.
	//
	public static class TextViewHolder {
		public TextView textView;
		public View nextView;
	}

	//
	// this method returns the cell view for the item at the specified position.
	//
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextViewHolder viewHolder; // view lookup cache stored in tag

		if (convertView == null) {
			// create the view from the cell definition
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(LayoutIds.basic_text_list_item, parent, false);
			viewHolder = new TextViewHolder();
			viewHolder.nextView = convertView.findViewById(ViewIds.basic_next);

			// The next arrow is hidden only when the view is inflated; because the flag never
			// changes after construction, reused views stay right.
			if (!this.showNextArrow) {
				viewHolder.nextView.setVisibility(View.GONE);
			}

			viewHolder.textView = (TextView) convertView.findViewById(ViewIds.basic_text_field);

			convertView.setTag(viewHolder);    // cache view content
		} else {
			viewHolder = (TextViewHolder) convertView.getTag();
		}

		// update the view content
		viewHolder.textView.setText(this.getItem(position));

		// return the cell view
		return convertView;
	}
}
