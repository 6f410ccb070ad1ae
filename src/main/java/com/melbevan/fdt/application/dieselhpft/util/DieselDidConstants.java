/*
 * Holds ten package-private integer identifiers and hands them out, in declaration order, as one
 * shared list through a static getter.
 */
package com.melbevan.fdt.application.dieselhpft.util;

import java.util.Arrays;
import java.util.List;

public class DieselDidConstants {
	 static final int RPM_DID = 62476;
	 static final int RPM_DSD = 776;
	 static final int EXH_MODE_ACTIVE = 1550;
	 static final int ECT_DID = 62469;
	 static final int APP1_DID = 2324;
	 static final int RPM_DSD_ISC = 2414;
	 static final int EXH_SYS_REQ = 1549;
	 static final int APP_MODE = 2331;
	 static final int GEAR_CMD = 7698;
	 static final int AC_CLUTCH = 38913;
	
	/**
	 * Arrays.asList gives a fixed-size list, so add or remove throws
	 * UnsupportedOperationException.
	 */
	private static final List<Integer> DIDSTOREADWITHNRC22 = Arrays.asList(RPM_DID, RPM_DSD,EXH_MODE_ACTIVE, ECT_DID, APP1_DID,RPM_DSD_ISC, EXH_SYS_REQ, APP_MODE, GEAR_CMD, AC_CLUTCH);
	/**
	 * Returns the same instance each call, so callers share it.
	 */
	public static List<Integer> getDidsToReadWithNrc22() {
		return DIDSTOREADWITHNRC22;
	}
}
