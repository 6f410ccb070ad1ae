package com.melbevan.fdt.application.cfr.parameterselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.fdt.application.cfr.CFRRdImpl;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the listener used to map the signals to their configurations in a map.
 */
public class SignalConfigMapListenerRd implements GuardedValueChangeListener {
    /**
     * Typical logger setup
     */
    private static final Logger LOG = LoggerFactory.getLogger(SignalConfigMapListenerRd.class);

    /**
     * The instance of the calling application
     */
    private final CFRRdImpl cfr;

    /**
     * map variable to keep track of the signal configs
     */
    private final Map<SignalId, SignalLiveDisplayConfiguration> configMap;

    /**
     * The map is created once and reused for every event; the same instance is passed to cfr each
     * time.
     */
    public SignalConfigMapListenerRd(CFRRdImpl cfr) {
        configMap = new HashMap<>();
        this.cfr = cfr;
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    @Override
    public void valueChanged(GuardedValueChangeEvent event) {
        LOG.trace("Datalogger : proceedButtonVariable: Variable changed!");
        // Unchecked cast: the new value must be a MapWrapper of SignalId to
        // SignalLiveDisplayConfiguration, or a ClassCastException is thrown.
        MapWrapper<SignalId, SignalLiveDisplayConfiguration> signalconfigMapWrapper =
                (MapWrapper<SignalId, SignalLiveDisplayConfiguration>) event.getNewValue().getValue();
            // The map is not cleared, so entries build up across events: a key sent again is
            // overwritten, and a key missing from a later event keeps its earlier value.
            for (final Map.Entry<SignalId, SignalLiveDisplayConfiguration> entry : signalconfigMapWrapper.entrySet()) {
                configMap.put(entry.getKey(), entry.getValue());
            }
            /*
             * We need to set this map in cfr to be used later
             */
            cfr.setSignalConfigMap(configMap);
    }
}
