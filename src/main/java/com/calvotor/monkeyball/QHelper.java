/*
 * Eagerly created singleton that holds the game activity and its application context, and stores
 * strings in a private preference file. setSmbActivity must run before the preference methods or
 * getMotherOfContext, because context stays null until then.
 */
package com.calvotor.monkeyball;

import android.content.Context;
import android.content.SharedPreferences;

public class QHelper
{
    private SharkWrapper refActivity;
    private Context context;

    private static QHelper ourInstance = new QHelper();

    public static QHelper getInstance()
    {
        return ourInstance;
    }

    private QHelper()
    {
    }

    public String printStackTrace() {
        String result = "";
        StackTraceElement[] stElem = Thread.currentThread().getStackTrace();
        // Starts at index 3 to skip the frames of the stack-walking calls themselves, and stops
        // before index 20, so at most 17 frames are joined, one per line.
        for(int i=3;i< stElem.length && i < 20;i++) {
            result +=stElem[i].toString();
            result +="\n";
        }
        return result;
    }


    public Context getMotherOfContext()
    {
        return context;
    }


    public SharkWrapper getSmbActivity()
    {
        return refActivity;
    }

    public void setSmbActivity(SharkWrapper _smbActivity)
    {
        refActivity = _smbActivity;
        context = _smbActivity.getApplicationContext();
    }


    // reading

    public String getDefaultSharedPreferences(String key)
    {
        SharedPreferences mprefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // A missing key returns the empty string, so an unset value and a stored empty value look
        // the same.
        return mprefs.getString(key, "");
    }


    // writing
    public void setDefaultSharedPreferences(String key, String val)
    {
        SharedPreferences mprefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mprefs.edit();
        editor.putString(key, val);
        // commit writes synchronously, so the value is on disk when this method returns.
        editor.commit();
    }


}
