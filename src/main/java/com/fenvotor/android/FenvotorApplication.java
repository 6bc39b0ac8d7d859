/*
 * Application singleton that prepares process-wide services at startup and exposes cached screen
 * metrics, analytics trackers and small stored preferences. onCreate stores the instance, installs
 * a TLS-protocol socket factory as the HttpsURLConnection default, creates the SessionManager and
 * builds the image cache's Picasso loader once. It then loads native libraries by constructing
 * their classes and registers activity lifecycle tracking. Screen queries go through one static
 * ScreenInfo cache that is rebuilt when the orientation changes. Theme, logo, registration id and
 * tutorial flag are read and written through PrefsStore under the LaunchActivity class name.
 */
package com.fenvotor.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import app.ui.ActivityTracker;
import app.ids.BoolIds;
import app.ids.StringResources;
import app.ids.Trackers;
import app.image.ImageCache;
import app.image.ImageCacheHolder;
import app.camera.snapshot.SnapshotManager;
import app.ref.PrefsStore;
import app.camera.session.SessionManager;
import app.base.BaseActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import com.fenvotor.android.controller.activity.IVE.DemoGLSurfaceView;
import com.fenvotor.android.controller.activity.LaunchActivity;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import app.log.AppLogger;

import okhttp3.OkHttpClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class FenvotorApplication extends Application {
    /**
     * Set in onCreate before any other service is created, so code reached later in onCreate can
     * already read it.
     */
    public static FenvotorApplication instance;
    public SessionManager session = null;
    public BaseActivity analytics = null;
    public Marker task = null;

    /**
     * getTracker fills this lazily and reads and writes it while holding the application's lock.
     */
    public HashMap<TrackerId, Tracker> trackers = new HashMap<>();

    /**
     * Returns null whenever the GOOGLE_ANALYTICS_ENABLED resource is false, even for trackers
     * built earlier. Otherwise each id is built once and cached, so repeated calls return the same
     * Tracker.
     */
    public synchronized Tracker getTracker(TrackerId trackerId) {
        if (!getResources().getBoolean(BoolIds.GOOGLE_ANALYTICS_ENABLED))
            return null;

        if (!trackers.containsKey(trackerId)) {

        GoogleAnalytics r = GoogleAnalytics.getInstance(this); 
                // Dry run is switched off each time a tracker is built, so hits are actually sent.
                r.setDryRun(false);
                Tracker t;
            switch (trackerId) {
            case APP_TRACKER:
                t = r.newTracker(Trackers.app_tracker);
                break;
            // GLOBAL_TRACKER takes its id from the string resource; APP_TRACKER and the default
            // branch use Trackers.app_tracker.
            case GLOBAL_TRACKER:
                t = r.newTracker(getResources().getString(
                        StringResources.GOOGLE_ANALYTICS_APP_TRACKER_ID));
                break;
            default:
                t = r.newTracker(Trackers.app_tracker);
                break;
            }
            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }

    /**
     * ScreenInfo: screen size, density and orientation at creation time.
     */
    public class ScreenInfo {
        /**
         * These defaults remain when no WindowManager is available: zero size, zero density and
         * orientation -1.
         */
        public Point size = new Point(0,0);
        public float density = 0;
        
        public int orientation = -1;

        /**
         * As an inner class, the constructor's getSystemService and getResources calls go to the
         * application.
         */
        public ScreenInfo() {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            final WindowManager windowManager = (WindowManager) getSystemService(
                    Context.WINDOW_SERVICE);
            if (windowManager == null)
                return;  // no size information

            Display display = windowManager.getDefaultDisplay();

            display.getMetrics( displayMetrics );

            // Pixel dimensions of the default display as getMetrics reports them; width and height
            // swap when the device rotates.
            int h = displayMetrics.heightPixels;
            int w = displayMetrics.widthPixels;


            this.size = new Point(w, h);
            this.density = displayMetrics.density;
            
            // Stored so that getScreenInfo can detect a rotation and rebuild the cache.
            this.orientation = getResources().getConfiguration().orientation;
            final int screenLayout = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        }
        
        /**
         * Largest screen layout size that the configuration reaches.
         */
        public ScreenSize getScreenLayoutSize() {
            // SMALL is also the result for an undefined layout size (0), since every check below
            // then fails.
            ScreenSize screenSize = ScreenSize.SCREENLAYOUT_SIZE_SMALL;
            // Tested from the largest down because the framework size constants ascend from small
            // 1 to xlarge 4; for example, a LARGE screen fails the XLARGE test and matches LARGE.
            if (hasScreenLayoutAtLeast(Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
                screenSize = ScreenSize.SCREENLAYOUT_SIZE_XLARGE;
            } else 
            if (hasScreenLayoutAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE)) {
                screenSize = ScreenSize.SCREENLAYOUT_SIZE_LARGE;
            } else 
            if (hasScreenLayoutAtLeast(Configuration.SCREENLAYOUT_SIZE_NORMAL)) {
                screenSize =  ScreenSize.SCREENLAYOUT_SIZE_NORMAL;
            }
            return screenSize;
        }
            
        public final boolean hasScreenLayoutAtLeast(int screenlayout) {
            // Masks out the size bits of screenLayout, dropping the long and direction bits,
            // before the comparison.
            return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= screenlayout;
        }
    }
    
    public enum ScreenSize {
        SCREENLAYOUT_SIZE_SMALL,
        SCREENLAYOUT_SIZE_NORMAL,
        SCREENLAYOUT_SIZE_LARGE,
        SCREENLAYOUT_SIZE_XLARGE
    }
    
    /**
     * Static, so one cached value is shared by every caller of getScreenInfo.
     */
    public static ScreenInfo cachedScreenInfo = null;
    /**
     * Returns the cached screen info, rebuilt when the orientation has changed.
     */
    public ScreenInfo getScreenInfo() {
        // A build without a WindowManager stores orientation -1, which never equals a real
        // orientation, so such a cache is rebuilt on every call.
        if ((cachedScreenInfo == null)
                || (cachedScreenInfo.orientation != getResources().getConfiguration().orientation)
        )
            cachedScreenInfo = new ScreenInfo();   
        
        return cachedScreenInfo;
    }

    /**
     * Returns the screen size; the status bar height is subtracted unless isLandscape is set.
     * @param isLandscape
     */
    public Point getScreenSize(boolean isLandscape) {
        final ScreenInfo screenInfo = getScreenInfo();
        // Copies the point so that subtracting the status bar leaves the cached size unchanged.
        Point size = new Point(screenInfo.size);
        if (!isLandscape)
        {
            // The compound assignment narrows the float back to int; for example, 1920 - 63.0
            // leaves y at 1857.
            size.y -= getStatusBarHeight();
        }
        return size;
    }
    /**
     * @return height of the status bar in pixels, or 0 if it is not known
     */
    public float getStatusBarHeight() {
            int result = 0;
            // getIdentifier returns 0 when the platform has no such dimension, which leaves the
            // result at 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                    result = getResources().getDimensionPixelSize(resourceId);
            }
            return result;
    }
    
    /**
     * Density captured when the screen info was built.  Used to convert dp to physical pixels.
     */
    public float getDensity() {
        // This is 0 when the screen info could not read the display.
        return getScreenInfo().density;
    }

    public ScreenSize getScreenLayoutSize() {
        return getScreenInfo().getScreenLayoutSize();
    }

	public BaseActivity getAnalytics() { return analytics; } 

	@Override
	public void onCreate()
	{
		AppLogger.logFromResources(getResources(), "FenvotorApplication", "onCreate");
		
		super.onCreate();

		instance = this;

		// If building the factory throws, the platform default factory is kept and startup
		// continues.
		TlsSocketFactory f = null;
        try {
        	f = new TlsSocketFactory();
        }
        catch (Exception e) {
        	// ignore
        }
        // Installed before any service starts, so HttpsURLConnection instances created afterwards,
        // including the command downloads, get sockets limited to TLSv1.1 and TLSv1.2.
        if (f != null)
        	HttpsURLConnection.setDefaultSSLSocketFactory(f);
        
		// The static instance is assigned first, so the session field and other callers share the
		// same manager.
		SessionManager.instance = new SessionManager(this);
		session = SessionManager.instance;

		// Read before the native libraries load; it later decides whether the session is
		// refreshed.
		String logFile = AppLogger.getLogFile(this);

		// Sets up the image loader of the image cache once
		ImageCache imageCache = ImageCache.instance;
		Context baseContext = getBaseContext();
		// The loader is built only when the shared cache has none yet.
		if (imageCache.picasso == null) {
			OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
			// A one-second connect timeout makes image requests to an unreachable host fail
			// quickly.
			clientBuilder.connectTimeout(1L, TimeUnit.SECONDS);
			OkHttpClient client = clientBuilder.build();
			if (baseContext == null) {
				throw new IllegalArgumentException("Context must not be null.");
			}
			Context applicationContext = baseContext.getApplicationContext();
			OkHttp3Downloader downloader = new OkHttp3Downloader(client);
			ImageCacheHolder listener = new ImageCacheHolder(imageCache);
			ImageCache.DiskCache memoryCache = imageCache.new DiskCache(baseContext, null);
			// The listener is an ImageCacheHolder wrapping the same cache, and the identity
			// transformer leaves requests unchanged.
			imageCache.picasso = new Picasso.Builder(applicationContext).downloader(downloader).memoryCache(memoryCache)
					.listener(listener).requestTransformer(Picasso.RequestTransformer.IDENTITY).build();
		}

		// Reading the instance initializes the snapshot manager
		SnapshotManager snapshotManager = SnapshotManager.instance;

		AppLogger.log(this, "FenvotorApplication", "-------------------Loading .so Files Start-------------------");

		try 
		{
			AppLogger.log(this, "FenvotorApplication", "-------------------Loading IjkMediaPlayer .so Files-------------------");
			// Constructing these objects is what triggers native library loading here. A missing
			// library raises UnsatisfiedLinkError, which is passed to AppLogger.check, and startup
			// continues.
			IjkMediaPlayer player = new IjkMediaPlayer();
			AppLogger.log(this, "FenvotorApplication", "-------------------Loading DemoGLSurfaceView .so Files-------------------");
			DemoGLSurfaceView view = new DemoGLSurfaceView(this);
		}
		catch(UnsatisfiedLinkError e)
		{
			AppLogger.check(false, e.getMessage());
		}
		finally
		{
			AppLogger.log(this, "FenvotorApplication", "-------------------Loading .so Files End-------------------");
		}
		
		// The session is refreshed only when AppLogger returned a log file path.
		if (logFile != null)
		{
			session.refreshAll();
		}

		Iconify.with(new FontAwesomeModule());

		// Registered last, after the session, image cache and icon fonts are ready.
		registerActivityLifecycleCallbacks(new ActivityTracker(this));
	}

    public static int getVersionCode(Context context) {
        try {
            PackageInfo pckInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long version = 0;
            // From API 28 the long version code is read; the int cast keeps its low 32 bits, while
            // older platforms pass their int through unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                version = pckInfo.getLongVersionCode();
            else
                version = pckInfo.versionCode;
            return (int)version;
        } catch (PackageManager.NameNotFoundException e) {
            // Turns the checked lookup failure into an unchecked exception, so callers such as
            // getRegistrationId do not have to handle it.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

	/**
	 * Every preference below shares one store keyed by the LaunchActivity simple name; the theme
	 * defaults to null when unset.
	 */
	public String getAppTheme() {
		return (String)PrefsStore.INSTANCE.getFromFile(LaunchActivity.class.getSimpleName(),
				                                       "app_theme",
				                                       null);
	}
	
	/**
	 * A null theme goes through clearAppTheme, which stores null under the same key.
	 */
	public void setAppTheme(Context context, String theme) {
		if (theme == null) {
			clearAppTheme();
		} else {
    		PrefsStore.INSTANCE.putToFile(LaunchActivity.class.getSimpleName(),
	                                      "app_theme",
	                                      theme);
			
		}
	}
	
	public void clearAppTheme() {
		PrefsStore.INSTANCE.putToFile(LaunchActivity.class.getSimpleName(),
	            					  "app_theme",
	            					  null);
	}

	public String getLogoImage(Context context) {
		String logoImage = (String)PrefsStore.INSTANCE.getFromFile(LaunchActivity.class.getSimpleName(),
				                                              "logo_image",
				                                              "");
		// Writes the value just read back, so after the first call the key holds at least the
		// empty default.
		setLogoImage(logoImage);

		return logoImage;
	}

	public void setLogoImage(String logoImage) {
		PrefsStore.INSTANCE.putToFile(LaunchActivity.class.getSimpleName(),
				                      "logo_image",
				                      logoImage);
	}

	public String getRegistrationId(final Context context) {
    	String registrationId = (String)PrefsStore.INSTANCE.getFromFile(LaunchActivity.class.getSimpleName(),
                																"registration_id",
                																"");
    	// An unset id reads as the empty default and is returned at once.
    	if (registrationId.isEmpty()) {
    		Log.i("FenvotorApplication", "Registration not found.");
    		return "";
    	}
    	// A registration saved by another app version is not used.
    	int registeredVersion = (Integer)PrefsStore.INSTANCE.getFromFile(LaunchActivity.class.getSimpleName(),
				                                                     "appVersion",
				                                                     Integer.MIN_VALUE);
    	int currentVersion = getVersionCode(context);
    	if (registeredVersion != currentVersion) {
    		Log.i("FenvotorApplication", "App version changed.");
    		return "";
    	}

    	AppLogger.log(context, "FenvotorApplication", "RegId: " + registrationId);
    	return registrationId;
	}

	public void saveRegistrationId(final Context context, String registrationId) {
    	// Storing the current version beside the id is what lets getRegistrationId reject that id
    	// after an app update.
    	int appVersion = getVersionCode(context);
    	Log.i("FenvotorApplication", "Saving regId on app version " + appVersion);
 
    	PrefsStore.INSTANCE.putToFile(LaunchActivity.class.getSimpleName(),
				                      "registration_id",
				                      registrationId);
    	PrefsStore.INSTANCE.putToFile(LaunchActivity.class.getSimpleName(),
				                      "appVersion",
				                      appVersion);
    }

	public void setShowHelpTutorial(boolean showHelpTutorial) {
		PrefsStore.INSTANCE.putToFile(LaunchActivity.class.getSimpleName(),
				                      "show_help_tutorial",
				                      showHelpTutorial);	}
	public boolean isShowHelpTutorial() {
		// Defaults to true, so the tutorial shows until false has been stored through
		// setShowHelpTutorial.
		boolean showHelpTutorial = (Boolean)PrefsStore.INSTANCE.getFromFile(LaunchActivity.class.getSimpleName(),
				                                                     						"show_help_tutorial",
				                                                     						true);
		return showHelpTutorial;
	}
	
	/**
	 * Socket factory that enables TLSv1.1 and TLSv1.2 on the sockets it creates.
	 */
	public class TlsSocketFactory extends SSLSocketFactory {
		/**
		 * Sockets come from the default TLS context's factory; this class only changes their
		 * enabled protocols.
		 */
		public SSLSocketFactory delegate;
		
		public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
			SSLContext context = SSLContext.getInstance("TLS");
			// Null arguments select the default key managers, trust managers and random source.
			context.init(null, null, null);
			delegate = context.getSocketFactory();
		}
			
		public final Socket enableTls(Socket socket) {
			// Null and non-SSL sockets pass through unchanged. SSL sockets get exactly TLSv1.1 and
			// TLSv1.2 enabled, and setEnabledProtocols throws IllegalArgumentException if the
			// provider does not support either name.
			if ((socket != null) && (socket instanceof SSLSocket)) {
				((SSLSocket)socket).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
			}
			return socket;
		}
			
		/**
		 * Cipher suite queries go straight to the delegate, since only protocols are changed.
		 */
		@Override
		public String[] getDefaultCipherSuites() {
			return delegate.getDefaultCipherSuites();
		}
 
		@Override
		public String[] getSupportedCipherSuites() {
			return delegate.getSupportedCipherSuites();
		}	

		/**
		 * Each createSocket overload calls the delegate with the same arguments and then enables
		 * the protocols on the result.
		 */
		@Override
		public Socket createSocket(String host, int port) throws IOException {
			Socket socket = delegate.createSocket(host, port);
			return enableTls(socket);
		}
	
		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
			Socket socket = delegate.createSocket(host, port, localHost, localPort);
			return enableTls(socket);
		}
	
		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
			Socket socket = delegate.createSocket(host, port);
			return enableTls(socket);
		}
	
		@Override
		public Socket createSocket(
				InetAddress address,
				int port, 
				InetAddress localAddress,
				int localPort)
				throws IOException {
			Socket socket = delegate.createSocket(address, port, localAddress, localPort);
			return enableTls(socket);
		}
	
		@Override
		public Socket createSocket(
				Socket s,
				String host,
				int port,
				boolean autoClose)
				throws IOException {
			// Layers TLS over the already connected socket s; autoClose decides whether closing
			// the returned socket also closes s.
			Socket socket = delegate.createSocket(s, host, port, autoClose);
			return enableTls(socket);
		}
	}

	/**
	 * Key for the tracker cache; getTracker maps each value to its tracker id source.
	 */
	public enum TrackerId {
		GLOBAL_TRACKER,
		APP_TRACKER
	}

	public interface Marker {}
}
