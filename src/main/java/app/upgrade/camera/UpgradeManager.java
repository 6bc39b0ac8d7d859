/*
 * Coordinates firmware and SDK checks through one handler per camera vendor, kept in tasks under
 * the vendor name. A handler receives its catalogue, builds UpgradeCenterItems and queues
 * UpgradeCenterItemTask jobs in pendingJobs. The jobs report back through the listener methods,
 * which record readings in the item's ItemData and call advance, which either queues the next step
 * or pushes the data to the owning UpgradeCenterManager. A handler asks removeTask to drop it once
 * its job list empties; when tasks becomes empty the manager saves item states and posts a refresh
 * to the main thread. ItemData is the key-value record each item carries.
 */
package app.upgrade.camera;

import app.camera.add.Camera2;
import app.camera.session.SessionManager;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.device.hanwha.upgrade.UpgradeCenterItemTask;
import app.net.ResultCode;
import app.upgrade.center.UpgradeCenterManager;
import app.upgrade.center.UpgradeCenterRefresh;
import app.upgrade.download.SdkXmlFetchTask;
import app.upgrade.download.UpgradeCenter;
import app.upgrade.download.UpgradeFileItem;
import app.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UpgradeManager implements UpgradeCallback
{
    /**
     * Must be an UpgradeCenterManager, because removeTask and the handlers cast it to one.
     */
    public TaskOwner owner;
    /**
     * Cleared in removeTask when the last handler goes.
     */
    public boolean running = false;

    /**
     * Registered handlers keyed by vendor name; removeTask and PendingTaskRunner both work from
     * this map.
     */
    public HashMap<String, VendorHandler> tasks = new HashMap<String, VendorHandler>( );

    public UpgradeManager( TaskOwner owner )
    {
        this.owner = owner;
    }

    /**
     * Looks the handler up by its vendorName, so it cancels and removes whatever handler is
     * registered under that name; a null vendor name does nothing.
     */
    public void removeTask( VendorHandler scanner, boolean success )
    {
        String vendor = scanner.vendorName;

        if ( vendor != null ) {
            VendorHandler task = tasks.get( vendor );

            if ( task != null ) {
                task.cancelAll();
            }

            tasks.remove( vendor );

            // Only once the last handler is gone: the upgradable items of cameras the user has are
            // saved, and the refresh is posted to the main looper so it runs on the UI thread
            // whatever the caller's thread.
            if ( tasks.size() <= 0 ) {
                this.running = false;
                UpgradeCenterManager manager = (UpgradeCenterManager)owner;
                manager.queue.saveItemStates( manager.filterItems(
                    UpgradeCenterItem.UpgradePageType.UpgradeCenterPageType_UPGRADABLE,
                    null,
                    null,
                    UpgradeCenterManager.CameraFilter.USER_DOES_HAVE_CAMERA
                ) );
                new android.os.Handler( android.os.Looper.getMainLooper() ).post( new UpgradeCenterRefresh( manager ) );
            }
        }
    }

    public void handleRequest( UpgradeCenterItem item )
    {
        // Returns null for any vendor other than "CAMC_SDK" or "UNIDEN", or for a null vendor, and
        // the item is then not dispatched.
        VendorHandler handler = createVendor( item.getCameraType() );
        if ( handler != null ) {
            handler.dispatch( item );
        }
    }

    /**
     * Maps a camera type to a new handler owned by this manager; the name is compared exactly and
     * case-sensitively.
     */
    public final VendorHandler createVendor( String vendor )
    {
        VendorHandler task = null;

        if ( vendor != null ) {
            if ( vendor.equals( "CAMC_SDK" ) ) {
                task = new CamcSdkHandler( this, vendor );
            } else if ( vendor.equals( "UNIDEN" ) ) {
                task = new UnidenUpgradeCenterTask( this, vendor );
            }
        }

        return task;
    }

    /**
     * Base for vendor handlers; it moves each item through its check states. Subclasses supply
     * matching, the protocol name and dispatch, and may override start.
     */
    public static abstract class VendorHandler implements SdkXmlFetchTask.FetchListener, UpgradeCenterItemTask.Listener
    {
        public UpgradeCallback owner = null;
        public String vendorName = null;
        /**
         * Catalogue centers from the last fetch; PendingTaskRunner sets this to null while a new
         * fetch runs.
         */
        public ArrayList<UpgradeCenter> devices = new ArrayList<UpgradeCenter>( );

        /**
         * Jobs not yet reported back; advance removes each finished one, and when the list empties
         * the handler removes itself from the manager.
         */
        public ArrayList<UpgradeCenterItemTask> pendingJobs = new ArrayList<UpgradeCenterItemTask>();
        public SdkXmlFetchTask task = null;

        public VendorHandler( UpgradeCallback owner, String vendorName )
        {
            this.owner = owner;
            this.vendorName = vendorName;
        }

        @Override
        public void onItemDone( UpgradeCenterItemTask task, UpgradeCenterItem item )
        {}

        /**
         * The catalogue has arrived: it becomes this handler's device list and its pass starts.
         */
        @Override
        public void onFetchComplete( SdkXmlFetchTask fetch, ArrayList<UpgradeCenter> centers )
        {
            // Clearing task first means cancelAll no longer cancels a fetch that has already
            // finished.
            this.task = null;
            this.devices = centers;
            this.start();
        }

        /**
         * Hook run once the catalogue arrives; it does nothing here, and CamcSdkHandler starts
         * discovery from it.
         */
        public void start() {
        }

        /**
         * Builds a new list on each call from the session's cameras, keeping those whose settings
         * vendor equals vendorName; that vendor must not be null.
         */
        public List<Camera2> logTaskInfo()
        {
            ArrayList<Camera2> cameras = new ArrayList<Camera2>();

            List<Camera2> devices = SessionManager.instance.devices.cameraList;
            Iterator<Camera2> it = devices.iterator();

            Camera2 camera;

            while ( it.hasNext() ) {
                camera = it.next();
                String vendor = camera.settings.getVendor();

                if ( vendor.equals( this.vendorName ) ) {
                    cameras.add( camera );
                }
            }

            return cameras;
        }

        @Override
        public void onTargetStart(UpgradeCenterItemTask item, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem center )
        {}

        @Override
        public void onSdkStopped(UpgradeCenterItemTask item, UpgradeCenterItem center)
        {
            center.properties.put( "SDK_STARTED", "false" );
            // Both the stopped and the started callback advance with the START_OLD state, which
            // recomputes the item's state from the stored readings and pushes it.
            this.advance( item, center, UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD, false );
        }

        @Override
        public void onTargetData(UpgradeCenterItemTask item, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem center, String data) {
        }

        @Override
        public void onTargetDetails( UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem center, String value, boolean isStarted, String serialNumber )
        {
            UpgradeCenterItem.UpgradeItemState state;

            // Dispatch is on the target's ordinal: 1 stores the firmware version and serial number
            // and continues with the firmware-check state; 2 stores the SDK version and started
            // flag, recomputes the state and continues with the SDK-check state; any other ordinal
            // returns without advancing.
            int ordinal = target.ordinal();

            if ( ordinal == 1 ) {
                center.properties.put( "FIRMWARE", value );
                center.properties.put( "SERIAL_NUMBER", serialNumber );
                state = UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK;
            } else if ( ordinal == 2 ) {
                if ( value == null ) {
                    // A missing SDK version is stored as "0", which the ordinal-11 branch of
                    // advance treats as nothing to start.
                    value = "0";
                }

                center.properties.put( "SDK", value );
                center.properties.put( "SDK_STARTED", ( isStarted ) ? "true" : "false" );
                center.properties.state = resolveState( center );
                state = UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_UPLOAD_SDK_CHECK;
            } else {
                return;
            }

            this.advance( task, center, state, true );
        }

        /**
         * Checks in order: a changed firmware version wins over an SDK update, and only when
         * neither applies is the item up to date. checkRequiredFirmware is called before each
         * comparison.
         */
        public UpgradeCenterItem.UpgradeItemState resolveState( UpgradeCenterItem center ) {
            UpgradeCenterItem.UpgradeItemState state;

            UpgradeCenterManager.getInstance( ).checkRequiredFirmware( UpgradeCenterItem.UpgradeTarget.FIRMWARE );

            if ( center.isFirmwareXmlChanged( ( String)center.properties.get( "FIRMWARE", true ) ) ) {
                state = UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE;
            }

            else {
                UpgradeCenterManager.getInstance( ).checkRequiredFirmware( UpgradeCenterItem.UpgradeTarget.SDK );
                String sdk_value = center.getSdkVersion();

                if ( center.isSdkUpdateAvailable( sdk_value ) ) {
                    state = UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE;
                }

                else {
                    state = UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_UPGRADE_UP_TO_DATE;
                }
            }

            return state;
        }

        public void enqueueStep(
            UpgradeCenterItem center,
            UpgradeCenterItem.UpgradeItemState state,
            UpgradeCenterItem.UpgradeTarget target,
            boolean force
        )
        {
            // Skipped when the manager already lists an item with this ID, unless force is set.
            // Outside the address-obtaining state, an item without an address gets no job: it is
            // marked with the connection-timeout failure and handed straight to the manager.
            if ( UpgradeCenterManager.getInstance().findItemById( center.getId() ) == null || force ) {
                if ( state != UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_OBTAIN_IP_ADDRESS && center.getAddress() == null ) {
                    ItemData data = center.properties;
                    data.state = UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_CONNECTION_TIMED_OUT;
                    ( (UpgradeCenterManager)( (UpgradeManager)this.owner ).owner ).addItemFromData( data );
                } else {
                    // The state is set before the job is built; the job is only added to
                    // pendingJobs, and nothing in this method starts it.
                    center.properties.state = state;
                    UpgradeCenterItemTask task = new UpgradeCenterItemTask( center, state, this, target );
                    this.pendingJobs.add( task );
                }
            }
        }

        @Override
        public void onSdkStarted(UpgradeCenterItemTask task, UpgradeCenterItem center)
        {
            center.properties.put( "SDK_STARTED", "true" );
            this.advance( task, center, UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD, true );
        }

        public void advance(
            UpgradeCenterItemTask task,
            UpgradeCenterItem center,
            UpgradeCenterItem.UpgradeItemState state,
            boolean parseFiles
        ) {
            // push decides whether the item's data goes to the manager at the end; queueing a
            // further step leaves it unpushed for now.
            boolean push = false;

            if ( task != null ){
                // The finished job is removed first so that the emptiness check at the end sees it
                // gone; a null task removes nothing.
                this.pendingJobs.remove( task );
            }

            // START_OLD ends the SDK stage whatever parseFiles is: the state is recomputed from
            // the stored readings and pushed.
            if ( state == UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD ) {
                center.properties.state = resolveState( center );
                push = true;
            }

            else if ( parseFiles ) {
                // Chosen by the incoming state's ordinal: 2 queues a firmware check, 3 queues an
                // SDK check, and 11, for an item whose ID is a session camera's token, pushes when
                // the SDK version is "0" or already started and otherwise queues the SDK start
                // step. Any other ordinal pushes.
                int ordinal = state.ordinal();

                if ( ordinal == 2 ) {
                    this.queueStep( center, UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK, UpgradeCenterItem.UpgradeTarget.FIRMWARE );
                } else if ( ordinal == 3 ) {
                    if ( !center.supports( UpgradeCenterItem.UpgradeTarget.SDK ) ) {
                        // An item without SDK support gets no job; a null SDK reading goes to
                        // onTargetDetails instead, and this call returns at once, skipping its own
                        // push and pending check.
                        this.onTargetDetails( null, UpgradeCenterItem.UpgradeTarget.SDK, center, null, false, null );
                        return;
                    }

                    this.queueStep( center, UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_UPLOAD_SDK_CHECK, UpgradeCenterItem.UpgradeTarget.SDK );
                } else if ( ordinal == 11 && SessionManager.instance.devices.findCameraByToken( center.getId() ) != null ) {
                    String sdk_value = center.getSdkVersion();
                    boolean sdk_started = center.isSdkStarted();

                    if ( sdk_value.equals( "0" ) || sdk_started  ) {
                        push = true;
                    } else {
                        this.queueStep( center, UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD, UpgradeCenterItem.UpgradeTarget.SDK );
                    }
                } else {
                    push = true;
                }
            }

            else {
                push = true;
            }

            if ( push ) {
                ( (UpgradeCenterManager)( (UpgradeManager)this.owner ).owner ).addItemFromData( center.properties );
            }

            // Runs after every advance that did not return early, so the last finished job makes
            // the handler remove itself.
            if ( this.pendingJobs.size() <= 0 ) {
                ( (UpgradeManager)this.owner ).removeTask( this, true );
            }
        }

        @Override
        public void onTargetDone(UpgradeCenterItemTask item, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem center, boolean success)
        {
        }

        @Override
        public void onItemCancelled(UpgradeCenterItemTask item, UpgradeCenterItem center)
        {
        }

        public void cancelAll()
        {
            // Cancels the catalogue fetch with interruption, then every queued job, and empties
            // the list so that later checks see no pending work.
            if ( this.task != null ) {
                this.task.cancel( true );
                this.task = null;
            }

            Iterator<UpgradeCenterItemTask> it = this.pendingJobs.iterator();

            while( it.hasNext() ) {
                UpgradeCenterItemTask task = it.next();
                task.cancel( true );
            }

            this.pendingJobs.clear();
        }

        @Override
        public void onError(UpgradeCenterItemTask task, UpgradeCenterItem center, ResultCode code)
        {
            // The failure state derived from the code is kept, because advance with parseFiles
            // false only pushes the data and never writes the NOT_DETERMINED argument to the item.
            center.properties.state = center.getFailureState( code );
            this.advance( task, center, UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_NOT_DETERMINED, false );
        }

        @Override
        public void onAddressReceived( UpgradeCenterItemTask task, UpgradeCenterItem center, String value )
        {
            center.properties.put( "ADDRESS", value );
            // The new address is stored before advancing, so later steps see it.
            this.advance( task, center, UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_OBTAIN_IP_ADDRESS, true );
        }

        /**
         * Scans every center and item; the break leaves only the file-id loop, so a match in a
         * later item or center replaces an earlier one. The result is null when nothing matches,
         * and devices must be non-null.
         */
        public UpgradeFileItem findFirmware( String model )
        {
            Iterator<UpgradeCenter> it = this.devices.iterator();

            UpgradeFileItem file = null;

            while ( it.hasNext() ) {
                UpgradeCenter other = it.next();
                List<UpgradeFileItem> items = other.items;

                for ( UpgradeFileItem item : items ) {
                    for ( String id : item.files ) {

                        if ( this.matches( model, id ) ) {
                            file = item;
                            break;
                        }
                    }
                }
            }

            return file;
        }

        public abstract boolean matches( String terms, String model );
        public abstract String getProtocolName();
        public abstract void dispatch( UpgradeCenterItem item );

        /**
         * Unlike enqueueStep, this queues unconditionally, with no known-item check and no address
         * check.
         */
        public void queueStep(
                UpgradeCenterItem center,
                UpgradeCenterItem.UpgradeItemState state,
                UpgradeCenterItem.UpgradeTarget target
        )
        {
            center.properties.state = state;
            UpgradeCenterItemTask task = new UpgradeCenterItemTask( center, state, this, target );
            this.pendingJobs.add( task );
        }

        @Override
        public void onTargetVerified(UpgradeCenterItemTask item, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem center, boolean success)
        {
        }

        @Override
        public void onTargetUploaded(UpgradeCenterItemTask item, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem center, boolean success)
        {
        }
    }

    /**
     * Key-value record of an item, kept as a list of one-entry maps in insertion order; lookups
     * scan the list and compare each map's first key, and put keeps each key at most once.
     */
    public static class ItemData {
        public ArrayList<HashMap<String, Object>> entries = new ArrayList<HashMap<String, Object>>();

        public void put( String key, Object value )
        {
            // An existing key is overwritten in place, a null value removes its entry, and a new
            // non-null key is appended. For example, put("PORT", "80") on empty data adds one map,
            // and put("PORT", null) then removes it.
            HashMap<String, Object> map = this.getPair( key );

            if ( map != null ) {
                if ( value != null ) {
                    map.put( key, value );
                } else if ( this.entries != null ) {
                    this.entries.remove( map );
                }
            }
            else if ( value != null && this.entries != null ) {
                map = new HashMap<String, Object>();
                map.put( key, value );
                this.entries.add( map );
            }
        }

        @Override
        public boolean equals( Object object )
        {
            boolean equal = false;

            if ( object instanceof ItemData ) {
                ItemData data = (ItemData)object;
                // Two records are equal when their ID values are equal; no other entry is
                // compared.
                equal = this.get( "ID", true ).equals( data.get( "ID", true ) );
            }

            return equal;
        }

        /**
         * Linear scan that returns the first map whose first key equals key, or null; an empty map
         * never matches.
         */
        public final HashMap<String, Object> getPair( String key )
        {
            HashMap<String, Object> map = null;

            if ( this.entries != null ) {
                for ( HashMap<String, Object> item : this.entries ) {
                    if ( item.size() > 0 ) {
                        Object[] keys = item.keySet().toArray();

                        if ( keys != null  && keys.length > 0 && ( (String)keys[ 0 ] ).equals( key ) ) {
                            map = item;
                            break;
                        }
                    }
                }
            }

            return map;
        }

        /**
         * Returns null for an absent key; with as_log set, the value, even null, is also passed to
         * Logger.log.
         */
        public Object get( String key, boolean as_log )
        {
            HashMap<String, Object> map = this.getPair( key );

            Object value = null;

            if ( map != null ) {
                value = map.get( key );
            }

            if ( as_log ) {
                Logger.log( value );
            }

            return value;
        }

        @Override
        public String toString()
        {
            String value = super.toString();

            if ( this.entries != null ) {
                // Prints the entry list instead of the default identity string.
                value = this.entries.toString();
            }

            return value;
        }

        /**
         * The item's current check state, held outside the key-value entries; enqueueStep,
         * queueStep, advance and onError set it.
         */
        public UpgradeCenterItem.UpgradeItemState state = UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_NOT_DETERMINED;
    }

    /**
     * Marker type for the manager's owner; each use in the code shown casts it to
     * UpgradeCenterManager.
     */
    public interface TaskOwner {
    }
}
