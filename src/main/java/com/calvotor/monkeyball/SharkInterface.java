/*
 * Static bridge between native code and the Java side. Most Java-side methods route through the
 * one stored SharkWrapper activity, so SetActivity must run before detectOpenGLES20, the wait,
 * accelerometer, asset or multi-touch calls. Screen size comes from SharkWrapper's static fields,
 * and orientation is only stored and returned here. The native declarations are implemented by the
 * loaded native library and carry input, paths and purchase callbacks across.
 */
package com.calvotor.monkeyball;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.AssetManager;

import java.util.Locale;

class SharkInterface 
{
    static private SharkWrapper m_activity = null;

    static private int m_iOrientation;

    static private String m_userPath;

    //Used to determine the right rendering path
    public static boolean detectOpenGLES20() 
    {
        ActivityManager am = (ActivityManager) m_activity.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();				
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means ES 2.0.
        // For example, a device reporting 0x30000 also passes.
        return (info.reqGlEsVersion >= 0x20000);
    }

    // THESE ARE NEEDED FOR THEIR NATIVE COUNTER PARTS
    public static void ShowWait()
    {
    	// Posted to the UI thread so the activity's view changes run there, whichever thread calls
    	// this.
    	m_activity.runOnUiThread(new Runnable() { public void run() { m_activity.ShowWait(); } });
    }
    public static void HideWait()
    {
    	m_activity.runOnUiThread(new Runnable() { public void run() { m_activity.HideWait(); } });
    }
    /**
     * Unlike the wait calls, these run directly on the caller's thread.
     */
    public static void EnableAccelerometer()  { m_activity.EnableAccelerometer();  }
    public static void DisableAccelerometer() { m_activity.DisableAccelerometer(); }

    public static void SetActivity(SharkWrapper sharkWrapper)
    {
        m_activity = sharkWrapper;
    }

    public static Activity GetActivity()
    {
        return m_activity;
    }

    public static AssetManager GetAssetManager()
    {
        return m_activity.getAssets();
    }

    public static int GetOrientation()
    {
        return m_iOrientation;
    }

    public static void SetOrientation(int iOrientation)
    {
        m_iOrientation = iOrientation;
    }


    public static int GetScreenWidth()
    {
    	return SharkWrapper.width;
    }

    public static int GetScreenHeight() 
    {
    	return SharkWrapper.height;
    }

    public static String GetDeviceLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Asks the activity rather than calling the native GetIsMultiTouchEnabled declared below.
     */
    public static boolean GetIsMultiTouchEnabledJava ()
    {
        return m_activity.GetIsMultiTouchEnabled();
    }

    public static void EnableMultiTouchJava ()
    {
        m_activity.SetMultiTouchEnabled(true);
    }

    public static void DisableMultiTouchJava ()
    {
        m_activity.SetMultiTouchEnabled(false);
    }

    public static void NotifyIntentToLeaveJava()
    {
        // Kills the current process outright instead of finishing the activity, so no further
        // lifecycle callbacks run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }	

    /**
     * Implemented in the native library; these hand file and directory paths to native code.
     */
    public static native void SetObbFileName(String name);
    public static native void SetAssetPath(String path);
    public static native void SetUserPath(String path);

    public static native void FeedAccelerometerData(float x, float y, float z);
    public static native void ScreenTouchDown(float x, float y, int index);
    public static native void ScreenTouchUp(float x, float y, int index);
    public static native void ScreenTouchMove(float x, float y, int index);

    public static native boolean IsScreenTouchDown(int index);

    public static native boolean GetIsMultiTouchEnabled ();
    public static native void SetMultiTouchEnabled (boolean bEnabled);
    
    public static native void SetJavaObj(Object obj);

    public static native void callbackIAP(int state);
    public static native void setPremiumUserInfo();
}
