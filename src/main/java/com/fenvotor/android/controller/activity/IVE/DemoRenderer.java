/*
 * Draws frames handed over by DemoGLSurfaceView through native code and reports each result to a
 * VideoPlayer listener. The view stores an image in pendingImage. onDrawFrame renders it, tells
 * the player whether it was drawn, then clears it so each image is reported once. Surface size
 * changes are passed to native code with the resize flag fixed at construction.
 */
package com.fenvotor.android.controller.activity.IVE;

import android.opengl.GLSurfaceView;

import app.playback.player.FrameCounterTask;
import app.playback.player.VideoPlayer;

import com.fenvotor.android.obfuscation.ijk.VideoRenderedImageData;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DemoRenderer implements GLSurfaceView.Renderer {
    public DemoGLSurfaceView.FrameListener listener;
    /**
     * Set from the view side by bindImageData and cleared here after each render attempt.
     */
    public VideoRenderedImageData pendingImage;
    public boolean resizeFlag = false;

    public static native boolean nativeRender(VideoRenderedImageData image);

    public static native void nativeResize(int width, int height, boolean resize);

    public DemoRenderer(boolean resize) {
        this.resizeFlag = resize;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Native render is called on every frame, even when no image is pending; only frames with
        // a pending image are reported to the listener.
        boolean didRender = nativeRender(this.pendingImage);
        if (this.pendingImage != null) {
            if (didRender) {
                DemoGLSurfaceView.FrameListener frameListener = this.listener;
                if (frameListener != null) {
                    VideoPlayer player = (VideoPlayer) frameListener;
                    // A successful render resets the player's missed-frame count and fires
                    // onFirstFrameRendered once, guarded by hasRendered.
                    player.missedFrameCount = 0;
                    if (!player.hasRendered) {
                        player.hasRendered = true;
                        player.onFirstFrameRendered();
                    }
                }
            } else {
                DemoGLSurfaceView.FrameListener frameListener = this.listener;
                if (frameListener != null) {
                    VideoPlayer player = (VideoPlayer) frameListener;
                    GLSurfaceView surfaceView = player.glView;
                    if (surfaceView != null) {
                        // A failed render posts a FrameCounterTask to the player's view, so the
                        // miss is handled on the UI thread rather than the GL thread.
                        surfaceView.post(new FrameCounterTask(player));
                    }
                }
            }
            this.pendingImage = null;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeResize(width, height, this.resizeFlag);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }
}
