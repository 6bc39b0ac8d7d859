/*
 * Result type carrying a NasList, which starts out null.
 */
package app.camera.tasks;

import app.camera.add.NasList;
import app.net.NetworkResult;

@SuppressWarnings("rawtypes")
public class GetNasListResponse extends NetworkResult {
    public NasList nasList = null;
}
