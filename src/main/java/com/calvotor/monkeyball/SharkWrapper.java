/*
 * Runs the game's Android activity around a native engine loaded from the "smb2" library. onCreate
 * records the static activityRef and calls initActivity, which fixes a fullscreen landscape
 * window, stores the screen size with width as the larger side, passes paths and this activity to
 * SharkInterface, and wraps a GL surface view in a LoadingLayout. Lifecycle and focus callbacks
 * start and stop GL rendering and call the native pause, resume and suspend entry points; a
 * tri-state flag makes repeated onPause or onResume calls do nothing. Touch and accelerometer
 * events are turned into engine coordinates and fed to SharkInterface. The rest answers the base
 * class: ad and banner ids, achievements, the store page and purchases deferred until billing
 * reconnects.
 */
package com.calvotor.monkeyball;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.ActivityNotFoundException;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calvotor.f2fdownloader.f2fDownloaderActivity;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.monkeyball.audio.SoundManager;

/**
 * The activity is itself the touch listener of its GL view and the accelerometer listener; its
 * Runnable run method does nothing.
 */
public class SharkWrapper extends Android_F2F implements View.OnTouchListener, SensorEventListener, Runnable
{
	
	static 
	{
		// Runs once when the class is first initialised, so every native method below is bound
		// before use; if the library cannot be loaded, System.loadLibrary throws
		// UnsatisfiedLinkError.
		System.loadLibrary("smb2");		
	}
	
	private static final String TAG = "Shark";
    /**
     * Static and always in landscape form after initActivity: width is the larger side, e.g. 2340
     * by 1080.
     */
    public static int		width;
    public static int		height;
    /**
     * While true, onResume skips registering the accelerometer and calling nativeResume; it is
     * cleared when the activity is rebuilt from saved state or when Display.getRotation cannot be
     * found.
     */
    public static boolean 	firstLoad = true;
    /**
     * Set only when the display rotation at start is ROTATION_0; onSensorChanged then swaps the X
     * and Y axes.
     */
    public static boolean 	bFlipAxis = false;
	/**
	 * Static, so the touch mode chosen through SetMultiTouchEnabled holds for every instance;
	 * onTouch reads it on each event.
	 */
	public static boolean	m_bMultiTouchEnabled = false;
	/**
	 * Assigned in onCreate before initActivity; openGGStore and submitAchievement go through it,
	 * so they need onCreate to have run first.
	 */
	public static SharkWrapper activityRef = null;
	private GLSurfaceView	mGLView;
	private boolean 		m_bIsTabletDevice;
	private Handler			m_pHandler;
	private SharedPreferences prefs;
	/**
	 * -1 before either callback, 1 after onPause, 0 after onResume; the first call of each kind
	 * therefore always runs, and a repeat of the same one returns early.
	 */
	private int 			m_state_is_pause = -1;
	/**
	 * onResume restarts GL rendering only while this is true; otherwise the next focus gain
	 * restarts it.
	 */
	private boolean			m_game_have_focus  =true;
    /**
     * Non-null means the accelerometer was enabled through EnableAccelerometer; onPause
     * unregisters the listener but keeps the manager, which is how onResume knows to register
     * again.
     */
    private static          SensorManager sensorManager = null;
    /**
     * Static, so at most one loading dialog exists at a time across ShowWait and HideWait.
     */
    private static 			ProgressDialog dialog = null;

	private LoadingLayout m_pLayout;

	// Preference keys of the remove-ads purchase
	public static final String LOCALE_CURRENCY = "LOCALE_CURRENCY";
	public static final String NO_AD_SAVE = "NO_AD_SAVE";

	/** A purchase or restore asked for before the product was known. */
	public enum Pending_Action { PURCHASE, RESTORE }
	/**
	 * Null when nothing is waiting; checkGoogleApiClient sets it and continuePendingAction
	 * consumes it.
	 */
	private Pending_Action m_pendingAction = null;
	
