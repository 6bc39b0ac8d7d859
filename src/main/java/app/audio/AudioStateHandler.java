/*
 * Visitor that setState runs over audioQueue: each element is cast to TimelineFragment and has its
 * audio controls reset.
 */
package app.audio;

import app.ref.WeakList;
import app.timeline.dialog.TimelineFragment;

public class AudioStateHandler implements WeakList.ElementVisitor {

    public AudioStateHandler(TwoWayAudioManager parent) {

    }

    @Override
    public boolean visit(Object element, int index) {
        ((TimelineFragment)element).resetAudioControls();
        return true;
    }
}
