/*
 * An ArrayList of WifiNetwork that adds no members of its own.
 */
package app.wifi;

import java.util.ArrayList;

public class WifiNetworkList extends ArrayList<WifiNetwork> {
}
