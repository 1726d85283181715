/*
 * Sends named analytics events to AppsFlyer. It turns an optional JSON object of extra values into
 * a map and adds elapsed times from TimeHelper for timed events. One lazily created instance is
 * used, and creating it compares the app's versionName with the one saved in shared preferences,
 * sending the update event when they differ. The pause timer is started by pause_start and read by
 * pause_duration, so pause_start must be tracked first for the duration to be measured.
 */
package com.calvotor.monkeyball;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvotor.f2fextension.TimeHelper;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class BehaviorTracking {

    private static BehaviorTracking instance;
    String TAG = "behavior tracking";

    /**
     * Synchronized so two threads calling at once cannot each create an instance, which would also
     * run the version-update check twice.
     */
    public static synchronized BehaviorTracking getInstance() {
        if (instance == null) {
            instance = new BehaviorTracking();
        }
        return instance;
    }

    private static final String PAST_VERSION_KEY = "past_version";

    public static final String ad_impression = "ad_impression";
    public static final String ad_clicked = "ad_clicked";
    public static final String native_click = "ad_native_clicked";
    public static final String interstitial_click = "ad_interstitial_clicked";

    public static final String ad_request = "ad_request";
    public static final String app_reopen = "app_reopen";
    public static final String pausemenu_start = "pause_start";
    public static final String pausemenu_end = "pause_duration";
    public static final String emulation_boot = "emu_boot";
    public static final String session_offline = "session_without_connectivity";
    public static final String session_online = "session_with_connectivity";
    public static final String session_length = "session_length";

    public static final String IAP_purchase = "iap_noads";
    public static final String age_gate_complete = "age_gate";
    public static final String first_open = "first_open";
    public static final String app_update = "game_update";

    private BehaviorTracking() {
        // "game_update" {"app_version":"<version>"}
        try {
            PackageInfo pInfo = QHelper.getInstance().getMotherOfContext().getPackageManager().getPackageInfo(QHelper.getInstance().getMotherOfContext().getPackageName(), 0);
            String version = pInfo.versionName;
            String past_version = QHelper.getInstance().getDefaultSharedPreferences(PAST_VERSION_KEY);
            // Any difference counts. A changed versionName sends the event once and saves the new
            // name, and later launches with the same name send nothing.
            if (!version.equals(past_version)) {
                // Gson writes the version as a quoted, escaped JSON string, so the text passed to
                // trackEvent stays valid JSON whatever characters the name contains.
                trackEvent(app_update, "{\"app_version\":" + new Gson().toJson(version) + "}");
                QHelper.getInstance().setDefaultSharedPreferences(PAST_VERSION_KEY, version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, no update event is sent and the saved version is left
            // as it was.
            ExceptionHandler.getInstance().logException(e, null);
        }
    }

    /**
     * Call AppsFlyer track seria event
     * 
     * @param eventName
     * @param additionalJSON
     *            JSON format {"key1":"value1", "key2":"value2"}
     */
    public void trackEvent(String eventName, @Nullable String additionalJSON) {
        // Any exception, including a parse error from malformed additionalJSON, is logged and the
        // event is dropped without being sent.
        try {
            Map<String, Object> retMap = null;

            //if json is null then retmap is an empty object to be filled with events
            if (additionalJSON != null && !additionalJSON.isEmpty()){
                Gson gson = new Gson();
                retMap = gson.fromJson(additionalJSON, new TypeToken<HashMap<String, Object>>() {}.getType());
            } else {
                retMap = new HashMap<>();
            }

            //adds timer values for the timed events
            handleEvent(retMap, eventName);

            // An event that ends with no values is sent with a null map rather than an empty one.
            // For example, pause_start with no JSON gains nothing in handleEvent and goes out with
            // null, while pause_duration gains the measured pause and goes out with that one
            // entry.
            if (retMap != null && !retMap.isEmpty())
                AppsFlyerLib.getInstance().trackEvent(QHelper.getInstance().getMotherOfContext(), eventName, retMap);
            else
                AppsFlyerLib.getInstance().trackEvent(QHelper.getInstance().getMotherOfContext(), eventName, null);
        } catch (Exception e) {
            ExceptionHandler.getInstance().logException(e, TAG);
            return;
        }

    }

    /**
     * Depending on the event name, either starts a timer or adds a stopped timer's value keyed by
     * the TimerName's string. Other event names leave the map untouched.
     */
    private void handleEvent(Map<String,Object> retMap, String eventName) {
        if (retMap == null)
            retMap = new HashMap<>();

        if (emulation_boot.equals(eventName)) {
            retMap.put(TimeHelper.TimerName.SEC_SINCE_STARTUP.toString(), TimeHelper.getInstance().stopTimer(TimeHelper.TimerName.SEC_SINCE_STARTUP));
        } else if (pausemenu_start.equals(eventName)) {
            TimeHelper.getInstance().startTimer(TimeHelper.TimerName.PAUSE_DURATION);
        } else if (pausemenu_end.equals(eventName)) {
            retMap.put(TimeHelper.TimerName.PAUSE_DURATION.toString(), TimeHelper.getInstance().stopTimer(TimeHelper.TimerName.PAUSE_DURATION));
        } else if (session_length.equals(eventName)) {
            retMap.put(TimeHelper.TimerName.SESSION_LENGTH.toString(), TimeHelper.getInstance().stopTimer(TimeHelper.TimerName.SESSION_LENGTH));
        }
    }
}
