/*
 * Attaches the check listener to a bound switch row once the switch runs this posted task.
 * ItemSection posts it after it has set the switch's checked state, so that programmatic change
 * never reaches the listener. The SwitchCheckedListener it installs reads the adapter and item
 * back from this runnable's fields.
 */
package app.ui.upgradecenter;

import com.fenvotor.android.obfuscation.viewholders.ViewHolder_UpgradeCenterItem;

public class SwitchBindRunnable implements Runnable {

    public final ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Switch switchHolder;
    public final UpgradeCenterItemAdapter adapter;
    public final UpgradeCenterItemAdapter.UpgradeItem item;

    public SwitchBindRunnable(UpgradeCenterItemAdapter.ItemSection section, ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Switch holder, UpgradeCenterItemAdapter adapter, UpgradeCenterItemAdapter.UpgradeItem item) {
        this.switchHolder = holder;
        this.adapter = adapter;
        this.item = item;
    }


    @Override
    public void run() {
        switchHolder.aSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(this));
    }
}
