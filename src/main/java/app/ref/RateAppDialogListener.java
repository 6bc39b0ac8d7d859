/*
 * Handles the buttons of a rate-the-app dialog for the given activity. LATER, NO and YES each
 * store preference values, and YES also opens the app's store page; any other id does nothing.
 */
package app.ref;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.base.BaseActivity;
import app.dialog.CloudEvent;
import kotlin.jvm.internal.Intrinsics;

public final class RateAppDialogListener implements CloudEvent.ButtonCallback {
    public final BaseActivity activity;

    /**
     * A null id fails in the Kotlin null check, and the throw after it is not reached. Each case
     * repeats the equals test, so only the exact ids act.
     */
    public void onButtonSelected(String buttonId) {
        if (buttonId == null) {
            Intrinsics.checkNotNullParameter(buttonId, "buttonId");
            throw null;
        }

        switch(buttonId.hashCode()) {
            case 72206956:
                if(buttonId.equals("LATER")) {
                    PrefsStore.INSTANCE.put("showAlertCountByVersion", 10);
                }
                break;
            case 2497:
                if (buttonId.equals("NO")) {
                    PrefsStore.INSTANCE.put("rateAppByVersion", "3.5.5.3");
                    PrefsStore.INSTANCE.put("showAlertCountByVersion", 10);
                }
                break;
            case 87751:
                if (buttonId.equals("YES")) {
                    Activity storeHost = this.activity;
                    // The store URI is built from this app's package name. When no activity can
                    // open it, the web store page is opened with a plain VIEW intent instead.
                    Uri uri = Uri.parse("market://details?id=" + storeHost.getPackageName());
                    AppUtils appUtils = AppUtils.INSTANCE;
                    Intrinsics.checkExpressionValueIsNotNull(uri, "uri");
                    Intent intent = appUtils.createViewIntent(uri);

                    try {
                        storeHost.startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                        storeHost.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + storeHost.getPackageName())));
                    }

                    // Both values are written whether the store app or the web page was opened.
                    PrefsStore.INSTANCE.put("rateAppByVersion", "3.5.5.3");
                    PrefsStore.INSTANCE.put("showAlertCountByVersion", 10);
                }
        }
    }

    public RateAppDialogListener(BaseActivity activity) {
        this.activity = activity;
    }
}
