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
 * This is the listener used when retrieving the module select config.
 *
 * It stores a map of each signal's configuration for live display.
 *
 */
public class RetrievedModuleSelectConfigListenerRd implements GuardedValueChangeListener {

    /**
     * Typical logger setup
     */
    private static final Logger LOG = LoggerFactory.getLogger(RetrievedModuleSelectConfigListenerRd.class);

    /**
     * The instance of the calling application
     */
    private final CFRRdImpl cfrImpl;

    /**
     * map variable to keep track of the signal configs
     */
    private final Map<SignalId, SignalLiveDisplayConfiguration> configMap;

    /**
     * The map is created once and the same instance is handed to the helper on every event, so its
     * contents change in place rather than being replaced.
     */
    public RetrievedModuleSelectConfigListenerRd(CFRRdImpl cfrImpl) {
        super();
        this.configMap = new HashMap<>();
        this.cfrImpl = cfrImpl;
    }
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    @Override
    public void valueChanged(GuardedValueChangeEvent event) {
        LOG.trace("CFR :retrieved Config: Variable changed!");
        // Unchecked cast: the new value must be a MapWrapper of SignalId to
        // SignalLiveDisplayConfiguration, or a ClassCastException is thrown here.
        MapWrapper<SignalId,SignalLiveDisplayConfiguration> signalconfigMapWrapper =
                (MapWrapper<SignalId,SignalLiveDisplayConfiguration>) event.getNewValue().getValue();
        // Clearing first makes the map hold only the latest event's entries, so signals dropped
        // from a later config do not linger.
        configMap.clear();
        for(Map.Entry<SignalId, SignalLiveDisplayConfiguration> entry : signalconfigMapWrapper.entrySet()) {
            configMap.put(entry.getKey(), entry.getValue());
        }
        /*
         * We need to set this map in cfr to be used later
         */
        cfrImpl.getCfrRdImplHelper().setRetrievedSignalConfigMap(configMap);
    }
}
