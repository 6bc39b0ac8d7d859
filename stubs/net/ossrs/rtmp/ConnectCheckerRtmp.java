/*
 * Stand-in for ConnectCheckerRtmp of pedroSG94's rtmp-rtsp-stream-client-java (JitPack only, which
 * no registry here serves): the callbacks an RTMP publisher reports its connection through. See
 * com.pedro.rtplibrary.rtmp.RtmpOnlyAudio.
 */
package net.ossrs.rtmp;

public interface ConnectCheckerRtmp {

    void onConnectionSuccessRtmp();

    void onConnectionFailedRtmp(String reason);

    void onDisconnectRtmp();

    void onAuthErrorRtmp();

    void onAuthSuccessRtmp();
}
