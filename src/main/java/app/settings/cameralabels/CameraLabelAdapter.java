/*
 * Lists camera labels, each row with a checkbox and the names of the cameras filed under that
 * label, and tracks one current selection in selectedLabel. The constructor takes the first label
 * flagged as selected as the starting selection. A checkbox click moves the flag and the
 * selection, redraws the list and calls reportSelection on the listener. getSelectedLabel drops a
 * selection whose label has left the list.
 */
package app.settings.cameralabels;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera.add.Camera2;
import app.camera.add.CameraList;
import app.camera.add.Label;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.camera.labels.CameraLabelsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CameraLabelAdapter extends ArrayAdapter<Label> {

    /**
     * Declares no methods; the click handler casts the listener to CameraLabelsFragment, so any
     * non-null listener must be that fragment or the cast throws.
     */
    public interface LabelSelectionListener {
    }

    public Context context = null;
    public List<Label> labels = new ArrayList<Label>();
    public Label selectedLabel = null;
    public LabelSelectionListener listener = null;
    /**
     * Keyed by label id, as read with getLabelId in getView.
     */
    public HashMap<String, CameraList> camerasByLabel = new HashMap<String, CameraList>();

    public CameraLabelAdapter(Context context, int resourceId, List<Label> connections, LabelSelectionListener listener, HashMap<String, CameraList> camerasByLabel) {
        super(context, resourceId, connections);
        this.context = context;
        this.labels = connections;
        this.listener = listener;
        this.camerasByLabel = camerasByLabel;

        // Only the first label with its selected flag set becomes selectedLabel; later flagged
        // labels are not tracked.
        for (Label label : labels) {
            if (label.selected) {
                selectedLabel = label;
                break;
            }
        } 
    }

    @Override
    @SuppressLint("InflateParams") 
    public View getView(int position, View convertView, ViewGroup parent) {
        Label rowItem = (Label) labels.get(position);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder viewHolder = null;
        // The holder and click listener are made once per inflated row; the listener reads its
        // label from the checkbox tag, so a recycled row acts on the label it is bound to now.
        if (convertView == null) {
            convertView = mInflater.inflate(LayoutIds.camera_label_list_item, null);

            viewHolder = new ViewHolder();

            viewHolder.nameView = (TextView) convertView.findViewById(ViewIds.labelName);
            viewHolder.selectCheckBox = (CheckBox) convertView.findViewById(ViewIds.labelSelect);
            viewHolder.cameraListLayout = (LinearLayout) convertView.findViewById(ViewIds.labelLayout);

            viewHolder.selectCheckBox.setOnClickListener(new View.OnClickListener( ) { 
                @Override
                public void onClick(View v) {
                    CheckBox cb= (CheckBox) v;

                    Label clicked = (Label) cb.getTag();

                    // Checking a box clears the flag of the previous selection; unchecking clears
                    // the selection altogether.
                    if (cb.isChecked()) {
                        if (selectedLabel != null) {
                            selectedLabel.selected = false;
                        }
                        clicked.selected = true;
                        selectedLabel = clicked;
                    } else {
                        clicked.selected = false;
                        selectedLabel = null;
                    }

                    // Redrawing unchecks the previously selected row, whose flag was just cleared.
                    notifyDataSetChanged() ;        

                    if (listener != null) {
                        ((CameraLabelsFragment)listener).reportSelection();
                    }
                }       
            });
            convertView.setTag(viewHolder);
        } 

        viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.nameView.setText(rowItem.getLabel()); 
        // The tag is set before setChecked, and setChecked does not fire the OnClickListener, so
        // binding never changes the selection.
        viewHolder.selectCheckBox.setTag(rowItem);
        viewHolder.selectCheckBox.setChecked(rowItem.selected);

        // Recycled rows still hold the previous label's camera names, so they are cleared first.
        viewHolder.cameraListLayout.removeAllViews();
        CameraList cameraList = camerasByLabel.get(rowItem.getLabelId());
        if (cameraList != null && cameraList.size() > 0) {
            for (Camera2 camera : cameraList) {
                TextView textView = (TextView) mInflater.inflate(LayoutIds.view_table_row_text, parent, false);
                textView.setText(camera.settings.getName());
                viewHolder.cameraListLayout.addView(textView);
            }
        } else {
            // With no entry or an empty list for the label, one placeholder line with 16 pixels of
            // left padding is shown.
            TextView textView = new TextView(context);
            textView.setPadding(16, 0, 0, 0);
            textView.setText(context.getResources().getString(StringResources.camera_labels_no_cameras));
            viewHolder.cameraListLayout.addView(textView);
        }

        return convertView;
    }

    public Label getSelectedLabel() {
        // A selection whose label is no longer in the list is reset to null before being returned.
        if (selectedLabel != null && !labels.contains(selectedLabel)) {
            selectedLabel = null;
        }

        return selectedLabel;
    }

    public Label getLabel(int position) {
        // Out-of-range positions, such as -1 or labels.size(), give null rather than an exception.
        if (position >= 0 && position < labels.size()) {
            return labels.get(position);        
        }

        return null;
    }

    /**
     * Cached in each row's tag so getView looks the child views up only when a row is first
     * inflated.
     */
    public class ViewHolder {
        public TextView nameView = null;
        public CheckBox selectCheckBox = null;
        public LinearLayout cameraListLayout = null;
    }
}
