/*
 * Wraps one camera group label as an item for a paged list, with equality by identity, a hash
 * taken from the label, and a text form that shows the label.
 */
package app.camera.paging.cameragroup;

import app.camera.add.Label;

import org.jetbrains.annotations.NotNull;

public final class CameraGroupListItem {

    @NotNull
    public final Label cameraGroup;

    /**************************************************
     * Initialisers
     **************************************************/

    public CameraGroupListItem(@NotNull Label cameraGroup) {
        this.cameraGroup = cameraGroup;
    }

    /**************************************************
     * Methods
     **************************************************/

    @Override
    public boolean equals(Object o) {
        // Only the very same instance is equal, so two items wrapping the same label still compare
        // unequal.
        if (this != o) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Label cameraGroup = this.cameraGroup;
        // A null label hashes to 0.
        if (cameraGroup != null) {
            return cameraGroup.hashCode();
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("CameraGroupListItem(data=");
        builder.append(this.cameraGroup);
        builder.append(")");
        return builder.toString();
    }

}
