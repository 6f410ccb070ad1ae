/*
 * Searches one list of master list signals, held with an optional spec, in three ways: by DID and
 * signal id, for a module's signal at given bits, and for all signals of a module. The DID and
 * node address strings on each signal are parsed as hexadecimal and compared with the integer
 * arguments. A null spec, or a signal without a spec, matches any spec; otherwise specs are
 * compared ignoring case.
 */
package com.melbevan.otx.services.masterlists.mdl;

import com.melbevan.fdrs.masterlists.Signal;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the master list (MDL2) signals of a module specification.
 */
public class MdlHelper {

    private final String spec;

    private final List<Signal> signals;

    public MdlHelper(String spec, List<Signal> signals) {
        this.spec = spec;
        this.signals = signals;
    }

    /** The signal with the id that is read with the DID. */
    public Signal getSignal(int didId, String signalId) throws MdlServiceException {
        for (Signal signal : signals) {
            // A DID name such as "F40D" parses to 0xF40D. A name that is not hex makes parseInt
            // throw NumberFormatException, which ends the search.
            if (Integer.parseInt(signal.getDidName(), 16) == didId && (spec == null || signal.getSpec() == null
                    || spec.equalsIgnoreCase(signal.getSpec())) && signal.getSignalId().equalsIgnoreCase(signalId)) {
                return signal;
            }
        }
        throw new MdlServiceException("No signal " + signalId + " of DID " + Integer.toHexString(didId));
    }

    /**
     * The signal of the module read from the DID's bits lsb..msb; its name decides when several
     * share them.
     */
    public Signal getSignalForModule(int didId, String signalName, int lsb, int msb, int nodeAddress,
            String mdxProcUid) throws MdlServiceException {
        Signal found = null;
        for (Signal signal : signals) {
            // The first signal at those bits is kept. A later one replaces it only when its id
            // equals signalName ignoring case, so with no name match the first one wins, and with
            // several name matches the last one wins.
            if (isOfModule(signal, nodeAddress) && Integer.parseInt(signal.getDidName(), 16) == didId
                    && signal.getLsb() == lsb && signal.getMsb() == msb
                    && (found == null || signal.getSignalId().equalsIgnoreCase(signalName))) {
                found = signal;
            }
        }
        if (found == null) {
            throw new MdlServiceException("No signal of DID " + Integer.toHexString(didId) + " bits " + lsb + "-"
                    + msb + " of module " + Integer.toHexString(nodeAddress));
        }
        return found;
    }

    /** The signals of the module at the address. */
    public List<Signal> getSignalsForModule(int nodeAddress, String moduleSpec, String mdxProcUid)
            throws MdlServiceException {
        // Returns an empty list, not an exception, when no signal belongs to the module.
        List<Signal> result = new ArrayList<>();
        for (Signal signal : signals) {
            if (isOfModule(signal, nodeAddress)) {
                result.add(signal);
            }
        }
        return result;
    }

    private boolean isOfModule(Signal signal, int nodeAddress) {
        // The address is read as hex, so "1A" matches node address 26.
        return Integer.parseInt(signal.getNodeAddress(), 16) == nodeAddress
                && (spec == null || signal.getSpec() == null || spec.equalsIgnoreCase(signal.getSpec()));
    }
}
