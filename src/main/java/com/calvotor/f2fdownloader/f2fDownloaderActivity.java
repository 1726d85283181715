/*
 * Builds the absolute path where the main expansion file for the installed version is expected,
 * from the version code and package name, inside the app's obb directory.
 */
package com.calvotor.f2fdownloader;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Expansion-file helper: where the main expansion file of this version lives.
 */
public class f2fDownloaderActivity
{
    /** Path of main.<versionCode>.<package>.obb in the app's obb folder. */
    public static String getNameObb(Context context)
    {
        // Stays 0 when the package lookup fails, so the name then becomes main.0.<package>.obb.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new File(context.getObbDir(), "main." + versionCode + "." + context.getPackageName() + ".obb").getAbsolutePath();
    }
}
