/*
 * An ArrayList of Camera2 that can sort itself in place by camera name, ignoring case.
 */
package app.camera.add;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CameraList extends ArrayList<Camera2> {
    public void sortByName() {

        Collections.sort(this, new Comparator() {

            @Override
            public int compare(Object obj1, Object obj2) {
                Camera2 cam1 = (Camera2) obj1;
                Camera2 cam2 = (Camera2) obj2;

                // A camera whose name is null makes the sort throw NullPointerException; cameras
                // with equal names keep their relative order because Collections.sort is stable.
                return cam1.getName().compareToIgnoreCase(cam2.getName());
            }
        });

    }
}
