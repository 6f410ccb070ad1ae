package com.melbevan.fdt.application.core.tools.framework;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passes the module groups chosen on the system select screen to the tool after each change.
 */
public class ModuleGroupsValueChangeListener implements GuardedValueChangeListener<Object> {

    private static final Logger LOG = LoggerFactory.getLogger(ModuleGroupsValueChangeListener.class);
    private final ModuleSelectionReceiver receiver;

    public ModuleGroupsValueChangeListener(ModuleSelectionReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void valueChanged(GuardedValueChangeEvent<Object> event) {
        Object newValue = event.getNewValue().getValue();
        // Values that are not a ListWrapper are ignored.
        if (newValue instanceof ListWrapper) {
            LOG.info("Selected module groups: {}", newValue);
            receiver.setSelectedModuleGroups(new ArrayList<Object>((ListWrapper<Object>) newValue));
        }
    }
}
