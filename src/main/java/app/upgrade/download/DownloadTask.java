/*
 * Background task yielding a NetworkResult that also reports the local file path it targets.
 */
package app.upgrade.download;

import android.os.AsyncTask;

import app.net.NetworkResult;

public abstract class DownloadTask <Response extends NetworkResult> extends AsyncTask<Void, Void, Response>
{

    public abstract String getLocalPath();

}
