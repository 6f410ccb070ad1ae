/*
 * Holds the string constants for the device runtime: Windows registry base keys, device ID and
 * display-name strings, the fixed absolute paths of three runtime libraries and a relative log
 * file name. VcmiiDeviceManager implements this interface so it can use these constants
 * unqualified.
 */
package com.melbevan.fdt.services.vcmii.dflt;

public interface ClassPathConstants {

	/**
	 * The two keys differ only by the Wow6432Node segment, and each ends with a backslash so a
	 * subkey name can be appended directly.
	 */
	public static final String J2534_REG_BASE = "HKEY_LOCAL_MACHINE\\SOFTWARE\\PassThruSupport.04.04\\";

	public static final String J2534_64_REG_BASE = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\PassThruSupport.04.04\\";

	public static final String VCM_II_ID = "Bosch - Ford-VCM-II";

	public static final String VCM_III_ID = "Bosch - VCM3";

	public static final String NG_VMM_ID = "Bosch - VCMM";

	public static final String FORD_VCM_II_BRAND_NAME = "Ford VCM II";

	public static final String FORD_VCM_III_BRAND_NAME = "Ford VCM III";

	public static final String FORD_NG_VMM_BRAND_NAME = "Ford VCMM";

	public static final String TERADYNE_GNA600 = "Teradyne - GNA600";

	/**
	 * Location of VTX file
	 */

	public static final String FILEPATH_VCMII = "C:\\Program Files (x86)\\Bosch\\VTX-VCI\\VCI Software (Ford)\\Dynamic Link Libraries\\BVTX-VCI-RT.dll";

	/**
	 * Location of VTX file
	 */

	public static final String FILEPATH_VCMM = "C:\\Program Files (x86)\\Bosch\\VTX-VCI\\VCI Software (Ford-VCMM)\\Dynamic Link Libraries\\BVTX-VCI-RT.dll";

	/**
	 * Location of VTX file
	 */

	public static final String FILEPATH_VCMIII = "C:\\Program Files (x86)\\Bosch\\VTX-VCI\\VCI Software (Ford-VCM3)\\Dynamic Link Libraries\\BVTX-VCI-RT.dll";

	/**
	 * Location of VTX Log File
	 */

	public static final String LOG_LOC = ".\\VcmiiRuntime.log";

}