	//Google Achievements ID
	int[] achievementIDs = {
			R.string.achievement_jumble_jungle_champion,
			R.string.achievement_pirate_ocean_champion,
			R.string.achievement_sinking_swamps_champion,
			R.string.achievement_cobalt_caverns_champion,
			R.string.achievement_ultra_heaven_champion,
			R.string.achievement_far_east_champion,
			R.string.achievement_fore,
			R.string.achievement_strike,
			R.string.achievement_bullseye,
			R.string.achievement_headtohead,
			R.string.achievement_target_champion,
			R.string.achievement_lucky_number,
			R.string.achievement_monkey_prince,
			R.string.achievement_monkey_king,
			R.string.achievement_stock_up_on_potassium
	};
	
	/**
	 * Large and extra-large screen layouts get the 1280 by 800 size, all others 800 by 400; a new
	 * Point is built on every call.
	 */
	public static Point GetRequiredAssetSize(Context pContext)
	{
		if (IsTablet(pContext))
			return new Point(1280, 800);
		else
			return new Point(800, 400);
	}
	
	/**
	 * The base handling runs first; the native back action is called only when onHandleBackKey
	 * reports the key was not handled.
	 */
	public void onBackGesture() 
	{
		super.onBackGesture();
		if (onHandleBackKey() == false)
			nativeOnBackPressed();
	}
	
