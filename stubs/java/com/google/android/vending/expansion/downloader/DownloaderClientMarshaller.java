// Stand-in for the expansion-file downloader library's DownloaderClientMarshaller (Google's outside
// library, not available here): decides whether the download service must run. The main expansion
// file in place means nothing to do; without it the download service is started, and its own licence
// check (DownloaderService, always refusing) stops it before any download.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

import java.io.File;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final String EXTRA_PENDING_INTENT = "EPI";

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        File main = new File(context.getObbDir(), "main." + pi.versionCode + "." + context.getPackageName() + ".obb");
        if (main.exists()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass).putExtra(EXTRA_PENDING_INTENT, notificationClient));
        // A missing main file always gives LVL_CHECK_REQUIRED here; the downloader library can
        // also answer DOWNLOAD_REQUIRED, which this stub never returns.
        return LVL_CHECK_REQUIRED;
    }
}
