package com.melbevan.fdt.services.vcmii;

/**
 * This struct contains information about the VCI application being queried.
 * 
 */
public interface AppStatus {
	/**
	 * Values of getStatus. REP_STARTING and REP_IN_PROCESS mean keep polling installGetStatus with
	 * getHandle. REP_COMPLETE and REP_ERROR end the request, and getErrorNumber only carries
	 * meaning after REP_ERROR.
	 */
	public static final long REP_STARTING = 1;
	public static final long REP_IN_PROCESS = 2;
	public static final long REP_COMPLETE = 3;
	public static final long REP_ERROR = 4;

	/**
	 * 
	 * @return Handle used for accessing install or uninstall information, this is for external user application use
	 *         only
	 */
	public long getHandle();

	/**
	 * 
	 * @return State of the install/uninstall request can be one of REP_STARTING/REP_IN_PROCESS/REP_COMPLETE/REP_ERROR
	 */
	public long getStatus(); 

	/**
	 * 
	 * @return If veatStatus is REP_ERROR the error number is the value of the ERROR during process.
	 */
	public int getErrorNumber();

	/**
	 * 
	 * @return Tells what component is being installed
	 */
	public long getComponentNumber(); 

	/**
	 * 
	 * @return Number of components being installed if 0 means that only one is being installed.
	 */
	public long getTotalNumberOfComponents(); 

	/**
	 * 
	 * @return Time out of each component (App.exe, table, etc.) Tells how much time each component for the application
	 *         has to complete once requested.
	 */
	public long getComponentTimeout(); 

	/**
	 * 
	 * @return Installation over all time out.
	 */
	public long getTotalTimeout(); 

	/**
	 * 
	 * @return The application name
	 */
	public String getName(); 

}
