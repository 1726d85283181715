/*
 * Stacks an indeterminate progress spinner over the GL surface view inside a relative layout sized
 * to the stored screen size. Callers can then show or hide the spinner while the surface stays in
 * place.
 */
package com.calvotor.monkeyball;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

class LoadingLayout extends RelativeLayout
{
	private ProgressBar m_pLoadingBar = null;

	public DemoGLSurfaceView mGLView = null;
	public LoadingLayout(Context context, DemoGLSurfaceView mSurfView) 
	{
		super(context);

		// Uses the static width and height in SharkWrapper, which the renderer sets on its first
		// surface change.
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(SharkWrapper.width, SharkWrapper.height);
		this.setLayoutParams(p);
		this.setPadding(0, 0, 0, 0);

		mGLView = mSurfView;
		mSurfView.setPadding(0, 0, 0, 0);
		
		if(m_pLoadingBar == null)
		{
			m_pLoadingBar = new ProgressBar(context);
		}

		m_pLoadingBar.setIndeterminate(true);

		ViewGroup.LayoutParams loadingBarP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		m_pLoadingBar.setLayoutParams(loadingBarP);

		m_pLoadingBar.setPadding(0, 0, 0, 0);

		this.addView(mGLView);

		// Added after the surface view, so the spinner draws on top of it.
		this.addView(m_pLoadingBar);
		
		SetLoadingVisibility(true);
	}
	
	public void SetLoadingVisibility(boolean bShow)
	{
		// INVISIBLE hides the bar but keeps its place in the layout.
		if(bShow)
			m_pLoadingBar.setVisibility(VISIBLE);
		else
			m_pLoadingBar.setVisibility(INVISIBLE);
	}
	
	public boolean GetLoadingVisibility ()
	{
		return m_pLoadingBar.getVisibility() == VISIBLE;
	}
}
