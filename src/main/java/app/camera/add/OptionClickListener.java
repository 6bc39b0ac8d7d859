/*
 * Click handler that ties one details entry to a CameraSettingsView: each click forwards the
 * entry's option to notifyFieldSelected, reading item.option at click time rather than at
 * construction.
 */
package app.camera.add;

import android.view.View;

import app.camera.details.CameraDetailsAdapter;

public class OptionClickListener implements View.OnClickListener {

    public final CameraSettingsView presenter;
    public final CameraDetailsAdapter.EntryData item;

    public OptionClickListener(CameraSettingsView presenter, CameraDetailsAdapter.EntryData item) {
        this.presenter = presenter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        presenter.notifyFieldSelected(item.option);
    }
}
