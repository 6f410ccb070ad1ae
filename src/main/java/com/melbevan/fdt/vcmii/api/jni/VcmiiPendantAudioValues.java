/*
 * Holds speaker control and frequency values, both set by setData with only their low 32 bits
 * kept, so -1 becomes 4294967295.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.PendantAudioValues;

public class VcmiiPendantAudioValues implements PendantAudioValues {

	public void setData(long speakerControl, long frequency) {
		this.speaker   = speakerControl & 0xFFFFFFFFL;
		this.frequency = frequency  & 0xFFFFFFFFL;
	}

	public long getSpeakerControl() {
		return speaker;
	}

	public long getFrequency() {
		return frequency;
	}
	
	private long speaker;
	private long frequency;
}
