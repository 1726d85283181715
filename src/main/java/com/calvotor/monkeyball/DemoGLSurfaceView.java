package com.calvotor.monkeyball;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The game view: a GLSurfaceView whose GL thread runs SharkRenderer.
 */
class DemoGLSurfaceView extends GLSurfaceView
{
	public DemoGLSurfaceView(Context context)
	{
		super(context);
		setRenderer(new SharkRenderer());
	}
}
