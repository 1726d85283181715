/*
 * Plays queued music through one MediaPlayer and short effects through a SoundPoolOOI7, reached as
 * a lazily created singleton. Music calls are static and hold the class lock: StartMusicQueue
 * opens the head entry's asset, spends one of its plays and prepares a new player; onPrepared
 * starts it unless frozen, and onCompletion clears the busy flag and starts the next. For effects,
 * BufferSound loads a sample and returns its id, PlaySound wraps each play in a SoundBuffer with a
 * fresh uid, and the other uid calls find that buffer. InitSoundManager must run first, since both
 * paths need its activity and pool.
 */
package com.calvotor.monkeyball.audio;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.Vector;

/**
 * The singleton is its own MediaPlayer completion, prepared and error listener and the pool's load
 * listener, so every callback lands on the instance GetInstance returns.
 */
public class SoundManager implements  MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, OnLoadCompleteListenerOOI {

	static private SoundManager instance = null;
	Vector<SoundFile> m_SoundFiles;
	/**
	 * Effect requests searched by uid, created on the first PlaySound; null means nothing has
	 * played yet.
	 */
	Vector<SoundBuffer> m_SoundBuffer;
	private SoundPoolOOI7 m_SoundPool;

	private Activity m_Activity;
	/**
	 * Pre-incremented in PlaySound, so uids start at 1; lookups reject uids of 0 or below,
	 * including any a wrapped counter would give.
	 */
	private int m_iNextBufferID = 0;
	private MediaPlayer m_MediaPlayer = null;
	/**
	 * Set from the start of StartMusicQueue until the track completes, is stopped, or fails to
	 * open or prepare; while set, StartMusicQueue returns at once, so new tracks only join the
	 * queue.
	 */
	private boolean m_bMusicBusy = false;	
	/**
	 * While set, onPrepared leaves a prepared player unstarted.
	 */
	private boolean m_bFreezing = false;
	private float m_fMusicVolumeLeft = 1.0f;
	private float m_fMusicVolumeRight = 1.0f;
	
	protected AudioManager m_pAudioManager;
		
	private String m_sFileNamePrefix = null;
	/**
	 * The head entry is the track playing or next to start; StopMusicQueue sets this to null.
	 */
	Vector<MusicQueueItem> m_MusicQueue;

	public void close() {
		if(m_MediaPlayer != null) {
			m_MediaPlayer.stop();
			m_MediaPlayer.release();
			m_MediaPlayer = null;
			m_bMusicBusy = false;
		}
		if(m_SoundPool != null) {
			m_SoundPool.close();
			m_SoundPool = null;
		}
	}
	
	class SoundFile {
		public String filename;
		public int id;
		public int myID;
	}

	public static SoundPoolOOI7 GetSoundPool() {
		return SoundManager.GetInstance().m_SoundPool;
	}

	/**
	 * Does nothing while a pool exists, so it runs again only after close.
	 */
	public void InitSoundManager(Activity activity) {
		if (m_SoundPool == null) {
			m_pAudioManager = (AudioManager)activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			// Above the FROYO API level the pool is SoundPoolOOI8; at or below it, SoundPoolOOI7
			// with its polling load checker turned on.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO)
				this.m_SoundPool = new SoundPoolOOI8(16,AudioManager.STREAM_MUSIC,0);
			else  
				this.m_SoundPool = new SoundPoolOOI7(16,AudioManager.STREAM_MUSIC,0, true);

			m_SoundPool.setOOI_OnLoadCompleteListener(this);
			this.m_Activity = activity;
		}
	}

	public static SoundManager GetInstance() 
	{
		if (instance == null) 
		{
			// From FROYO up the instance is SoundManager8, whose focus methods call the
			// AudioManager; below it the focus methods here do nothing.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
				instance = new SoundManager8();
			else
				instance = new SoundManager();
		}
		return instance;
	}

	//=======================================
	//	MUSIC FUNCTIONS
	//=======================================	 
	public synchronized static void QueueMusic(String strFileName, int iPlayCount)
	{
		Log.e("SEGA_MONKEY_BALL", "Start Music");
		GetInstance().AddMusicToQueue(strFileName, iPlayCount);
	}

