/*
 * Declares the contract for a host's network status bar: hold and return a NetworkStatus, load its
 * icon images, and refresh its display.
 */
package com.melbevan.fdt.hmi.core.application;

import com.melbevan.fdt.hmi.core.network.NetworkStatus;

import java.util.Vector;

import org.eclipse.swt.graphics.Image;

public interface HmiApplicationHostNetworkStatusBar
{
	public void updateNetworkStatus(NetworkStatus status);
	
	public void loadNetworkStatusImages(Vector<Image> networkStatusImages);

	public void refreshNetworkStatus();
	
	public NetworkStatus getNetworkStatus();
	
}
