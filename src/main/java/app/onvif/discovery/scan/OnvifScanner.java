package app.onvif.discovery.scan;

import android.content.Context;
import android.os.AsyncTask;
import android.os.StrictMode;

import app.log.AppLogger;
import com.fenvotor.android.R;
import app.ref.AppUtils;
import app.util.text.StringUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 
 * This class implement a scanner able to point out ONVIF capable devices.
 * 
 * 
 */
public class OnvifScanner
{

	
	public static interface ScanListener
	{
		public void onScanComplete();
	}
	
	/**
	 * Shared singleton. attach and the parse tasks all go through this instance.
	 */
	public static OnvifScanner instance = new OnvifScanner();
	public HashMap<String, Object> responses = new HashMap<>();
	public ArrayList<String> ipList = new ArrayList<>();
	public ArrayList<String> ipAddresses = new ArrayList<>();
	public ArrayList<String> discoveredIds = new ArrayList<>();
	/**
	 * Replies still waiting for onResponse. Set once all replies have been collected.
	 */
	public int pendingCount = 0;
	

	public Context context = null;
	
	public DatagramSocket socket = null;
	

	/**
	 * Sends a WS-Discovery probe as a multicast message and starts the thread that collects the replies.
	 */
	public void sendProbe()
	{
		
		ipList.clear();
		discoveredIds.clear();
		ipAddresses.clear();
		
		// Allows network calls on the calling thread, which may be the UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		try
		{
			// Create a datagramsocket to broadcast data over UDP
			socket = new DatagramSocket();
			socket.setBroadcast(true);

			String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
					"<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\">\n" +
					"  <s:Header>\n" +
					"    <a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</a:Action>\n" +
					"    <a:MessageID>uuid:7539d2c6-1024-4b70-b4ac-35c05c4b581d</a:MessageID>\n" +
					"    <a:ReplyTo>\n" +
					"      <a:Address>http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</a:Address>\n" +
					"    </a:ReplyTo>\n" +
					"    <a:To s:mustUnderstand=\"1\">urn:schemas-xmlsoap-org:ws:2005:04:discovery</a:To>\n" +
					"  </s:Header>\n" +
					"  <s:Body>\n" +
					"    <Probe xmlns=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\">\n" +
					"      <d:Types xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\" xmlns:dp0=\"http://www.onvif.org/ver10/network/wsdl\">dp0:NetworkVideoTransmitter</d:Types>\n" +
					"    </Probe>\n" +
					"  </s:Body>\n" +
					"</s:Envelope>";
			byte[] sendData = body.getBytes();

			// WS-Discovery multicast address (a setting, so that a run can point it at this machine)
			InetAddress broadcastAdress = InetAddress.getByName(context.getString(R.string.onvif_discovery_host)) ;

			DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, broadcastAdress, 3702);


			// Started before the send so it is already waiting when replies arrive.
			ReceiverThread thread = new ReceiverThread(this); 
			thread.start();

			socket.send(sendPacket);
			System.out.println(getClass().getName() + "Broadcast packet sent to: " + broadcastAdress.getHostAddress());

		
		} catch (IOException ex)
		{
		
			AppLogger.log(context, "ONVIFUDPScanner", StringUtils.newBuilder("IOException: ").append(ex.getMessage()).toString());
		}

	}

	/**
	 * Blocks until 5 seconds pass with no packet. Only that timeout starts the parsing (or, with no
	 * reply, notifies the listeners). Any other IOException ends the scan without notifying
	 * listeners.
	 */
	public final void receiveReplies()
	{
		try
		{
			socket.setSoTimeout(5000); // 5 sec for timer
			while (true)
			{
				AppLogger.log(context, "ONVIFUDPScanner", "Ready to receive broadcast packets!");
				
				// Receive a packet
				byte[] recvBuf = new byte[15000];
				DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
				socket.receive(packet);

				AppLogger.log(context, "ONVIFUDPScanner", "Packet received from: " + packet.getAddress().getHostAddress());
				// Not deduplicated: a host that replies twice gets two parse tasks and counts
				// twice.
				// The reply's XAddrs names the device's address (with its port, if not 80).
				String xaddr = AppUtils.INSTANCE.findRegexMatch(new String(packet.getData(), 0, packet.getLength()), "(?<=XAddrs>http://)[^/<\\s]+");
				ipAddresses.add(xaddr != null ? xaddr : packet.getAddress().getHostAddress());
			}
		} catch (SocketTimeoutException ex)
		{
			AppLogger.log(context, "ONVIFUDPScanner", "Finished getting data");
			
			
			
			discoveredIds.clear();
			responses.clear();
			// one parse task per responding host
			pendingCount = ipAddresses.size();

			for(String ip: ipAddresses)
			{
				AppLogger.log(context, "ONVIFUDPScanner", "Parse IP " + ip); 
				new ProbeParseTask(instance, ip).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
			}
			// With no reply there is no parse task, so the listeners are told here, on the main thread.
			if (pendingCount == 0)
			{
				AppUtils.INSTANCE.runOnMainThread(() -> onResponse(null, null));
			}
		}
		catch (IOException ex) {
			AppLogger.log(context, "ONVIFUDPScanner", StringUtils.newBuilder("Error receiving data: ").append(ex.getMessage()).toString());
		}
	}
	
	public HashSet<ScanListener> listeners = new HashSet<>();
	/**
	 * Called once per parse task, or once when no host replied. Every call decrements
	 * pendingCount, even when ip is null or has no match.
	 */
	public void onResponse(String ip, String deviceId)
	{
		if(ip != null)
		{
			// The searched text is the ip argument. The match becomes the value and deviceId the
			// key.
			String deviceId1 = AppUtils.INSTANCE.findRegexMatch(ip, "AMC[0-9]{3}[0-9a-zA-Z]{12}");
			
			if(deviceId1 != null)
			{
				responses.put(deviceId,  deviceId1);
				AppLogger.log(context, "ONVIFUDPScanner", StringUtils.newBuilder("\n\n").append(responses.toString()).append("\n\n").toString() );
			}				
		}
	
		pendingCount--;
		AppLogger.log(context, "ONVIFUDPScanner", StringUtils.newBuilder("count response: ").append(pendingCount).toString() );
		// Listeners fire when the last pending reply is handled. A later extra call would fire
		// them again.
		if(pendingCount <= 0)
		{
		
			for(ScanListener listener: listeners )
			{
				listener.onScanComplete();
			}			
		}
		
	}
	
	public static OnvifScanner attach( Context ctx )
	{
		if( instance !=   null )
		{	
			instance.context = ctx;
		}
		return instance;
	}

	public static void run( OnvifScanner scanner )
	{
		scanner.receiveReplies();
	}
	
	/**
	 * Reverse lookup by value. Returns null if nothing matches. Every value must be a String for
	 * the cast.
	 */
	public String findIdByValue(String deviceId)
	{
		if( this.responses != null )
		{
			Set<String> keys = this.responses.keySet();
			
			for(String key: keys)
			{
				if( ((String) this.responses.get(key)).equals(deviceId) )
				{
					return key;
				}
			}
		}
		return null;		
	}
	
	/**
	 * The HashSet already ignores duplicates. The contains check changes nothing.
	 */
	public void addListener(ScanListener listener)
	{
		if( !listeners.contains(listener) )
		{
			listeners.add(listener);
		}
	}

	public void removeListener(ScanListener listener)
	{
		listeners.remove(listener);
	}
	
}
