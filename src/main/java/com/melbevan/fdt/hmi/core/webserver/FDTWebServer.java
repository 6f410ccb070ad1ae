package com.melbevan.fdt.hmi.core.webserver;

/**
 * Lifecycle contract for the embedded web server; callers get the shared instance from
 * FDTWebServerFactory.
 */
public interface FDTWebServer {
	/**
	 * Start the server
	 *
	 * @throws Exception
	 */
	public void start() throws Exception;

	/**
	 * Stop the server
	 *
	 * @throws Exception
	 */
	public void stop() throws Exception;

	/**
	 * @return true if the server has been started.
	 */
	public boolean isServerStarted();

	/**
	 * @return true if the server has been stopped.
	 */
	public boolean isServerStopped();
}
