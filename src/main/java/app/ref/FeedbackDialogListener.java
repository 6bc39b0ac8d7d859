/*
 * Handles the buttons of a feedback prompt: NO opens the Feedback activity and stores two
 * preference values, YES hands over to RateDialog, and any other id does nothing.
 */
package app.ref;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import app.base.BaseActivity;
import app.dialog.CloudEvent;
import com.fenvotor.android.lib.Feedback;
import kotlin.jvm.internal.Intrinsics;

public final class FeedbackDialogListener implements CloudEvent.ButtonCallback {
    public final BaseActivity activity;

    /**
     * A null id fails in the Kotlin null check before any branch. Each case also tests equals, so
     * only the exact ids act.
     */
    public void onButtonSelected(String buttonId) {
        if (buttonId == null) {
            Intrinsics.checkNotNullParameter(buttonId, "buttonId");
            throw null;
        }

        switch(buttonId.hashCode()) {
            case 2497:
                if(buttonId.equals("NO")) {
                    Activity feedbackHost = this.activity;
                    Intent intent = new Intent(feedbackHost, Feedback.class);

                    // A missing Feedback activity is only printed, and the preference values below
                    // are written either way.
                    try {
                        feedbackHost.startActivity(new Intent(intent));
                    } catch (ActivityNotFoundException e) {
                        System.out.println(e);
                    }

                    PrefsStore.INSTANCE.put("rateAppByVersion", "3.5.5.3");
                    PrefsStore.INSTANCE.put("showAlertCountByVersion", 10);
                }
                break;
            case 87751:
                if(buttonId.equals("YES")) {
                    RateDialog.INSTANCE.showRateDialog(this.activity);
                }
        }
    }

    public FeedbackDialogListener(BaseActivity activity) {
        this.activity = activity;
    }
}
