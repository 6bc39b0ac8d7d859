/*
 * Keeps the upgrade-center selection in PrefsStore as a set of per-item entries under one key,
 * each holding an item id and a YES or NO state. saveItemStates and removeItem rewrite the set and
 * call persistAndNotify, which saves it and broadcasts the current YES count to the manager's
 * listeners. clearAllChecked saves without notifying.
 */
package app.upgrade.center;

import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.ref.PrefsStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

// Entries are stored as "<item id>___<YES|NO>".
public class UpgradeCenterSettings {
    /**
     * Must be an UpgradeCenterManager, since persistAndNotify casts it to reach the manager's
     * listeners.
     */
    public UpgradeCenterListener listener;

    public interface UpgradeCenterListener {
    }

    public UpgradeCenterSettings(UpgradeCenterListener upgradeCenterListener) {
        this.listener = upgradeCenterListener;
    }

    /**
     * Rebuilds the stored set from the upgradable items in the list, keeping each id's saved state
     * and defaulting new ids to YES; ids not in the list or no longer upgradable are dropped.
     * Example: stored {a___NO, b___YES} and list [a, c], both upgradable, gives {a___NO, c___YES}.
     * A null list saves an empty set.
     */
    public void saveItemStates(ArrayList<UpgradeCenterItem> arrayList) {
        HashSet<String> hashSet = new HashSet<>();
        if (arrayList != null) {
            Iterator<UpgradeCenterItem> it = arrayList.iterator();
            while (it.hasNext()) {
                UpgradeCenterItem next = it.next();
                if (next.isUpgradable()) {
                    String id = next.getId();
                    // The stored set is re-read for every upgradable item and searched linearly
                    // for its id.
                    Set set = (Set) PrefsStore.INSTANCE.getFromFile("UPGRADE_CENTER_SAVE", "UPGRADE_CENTER_SAVE", new HashSet());
                    String state = "YES";
                    if (set != null) {
                        Iterator it2 = set.iterator();
                        while (true) {
                            if (!it2.hasNext()) {
                                break;
                            }
                            String[] parts = ((String) it2.next()).split("___");
                            if (parts[0].equals(id)) {
                                state = parts[1];
                                break;
                            }
                        }
                    }
                    hashSet.add(id + "___" + state);
                }
            }
        }
        persistAndNotify(hashSet);
    }

    /**
     * Writes the set, then counts YES entries by reading the store again, and sends that count to
     * each listener through onProgress.
     */
    public final void persistAndNotify(Set<String> set) {
        PrefsStore.INSTANCE.putToFile("UPGRADE_CENTER_SAVE", "UPGRADE_CENTER_SAVE", set);
        UpgradeCenterListener upgradeCenterListener = this.listener;
        int countYes = countYes();
        UpgradeCenterManager upgradeCenterManager = (UpgradeCenterManager) upgradeCenterListener;
        upgradeCenterManager.listeners.visitElements(new UpgradeCenterCountCallback(upgradeCenterManager, countYes));
    }

    /**
     * Keeps every stored id but sets its state to NO; unlike the other writers, it does not notify
     * listeners.
     */
    public void clearAllChecked() {
        HashSet hashSet = new HashSet();
        Set<String> set = (Set) PrefsStore.INSTANCE.getFromFile("UPGRADE_CENTER_SAVE", "UPGRADE_CENTER_SAVE", new HashSet());
        if (set != null) {
            for (String entry : set) {
                hashSet.add(entry.split("___")[0] + "___NO");
            }
        }
        PrefsStore.INSTANCE.putToFile("UPGRADE_CENTER_SAVE", "UPGRADE_CENTER_SAVE", hashSet);
    }

    /**
     * Drops every entry whose id equals the item's id, keeps all others, then saves and notifies.
     */
    public void removeItem(UpgradeCenterItem upgradeCenterItem) {
        HashSet hashSet = new HashSet();
        Set<String> set = (Set) PrefsStore.INSTANCE.getFromFile("UPGRADE_CENTER_SAVE", "UPGRADE_CENTER_SAVE", new HashSet());
        if (set != null) {
            for (String entry : set) {
                if (!entry.split("___")[0].equals(upgradeCenterItem.getId())) {
                    hashSet.add(entry);
                }
            }
        }
        persistAndNotify(hashSet);
    }

    /**
     * Counts stored entries whose state part is exactly YES; a missing set counts as 0.
     */
    public int countYes() {
        int i = 0;
        Set<String> set = (Set) PrefsStore.INSTANCE.getFromFile("UPGRADE_CENTER_SAVE", "UPGRADE_CENTER_SAVE", new HashSet());
        if (set != null) {
            for (String entry : set) {
                if (entry.split("___")[1].equals("YES")) {
                    i++;
                }
            }
        }
        return i;
    }
}
