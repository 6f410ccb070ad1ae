/*
 * Contract for a playback command bar: create it and show a recording's name and path.
 */
package com.melbevan.fdt.hmi.tools.common.playback;

public interface PlaybackCommandBar {

	void create();

	void setRecordingName(String recordingName, String  recordingPath);

}
