/*
 * Forwards search dialog events to the upgrade center activity. Label management opens only when
 * the activity allows it, and a picked label is selected by name.
 */
package app.ui.upgradecenter;

import app.dialog.SearchDialog;
import app.ids.StringResources;

import com.fenvotor.android.controller.activity.upgrade_center.UpgradeCenterActivity;

public class UpgradeCenterCallbacks implements SearchDialog.SearchListener {

    public final UpgradeCenterActivity activity;

    public UpgradeCenterCallbacks(UpgradeCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onManageLabels() {
        if (activity.canManageLabels())
            activity.showLabelManager();
    }

    @Override
    public void onItemSelected(String labelName) {
        activity.selectLabel(labelName);
    }

    @Override
    public void onSearchClick() {
        // Selects the label whose name equals the localized all-cameras filter text. findLabel's
        // result is used without a check.
        activity.selectLabel(activity.findLabel(activity.getString(StringResources.filter_all_cameras)).getLabel());
    }
}
