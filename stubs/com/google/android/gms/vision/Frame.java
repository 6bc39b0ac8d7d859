/*
 * Stand-in for Mobile Vision's Frame (com.google.android.gms:play-services-vision, which no
 * registry serves): one still image handed from CameraSource to a Detector.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {

    private Bitmap bitmap;

    private Frame() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            if (frame.bitmap == null) {
                throw new IllegalStateException("Missing image data.  Call setBitmap to specify the image");
            }
            return frame;
        }
    }
}
