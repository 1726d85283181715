// Stand-in for the expansion-file downloader library's DownloaderService (Google's outside library,
// not available here): the base an app's download service extends. The licence check stays in
// force and always refuses (no store to ask), so the service never downloads anything.
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service {
    /** The app's licensing key (base64). */
    public abstract String getPublicKey();

    /** Salt for the app's stored licence answers. */
    public abstract byte[] getSALT();

    /** The receiver the download alarm goes to. */
    public abstract String getAlarmReceiverClassName();

    /** The licence check; refused every time here. */
    static boolean isLicensed(Context context) {
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isLicensed(this)) stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
