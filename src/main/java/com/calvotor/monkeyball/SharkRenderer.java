/*
 * Drives native rendering from the GL thread. Surface creation initializes native OpenGL with the
 * ES 2.0 check, and each surface change resizes native code to the size captured on the first
 * change. Each frame renders natively, then calls Android_GL_Sync.sync with 60.
 */
package com.calvotor.monkeyball;

import android.opengl.GLSurfaceView;
import android.os.Build;

import com.calvotor.f2fextension.Android_GL_Sync;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class SharkRenderer implements GLSurfaceView.Renderer {
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeOpenGLInit(SharkInterface.detectOpenGLES20());
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {

		// Only the first call records w and h. A later change, for example rotating from 800x480
		// to 480x800, still resizes to 800x480.
		if(SharkWrapper.firstLoad)
		{
			SharkWrapper.width = w;
			SharkWrapper.height = h;
			SharkWrapper.firstLoad = false;

			//If device is Honeycomb (API 11 or 12) then force the resize.
			if(android.os.Build.VERSION.SDK.equalsIgnoreCase("11") 
					|| android.os.Build.VERSION.SDK.equalsIgnoreCase("12"))
			{
				SharkRenderer.nativeForceResize(w, h);
			}
		}

		nativeResize(SharkWrapper.width, SharkWrapper.height);
	}    

	static long startTime = System.currentTimeMillis();
	public void onDrawFrame(GL10 gl) {

		nativeRender();

		Android_GL_Sync.sync(60);
	}


	/**
	 * Posts a render state check to the activity's handler.
	 */
	private void onCheckRenderState() 
	{
		final SharkWrapper pSMB = (SharkWrapper)SharkInterface.GetActivity();
		
		// Runs checkRenderState on the handler's thread instead of the GL thread.
		pSMB.getHandler().post( new Runnable() {
			public void run() 
			{
				pSMB.checkRenderState();
			}
		} );	
	}

	private static native void nativeOpenGLInit(boolean bES2);
	private static native void nativeResize(int w, int h);
	private static native void nativeForceResize(int w, int h);
	private static native void nativeRender();

	private static native void nativeDoRenderCheck();
}
