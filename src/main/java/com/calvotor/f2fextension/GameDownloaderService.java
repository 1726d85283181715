/*
 * Supplies the three values that the expansion downloader library's DownloaderService asks for:
 * the licensing public key, the salt and the receiver class for its alarms.
 */
package com.calvotor.f2fextension;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The expansion-file download service: the licensing key, the salt and the alarm receiver that the
 * downloader library asks for.
 */
public class GameDownloaderService extends DownloaderService
{
    /** Placeholder licensing key: no store account here. */
    private static final String BASE64_PUBLIC_KEY = "";
    private static final byte[] SALT = new byte[] {1, 42, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -107, -33, 45, -1, 84};

    @Override
    public String getPublicKey()
    {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT()
    {
        // The same array object is returned on every call, not a copy.
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName()
    {
        // Returns the fully qualified name, so the library can address GameAlarmReceiver by class
        // name.
        return GameAlarmReceiver.class.getName();
    }
}
