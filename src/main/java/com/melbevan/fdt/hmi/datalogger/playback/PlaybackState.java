/*
 * Names the phases of recording playback, from unloaded and loading through paused, playing and
 * seeking.
 */
package com.melbevan.fdt.hmi.datalogger.playback;

public enum PlaybackState {
	UNLOADED,
	LOADING,
	PAUSED_BEGINNING,
	PAUSED,
	PAUSED_END,
	PLAYING_FORWARDS,
	PLAYING_FORWARDS_TWICE,
	PLAYING_BACKWARDS,
	PLAYING_BACKWARDS_TWICE,
	SEEKING

}
