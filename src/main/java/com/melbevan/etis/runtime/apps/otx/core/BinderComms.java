package com.melbevan.etis.runtime.apps.otx.core;

import com.melbevan.etis.runtime.apps.otx.utils.types.ford.ServiceFactoryWrapper;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.DeviceConnectionServiceFactory;
import com.melbevan.etis.runtime.vci.j2534.api.device.DeviceConnection;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.deviceconnection.command.GetDeviceConnection;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the communication channels of an OTX application to the ECUs, through the device
 * connection of the connected VCI.
 */
public final class BinderComms {

    private static final Logger LOG = LoggerFactory.getLogger(BinderComms.class);

    private BinderComms() {
    }

    /**
     * A channel to the ECU at the node address, its addresses written as hex text. The VCI's
     * connection already stands on its connector, protocol, bus and rates, so those are only logged.
     *
     * @throws FordEtisRuntimeException when no VCI connection can be had
     */
    public static ServiceFactoryWrapper getCommsChannelByParams(BaseApplication application, String nodeAddress,
            String nodeResponseAddress, String dataLinkConnector, String protocolName, String busType, long dataRate,
            long dataPhaseRate) throws FordEtisRuntimeException {
        LOG.debug("Channel to {} (answers from {}) on {} {} {} at {}/{}", nodeAddress, nodeResponseAddress,
                dataLinkConnector, protocolName, busType, dataRate, dataPhaseRate);
        try {
            DeviceConnection connection = ServiceManagerFactory.getInstance().getServiceManager()
                    .getService(CommandInvoker.class).invoke(new GetDeviceConnection(DeviceConnection.class, false));
            int address = Integer.parseInt(nodeAddress, 16);
            return new ServiceFactoryWrapper(new DeviceConnectionServiceFactory(connection, address, address, null));
        } catch (Exception e) {
            throw new FordEtisRuntimeException("No channel to node " + nodeAddress, e);
        }
    }
}
