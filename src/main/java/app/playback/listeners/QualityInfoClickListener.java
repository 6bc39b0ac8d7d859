/*
 * Builds and shows a cancelable dialog about low bandwidth, with text taken from the playback
 * layout's context. Its positive button asks the layout's media control, as a TimelineFragment, to
 * change quality. Its negative button cancels the dialog.
 */
package app.playback.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.ids.StringResources;
import app.timeline.dialog.TimelineFragment;

import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;

public class QualityInfoClickListener implements View.OnClickListener {
    public final MediaPlaybackFrameLayout playbackLayout;

    public QualityInfoClickListener(MediaPlaybackFrameLayout layout) {
        playbackLayout = layout;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(playbackLayout.getContext());
        builder.setTitle(playbackLayout.getContext().getText(StringResources.low_bandwidth_more_info_title));
        builder.setMessage(playbackLayout.getContext().getText(StringResources.low_bandwidth_more_info_message));
        builder.setCancelable(true);

        // The cast runs only when the button is pressed, so a null or non-TimelineFragment control
        // throws at that moment, not when the dialog opens.
        builder.setPositiveButton(playbackLayout.getContext().getText(StringResources.label_camera_change_quality),
                (dialog, i) -> ((TimelineFragment) playbackLayout.mediaPlayerControl).onChangeQualitySelected());

        builder.setNegativeButton(playbackLayout.getContext().getText(StringResources.label_action_close),
                (dialog, i) -> dialog.cancel());

        builder.create().show();
    }
}
