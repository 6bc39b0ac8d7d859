/*
 * Holds one step's display data: a starting label, cached and loading flags, and an optional
 * snapshot bitmap.
 */
package app.timeline.dialog;

import android.graphics.Bitmap;

import app.camera.session.SessionManager;
import app.ids.StringResources;

/**
 * Tutorial step.
 */
public class TutorialStep {
    /**
     * Read at construction, so SessionManager.context must already be set.
     */
    public String label = SessionManager.context.getString(StringResources.label_starting);
    public boolean cached = false;
    public boolean loading = false;
    public Bitmap snapshot = null;

    /**
     * Default constructor.
     */
    public TutorialStep() {
    }
}
