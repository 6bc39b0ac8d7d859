package app.camera.add;

import com.fenvotor.android.view.camera.CCFieldSwitch;

/**
 * Runnable that attaches a fresh SwitchCheckListener from the given form to one switch when it runs.
 */
public class CheckedListenerTask implements Runnable {

    public final CameraStepForm context;
    public final CCFieldSwitch sw;

    public CheckedListenerTask(CameraStepForm context, CCFieldSwitch sw) {
        this.context = context;
        this.sw = sw;
    }

    @Override
    public void run() {
        // Inner-class creation binds the listener to this form instance.
        sw.setOnCheckedChangeListener(context.new SwitchCheckListener());
    }
}
