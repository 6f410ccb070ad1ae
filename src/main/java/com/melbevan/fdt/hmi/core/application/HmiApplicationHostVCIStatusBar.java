/*
 * Declares what a host's VCI status bar offers: pushing VCI status updates, showing the VCI
 * manager, loading icons, and three in-progress flags that callers set and later read back.
 */
package com.melbevan.fdt.hmi.core.application;

import com.melbevan.fdt.hmi.core.vci.VciStatus;

import java.util.Vector;

import org.eclipse.swt.graphics.Image;

public interface HmiApplicationHostVCIStatusBar
{
	/**
	 * UpdateVCIStatus
	 * 
	 * @param newStatus
	 *            - The current state of the VCI
	 */
	public void updateVciStatus(VciStatus newStatus);

	/**
	 * showVciManager
	 * 
	 * displays the Vci Manager for the host.
	 */
	public void showVciManager();

	public String getVciDeviceStatus();

	public void loadIconsVCI(Vector<Image> vciIcons);

	public boolean getRefreshNetworkTestInProgress();

	public void setRefreshNetworkTestInProgress(boolean refreshNetworkTestInProgress);

	public boolean getReadVINInProgress();

	public void setReadVINInProgress(boolean readVinInProgress);

	public boolean getVehicleSelectionInProgress();

	public void setVehicleSelectionInProgress(boolean vehicleSelectionInProgress);

	/**
	 * Despite the getter-style name, this takes the visibility to apply and returns nothing; the
	 * boxed Boolean parameter allows null.
	 */
	public void isVisibleVciIcon(Boolean vciVisible);
	
}
