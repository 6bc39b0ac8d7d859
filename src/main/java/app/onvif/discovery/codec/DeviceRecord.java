/*
 * Discovery record of fixed-size arrays, one-byte fields and two-byte ports. toBytes writes it one
 * byte per element, in declaration order, into the 262-byte buffer from Packet.allocBuffer.
 * DeviceCodec.parseDevice reads the same order back.
 */
package app.onvif.discovery.codec;

import app.camera.discovery.Packet;
import app.util.text.StringUtils;

public class DeviceRecord extends Packet
{
	public byte messageType;
	/**
	 * Array lengths fix the wire layout: an array of another length shifts every later field, and
	 * a larger total overruns the 262-byte buffer.
	 */
	public byte[] macAddress = new byte[18] ;
	public char[] endpointAddress = new char[18];
	public char[] manufacturer = new char[16];
	public char[] model = new char[16];
	public char[] firmwareVersion = new char[16];
	public char[] serialNumber = new char[21];
	public int port;
	public byte flags;
	public char[] sourceAddress = new char[11];
	public int rtpPort;
	public int rtspPort;
	public int httpPort;
	public int httpsPort;
	public int onvifPort;
	public int wsPort;
	public byte status;
	public char [] scopes = new char[128];
	
	public DeviceRecord()
	{
	}
	
	@Override
	public String toString()
	{	
		// Each char array is trimmed after conversion, which drops the zero chars left in unused
		// positions.
		return StringUtils.appendIntAndText( new StringBuilder().append(new String(this.sourceAddress).trim()).append(" >>> ").append(new String(this.endpointAddress).trim())
				.append(" ;; ").append(new String(this.manufacturer).trim()).append(":"), this.port, "   ");
	}
	@Override
	public byte[] toBytes()
	{		
		// The fields fill 261 bytes, so the last byte of the buffer stays zero.
		byte[] data = allocBuffer();
		int i = 0;
		data[i++] = this.messageType;
		
		for(int k = 0; k < this.macAddress.length; k++)
		{
			data[i++] = this.macAddress[k];
		}
		
		for(int k1 = 0; k1 < this.endpointAddress.length; k1++)
		{
			// The (byte) cast keeps only each char's low 8 bits, so chars above 255 do not survive
			// the round trip.
			data[i++] = (byte) this.endpointAddress[k1];
		}
		
		for(int k2 = 0; k2 < this.manufacturer.length; k2++)
		{
			data[i++] = (byte) this.manufacturer[k2];
		}
		for(int k3 = 0; k3 < this.model.length; k3++)
		{
			data[i++] = (byte) this.model[k3];
		}
		
		for(int i5 = 0; i5 < this.firmwareVersion.length; i5++)
		{
			data[i++] = (byte) this.firmwareVersion[i5];
		}
		
		for(int i6 = 0; i6 < this.serialNumber.length; i6++)
		{
			data[i++] = (byte) this.serialNumber[i6];
		}
		
		// Ports are written high byte first: 8080 (0x1F90) becomes 0x1F then 0x90, and only the
		// low 16 bits of the port are kept.
		data[i++] = (byte) (this.port >> 8 & 0x0000FFFF);
		data[i++] = (byte) (this.port & 0x0000FFFF);
		
		data[i++] = this.flags;
		
		for(int i7 = 0; i7 < this.sourceAddress.length; i7++)
		{
			data[i++] = (byte) this.sourceAddress[i7];
		}
		
		data[i++] = (byte) (this.rtpPort >> 8 & 0x0000FFFF);
		data[i++] = (byte) (this.rtpPort & 0x0000FFFF);
		
		data[i++] = (byte) (this.rtspPort >> 8 & 0x0000FFFF);
		data[i++] = (byte) (this.rtspPort & 0x0000FFFF);
		
		data[i++] = (byte) (this.httpPort >> 8 & 0x0000FFFF);
		data[i++] = (byte) (this.httpPort & 0x0000FFFF);
		
		data[i++] = (byte) (this.httpsPort >> 8 & 0x0000FFFF);
		data[i++] = (byte) (this.httpsPort & 0x0000FFFF);
		
		data[i++] = (byte) (this.onvifPort >> 8 & 0x0000FFFF);
		data[i++] = (byte) (this.onvifPort & 0x0000FFFF);
		
		data[i++] = (byte) (this.wsPort >> 8 & 0x0000FFFF);
		data[i++] = (byte) (this.wsPort & 0x0000FFFF);
		
		
		data[i++] = this.status;
		
		for(int i8 = 0; i8 < this.scopes.length; i8++)
		{
			data[i++] = (byte) this.scopes[i8];
		}
		
		return data;
		
	}
}
