package com.lornedor.foundation.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lornedor.foundation.common.utils.SBSLogger;

/**
 * Get native version informations about this app
 */
public class AppVersion {

    // Extracted informations from the package information
    private long versionCode = 0;
    /**
     * These defaults remain whenever the package lookup fails.
     */
    private String versionName = "";

    // Context used to read the package information
    private Context context;

    /**
     * Reads the app version informations like version name, version code.
     *
     * @param context the context used to read the package information
     */
    public AppVersion(Context context) {
        this.context = context;
        // Version data is read once here and is not refreshed afterwards.
        loadVersionInfo();
    }

    /**
     * Extract informations from the package manager
     */
    private void loadVersionInfo() {
        try {
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            // The int versionCode is widened into the long field.
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            SBSLogger.instance.logException("AppVersion", e);
            versionCode = 0;
            versionName = "";
        }
    }

    public Uri getMarketUri() {
        // The market scheme opens a store app's details page for this package name.
        return Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName());
    }

    public String getVersionName() {
        return versionName;
    }
}
