/*
 * Copies a text field's whole text into the controller's current step on every change, under the
 * field's name, using the controller and field held by its FieldTextWatcherSetup; empty text is
 * stored as an empty string.
 */
package app.camera.add;

import android.text.Editable;
import android.text.TextWatcher;

public class TextChangeWatcher implements TextWatcher {

    public final FieldTextWatcherSetup setup;

    public TextChangeWatcher(FieldTextWatcherSetup setup) {
        this.setup = setup;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                              int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        setup.controller.setSetting(setup.field.getName(), String.valueOf(setup.field.getText()));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
