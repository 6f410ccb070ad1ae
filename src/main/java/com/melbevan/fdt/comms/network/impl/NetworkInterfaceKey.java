/*
 * Immutable key that pairs a node address with a network name, so built NetworkInterface objects
 * can be found in hash maps. Equality and the hash code both cover the two fields, and either
 * field may be null.
 */
package com.melbevan.fdt.comms.network.impl;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * Utility key object for NetworkInterface access, for NetworkInterface
 * creation using the GivisNetworkInterfaceFactory.
 *
 */
public final class NetworkInterfaceKey {
  private final Integer nodeAddress;
  private final String networkName;

  public NetworkInterfaceKey(final Integer nodeAddress, final String networkName) {
    this.nodeAddress = nodeAddress;
    this.networkName = networkName;
  }

  /**
   * Combines both fields with the usual multiplier of 31, and a null field counts as 0. For
   * example, two null fields give 31 * (31 * 1 + 0) + 0 = 961. This must stay consistent with
   * equals.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((networkName == null) ? 0 : networkName.hashCode());
    result = prime * result + ((nodeAddress == null) ? 0 : nodeAddress.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null) {
      return false;
    } else if (getClass() != obj.getClass()) {
      return false;
    } else {
      final NetworkInterfaceKey other = (NetworkInterfaceKey) obj;
      // Two keys are equal only when both the network name and the node address match, with two
      // nulls counting as a match.
      return new EqualsBuilder().append(networkName, other.networkName).append(nodeAddress, other.nodeAddress).isEquals();
    }
  }

  public Integer getNodeAddress() {
    return nodeAddress;
  }

  public String getNetworkName() {
    return networkName;
  }

  @Override
  public String toString() {
    return "NetworkInterfaceKey [networkName=" + networkName + ", nodeAddress=" + nodeAddress + "]";
  }
}
