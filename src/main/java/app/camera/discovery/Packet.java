package app.camera.discovery;

import app.onvif.discovery.codec.DeviceRecord;

import java.io.Serializable;

public abstract class Packet implements Serializable
{
	public abstract byte[] toBytes();
	
	/**
	 * The cast throws for any Packet that is not a DeviceRecord. Its fields fill 261 of the 262
	 * bytes, so the last byte stays zero.
	 */
	public byte[] allocBuffer()
	{
		// buffers are always sized for a DeviceRecord
		DeviceRecord record = (DeviceRecord) this;
		return new byte[262];
	}
}
