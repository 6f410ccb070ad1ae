/*
 * Entry application for CFR: runApplication lets DetermineCFRStrategy choose the in-person or
 * remote-diagnosis strategy and runs it, and each strategy creates its own CFR and calls
 * runFordCfr or runRemoteCfr on that instance. The in-person path goes through CFRImpl, with an
 * introduction screen and then a fake or real start. The remote path goes straight to CFRRdImpl.
 * Both paths first write a start entry to the author log, and stopApplication stops CFRImpl before
 * the base class stops.
 */
package com.melbevan.fdt.application.cfr;

import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.service.vehicle.topology.VehicleTopology;
import com.melbevan.service.vehicle.topology.did.DidResponse;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.NodeResponse;

import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class defines the entry point for the CFR application.
 * 
 */
public class CFR extends HmiComplexToolApplication {

	private static final Logger LOG = LoggerFactory.getLogger(CFR.class);
	private final CFRImpl cfrImpl = new CFRImpl();
	private final CFRRdImpl cfrRdImpl = new CFRRdImpl();
	private ECGCheck ecgCheck = new ECGCheck();
	private final DetermineCFRStrategy determineCFRStrat = new DetermineCFRStrategy();

	/**
	 * The interface to be implemented by subclasses of
	 * Application.<br>
	 * This method is needed to contain the main logic of the application.
	 */
	@Override
	protected void runApplication() throws Exception {
		// getStrategy must run first, because it sets the strategy that the next line reads, which
		// stays null until then.
		determineCFRStrat.getStrategy();
		determineCFRStrat.getCFRExecuteStrategy().runCfrApp();
	}

	public void runFordCfr() {
		LOG.info("CFR application has started!");
		try {
			AuthorLogUtil.createAuthorLogInfo(getApplication(), "CFR Setup APP  : CFR Application has Started.");
		} catch (ComplexToolException e) {
			LOG.error(e.getMessage(), e);
		}
		cfrImpl.setComplexToolApplication(this);
		// Show the introduction screen; stop if the user leaves it.
		boolean cfrIntro = cfrImpl.getHookupHelper()
				.showGeneralHookupScreen(cfrImpl.getHookupScreenName(true));
	
		if (!cfrIntro) {
			LOG.info("CFR application ended from introduction screen.");
			return;
		}

		// In fake mode the boolean passed on comes from getStrategy, which also replaces the
		// chosen strategy; it is true only when remote diagnosis is active.
		if (Common.checkFakeConnection()) {
			LOG.info("CFR setup application has entered Fake Mode.");
			cfrImpl.startCFRFakeMode(determineCFRStrat.getStrategy());
		} else {
			cfrImpl.startCFR();
		}
		
	}

	public void runRemoteCfr() {
		
		
		
		LOG.info("CFR application has started!");
		// Add Start CFR Application to logfile
		try {
			AuthorLogUtil.createAuthorLogInfo(getApplication(),
					"CFR Setup APP  : CFR Application has Started.");
		} catch (ComplexToolException e) {
			LOG.error(e.getMessage(), e);
		}
		
		LOG.info("CFR setup application has entered Remote Mode");
		cfrRdImpl.setComplexToolApplication(this);
		// Remote mode always uses the fake-mode start of CFRRdImpl, with no introduction screen
		// and no fake-connection check; the flag again comes from getStrategy.
		cfrRdImpl.startCFRFakeMode(determineCFRStrat.getStrategy());

	}

	/**
	 * Stops the active CFR application
	 */
	@Override
	public void stopApplication() {
		LOG.info("CFR Setup : CFR application has stopped.");
		if(cfrImpl != null){
			cfrImpl.stopApp();
		}
		
		super.stopApplication();
	}
	
	/**
	 * 
	 * Checks whether the node at address 0x716 responded with DID 8060,
	 * which identifies a supported LUA.
	 * @return boolean. 
	 */
	public boolean checkIfSupportedLua() {
		VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
		Vehicle vehicle = vehicleData.getVehicle();
		
		boolean didFound = false;
		LOG.info("Init was 80601 found?: " + didFound);
		try {
			
			VehicleTopology topology = vehicle.getTopology();
			Set<NodeResponse> currentDidList = topology.getCurrentDidList();
			// Every node in the current DID list is scanned, and the break leaves only the inner
			// DID loop, so once 8060 is seen at node 0x716 the result stays true while the
			// remaining nodes are still walked.
			for (NodeResponse rsp : currentDidList) {
				if(rsp.getNode().getAddress() == 0x716 ){
					Iterator<DidResponse> didResp  = rsp.getDidResponses().iterator();
					while (didResp.hasNext()) {
						DidResponse dR = didResp.next();
						if(dR.getDid().getIdentifier().equals("8060") ){
							didFound = true;
							break;
						}
					}
					
					
				}
			}
		} catch (TopologyDataException e1) {
			// A failed topology read is reported as no supported LUA.
			LOG.error("failed to read topology",e1);
			didFound = false;
		}
		
		
		
		LOG.info("After 8060 DID FOUND: " + didFound);
		
		return didFound;
	}
	
	/**
	 * Uses up the iterator and logs only DIDs F17F, EEFA and EEFB, with the node address in hex,
	 * e.g. nodeAddr 0x716 prints as 716; it returns nothing and changes no state.
	 */
	public void checkTokenDids(Iterator<DidResponse> didResp,int nodeAddr) {
		
		
		while (didResp.hasNext()) {
		    
			DidResponse dR = didResp.next();

			
			if(dR.getDid().getIdentifier().equals("F17F") || dR.getDid().getIdentifier().equals("EEFA") || dR.getDid().getIdentifier().equals("EEFB") ){
				
				
				LOG.info(Integer.toHexString(nodeAddr) +" DID Id: " + dR.getDid().getIdentifier() + " DID Resp: " + dR.getResponse().toString() );
				
			}
	  }
		
		
	}
}
