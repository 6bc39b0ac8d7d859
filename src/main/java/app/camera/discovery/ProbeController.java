/*
 * Base for discovery controllers, holding one broadcast probe task, login tasks keyed by hardware
 * id and a weak listener reference. stop tears all three down; removeDevice drops one worker and
 * reports the device.
 */
package app.camera.discovery;

import app.device.info.DeviceInfo;
import app.ref.WeakRef;
import app.upgrade.camera.CamcSdkHandler;

import java.util.HashMap;

public abstract class ProbeController {
	public enum ScanCommand {
		SCAN, GET_CAPS
	}

	public UdpBroadcastDiscoverDataTask probeTask;
	public HashMap<String, LoginTask> workers;
	public WeakRef<Listener> listenerRef;

	public ProbeController() {
		this.probeTask = null;
		this.workers = new HashMap<String, LoginTask>();
		this.listenerRef = null;
	}

	/**
	 * Sockets are closed before cancel(true), because closing a DatagramSocket ends a blocked
	 * receive with a SocketException, which an interrupt alone may not do.
	 */
	public void stop() {

		if (this.probeTask != null) {
			if (this.probeTask.receiveSocket != null) {
				this.probeTask.receiveSocket.close();

			}
			if (this.probeTask.sendSocket != null) {
				this.probeTask.sendSocket.close();

			}
			this.probeTask.cancel(true);
			this.probeTask = null;
		}

		for (LoginTask task : this.workers.values()) {

			task.cancel(true);

		}

		this.workers.clear();
		this.listenerRef = null;
	}

	public interface Listener {
	}

	public void removeDevice(DeviceWrapper devWrapper) {
		DeviceInfo dev = devWrapper.device;
		String key = dev.hardwareId;

		if (!this.workers.containsKey(key)) {
			return;
		}

		this.workers.remove(key);

		CamcSdkHandler listener = null;

		if ((this.listenerRef != null) && (this.listenerRef.get() != null)) {

			// The listener must be a CamcSdkHandler, or this cast throws ClassCastException.
			listener = (CamcSdkHandler) this.listenerRef.get();

			listener.onStatus(devWrapper);

		}

	}

}
