package com.fenvotor.android.model.reseller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;

import app.ids.ColorRes;

import com.fenvotor.android.FenvotorApplication;

import androidx.core.content.ContextCompat;

import app.log.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;

/**
 * Holds the reseller app theme and logo, and notifies listeners when the logo changes.
 */
public class ResellerInfoModel {
    public static final String TAG = "ResellerInfoModel";
    public static String appTheme = null;

    public static Bitmap logoBitmap;
    public interface ResellerInfoListener {
        public void onResellerUpdate();
    }

    /**
     * Gets the app theme color. The cached value is checked first, then the Application Object,
     * and if neither has a theme the default theme color resource is used.
     * 
     * @return Color value.
     */
    public static int getAppTheme(Context c) {
        // Once cached, the theme is never reread from the Application object; only setAppTheme
        // changes it.
        if(appTheme != null) {
            return Color.parseColor(appTheme);
        }
        
        String colorHex = ((FenvotorApplication) c.getApplicationContext()).getAppTheme();

        if (colorHex == null) {
            // The default color is formatted but not cached, so appTheme stays null and isAppTheme
            // stays false when no theme is stored.
            colorHex = String.format("#%x", ContextCompat.getColor(c, ColorRes.app_theme_color));
        } else {
            appTheme = colorHex;
        }

        return Color.parseColor(colorHex);
    }
    
    public static Bitmap getLogoBitmap(Context c)
    {
        if(logoBitmap == null) {
            // Decoded once from the saved file path and then held statically until setLogoImage
            // replaces it.
            logoBitmap = BitmapFactory.decodeFile(((FenvotorApplication) c.getApplicationContext()).getLogoImage(c));
        }
        
        return logoBitmap;
    }

    /**
     * Returns whether or not an app theme has been defined
     * 
     * @return True if the theme has been defined, false otherwise.
     */
    public static boolean hasAppTheme(Context c) {
        if (c != null) {
            String theme = ((FenvotorApplication) c.getApplicationContext()).getAppTheme();
            // Reads the Application object directly instead of the static cache, so a theme set in
            // memory but not stored would not count.
            return ((theme != null) && (theme.length() >= 1));
        }
        return false;
    }

    /**
     * @return Whether or not an App theme has been defined.
     */
    public static boolean isAppTheme(Context c) {
        if (appTheme == null) {
            getAppTheme(c);
        }
        return ((appTheme != null) && (appTheme.length() > 0));
    }

    public HashSet<ResellerInfoListener> listeners = new HashSet<ResellerInfoListener>();

    /**
     * Adds a listener for reseller updates.
     */
    public void addListener(ResellerInfoListener listener) {
        listeners.add(listener);
    }

    /**
     * This allows the app to revert to the Default AppTheme of the App
     */
    public void removeAppTheme(Context c) {
        setAppTheme(c,null);
    }

    /**
     * Allows you to remove listeners from the model.
     */
    public void removeListener(ResellerInfoListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sets the app theme. If a theme is null, this will clear the app theme.
     */
    public void setAppTheme(Context c, String theme) {
        appTheme = theme;

        FenvotorApplication app = (FenvotorApplication) c.getApplicationContext();

        if (theme != null) {
            app.setAppTheme(c, theme);
        } else {
            app.clearAppTheme();
        }
    }

    /**
     * Sets and saves the logo image.
     */
    public void setLogoImage(Context c, Bitmap image) {
        // A null image is stored here too; saveImage then fails on compress and only logs it,
        // while listeners are still notified.
        logoBitmap = image;
        
        saveImage(c, image);
        
        // Invoke listeners
        invokeUpdateListeners();
    }

    private void saveImage(Context c, Bitmap bitmap) {
        FileOutputStream out = null;

        try {
            String path = c.getFilesDir().getPath();
            File imageFile = new File(path + "/logoImage.png");

            // Set image to application object
            ((FenvotorApplication) c.getApplicationContext()).setLogoImage(imageFile.getPath());

            out = new FileOutputStream(imageFile);
            // Quality 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();
            out.close();

            // Add image to gallery
            MediaStore.Images.Media.insertImage(c.getContentResolver(), imageFile.getAbsolutePath(), imageFile.getName(), imageFile.getName());

        } catch (Exception e) {
            if (e.getMessage() != null) {
                AppLogger.log(c, TAG, e.getMessage());
            }

            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

        }
    }

    private void invokeUpdateListeners() {
        // Listeners run on the caller's thread; adding or removing a listener from inside a
        // callback would break this iteration.
        for (ResellerInfoListener listener : listeners) {
            listener.onResellerUpdate();
        }
    }
}
