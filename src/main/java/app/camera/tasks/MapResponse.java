/*
 * Carries a map of named values as a network result; the constructor replaces the default empty
 * map with the caller's.
 */
package app.camera.tasks;

import app.net.NetworkResult;

import java.util.HashMap;

////////////////////////////////
// Class: MapResponse
////////////////////////////////
public class MapResponse extends NetworkResult {

    // Variables
    public HashMap<String,Object> params = new HashMap<String,Object>();

    // Constructor
    public MapResponse(HashMap<String,Object> _params) {
        this.params = _params;
    }
}
