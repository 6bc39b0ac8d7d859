/*
 * Starts a fresh catalogue fetch for every vendor handler registered in the manager; each fetch
 * reports to its handler, whose onFetchComplete stores the catalogue and calls start.
 */
package app.upgrade.camera;

import app.ref.AppUtils.Callback;
import app.upgrade.download.SdkXmlFetchTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PendingTaskRunner implements Callback
{
    public final UpgradeManager manager;

    public PendingTaskRunner( UpgradeManager manager )
    {
        this.manager = manager;
    }

    @Override
    public void run()
    {
        HashMap<String, UpgradeManager.VendorHandler> hTasks = manager.tasks;
        Iterator<Map.Entry<String, UpgradeManager.VendorHandler>> it = hTasks.entrySet().iterator();

        while ( it.hasNext() ) {
            Map.Entry<String, UpgradeManager.VendorHandler> entry = it.next();
            UpgradeManager.VendorHandler scanner = entry.getValue();

            if ( scanner != null ) {
                // devices stays null until the new fetch completes, so findFirmware must not run
                // in between.
                scanner.devices = null;
                scanner.task = new SdkXmlFetchTask( scanner.getProtocolName(), scanner.vendorName, scanner );
                scanner.task.execute();
            }
        }
    }
}
