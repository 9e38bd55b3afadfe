package com.solvolio.utility.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version and install details from this app's package manifest.
 */
public final class PackageManifest {
    private final String m_versionName;
    private final int m_versionCode;
    private final boolean m_isInstalledFromMarket;

    private PackageManifest(String versionName, int versionCode, boolean isInstalledFromMarket) {
        m_versionName = versionName;
        m_versionCode = versionCode;
        m_isInstalledFromMarket = isInstalledFromMarket;
    }

    /**
     * Reads the manifest of the context's package. A null context uses the application context.
     * @return the manifest, or null if the package information could not be read.
     */
    @SuppressWarnings("deprecation")
    public static PackageManifest tryCreate(Context context) {
        if (context == null) {
            context = ApplicationUtility.getApplicationContext();
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return new PackageManifest(packageInfo.versionName, packageInfo.versionCode,
                    isFromMarket(packageManager, packageName));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Google Play and the Amazon Appstore count as markets; sideloaded builds, and packages whose
     * installer is unknown, do not.
     */
    @SuppressWarnings("deprecation")
    private static boolean isFromMarket(PackageManager packageManager, String packageName) {
        String installer;
        try {
            installer = packageManager.getInstallerPackageName(packageName);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return "com.android.vending".equals(installer) || "com.amazon.venezia".equals(installer);
    }

    public String getVersionName() {
        return m_versionName;
    }

    public int getVersionCode() {
        return m_versionCode;
    }

    public boolean isInstalledFromMarket() {
        return m_isInstalledFromMarket;
    }
}
