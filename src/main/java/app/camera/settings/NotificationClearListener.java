/*
 * Click handler that drops every enabled notification from the owning fragment's list and then
 * refreshes the adapter once; with no list it does nothing.
 */
package app.camera.settings;

import android.view.View;

import app.menu.NotificationCellAdapter;
import app.schedule.flags.StatusFlag;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class NotificationClearListener implements View.OnClickListener {
    public final CamerasFragment owner;
    public final NotificationCellAdapter adapter;

    @Override
    public final void onClick(View it) {
        ArrayList notifications = this.owner.notifications;
        if (notifications != null) {
            int length = notifications.size();

            // walk backwards so removals do not shift the entries still to visit
            for(int i = length - 1; i >= 0; --i) {
                // The list is re-read on each step; if it becomes null mid-loop a
                // NullPointerException is thrown.
                notifications = this.owner.notifications;
                if (notifications == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                Object item = notifications.get(i);
                Intrinsics.checkExpressionValueIsNotNull(item, "notificationsList!![i]");
                StatusFlag notification = (StatusFlag)item;
                // Only enabled flags are removed, for example [enabled, disabled, enabled] ends as
                // [disabled] after visiting indexes 2, 1 and 0.
                if (notification.enabled) {
                    notifications = this.owner.notifications;
                    if (notifications == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    notifications.remove(notification);
                }
            }

            // One refresh covers all removals, and it only runs when the list existed.
            this.adapter.notifyDataSetChanged();
        }

    }

    public NotificationClearListener(CamerasFragment owner, NotificationCellAdapter adapter) {
        this.owner = owner;
        this.adapter = adapter;
    }
}
