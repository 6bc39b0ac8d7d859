/*
 * A Runnable posted by bindTextField: it calls clearWatchers on the field, then adds one
 * TextChangeWatcher that writes the field's text into the controller's settings.
 */
package app.camera.add;

import com.fenvotor.android.view.camera.CCFieldTextField;

public class FieldTextWatcherSetup implements Runnable {

    public final CameraController controller;
    public final CCFieldTextField field;

    public FieldTextWatcherSetup(CameraController camera, CCFieldTextField textField) {
        this.controller = camera;
        this.field = textField;
    }

    @Override
    public void run() {
        field.clearWatchers();
        field.addTextChangedListener(new TextChangeWatcher(this));
    }
}
