package com.melbevan.fdt.hmi.network;

import java.util.List;

/**
 * One information type of a module in the network test: its name and its values.
 */
public class NetworkInfoType {

	private String infoName;
	private List<NetworkData> networkData;

	public String getInfoName() {
		return this.infoName;
	}

	public void setInfoName(String infoName) {
		this.infoName = infoName;
	}

	public List<NetworkData> getNetworkData() {
		return this.networkData;
	}

	public void setNetworkData(List<NetworkData> networkData) {
		this.networkData = networkData;
	}
}
