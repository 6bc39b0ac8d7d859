/*
 * Holds the shared state for sending HTTP commands to a camera: the brand, a context, the listener
 * that receives results, and the credentials a request authenticates with. reboot formats the
 * brand into a command URL, stores the credentials in rebootTag and rebootValue, and starts an
 * HttpCommandTask on the thread pool. That task reads those two fields back to build its
 * credentials and reports its result to listener. The default helpers map a brand name to a
 * username or password.
 */
package app.camera.command.http;

import android.content.Context;
import android.os.AsyncTask;

import app.camera.add.CameraController;
import app.ids.StringResources;
import app.log.AppLogger;
import app.util.text.StringUtils;

import cz.msebera.android.httpclient.entity.ContentType;

public class CameraCommandManager {
    public CameraController listener = null;

    public String brand = null;
    public Context context = null;
    public HttpCommandTask currentTask;

    public String pendingUsername = null;

    public String rebootTag = null;
    public String rebootValue = null;

    public String pendingPassword = null;


    public CameraCommandManager(Context ctx, CameraController listener) {
        this.context = ctx;
        this.listener = listener;
    }

    /**
     * getInstance fills this on the first call; later calls return the same object and ignore
     * their context and listener arguments.
     */
    public static CameraCommandManager instance = null;

    public static CameraCommandManager getInstance(Context ctx, CameraController listener) {
        if(instance == null) {
            instance = new CameraCommandManager(ctx, listener);
        }

        return instance;
    }

    public void reboot(String command, String value) {
        // With no brand set, nothing happens and the credential fields keep their old values.
        if(this.brand != null) {
            AppLogger.log(this.context, "CameraCommandManager", StringUtils.newBuilder("Rebooting camera ").append(this.brand).toString());

            String rebootCommandUrl = String.format(this.context.getResources().getString(StringResources.api_url_magic_box_command), new Object[]{this.brand, "reboot"});

            // These must be set before the task starts, because HttpCommandTask reads them from
            // this manager during its background request.
            this.rebootTag = command;
            this.rebootValue = value;
            // GET with no body, no content type and no device headers; request id reboot becomes
            // the listener's action, and -1 is echoed as the result code on success.
            this.currentTask = new HttpCommandTask(rebootCommandUrl, this.context, this, "reboot", "GET", (String)null, (ContentType) null, -1, false);
            this.currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }

    public String getDefaultPassword(String brand) {
        // Three known brands map to fixed strings, UNIDEN's being empty; any other brand gives
        // null, and a null brand throws NullPointerException.
        return brand.equals("AMCREST") ? "admin" : (brand.equals("SPECO") ? "1234" : (brand.equals("UNIDEN") ? "" : null));
    }

    public String getDefaultUsername(String brand) {
        String username = null;
        // The same three brands share one username; any other brand returns null.
        if (brand.equals("AMCREST") || brand.equals("SPECO") || brand.equals("UNIDEN")) {
            username = "admin";
        }

        return username;
    }

}
