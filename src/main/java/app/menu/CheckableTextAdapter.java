package app.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.camera.labels.EditNotificationEmailsFragment;
import app.ids.LayoutIds;
import app.ids.ViewIds;

import java.util.List;

/**
 * This class implements list adapter that displays checkable text rows.  The provided implementation allows for displaying
 * a next menu button indicate when a new view will be displayed.
 */
public class CheckableTextAdapter extends ArrayAdapter<String> {
    // ** Interfaces **

    //
    // this interface defines the selection listener
    //
    public interface SelectionListener {
    }

    // ** Class Variables

    public boolean showNextArrow = false;
    /**
     * A value of -1 means nothing is selected; getSelectedItem then returns null.
     */
    public int selectedIndex = -1;
    public SelectionListener listener = null;

    // ** Constructors **

    /**
     * This method creates the adapter instance.
     */
    public CheckableTextAdapter(Context context, List<String> items, boolean showNextArrow, SelectionListener listener) {
        super(context, LayoutIds.basic_text_check_list_item, items);
        this.showNextArrow = showNextArrow;
        this.listener = listener;
    }

    // ** Methods **

    //
    // this methods is used to retrieve the currently selection item
    //
    public String getSelectedItem() {
        return (this.selectedIndex >= 0 ? this.getItem(this.selectedIndex) : null);
    }

    // ** List Adapter **

    //
    // this Value Object holds items that are saved in the view holder.
    //
    public static class CheckableViewHolder {
        public CheckBox checkBox;
        public TextView textView;
        public View nextView;
    }

    //
    // this method returns the cell view for the item at the specified position.
    //
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckableViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            // create the view from the cell definition
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.basic_text_check_list_item, parent, false);
            viewHolder = new CheckableViewHolder();
            // The arrow is hidden once, when the cell is inflated; showNextArrow is fixed at
            // construction, so reused cells are always correct.
            viewHolder.nextView = convertView.findViewById(ViewIds.basic_next);

            if (!this.showNextArrow) {
                viewHolder.nextView.setVisibility(View.GONE);
            }

            viewHolder.textView = (TextView) convertView.findViewById(ViewIds.basic_text_field);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(ViewIds.basic_checkbox);
            // One listener per inflated view; it reads the row from the checkbox tag, which is
            // reset on each bind, so it stays correct when the view is reused.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;

                    if (cb.isChecked()) {
                        // Checking a row replaces any earlier selection, so at most one row is
                        // checked at a time.
                        selectedIndex = ((Integer) cb.getTag()).intValue();
                    } else {
                        selectedIndex = -1;
                    }

                    // Rebinding clears the check on the row that was selected before.
                    CheckableTextAdapter.this.notifyDataSetChanged();

                    // Only an EditNotificationEmailsFragment listener is told of the selection;
                    // other SelectionListener implementations are left alone.
                    if (CheckableTextAdapter.this.listener instanceof EditNotificationEmailsFragment) {
                        ((EditNotificationEmailsFragment) CheckableTextAdapter.this.listener).reportSelection();
                    }
                }
            });
            convertView.setTag(viewHolder);    // cache view content
        } else {
            viewHolder = (CheckableViewHolder) convertView.getTag();
        }

        // update the view content
        viewHolder.textView.setText(this.getItem(position));
        // The checked state is set on every bind so a reused view does not keep the state of its
        // earlier row.
        viewHolder.checkBox.setChecked(position == this.selectedIndex);
        viewHolder.checkBox.setTag(Integer.valueOf(position));

        // return
        return convertView;
    }
}
