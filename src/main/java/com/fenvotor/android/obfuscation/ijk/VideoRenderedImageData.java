/*
 * Holds the size, type, camera position and pixel bytes of one rendered video image; print writes
 * every field except the byte array to the error log.
 */
package com.fenvotor.android.obfuscation.ijk;

import android.util.Log;

final public class VideoRenderedImageData {
    public int width;
    public int height;
    public int dataSize;
    public int type;
    public String RPL;
    public int cameraPosition;
    public byte[] data;
    /**
     * Logs at error level so the output is seen under any log filter. The data bytes are left out,
     * and only their count is logged through dataSize.
     */
    public void print() {
        Log.e("VideoRenderedImageData","-------VideoRenderedImageData-------\n");
        Log.e("VideoRenderedImageData","width = " + width + "\n");
        Log.e("VideoRenderedImageData","height = " + height + "\n");
        Log.e("VideoRenderedImageData","dataSize = " + dataSize + "\n");
        Log.e("VideoRenderedImageData","type = " + type + "\n");
        Log.e("VideoRenderedImageData", "RPL = " + RPL + "\n");
        Log.e("VideoRenderedImageData","cameraPosition = " + cameraPosition + "\n");
    }
}
