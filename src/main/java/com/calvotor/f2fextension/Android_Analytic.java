/*
 * Sends analytics events to AppsFlyer. Each track method writes a logcat line, builds a small
 * string map keyed by EParam names and passes it to one of the two _logEvent overloads. Those copy
 * the map and call trackEvent with the Application that initialize stored. Enum constant names
 * travel as text, so EEvent names become event names and EAdType names become ad_type values.
 * Events with JSON parameters take a separate path through Android_BehaviorTracking.
 */
package com.calvotor.f2fextension;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calvotor.monkeyball.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Static wrapper over AppsFlyer. initialize must run first, because every event passes the stored
 * Application.
 */
public class Android_Analytic {
    /**
     * Set only by initialize; until then every event is passed a null Application.
     */
    private static Application application;
    private static FirebaseAnalytics mFirebaseAnalytics;
    static final String TAG = "VTC_Analytic";
    public static final boolean USING_APPSFLYER_ANALYTIC = true;
    public static final boolean USING_FIREBASE_ANALYTIC = false;

    /**
     * Each constant's name is sent as the ad_type value, so renaming one changes what the reports
     * receive.
     */
    public enum EAdType {
        interstitial,
        ad_native,
        cross_ads,
        banner_ads
    }

    /**
     * Constant names serve as parameter keys, for example EParam.ad_type.toString() gives the key
     * ad_type.
     */
    public enum EParam {
        ses_id,
        timestamp,
        ad_type
    }

    public static void initialize(Application app) {
        application = app;
        // The developer key is read from R.string.APPSFLYER_DEV_KEY in the app's resources, not
        // from code.
        AppsFlyerLib.getInstance().startTracking(application, application.getResources().getString(R.string.APPSFLYER_DEV_KEY));
    }

    /**
     * The event name is the enum constant's name, for example EEvent.ad_request is sent as
     * ad_request.
     */
    public static void _logEvent(EEvent event, Map<String, String> map) {
        HashMap hashMap = null;
        if (map != null) {
            // The caller's map is copied. A null map stays null, and the event is sent without
            // values.
            hashMap = new HashMap(map);
        }
        AppsFlyerLib.getInstance().trackEvent(application, event.toString(), hashMap);
    }

    /**
     * Same as the EEvent overload, but with a free-form event name; trackEvent uses this one.
     */
    public static void _logEvent(String event, Map<String, String> map) {
        HashMap hashMap = null;
        if (map != null) {
            hashMap = new HashMap(map);
        }
        AppsFlyerLib.getInstance().trackEvent(application, event, hashMap);
    }

    /**
     * A null map yields an empty Bundle.
     */
    static Bundle getBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }

    public static void trackAdInitialize() {
        Log.d(TAG, "@trackAdInitialize");
        _logEvent(EEvent.ad_initialize, null);
    }

    public static void trackAdComplete() {
        Log.d(TAG, "@trackAdComplete");
        _logEvent(EEvent.ad_complete, null);
    }

    public static void trackAdRequest(EAdType adType) {
        Log.d(TAG, "@trackAdRequest: " + adType.toString());
        // A single entry keyed by the enum name, for example ad_type=interstitial.
        HashMap hashMap = new HashMap(1);
        hashMap.put(EParam.ad_type.toString(), adType.toString());
        _logEvent(EEvent.ad_request, hashMap);
    }

    public static void trackAdImpression(EAdType adType) {
        Log.d(TAG, "@trackAdImpression:" + adType.toString());
        HashMap hashMap = new HashMap(1);
        hashMap.put(EParam.ad_type.toString(), adType.toString());
        _logEvent(EEvent.ad_impression, hashMap);
    }

    public static void trackAdClick(EAdType adType) {
        // Unlike the request and impression logs, this log line leaves out the ad type, but the
        // event still carries it.
        Log.d(TAG, "@trackAdClick");
        HashMap hashMap = new HashMap(1);
        hashMap.put(EParam.ad_type.toString(), adType.toString());
        _logEvent(EEvent.ad_clicked, hashMap);
    }

    /**
     * Sends the name with no values, through the String overload.
     */
    public static void trackEvent(String eventName) {
        Log.d(TAG, "@trackEvent: " + eventName);
        _logEvent(eventName, null);
    }

    /**
     * Sends exactly one pair, with name used as the key as given.
     */
    public static void trackEvent(String eventName, String name, String param) {
        Log.d(TAG, "@trackEvent: " + eventName + ", name: " + name + ", " + param);
        HashMap hashMap = new HashMap(1);
        hashMap.put(name, param);
        _logEvent(eventName, hashMap);
    }

    /**
     * Sent through Android_BehaviorTracking instead of AppsFlyer.
     */
    public static void trackEventJSON(String eventName, String jsonParams) {
        // The JSON text is passed on as a string without being parsed here, and no AppsFlyer call
        // is made for these events.
        Android_BehaviorTracking.getInstance().trackEvent(eventName, jsonParams);
    }

    /**
     * Constant names are sent verbatim as AppsFlyer event names.
     */
    public enum EEvent {
        ad_initialize,
        ad_complete,
        ad_request,
        ad_impression,
        ad_clicked,
        pause_menu_open,
        pause_menu_duration,
        level_start,
        level_complete,
        app_reopen
    }
}
