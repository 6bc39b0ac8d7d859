/*
 * Runs a discovery-driven firmware check for the cameras of one vendor. start waits 500 ms on the
 * main thread, then launches a probe whose outcome arrives in onDiscoveryResult. Each discovered
 * device becomes an UpgradeCenterItem, merged with the user's saved camera of the same MAC when
 * one exists. Saved cameras that no item carries by ID are added from their stored settings alone.
 * Every item then gets a firmware-check job through enqueueStep, and the handler asks its
 * UpgradeManager to drop it once no job is pending or nothing was found.
 */
package app.upgrade.camera;

import android.os.AsyncTask;
import android.os.Handler;

import app.ref.WeakRef;
import app.camera.add.Camera2;
import app.camera.discovery.DeviceWrapper;
import app.camera.discovery.DiscoveryResult;
import app.camera.discovery.ProbeController;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.device.info.DeviceInfo;
import app.onvif.discovery.codec.DeviceCodec;
import app.onvif.discovery.codec.ProbeControllerImpl;
import app.ref.AppUtils;
import app.ref.AppUtils.Callback;
import app.ui.discovery.DiscoveryCallback;
import app.upgrade.download.UpgradeFileItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CamcSdkHandler extends UpgradeManager.VendorHandler implements ProbeController.Listener, DiscoveryCallback
{
    /**
     * Probe controller created by start and kept so that cancelAll can stop it; null before start
     * and after cancelAll.
     */
    public ProbeControllerImpl scanner = null;

    public CamcSdkHandler( UpgradeCallback owner, String vendorType ) {
        super( owner, vendorType );
    }

    @Override
    public String getProtocolName() {
        // Protocol name that PendingTaskRunner passes to this handler's catalogue fetch.
        return "HANWHATECHWIN_UPGRADE_CENTER";
    }

    @Override
    public void dispatch( final UpgradeCenterItem item )
    {
        // Handler() binds to the looper of the calling thread, so dispatch must be called from a
        // thread that has one; the step runs on a later message, not inline.
        Handler handler = new Handler( );

        handler.post(
            new Runnable() {
                @Override
                public void run()
                {
                    // force is true, so the job is queued even when the manager already lists an
                    // item with this ID.
                    enqueueStep( item, UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK, UpgradeCenterItem.UpgradeTarget.FIRMWARE, true );
                }
            }
        );
    }

    /**
     * A status other than SUCCESS skips the merge and reports failure to the manager.
     */
    public void onDiscoveryResult( DiscoveryResult result )
    {
        boolean found_devices = result.status == DiscoveryResult.DiscoveryStatus.SUCCESS;

        ArrayList<UpgradeCenterItem> items = new ArrayList<>( );

        if ( found_devices ) {
            /* merge discovered devices with our cameras */
            List<DeviceInfo> infos = result.devices;

            // Each discovered device yields one item; its data starts as NOT_DETERMINED and
            // carries the network and identity fields the probe reported.
            for ( DeviceInfo info : infos ) {
                UpgradeManager.ItemData data = new UpgradeManager.ItemData();
                data.state = UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_NOT_DETERMINED;

                data.put( "ADDRESS" , info.address );
                data.put( "PORT", String.valueOf( info.port ) );
                data.put( "MAC", info.hardwareId );

                data.put( "CAMERA_TYPE", "CAMC_SDK" );
                data.put( "MANUFACTURER", info.vendor );
                data.put( "SERIAL_NUMBER", info.serialNumber );

                // Re-read for every device; only session cameras whose vendor equals this
                // handler's vendor name take part in the MAC match.
                List<Camera2> cameras = this.logTaskInfo();

                Camera2 camera = null;

                Iterator<Camera2> it = cameras.iterator();

                while( it.hasNext() ) {
                    Camera2 other = it.next();

                    String mac = other.getMac();

                    // Separators are stripped from both MACs before comparing, e.g.
                    // "00:16:6C:AB:CD:EF" becomes "00166CABCDEF" (the bulk add saves the found
                    // one as it came). getMac() must not be null.
                    if ( mac.replaceAll( "[^A-Za-z0-9]", "" ).equals( info.hardwareId != null ? info.hardwareId.replaceAll( "[^A-Za-z0-9]", "" ) : null ) ) {
                        camera = other;
                        break;
                    }
                }

                // A MAC match takes the saved camera's fields, so the item's ID is the camera
                // hash; otherwise the address serves as ID, the device name fills name and model,
                // default credentials are set, and the post-upgrade type marks the item for bulk
                // add.
                if ( camera != null ) {
                    this.fillCameraFields( data,camera );
                } else {
                    data.put( "ID", info.address );

                    String name = info.deviceName;

                    data.put( "CAMERA_NAME", name );
                    data.put( "USER_NAME", "admin" );
                    data.put( "PASSWORD", "4321" );
                    data.put( "MODEL", name );
                    data.put( "DEFAULT_USER_NAME", "admin" );
                    data.put( "DEFAULT_PASSWORD", "4321" );

                    String snapshot_url = String.format( "http://%s%s", info.address, "/stw-cgi/video.cgi?msubmenu=snapshot&action=view" );
                    data.put( "CAMERA_SNAPSHOT_URL", snapshot_url );
                    data.put( "UC_SCANNER_PROP_POST_UPGRADE_TYPE", "UC_SCANNER_PROP_POST_UPGRADE_TYPE_BULK_ADD" );
                }

                // The model comes from the saved camera or from the probe's device name, and it
                // selects the catalogue entry; it is read with logging on.
                Object value = data.get( "MODEL", true );

                String model = (String)value;

                // Needs the catalogue in devices, loaded by onFetchComplete; with no match the
                // firmware and SDK fields stay absent.
                UpgradeFileItem file = this.findFirmware( model );

                if ( file != null ) {
                    data.put( "FIRMWARE_XML_VERSION", file.name );
                    data.put( "FIRMWARE_FILE_PATH", file.getFilePath() );
                    data.put( "FIRMWARE_FILE_NAME", file.subFolder );
                    data.put( "FIRMWARE_FILE_URL", file.url );

                    data.put( "SDK_XML_VERSION", file.center.baseName );
                    data.put( "SDK_FILE_PATH", file.center.getDirectory( true ) );
                    data.put( "SDK_FILE_NAME", file.center.subFolder );
                    data.put( "SDK_FILE_URL", file.center.version );

                    // True only when the file is forced and its center is active.
                    data.put( "SUPPORTS_MD", file.forced && file.center.active );
                }

                // create may return null, and such devices are dropped.
                UpgradeCenterItem item = UpgradeCenterItem.create( data, false );

                if ( item != null ) {
                    items.add(item);
                }
            }

            // Second pass: a saved camera of this vendor whose hash is no item's ID still gets an
            // item, built from its stored settings without the probe's address, port or firmware
            // fields.
            List<Camera2> cameras = this.logTaskInfo();

            Iterator<Camera2> cam_it = cameras.iterator();

            while( cam_it.hasNext() ) {
                Camera2 camera = cam_it.next();

                Iterator<UpgradeCenterItem> it = items.iterator();

                boolean found = false;

                while ( it.hasNext() ) {
                    UpgradeCenterItem item = it.next();

                    if ( item.getId().equals( camera.getHash() ) ) {
                        found = true;
                        break;
                    }
                }

                if ( !found ) {
                    UpgradeManager.ItemData data = new UpgradeManager.ItemData();
                    data.put( "CAMERA_TYPE", "CAMC_SDK" );
                    this.fillCameraFields( data, camera );
                    items.add( UpgradeCenterItem.create( data, false ) );
                }
            }

            // A SUCCESS status that produced no items counts as nothing found.
            found_devices = items.size() > 0;
        }

        // Queued without force, so items the manager already lists get no job.
        if ( found_devices ) {
            Iterator<UpgradeCenterItem> it = items.iterator();

            while( it.hasNext() ) {
                UpgradeCenterItem center = it.next();
                this.enqueueStep( center, UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK, UpgradeCenterItem.UpgradeTarget.FIRMWARE, false );
            }

            // If every item was skipped or handed over directly as a failure, no job remains to
            // call advance, so the handler removes itself here.
            if ( this.pendingJobs.size() <= 0 ) {
                ( (UpgradeManager)this.owner ).removeTask( this, true );
            }
        } else {
            ( (UpgradeManager)this.owner ).removeTask( this, false );
        }
    }

    public void onProgress( ProbeController.ScanCommand cmd, Integer cmd_step )
    {
    }

    public void onStatus( DeviceWrapper middleware )
    {
    }

    /**
     * The hash becomes the ID, which the second pass in onDiscoveryResult relies on; a getter that
     * returns null leaves its key out, since ItemData.put drops null values.
     */
    public final void fillCameraFields( UpgradeManager.ItemData data, Camera2 camera )
    {
        data.put( "ID", camera.getHash() );
        data.put( "CAMERA_NAME", camera.getName() );
        data.put( "USER_NAME", camera.getUsername() );
        data.put( "PASSWORD", camera.getPassword() );
        data.put( "MODEL", camera.getModel() );
        data.put( "CAMERA_QUALITY", camera.getQuality() );
        data.put( "CAMERA_LABELS", camera.getLabels() );
        data.put( "CAMERA_TOKEN", camera.getToken() );
    }

    @Override
    public boolean matches( String terms, String model )
    {
        // Exact, case-sensitive match between a model and a catalogue file id; terms must not be
        // null.
        return ( terms.equals( model ) );
    }

    @Override
    public void start()
    {
        // After 500 ms on the main thread, a new controller replaces any earlier one in scanner,
        // reports to this handler and runs its DeviceCodec task on the shared thread pool, off the
        // main thread.
        AppUtils.INSTANCE.runOnMainThreadDelayed( new Callback() {
            @Override
            public void run() {
                scanner = new ProbeControllerImpl();
                ProbeControllerImpl controller = scanner;
                controller.stop();
                controller.listenerRef = new WeakRef<>( CamcSdkHandler.this );
                controller.probeTask = new DeviceCodec( controller, controller );
                controller.probeTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, null );
            }
        }, 500 );

    }

    @Override
    public void cancelAll()
    {
        // Cancels the catalogue fetch and the queued jobs first; the probe is stopped only if
        // start has run, and the field is then cleared.
        super.cancelAll();

        if ( this.scanner != null ) {
            this.scanner.stop();
            this.scanner = null;
        }
    }
}
