/*
 * Wraps a Camera2 for the timeline and gives it value semantics: equality and hash code both come
 * from the camera, so two items wrapping equal cameras count as one key in a hash set or map.
 */
package app.timeline.model;

import app.camera.add.Camera2;
import kotlin.jvm.internal.Intrinsics;

public final class TimelineBookItem {

    public Camera2 camera;

    public TimelineBookItem(Camera2 camera) {
        if (camera != null) {
            this.camera = camera;
        } else {
            Intrinsics.checkNotNullParameter(camera, "camera");
            throw null;
        }
    }

    /**
     * Intrinsics.areEqual compares the two cameras with equals and copes with null on either side;
     * hashCode matches it by returning 0 for a null camera.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof TimelineBookItem) && Intrinsics.areEqual((Object) this.camera, (Object) ((TimelineBookItem) obj).camera);
        }
        return true;
    }

    public int hashCode() {
        Camera2 camera2 = this.camera;
        if (camera2 != null) {
            return camera2.hashCode();
        }
        return 0;
    }

    public String toString() {
        StringBuilder builder =  new StringBuilder("TimelineBookItem(camera=").append(this.camera).append(")");
        return builder.toString();
    }
}
