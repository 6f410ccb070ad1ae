/*
 * Handles changes to the outbound selected-resets variable of the reset selection screen. When the
 * new value is a ListWrapper, it copies the chosen ResetItems into ResetImpl as the selected reset
 * functions and then starts their execution.
 */
package com.melbevan.fdt.application.reset.select;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdt.application.reset.ResetImpl;
import com.melbevan.fdt.hmi.complextools.reset.ResetItem;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetSelectionConfirmedListener implements GuardedValueChangeListener {

    private ResetImpl resetImpl;
    private static final Logger LOG = LoggerFactory.getLogger(ResetSelectionConfirmedListener.class);

    public ResetSelectionConfirmedListener(ResetImpl resetImpl) {
        this.resetImpl = resetImpl;
    }

    @Override
    public void valueChanged(GuardedValueChangeEvent event) {
        Object newValue = event.getNewValue().getValue();
        LOG.debug("resetSelectionsVariable: Variable changed! new value : {}", newValue);
        // Values of any other type, including null, are logged and ignored, and no reset runs.
        if (newValue instanceof ListWrapper<?>) {

            @SuppressWarnings("unchecked")
            ListWrapper<ResetItem> listWrapper = (ListWrapper<ResetItem>) newValue;
            // Copying into a new ArrayList keeps later changes to the screen's wrapper out of the
            // stored selection.
            resetImpl.setSelectedResetFunctions(new ArrayList<>(listWrapper));
            resetImpl.executeResetFunctions();
        }
    }

}