	public synchronized static void PauseMusic()
	{
		Log.e("SEGA_MONKEY_BALL", "Pause Music");
		GetInstance().PauseMusicQueue();
	}

	public synchronized static void FreezeMusic()
	{
		GetInstance().FreezeMusicQueue();
	}

	public synchronized static void UnFreezeMusic()
	{
		GetInstance().UnFreezeMusicQueue();
	}

	public synchronized static void StopMusic()
	{
		Log.e("SEGA_MONKEY_BALL", "Stop Music");
		GetInstance().StopMusicQueue();
	}	

	public synchronized static void ResumeMusic()
	{
		Log.e("SEGA_MONKEY_BALL", "Resume Music");
		GetInstance().ResumeMusicQueue();
	}

	public synchronized static void SetMusicVolume(float fLeft, float fRight) {
		GetInstance().SetMusicQueueVolume(fLeft,fRight);
	}

	public void SetFileNamePrefix(String prefix) {
		m_sFileNamePrefix = prefix;
	}

	/**
	 * Builds a fresh player for the head entry, opens its asset, spends one play of its count and
	 * prepares it; playback itself starts in onPrepared.
	 */
	private void StartMusicQueue()
	{
		Log.e("SEGA_MONKEY_BALL", "Start Music Queue");

		if(m_bMusicBusy) return;
		m_bMusicBusy = true;

		if (m_MediaPlayer != null) 
		{
			m_MediaPlayer.stop();
			m_MediaPlayer.reset();
			m_MediaPlayer.release();
			m_MediaPlayer = null;
			Log.e("SEGA_MONKEY_BALL", "Delete MediaPlayer");
		}

		if(GetInstance().m_MusicQueue == null) 
		{
			m_bMusicBusy = false;
			return;
		}

		if(GetInstance().m_MusicQueue.isEmpty())
		{
			m_bMusicBusy = false;
			return;
		}

		m_MediaPlayer = new MediaPlayer();	
		m_MediaPlayer.setOnCompletionListener(GetInstance());
		m_MediaPlayer.setOnPreparedListener(GetInstance());
		m_MediaPlayer.setOnErrorListener(GetInstance());

		if (m_MediaPlayer == null) 
		{
			m_bMusicBusy = false;
			return;
		}

		AssetFileDescriptor afd = null;
		AssetManager am = m_Activity.getAssets();
		MusicQueueItem audio = GetInstance().m_MusicQueue.firstElement();

		try 
		{
			afd = am.openFd(audio.m_strFileName);
		} 
		catch (IOException ex) 
		{
			// Fallback keeps the text after "assets/" (7 chars), e.g. "x/assets/music/a.ogg"
			// becomes "music/a.ogg". Without "assets", indexOf gives -1 and the cut starts at 6,
			// or at the end of a shorter name.
			int assetPos = audio.m_strFileName.indexOf("assets");
			String assetsFile = audio.m_strFileName.substring(Math.min(assetPos + 7, audio.m_strFileName.length()));
			try 
			{
				afd = am.openFd(assetsFile);
			}
			catch (IOException ex2) 
			{
				// Neither name opened: busy is cleared and the entry stays at the head with its
				// count unchanged, so the next start tries it again.
				m_bMusicBusy = false;
				return;
			}
		} 

		// Example: an entry queued with 2 drops to 1 and stays; its second start drops it to 0 and
		// removes it while that play goes ahead. A negative count is never decremented, so that
		// entry repeats until the queue is stopped.
		if (audio.m_iPlayCount > 0) 
		{
			audio.m_iPlayCount -= 1;
			if (audio.m_iPlayCount == 0) 
			{				
				GetInstance().m_MusicQueue.removeElementAt(0);
			}
		}

		try 
		{
			// A failure here still costs the entry one play, since the count was spent above.
			m_MediaPlayer.reset();
			m_MediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());  

			m_MediaPlayer.prepare();
			Log.e("SEGA_MONKEY_BALL", "Prepared MediaPlayer");
		} 
		catch (Exception ex) 
		{			
			// No callback follows a failed start, so busy is cleared here.
			m_bMusicBusy = false;
		}

