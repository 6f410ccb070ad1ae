package com.melbevan.fdt.services.vcmii;

/**
 * Read back by getPendantGetAudio. Volume and duration are not reported.
 */
public interface PendantAudioValues {

	/**
	 * 
	 * @return Speaker appointed 1 for left, 2 for right, 3 for both.
	 */
	public long getSpeakerControl(); 

	/**
	 * 
	 * @return Value of the appointed frequency speaker.
	 */
	public long getFrequency(); 

}
