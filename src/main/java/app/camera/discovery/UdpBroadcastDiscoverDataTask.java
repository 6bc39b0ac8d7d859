/*
 * Finds cameras on the local network by UDP broadcast in the background. doInBackground holds a
 * Wi-Fi multicast lock, opens a receive socket on replyPort and a send socket, sends the
 * subclass's request packet to searchPort, then collects replies until a five-second receive
 * timeout; the subclass turns each reply buffer into a DeviceInfo. Progress counts and the final
 * DiscoveryResult go to the DiscoveryCallback that the ProbeController holds weakly, the
 * controller itself being held weakly here.
 */
package app.camera.discovery;

import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import app.camera.session.SessionManager;
import app.device.info.DeviceInfo;
import app.log.AppLogger;
import app.ui.discovery.DiscoveryCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

public abstract class UdpBroadcastDiscoverDataTask extends AsyncTask<Void, Integer, DiscoveryResult> {

    /**
     * Static, so all instances share them; every constructor call resets them to 7701 and 7711.
     */
    public static int searchPort;
    public static int replyPort;

    public java.net.DatagramSocket sendSocket;
    public java.net.DatagramSocket receiveSocket;

    public WeakReference<ProbeController> listener = null;

    public UdpBroadcastDiscoverDataTask(ProbeController activity) {
        this.listener = new WeakReference(activity);
        searchPort = 7701;
        replyPort = 7711;
    }

