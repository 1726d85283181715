/*
 * Sets up the PTXPromo grid button and grid for one activity layout, and tracks whether the game
 * wants the button visible. The shared PTXPromo.Config is built only when it is still null, from
 * the device language and the static position, size and router settings, so those setters only
 * take effect if called before the first construction. Each construction registers a load listener
 * and calls PTXPromo.Initialize on the given layout. showGridButton and hideGridButton set or
 * clear needToShowGridButton, which the load listener checks before showing the button again.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.calvotor.ptxpromo.GridInterstitial;
import com.calvotor.ptxpromo.PTXConfiguration;
import com.calvotor.ptxpromo.PTXPromo;
import com.calvotor.ptxpromo.Version;

import java.util.Locale;

public class Android_GridAds {
	private static final String TAG_NAME = "GRID BUTTON";

	/**
	 * Values accepted by setGridPos; GetPosGrid turns them into the code PTXPromo expects.
	 */
	public static final int POS_TOP_LEFT = 0;
	public static final int POS_TOP_RIGHT = 1;
	public static final int POS_BOTTOM_LEFT = 2;
	public static final int POS_BOTTOM_RIGHT = 3;

	public static PTXConfiguration gridConfig;

	/**
	 * Static defaults that are read only while PTXPromo.Config is being built, so later setter
	 * calls do not change a config that already exists.
	 */
	private static String name_router_grid = "boom_router";
	private static int pos_grid = POS_TOP_RIGHT;
	private static int size_x_gridBtn = 64;
	private static int size_y_gridBtn = 64;
	private Activity mActivity;
	private RelativeLayout mMainLayout;

	/**
	 * Set by showGridButton and cleared by hideGridButton; the load listener reads it to decide
	 * whether the button should appear once it has loaded.
	 */
	public boolean needToShowGridButton = false;

	public Android_GridAds(Activity act, RelativeLayout parentLayout)
	{
		mActivity = act;
		mMainLayout = parentLayout;
		
		//Grid button
		if (PTXPromo.Config == null)
		{
			PTXPromo.Config = new PTXConfiguration();
			PTXPromo.Config.Context = mActivity;

			String language = Locale.getDefault().getLanguage();
			// Stays "default" unless the language code starts with one of the prefixes below, for
			// example a "pt" locale gives "br" and "es" gives "sp".
			PTXPromo.Config.LanguageId = "default";

			if (language.startsWith("fr"))
			{
				PTXPromo.Config.LanguageId = "fr";
			}
			else if (language.startsWith("es"))
			{
				PTXPromo.Config.LanguageId = "sp";
			}
			else if (language.startsWith("de"))
			{
				PTXPromo.Config.LanguageId = "ge";
			}
			else if (language.startsWith("it"))
			{
				PTXPromo.Config.LanguageId = "it";
			}
			else if (language.startsWith("pt"))
			{
				PTXPromo.Config.LanguageId = "br";
			}
			else if (language.startsWith("ru"))
			{
				PTXPromo.Config.LanguageId = "ru";
			}

			PTXPromo.Config.RouterPropertyName = name_router_grid;
			PTXPromo.Config.AppVersion = new Version("1.7.7");
			PTXPromo.Config.DevelopmentMode = false;
			PTXPromo.Config.DebugOutput = false;

			PTXPromo.Config.CheckSystem = false;

			// GetPosGrid reads pos_grid at this moment, so setGridPos must be called before the
			// first construction to have any effect.
			PTXPromo.Config.GridButtonPosition = GetPosGrid();
			PTXPromo.Config.GridButtonSize = new Point(size_x_gridBtn,size_y_gridBtn);

		}

		PTXPromo.SetGridLoadListener(new PTXPromo.GridLoadListener() {

			public void onSuccess() {
				//If there is loading grid button quicker than resume 
				if(needToShowGridButton && PTXPromo.GetGridButtonState() != 2){
					// When the load finishes while a show is wanted, the button is hidden and
					// shown again 1000 ms later, and only if the flag is still set then, so a
					// hideGridButton call within that second cancels it.
					Handler handler = new Handler();
					PTXPromo.HideGridButton();	
					handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(needToShowGridButton){
							PTXPromo.ShowGridButton();
							Log.v(TAG_NAME, "Show Grid Button");
						}
					}
					}, 1000);	
				}

				Log.v(TAG_NAME, "Grid Button Init Success");
			}

			public void onFailed() {
				Log.v(TAG_NAME, "Grid Button Init Failed");
			}
		});

		// Runs on every construction, even when an existing Config is reused.
		PTXPromo.Initialize(PTXPromo.Config, mMainLayout);

	}

	// Maps the grid position to the PTXPromo button position code
	private int GetPosGrid(){
		// Any value outside the four constants is treated like POS_TOP_RIGHT, so setGridPos(7)
		// gives 6.
		switch (pos_grid) {
		case POS_TOP_LEFT:
			return 5;

		case POS_TOP_RIGHT:
			return 6;

		case POS_BOTTOM_LEFT:
			return 9;

		case POS_BOTTOM_RIGHT:
			return 10;

		default:
			return 6;
		}
	}

	public boolean isNeedToShowGridButton(){
		return needToShowGridButton;
	}


	//Grid Button
	public void showGridButton(){
		// The flag is set as well, so a load that finishes later shows the button again through
		// the listener.
		PTXPromo.ShowGridButton();
		needToShowGridButton = true;
		Log.v(TAG_NAME, "Show Grid Button");
	}

	public void hideGridButton(){

		// The flag is cleared even when the button is not shown yet, so a show pending on the
		// button's load is cancelled.
		needToShowGridButton = false;
		if (PTXPromo.IsGridButtonShown())
		{
			PTXPromo.HideGridButton();
			Log.v(TAG_NAME, "Hide Grid Button");
		}
	}

	public boolean isGridVisible( ){
		return PTXPromo.IsGridButtonShown();
	}

	public static void setGridPos (int pos)
	{
		pos_grid = pos;
	}

	public static void setGridRouter (String name_router)
	{
		name_router_grid = name_router;
	}

	public static void setGridSize (int width,int height)
	{
		size_x_gridBtn = width;
		size_y_gridBtn = height;
	}

	public void setGridEventListener(GridInterstitial.GridEventListener listener){
		PTXPromo.SetGridEventListener(listener);
	}


	public static boolean isGridShown(){
		return PTXPromo.IsGridShown();
	}

	//Call on backKey
	public static void onBackKey(){
		// Hides the grid itself, not the grid button.
		PTXPromo.HideGrid();
	}
}
