/*
 * Sets up the PTXPromo cross-promotion grid for an activity and its layout in the constructor,
 * then forwards button, grid and listener calls to static PTXPromo methods. The configuration is
 * split: the context goes on a Configuration instance, while language, router, version, debug and
 * button settings are static fields that must be assigned before Initialize reads them. The device
 * language is mapped to the promo's own language codes.
 */
package com.calvotor.monkeyball;

import android.app.Activity;
import android.graphics.Point;
import android.widget.RelativeLayout;

import com.calvotor.ptxpromo.GridInterstitial;
import com.calvotor.ptxpromo.PTXPromo;
import com.calvotor.ptxpromo.Version;

import java.util.Locale;

public class SegaGridAds
{
    private Activity mActivity;
    private RelativeLayout mMainLayout;


    public SegaGridAds( Activity activity, RelativeLayout p_mMainLayout )
    {
        mActivity = activity;
        mMainLayout = p_mMainLayout;

        PTXPromo.Configuration promo_conf = new PTXPromo.Configuration();
        promo_conf.Context = mActivity;

        String strLang =  Locale.getDefault().getLanguage();

        // Starts from "default" and only overrides it for six language prefixes. Spanish maps to
        // "sp", German to "ge" and Portuguese to "br", and any other language keeps "default".
        PTXPromo.Configuration.LanguageId = "default";

        if( strLang.startsWith("fr") )
            PTXPromo.Configuration.LanguageId = "fr";
        else
        if( strLang.startsWith("es") )
            PTXPromo.Configuration.LanguageId = "sp";
        else
        if( strLang.startsWith("de") )
            PTXPromo.Configuration.LanguageId = "ge";
        else
        if( strLang.startsWith("it") )
            PTXPromo.Configuration.LanguageId = "it";
        else
        if( strLang.startsWith("pt") )
            PTXPromo.Configuration.LanguageId = "br";
        else
        if( strLang.startsWith("ru") )
            PTXPromo.Configuration.LanguageId = "ru";

        PTXPromo.Configuration.RouterPropertyName = "boom_router";
        // The version is fixed here, independent of the package's own version data.
        PTXPromo.Configuration.AppVersion = new Version("1.7.7");
        PTXPromo.Configuration.DevelopmentMode = false;
        PTXPromo.Configuration.DebugOutput = false;
        PTXPromo.Configuration.GridButtonPosition = 5;

        // Both sides of the grid button are set to 64.
        PTXPromo.Configuration.GridButtonSize = new Point(64,64);

        // Initialize is called last, so every static Configuration field above is already set when
        // it runs.
        PTXPromo.Initialize( promo_conf, mMainLayout );
    }

    /**
     * Show grid button
     */

    public void showGridButton()
    {
        PTXPromo.ShowGridButton();
    }

    /**
     * Hide grid button if it's shown
     */

    public void hideGridButton()
    {
        // Hiding is attempted only when PTXPromo reports the button as visible.
        if( true == PTXPromo.IsGridButtonShown() )
        {
            PTXPromo.HideGridButton();
        }
    }


    /**
     * Sets listener grid events. Must be implemented if need event handling
     * @param listener interface that representing events
     */

    public void setGridEventListener(GridInterstitial.GridEventListener listener)
    {
        PTXPromo.SetGridEventListener( listener );
    }

    /**
     * Check if PTXPromo grid is shown at the time of the function call
     */

    public static boolean isGridShown()
    {
        return PTXPromo.IsGridShown();
    }

    public static void onBackKey()
    {
        // Hides the grid without first checking isGridShown.
        PTXPromo.HideGrid();
    }
}
