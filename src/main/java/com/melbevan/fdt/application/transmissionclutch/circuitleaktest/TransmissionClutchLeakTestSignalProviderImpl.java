/*
 * Builds the set of module signals the leak test reads and serves them through typed getters. The
 * constructor first creates a SignalId for each named signal, then picks which ones to request
 * based on vehicle flags from the test implementation. It resolves them against the selected
 * modules and stores each returned Signal in a map keyed by a SignalId rebuilt from that Signal.
 * Getters look up that map with the ids created here, so they return null for any signal that was
 * not selected or not returned; several getters return null unconditionally.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest;

import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.tools.signalprovider.SignalProvider;
import com.melbevan.fdt.services.deviceselection.vcmm.PvtOperations;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransmissionClutchLeakTestSignalProviderImpl
    implements SignalProvider
{

    private SignalId rpmSignal;
    private SignalId lineDsdSignal;
    private SignalId sparkAdvSignal;
    private SignalId rpmDsdSignal;
    private SignalId ssaAmpSignal;
    private SignalId ssbAmpSignal;
    private SignalId sscAmpSignal;
    private SignalId ssdAmpSignal;
    private SignalId sseAmpSignal;
    private SignalId ssfAmpSignal;
    private SignalId trCorrectedSignal;

    private SignalId tftSignal;

    /**
     * Filled once in the constructor; getSignals returns this same map, not a copy.
     */
    private Map<SignalId, Signal> signals = new HashMap<SignalId, Signal>();
    private static final int PCM_NODE = 2016;
    private PvtOperations pvtOperations;
    private TransmissionClutchLeakTestImpl impl;

    public TransmissionClutchLeakTestSignalProviderImpl(final TransmissionClutchLeakTestImpl impl,
        final Integer moduleNodeAdress, final Application application, PvtOperations pvtOperations)
    {

        List<Signal> signalList = new ArrayList<Signal>();
        List<SignalId> selectedSignals = new ArrayList<SignalId>();
        // impl must be set before createSignals, which reads the super-duty flag from it.
        this.impl = impl;
        createSignals(moduleNodeAdress);
        selectedSignals.add(rpmSignal);
        selectedSignals.add(lineDsdSignal);
        // Super-duty vehicles leave the RPM_DSD id unset in createSignals, so it is not requested
        // here either.
        if (!impl.getIsSuperDuty())
        {
        selectedSignals.add(rpmDsdSignal);
        }
        selectedSignals.add(ssaAmpSignal);
        selectedSignals.add(ssbAmpSignal);
        selectedSignals.add(sscAmpSignal);
        selectedSignals.add(ssdAmpSignal);
        selectedSignals.add(sseAmpSignal);
        selectedSignals.add(ssfAmpSignal);
        selectedSignals.add(trCorrectedSignal);
        selectedSignals.add(tftSignal);

        // Ranger vehicles both add SPARK_ADV and drop LINEDSD. Other vehicle lines add SPARK_ADV
        // only when getVehicleLineForSpark is true.
        boolean needsSparkAdv = impl.getIsRanger() || impl.getVehicleLineForSpark();
        boolean needsLineDsdRemoved = impl.getIsRanger();

        if (needsSparkAdv)
        {
            selectedSignals.add(sparkAdvSignal);
        }

        if (needsLineDsdRemoved)
        {
            removeLineDsdFromSelectedSignals(selectedSignals);

        }

        signalList.addAll(getSelectedModuleSignals(application, selectedSignals));
        for (Signal signal : signalList)
        {
            // The key is rebuilt from the returned Signal, so a getter finds the signal only when
            // this key equals the SignalId created in createSignals.
            final SignalId signalId = new SignalId(signal.getNodeAddress(), signal.getName(), signal.getSignalId(),
                signal.getLsb(), signal.getMsb());
            signals.put(signalId, signal);
        }

        this.pvtOperations = pvtOperations;
    }

    /**
     * Removes every entry whose id matches LINEDSD, ignoring case. Removing through the iterator
     * avoids the ConcurrentModificationException that a direct list remove inside the loop would
     * raise.
     */
    private void removeLineDsdFromSelectedSignals(List<SignalId> selectedSignals)
    {
        for (final Iterator<SignalId> iterator = selectedSignals.iterator(); iterator.hasNext();)
        {
            SignalId sig = iterator.next();
            if ("LINEDSD".equalsIgnoreCase(sig.getId()))
            {
                iterator.remove();
            }
        }
    }

    public Signal getLineDsdSignal()
    {
        return signals.get(lineDsdSignal);
    }

    public Signal getSparkAdvSignal()
    {
        return signals.get(sparkAdvSignal);
    }

    /**
     * Returns null on super-duty vehicles, where rpmDsdSignal is never assigned and the map holds
     * no null key.
     */
    public Signal getRpmDsdSignal()
    {
        return signals.get(rpmDsdSignal);
    }

    @Override
    public Signal getSSAAmpSignal()
    {
        return signals.get(ssaAmpSignal);
    }

    @Override
    public Signal getSSBAmpSignal()
    {
        return signals.get(ssbAmpSignal);
    }

    @Override
    public Signal getSSCAmpSignal()
    {
        return signals.get(sscAmpSignal);
    }

    @Override
    public Signal getSSDAmpSignal()
    {
        return signals.get(ssdAmpSignal);
    }

    @Override
    public Signal getSSEAmpSignal()
    {
        return signals.get(sseAmpSignal);
    }

    @Override
    public Signal getSSFAmpSignal()
    {
        return signals.get(ssfAmpSignal);
    }

    public Signal getTRCorrectedSignal()
    {
        return signals.get(trCorrectedSignal);
    }

    public Signal getTFTSignal()
    {
        return signals.get(tftSignal);
    }

    @Override
    public MMSignal getPvtSignal()
    {
        // Reads from the pvtOperations passed to the constructor rather than from the signal map.
        return pvtOperations.getPvtMeasurementSignal();
    }

    @Override
    public Map<SignalId, Signal> getSignals()
    {
        return signals;
    }

    /**
     * Always returns null, like every other getter here that does not read the signal map.
     */
    public Signal getFlpSignal()
    {
        return null;
    }

    public Signal getFrpSignal()
    {
        return null;
    }

    public Signal getRpmSignal()
    {
        return signals.get(rpmSignal);
    }

    public Signal getIgnSwSignal()
    {
        return null;
    }

    public Signal getFpSignal()
    {
        return null;
    }

    public Signal getVpwrSignal()
    {
        return null;
    }

    public Signal getFrpPressSignal()
    {
        return null;
    }

    public Signal getFrpTimeSignal()
    {
        return null;
    }

    public Signal getInjectorSignal()
    {
        return null;
    }

    public Signal getFrpGaugeSignal()
    {
        return null;
    }

    /**
     * Only the RPM_DSD id depends on impl. When the vehicle is super duty, that field keeps its
     * earlier value, which is null on the single call made from the constructor.
     */
    public void createSignals(int moduleNodeAdress)
    {
        rpmSignal = new SignalId(moduleNodeAdress, 62476, "RPM", 0, 15);
        lineDsdSignal = new SignalId(moduleNodeAdress, 7706, "LINEDSD", 0, 15);
        sparkAdvSignal = new SignalId(moduleNodeAdress, 4459, "SPARK_ADV", 0, 15);
        ssaAmpSignal = new SignalId(moduleNodeAdress, 7763, "SSA_AMP", 0, 15);
        ssbAmpSignal = new SignalId(moduleNodeAdress, 7764, "SSB_AMP", 0, 15);
        sscAmpSignal = new SignalId(moduleNodeAdress, 7765, "SSC_AMP", 0, 15);
        ssdAmpSignal = new SignalId(moduleNodeAdress, 7766, "SSD_AMP", 0, 15);
        sseAmpSignal = new SignalId(moduleNodeAdress, 7768, "SSE_AMP", 0, 15);
        ssfAmpSignal = new SignalId(moduleNodeAdress, 6152, "SSF_AMP", 0, 15);
        trCorrectedSignal = new SignalId(moduleNodeAdress, 7715, "TR_CORRECTED", 0, 7);
        tftSignal = new SignalId(moduleNodeAdress, 7708, "TFT", 0, 15);
        // RPM_DSD is always read from the PCM node, not the selected module
        if (!impl.getIsSuperDuty())
        {
        rpmDsdSignal = new SignalId(PCM_NODE, 776, "RPM_DSD", 0, 15);
        }
}

    /**
     * Looks up the module for each id's node address and concatenates whatever Common returns for
     * it, in input order. An id can contribute no signals or several, so the result need not match
     * the input one to one.
     */
    public List<Signal> getSelectedModuleSignals(Application application, List<SignalId> signals)
    {
        List<Signal> signalList = new ArrayList<>();
        for (SignalId signalId : signals)
        {
            signalList.addAll(Common.getSelectedModuleSignals(impl.getModule(signalId.getNodeAddress()), application,
                signalId));
        }
        return signalList;
    }
}
