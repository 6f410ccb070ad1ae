/*
 * Command run by the invoker against a VcmmManager receiver: it returns that manager's checkProbe
 * list and lets DeviceConnectionException propagate to the caller.
 */
package com.melbevan.fdt.services.deviceselection.vcmm;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;

import java.util.List;

public class GetVcmmProbeStates extends AbstractCommand<VcmmManager, List<MmProbeItem>, DeviceConnectionException>{

    /**
     * @return The probe states connected to the VCMM.
     * @throws DeviceConnectionException
     */
    @Override
    public List<MmProbeItem> execute(VcmmManager removeVcmmManager) throws DeviceConnectionException {
        return removeVcmmManager.checkProbe();
    }
}
