/*
 * Dialog button handler that opens the stored URL with a view intent, so the system picks an app
 * to show it; the dialog and button index are ignored.
 */
package app.ui.links;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class UrlClickListener implements DialogInterface.OnClickListener {
    public final String url;
    public final Activity activity;

    public UrlClickListener(String url, Activity activity) {
        this.url = url;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(browserIntent);
    }
}
