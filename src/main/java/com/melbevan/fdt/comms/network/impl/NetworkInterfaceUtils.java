/*
 * Builds NetworkInterface objects for the functional modules found in the vehicle's current
 * topology, and resolves a single one from an MDX PLL XPath. The topology's DID node set feeds two
 * maps. The first is keyed by NetworkInterfaceKey and holds every complete tester access interface
 * of every node. The second is keyed by node address and holds only the first interface of nodes
 * that have responses. resolveNetworkInterface picks a route from the vehicle and the form of the
 * XPath, then either delegates to MdxNetworkInterfaceUtil or rebuilds one of these maps and looks
 * up an address or key, and it never returns null.
 */
package com.melbevan.fdt.comms.network.impl;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.impl.network.factory.givis.GivisNetworkInterfaceFactoryImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.core.impl.network.factory.mdx.MdxNetworkInterfaceUtil;
import com.melbevan.etis.runtime.services.vehicle.comms.core.network.NetworkInterface;
import com.melbevan.etis.runtime.services.vehicle.comms.core.network.factory.NetworkInterfaceFactoryException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.network.factory.givis.GivisNetworkInterfaceFactory;
import com.melbevan.etis.vehicle.beans.B420VehicleUtilities;
import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.NodeResponse;
import com.melbevan.service.vehicle.topology.node.TesterAccessInterface;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NetworkInterfaceUtils {
  private static final Logger LOGGER = LoggerFactory.getLogger(NetworkInterfaceUtils.class);

  private NetworkInterfaceUtils() {
  }

  /**
   * Build up a view of all functional module (vs HV GIVIS tool) {@link NetworkInterface}s from the current vehicle
   * topology.
   * <p>
   * This uses the {@link GivisNetworkInterfaceFactory} for building the interfaces.
   */
  static Map<NetworkInterfaceKey, NetworkInterface> getCDLNetworkInterfaceMap(final Vehicle vehicle) throws FordEtisRuntimeException {
    // The map is built fresh on every call and nothing is kept between calls, so each result
    // reflects the topology at that moment.
    final Map<NetworkInterfaceKey, NetworkInterface> cdlNetworkInterfaceMap = new HashMap<NetworkInterfaceKey, NetworkInterface>();
    final GivisNetworkInterfaceFactory factory = GivisNetworkInterfaceFactoryImpl.getInstance();

    // Each complete interface becomes its own entry, so a node on two networks yields two entries
    // with the same address and different network names. If two interfaces share both address and
    // network name, the later one overwrites the earlier.
    for (final NodeResponse didNode : NetworkInterfaceUtils.getVehicleDidList(vehicle)) {
      for (final TesterAccessInterface tai : didNode.getTesterAccessInterface()) {
        // An incomplete interface is logged and skipped without failing the map, whereas a factory
        // failure inside makeNetworkInterfaceOrFail aborts the whole build.
        if (isTesterAccessInterfaceComplete(tai)) {
          final int address = didNode.getNode().getAddress();
          final NetworkInterface ni = makeNetworkInterfaceOrFail(tai, factory, address);
          cdlNetworkInterfaceMap.put(
              new NetworkInterfaceKey(address, tai.getNetworkType().getGivisKey()),
              ni);
        } else {
          LOGGER.warn("Incomplete TesterAccessInterface found for node: " + didNode.getNode().getAddressAsString() + " : " + tai);
        }
      }
    }

    // The anonymous object defers building the dump: SLF4J calls toString on an argument only when
    // trace logging is enabled, so the loop costs nothing otherwise.
    LOGGER.trace("{}", new Object() {
      @Override
      public String toString() {
        final StringBuilder sb = new StringBuilder("cdlNetworkInterfaceMap");
        sb.append('\n');
        for (final Map.Entry<NetworkInterfaceKey, NetworkInterface> entry : cdlNetworkInterfaceMap.entrySet()) {
          sb.append(entry.getKey());
          sb.append('=');
          sb.append(entry.getValue());
          sb.append('\n');
        }
        return sb.toString();
      }
    });

    return cdlNetworkInterfaceMap;
  }

  /**
   * An {@link NetworkInterface} object for each functional module that has sent at least 1 Custom DID responses . Data
   * for each is fetched from the current vehicle topology.
   * <p>
   * This uses the {@link GivisNetworkInterfaceFactory} for building the interfaces.
   */
  static Map<Integer, NetworkInterface> getCDLRespondedNetworkInterfaceMap(final Vehicle vehicle) throws FordEtisRuntimeException {
    final Map<Integer, NetworkInterface> cdlRespondedNetworkInterfaceMap = new HashMap<Integer, NetworkInterface>();
    final GivisNetworkInterfaceFactory factory = GivisNetworkInterfaceFactoryImpl.getInstance();

    for (final NodeResponse didNode : NetworkInterfaceUtils.getVehicleDidList(vehicle)) {
      // Only nodes that have returned responses qualify. A node whose interface list is null or
      // empty is skipped without a warning.
      if (didNode.hasResponses()) {
        final List<TesterAccessInterface> testerAccessInterfaceList = didNode.getTesterAccessInterface();
        if (testerAccessInterfaceList != null && !testerAccessInterfaceList.isEmpty()) {
          // Only the first listed interface is used, so this map holds at most one interface per
          // address even when a node sits on several networks.
          final TesterAccessInterface tai = testerAccessInterfaceList.get(0);
          if (isTesterAccessInterfaceComplete(tai)) {
            final NetworkInterface ni = makeNetworkInterfaceOrFail(tai, factory, didNode.getNode().getAddress());
            // The int address is autoboxed to an Integer key, so lookups must pass an Integer of
            // the same value; a Long with the same number would not match.
            cdlRespondedNetworkInterfaceMap.put(didNode.getNode().getAddress(), ni);
          } else {
            LOGGER.warn("Incomplete TesterAccessInterface found for node: " + didNode.getNode().getAddressAsString() + " : " + tai);
          }
        }
      }
    }
    // Same deferred trace dump as for the keyed map above.
    LOGGER.trace("{}", new Object() {
      @Override
      public String toString() {
        final StringBuilder sb = new StringBuilder("cdlRespondedNetworkInterfaceMap");
        sb.append('\n');
        for (final Map.Entry<Integer, NetworkInterface> entry : cdlRespondedNetworkInterfaceMap.entrySet()) {
          sb.append(entry.getKey());
          sb.append('=');
          sb.append(entry.getValue());
          sb.append('\n');
        }
        return sb.toString();
      }
    });

    return cdlRespondedNetworkInterfaceMap;
  }

  /**
   * Turns a complete interface into the factory's arguments: network key, protocol name, data rate
   * times 1000 truncated to int (500.0 gives 500000, 0.0125 gives 12), DLC name and the
   * comma-joined pins. Callers check completeness first because each part is dereferenced here.
   * The factory's checked exception is wrapped together with the node and network for context.
   */
  private static NetworkInterface makeNetworkInterfaceOrFail(final TesterAccessInterface tai, final GivisNetworkInterfaceFactory factory, final int nodeAddress)
      throws FordEtisRuntimeException {
    final String networkName = tai.getNetworkType().getGivisKey();
    try {
      return factory
          .newNetworkInterface(
              networkName,
              tai.getNetworkProtocol().getName(),
              // scale the data rate by 1000 to an integer
              (int) (tai.getNetworkDataRate() * 1000.0),
              tai.getDLCName().getName(),
              makeNetworkPinsString(tai.getPins()));
    } catch (final NetworkInterfaceFactoryException nife) {
      throw new FordEtisRuntimeException("Exception creating NetworkInterface for node:  " + nodeAddress + " network: " + networkName + " message: " + nife.getMessage(),
          nife);
    }
  }

  /**
   * Wraps the topology's checked exception so that both map builders fail with the runtime
   * exception type they already declare.
   */
  private static Set<NodeResponse> getVehicleDidList(final Vehicle vehicle) throws FordEtisRuntimeException {
    try {
      return vehicle.getTopology().getCurrentDidList();
    } catch (TopologyDataException e) {
      throw new FordEtisRuntimeException("Cannot access VehicleTopology, unable to popluate NetworkInterface map", e);
    }
  }

  /** Checks that all network details needed to build a NetworkInterface are present. */
  static boolean isTesterAccessInterfaceComplete(final TesterAccessInterface tai) {
    // A null interface just counts as incomplete rather than raising an error.
    if (null == tai) {
      return false;
    }

    // The && chain short-circuits, so the rate comparison and the pins isEmpty call only run once
    // every part is known to be non-null. A zero or negative rate, or an empty pin set, also
    // counts as incomplete.
    return  allNonNull(
        tai.getNetworkType(),
            tai.getNetworkProtocol(),
            tai.getNetworkDataRate(),
            tai.getDLCName(),
            tai.getPins())
        && tai.getNetworkDataRate() > 0
        && !tai.getPins().isEmpty();
  }

  /** Checks to see if all objects are non-null. */
  private static boolean allNonNull(final Object... objects) {
    // Stops at the first null; called with no arguments it returns true.
    for (final Object object : objects) {
      if (null == object) {
        return false;
      }
    }
    return true;
  }

  /** Joins the pins into a comma separated list. */
  static String makeNetworkPinsString(final Set<Integer> pins) {
    // Null or empty pins give an empty string. Otherwise, pins iterated as 6 then 14 give "6,14",
    // in the set's own iteration order.
    final StringBuilder pinsBuilder = new StringBuilder("");
    if (null != pins) {
      for (final Iterator<Integer> iterator = pins.iterator(); iterator.hasNext(); ) {
        // The cast unboxes each Integer, so the set's elements must be non-null.
        pinsBuilder.append((int) iterator.next());
        // no trailing comma after the last pin
        if (iterator.hasNext()) {
          pinsBuilder.append(',');
        }
      }
    }
    return pinsBuilder.toString();
  }


  /**
   * Resolve a {@link NetworkInterface} based on the content of a MDX PLL XPath expression.
   * <p>
   * This can resolve based on VehicleId, name, or physical address.
   *
   * @throws FordEtisRuntimeException
   *           runtime problems
   */
  public static NetworkInterface resolveNetworkInterface(final Vehicle vehicle, final URI mdxUri, final String mdxXpathPLL)
      throws FordEtisRuntimeException {
    LOGGER.debug("Resolving Network Interface; MDX={}, PLL XPath={}", mdxUri, mdxXpathPLL);

    // This runs before any branch, so no route below ever sees a null vehicle.
    ensureVehicleAvailable(vehicle);

    final NetworkInterface networkInterface;

    // Branch order decides the route. A B420 vehicle always resolves straight from the MDX
    // whatever the XPath form. The name check runs before the name-and-address check, so an XPath
    // that satisfies both takes the name route.
    if (isB420(vehicle)) {
      LOGGER.debug("Resolving for B420.");
      networkInterface = MdxNetworkInterfaceUtil.newNetworkInterface(mdxUri, mdxXpathPLL);
    } else if (isByID(mdxXpathPLL)) {
      LOGGER.debug("VEHICLEID MDX PLL ID based network interface.");
      networkInterface = MdxNetworkInterfaceUtil.newNetworkInterface(mdxUri, mdxXpathPLL);
    } else if (isByName(mdxXpathPLL)) {
      LOGGER.debug("MDX PLL NAME based network interface.");
      // The module's physical address is read from the MDX and narrowed to int, so the boxed key
      // matches the Integer keys of the responded map. No network name takes part in this lookup.
      final Integer moduleAddress = (int) MdxNetworkInterfaceUtil.resolveMdxPhysicalAndLinkLayer(mdxUri, mdxXpathPLL).getPhysicalAddress();
      // Yields null when no responding node has that address, which the check below turns into an
      // exception.
      networkInterface = getCDLRespondedNetworkInterfaceMap(vehicle).get(moduleAddress);
    } else if (isByNameAndAddress(mdxXpathPLL)) {
      LOGGER.debug("VEHICLEID MDX PLL NAME and PHYSICAL_ADDRESS based network interface.");
      final Integer moduleAddress = MdxNetworkInterfaceUtil.getMdxPllXPathPhysicalAddress(mdxXpathPLL);
      final String networkName = MdxNetworkInterfaceUtil.getMdxPllXPathName(mdxXpathPLL);
      final NetworkInterfaceKey key = new NetworkInterfaceKey(moduleAddress, networkName);
      // Uses the full map, so the module need not have responded, but it must have a complete
      // interface on exactly that network name.
      networkInterface = getCDLNetworkInterfaceMap(vehicle).get(key);
    } else if (isByAddress(mdxXpathPLL)) {
      LOGGER.debug("Module address based network interface.");
      final Integer moduleAddress = MdxNetworkInterfaceUtil.getMdxPllXPathPhysicalAddress(mdxXpathPLL);
      // Same responded-only map as the name route, but here the address comes straight from the
      // XPath text.
      networkInterface = getCDLRespondedNetworkInterfaceMap(vehicle).get(moduleAddress);
    } else {
      // Any XPath matching none of the recognised forms is rejected here rather than producing a
      // null.
      final String string = "Unable to resolve a Network Interface from unknown formatted MDX PLL XPath; MDX=" + mdxUri + ", PLL XPath=" + mdxXpathPLL;
      LOGGER.error(string);
      throw new NetworkInterfaceFactoryException(string);
    }

    // This check covers every branch, including the two MDX ones, so the method never returns
    // null.
    if (networkInterface == null) {
      final String string = "Unable to resolve a Network Interface; MDX=" + mdxUri + ", PLL XPath=" + mdxXpathPLL;
      LOGGER.error(string);
      throw new NetworkInterfaceFactoryException(string);
    }

    return networkInterface;
  }

  /**
   * Throws while no vehicle has been identified; a non-null vehicle passes silently.
   */
  static void ensureVehicleAvailable(final Vehicle vehicle) throws NetworkInterfaceFactoryException {
    if (null == vehicle) {
      final String string = "Vehicle has yet to be identified (no Vehicle Model available)!";
      LOGGER.error(string);
      throw new NetworkInterfaceFactoryException(string);
    }
  }

  static boolean isByAddress(final String mdxXpathPLL) {
    return MdxNetworkInterfaceUtil.isMdxPllXPathByAddress(mdxXpathPLL);
  }

  static boolean isByNameAndAddress(final String mdxXpathPLL) {
    return MdxNetworkInterfaceUtil.isMdxPllXPathByNameAndAddress(mdxXpathPLL);
  }

  static boolean isByName(final String mdxXpathPLL) {
    return MdxNetworkInterfaceUtil.isMdxPllXPathByName(mdxXpathPLL);
  }

  static boolean isByID(final String mdxXpathPLL) {
    return MdxNetworkInterfaceUtil.isMdxPllXPathByID(mdxXpathPLL);
  }

  static boolean isB420(final Vehicle vehicle) {
    return B420VehicleUtilities.isB420(vehicle);
  }

}
