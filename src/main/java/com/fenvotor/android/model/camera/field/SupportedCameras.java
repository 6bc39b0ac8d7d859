/*
 * Root XML element whose inline isSupported children are bound to SupportedCamera objects in one
 * list. add appends to that same list. toString joins each entry's summary, one per line.
 */
package com.fenvotor.android.model.camera.field;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class SupportedCameras {
    @ElementList(entry="isSupported", inline=true)
    @Root(strict=false)
    public List<SupportedCamera> supportedCameras = new ArrayList<SupportedCamera>();

	public SupportedCameras() {
	}

    public void add(final SupportedCamera supportedCamera) {
        supportedCameras.add(supportedCamera);
    }

    public List<SupportedCamera> getSupportedCameras() {
        return supportedCameras;
    }

    @Override public String toString() {
        String str = "";
        // Each entry is followed by a newline, so two entries give two lines with a trailing
        // newline. An empty list gives an empty string.
        for (SupportedCamera sc : supportedCameras) {
            str = str + sc.toString() + "\n";
        }
        return str;
    }
}
