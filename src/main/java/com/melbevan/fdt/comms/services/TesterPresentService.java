package com.melbevan.fdt.comms.services;

import com.melbevan.etis.runtime.apps.otx.core.SharedLibrary;
import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.AddressingScheme;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt.TesterPresent;
import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.otx.api.complextool.NodeInfoService;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.NetworkType;
import com.melbevan.service.vehicle.topology.node.NodeResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that keeps functionally addressed TesterPresent messages running on up to two lookup
 * nodes (HS1 and HS2) of the current vehicle. All node, factory and service state is rebuilt
 * whenever the vehicle is updated.
 */
public class TesterPresentService {

	private static final Logger LOG = LoggerFactory.getLogger(TesterPresentService.class);

	private static TesterPresentService instance;
	private Vehicle vehicle = null;
	private int hs1Node = 0;
	private int hs2Node = 0;
	protected NodeInfoService nodeInfoService;

	private List<TesterPresent> testerPresentServices = new ArrayList<>();
	private List<ServiceFactory> serviceFactories = new ArrayList<>();

	protected CommandInvoker commandInvoker;
	private boolean testerPresentStarted;
	/**
	 * These two fields are static and shared. They are read only while lookup nodes are
	 * determined, so they take effect on the next updateVehicle.
	 */
	private static boolean useFunctionalHandling = false;
	private static Module selectedModule = null;

	/**
	 * @param nodeInfoService the NodeInfoService used to create the service
	 *                        factories for the lookup nodes
	 * @param commandInvoker  the invoker used to fetch the current vehicle
	 */
	protected TesterPresentService(final NodeInfoService nodeInfoService, CommandInvoker commandInvoker) {
		LOG.info("The tester presenter node info serviced is :::::      " + nodeInfoService);
		this.nodeInfoService = nodeInfoService;
		this.commandInvoker = commandInvoker;
	}

	public static synchronized TesterPresentService getInstance() {
		return instance;
	}

	/**
	 * Any previous instance is replaced without close() being called on it.
	 */
	public static void createInstance(final NodeInfoService nodeInfoService, CommandInvoker commandInvoker) {
			instance = new TesterPresentService(nodeInfoService,commandInvoker);
	}

	/**
	 * If fetching the vehicle fails, the error is only logged, and the existing vehicle, factories
	 * and services stay as they were.
	 */
	public void updateCurrentVehicle() {
		try {
			final VehicleData vehicleData = commandInvoker.invoke(new GetVehicleData());
			updateVehicle(vehicleData.getVehicle());
		} catch (CommandInvokerException | VehicleServiceException ex) {
			LOG.error(ex.getMessage(), ex);
		}
	}

	public void updateVehicle(Vehicle vehicle) {
		try {
			// close() sets vehicle to null, so the new vehicle must be assigned after this call.
			// clear() acts on the static instance, not necessarily on this object.
			clear();
			this.vehicle = vehicle;
			determineLookupNodesAndCreateServiceFactories();
			LOG.info("Number of functional serviceFactories created :{}", serviceFactories.size());
		} catch (TopologyDataException ex) {
			LOG.error(ex.getMessage(), ex);
			// Closes factories created before the topology failure, so no partial set remains.
			clear();
		}
	}

	/**
	 * Creates a TesterPresent service for all service factories
	 * 
	 */
	private void createTesterPresentServices() {
		// A factory that cannot supply TesterPresent is skipped, so this list may be shorter than
		// serviceFactories, or empty.
		for (ServiceFactory serviceFactory : serviceFactories) {
			try {
				testerPresentServices.add(serviceFactory.getService(TesterPresent.class));
			} catch (Exception ignore) {
				LOG.debug(ignore.getMessage(), ignore);
			}
		}
		LOG.info("Functional testerPresentServices : {}", testerPresentServices.size());
	}

	/**
	 * Creates a functional serviceFactory for this nodeAddress
	 * 
	 * @param nodeAddress The node address upon which a functional tester present
	 *                    will be sent
	 */
	private boolean createServiceFactory(int nodeAddress) {
		try {
			// On failure the caller gets false and must not record nodeAddress as a lookup node.
			final ServiceFactory serviceFactory = nodeInfoService.getServiceFactory(nodeAddress, getAddressingScheme());
			serviceFactories.add(serviceFactory);
			LOG.info("Functional Service factory created for : {}", nodeAddress);
			return true;
		} catch (Exception ex) {
			LOG.error(ex.getMessage(), ex);
		}
		return false;
	}

	/**
	 * Closes the singleton instance, if one exists.
	 */
	public static void clear() {
		if (instance != null) {
			instance.close();
		}
	}

	/**
	 * This closes all the current service factories and clears the local vehicle
	 */
	protected void close() {
		// Zero means "not found yet", so resetting these lets the next lookup search again.
		hs1Node = 0;
		hs2Node = 0;
		// Each close failure is logged and ignored so the remaining factories are still closed.
		for (ServiceFactory factory : serviceFactories) {
			if (factory != null) {
				try {
					factory.close();
				} catch (VciDeviceException ex) {
					LOG.debug(ex.getMessage(), ex);
				}
			}
		}
		serviceFactories.clear();
		testerPresentServices.clear();
		testerPresentStarted = false;
		vehicle = null;
	}

