/*
 * Sets up the game's GL surface: it asks for an ES 2 context only when SharkInterface reports
 * support, then attaches SharkRenderer.
 */
package com.calvotor.monkeyball;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The game view: a GLSurfaceView whose GL thread runs SharkRenderer, on an ES 2 context where the
 * device has one.
 */
class DemoGLSurfaceView extends GLSurfaceView
{
	public DemoGLSurfaceView(Context context)
	{
		super(context);
		// setEGLContextClientVersion has to run before setRenderer, because GLSurfaceView rejects
		// it once the render thread exists.
		if (SharkInterface.detectOpenGLES20())
			setEGLContextClientVersion(2);
		setRenderer(new SharkRenderer());
	}
}
