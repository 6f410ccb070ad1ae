/*
 * Orders recording metadata by file name using String.compareTo, which is case-sensitive and
 * lexicographic, so "B.djson" sorts before "a.djson".
 */
package com.melbevan.fdt.hmi.datalogger.playback;

import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

import java.io.Serializable;
import java.util.Comparator;

public class RecordingMetadataComparator implements Comparator<RecordingMetadata>, Serializable{
	
	private static final long serialVersionUID = -7232368806453709498L;
	
	@Override
	public int compare(RecordingMetadata recording1, RecordingMetadata recording2) {
	
		String filename1= recording1.getRecordingFileName();
		String filename2= recording2.getRecordingFileName();
		
		return filename1.compareTo(filename2);
	}

}
