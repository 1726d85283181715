/*
 * Drives a full app start from the launcher intent to the game screen under Robolectric, with a
 * JDK HttpServer on a random loopback port serving files from stubs/cdn as the download host. The
 * server's address goes into the downloader's preferences before the launcher activity is built,
 * and storage is faked as mounted with free space. The storage dialog is then answered and the
 * started game intent is caught and built as a SharkWrapper activity, whose view tree is printed
 * and rendered to target/game-screen.png. waitFor runs the main looper between polls because
 * dialogs and started activities only appear once posted main-thread work has run.
 */
package com.calvotor.monkeyball;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calvotor.monkeyball.downloader.AssetDownloaderActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start (README): what Android does when the user taps the icon, with Robolectric as the host
 * and a local server on 127.0.0.1 serving stubs/cdn as the download server. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
    @Test
    public void start() throws Exception
    {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default, so
        // parallel runs do not clash on a fixed port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path keeps its leading slash, but File(parent, child) still resolves
            // "/a.zip" under stubs/cdn; anything that is not a regular file, a directory included,
            // is answered 404.
            File file = new File("stubs/cdn", exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 tells HttpServer there is no body, whereas 0 would mean chunked
            // encoding, so an empty 200 or a 404 is sent with no body at all.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            // commit writes synchronously, so the base URL is in the preferences file before the
            // downloader activity is created and reads it.
            app.getSharedPreferences(AssetDownloaderActivity.SETTINGS_FILE, 0).edit()
                    .putString(AssetDownloaderActivity.DOWNLOAD_BASE_URL,
                            "http://127.0.0.1:" + server.getAddress().getPort() + "/")
                    .commit();
            // The host's part: a mounted SD card and free space on both storages (StatFs answers
            // nothing under Robolectric until registered), so the storage dialog offers both.
            ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            // The three numbers are total, free and available block counts for that path; both
            // storages get the same room.
            ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100000, 50000, 50000);
            ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);

            // The intent comes from the package's launcher entry, as on a real tap, but
            // buildActivity fixes the class to AssetDownloaderActivity whatever component the
            // intent names.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("Launching " + launch.getComponent().getClassName());
            ActivityController<AssetDownloaderActivity> downloader =
                    Robolectric.buildActivity(AssetDownloaderActivity.class, launch).setup();

            // The storage dialog may only appear after background work posts back to the main
            // thread, so it is polled rather than read right after setup.
            AlertDialog storage = (AlertDialog) waitFor(() -> ShadowDialog.getLatestDialog());
            System.out.println("Storage dialog shown; choosing the first entry");
            // The positive button accepts the entry already checked in the list, which here is the
            // first.
            storage.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            // getNextStartedActivity consumes the intent and answers null until the downloader has
            // finished and started the game.
            Intent game = (Intent) waitFor(() -> shadowOf(downloader.get()).getNextStartedActivity());
            System.out.println("Download and unzip done; starting " + game.getComponent().getClassName());

            // The downloader's intent is passed on unchanged so SharkWrapper receives whatever
            // extras it carries.
            ActivityController<SharkWrapper> controller = Robolectric.buildActivity(SharkWrapper.class, game).setup();
            // Runs what the game's setup posted, so the printed tree is the one after start-up.
            shadowOf(Looper.getMainLooper()).idle();
            View root = controller.get().getWindow().getDecorView();
            System.out.println("Game screen:");
            print(root, "  ");

            // Nothing sizes the decor view here, so it is measured and laid out by hand at 800 by
            // 480 to match the bitmap before drawing.
            root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 800, 480);
            Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory; mkdirs makes target so the PNG can be
            // created on a clean checkout.
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/game-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote target/game-screen.png");
        } finally {
            // Runs even when waitFor throws, so the server thread never outlives the run.
            server.stop(0);
        }
    }

    /**
     * A plain supplier for waitFor; a null answer means not yet.
     */
    private interface Probe { Object get(); }

    /** Runs the main looper until the probe answers, for at most 30 seconds. */
    private static Object waitFor(Probe probe) throws InterruptedException
    {
        // 300 rounds with 100 ms sleeps give the 30 s limit, plus whatever the looper idling
        // itself takes.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object value = probe.get();
            if (value != null)
                return value;
            Thread.sleep(100);
        }
        throw new AssertionError("the start did not get there in 30 s");
    }

    /**
     * Prints depth first, two more spaces per level; "(hidden)" marks both INVISIBLE and GONE
     * views.
     */
    private static void print(View view, String indent)
    {
        System.out.println(indent + view.getClass().getName()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
