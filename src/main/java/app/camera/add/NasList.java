/*
 * A list of NasSettings; getNasNames copies their names in list order, keeping null names and
 * duplicates.
 */
package app.camera.add;

import java.util.ArrayList;
import java.util.Iterator;

public class NasList extends ArrayList<NasSettings> {

    /**
     * Gets the names of the NAS's in this list.
     */
    public ArrayList<String> getNasNames() {
        ArrayList<String> result = new ArrayList<String>();

        Iterator<NasSettings> it = this.iterator();
        while (it.hasNext()) {
            NasSettings s = it.next();
            result.add(s.name);
        }

        return result;
    }

}
