/*
 * Forwards every user toggle of an upgrade-center switch to
 * UpgradeCenterItemAdapter.updateItemSetting, using the adapter and row item that its
 * SwitchBindRunnable holds.
 */
package app.ui.upgradecenter;

import android.widget.CompoundButton;

public class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final SwitchBindRunnable runnable;

    public SwitchCheckedListener(final SwitchBindRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        UpgradeCenterItemAdapter.updateItemSetting(runnable.adapter, runnable.item, isChecked);
    }
}
