/*
 * Carries the result of a logo download: the source URL and the decoded bitmap, plus the result
 * code set through the setter inherited from NetworkResult.
 */
package com.fenvotor.android.model.reseller;

import android.graphics.Bitmap;

import app.net.NetworkResult;

public class GetLogoFromUrlDataResponse extends NetworkResult {
    public String logoUrl = null;
    public Bitmap logoBitmap = null;

    public GetLogoFromUrlDataResponse(String logoUrl, Bitmap logoBitmap) {
        this.logoUrl = logoUrl;
        this.logoBitmap = logoBitmap;
    }

    public Bitmap getLogoBitmap() {
        return this.logoBitmap;
    }

    public String getLogoUrl() {
        return this.logoUrl;
    }

    public void setLogoBitmap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
