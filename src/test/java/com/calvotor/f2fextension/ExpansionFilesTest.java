/*
 * Checks the expansion-file chain: the path the game computes for its main obb, the APEZProvider
 * answering queries from inside that zip, and the alarm receiver starting GameDownloaderService
 * only while the obb is missing. Each test mounts external storage and deletes any obb an earlier
 * test left, then writes a one-entry zip when it needs the file to exist.
 */
package com.calvotor.f2fextension;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.calvotor.f2fdownloader.f2fDownloaderActivity;
import com.calvotor.monkeyball.SharkWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Expansion files. The host mounts external storage, so the app has an obb folder. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionFilesTest
{
    private Application app;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        // Without mounted external storage the app would have no obb folder to name.
        ShadowEnvironment.setExternalStorageState(ShadowEnvironment.addExternalDir("sdcard"), Environment.MEDIA_MOUNTED);
        new File(f2fDownloaderActivity.getNameObb(app)).delete(); // the folder may outlive a test
    }

    /**
     * Implemented in native code; the test expects it to return the same path as getNameObb once
     * the game has started.
     */
    private static native String engineObbFileName();

    @Test
    public void startNamesTheMainObbWhichTheProviderServes() throws Exception
    {
        SharkWrapper game = Robolectric.buildActivity(SharkWrapper.class).setup().get();
        String obb = f2fDownloaderActivity.getNameObb(game);
        // The name follows the main.<version>.<package>.obb pattern inside getObbDir.
        assertEquals(new File(app.getObbDir(), "main.1.com.calvotor.monkeyball.obb").getPath(), obb);
        assertEquals(obb, engineObbFileName());

        Uri entry = Uri.withAppendedPath(APEZProvider.ASSET_URI, "data/a.txt");
        assertNull(app.getContentResolver().query(entry, null, null, null, null)); // no obb yet
        zip(obb);
        // Column 1 holds the entry's path inside the zip and column 2 its size: "hello" is 5
        // bytes.
        try (Cursor c = app.getContentResolver().query(entry, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("data/a.txt", c.getString(1));
            assertEquals(5, c.getLong(2));
        }
        // Entries are looked up by their full path, so the top-level b.txt is not found and the
        // query gives null.
        assertNull(app.getContentResolver().query(Uri.withAppendedPath(APEZProvider.ASSET_URI, "b.txt"), null, null, null, null));
    }

    @Test
    public void alarmStartsTheDownloaderOnlyWithoutObbAndTheLicenceStopsIt() throws Exception
    {
        // With no obb present the broadcast starts GameDownloaderService.
        app.sendBroadcast(new Intent(app, GameAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GameDownloaderService.class.getName(), started.getComponent().getClassName());
        GameDownloaderService service = Robolectric.buildService(GameDownloaderService.class, started).create().startCommand(0, 1).get();
        // The service stops itself after handling the start command, with start id 1.
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Once the obb exists the same broadcast starts no service.
        zip(f2fDownloaderActivity.getNameObb(app));
        app.sendBroadcast(new Intent(app, GameAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static void zip(String path) throws Exception
    {
        // The obb folder is created first, since setUp only deletes the file.
        new File(path).getParentFile().mkdirs();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(path))) {
            z.putNextEntry(new ZipEntry("data/a.txt"));
            z.write("hello".getBytes());
        }
    }
}