    /**
     * Sends first to the host named by the udp_discovery_host string resource; if that send
     * throws, it tries the broadcast address of each interface instead. Returns true if the first
     * send or any fallback send succeeded; a SocketException from listing interfaces propagates to
     * the caller.
     */
    public final boolean broadcastPacket(byte[] requestBytes, int port) throws SocketException {
        boolean sent = true;

        try {
            DatagramPacket requestPacket = new DatagramPacket(requestBytes,
                    requestBytes.length,
                    InetAddress.getByName(SessionManager.instance.context.getString(com.fenvotor.android.R.string.udp_discovery_host)), port);
            this.sendSocket.send(requestPacket);
        }
        catch (IOException ioe) {
            // Fall back to the broadcast address of every active interface
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            // Reset so the result reports only whether some fallback send worked.
            sent = false;

            interfaceLoop:
            while (interfaces.hasMoreElements()) {
                NetworkInterface requestPacket = (NetworkInterface) interfaces.nextElement();
                if (!requestPacket.isLoopback() && requestPacket.isUp()) {
                    Iterator addresses = requestPacket.getInterfaceAddresses().iterator();

                    while (true) {
                        InterfaceAddress interfaceAddress;
                        while (true) {
                            if (!addresses.hasNext()) {
                                // Running out of addresses moves on to the next interface; this is
                                // the only way out of the two endless loops.
                                continue interfaceLoop;
                            }

                            interfaceAddress = (InterfaceAddress) addresses.next();
                            InetAddress broadcastAddr = interfaceAddress.getBroadcast();
                            // IPv6 addresses have no broadcast address, so they are skipped here.
                            if (broadcastAddr != null) {
                                try {
                                    DatagramPacket ex = new DatagramPacket(requestBytes,
                                            requestBytes.length,
                                            broadcastAddr, port);
                                    this.sendSocket.send(ex);
                                    sent = true;
                                    // This leaves only the inner loop; the outer loop re-enters
                                    // it, so sending goes on with the next address and reaches
                                    // every broadcast address of every up, non-loopback interface.
                                    break;
                                } catch (IOException ex) {
                                    if (ex.getMessage() != null) {
                                        AppLogger.log(SessionManager.instance.context, "HTUDPBroadcastDiscoverDataTask", ex.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return sent;
    }


    @Override
    public DiscoveryResult doInBackground(Void... params) {
        DiscoveryResult discoveryResult = new DiscoveryResult();
        discoveryResult.status = DiscoveryResult.DiscoveryStatus.SUCCESS;
        WifiManager wifi = (WifiManager)SessionManager.instance.context.getApplicationContext().getSystemService("wifi");
        // Without this lock Android may drop incoming broadcast packets; each return below
        // releases it.
        WifiManager.MulticastLock lock = wifi.createMulticastLock("UDPBroadcastDiscoverDataTask");
        lock.acquire();

        try {
            // Binds replyPort on all interfaces; a port already in use throws a SocketException,
            // reported as LISTEN_FAILED.
            this.receiveSocket = new java.net.DatagramSocket(this.replyPort, InetAddress.getByName("0.0.0.0"));
            this.receiveSocket.setBroadcast(true);
            // Each receive waits at most 5000 ms, so a quiet gap that long ends the scan.
            this.receiveSocket.setSoTimeout(5000);
            this.sendSocket = new java.net.DatagramSocket();
            this.sendSocket.setBroadcast(true);
            Packet discoveryPacket = this.createRequestBuilder();
            byte[] requestBytes = discoveryPacket.toBytes();
            boolean broadcastFailed = false;
            // A cancelled task skips sending and reaches the cancellation check below, which
            // returns null.
            if(!this.isCancelled() && !this.broadcastPacket(requestBytes, this.searchPort)) {
                broadcastFailed = true;
            }

            // Only one request is sent, so the send socket is closed before listening.
            this.sendSocket.close();
            if(broadcastFailed) {
                discoveryResult.status = DiscoveryResult.DiscoveryStatus.DISCOVERY_FAILED;
                lock.release();
                return discoveryResult;
            }

            if(this.isCancelled()) {
                lock.release();
                return null;
            }

            ArrayList replies = new ArrayList();

            try {
                while(!this.isCancelled()) {
                    // A fresh buffer per packet, because each buffer is kept in replies; reusing
                    // one would make every entry show the last reply.
                    byte[] buffer = discoveryPacket.allocBuffer();
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    this.receiveSocket.receive(packet);
                    // An empty datagram ends collection early.
                    if(packet.getLength() < 1) {
                        break;
                    }

                    // The whole buffer is stored, not just packet.getLength() bytes, so
                    // parseDevice must find the reply's length itself.
                    replies.add(buffer);
                    // The count is the number of replies so far, for example 3 after the third.
                    this.publishProgress(new Integer [] {replies.size()});
                }

            } catch (SocketTimeoutException timeout) {
                // no more replies
            }

            this.receiveSocket.close();
            // Parsing happens only after the receive socket is closed, so no reply is lost
            // mid-parse.
            Iterator iter = replies.iterator();

            while(iter.hasNext()) {
                byte[] dataBytes = (byte[])iter.next();
                DeviceInfo device = this.parseDevice(dataBytes);
                discoveryResult.devices.add(device);
            }

            // Cancellation during the scan discards the parsed devices and returns null.
            if(!this.isCancelled()) {
                lock.release();
                return discoveryResult;
            } else {
                lock.release();
                return null;
            }

        } catch (SocketException e) {
            // Covers a failed bind and a failed interface lookup thrown from broadcastPacket.
            discoveryResult.status = DiscoveryResult.DiscoveryStatus.LISTEN_FAILED;
            if(e.getMessage() != null) {
                AppLogger.log(SessionManager.instance.context, "HTUDPBroadcastDiscoverDataTask", e.getMessage());
            }
        } catch (IOException e) {
            // Other I/O failures, such as a receive error that is not a timeout, also report
            // LISTEN_FAILED, closing the receive socket if it was opened.
            discoveryResult.status = DiscoveryResult.DiscoveryStatus.LISTEN_FAILED;
            if(this.receiveSocket != null) {
                this.receiveSocket.close();
            }
        }

        // Reached only after one of the two catch blocks.
        lock.release();
        return discoveryResult;

    }

    @Override
    public void onProgressUpdate(Integer[] vals) {
        if(!this.isCancelled() && this.listener != null && this.listener.get() != null) {
            // Only the first value is forwarded, as a SCAN progress count.
            if(vals.length >= 1) {
                ProbeController controller = this.listener.get();
                ProbeController.ScanCommand command = ProbeController.ScanCommand.SCAN;
                Integer count = vals[0];
                WeakReference callbackRef = controller.listenerRef;
                if (callbackRef != null && callbackRef.get() != null) {
                    ((DiscoveryCallback) controller.listenerRef.get()).onProgress(command, count);
                }
            }

        }
    }

    @Override
    public void onPostExecute(DiscoveryResult discoveryResult) {
        // Failed scans are delivered too, with their status set and an empty device list.
        if(!this.isCancelled()) {
            if(this.listener != null && this.listener.get() != null) {
                ProbeController controller = this.listener.get();
                WeakReference callbackRef = controller.listenerRef;
                if (callbackRef != null && callbackRef.get() != null) {
                    ((DiscoveryCallback) controller.listenerRef.get()).onDiscoveryResult(discoveryResult);
                }
            }
        }
    }

    /**
     * Called once per scan; the packet it returns also sizes every reply buffer through
     * allocBuffer.
     */
    public abstract Packet createRequestBuilder();

    /**
     * Called for each stored reply buffer in arrival order; whatever it returns, null included, is
     * added to the result.
     */
    public abstract DeviceInfo parseDevice(byte[] data);

}
