/*
 * Forwards search dialog events to the camera list activity: a selected item and the current
 * search query both go through openItem, and the label manager opens only while labels are
 * enabled.
 */
package app.camera.settings;

import app.dialog.SearchDialog;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;

import kotlin.jvm.internal.Intrinsics;

public final class CamerasActivityCallbacks implements SearchDialog.SearchListener {
    public final CamerasActivity activity;

    public CamerasActivityCallbacks(CamerasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(String item) {
        // A null item fails the Kotlin null check, which throws, so openItem never sees null.
        if (item == null) {
            Intrinsics.checkNotNullParameter(item, "item");
            throw null;
        }
        CamerasActivity.openItem(this.activity, item);
    }

    @Override
    public void onSearchClick() {
        CamerasActivity camerasActivity = this.activity;
        // Opens the search's first entry (All), as if it were a selected item.
        String query = CamerasActivity.getSearchQuery(camerasActivity);
        CamerasActivity.openItem(camerasActivity, query);
    }

    @Override
    public void onManageLabels() {
        if (this.activity.isLabelsEnabled()) {
            this.activity.showLabelManager();
        }

    }
}
