package com.solvolio.utility.android;

import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.common.base.Preconditions;

/**
 * Utility class for Android applications.
 */
public final class ApplicationUtility {
    /**
     * Set once by init and never cleared; every method that reaches resources goes through
     * getApplicationContext and depends on it.
     */
    private static Context s_app;

    /**
     * Cached on first use and never recomputed; null only means not yet computed.
     */
    private static Integer s_displaySizePx;
    private static Integer s_displaySize;
    private static String s_packageName;
    private static String s_versionName;
    private static int s_versionCode;

    /**
     * Must be called exactly once, before any method that needs the context, or the second call
     * throws. If the package lookup fails, the version name stays null and the version code stays
     * 0.
     */
    public static void init(Context applicationContext) {
        if (s_app != null) {
            throw new IllegalStateException();
        }

        s_app = applicationContext;
        s_packageName = s_app.getPackageName();
        try {
            // Flags of 0 are enough because only the version fields are read.
            final PackageInfo packageInfo = s_app.getPackageManager().getPackageInfo(s_packageName, 0);
            s_versionName = packageInfo.versionName;
            s_versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // This can never happen since we are asking for info about ourselves.
        }
    }

    /**
     * @return package name of this application
     */
    public static String getPackageName() {
        return s_packageName;
    }

    /**
     * @return Product Version of this application
     */
    public static String getProductVersion() {
        return s_versionName;
    }

    /**
     * @return Product Version Code of this application
     */
    public static int getProductVersionCode() {
        return s_versionCode;
    }

    /**
     * @return OS version string
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return model name of this device
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * @return firmware of this device
     */
    public static String getDeviceFirmware() {
        return Build.DISPLAY;
    }

    /**
     * @return string describing the primary ABI supported by this device
     */
    public static String getABI() {
        String inferredABI = "Other";

        // Prefer 64-bit ABIs.
        // Fall back to 32-bit ABIs so that they aren't counted as "Other".
        if (Build.SUPPORTED_64_BIT_ABIS.length > 0) {
            inferredABI = Build.SUPPORTED_64_BIT_ABIS[0];
        } else if (Build.SUPPORTED_32_BIT_ABIS.length > 0) {
            inferredABI = Build.SUPPORTED_32_BIT_ABIS[0];
        }

        return inferredABI;
    }

    /**
     * Gets the application context for this Android application.
     * @return The application context.
     */
    public static Context getApplicationContext() {
        return Preconditions.checkNotNull(s_app,
                "ApplicationUtility has not been properly initialized.");
    }

    /**
     * Gets the display Size Configuration of the currently running device.
     * @return The display size
     */
    @SuppressWarnings("deprecation")
    public static int getDisplaySize() {
        // Computed once, so later configuration changes are seen neither here nor by
        // isSmallDisplay.
        if (s_displaySize == null) {
            Configuration config = Preconditions.checkNotNull(
                    Preconditions.checkNotNull(getApplicationContext().getResources())
                            .getConfiguration());
            // Masking keeps only the size bits and drops the other screenLayout bits, such as the
            // long-screen flag.
            int screenLayout = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            s_displaySize = screenLayout;
        }

        return s_displaySize;
    }

    /**
     * Gets the display area in pixels (width times height) of the currently running device.
     * @return The display size in pixels
     */
    public static int getDisplaySizePx() {
        if (s_displaySizePx == null) {
            DisplayMetrics displayMetrics = Preconditions.checkNotNull(Preconditions
                    .checkNotNull(getApplicationContext()
                            .getResources())
                    .getDisplayMetrics());
            // This is an area, not a linear size: 1080 x 1920 gives 2,073,600, the same in either
            // orientation.
            s_displaySizePx = displayMetrics.widthPixels * displayMetrics.heightPixels;
        }

        return s_displaySizePx;
    }

    /**
     * Gets whether the device screen is appropriately small for which we might not want to show tablet UI.
     * @return Whether the device screen is small.
     */
    @SuppressWarnings("deprecation")
    public static boolean isSmallDisplay() {
        int displaySizeConfig = getDisplaySize();
        // Only values outside these four, such as SCREENLAYOUT_SIZE_XLARGE, count as not small; an
        // undefined size counts as small.
        return displaySizeConfig == Configuration.SCREENLAYOUT_SIZE_SMALL
                || displaySizeConfig == Configuration.SCREENLAYOUT_SIZE_NORMAL
                || displaySizeConfig == Configuration.SCREENLAYOUT_SIZE_LARGE
                || displaySizeConfig == Configuration.SCREENLAYOUT_SIZE_UNDEFINED;
    }

    /**
     * Checks whether the display is tall: either it is not a small display, or it is in portrait orientation.
     * @return Whether the display is tall.
     */
    public static boolean isTallDisplay() {
        // Orientation is read fresh on each call, unlike the cached size, so a small display is
        // tall only while in portrait.
        return !isSmallDisplay() || Configuration.ORIENTATION_PORTRAIT == getApplicationContext().getResources().getConfiguration().orientation;
    }

    /**
     * Returns a ServiceInfo from a PackageInfo matching the service class provided.
     * @param context An application context
     * @param serviceClass The service class to return a ServiceInfo for.
     * @return A ServiceInfo if one matches the request, otherwise null
     * @throws PackageManager.NameNotFoundException
     */
    public static ServiceInfo findServiceInfo(Context context, Class<? extends Service> serviceClass)
            throws PackageManager.NameNotFoundException {
        PackageManager mgr = context.getPackageManager();
        // GET_SERVICES fills packageInfo.services for the lookup; GET_META_DATA makes the returned
        // ServiceInfo carry its meta-data.
        PackageInfo packageInfo = mgr.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_SERVICES);

        return findServiceInfo(packageInfo, serviceClass);
    }

    /**
     * Returns a ServiceInfo from a PackageInfo matching the service class provided.
     * @param packageInfo A PackageInfo
     * @param serviceClass The service class to return a ServiceInfo for.
     * @return A ServiceInfo if one matches the request, otherwise null
     */
    public static ServiceInfo findServiceInfo(PackageInfo packageInfo, Class<? extends Service> serviceClass) {
        String serviceName = serviceClass.getName();

        // packageInfo must have been fetched with GET_SERVICES; services is still null when the package declares none.
        if (packageInfo.services == null) {
            return null;
        }
        for (ServiceInfo serviceInfo : packageInfo.services) {
            // A name starting with '.' is relative to the package: package "com.example" with
            // ".SyncService" matches "com.example.SyncService". An empty name never takes the
            // relative branch.
            if (serviceInfo.name.equals(serviceName)
                || (serviceInfo.name.length() > 0 && serviceInfo.name.charAt(0) == '.'
                    && packageInfo.packageName.concat(serviceInfo.name).equals(serviceName))) {
                // android reports class names relative to the package
                // name (those that start with a '.'); handle
                // components of our package this way for now.
                return serviceInfo;
            }
        }

        return null;
    }
}
