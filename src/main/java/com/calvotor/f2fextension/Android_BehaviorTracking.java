package com.calvotor.f2fextension;

import android.content.pm.PackageManager;

import com.appsflyer.AppsFlyerLib;
import com.calvotor.monkeyball.QHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Singleton that sends game events to AppsFlyer, filling in timer or purchase values for the few
 * events that need them.
 */
public class Android_BehaviorTracking
{
    String TAG = "behavior tracking";
    /** EVENTS off Appsflyer*/
    public static final String emulation_boot = "emu_boot";
    public static final String session_length = "session_length";
    public static final String session_online = "session_with_connectivity";
    public static final String session_offline = "session_without_connectivity";
    public static final String app_update = "game_update";
    public static final String ad_clicked = "ad_clicked";
    public static final String ad_impression = "ad_impression";
    public static final String ad_request = "ad_request";
    public static final String pausemenu_start = "pause_start";
    public static final String pausemenu_end = "pause_duration";
    public static final String IAP_purchase = "af_purchase";
    public static final String age_gate_complete = "age_gate";

    public static final String native_click = "ad_native_clicked";
    public static final String interstitial_click = "ad_interstitial_clicked";

    private static final String PAST_VERSION_KEY = "past_version";

    private static Android_BehaviorTracking instance;

    /**
     * Fixed at class load: only codes 0, 1 and 4 map to an event name; any other code yields null.
     */
    public static final Map<Integer, String> MAP_EVENT_CODE;
    static {
        Map<Integer, String> map = new HashMap<Integer, String>();
        map.put(4, emulation_boot);
        map.put(0, pausemenu_start);
        map.put(1, pausemenu_end);
        MAP_EVENT_CODE = Collections.unmodifiableMap(map);
    }

    /**
     * Synchronized so that concurrent first calls build one instance, and the version check in the
     * constructor runs once per process.
     */
    public static synchronized Android_BehaviorTracking getInstance()
    {
        if(instance == null)
        {
            instance = new Android_BehaviorTracking();
        }
        return instance;
    }

    private Android_BehaviorTracking()
    {
        // Init current version
        try {
            String versionName = QHelper.getInstance().getMotherOfContext().getPackageManager()
                    .getPackageInfo(QHelper.getInstance().getMotherOfContext().getPackageName(), 0).versionName;

            // Compare with the one in SharedPreferences, if they are different (or the one in sharedPreference == "")
            if(!versionName.equals(QHelper.getInstance().getDefaultSharedPreferences(PAST_VERSION_KEY))) {
                // The version is stored only after the event is sent, so each new version name is
                // reported once and later launches stay silent.
                trackEvent(app_update, "{\"app_version\":" + new Gson().toJson(versionName) + "}");
                QHelper.getInstance().setDefaultSharedPreferences(PAST_VERSION_KEY, versionName);
            }

        } catch (PackageManager.NameNotFoundException e) {
            ExceptionHandler.getInstance().logException(e, null);
        }
    }

    /**
     * param must be a JSON object string, or null or empty for none. Malformed JSON throws inside
     * the try and is only logged, so the event is not sent.
     */
    public void trackEvent(String event_name, @Nullable String param)
    {
        if(Android_Utils.NO_TRACKING)
            return;

        try {
            //handle the parameters
            Map<String, Object> paramMap = null;
            if(param != null && param.length() > 0) {
                // With Object values Gson reads every JSON number as a Double, so {"level":3}
                // arrives as 3.0.
                paramMap = new Gson().fromJson(param, new TypeToken<HashMap<String, Object>>() {}.getType());
            } else {
                // else create an empty param because if the param is passed as null, we won't be able to use the following handleEvent()
                paramMap = new HashMap<>();
            }

            handleEvent(paramMap, event_name);

            // A map left empty after handleEvent is sent as null, so events without parameters
            // carry none.
            if (paramMap != null && !paramMap.isEmpty()) {
                AppsFlyerLib.getInstance().trackEvent(QHelper.getInstance().getMotherOfContext(), event_name, paramMap);
            } else {
                AppsFlyerLib.getInstance().trackEvent(QHelper.getInstance().getMotherOfContext(), event_name, null);
            }

        } catch (Exception e) {
            ExceptionHandler.getInstance().logException(e, TAG);
        }
    }

    // Analyze the type of event, and update the value in data
    private void handleEvent(Map<String, Object> paramMap, String event_name) {

        // Init Data if it's empty, this is just for the following function
        if(paramMap == null) {
            paramMap = new HashMap<>();
        }

        // Only some of the events require to update the value of the parameters,
        // and most of the events doesn't need handleEvent, like the ones that the start and stop a timer because they just have one parameter.
        // Compare by value so that event names built at runtime also match
        if(emulation_boot.equals(event_name)) {
            paramMap.put(TimeHelper.TimerName.SEC_SINCE_STARTUP.toString(), TimeHelper.getInstance().stopTimer(TimeHelper.TimerName.SEC_SINCE_STARTUP));
        } else if(pausemenu_start.equals(event_name)) {
            // pause_start only starts the timer; pause_duration must follow to read and stop it.
            TimeHelper.getInstance().startTimer(TimeHelper.TimerName.PAUSE_DURATION);
        } else if(pausemenu_end.equals(event_name)) {
            paramMap.put(TimeHelper.TimerName.PAUSE_DURATION.toString(), TimeHelper.getInstance().stopTimer(TimeHelper.TimerName.PAUSE_DURATION));
        } else if(session_length.equals(event_name)) {
            paramMap.put(TimeHelper.TimerName.SESSION_LENGTH.toString(), TimeHelper.getInstance().stopTimer(TimeHelper.TimerName.SESSION_LENGTH));
        } else if(IAP_purchase.equals(event_name)) {
            // Revenue and currency are read from Android_Ads when the event is sent, so they must
            // be set before af_purchase is tracked.
            paramMap.put("af_revenue", Android_Ads.getNumberIAP());
            paramMap.put("af_currency", Android_Ads.getCurrencyIAP());
        }
    }

}
