package com.melbevan.fdt.hmi.network;

import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Network test results of a single ECU, mapped to and from JSON.
 *
 */
public class NetworkTestData implements Comparable<NetworkTestData> {
	
	/**
	 * The info tied to an individual network test
	 */
	private List<NetworkInfoType> networkInfo;
	
	/**
	 * The name of the tested ECU.
	 */
	private String ecuName;

	/**
	 * Gets ths list of network info
	 * @return The list of network info
	 */
	public List<NetworkInfoType> getNetworkInfoType() {
		// Jackson names properties from the getters, so this list is written under
		// "networkInfoType" rather than the field name.
		return networkInfo;
	}

	/**
	 * Sets the list of network info
	 * @param networkInfo The list of network info
	 */
	public void setNetworkInfoType(List<NetworkInfoType> networkInfo) {
		this.networkInfo = networkInfo;
	}

	/**
	 * Get the ECU Name
	 * @return The ECU Name
	 */
	public String getECUName() {
		// Jackson lowercases the leading capitals of the getter name, so "getECUName" gives the
		// JSON key "ecuname".
		return ecuName;
	}

	/**
	 * Set the ECU Name
	 * @param ecuName The ECU Name
	 */
	public void setECUName(String ecuName) {
		this.ecuName = ecuName;
	}
	
	/**
	 * Default constructor for bean
	 */
	public NetworkTestData() {}

    /**
     * Creates test data with the given values.
     * 
     * @param networkInfo The network info
     * @param ecuName The ECU Name
     */
    public NetworkTestData(List<NetworkInfoType> networkInfo, String ecuName) {
        // Stores the caller's list itself, so later changes to that list show here.
        this.networkInfo = networkInfo;
        this.ecuName = ecuName;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(networkInfo).append(ecuName).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so instances of subclasses are never equal to
        // instances of this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        NetworkTestData networktd = (NetworkTestData) obj;
        return new EqualsBuilder().append(networkInfo, networktd.networkInfo)
                .append(ecuName, networktd.ecuName).isEquals();
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(NetworkTestData o) {
        return new CompareToBuilder().append(ecuName, o.ecuName)
                .append(hashCode(), o.hashCode()).toComparison();
    }
}
