/*
 * Copies a retrieved map of signal IDs to live-display configurations from a guarded variable into
 * a HashMap owned by this listener and passes that map to CFRImpl. The same map object is cleared,
 * refilled and handed over again on every change.
 */
package com.melbevan.fdt.application.cfr.parameterselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.fdt.application.cfr.CFRImpl;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetrievedModuleSelectConfigListener implements GuardedValueChangeListener {

    private static final Logger LOG = LoggerFactory.getLogger(RetrievedModuleSelectConfigListener.class);

    private final CFRImpl cfrImpl;
    private final Map<SignalId, SignalLiveDisplayConfiguration> configMap = new HashMap<>();

    public RetrievedModuleSelectConfigListener(CFRImpl cfrImpl) {
        this.cfrImpl = cfrImpl;
    }

    @Override
    public void valueChanged(GuardedValueChangeEvent event) {

        LOG.trace("CFR :retrieved Config: Variable changed!");
        // The cast is unchecked; a value that is not a MapWrapper throws ClassCastException here,
        // before the map is cleared, so the previous contents stay in place.
        MapWrapper<SignalId, SignalLiveDisplayConfiguration> signalconfigMapWrapper = (MapWrapper<SignalId, SignalLiveDisplayConfiguration>)
                event.getNewValue().getValue();

        // Clearing first drops entries whose signal IDs are missing from the new value, so the map
        // mirrors only the latest retrieval.
        configMap.clear();
        for (Map.Entry<SignalId, SignalLiveDisplayConfiguration> entry : signalconfigMapWrapper.entrySet()) {
            configMap.put(entry.getKey(), entry.getValue());
        }

        // The same map object is passed on every change, with contents that match the latest
        // event.
        cfrImpl.setRetrievedSignalConfigMap(configMap);
    }

}
