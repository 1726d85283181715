/*
 * Callback that receives a pool and sample id when a sample finishes loading.
 */
package com.calvotor.monkeyball.audio;

public interface OnLoadCompleteListenerOOI 
{
	public void onOOILoadComplete(SoundPoolOOI7 soundPool, int sampleId, int status);
}
