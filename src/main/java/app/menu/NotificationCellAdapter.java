package app.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.schedule.flags.StatusFlag;

import java.util.List;

/**
 * This class implements the flag item table adapter.
 */
public class NotificationCellAdapter extends ArrayAdapter<StatusFlag> {
	// ** Class Variables

	public List<StatusFlag> items = null;
	public TextView countLabel = null;

	// ** Constructors **

	/**
	 * This method creates the adapter instance.
	 */
	public NotificationCellAdapter(Context context, List<StatusFlag> items, TextView countLabel) {
		// The list passed in is shared with the base adapter, so removals made here through items
		// also change what the base adapter shows.
		super(context, LayoutIds.custom_cell_item, items);

		this.items = items;
		this.countLabel = countLabel;
	}

	// ** Inherited Methods **

	//
	// this Value Object holds items that are saved in the view holder.
	//
	public static class NotificationViewHolder {
		public TextView titleLabel;
		public TextView messageLabel;
		public Button closeButton;
		public ImageView iconView;
	}

	//
	// this method returns the cell view for the item at the specified position.
	//
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NotificationViewHolder viewHolder; // view lookup cache stored in tag

		// Rows are read from items rather than getItem, so items must hold the same list that was
		// given to the base adapter.
		final StatusFlag flag = this.items.get(position);

		if (convertView == null) {
			// create the view from the cell definition
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(LayoutIds.custom_cell_item, parent, false);
			viewHolder = new NotificationViewHolder();

			convertView.setTag(viewHolder);    // cache view content
		}
		else {
			viewHolder = (NotificationViewHolder) convertView.getTag();
		}

		// update the view content
		viewHolder.closeButton = (Button) convertView.findViewById(ViewIds.closeCellButton);
		viewHolder.closeButton.setVisibility(flag.enabled ? View.VISIBLE : View.GONE);
		viewHolder.iconView = (ImageView) convertView.findViewById(ViewIds.iconImage);
		// A new listener is set each time, so the button removes the flag bound to this row and
		// not the row the view was first made for.
		viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NotificationCellAdapter.this.items != null) {
					NotificationCellAdapter.this.items.remove(flag);
					NotificationCellAdapter.this.notifyDataSetChanged();
				}
			}
		});

		viewHolder.titleLabel = (TextView) convertView.findViewById(ViewIds.cellTitleLabel);
		viewHolder.messageLabel = (TextView) convertView.findViewById(ViewIds.cellMessageBody);

		// update content based on the associated flag item
		viewHolder.titleLabel.setText(flag.name);
		viewHolder.messageLabel.setText(flag.value);

		// return the cell view
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		// Exactly one item uses the singular title; zero or more than one use the plural, e.g. "3
		// " plus the plural title.
		String title = this.items.size() == 1 ? this.getContext().getResources().getString(StringResources.Notification_Center_title_single) : this.getContext().getResources().getString(StringResources.Notification_Center_title_plural);
		this.countLabel.setText(this.items.size() + " " + title);
	}
}
