/*
 * Stand-in for Mobile Vision's CameraSource (com.google.android.gms:play-services-vision, which
 * no registry serves). It opens no camera: its frames come from an image file whose path the
 * system property "vision.camera.image" names (for example
 * System.setProperty("vision.camera.image", "/sdcard/qr.png")), so that a run can show it a QR
 * code. While started it draws that image on the preview surface and hands it to the detector
 * about five times a second; with no property, or a file that cannot be read, no frames arrive,
 * as with a camera that sees nothing.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Unlike the library's CameraSource, it opens no camera, so the context and auto-focus flag that
 * the Builder stores are never read. start() launches one background thread that rereads the image
 * property every FRAME_INTERVAL_MS and decodes the file again only when its modification time
 * changes. stop() clears the running flag, interrupts that thread and waits up to a second for it,
 * and release() does the same and then releases the detector.
 */
public class CameraSource {

    public static final String IMAGE_PROPERTY = "vision.camera.image";

    private static final long FRAME_INTERVAL_MS = 200;

    private Context context;
    private Detector<?> detector;
    private boolean autoFocusEnabled;
    private Thread frameThread;
    private volatile boolean running;

    private CameraSource() {
    }

    /**
     * Declares IOException like the library's start(), which throws it when the preview surface
     * cannot be used, but this stub never throws it: an unusable surface only makes drawPreview
     * skip drawing.
     */
    public synchronized CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (frameThread != null) {
            return this;
        }
        running = true;
        final SurfaceHolder holder = surfaceHolder;
        frameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runFrames(holder);
            }
        }, "CameraSource stand-in");
        frameThread.start();
        return this;
    }

    public synchronized void stop() {
        running = false;
        if (frameThread != null) {
            frameThread.interrupt();
            if (frameThread != Thread.currentThread()) {
                try {
                    frameThread.join(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            frameThread = null;
        }
    }

    public void release() {
        stop();
        synchronized (this) {
            if (detector != null) {
                detector.release();
            }
        }
    }

    private void runFrames(SurfaceHolder holder) {
        long loadedStamp = -1;
        Bitmap image = null;
        while (running) {
            String path = System.getProperty(IMAGE_PROPERTY);
            if (path != null && !path.isEmpty()) {
                long stamp = new File(path).lastModified();
                if (stamp != loadedStamp) {
                    image = decode(path);
                    loadedStamp = stamp;
                    if (image == null) {
                        Log.w("CameraSource", "cannot read image " + path);
                    } else {
                        drawPreview(holder, image);
                    }
                }
            } else {
                image = null;
                loadedStamp = -1;
            }
            if (image != null) {
                Detector<?> target = detector;
                if (target != null) {
                    try {
                        target.receiveFrame(new Frame.Builder().setBitmap(image).build());
                    } catch (IllegalStateException e) {
                        // No processor yet: the frame is dropped, as the real source does.
                    }
                }
            }
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static Bitmap decode(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static void drawPreview(SurfaceHolder holder, Bitmap image) {
        if (holder == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.BLACK);
                float scale = Math.min(canvas.getWidth() / (float) image.getWidth(), canvas.getHeight() / (float) image.getHeight());
                int w = Math.round(image.getWidth() * scale);
                int h = Math.round(image.getHeight() * scale);
                int left = (canvas.getWidth() - w) / 2;
                int top = (canvas.getHeight() - h) / 2;
                canvas.drawBitmap(image, null, new Rect(left, top, left + w, top + h), null);
            }
        } catch (RuntimeException e) {
            Log.w("CameraSource", "cannot draw preview", e);
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public static class Builder {
        private final CameraSource source = new CameraSource();

        public Builder(Context context, Detector<?> detector) {
            if (context == null) {
                throw new IllegalArgumentException("No context supplied.");
            }
            if (detector == null) {
                throw new IllegalArgumentException("No detector supplied.");
            }
            source.context = context;
            source.detector = detector;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            source.autoFocusEnabled = enabled;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }
}
