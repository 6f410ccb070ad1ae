/*
 * Carries out memory reads, IO control and the session exit as UDS requests over a
 * VehicleCommunication built on the injected invoker. Each physical request first picks the
 * module's network through networkOf, which also records the module in addressedModules.
 * exitExtendedDiagSession later walks that map, sends each recorded module back to the default
 * session and then empties it. The self test service is delegated to the shared
 * ServiceProcessorImpl, and the tester-present stop to the DspTesterPresent instance.
 */
package com.melbevan.dsp.domain.application.services;

import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.VehicleCommunication;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.module.data.ReadDmrMemoryByAddress;
import com.melbevan.dsp.domain.vehicle.services.DspCommsService;
import com.melbevan.dsp.domain.vehicle.services.SelftestService;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link DspCommsService} over the shared vehicle connection; a module is addressed on the network
 * it last answered on, else on the high speed CAN.
 */
public class DspCommsServiceImpl implements DspCommsService {

    private static final Logger LOG = LoggerFactory.getLogger(DspCommsServiceImpl.class);

    private static final int READ_MEMORY_BY_ADDRESS = 0x23;

    private static final int ADDRESS_AND_LENGTH_FORMAT = 0x14;

    private static final int MEMORY_SIZE = 4;

    private static final int IO_CONTROL_BY_IDENTIFIER = 0x2F;

    private static final int DIAGNOSTIC_SESSION_CONTROL = 0x10;

    private static final int DEFAULT_SESSION = 0x01;

    private final CommandInvoker commandInvoker;

    private final VehicleCommunication communication;

    /**
     * Maps each module address to the network it was last addressed on; networkOf fills it and
     * exitExtendedDiagSession drains it. Being a ConcurrentHashMap, it lets requests add entries
     * while that loop iterates without a ConcurrentModificationException.
     */
    private final Map<Integer, VehicleNetwork> addressedModules = new ConcurrentHashMap<>();

    public DspCommsServiceImpl(CommandInvoker commandInvoker) {
        this.commandInvoker = commandInvoker;
        this.communication = new VehicleCommunication(commandInvoker);
    }

    @Override
    public SelftestService getSelftestService() {
        return ServiceProcessorImpl.getSingleton(commandInvoker);
    }

    @Override
    public ReadDmrMemoryByAddress readDataByAddress(int moduleAddr, String address) throws VehicleCommsException {
        // The address is hex text, so "1A2B3C4D" gives 0x1A2B3C4D; text that is not hex throws
        // NumberFormatException.
        long memoryAddress = Long.parseLong(address, 16);
        // The request is 23 14, then four address bytes with the most significant first, then the
        // size byte 4. In the format byte, high nibble 1 means one size byte and low nibble 4
        // means four address bytes. The casts keep only the low 32 bits of the address.
        byte[] payload = { READ_MEMORY_BY_ADDRESS, ADDRESS_AND_LENGTH_FORMAT, (byte) (memoryAddress >> 24),
                (byte) (memoryAddress >> 16), (byte) (memoryAddress >> 8), (byte) memoryAddress, MEMORY_SIZE };
        VehicleNetwork network = networkOf(moduleAddr);
        byte[] response = communication.request(network, moduleAddr, payload);
        // The response is labelled with moduleAddr + 8 as its id.
        return new ReadDmrMemoryByAddress(address, new VehicleMessage(network, moduleAddr + 8, response));
    }

    @Override
    public void requestIOControl(int moduleAddr, Signal signal, byte[] controlOption, int value, byte[] mask)
            throws VehicleCommsException {
        // State bytes cover bits 0 through msb: msb 11 gives 11 / 8 + 1 = 2 bytes.
        int size = signal.getMsb() / 8 + 1;
        byte[] state = new byte[size];
        int width = signal.getMsb() - signal.getLsb() + 1;
        // Keeps only the low width bits of value: lsb 4 and msb 11 give width 8, so value 0x1FF
        // becomes 0xFF.
        long bits = width >= Long.SIZE ? value : value & ((1L << width) - 1);
        for (int i = 0; i < width; i++) {
            if ((bits >>> i & 1) != 0) {
                int bit = signal.getLsb() + i;
                // Bits count from the last byte, so bit 0 is the lowest bit of state[size - 1].
                // With lsb 4, msb 11 and size 2, bit 4 lands in state[1] as 0x10 and bit 8 in
                // state[0] as 0x01.
                state[size - 1 - bit / 8] |= 1 << (bit % 8);
            }
        }
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write(IO_CONTROL_BY_IDENTIFIER);
        // The signal name is an int used as the two-byte identifier, high byte first; write(int)
        // keeps only the low eight bits of each.
        request.write(signal.getName() >> 8);
        request.write(signal.getName());
        request.write(controlOption, 0, controlOption.length);
        request.write(state, 0, state.length);
        request.write(mask, 0, mask.length);
        LOG.info("IO control of {} to {}", signal.toShortString(), value);
        // The reply is not inspected; only an exception reports failure.
        communication.request(networkOf(moduleAddr), moduleAddr, request.toByteArray());
    }

    @Override
    public void exitExtendedDiagSession() throws VehicleCommsException {
        for (Map.Entry<Integer, VehicleNetwork> module : addressedModules.entrySet()) {
            communication.request(module.getValue(), module.getKey(),
                    new byte[] { DIAGNOSTIC_SESSION_CONTROL, DEFAULT_SESSION });
        }
        // Runs only after every module was sent the request; an exception partway leaves the map
        // as it was.
        addressedModules.clear();
    }

    @Override
    public void stopTesterPresense() {
        DspTesterPresent.getInstance(commandInvoker).stopAllTesterPresent();
    }

    private VehicleNetwork networkOf(int moduleAddr) {
        BaseModule module = VirtualNetwork.getInstance().getModule(moduleAddr);
        // A module that is unknown, or has no recorded protocol, is addressed on HS.
        VehicleNetwork network = module == null || module.getNetworkProtocol() == null ? VehicleNetwork.HS
                : module.getNetworkProtocol();
        addressedModules.put(moduleAddr, network);
        return network;
    }
}
