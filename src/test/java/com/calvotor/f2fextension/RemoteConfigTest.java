/*
 * Builds the game activity under Robolectric with the real native engine library loaded, then
 * reads back through native calls what the Java side handed the engine: the in-app-update config
 * map, its JSON, whether it came from the server, and the sign-in state code. Every test goes
 * through start, which sets the engine's Firebase and age answers and the remote config's server
 * values before the activity exists, so those inputs are in place when setup reads them. The
 * native state outlives each activity, so engineDefaults puts the engine back after every test.
 */
package com.calvotor.f2fextension;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.calvotor.monkeyball.SharkWrapper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Play Games' remote config, sign-in state codes and age gate, as the engine (stubs/engine/engine.c) sees them. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest
{
    static { System.loadLibrary("smb2"); } // the engine, as the game loads it

    /** Sets the engine's answers and forgets the state and config it was given. */
    private static native void engineSet(boolean firebase, boolean enoughAge);
    private static native int engineSegaState();
    private static native Map<String, String> engineIauConfig();
    private static native String engineIauJson();
    private static native int engineIauFromServer();

    /**
     * Expected JSON when Firebase is on but the fetch fails or carries no update key: one range
     * from 0.0.0 to inf with force 0.
     */
    private static final String FALLBACK = "{\"versions\" : [{\"from\" : \"0.0.0\",\"to\" : \"inf\",\"force\" : 0}]}";

    @After
    public void engineDefaults() { engineSet(false, true); }

    private static SharkWrapper start(boolean firebase, Map<String, String> server)
    {
        // engineSet also clears what the engine was given before, so each start, including
        // repeated ones in a loop, begins with no config and no state.
        engineSet(firebase, true);
        FirebaseRemoteConfig.setServerValues(server);
        // Installing both packages on the shadow package manager makes them present when the
        // activity checks for them during setup.
        for (String p : new String[] {"com.google.android.gms", "com.google.android.play.games"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        SharkWrapper a = Robolectric.buildActivity(SharkWrapper.class).setup().get();
        // Idling runs work posted during setup, so its results have reached the engine before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static Map<String, String> map(String... kv)
    {
        Map<String, String> m = new HashMap<>();
        // Arguments pair up as key, value; map("a", "1", "b", "2") gives {a=1, b=2}, and an odd
        // count throws at the last key.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void serverValuesReachTheEngine()
    {
        String json = "{\"versions\" : [{\"from\" : \"1.0\",\"to\" : \"2.0\",\"force\" : 1}]}";
        // The in_app_update value mixes Android and iOS keys; new_in_app_update must reach the
        // engine verbatim, as the second assertion checks.
        start(true, map("in_app_update", "{\"version\":\"2.1.0\",\"force\":1,\"ios_version\":\"9.9\",\"ios_force\":1}",
                "new_in_app_update", json));
        assertEquals("iOS keys dropped, numbers as Gson reads them", map("version", "2.1.0", "force", "1.0"), engineIauConfig());
        assertEquals(json, engineIauJson());
        // 1 tells the engine the config came from the server and not from the defaults.
        assertEquals(1, engineIauFromServer());
    }

    @Test
    public void defaultsWithFirebaseOffAndFallbackOnFailure()
    {
        // With Firebase off the server value is ignored: the engine gets the defaults and no JSON
        // at all.
        start(false, map("in_app_update", "{\"version\":\"2.1.0\"}"));
        assertEquals(map("version", "0.0.0", "force", "0"), engineIauConfig());
        assertNull("no JSON without Firebase", engineIauJson());

        for (Map<String, String> server : new Map[] {null, map("other", "x")}) { // fetch fails; no update key
            start(true, server);
            // Both a failed fetch and a fetch without the key fall back to the same defaults, the
            // FALLBACK JSON and a from-server flag of 0.
            assertEquals(map("version", "0.0.0", "force", "0"), engineIauConfig());
            assertEquals(FALLBACK, engineIauJson());
            assertEquals(0, engineIauFromServer());
        }
    }

    @Test
    public void signInStateCodesAndAgeGate()
    {
        SharkWrapper a = start(false, null);
        // Setup has already launched the Google sign-in screen for a result, so the first started
        // activity is that intent.
        Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.getAction());
        assertEquals("resume: no silent sign-in while the first is pending", 10, engineSegaState());
        // Cancelling that sign-in with status 12501 and then handling the Play Games call moves
        // the reported state from 10 to 9.
        shadowOf(a).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 12501));
        a.onHandleGGPLay(0, true);
        assertEquals("a sign-in screen opened", 9, engineSegaState());

        // Once the engine says the age gate is not met, the same call leaves the state at 10 and
        // the ads ID stays empty.
        engineSet(false, false);
        a.onHandleGGPLay(0, true);
        assertEquals(10, engineSegaState());
        assertEquals("", a.getGGPlay().getUserAdsID());
    }
}
