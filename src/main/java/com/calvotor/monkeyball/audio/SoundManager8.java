/*
 * Adds audio focus to SoundManager: RequestFocus asks the AudioManager for full gain on the music
 * stream and AbandonFocus gives it up. Focus changes are received, but no case acts on them.
 * InitSoundManager must run first, as it sets the AudioManager.
 */
package com.calvotor.monkeyball.audio;

import android.media.AudioManager;

public class SoundManager8 extends SoundManager implements AudioManager.OnAudioFocusChangeListener
{	

	@Override
	public void onAudioFocusChange(int focusChange) {		
		switch (android.os.Build.VERSION.SDK_INT)
		{
			case android.os.Build.VERSION_CODES.FROYO:
				break;
			case android.os.Build.VERSION_CODES.HONEYCOMB:
				break;
		}
	}


	@Override
	protected void AbandonFocus() {	
		m_pAudioManager.abandonAudioFocus(this);
	}


	@Override
	protected void RequestFocus()
	{
		m_pAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);		
	}	

}
