/*
 * Copies each system-group selection written by the screen into a list and passes that list to
 * SelfTestImpl. Only ListWrapper values are handled; anything else leaves the list as it was.
 */
package com.melbevan.fdt.application.selftest.selection;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.otx.services.vehicle.model.Group;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemGroupsValueChangeListener implements GuardedValueChangeListener {

    /**
     * This one list object is both returned by the getter and handed to setSelectedSystemGroups,
     * so each new selection refills what the self test holds.
     */
    private final ArrayList<Group> selectedSystemGroups = new ArrayList<>();
    private static final Logger LOG = LoggerFactory.getLogger(SystemGroupsValueChangeListener.class);
    private final SelfTestImpl selftest;

    public SystemGroupsValueChangeListener(SelfTestImpl selftestImpl) {
        this.selftest = selftestImpl;
    }

    public ArrayList<Group> getSelectedSystemGroups() {
        return selectedSystemGroups;
    }

    @Override
    public void valueChanged(GuardedValueChangeEvent event) {
        LOG.info("selectedSystemGroupsVariable: Variable changed!");

        Object newValue = event.getNewValue().getValue();
        if (newValue instanceof ListWrapper) {
            LOG.info("selectedSystemGroupsVariable: Variable changed *** LIST WRAPPER ***!");
            @SuppressWarnings("unchecked")
            ListWrapper<Group> selectedSystemGroupsListWrapper = ((ListWrapper<Group>) newValue);
            // The list is cleared first, so it holds only the groups of the current selection.
            selectedSystemGroups.clear();
            for (Group systemGroup : selectedSystemGroupsListWrapper) {
                LOG.info("SELECTED: " + systemGroup);
                selectedSystemGroups.add(systemGroup);
            }
            // Called after every change, also with an empty list when the wrapper has no groups.
            selftest.setSelectedSystemGroups(selectedSystemGroups);
        }
    }
}
