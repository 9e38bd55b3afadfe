package com.solvolio.utility.android;

import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * Runs an action that needs a runtime permission, asking the user for the permission first when
 * it has not been granted. The owner (an activity or fragment) supplies the request and forwards
 * its permission results to {@link #onRequestPermissionsResult}.
 */
public abstract class PermissionRequestHelper {
    private final String m_tag;

    /**
     * @param tag the log tag used for permission requests and results
     */
    public PermissionRequestHelper(String tag) {
        m_tag = tag;
    }

    /**
     * Runs the action that needs the permission.
     */
    public abstract void executeWithPermission();

    /**
     * Asks the user for the permissions, typically through Activity or Fragment requestPermissions.
     */
    public abstract void requestPermissions(String[] permissions, int requestCode);

    /**
     * Runs the action at once if the permission is granted; otherwise requests it with the request code.
     */
    public void checkOrRequestSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(ApplicationUtility.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            executeWithPermission();
        } else {
            Log.i(m_tag, "Requesting permission " + permission);
            requestPermissions(new String[] { permission }, requestCode);
        }
    }

    /**
     * Receives the result of a permission request. This logs the outcome of each permission;
     * subclasses run the action when the permission they asked for was granted.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            Log.i(m_tag, "Permission " + permissions[i] + (granted ? " granted" : " denied") + " (request " + requestCode + ")");
        }
    }
}
