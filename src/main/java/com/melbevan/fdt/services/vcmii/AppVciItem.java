package com.melbevan.fdt.services.vcmii;

/**
 * This struct contains information about the VCI application being queried.
 * 
 */
public interface AppVciItem {
	/**
	 * Autostart codes, numbered from 1. AppVciItem2 declares the same values, so keep the two
	 * interfaces in step.
	 */
	public static final long APP_AUTOSTART_YES = 1;
	public static final long APP_AUTOSTART_NO = 2;

	/**
	 * Values returned by getState: 1 Idle, 2 Running, 3 Suspended. These share numbers with the
	 * action codes below, so never mix a state with an action.
	 */
	public static final long APP_STATE_IDLE = 1;
	public static final long APP_STATE_RUNNING = 2;
	public static final long APP_STATE_SUSPENDED = 3;

	/**
	 * Action codes, kept apart from the state codes above. APP_START and APP_STATE_IDLE are both
	 * 1, so a mixed-up comparison still compiles and misbehaves silently.
	 */
	public static final long APP_START = 1;
	public static final long APP_STOP = 2;

	/**
	 * 
	 * @return Handle used for accessing this application
	 */
	public long getApp(); 

	/**
	 * 
	 * @return The name of the application
	 */
	public String getName(); 

	/**
	 * 
	 * @return The application version
	 */
	public long getAppVersion(); 

	/**
	 * 
	 * @return The application date
	 */
	public long getAppDate(); 

	/**
	 * 
	 * @return This field indicates the state of the selected application. It gives information about the current state
	 *         of the application and can be one of the following: Idle\Running\Suspended
	 */
	public long getState(); 

	/**
	 * 
	 * @return Time related information of the selected license.
	 */
	public String getLicense(); 

	/**
	 * 
	 * @return Main information of this field is whether the application license has expired or not. How is expressed
	 *         depends on the type of license. If license is time based it will indicate the current state as Expired\Not
	 *         Activated\ Activated\ Enabled\Disabled. If License type is trial, it will express the state as Trial. If
	 *         the license type is permanent or no license related information is received it will express the state as
	 *         Disabled
	 */
	public long getLicenseState(); 

	/**
	 * 
	 * @return This field will show the information depending on the license type. If license type is time based, this
	 *         field will be set to ‘0 until the license is activated. When the Gas Gauge is activated we set this value
	 *         back to 0. If license is Trial based, this value is set when we receive that information. If license type
	 *         is permanent we will show value ‘0.
	 */
	public long getDaysRemaining(); 

	/**
	 * 
	 * @return This field will show the information depending on the license type. If license type is trial based, this
	 *         field will be set to ‘0 until the license is activated. When the Gas Gauge is activated we set this value
	 *         back to 0.
	 */
	public int getTimesRemaining(); 

}
