/*
 * Decides whether the current vehicle carries a particular part by reading its topology, taking
 * the responses of the node at one fixed address and looking for a fixed text in two of its
 * identifier responses. Nothing is kept between calls, so each call reads the topology again.
 */
package com.melbevan.fdt.application.cfr;

import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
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
 * 
 * ECG Check.
 *
 */
public class ECGCheck {
	
    private static final transient Logger LOG = LoggerFactory.getLogger(CFR.class);


    /**
     * True when any response from node 0x716 for DID F113 or F110 contains "PU5T". Null DID
     * responses are logged and skipped. The scan never stops early, so every matching DID is
     * logged. A topology read failure gives false.
     */
    public boolean isECG2() {
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vehicle vehicle = vehicleData.getVehicle();
        // Starts false, so a vehicle with no node at 0x716, or with no matching DID, gives false.
        boolean isECG2 = false;
        
        try {
            VehicleTopology topology = vehicle.getTopology();
            Set<NodeResponse> currentDidList = topology.getCurrentDidList();
            for (NodeResponse rsp : currentDidList) {
                // The address is compared as a number, so a node at any other address is skipped
                // along with all its DIDs.
                if(rsp.getNode().getAddress() == 0x716 ){
                    Iterator<DidResponse> didResp  = rsp.getDidResponses().iterator();
                    while (didResp.hasNext()) {
                        DidResponse dR = didResp.next();
                        
                        if (dR != null) {
                            // Identifiers are matched exactly and case-sensitively; for example,
                            // "f113" would not count.
                            if(dR.getDid().getIdentifier().equals("F113") || dR.getDid().getIdentifier().equals("F110")){
                                String partNumberECG2 = "PU5T";
                                // The match runs on the response's toString text, so the result
                                // depends on how that type renders itself.
                                String didResponse = dR.getResponse().toString();
                                LOG.info(dR.getDid().getIdentifier()+" HAS BEEN FOUND F113/F110, F113/F110 didResponse: " + didResponse);
                                
                                // Once set, the flag stays true, and a later DID that does not
                                // match cannot reset it.
                                if (didResponse.contains(partNumberECG2)) {
                                    isECG2= true;
                                }
                            }
                            
                        } else {
                            
                            LOG.info(" DidResponse HIT A NULL");
                        }
                        
                      }
                }
            }
        } catch (TopologyDataException e1) {
            // The failure is logged and not rethrown, so callers only ever receive a boolean.
            LOG.error("failed to read topology",e1);
        }
        
        
        return isECG2;
    }
    
    

}
