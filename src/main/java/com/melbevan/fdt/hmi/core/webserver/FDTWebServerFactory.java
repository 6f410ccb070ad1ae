/*
 * Lazily creates a single JettyWebServer and returns that same instance on every later call.
 */
package com.melbevan.fdt.hmi.core.webserver;

public class FDTWebServerFactory {

	private static FDTWebServer server;

	/**
	 * Synchronized so two threads making the first call concurrently cannot each create a server.
	 */
	public synchronized static FDTWebServer getWebServer() {
		if (server == null) {
			server = new JettyWebServer();
		}
		return server;
	}
}
