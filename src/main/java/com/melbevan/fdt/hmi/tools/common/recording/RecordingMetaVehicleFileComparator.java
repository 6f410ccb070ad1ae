/*
 * Sorts recordings with the private rank helper: compare orders recordings by bucket first, then
 * within a bucket by fields of the recording file name or by vehicle file date.
 */
package com.melbevan.fdt.hmi.tools.common.recording;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.otx.services.vehicle.file.VehicleFile;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public class RecordingMetaVehicleFileComparator implements Comparator<RecordingMetaVehicleFile>, Serializable {

	private static final long serialVersionUID = 4230869126145636026L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(RecordingMetaVehicleFile recording1, RecordingMetaVehicleFile recording2) {

		// Recordings with a metadata file name come first, then those with a vehicle file
		// (compared by date), then the rest.
		int rank1 = rank(recording1);
		int rank2 = rank(recording2);
		if (rank1 != rank2) {
			return Integer.compare(rank1, rank2);
		}
		if (rank1 == 0) {
			String vehicleFile1 = recording1.getMetaData().getRecordingFileName();
			String vehicleFile2 = recording2.getMetaData().getRecordingFileName();

			if (vehicleFile1 != null && vehicleFile2 != null) {
				// Names are split on underscores, and the second field decides, with the third as
				// tie-breaker; for example "a_2_5" against "a_2_7" ties on "2" and returns
				// negative because "5" precedes "7". Fields compare as strings, so "10" sorts
				// before "9", and each name needs at least two underscores.
				String[] value1 = vehicleFile1.split("_");
				String[] value2 = vehicleFile2.split("_");

				return value1[1].compareTo(value2[1]) == 0 ? value1[2].compareTo(value2[2])
						: value1[1].compareTo(value2[1]);
			}
		} else if (rank1 == 1) {
			VehicleFile vehicleFile1 = recording1.getVehicleFile();
			VehicleFile vehicleFile2 = recording2.getVehicleFile();
			if (vehicleFile1 != null && vehicleFile2 != null) {

				Date date1 = vehicleFile1.getVehicleFileId().getDate();
				Date date2 = vehicleFile2.getVehicleFileId().getDate();
				// Dates compare chronologically, so older vehicle files sort first.
				return date1.compareTo(date2);
			}
		}

		// Recordings lacking both a file name and a vehicle file compare as equal.
		return 0;

	}

	/**
	 * The bucket is 0, 1 or 2, and Integer.compare puts lower buckets earlier.
	 */
	private static int rank(RecordingMetaVehicleFile recording) {
		if (recording.getMetaData() != null && recording.getMetaData().getRecordingFileName() != null) {
			return 0;
		}
		return recording.getVehicleFile() != null ? 1 : 2;
	}

}
