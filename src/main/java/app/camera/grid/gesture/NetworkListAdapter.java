package app.camera.grid.gesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ids.ColorRes;
import app.ids.Drawables;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.camera.session.WifiEncryption;
import app.wifi.WifiNetwork;
import app.wifi.WifiNetworkList;

/**
 * NetworkListAdapter is an ArrayAdapter that populates a ListView with WifiNetwork items.
 * It uses a custom layout and displays SSID, encryption type, and signal quality information.
 */
public class NetworkListAdapter extends ArrayAdapter<WifiNetwork> {

    // Reference to the context passed in the constructor
    public Context context = null;

    // List of WifiNetwork objects used to populate the ListView
    public WifiNetworkList items = new WifiNetworkList();

    // Passed with each network's value to build the encryption label
    public String security = null;

    /**
     * Constructor that initializes the adapter with the given context,
     * layout resource ID, list of networks, and security value.
     *
     * @param context           The context, stored for later use in getView()
     * @param textViewResourceId The resource ID passed to the ArrayAdapter
     * @param items             The list of WifiNetwork items to display
     * @param filter            Passed with each network's value to build the encryption label
     */
    public NetworkListAdapter(Context context, int textViewResourceId, WifiNetworkList items, String filter) {
        // ArrayAdapter gets the same list object, but getView reads rows from items directly.
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        this.security = filter;
    }

    /**
     * ViewHolder pattern is used to minimize lookups for subviews in a ListView.
     * It stores references to sub-views inside a row's layout (ssidLabel, encryptTypeLabel, etc.)
     */
    public class ViewHolder {
        public TextView ssidLabel = null;           // Displays the network SSID
        public TextView encryptTypeLabel = null;    // Displays the network encryption type
        public ImageView qualityImage = null;       // Displays signal quality as a graphical icon
        public TextView qualityLabel = null;        // Displays signal quality as text
    }

    /**
     * Invoked by the ListView to create and populate each row in the list.
     * Utilizes the ViewHolder pattern to increase scrolling performance.
     */
    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder holder = null;

        // Get the WifiNetwork object corresponding to this row
        WifiNetwork ssid = items.get(position);

        // If no reusable view is available (e.g., newly created row), inflate it from the layout XML
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the root layout_* attributes from the row XML are not applied.
            v = vi.inflate(LayoutIds.network_list_item, null);
            holder = new ViewHolder();
            // Bind each ViewHolder component to its corresponding view inside the layout
            holder.ssidLabel = (TextView)v.findViewById(ViewIds.ssidLabel);
            holder.encryptTypeLabel = (TextView)v.findViewById(ViewIds.encryptTypeLabel);
            holder.qualityImage = (ImageView)v.findViewById(ViewIds.qualityImageView);
            holder.qualityLabel = (TextView)v.findViewById(ViewIds.qualityTextView);
            // Store the ViewHolder in the row View's tag for future access
            v.setTag(holder);
        } else {
            // If reusing a view, retrieve its tag (the holder)
            holder = (ViewHolder)v.getTag();
        }

        // Set the SSID text
        holder.ssidLabel.setText(ssid.ssid);
        // Set the encryption type label
        holder.encryptTypeLabel.setText(WifiEncryption.resolveSupported(security, ssid.encryption));


        // Determine whether we show a quality label or a quality image
        if (ssid.quality <= 0) {
            // If quality is <= 0, show text label, hide image
            holder.qualityLabel.setVisibility(TextView.VISIBLE);
            holder.qualityImage.setVisibility(ImageView.GONE);
        } else {
            // Otherwise, show image, hide text
            holder.qualityLabel.setVisibility(TextView.GONE);
            holder.qualityImage.setVisibility(ImageView.VISIBLE);
        }

        // Select the correct icon based on the quality level (in steps of 20)
        Drawable image = (ssid.quality <= 0) ? null :
                (ssid.quality <= 20) ? ContextCompat.getDrawable(context, Drawables.wireless_quality_20) :
                        (ssid.quality <= 40) ? ContextCompat.getDrawable(context, Drawables.wireless_quality_40) :
                                (ssid.quality <= 60) ? ContextCompat.getDrawable(context, Drawables.wireless_quality_60) :
                                        (ssid.quality <= 80) ? ContextCompat.getDrawable(context, Drawables.wireless_quality_80) :
                                                ContextCompat.getDrawable(context, Drawables.wireless_quality_100);

        // If we have a valid drawable, set its color filter to match the text color
        if (image == null) {
            // Clearing the image stops a recycled row from showing the previous network's icon.
            holder.qualityImage.setImageBitmap(null);
        } else {
            // Apply a color filter so the icon's color matches the text color
            image.setColorFilter(
                    ContextCompat.getColor(context, ColorRes.main_app_table_view_cell_text_color),
                    PorterDuff.Mode.SRC_ATOP
            );
            // Assign the icon drawable to the ImageView
            holder.qualityImage.setImageDrawable(image);
        }

        // Return the fully populated view to be displayed as a row in the ListView
        return v;
    }
}
