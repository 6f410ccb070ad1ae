package com.melbevan.fdt.application.core.utils;

import com.melbevan.dsp.domain.vehicle.comms.VehicleCommunication;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends raw diagnostic requests (CAN identifier and payload, as vehicle messages) over the vehicle
 * connection of the connected device and gives back the modules' answers.
 */
public class DSPDomainComms {

    private static final Logger LOG = LoggerFactory.getLogger(DSPDomainComms.class);

    private VehicleCommunication communication;

    private VehicleNetwork network;

    /**
     * Takes the vehicle connection of the connected device for the requests that follow.
     */
    public void connect() {
        communication = new VehicleCommunication(CommandHelper.getCommandInvoker());
    }

    /**
     * Takes the vehicle connection for requests on the network.
     */
    public void connect(VehicleNetwork vehicleNetwork) {
        this.network = vehicleNetwork;
        connect();
    }

    /**
     * Sends each message once and collects every answer: the vehicle connection hands back all the
     * answers of a request together, so the count of answers awaited needs no further sends.
     *
     * @param messages        the requests
     * @param responses       how many answers each request may bring (several modules answer a
     *                        functional request)
     * @param waitForResponse whether the caller waits for the answers
     * @param timeoutMs       the time the modules are given to answer; unused, as the vehicle
     *                        connection takes no time limit and waits its own time
     * @param functional      whether the requests are functional: each is then sent to the
     *                        functional address 0x7DF, and several modules may answer
     * @return the answers, in the order they came
     * @throws VehicleCommsException when the device can't be reached or a module does not answer
     */
    public List<VehicleMessage> sendDSPRequest(List<VehicleMessage> messages, int responses, boolean waitForResponse,
            int timeoutMs, boolean functional) throws VehicleCommsException {
        if (communication == null) {
            connect();
        }
        List<VehicleMessage> answers = new ArrayList<>();
        for (VehicleMessage message : messages) {
            LOG.debug("DSP request {} on {}", message.getDataAsString(), network);
            answers.addAll(communication.send(functional
                    ? new VehicleMessage(message.getNetwork(), 0x7DF, message.getPayload()) : message));
        }
        return answers;
    }
}
