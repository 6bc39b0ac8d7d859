/*
 * Callbacks for changes to a settings list: each passes the SettingsListAdapter, and all but
 * onItemLoaded also pass the affected ItemState.
 */
package app.camera.paging.settings;

public interface ItemObserver {

    void onItemChanged(final SettingsListAdapter adapter, final ItemState item);
    void onItemLoaded(final SettingsListAdapter adapter);
    void onItemSelected(final SettingsListAdapter adapter, final ItemState item);
    void onItemRemoved(final SettingsListAdapter adapter, final ItemState item);

}
