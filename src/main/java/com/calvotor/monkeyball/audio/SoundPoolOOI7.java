/*
 * Extends SoundPool so load completion reaches an OnLoadCompleteListenerOOI. With load checking
 * on, each id above 0 returned by either load overload is queued on a SoundLoadChecker thread,
 * whose reports come back through onOOILoadComplete here and go on to the listener set by
 * setOOI_OnLoadCompleteListener. close stops that thread before releasing the pool.
 */
package com.calvotor.monkeyball.audio;

import android.media.SoundPool;

import java.io.FileDescriptor;

public class SoundPoolOOI7 extends SoundPool implements OnLoadCompleteListenerOOI 
{
	private SoundLoadChecker m_LoadChecker;
	public void close()
	{
		if( m_LoadChecker != null)
		{
			// The checker thread is told to stop and woken before the pool is released.
			m_LoadChecker.SetRunning(false);		
			m_LoadChecker = null;
		}
	    
	    super.release();
	}

	public SoundPoolOOI7(int maxStreams, int streamType, int srcQuality, boolean bCheckForLoads) 
	{
		super(maxStreams, streamType, srcQuality);
		
		if(bCheckForLoads)
		{
			m_LoadChecker = new SoundLoadChecker();
			m_LoadChecker.setOOI_OnLoadCompleteListener(this);
		}
	}
	
	protected OnLoadCompleteListenerOOI m_ListenerCallback;
	
	public void setOOI_OnLoadCompleteListener(OnLoadCompleteListenerOOI listener)
	{
		m_ListenerCallback = listener;
	}
	
	@Override
	public int load(String path, int priority)
	{
	    int id = super.load(path, priority);
	    
	    if(id > 0)
	    {
	    	if(m_LoadChecker != null)
	    	{
	    		m_LoadChecker.AddToQueue(id);
	    	}
	    }
	    
	    return id;
	}
	
	@Override
	public int load(FileDescriptor fd, long offset, long length, int priority)
	{
	    int id = super.load(fd, offset, length, priority);
	    
	    if(id > 0)
	    {
	    	if(m_LoadChecker != null)
	    	{
	    		m_LoadChecker.AddToQueue(id);	    		
	    	}
	    }
	    
	    return id;
	}

	public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
	{
		// Forwards with this pool as source, the same shape the checker's reports take.
		m_ListenerCallback.onOOILoadComplete(this, sampleId, status);
	}

	@Override
	public void onOOILoadComplete(SoundPoolOOI7 soundPool, int sampleId, int status) {
		m_ListenerCallback.onOOILoadComplete(soundPool, sampleId, status);		
	}
}
