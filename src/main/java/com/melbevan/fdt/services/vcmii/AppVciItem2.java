package com.melbevan.fdt.services.vcmii;

/**
 * VCI application entry from getAppsVci2. Version and date are decoded strings, and the licence
 * fields of AppVciItem are absent.
 */
public interface AppVciItem2 {
	/**
	 * Same values as AppVciItem; change both sets together.
	 */
	public static final long APP_AUTOSTART_YES = 1;
	public static final long APP_AUTOSTART_NO = 2;

	public static final long APP_STATE_IDLE = 1;
	public static final long APP_STATE_RUNNING = 2;
	public static final long APP_STATE_SUSPENDED = 3;

	public static final long APP_START = 1;
	public static final long APP_STOP = 2;

	/**
	 * 
	 * @return Handle used for accessing this application.
	 */
	public long getApp();

	/**
	 * 
	 * @return The name of the applicatoin
	 */
	public String getName();

	/**
	 * 
	 * @return Returns the Decoded string of the branch name
	 */
	public String getBranchName();

	/**
	 * 
	 * @return Returns the Decoded string of the application version
	 */
	public String getAppVersion();

	/**
	 * 
	 * @return Returns the decoded date of the version
	 */
	public String getAppDate();

	/**
	 * 
	 * @return This field indicates the state of the selected application.Gives information about the current state of
	 *         the application (Idle\Running\Suspended)
	 */
	public long getState();

}
