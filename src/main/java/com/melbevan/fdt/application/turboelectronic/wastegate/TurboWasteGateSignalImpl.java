/*
 * Defines the five DIDs this application uses and resolves them to vehicle-model Signal objects of
 * the PCM module through the tracking implementation. getRespondedSignalList narrows those
 * resolved signals to the DIDs that actually responded.
 */
package com.melbevan.fdt.application.turboelectronic.wastegate;

import com.melbevan.fdt.application.core.rapidrate.ModuleFramePackaging;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TurboWasteGateSignalImpl extends ModuleFramePackaging{

    /**
     * 0x07E0 is 2016, the same node address as PCM_NODE_ADDR in the data buffer class.
     */
    private static final int PCM_NODE = 0X07E0;

    private TurboElectronicWasteGateTrackingImpl turboElectronicWasteGateTracking;


    public TurboWasteGateSignalImpl(TurboElectronicWasteGateTrackingImpl turboElectronicWasteGateTracking)
    {
        this.turboElectronicWasteGateTracking = turboElectronicWasteGateTracking;
    }

    protected static final int DID_APP = 811; // this is 0x032B @811
    protected static final int DID_WGATE_A_POS = 1630; // this is 0x065E @1630
    protected static final int DID_WGATE_A_V = 1134;
    protected static final int DID_WGATE_B_POS = 1656; // this is 0x0678 @1656
    protected static final int DID_WGATE_B_V = 1624;

    /**
     * Builds SignalIds for the given node in the order APP, A position, B position, A V, B V, and
     * returns them in a new ArrayList that callers may change.
     */
    public static List<SignalId> getSignals(int moduleNodeAdress) {
        SignalId wgateApos = new SignalId(moduleNodeAdress, DID_WGATE_A_POS, "WGATE_A_POS_PCT", 0, 15);
        SignalId wgateBpos = new SignalId(moduleNodeAdress, DID_WGATE_B_POS, "WGATE_B_POS_PCT", 0, 15);
        SignalId wgateAV = new SignalId(moduleNodeAdress, DID_WGATE_A_V, "WGATE_A_V", 0, 15);
        SignalId wgateBV = new SignalId(moduleNodeAdress, DID_WGATE_B_V, "WGATE_B_V", 0, 15);
        SignalId app = new SignalId(moduleNodeAdress, DID_APP, "APP", 0, 7);
        return new ArrayList<>(Arrays.asList(app, wgateApos, wgateBpos,wgateAV,wgateBV));
    }

    /**
     * A fixed-size list from Arrays.asList, in a different order from the one getSignals uses.
     */
    public static List<Integer> getDids()
    {
        return Arrays.asList(DID_APP, DID_WGATE_A_POS, DID_WGATE_B_POS, DID_WGATE_A_V, DID_WGATE_B_V);
    }

    /**
     * The result follows getSignals order, not the order of respondedDidList; a DID listed twice
     * adds its signal twice. For example, [1656, 811] gives [APP signal, WGATE_B_POS signal] when
     * both resolve.
     */
    public List<Signal> getRespondedSignalList(List<Integer> respondedDidList) {
        List<Signal> finalSignalList = new LinkedList<Signal>();
        Map<SignalId, Signal> signalsById = getSignals();

        Set<Map.Entry<SignalId, Signal>> signals = signalsById.entrySet();

        for (Map.Entry<SignalId, Signal> entry : signals) {
            for (Integer respondedDid : respondedDidList) {
                if (entry.getValue().getName() == respondedDid.intValue()) {
                    finalSignalList.add(entry.getValue());
                }
            }
        }
        return finalSignalList;
    }

    /**
     * A SignalId with no selected module signal is left out, and only the first selected signal is
     * kept; the LinkedHashMap keeps the getSignals order.
     */
    public Map<SignalId, Signal> getSignals() {
        HashMap<SignalId, Signal> signalsById = new LinkedHashMap<>();
        List<SignalId> signalIds = getSignals(PCM_NODE);
        for (SignalId signalId : signalIds) {
            List<Signal> selectedSignals = Common.getSelectedModuleSignals(turboElectronicWasteGateTracking.getModule(signalId.getNodeAddress()),
                    turboElectronicWasteGateTracking.getApplication(), signalId);

            if (!selectedSignals.isEmpty()) {
                signalsById.put(signalId, selectedSignals.get(0));
            }
        }
        return signalsById;
    }
}