	/**
	 * The default addressing scheme to be used by Service Factories and their
	 * Services
	 *
	 * @return AddressingScheme.FUNCTIONAL
	 */
	protected AddressingScheme getAddressingScheme() {
		return AddressingScheme.FUNCTIONAL;
	}

	/**
	 * Determines the HS1 and HS2 lookup node for the vehicle
	 * 
	 * @return an int[]{hs1, hs2}
	 * @throws TopologyDataException when the topology data cannot be obtained
	 *                               from a loaded vehicle
	 */
	private int[] determineLookupNodesAndCreateServiceFactories() throws TopologyDataException {
		final Set<NodeResponse> currentNodeResponses = vehicle.getTopology().getCurrentDidList();
		for (NodeResponse currentNodeResponse : currentNodeResponses) {
			final Set<NetworkType> nodeNetworks = currentNodeResponse.getNode().getNetworks();
			// Only nodes whose specification category name contains "GGDS" are used as lookup
			// nodes.
			if (currentNodeResponse.getNode().getSpecificationCat().name().contains("GGDS")) {
				// With functional handling on and a module selected, HS1 uses that module's
				// address. Otherwise it uses the fixed address 2016.
				if (hs1Node == 0) {
					int hs1Address;
					if(sendFunctionalRequest() && selectedModule != null){
						hs1Address = selectedModule.getNodeAddress();
					}else{
					       hs1Address = 2016;
					}
					if (createServiceFactory(hs1Address)) {
						hs1Node = hs1Address;
					}
				}
				// Reference the first ggds node with an HS2 link as the lookup node
				if (hs2Node == 0 && (nodeNetworks.contains(NetworkType.HS2)
						|| nodeNetworks.contains(NetworkType.MS_CAN))) {
					// hs2Node is set only if a factory was created, so a later GGDS node on HS2 or
					// MS_CAN can still be tried.
					if (createServiceFactory(currentNodeResponse.getNode().getAddress())) {
						hs2Node = currentNodeResponse.getNode().getAddress();
					}
				}
			}

			// If no GGDS node links to HS2 or MS_CAN, every node is scanned and hs2Node stays 0.
			if (hs1Node != 0 && hs2Node != 0) {
				break;
			}
		}
		LOG.info("Functional lookup nodes used for HS1 : {}, and HS2 : {}", hs1Node, hs2Node);
		// The returned values are the same as the fields. Zero means no lookup node was found.
		return new int[] { hs1Node, hs2Node };
	}

	/**
	 * This will start the TesterPresent on all service factories with an interval
	 * of 2 seconds and suppress TesterPresent responses
	 */
	public void startTesterPresent() throws FdtCommsException {
		// Uses a 2 second interval with positive responses suppressed.
		startTesterPresent(new Time(2L, TimeUnit.SECONDS), true);
	}

	/**
	 * This will start the TesterPresent service across all nodes with the given
	 * interval and boolean to suppress communications
	 */
	public void startTesterPresent(Time interval, boolean suppressResponse) throws FdtCommsException {
		// With a faked connection nothing is sent and testerPresentStarted is left unchanged.
		if(SharedLibrary.isFakedConnection()){
			return;
		}
		LOG.info("Starting keepalive every {}", interval);
		try {
			// Each start rebuilds the vehicle and factories, so services match the current
			// topology. The services cleared here are recreated by getAllTesterPresentServices.
			updateCurrentVehicle();
			for (TesterPresent testerPresent : getAllTesterPresentServices()) {
				testerPresent.setPositiveResponseMessageSuppressed(suppressResponse);
				testerPresent.start(interval);
			}
			// Set only after every service has started. Any exception leaves the flag unchanged
			// and is rethrown wrapped in FdtCommsException.
			testerPresentStarted = true;
		} catch (Exception ex) {
			LOG.error(ex.getMessage(), ex);
			throw new FdtCommsException(ex);
		}
	}
	
	//Creates testerPresentServices if necessary and returns the list
	private List<TesterPresent> getAllTesterPresentServices() {
		// An empty list triggers creation again on each call, including when every factory failed
		// before.
		if(testerPresentServices.isEmpty()) {
			createTesterPresentServices();
		}
		return testerPresentServices;
	}

	/**
	 * Stops the TesterPresent on all service factories
	 */
	public void stopTesterPresent() throws FdtCommsException {
		if(SharedLibrary.isFakedConnection()){
			return;
		}
		LOG.info("Stopping keepalive");
		try {
			for (TesterPresent testerPresent : getAllTesterPresentServices()) {
				testerPresent.stop();
			}
			testerPresentStarted = false;
		} catch (Exception ex) {
			LOG.error(ex.getMessage(), ex);
			throw new FdtCommsException(ex);
		}
	}

	public boolean isTesterPresentStarted() {
		return testerPresentStarted;
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	protected List<ServiceFactory> getServiceFactories() {
		return serviceFactories;
	}
	
	public static boolean sendFunctionalRequest(){
		return useFunctionalHandling;
	}

	/**
	 * The module may be null, in which case HS1 uses the fixed address.
	 */
	public static void useFunctionalHandling(boolean sendFunctionalRequest, Module module) {
		useFunctionalHandling = sendFunctionalRequest;
		selectedModule = module;
	}

}
