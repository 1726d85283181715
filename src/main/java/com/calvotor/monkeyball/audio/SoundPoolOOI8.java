/*
 * Registers itself as its own load-complete listener and forwards each finished sample load, with
 * its sample id and status, to m_ListenerCallback.
 */
package com.calvotor.monkeyball.audio;

import android.media.SoundPool;

public class SoundPoolOOI8 extends SoundPoolOOI7 implements SoundPool.OnLoadCompleteListener{

	//------------------------------------------------------------------------
	public SoundPoolOOI8(int maxStreams, int streamType, int srcQuality) {
		super(maxStreams, streamType, srcQuality, false);
		// Registering here covers loads started after construction.
		setOnLoadCompleteListener(this);
	}

	//------------------------------------------------------------------------
	// SoundPool.OnLoadCompleteListener callback
	@Override
	public void onLoadComplete(SoundPool pool, int sampleId, int status) {
		// Passes this object instead of the pool argument.
		m_ListenerCallback.onOOILoadComplete(this, sampleId, status);
	}

}