		try 
		{
			afd.close();
		} 
		catch (IOException ex) 
		{
		}

		return;
	}



	private void AddMusicToQueue(String strFileName, int iPlayCount)
	{
		Log.e("SEGA_MONKEY_BALL", "Add Music Queue");

		// A play count of 0 clears the queue and plays the track once
		if(iPlayCount == 0)
		{
			// Stopping first releases the player and clears busy, so the new track starts at once;
			// with a nonzero count a track waits behind the queue.
			StopMusicQueue();
			iPlayCount = 1;
		}

		// New item
		MusicQueueItem audioItem = new MusicQueueItem(strFileName, iPlayCount);

		// Create music queue if not created
		if(m_MusicQueue == null)
			m_MusicQueue = new Vector<MusicQueueItem>();

		// Add item to queue
		m_MusicQueue.add(audioItem);

		StartMusicQueue();
	}

	/**
	 * Repeated freezes do nothing; the flag also keeps a player that finishes preparing meanwhile
	 * from starting.
	 */
	private void FreezeMusicQueue()
	{
		Log.e("SEGA_MONKEY_BALL", "Freeze Music Queue");
		if (!m_bFreezing) 
		{			
			PauseMusicQueue();			
			m_bFreezing = true;			
		} 
		else 
		{			
			return;
		}
	}

	/**
	 * Resumes only if frozen, so ResumeMusic alone does not clear a freeze.
	 */
	private void UnFreezeMusicQueue()
	{
		Log.e("SEGA_MONKEY_BALL", "UnFreeze Music Queue");
		if (m_bFreezing) 
		{
			ResumeMusicQueue();
			m_bFreezing = false;
		}
	}

	/**
	 * The queue is dropped first so nothing is left to chain to; stop runs only while playing, and
	 * errors are printed rather than thrown.
	 */
	private void StopMusicQueue()
	{

		m_MusicQueue = null;
		if(m_MediaPlayer == null) return;

		try
		{
			if (m_MediaPlayer.isPlaying()  )
			{
				m_MediaPlayer.stop();
				Log.e("SEGA_MONKEY_BALL", "Stop Music Queue");
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}

		m_MediaPlayer.release();
		m_MediaPlayer = null;

		m_bMusicBusy = false;		
	}


	private void PauseMusicQueue()
	{
		if(m_MediaPlayer == null) return;
		try
		{
			m_MediaPlayer.pause();
			Log.e("SEGA_MONKEY_BALL", "Pause Music Queue");
		}
		catch (Exception e)
		{
			e.printStackTrace();			
		}
	}


	private void ResumeMusicQueue()
	{
		if(m_MediaPlayer == null) return;

		try
		{
			m_MediaPlayer.start();
			Log.e("SEGA_MONKEY_BALL", "Resume Music Queue");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Kept even with no player, so onPrepared applies the last requested volume to each new
	 * player.
	 */
	private void SetMusicQueueVolume(float fLeft, float fRight) 
	{
		m_fMusicVolumeRight = fRight;
		m_fMusicVolumeLeft = fLeft;
		
		if (m_MediaPlayer == null) return;
		try
		{
			m_MediaPlayer.setVolume(fLeft, fRight);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}


	/**
	 * Busy is cleared before StartMusicQueue, so the next entry can start. So can the same entry
	 * while its count remains. Callbacks hold the music calls' lock and skip a player that those
	 * calls have already stopped or replaced.
	 */
	public void onCompletion(MediaPlayer mp) {
		Log.e("SEGA_MONKEY_BALL", "onCompletion");
		synchronized (SoundManager.class) {
			if (mp != m_MediaPlayer) return;
			mp.stop();
			Log.e("SEGA_MONKEY_BALL", "Stopping MediaPlayer");
			
			m_bMusicBusy = false;
			// Focus is dropped between tracks; onPrepared asks for it again for the next one.
			AbandonFocus();
			StartMusicQueue();
		}
	}


	/**
	 * A frozen player stays prepared but silent until a resume calls start.
	 */
	public void onPrepared(MediaPlayer mp) {
		Log.e("SEGA_MONKEY_BALL", "onPrepared");
		synchronized (SoundManager.class) {
			if (mp != m_MediaPlayer) return;
			RequestFocus();
			mp.setVolume(m_fMusicVolumeLeft, m_fMusicVolumeRight);
			
			if (m_bFreezing == false) 
			{
				m_MediaPlayer.start();
				Log.e("SEGA_MONKEY_BALL", "Starting MediaPlayer");
			}

		}		
	}


	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}


	/**
	 * Returns the pool's sample id, or 0 when no asset name can be opened; loading finishes in the
	 * background, and plays made before then are started by onOOILoadComplete.
	 */
	private int BufferSoundFromFile(String soundFile) {
		int soundID = 0;
		AssetManager assManager = m_Activity.getAssets();

		if (m_sFileNamePrefix != null) {
			soundID = m_SoundPool.load(m_sFileNamePrefix + soundFile, 1);	
		}
		else {
			AssetFileDescriptor afd = null;
				try {
					afd = assManager.openFd(soundFile);
				} catch (IOException ex) {
					int assetPos = soundFile.indexOf("assets");
					String assetsFile = soundFile.substring(Math.min(assetPos + 7, soundFile.length()));
					try {
						afd = assManager.openFd(assetsFile);
					} catch (IOException ex2) {
						afd = null;
					}
				} 
	
			if (afd != null) {
				soundID = m_SoundPool.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1);
				if (afd != null) {
					try {
						afd.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	
					afd = null;
				}
			}
		}	

		return soundID;
	}	


	public static int BufferSound(String soundFile)
	{
		return SoundManager.GetInstance().BufferSoundFromFile(soundFile);		
	}


	/**
	 * Linear search by uid; gives null for uids of 0 or below, before any play, or once the buffer
	 * is purged or removed, which makes the uid calls below do nothing.
	 */
	public static SoundBuffer FindSoundBufferForUID(int uid) 
	{
		if(uid <= 0) return null;
		SoundBuffer tempBuffer = null;
		if(SoundManager.GetInstance().m_SoundBuffer == null) return tempBuffer;

		for(int i = 0; i < SoundManager.GetInstance().m_SoundBuffer.size(); i++) 
		{
			tempBuffer = SoundManager.GetInstance().m_SoundBuffer.elementAt(i);
			if (tempBuffer.getUid() == uid) 
			{
				return tempBuffer;
			}
		}
		return null;
	}		

	/**
	 * Drops every buffer CanPurge accepts; i-- rechecks the slot the next entry shifts into, e.g.
	 * with [A, B] and A removed, B moves to 0 and is checked next.
	 */
	private synchronized static void PurgeSoundBuffer() {
		if (SoundManager.GetInstance().m_SoundBuffer == null) return;
		for(int i = 0; i < SoundManager.GetInstance().m_SoundBuffer.size(); i++) 
		{
			SoundBuffer purgeBuffer = SoundManager.GetInstance().m_SoundBuffer.elementAt(i);
			if (purgeBuffer.CanPurge()) 
			{
				SoundManager.GetInstance().m_SoundBuffer.remove(i);
				i--;
			}
		}
	}

	private synchronized static void removeStreamsForSound(int id) 
	{
		if (SoundManager.GetInstance().m_SoundBuffer == null) return;
		for(int i = 0; i < SoundManager.GetInstance().m_SoundBuffer.size(); i++) 
		{
			SoundBuffer buffer = SoundManager.GetInstance().m_SoundBuffer.elementAt(i);
			if (buffer.getSoundID() == id) 
			{
				if (buffer.getStreamID() > 0) 
				{
					buffer.Stop();
				}
				SoundManager.GetInstance().m_SoundBuffer.remove(i);		
				i--;
			}

		}
	}

	public static int PlaySound(int soundId, double duration, float volume, float pitch, boolean isLoop)
	{
		// Each play first purges stale buffers, so old entries are dropped before a new one is
		// added.
		PurgeSoundBuffer();
		SoundBuffer newBuffer = new SoundBuffer();
		newBuffer.init(soundId, volume, pitch, isLoop ? -1:0, duration);		
		newBuffer.setLastPlayTime(System.currentTimeMillis());
		if (SoundManager.GetInstance().m_SoundBuffer == null)
		{
			SoundManager.GetInstance().m_SoundBuffer = new Vector<SoundBuffer>();
		}

		SoundManager.GetInstance().m_iNextBufferID++;
		newBuffer.setUid(SoundManager.GetInstance().m_iNextBufferID);
		SoundManager.GetInstance().RequestFocus();
		newBuffer.Play();
		SoundManager.GetInstance().m_SoundBuffer.add(newBuffer);		
		// The uid is returned even when no stream started yet, since the buffer waits in the list
		// for onOOILoadComplete.
		return newBuffer.getUid();
	}

	public static void PauseAllSounds() {
	}

	public static void ResumeAllSounds() {
	}

	public static void SetPitch(int uid, float pitch) 
	{
		SoundBuffer buffer = FindSoundBufferForUID(uid);
		if (buffer != null)	
		{
			buffer.setPitch(pitch);			
		}
	}

	public static void SetVolume(int uid, float volume) 
	{
		SoundBuffer buffer = FindSoundBufferForUID(uid);
		if (buffer != null)	
		{
			buffer.setVolume(volume);	
		}	
	}

	public static float GetVolume(int uid) 
	{				
		SoundBuffer buffer = FindSoundBufferForUID(uid);
		if (buffer == null)	
		{
			return -1.0f;
		}
		return buffer.getVolume();		
	}

	public static float GetPitch(int uid) 
	{			
		SoundBuffer buffer = FindSoundBufferForUID(uid);
		if (buffer == null)	
		{
			return -1.0f;
		}
		return buffer.getPitch();	
	}

	/**
	 * The stopped buffer stays listed with repeat 0 until a later PlaySound purges it, ten seconds
	 * after its last play.
	 */
	public static void StopSound(int uid) {
		SoundBuffer buffer = FindSoundBufferForUID(uid);
		if (buffer != null) {
			buffer.Stop();
			SoundManager.GetInstance().AbandonFocus();
		}
	}

	/**
	 * Only an unpaused buffer is paused, and ResumeSound only resumes a paused one; paused buffers
	 * are kept from purging.
	 */
	public static void PauseSound(int uid) {
		SoundBuffer buffer = FindSoundBufferForUID(uid);
		if (buffer != null) {
			if (buffer.paused == false) {
				buffer.Pause();
			}
		}
	}

	public static void ResumeSound(int uid) {
		SoundBuffer buffer = FindSoundBufferForUID(uid);
		if (buffer != null) {
			if (buffer.paused == true) {
				buffer.Resume();
			}
		}
	}

	/**
	 * Buffers are stopped and dropped before unload so none keep the unloaded sample id.
	 */
	public static void RemoveSound(int id) {
		removeStreamsForSound(id);
		SoundManager.GetInstance().m_SoundPool.unload(id);
	}

	public static void StopAllSounds() {
	}

	protected void RequestFocus()
	{
		
	}
	
	protected void AbandonFocus()
	{
	
	}


	/**
	 * Starts every buffer of this sample that was requested before it loaded. Status is not
	 * checked. On the polling path this runs on the checker thread, so the walk holds the lock
	 * under which the game thread purges and removes buffers.
	 */
	@Override
	public void onOOILoadComplete(SoundPoolOOI7 soundPool, int soundId, int status) 
	{
		synchronized (SoundManager.class) {
			if (SoundManager.GetInstance().m_SoundBuffer == null) return;
			for(int i = 0; i < SoundManager.GetInstance().m_SoundBuffer.size(); i++) 
			{
				SoundBuffer newBuffer = SoundManager.GetInstance().m_SoundBuffer.elementAt(i);
				// A stream id of 0 or less marks a buffer with no stream, such as one whose Play
				// ran before the sample loaded.
				if ((newBuffer.getStreamID() <= 0) && newBuffer.getSoundID() == soundId) {
					SoundManager.GetInstance().RequestFocus();
					newBuffer.Play();
				}
			}
		}
	}


}
