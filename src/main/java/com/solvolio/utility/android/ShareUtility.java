package com.solvolio.utility.android;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Helpers for sharing content with other apps.
 */
public final class ShareUtility {
    /**
     * Attaches the file to a send intent as its stream, through the app's FileProvider (authority
     * package name plus ".fileprovider"), and lets the receiver read it.
     */
    public static void shareFileInIntent(Intent intent, File file) {
        Uri uri = FileProvider.getUriForFile(ApplicationUtility.getApplicationContext(),
                ApplicationUtility.getPackageName() + ".fileprovider", file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
