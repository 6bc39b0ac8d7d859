/*
 * Stand-in for Mobile Vision's Detector (com.google.android.gms:play-services-vision, which no
 * registry serves): detect() finds items in a frame, and receiveFrame() hands what it finds to
 * the processor that setProcessor() installed.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * receiveFrame() runs detect() and then the processor on the calling thread, which is
 * CameraSource's frame thread here. release() clears the processor before releasing it, so any
 * later frame throws IllegalStateException.
 */
public abstract class Detector<T> {

    private Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public void receiveFrame(Frame frame) {
        Processor<T> target;
        synchronized (this) {
            target = processor;
        }
        if (target == null) {
            throw new IllegalStateException("Detector processor must first be set with setProcessor in order to receive detection results.");
        }
        target.receiveDetections(new Detections<T>(detect(frame)));
    }

    public void release() {
        Processor<T> target;
        synchronized (this) {
            target = processor;
            processor = null;
        }
        if (target != null) {
            target.release();
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
