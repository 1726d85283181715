package com.calvotor.monkeyball.audio;

import android.media.SoundPool;

import java.util.Vector;

/**
 * Polling thread for sample loads. A sample counts as loaded once a silent play of it returns a
 * stream.
 */
public class SoundLoadChecker extends Thread
{
	private OnLoadCompleteListenerOOI m_listenerCallback;
	
	public void setOOI_OnLoadCompleteListener(OnLoadCompleteListenerOOI listenerCallback)
	{
		m_listenerCallback = listenerCallback;
	}
	
	public SoundPool m_SoundPool;
	public Vector<Integer> m_vQueue = null;	
	public boolean m_bRunning = false;
	boolean m_bBusy = false;
	
	@Override
	public void run()
	{
		while (m_bRunning)
		{
			int queueSize = 0;
			if (m_vQueue != null) 
			{		
				if (m_vQueue.size() > 0) 
				{
					// Only the head is checked each pass, so later ids wait even if they are
					// already loaded.
					Integer soundId = m_vQueue.firstElement();
					if (soundId != null) 
					{
						// A silent play succeeds only once the sample has finished loading
						int streamID =  SoundManager.GetSoundPool().play(soundId, 0.0f, 0.0f, 1, 0, 1.0f);
						
						if (streamID > 0) 
						{
							SoundManager.GetSoundPool().stop(streamID);
							m_vQueue.remove(0);
							
							// The listener runs on this thread, not on the caller's.
							m_listenerCallback.onOOILoadComplete(SoundManager.GetSoundPool(), soundId, 1);
							m_bBusy = false;
						}
						else
						{
							m_bBusy = true;
						}
					}		
				}
				
				queueSize = m_vQueue.size();				
			}
					
			if (queueSize > 0) 
			{
				// Yields instead of sleeping while ids remain. With the queue empty it sleeps
				// until AddToQueue or SetRunning(false) wakes it; a finished thread cannot start again.
				Thread.yield();
			}
			else 
			{
				try
				{
					Thread.sleep(Long.MAX_VALUE);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}
	
	public void AddToQueue(int soundID)
	{		
		// Negative ids are ignored.
		if( soundID < 0) return; 
	
		if(m_vQueue == null)
			m_vQueue	= new Vector<Integer>();
			
		
		m_vQueue.add(new Integer(soundID));		
		SetRunning(true);
	}
	
	public void SetRunning(boolean bRunning)
	{
		if (bRunning)
		{
			if (m_bRunning)
			{
				if (isAlive()) 
				{
					// Interrupting ends run's sleep, or makes its next sleep end at once.
					Wake();
				}
			}
			else
			{
				m_bRunning = true;
				
				if (!isAlive()) 
				{
					try
					{
						start();
					}
					catch (Exception e)
					{
						
					}
				}
			}	
		}
		else
		{
			if (m_bRunning) 
			{
				m_bRunning = false;
	
				if (isAlive())
					Wake();
			}
		}
	}
	
	public void Wake()
	{
		interrupt();
	}
	
	public int GetQueueSize()
	{
		if(m_vQueue == null) return 0;
		else return m_vQueue.size();
	}

	public boolean IsLoaded(int soundId) 
	{		
		// With no queue yet, every id reads as loaded, including ids never queued.
		if(m_vQueue == null) return true;
		else
		{
			return !m_vQueue.contains(new Integer(soundId));
		}
	}
}
