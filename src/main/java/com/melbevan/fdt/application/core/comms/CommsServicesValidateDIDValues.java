package com.melbevan.fdt.application.core.comms;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.mdx.TransmissionModeSupported;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tool base that checks values the PCM reports against a test's preconditions.
 */
public class CommsServicesValidateDIDValues extends CommsServicesReadPCM {

    private static final Logger LOG = LoggerFactory.getLogger(CommsServicesValidateDIDValues.class);

    /** Control module voltage, in thousandths of a volt. */
    public static final int MODULE_VOLTAGE_DID = 0xF442;

    /**
     * @return the battery voltage the PCM reports, in volts; 0 when it gave none
     */
    public double getDIDValue() {
        try {
            final ByteCollection value = readDidValue(PCM_NODE_ADDRESS, MODULE_VOLTAGE_DID);
            if (value == null || value.getSize() < 2) {
                return 0;
            }
            return (((value.getByte(0) & 0xFF) << 8) | (value.getByte(1) & 0xFF)) / 1000.0;
        } catch (FdtCommsException e) {
            LOG.info("Battery voltage read failed", e);
            return 0;
        }
    }

    /**
     * Creates the tool's comms session, not yet started, through {@link #createSession(Map)}.
     *
     * @throws FdtCommsException when the session can't be created
     */
    public void createSessionOnly() throws FdtCommsException {
        createSession(new HashMap<Module, TransmissionModeSupported>());
    }

    /**
     * Creates the comms session of the tool's signals and packets; tools that need their own
     * session settings override it.
     *
     * @throws FdtCommsException when the session can't be created
     */
    public void createSession(final Map<Module, TransmissionModeSupported> transmissionModes) throws FdtCommsException {
        if (getCommsService() == null) {
            throw new FdtCommsException("No comms service to create the session");
        }
        session = getCommsService().createSession(getSingleRateSignals(), getRapidRatePackets(), null,
                transmissionModes);
    }

    /**
     * @return true when the vehicle interface reads under 8 V on the DLC, as when its cable is
     *         unplugged; false when no reading could be had
     */
    public boolean isDLCDisconnected() {
        if (getComplexToolApplication() == null) {
            return false;
        }
        final int volts = getComplexToolApplication().getBatteryVoltage();
        return volts != -1 && volts < 8;
    }

    /**
     * Finds how many of the single rate DIDs the module answers in one request: all of them are
     * read together, one fewer after each refused read, down to one.
     *
     * @return the number of DIDs a request may carry
     * @throws FdtCommsException when the module can't be asked
     */
    public int performDownDecrementStrategy(final ModuleController moduleController) throws FdtCommsException {
        final List<Integer> dids = new ArrayList<>();
        for (final Signal signal : getSingleRateSignals()) {
            if (!dids.contains(signal.getName())) {
                dids.add(signal.getName());
            }
        }
        int count = dids.size();
        while (count > 1) {
            try {
                moduleController.readDidByIdentifier(dids.subList(0, count).toArray(new Integer[count]));
                return count;
            } catch (FdtCommsException e) {
                LOG.info("{} DIDs in one request refused", count, e);
                count--;
            }
        }
        return 1;
    }
}
