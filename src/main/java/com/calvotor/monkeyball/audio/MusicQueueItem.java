/*
 * Pairs a music asset name with a play count; SoundManager's queue lowers the count on each start
 * and drops the entry at zero.
 */
package com.calvotor.monkeyball.audio;

public class MusicQueueItem 
{
	String m_strFileName;
	int m_iPlayCount;
	
	public MusicQueueItem(String strFilename, int iPlayCount)
	{
		SetFileName(strFilename);
		SetPlayCount(iPlayCount);
	}
	
	public void SetFileName(String strFileName)
	{
		m_strFileName = strFileName;
	}
	
	public void SetPlayCount(int iPlayCount)
	{
		m_iPlayCount = iPlayCount;
	}
}
