package com.melbevan.dsp.domain.vehicle.comms;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.NegativeResponseException;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.comms.uds.NegativeResponseCode;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.deviceconnection.VehicleConnection;
import com.melbevan.otx.services.deviceconnection.command.GetVehicleConnection;
import com.melbevan.otx.services.deviceconnection.exception.VehicleConnectionException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends UDS/OBD requests over the shared vehicle connection of the connected VCI and checks the
 * answers: a positive response carries the service id plus 0x40, a negative one is
 * 0x7F, service id, response code and is thrown as a {@link NegativeResponseException}.
 */
public class VehicleCommunication {

    private static final Logger LOG = LoggerFactory.getLogger(VehicleCommunication.class);

    private static final int NEGATIVE_RESPONSE = 0x7F;

    private static final int POSITIVE_RESPONSE_OFFSET = 0x40;

    private final CommandInvoker commandInvoker;

    public VehicleCommunication(CommandInvoker commandInvoker) {
        this.commandInvoker = commandInvoker;
    }

    /**
     * Sends the payload to one module and returns its positive response payload.
     *
     * @throws NegativeResponseException when the module answers negatively
     * @throws VehicleCommsException when no connection can be had or the module does not answer
     */
    public byte[] request(VehicleNetwork network, int nodeAddress, byte[] payload) throws VehicleCommsException {
        Map<Integer, byte[]> responses = transmit(nodeAddress, payload);
        byte[] response = responses.isEmpty() ? null : responses.values().iterator().next();
        if (response == null || response.length == 0) {
            throw new VehicleCommsException(String.format("No response from module %X on %s to service %02X",
                    nodeAddress, network, payload[0] & 0xFF));
        }
        return checkResponse(nodeAddress, payload, response);
    }

    /**
     * Sends a request given as a vehicle message (CAN id and payload) and returns every answer, one
     * per responding module; a functional request (0x7DF) may have several.
     */
    public List<VehicleMessage> send(VehicleMessage request) throws VehicleCommsException {
        List<VehicleMessage> answers = new ArrayList<>();
        for (Map.Entry<Integer, byte[]> response : transmit(request.getCanId(), request.getPayload()).entrySet()) {
            answers.add(new VehicleMessage(request.getNetwork(), response.getKey() + 8, response.getValue()));
        }
        return answers;
    }

    /**
     * Throws the negative response carried by the answer, if any, and returns the positive one.
     */
    public static byte[] checkResponse(int nodeAddress, byte[] request, byte[] response) throws VehicleCommsException {
        int sid = request[0] & 0xFF;
        if ((response[0] & 0xFF) == NEGATIVE_RESPONSE && response.length >= 3) {
            NegativeResponseCode nrc = NegativeResponseCode.fromCode(response[2] & 0xFF);
            throw new NegativeResponseException(nrc,
                    String.format("Module %X answered service %02X negatively", nodeAddress, sid));
        }
        if ((response[0] & 0xFF) != sid + POSITIVE_RESPONSE_OFFSET) {
            throw new VehicleCommsException(String.format("Module %X answered service %02X with %02X",
                    nodeAddress, sid, response[0] & 0xFF));
        }
        return response;
    }

    private Map<Integer, byte[]> transmit(int address, byte[] payload) throws VehicleCommsException {
        try {
            VehicleConnection connection = commandInvoker.invoke(new GetVehicleConnection(VehicleConnection.class, true));
            if (connection == null) {
                throw new VehicleCommsException("Unable to communicate with device");
            }
            LOG.debug("Request to {}: {}", Integer.toHexString(address), payload);
            return connection.sendRequest(address, payload);
        } catch (VehicleConnectionException e) {
            throw new VehicleCommsException("Unable to communicate with device", e);
        }
    }

    /** Answers received for requests sent, per network, until they are flushed. */
    private final Map<VehicleNetwork, List<VehicleMessage>> incomingMessages = new ConcurrentHashMap<>();

    /**
     * Sends a read data by identifier (0x22) of one DID to the module and keeps its answers,
     * positive or negative, for {@link #flushIncomingMessages(VehicleNetwork)}.
     */
    public void requestDataByIdentifier(VehicleNetwork network, int nodeAddress, int did) throws VehicleCommsException {
        List<VehicleMessage> answers = send(new VehicleMessage(network, nodeAddress,
                new byte[] {0x22, (byte) (did >> 8), (byte) did}));
        incomingMessages.compute(network, (k, kept) -> {
            List<VehicleMessage> list = kept == null ? new CopyOnWriteArrayList<>() : kept;
            list.addAll(answers);
            return list;
        });
    }

    /** @return the answers kept for the network since the last flush, which are then dropped */
    public List<VehicleMessage> flushIncomingMessages(VehicleNetwork network) {
        List<VehicleMessage> answers = incomingMessages.remove(network);
        return answers == null ? new ArrayList<>() : new ArrayList<>(answers);
    }

    /** Drops every answer not yet flushed; the shared vehicle connection stays with its owner. */
    public void disconnect() throws VehicleCommsException {
        incomingMessages.clear();
    }
}
