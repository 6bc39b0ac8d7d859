package app.camera.add;

import com.fenvotor.android.view.camera.CCFieldSlider;

/**
 * Runnable that attaches a fresh SliderListener from the given form to one slider when it runs.
 */
public class SliderListenerTask implements Runnable {

    public final CameraStepForm context;
    public final CCFieldSlider seekBar;

    public SliderListenerTask(CameraStepForm context, CCFieldSlider seekBar) {
        this.context = context;
        this.seekBar = seekBar;
    }

    @Override
    public void run() {
        // Inner-class creation binds the listener to this specific form.
        seekBar.setOnSeekBarChangeListener(context.new SliderChangeListener());
    }
}
