package com.melbevan.fdt.hmi.host;

/**
 * Listener interface for {@link SplashScreenEvent} objects. This listener is invoked at the start and end of the splash
 * screen, used for synchronisation of application start up and splash display.
 */
public interface SplashScreenListener
{
	/**
	 * Invoked when notifying that the splash screen has been shown.
	 * 
	 * @param event the {@link SplashScreenEvent} received by the listener
	 */
	void onSplashScreenShown(SplashScreenEvent event);

	/**
	 * Invoked once the splash screen has been displayed.
	 * 
	 * @param event the {@link SplashScreenEvent} received by the listener
	 */
	void onSplashScreenDoWork(SplashScreenEvent event);

	/**
	 * Invoked once the splash screen has closed.
	 * 
	 * @param event the {@link SplashScreenEvent} received by the listener
	 */
	void onSplashScreenClosed(SplashScreenEvent event);

}
