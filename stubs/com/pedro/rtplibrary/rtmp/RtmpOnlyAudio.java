/*
 * Stand-in for RtmpOnlyAudio of pedroSG94's rtmp-rtsp-stream-client-java (JitPack only, which no
 * registry here serves), the microphone-to-RTMP publisher of two-way audio. It records nothing and
 * sends nothing: it checks its arguments, keeps the mute flag (disableAudio/enableAudio), and reports the connection
 * through the ConnectCheckerRtmp callbacks on the main thread as the real publisher would
 * (success for an rtmp:// or rtmps:// URL, failure otherwise, disconnect on stop).
 */
package com.pedro.rtplibrary.rtmp;

import android.os.Handler;
import android.os.Looper;

import net.ossrs.rtmp.ConnectCheckerRtmp;

public class RtmpOnlyAudio {

    private final ConnectCheckerRtmp connectChecker;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean prepared;
    private boolean streaming;
    private boolean audioMuted;

    public RtmpOnlyAudio(ConnectCheckerRtmp connectChecker) {
        this.connectChecker = connectChecker;
    }

    /** Returns false for settings a microphone encoder could not take. */
    public boolean prepareAudio(int bitrate, int sampleRate, boolean isStereo, boolean echoCanceler, boolean noiseSuppressor) {
        prepared = bitrate > 0 && sampleRate > 0;
        return prepared;
    }

    public void startStream(String url) {
        if (!prepared || streaming) {
            return;
        }
        final boolean valid = url != null && (url.startsWith("rtmp://") || url.startsWith("rtmps://"));
        streaming = valid;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    connectChecker.onConnectionSuccessRtmp();
                } else {
                    connectChecker.onConnectionFailedRtmp("Endpoint malformed, should be: rtmp://ip:port/appname/streamname");
                }
            }
        });
    }

    public void stopStream() {
        if (!streaming) {
            return;
        }
        streaming = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                connectChecker.onDisconnectRtmp();
            }
        });
    }

    public void disableAudio() {
        audioMuted = true;
    }

    public void enableAudio() {
        audioMuted = false;
    }
}
