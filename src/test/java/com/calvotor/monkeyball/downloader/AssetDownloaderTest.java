/*
 * Tests AssetDownloaderActivity against a loopback HttpServer that serves a root XML listing two
 * generated zips, counts hits per path, sends each body in two halves and can hold b.zip between
 * the halves on a latch. setUp resets the static state the activity keeps between tests (base URL,
 * log file, a running root download) and fakes mounted storage with free space, so each test
 * starts from a fresh launch. Helpers poll the main looper until a dialog, message or started
 * activity appears, since those come from download threads. The tests cover the full run, the skip
 * when unzip markers exist, network and parse errors, storage choice, write errors, resumed
 * downloads and ZipClass itself.
 */
package com.calvotor.monkeyball.downloader;

import static com.calvotor.monkeyball.downloader.AssetDownloaderActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.calvotor.monkeyball.R;
import com.calvotor.monkeyball.SharkWrapper;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.*;
import java.util.function.Supplier;
import java.util.zip.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AssetDownloaderTest
{
    Context app = RuntimeEnvironment.getApplication();
    File files = app.getFilesDir();
    HttpServer server;
    /**
     * Concurrent maps, since the server's handler thread writes them while the test thread reads.
     */
    Map<String, byte[]> content = new ConcurrentHashMap<>();
    Map<String, Integer> hits = new ConcurrentHashMap<>();
    /**
     * A count of 0 lets every request through; one test sets a count of 1 to hold b.zip half sent
     * until it counts down.
     */
    CountDownLatch gate = new CountDownLatch(0);
    /**
     * a unzips to 2 + 3 = 5 bytes and b to 1 byte, matching the unZipSize values in the root XML.
     */
    byte[] a = zip("top/x.txt", "xx", "top/sub/y.txt", "yyy"), b = zip("top/z.txt", "z");

    @Before
    public void setUp() throws Exception
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // substring(1) drops the leading slash, so keys match the names in content, such as
            // "a.zip".
            String name = ex.getRequestURI().getPath().substring(1);
            hits.merge(name, 1, Integer::sum);
            byte[] body = content.get(name);
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                OutputStream out = ex.getResponseBody();
                // The first half is flushed before the latch can block, so the client has part of
                // b.zip in hand while the rest is held; for length n the halves are n/2 and n -
                // n/2 bytes.
                out.write(body, 0, body.length / 2);
                out.flush();
                if (name.equals("b.zip"))
                    try { gate.await(); } catch (InterruptedException e) { }
                out.write(body, body.length / 2, body.length - body.length / 2);
            }
            ex.close();
        });
        server.start();
        content.put("a.zip", a);
        content.put("b.zip", b);
        // The second entry uses the tag FILE; the full run fetching b.zip shows both entries are
        // read.
        content.put("RootFile.xml", ("<OoiDownloader><file name=\"a.zip\" zipSize=\"" + a.length
                + "\" unZipSize=\"5\" filecount=\"2\"/><FILE name=\"b.zip\" zipSize=\"" + b.length
                + "\" unZipSize=\"1\" filecount=\"1\"/></OoiDownloader>").getBytes());
        setBaseUrl(server.getAddress().getPort());
        logFile = null;
        logFileOutput = null;
        RootXMLData.StopRootDownloading(app); // drops a root thread held from an earlier test
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Block counts: internal storage has 1000 blocks free and the SD card 2000.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000, 1000, 1000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000, 2000, 2000);
    }

    @After
    public void tearDown() { server.stop(0); }

    void setBaseUrl(int port)
    {
        // The static baseURL is cleared as the new port is stored, so a value from an earlier test
        // is not used.
        baseURL = null;
        prefs().edit().putString(DOWNLOAD_BASE_URL, "http://127.0.0.1:" + port + "/").commit();
    }

    /**
     * Arguments come in name and content pairs; a name ending in "/" with empty content makes a
     * folder entry, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    static byte[] zip(String... entries)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes());
            }
        } catch (Exception e) { throw new RuntimeException(e); }
        return bytes.toByteArray();
    }

    static <T> T waitFor(Supplier<T> probe) throws InterruptedException
    {
        // 200 rounds with 50 ms sleeps give about 10 s; Boolean.FALSE also counts as not yet, so
        // boolean probes such as isFinishing can be waited on.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.get();
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The dialog on screen, once there is one. */
    static AlertDialog dialog() throws InterruptedException { return waitFor(() -> { AlertDialog d = dialogNow(); return d != null && d.isShowing() ? d : null; }); }

    /**
     * The latest dialog, possibly already dismissed; dialog() adds the isShowing check.
     */
    static AlertDialog dialogNow() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    /** The message of the dialog on screen, once one with a message shows. */
    static String message() throws InterruptedException
    {
        // Waits for a non-empty message, so a list dialog such as the storage choice is passed
        // over.
        return waitFor(() -> { AlertDialog d = dialogNow(); CharSequence m = d == null ? null : shadowOf(d).getMessage(); return m == null || m.length() == 0 ? null : m.toString(); });
    }

    ActivityController<AssetDownloaderActivity> launch()
    {
        return Robolectric.buildActivity(AssetDownloaderActivity.class).setup();
    }

    @Test
    public void fullRunFromLauncherToGame() throws Exception
    {
        ActivityController<AssetDownloaderActivity> c = launch();
        AlertDialog storage = dialog();
        // The title must show zip bytes plus the 5 + 1 = 6 unzipped bytes, the room both steps
        // need.
        long total = a.length + b.length + 6;
        assertTrue(String.valueOf(shadowOf(storage).getTitle()).contains(MemoryStatus.formatSize(total)));
        // 1000 free blocks of Robolectric's 4096-byte StatFs block give 4,096,000 bytes, shown as
        // 3.9 MB.
        assertTrue(storage.getListView().getAdapter().getItem(0).toString().endsWith(" 3.9 MB")); // internal
        storage.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent game = waitFor(() -> shadowOf(c.get()).getNextStartedActivity());
        assertEquals(SharkWrapper.class.getName(), game.getComponent().getClassName());
        assertEquals("xx", new String(Files.readAllBytes(new File(files, "top/x.txt").toPath())));
        // The unzip markers are written and the downloaded zips are gone once the game starts.
        assertTrue(has(files, "top/sub/y.txt", "top/z.txt", ".startUnZip", ".endUnZip"));
        assertFalse(has(files, "a.zip") || has(files, "b.zip"));
    }

    @Test
    public void dataInPlaceStartsTheGameAtOnce() throws Exception
    {
        // Both markers present mean the data is in place, so the game is started straight from
        // setup and the server is never hit.
        new File(files, ".startUnZip").createNewFile();
        new File(files, ".endUnZip").createNewFile();
        assertEquals(SharkWrapper.class.getName(), shadowOf(launch().get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hits.isEmpty());
    }

    @Test
    public void networkErrorWhenServerRefusesOrNoConnection() throws Exception
    {
        server.stop(0); // nothing listens on the port any more
        ActivityController<AssetDownloaderActivity> c = launch();
        assertEquals(app.getString(R.string.network_error), message());
        // Pausing the first activity before the second launch keeps the two from interfering.
        c.pause();

        // Without the reset, message() could read the first launch's dialog.
        ShadowDialog.reset();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        c = launch();
        assertEquals(app.getString(R.string.network_error), message());
        // Accepting the network error finishes the activity.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void rootFileThatDoesNotParseShowsTheNetworkErrorAndIsFetchedAgain() throws Exception
    {
        // put returns the previous value, kept to restore later; the replacement entry has no
        // sizes, which fails the parse.
        byte[] good = content.put("RootFile.xml", "<OoiDownloader><file name=\"a.zip\"/></OoiDownloader>".getBytes());
        ActivityController<AssetDownloaderActivity> c = launch();
        assertEquals(app.getString(R.string.network_error), message());
        assertFalse(hits.containsKey("a.zip"));
        assertFalse(RootXMLData.isRootDownloaded(app));

        content.put("RootFile.xml", good);
        // the retry: a new download once the failed one has ended, then the storage choice
        waitFor(() -> { RootXMLData.GetRootXML(c.get(), baseURL); return dialogNow().getListView(); });
        assertTrue(RootXMLData.isRootDownloaded(app));
    }

    static boolean has(File dir, String... names)
    {
        for (String name : names)
            if (!new File(dir, name).exists())
                return false;
        return true;
    }

    SharedPreferences prefs() { return app.getSharedPreferences(SETTINGS_FILE, 0); }

    @Test
    public void storageCancelNoSpaceAndAutomaticChoice() throws Exception
    {
        ActivityController<AssetDownloaderActivity> c = launch();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancelling stores STORAGE_TYPE_NONE and finishes the activity.
        waitFor(() -> c.get().isFinishing());
        assertEquals(STORAGE_TYPE_NONE, prefs().getInt(STORAGE_TYPE_SELECTED, -1));
        c.pause();

        // No free blocks anywhere gives the no-memory message instead of the storage choice.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000, 0, 0);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 0, 0);
        ActivityController<AssetDownloaderActivity> full = launch();
        assertTrue(message().startsWith(app.getString(R.string.no_internal_memory_download_1)));
        full.pause();
        ShadowDialog.reset();

        // With room only on the SD card no dialog shows, and the data lands under
        // Android/data/<package> on external storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1000, 1000);
        AssetDownloaderActivity sdOnly = launch().get(); // only the SD card has room: chosen without asking
        waitFor(() -> shadowOf(sdOnly).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        File sd = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName());
        assertTrue(has(sd, "top/x.txt", ".endUnZip"));
    }

    @Test
    public void writeErrorAndMissingPartialDownload() throws Exception
    {
        // A directory at the a.zip path makes the file impossible to open for writing, which gives
        // the write error.
        new File(files, "a.zip/in-the-way").mkdirs(); // a.zip cannot be written
        ActivityController<AssetDownloaderActivity> c = launch();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.general_storage_write_error), message());
        c.pause();

        new File(files, "a.zip/in-the-way").delete();
        new File(files, "a.zip").delete();
        // Index 1 says a.zip finished while the file is gone: the incomplete-download dialog
        // offers restart or quit, and restart sets the index back to 0.
        prefs().edit().putInt(DOWNLOAD_FINISHED_INDEX, 1).commit(); // a.zip done, then lost
        ShadowDialog.reset();
        launch();
        assertEquals(app.getString(R.string.incomplete_download_error), message());
        assertEquals(app.getString(R.string.quit_app), dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // restart
        assertNotNull(dialog().getListView()); // the storage choice again
        assertEquals(0, prefs().getInt(DOWNLOAD_FINISHED_INDEX, -1));
    }

    @Test
    public void unzipStripsTopFolderMakesFoldersReportsEachFileAndThrowsOnFailure() throws Exception
    {
        File zipFile = new File(files, "u.zip"), out = new File(files, "out");
        // The top folder is stripped from every entry; only files are reported, as done/total, so
        // the two folder entries give "1/2 2/2 ".
        Files.write(zipFile.toPath(), zip("top/", "", "top/sub/", "", "top/a.txt", "aa", "top/sub/b.txt", "b"));
        StringBuilder reports = new StringBuilder();
        ZipClassInterface client = new ZipClassInterface() {
            public void FinishedWritingData(double t, double d, boolean g) { }
            public void FinishedUnzippingFile(double total, double done, boolean g) { reports.append((int) done).append('/').append((int) total).append(' '); }
        };
        new ZipClass().StartUnZip(zipFile.getPath(), out.getPath() + "/", client);
        assertEquals("aa", new String(Files.readAllBytes(new File(out, "a.txt").toPath())));
        assertEquals("b", new String(Files.readAllBytes(new File(out, "sub/b.txt").toPath())));
        assertEquals("1/2 2/2 ", reports.toString());

        // Without folder entries, the parent folders of e.txt are still made.
        Files.write(zipFile.toPath(), zip("top/d/e.txt", "e")); // no folder entries
        new ZipClass().StartUnZip(zipFile.getPath(), out.getPath() + "/", client);
        assertTrue(has(out, "d/e.txt"));

        // An entry that climbs out with ".." makes the unzip throw, and c.txt after it is never
        // written; a missing zip throws as well.
        Files.write(zipFile.toPath(), zip("top/../evil.txt", "e", "top/c.txt", "c"));
        for (String name : new String[] { files + "/missing.zip", zipFile.getPath() }) {
            try {
                new ZipClass().StartUnZip(name, out.getPath() + "/", client);
                fail(name);
            } catch (Exception expected) { }
        }
        assertFalse(has(files, "evil.txt") || has(out, "c.txt"));
    }

    @Test
    public void pauseDuringDownloadKeepsStateAndResumeGoesOn() throws Exception
    {
        // Holds b.zip half sent, so the pause lands mid-download.
        gate = new CountDownLatch(1);
        ActivityController<AssetDownloaderActivity> c = launch();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The hit is counted as the handler starts, before it blocks on the latch.
        waitFor(() -> hits.containsKey("b.zip"));
        // Read before the pause so the test can join the thread that was downloading.
        Thread download = c.get().downloadThread;
        c.pause();
        // Released after the pause, so the thread finishes reading b.zip with the activity already
        // paused.
        gate.countDown();
        download.join(5000);
        assertEquals(6, prefs().getInt(CURRENT_OPERATION_STATUS, 0)); // download paused
        assertEquals(1, prefs().getInt(DOWNLOAD_FINISHED_INDEX, 0));
        assertEquals(a.length, prefs().getLong(BYTES_DOWNLOADED, 0));
        assertFalse(has(files, "b.zip"));

        int rootHits = hits.get("RootFile.xml");
        c.resume();
        waitFor(() -> shadowOf(c.get()).getNextStartedActivity());
        // Trace: a.zip was fetched once and b.zip twice, so the resume restarts at b.zip from the
        // stored index without fetching the root file again.
        assertEquals(1, (int) hits.get("a.zip"));
        assertEquals(2, (int) hits.get("b.zip"));
        assertEquals(rootHits, (int) hits.get("RootFile.xml")); // not fetched again
        assertTrue(has(files, "top/z.txt", ".endUnZip"));
    }
}
