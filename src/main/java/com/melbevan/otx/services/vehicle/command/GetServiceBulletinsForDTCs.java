/*
 * Command that passes a list of DTCs to the VehicleService and returns the receiver's map from DTC
 * to its articles unchanged.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.Article;
import com.melbevan.otx.services.vehicle.VehicleService;

import java.util.List;
import java.util.Map;

/**
 * The service articles (TSBs) of each DTC that has any.
 */
public class GetServiceBulletinsForDTCs extends AbstractCommand<VehicleService, Map<DTC, List<Article>>, RuntimeException> {

    /**
     * Held by reference, not copied, so changes made to the caller's list before execute runs are
     * what the receiver gets.
     */
    private final List<DTC> dtcs;

    public GetServiceBulletinsForDTCs(List<DTC> dtcs) {
        this.dtcs = dtcs;
    }

    @Override
    public Map<DTC, List<Article>> execute(VehicleService receiver) {
        return receiver.getServiceBulletinsForDTCs(dtcs);
    }
}
