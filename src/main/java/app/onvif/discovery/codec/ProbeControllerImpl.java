/*
 * Concrete ProbeController adding no members, so the abstract base can be instantiated.
 */
package app.onvif.discovery.codec;

import app.camera.discovery.ProbeController;

public class ProbeControllerImpl extends ProbeController
{
}
