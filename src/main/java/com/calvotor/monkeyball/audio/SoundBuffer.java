/*
 * Tracks one playback request of a pooled sample: its sample id, the stream id the pool gave it (0
 * until a stream exists), and the volume, pitch and loop it should use. Setters store a value and
 * push it to the live stream through SoundManager.GetSoundPool() only when a stream exists, so
 * values set earlier take effect at Play. SoundManager creates these in PlaySound, calls init and
 * then Play, and later drops them when CanPurge allows.
 */
package com.calvotor.monkeyball.audio;

public class SoundBuffer
{
	int uid;				//Unique ID
	int soundID;			//The ID of the sound effect in the soundPool
	int streamID;			//0, or the ID of the sound stream once playing
	float volume;			//0 to 1.0	
	float pitch;			//0.5f to 2.0f
	int repeat;				//0  or -1
	double duration;		//The length of the sound effect
	long lastPlayTime;		//The last time at which this sound was used
	boolean paused;			//Whether this sound is currently paused
	
	public int getUid()
	{
		return uid;
	}
	
	/**
	 * Refreshes lastPlayTime so the ten-second purge window restarts from the resume.
	 */
	public void Resume()
	{
		SoundManager.GetSoundPool().resume(getStreamID());
		paused = false;
		
		setLastPlayTime(System.currentTimeMillis());
	}
	
	public void Pause()
	{
		SoundManager.GetSoundPool().pause(getStreamID());
		paused = true;
	}
	
	/**
	 * Purgeable when unpaused, not looping and last played over 10000 ms ago; e.g. a one-shot
	 * played 12 s ago qualifies, while one played 5 s ago, or any buffer with repeat -1, does not.
	 */
	public boolean CanPurge()
	{
		if (paused)
			return false;
		
		long currentTime = System.currentTimeMillis();
		long time_since = currentTime - getLastPlayTime();
		return (time_since > 10000 && getRepeat() == 0);
	}
	
	public void Stop()
	{
		if (streamID > 0)
		{
			// Clearing repeat makes a stopped loop purgeable by CanPurge; it runs while streamID
			// is still set, so the live stream's loop is cleared too.
			setRepeat(0);
			SoundManager.GetSoundPool().stop(streamID);
			streamID = 0;
		}
	}
	
	public void setUid(int uid) {
		this.uid = uid;
	}	
	
	public int getSoundID() {
		return soundID;
	}
	
	public void setSoundID(int soundID) {
		this.soundID = soundID;
	}
	
	public int getStreamID() {
		return streamID;
	}
	
	public void setStreamID(int streamID) 
	{	
		this.streamID = streamID;
	}
	
	public float getVolume() 
	{
		return volume;
	}
	
	public void setVolume(float volume) 
	{
		this.volume = volume;
		if (streamID > 0) 
			 SoundManager.GetSoundPool().setVolume(streamID, volume,volume);		
	}
	
	public float getPitch() 
	{		
		return pitch;
	}
	
	public void setPitch(float pitch) 
	{
		this.pitch = pitch;
		if (streamID > 0) 
			SoundManager.GetSoundPool().setRate(streamID,pitch);
	}
	
	public int isRepeat() 
	{
		return repeat;
	}
	
	public void setRepeat(int repeat) 
	{
		this.repeat = repeat;
		if (streamID > 0) 
			SoundManager.GetSoundPool().setLoop(streamID, repeat);
	}
	
	public long getLastPlayTime() {
		return lastPlayTime;
	}
	
	public void setLastPlayTime(long lastPlayTime) {
		this.lastPlayTime = lastPlayTime;
	}
	
	public double getDuration() {
		return duration;
	}
	
	public void setDuration(double duration) {
		this.duration = duration;
	}
	
	public int getRepeat() 
	{		
		return repeat;
	}
	
	/**
	 * If the sample hasn't finished loading, the pool gives no stream and streamID stays 0;
	 * SoundManager.onOOILoadComplete calls Play again for such buffers. Priority is 1 and rate
	 * starts at 1.0 before pitch is applied.
	 */
	public void Play()
	{		
		streamID = SoundManager.GetSoundPool().play(soundID,volume,volume,1,repeat, 1.0f );
		SoundManager.GetSoundPool().setRate(streamID,pitch);
	}
	
	/**
	 * Resets stream, time and pause state so the buffer starts idle; PlaySound sets lastPlayTime
	 * right after.
	 */
	public void init(int id, float vol, float pit, int rep, double dur)
	{
		soundID = id;
		volume = vol;
		pitch = pit;
		repeat = rep;
		duration = dur;	
		
		streamID = 0;
		lastPlayTime = 0;
		paused = false;
	}
}