	/**
	 * Called once from onCreate; the window, the native side and SharkInterface are set up before
	 * the GL view is built and handed to the base class.
	 */
	public void initActivity()
	{	
    	super.initActivity();
    	
        // The defaults mean the rotation stays unknown (-1) unless the reflection check below
        // finds getRotation.
        int sdkVersion = 2;
        int deviceRotation = -1;

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        SharkWrapper.GetRequiredAssetSize(this);
        
    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    	
        this.getWindow().setFlags(
        			WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        			WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Display.getRotation is looked up by reflection; without it the rotation stays unknown
        try {
            // getMethod throws NoSuchMethodException when the platform's Display has no
            // getRotation, which leaves sdkVersion at 2.
            android.view.Display.class.getMethod("getRotation");
            sdkVersion = 8;
        }catch (java.lang.NoSuchMethodException e) 
        {
            // Without a rotation, firstLoad is cleared so the first onResume still registers the
            // accelerometer and calls nativeResume.
            firstLoad = false;
		}
        
        if (sdkVersion >= 8)
        {
            deviceRotation = display.getRotation();
        }

        // An unknown rotation (-1) never equals ROTATION_0 (0), so the axes are flipped only when
        // the rotation was really read.
        if (deviceRotation == Surface.ROTATION_0)
        	SharkWrapper.bFlipAxis = true;

    	SharkWrapper.nativeInit();	
    	
    	// Set Volume Control Type
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        SoundManager.GetInstance().InitSoundManager(this);
        
        SharkInterface.SetActivity(this);
    	// The engine gets the app-private files directory as its user path.
    	SharkInterface.SetUserPath(getApplicationContext().getFilesDir().toString());
    	SharkInterface.SetJavaObj(this);
    	SharkInterface.SetAssetPath("");
    	
    	SharkInterface.SetObbFileName(f2fDownloaderActivity.getNameObb(this));
    	
    	// A Handler created here binds to the looper of the thread running onCreate, so work
    	// posted through getHandler runs on that thread.
    	m_pHandler = new Handler();	
        
    	// The tablet result is stored in the field and passed to the native side in one step, so
    	// IsTabletDevice and the engine agree.
    	SharkWrapper.nativeSetIsTablet(m_bIsTabletDevice = IsTablet(this));

        DisplayMetrics dm = new DisplayMetrics();
        
        int currentAndroidAPI = android.os.Build.VERSION.SDK_INT;
		int API_FULL_HEIGHT = android.os.Build.VERSION_CODES.KITKAT;
		
		// From KITKAT on, getRealMetrics reports the whole display without subtracting system
		// decorations, which suits the immersive fullscreen view.
		if(currentAndroidAPI >= API_FULL_HEIGHT)
		{
			getWindowManager().getDefaultDisplay().getRealMetrics(dm);
			
			//Fullscreen Layout
	        SharkWrapper.width = dm.widthPixels;
	        SharkWrapper.height = dm.heightPixels;
	        
	        // A portrait reading is swapped, e.g. 1080 by 2340 becomes width 2340 and height 1080,
	        // so width is always the larger side.
	        if (SharkWrapper.width < SharkWrapper.height)
	        {
	        	// Flip it
	        	SharkWrapper.width = dm.heightPixels;
	        	SharkWrapper.height =  dm.widthPixels;
	        }
		}
		else
		{
			// Choose this one so it won't take fullscreen
			getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
	        SharkWrapper.width = dm.widthPixels;
	        SharkWrapper.height = dm.heightPixels;
	        
	        if (SharkWrapper.width < SharkWrapper.height)
	        {
	        	// Flip it
	        	SharkWrapper.width = dm.heightPixels;
	        	SharkWrapper.height =  dm.widthPixels;
	        }
		}
        
        // Create our GLSurfaceView
        mGLView =  new DemoGLSurfaceView(this);
        // The immersive sticky flags hide the status and navigation bars; onWindowFocusChanged
        // sets them again each time focus returns.
        mGLView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
        							  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
        							  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
        							  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | 
        							  View.SYSTEM_UI_FLAG_FULLSCREEN |
        							  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        mGLView.setOnTouchListener(this);
        // The GL view goes into a LoadingLayout, whose loading overlay checkRenderState later
        // shows or hides through m_pLayout.
        setGlView(m_pLayout = new LoadingLayout(this, (DemoGLSurfaceView) mGLView));
        
        // Keep screen on
        mGLView.setKeepScreenOn(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before any content is added, which is why it precedes
		// initActivity.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//Make in full screen
		// A saved state means the activity is being rebuilt, so firstLoad is cleared and the first
		// onResume runs the full resume path.
		if(savedInstanceState != null)
		{
			firstLoad = false;
		}
		activityRef = this;
		USE_NEW_GG_PLAY_API = true;
		initActivity();
	}
	
	/** Reconnects billing and keeps the action until the product is known. */
	public void checkGoogleApiClient(Pending_Action action)
	{
		// The action is stored before billing reconnects, so continuePendingAction can find it
		// once the product is known.
		m_pendingAction = action;
		Android_IAB.onConnectBillingClient();
	}

	public void continuePendingAction()
	{
		// The field is cleared before acting, so a second call does nothing; null, or no stored
		// action, also does nothing.
		Pending_Action action = m_pendingAction;
		m_pendingAction = null;
		if (action == Pending_Action.PURCHASE)
			IABManager.getInstance().PurchaseProducts();
		else if (action == Pending_Action.RESTORE)
			IABManager.getInstance().RestoreProducts(false, false);
	}

	/** The game's store page, on the web when no store app is there. */
	public static void openGGStore()
	{
		// The store app's market scheme is tried first; ActivityNotFoundException means no app
		// handles it, and the web store page is opened instead.
		String id = activityRef.getPackageName();
		try {
			activityRef.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
		} catch (ActivityNotFoundException e) {
			activityRef.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
    

	// Native methods
    private native static void nativeUsingOpenGLES2		(); 
	private native static void nativeInit				();
	public native static void nativeSetIsTablet			(boolean bIsTablet);
	public native static boolean nativeIsGameInited		();
	private native static void nativeResumeCurrentState	();
	private native static void nativeDone				();
	private native static void nativePause				();
	private native static void nativeResume				();
	private native static void nativeSuspendCurrentState();
	private native static void nativeOnBackPressed		();
	/**
	 * Returns the render state code that checkRenderState maps to the loading overlay's
	 * visibility.
	 */
	public native static int  nativeCheckRenderState	();

	/**
	 * The screenLayout size bits are masked out and compared with LARGE, so LARGE and XLARGE count
	 * as tablets and SMALL or NORMAL do not; any Throwable gives false.
	 */
	private static boolean IsTablet(Context pContext){
		boolean isTablet = false;

		try
		{
			isTablet = (pContext.getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK)
					>= Configuration.SCREENLAYOUT_SIZE_LARGE;
		}
		catch (Throwable t)
		{
			isTablet = false;
		}
		return isTablet;
	}

	public boolean IsTabletDevice(){
		return m_bIsTabletDevice;
	}

	public Handler getHandler(){
		return m_pHandler;
	}

    /**
     * The menu key is consumed here and never reaches the base class or the engine; every other
     * key goes to the base class.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    

    	// stop from passing the MENU KEY to the NDK        	
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
	    	// this method overrides it, so we must handle the key press ourselves
	    	return true;
	    }
		
		return super.onKeyDown(keyCode, event);
    }
    

	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		// Gaining focus resumes the GL view and continuous rendering.
		if (hasFocus) 
		{
			m_game_have_focus = true;
	        if (mGLView != null) {
	            mGLView.onResume();
	            mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	        }
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
	        	mGLView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
						  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | 
						  View.SYSTEM_UI_FLAG_FULLSCREEN |
						  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		} 
		else 
		{
			// Losing focus suspends the engine's current state first, then stops continuous
			// rendering and pauses the GL view.
			m_game_have_focus = false;
			nativeSuspendCurrentState();

	        if (mGLView != null) {
	            mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	            mGLView.onPause();
	        }
		}


	}    
    // Pause the app
	protected void onPause() 
	{
       	super.onPause();
        // The guard makes a repeated onPause, without an onResume in between, return after the
        // base call and nothing else.
        if (m_state_is_pause == 1)
            return;
        m_state_is_pause = 1;
        Log.v(TAG, "onPause");
        
        // Only the listener is removed; sensorManager stays set so onResume can register again.
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
        if (mGLView != null)
        {
        	mGLView.setKeepScreenOn(false);
        	mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            mGLView.onPause();
        }
        // The engine is paused after rendering has been stopped.
        SharkWrapper.nativePause();

	}
	
	// Resume the app
	protected void onResume() 
	{
        super.onResume();
        
        // A repeated onResume returns early; the initial -1 lets the first onResume through.
        if (m_state_is_pause == 0)
            return;
        m_state_is_pause = 0;
		Log.v(TAG, "onResume");
		
		if (mGLView != null) {
            mGLView.setKeepScreenOn(true);
    		// Rendering restarts here only with window focus; without it, onWindowFocusChanged
    		// restarts it when focus arrives.
    		if (m_game_have_focus) {
                mGLView.onResume();
                mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            }
		}
        
        // While firstLoad is true, only the GL view is touched; sensors, fullscreen flags and
        // nativeResume wait for a later resume.
        if(!firstLoad)
        {
	        if (sensorManager != null)
	        {
	            // Registers again only if the accelerometer had been enabled before, since
	            // sensorManager is non-null only then.
	            sensorManager.registerListener(this,
	                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
	                    SensorManager.SENSOR_DELAY_NORMAL);
	        }
	        
			this.getWindow().setFlags(
        			WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        
	        SharkWrapper.nativeResume();
        }
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		Log.v(TAG, "onStart");
	}	
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		Log.v(TAG, "onStop");
	}
	
	/**
	 * Shows an indeterminate dialog with no title that back cannot cancel; while one is shown,
	 * further calls do nothing.
	 */
	public void ShowWait()
	{
		if (dialog == null)
		{
			dialog = ProgressDialog.show(this, "", "Loading ...", true, false);
		}
	}

	    protected void onDestroy() 
	  {         
         mGLView.setKeepScreenOn(false);
	         
	    	super.onDestroy();
          
	    }  


	/**
	 * Clearing the static reference lets the next ShowWait create a new dialog.
	 */
	public void HideWait()
	{
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Only the first call after start or after DisableAccelerometer gets the manager and
	 * registers; repeated calls do nothing.
	 */
	public void EnableAccelerometer()
	{
	    if (sensorManager == null)
	    {
	        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	        sensorManager.registerListener(this,
	                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
	                SensorManager.SENSOR_DELAY_NORMAL);
	    }
	}

	public void DisableAccelerometer()
	{
		if (sensorManager != null)
		{
	        sensorManager.unregisterListener(this);
		}

        // Reset to null so onResume no longer registers the listener and EnableAccelerometer can
        // register again.
        sensorManager = null;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
	}

	/**
	 * Each axis is divided by standard gravity and negated, giving units of g with the sign
	 * reversed: a device lying flat reads about 9.81 on Z, which becomes about -1.0.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) 
	{    
		float orientX, orientY, orientZ;
        switch (event.sensor.getType()) 
        {
            case Sensor.TYPE_ACCELEROMETER:
            	orientX = event.values[0] / SensorManager.STANDARD_GRAVITY	* -1.0f;
                orientY = event.values[1] / SensorManager.STANDARD_GRAVITY	* -1.0f;
                orientZ = event.values[2] / SensorManager.STANDARD_GRAVITY	* -1.0f;
                
                // The flip maps (x, y) to (y, -x); for example x 0.5 and y 0.2 become x 0.2 and y
                // -0.5.
                if (SharkWrapper.bFlipAxis)
                {
                	float fTemp = orientY;
                	orientY = -orientX;
                	orientX = fTemp;
                }
                
                {
                    // The display rotation is read again on every sensor event, so a turn between
                    // the two landscape sides is picked up at once.
                    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                    int sdkVersion = 2;
                    int deviceRotation = -1;

                    try {
                        android.view.Display.class.getMethod("getRotation");
                        sdkVersion = 8;
                    }catch (java.lang.NoSuchMethodException e) 
                    {
                    }
                    
                    if (sdkVersion >= 8)
                    {
                        deviceRotation = display.getRotation();
                    }
                    
	                if (deviceRotation >= 0)
	                {
		                // ROTATION_0, ROTATION_90 and, through the default label, ROTATION_180
		                // leave the values as they are; ROTATION_270 negates X and Y, e.g. x 0.2
		                // becomes -0.2.
		                switch (deviceRotation) 
		                {
			                default:   
			                case Surface.ROTATION_0:   
			                case Surface.ROTATION_90: 
			                	break;
			                case Surface.ROTATION_270: 
			                	orientX = -orientX;
			                	orientY = -orientY;
			                	break;
		                }
	                }
                }
                
                // The values go to the engine only for accelerometer events; other sensor types
                // are ignored.
                SharkInterface.FeedAccelerometerData(orientX, orientY, orientZ);   
                break;
        }    			
	}

    @Override public void run() 
    {    
    }

	/**
	 * Builds one log line with the action name, then each pointer's index, id and integer
	 * position, separated by semicolons.
	 */
	private void dumpEvent(MotionEvent event) 
	{
		String names[] = {
				"DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
				"POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
		StringBuilder sb = new StringBuilder();
		int action = event.getAction();
		// The action code is the low byte; for pointer down and up the pointer index sits above
		// ACTION_POINTER_ID_SHIFT.
		int actionCode = action & MotionEvent.ACTION_MASK;
		sb.append("event ACTION_" ).append(names[actionCode]);
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN
				|| actionCode == MotionEvent.ACTION_POINTER_UP) {
			sb.append("(pid " ).append(
					action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			sb.append(")" );
		}
		sb.append("[" );
		for (int i = 0; i < event.getPointerCount(); i++) {
			sb.append("#" ).append(i);
			sb.append("(pid " ).append(event.getPointerId(i));
			sb.append(")=" ).append((int) event.getX(i));
			sb.append("," ).append((int) event.getY(i));
			if (i + 1 < event.getPointerCount())
				sb.append(";" );
		}
		sb.append("]" );
		Log.d(TAG, sb.toString());
	}

    /**
     * Always returns true, so every event is consumed; before the engine reports it is
     * initialised, events are dropped.
     */
    @Override public boolean onTouch(View v, MotionEvent event)
    {
    	if (SharkWrapper.nativeIsGameInited() == false)
    		return true;


        // getAction packs the code and the pointer index: 0x0105 gives action 5 (POINTER_DOWN) and
        // index 1, since the shift is 8.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        int index = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;

        if (action == MotionEvent.ACTION_CANCEL)
        {
        	SharkInterface.ScreenTouchUp(event.getX(index), event.getY(index), index);
        }
        else if (action == MotionEvent.ACTION_MOVE)
        {
        	int count = event.getPointerCount();
        	
        	// In multi-touch mode each move sends every pointer's current position as a down by
        	// its pointer id.
        	if (SharkWrapper.m_bMultiTouchEnabled)
        	{
            	for (int i = 0; i < count; i ++)
            	{
            		int pointerId = event.getPointerId(i);
                    SharkInterface.ScreenTouchDown(event.getX(i), event.getY(i), pointerId);
            	}        		
        	}
        	else
        	{
        		// only 1 touch
        		if (SharkInterface.IsScreenTouchDown(event.getPointerId(0)) == true)
        		{
                    SharkInterface.ScreenTouchDown(event.getX(0), event.getY(0), event.getPointerId(0));
        		}
        	}
        	
        }
        else if (action == MotionEvent.ACTION_POINTER_UP)
        {
            // The pointer index taken from the action is passed as the third argument.
            SharkInterface.ScreenTouchUp(event.getX(index), event.getY(index), index);
        }
        else if (action == MotionEvent.ACTION_UP)
        {
        	// Ending the gesture releases every pointer in multi-touch mode, or only the first one
        	// otherwise.
        	if (SharkWrapper.m_bMultiTouchEnabled)
        	{
        		int n = event.getPointerCount();
            	for (int i = 0; i < n; i++)
            	{
            		int pointerId = event.getPointerId(i);
            		float x = event.getX(i);
            		float y = event.getY(i);
            		SharkInterface.ScreenTouchUp(x, y, pointerId);
            	}       
        	}
        	else
        	{
            	SharkInterface.ScreenTouchUp(event.getX(0), event.getY(0), event.getPointerId(0));
        	}
        }
        else if (action == MotionEvent.ACTION_POINTER_DOWN)
        {
        	// A secondary pointer going down is reported with its index as the third argument, in
        	// either touch mode.
        	SharkInterface.ScreenTouchDown(event.getX(index), event.getY(index), index);
        }
        else if (action == MotionEvent.ACTION_DOWN)
        {
        	if (SharkWrapper.m_bMultiTouchEnabled)
        	{
        		int n = event.getPointerCount();
            	for (int i = 0; i < n; i ++)
            	{
            		int pointerId = event.getPointerId(i);
            		float x = event.getX(i);
            		float y = event.getY(i);

                    SharkInterface.ScreenTouchDown(x, y, pointerId);
            	}        		
        	}
        	else
        	{
        		// In single-touch mode a down is sent only if the engine does not already have
        		// that pointer down, so it is never pressed twice.
        		if (SharkInterface.IsScreenTouchDown(event.getPointerId(0)) == false)
        		{
        			SharkInterface.ScreenTouchDown(event.getX(0), event.getY(0), event.getPointerId(0));
        		}
        	}
        }

        return true;
    }

	public boolean GetIsMultiTouchEnabled()
	{
		return SharkWrapper.m_bMultiTouchEnabled;
	}

	public void SetMultiTouchEnabled(boolean bEnabled)
	{
		SharkWrapper.m_bMultiTouchEnabled = bEnabled;
	}
	
	public void IntendToLeave()
	{
	    Intent startMain = new Intent(Intent.ACTION_MAIN);
	    startMain.addCategory(Intent.CATEGORY_HOME);
	    startActivity(startMain);
	}
	
	/**
	 * States 0 and 4 hide the loading overlay; 1, 2, 3 and any other value show it; the layout is
	 * changed only when its visibility differs.
	 */
	public void checkRenderState()
	{
		switch (SharkWrapper.nativeCheckRenderState()) 
		{
			case 0:
			case 4:
				if (m_pLayout.GetLoadingVisibility() == true)
				{
					m_pLayout.SetLoadingVisibility(false);				
				}			
				break;
				
			default:
			case 1:
			case 2:
			case 3:
				if (m_pLayout.GetLoadingVisibility() == false)
				{
					m_pLayout.SetLoadingVisibility(true);
				}
				break;
		}		
	}
	/**
	 * Without sign-in, the base class's onHandleGGPLay is called with 0 and true; otherwise the
	 * achievements popup is shown.
	 */
	public void showAchievementsScreen() {
        if (!isSignedIn()) {
        	onHandleGGPLay(0, true);
		} else {
			getGGPlay().onShowAchievementPopUp();
		}
	}
	/**
	 * The index selects from achievementIDs, whose 15 entries make 0 to 14 valid; any other index
	 * is ignored.
	 */
	public void submitAchievement(int nIndex) {
        if (nIndex >= 0 && nIndex < achievementIDs.length) {
        	getGGPlay()
			.onUnlockAchievement(SharkWrapper.activityRef.getResources().getString(achievementIDs[nIndex]));
		}
	}
	/**
	 * 0 gives the left layout, 1 the right, and 2 or any other value the bottom.
	 */
	@Override
	public int GetBannerLayout(int pos) {
		switch (pos) {
		default:
		case 2:
			return R.layout.banner_ad_layout_bottom;
		case 1:
			 return R.layout.banner_ad_layout_right;
		case 0:
			 return R.layout.banner_ad_layout_left;
		}

	}

	/**
	 * Every position gives the same outer view id.
	 */
	@Override
	public int GetOuterViewBannerLayout(int pos) 
	{
		switch (pos) 
		{
		default:
		case 0:
			 return R.id.native_outer_view;
		}
	}

	/**
	 * Maps each ADS_ID to a string resource or a fixed string; unlisted ids give an empty string.
	 */
	@Override
	public String GetAdsID(ADS_ID id) {
		switch (id) {
        case ID_IAP_REMOVEADS_IDENTIFIER:
            return getResources().getString(R.string.PRODUCT_ID);
        case ID_APPCENTER_SECRET:
        	return "YOUR_APPCENTER_SECRET";
        case ID_APP:
            return "YOUR_APP_ID";
        case ID_APPSFYLER_DEV_KEY:
        	return getResources().getString(R.string.APPSFLYER_DEV_KEY);

        case ID_MOPUB_PHONE_BANNER_300x250:
        	return getResources().getString(R.string.MOPUB_BANNER_ID_320x250);
        case ID_MOPUB_PHONE_BANNER_320x50:
        	return getResources().getString(R.string.MOPUB_BANNER_ID_320x50);
        case ID_MOPUB_PHONE_BANNER_300x250_COPPA:
        	return getResources().getString(R.string.MOPUB_BANNER_ID_320x250_COPPA);
        case ID_MOPUB_PHONE_BANNER_320x50_COPPA:
        	return getResources().getString(R.string.MOPUB_BANNER_ID_320x50_COPPA);
        case ID_MOPUB_PHONE_PRESTITIAL:
        case ID_MOPUB_PHONE_INTERSTITIAL:
        case ID_MOPUB_PHONE_RESUME_INTERSTITIAL:
            return getResources().getString(R.string.MOPUB_INTERS_ID);
            
        case ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL:
            return getResources().getString(R.string.MOPUB_XPROMOTION_ID);
        	
        // Tablet ids reuse the phone value by calling this method once more with the matching
        // phone id.
        case ID_MOPUB_TABLET_BANNER_300x250:
	        	return GetAdsID(ADS_ID.ID_MOPUB_PHONE_BANNER_300x250);
        case ID_MOPUB_TABLET_BANNER_320x50:
        	return GetAdsID(ADS_ID.ID_MOPUB_PHONE_BANNER_320x50);
        case ID_MOPUB_TABLET_BANNER_300x250_COPPA:
	        	return GetAdsID(ADS_ID.ID_MOPUB_PHONE_BANNER_300x250_COPPA);
        case ID_MOPUB_TABLET_BANNER_320x50_COPPA:
        	return GetAdsID(ADS_ID.ID_MOPUB_PHONE_BANNER_320x50_COPPA);
        // All three tablet interstitial kinds resolve to the phone resume interstitial, which
        // reads the same resource as the phone interstitials.
        case ID_MOPUB_TABLET_PRESTITIAL:
        case ID_MOPUB_TABLET_INTERSTITIAL:
        case ID_MOPUB_TABLET_RESUME_INTERSTITIAL:
        	return GetAdsID(ADS_ID.ID_MOPUB_PHONE_RESUME_INTERSTITIAL);
        case ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL:
        	return GetAdsID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL);
        	
        case ID_MOPUB_PHONE_PRESTITIAL_COPPA:
        case ID_MOPUB_PHONE_INTERSTITIAL_COPPA:
        case ID_MOPUB_PHONE_RESUME_INTERSTITIAL_COPPA:
            return getResources().getString(R.string.MOPUB_INTERS_COPPA_ID);
            
        case ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL_COPPA:
            return getResources().getString(R.string.MOPUB_XPROMOTION_COPPA_ID);
        	
        
        case ID_MOPUB_TABLET_PRESTITIAL_COPPA:
        case ID_MOPUB_TABLET_INTERSTITIAL_COPPA:
        case ID_MOPUB_TABLET_RESUME_INTERSTITIAL_COPPA:
        	return GetAdsID(ADS_ID.ID_MOPUB_PHONE_RESUME_INTERSTITIAL_COPPA);
        	
        case ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL_COPPA:
        	return GetAdsID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL_COPPA);
        case ID_MOPUB_PHONE_REWARD_VIDEO:
        	return getResources().getString(R.string.MOPUB_REWARDED_VIDEO_ID);
        case ID_MOPUB_PHONE_REWARD_VIDEO_COPPA:
        	return getResources().getString(R.string.MOPUB_REWARDED_VIDEO_COPPA_ID);

        case ID_MOPUB_TABLET_REWARD_VIDEO:
        	return GetAdsID(ADS_ID.ID_MOPUB_PHONE_REWARD_VIDEO);
        	
        case ID_MOPUB_TABLET_REWARD_VIDEO_COPPA:
        	return GetAdsID(ADS_ID.ID_MOPUB_PHONE_REWARD_VIDEO_COPPA);
        // The second ad network's ids come from fixed strings, not resources; phone and tablet,
        // COPPA or not, share most of them.
        case ID_UNITY_ADS:
            case ID_UNITY_ADS_TABLET:
					return "YOUR_UNITY_GAME_ID";
                
            case ID_UNITY_ADS_COPPA:
            case ID_UNITY_ADS_TABLET_COPPA:
				return "YOUR_UNITY_GAME_ID_COPPA";
                
            case ID_UNITY_ADS_PHONE_PRESTITIAL:
        case ID_UNITY_ADS_PHONE_INTERSTITIAL:
        case ID_UNITY_ADS_PHONE_RESUME_INTERSTITIAL:
                case ID_UNITY_ADS_PHONE_PRESTITIAL_COPPA:
        case ID_UNITY_ADS_PHONE_INTERSTITIAL_COPPA:
        case ID_UNITY_ADS_PHONE_RESUME_INTERSTITIAL_COPPA:
                case ID_UNITY_ADS_TABLET_PRESTITIAL:
        case ID_UNITY_ADS_TABLET_INTERSTITIAL:
        case ID_UNITY_ADS_TABLET_RESUME_INTERSTITIAL:
                case ID_UNITY_ADS_TABLET_PRESTITIAL_COPPA:
        case ID_UNITY_ADS_TABLET_INTERSTITIAL_COPPA:
        case ID_UNITY_ADS_TABLET_RESUME_INTERSTITIAL_COPPA:
                return "Android_Interstitial";
                
            case ID_UNITY_ADS_PHONE_REWARD_VIDEO:

            case ID_UNITY_ADS_TABLET_REWARD_VIDEO:
                return "Android_Rewarded";
                
            case ID_UNITY_ADS_PHONE_REWARD_VIDEO_COPPA:

            case ID_UNITY_ADS_TABLET_REWARD_VIDEO_COPPA:
                return "RV";
                
            case ID_UNITY_ADS_PHONE_BANNER_320x50:
            case ID_UNITY_ADS_TABLET_BANNER_320x50:
            case ID_UNITY_ADS_PHONE_BANNER_300x250_COPPA:
            case ID_UNITY_ADS_PHONE_BANNER_320x50_COPPA:
            case ID_UNITY_ADS_TABLET_BANNER_300x250_COPPA:
            case ID_UNITY_ADS_TABLET_BANNER_320x50_COPPA:
                return "Banner";

            default:
        		return "";

	}
	}
}
