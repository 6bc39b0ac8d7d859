/*
 * Decodes fixed-layout discovery replies into DeviceInfo and builds the outgoing request record
 * for the broadcast task it extends. parseDevice walks one cursor through the bytes in the field
 * order DeviceRecord declares and wraps the result in ParsedDeviceInfo. createRequestBuilder
 * returns a type-1 DeviceRecord whose 18-byte macAddress carries the host's hardware address
 * padded with random bytes.
 */
package app.onvif.discovery.codec;

import app.camera.discovery.Packet;
import app.camera.discovery.ProbeController;
import app.camera.discovery.UdpBroadcastDiscoverDataTask;
import app.device.info.DeviceInfo;
import app.device.info.parse.ParsedDeviceInfo;
import app.log.AppLogger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

public class DeviceCodec extends UdpBroadcastDiscoverDataTask
{
	public DeviceCodec(ProbeControllerImpl probeControllerImpl, ProbeController controller)
	{
		super(controller);		
	}

	@Override
	public DeviceInfo parseDevice(byte[] bytes)
	{
		DeviceRecord deviceRecord = null;
		// Shorter input leaves the record null, and the null is still passed to ParsedDeviceInfo.
		// The fields use 261 bytes, so passing this check keeps the cursor i inside the array.
		if (bytes.length >= 262)
		{
			deviceRecord = new DeviceRecord();
			
			int i = 0;
			deviceRecord.messageType = bytes[i++];
			
			for(int k = 0; k < deviceRecord.macAddress.length; k++)
			{
				deviceRecord.macAddress[k] = bytes[i++];
			}
			
			for(int k1 = 0; k1 < deviceRecord.endpointAddress.length; k1++)
			{
				deviceRecord.endpointAddress[k1] = (char) bytes[i++];
			}
			
			for(int k2 = 0; k2 < deviceRecord.manufacturer.length; k2++)
			{
				deviceRecord.manufacturer[k2] = (char) bytes[i++];
			}
			
			for(int k3 = 0; k3 < deviceRecord.model.length; k3++)
			{
				deviceRecord.model[k3] = (char) bytes[i++];
			}
			
			for(int i5 = 0; i5 < deviceRecord.firmwareVersion.length; i5++)
			{
				deviceRecord.firmwareVersion[i5] = (char) bytes[i++];
			}
			
			for(int i6 = 0; i6 < deviceRecord.serialNumber.length; i6++)
			{
				deviceRecord.serialNumber[i6] = (char) bytes[i++];
			}
			
			// Ports are read low byte first: bytes 0x90, 0x1F give 0x90 | 0x1F << 8 = 8080.
			// Masking with 0xFF stops a negative byte from sign-extending into the upper bits.
			int rawPort = bytes[i++] & 0x000000FF;
			rawPort = rawPort | ((bytes[i++] & 0x000000FF) << 8);
			deviceRecord.port = rawPort & 0x0000FFFF ;
			deviceRecord.flags = bytes[i++];

			for(int i7 = 0; i7 < deviceRecord.sourceAddress.length; i7++)
			{
				deviceRecord.sourceAddress[i7] = (char) bytes[i++];
			}
		
			rawPort  = (bytes[i++] & 0x000000FF);
			rawPort = rawPort | ((bytes[i++] & 0x000000FF) << 8);
			deviceRecord.rtpPort = rawPort & 0x0000FFFF;
			
			rawPort  = (bytes[i++] & 0x000000FF);
			rawPort = rawPort | ((bytes[i++] & 0x000000FF) << 8);
			deviceRecord.rtspPort = rawPort & 0x0000FFFF;
			
			rawPort  = (bytes[i++] & 0x000000FF);
			rawPort = rawPort | ((bytes[i++] & 0x000000FF) << 8);			
			deviceRecord.httpPort = rawPort & 0x0000FFFF;
			
			rawPort  = (bytes[i++] & 0x000000FF);
			rawPort = rawPort | ((bytes[i++] & 0x000000FF) << 8);			
			deviceRecord.httpsPort = rawPort & 0x0000FFFF;
			
			rawPort  = (bytes[i++] & 0x000000FF);
			rawPort = rawPort | ((bytes[i++] & 0x000000FF) << 8);
			deviceRecord.onvifPort = rawPort & 0x0000FFFF;
			
			rawPort  = (bytes[i++] & 0x000000FF);
			rawPort = rawPort | ((bytes[i++] & 0x000000FF) << 8);
			deviceRecord.wsPort = rawPort & 0x0000FFFF;
			
			deviceRecord.status = bytes[i++];
			for(int i8 = 0; i8 < deviceRecord.scopes.length; i8++)
			{
				deviceRecord.scopes[i8] = (char) bytes[i++];
			}
		}

		ParsedDeviceInfo deviceInfo = new ParsedDeviceInfo(deviceRecord);		
		return deviceInfo;
	}

	
	@Override
	public Packet createRequestBuilder()
	{		
		// Only messageType and macAddress are set; the other fields keep zero or all-zero char
		// arrays, which toBytes writes as zero bytes.
		DeviceRecord builder = new DeviceRecord();
		builder.messageType =  (byte)0x01;
		
		byte[] dummyAddress = new byte[18];
		byte[] hAddress = null;
		
		try {
			InetAddress hostIp = InetAddress.getLocalHost();
			// getByInetAddress can return null, and no hardware address is then read.
			NetworkInterface hostIpAndInterface = NetworkInterface.getByInetAddress(hostIp);
			if (hostIpAndInterface != null)
			{
				hAddress = hostIpAndInterface.getHardwareAddress();
			}
		} catch (SocketException | UnknownHostException  ex ) {
			AppLogger.log("DEBUG_LOG", ex.getMessage());
			
		}
		
		
		int i = 0;
		// The host's hardware address goes first, capped at 18 bytes; a 6-byte MAC fills indices
		// 0-5 and leaves 6-17 for the loop below.
		if (hAddress != null)
		{
			while ((i < hAddress.length ) && (i < dummyAddress.length))
			{
				dummyAddress[i] = hAddress[i];
				i++;
			}
		}
		
		while (i < dummyAddress.length)
		{
			// The cast keeps the low 8 bits of a value in [0, 20000), so each padding byte can be
			// any of the 256 values.
			dummyAddress[i] = (byte) (20000.0 * Math.random());
			i++;
		}
		
		builder.macAddress = dummyAddress;
		return builder;
	}
}
