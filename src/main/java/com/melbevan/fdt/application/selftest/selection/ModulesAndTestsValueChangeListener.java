/*
 * Keeps the module and test entries that the selection screen writes to its selected-modules
 * variable and forwards them to SelfTestImpl. Each ListWrapper value replaces the whole list and
 * recomputes the AllCMDTCs flag; values of any other type are ignored.
 */
package com.melbevan.fdt.application.selftest.selection;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.hmi.core.application.HmiApplicationStopWatch;
import com.melbevan.fdt.hmi.selftest.common.ModuleTestSelect;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModulesAndTestsValueChangeListener implements GuardedValueChangeListener {

    /**
     * The same list object is handed to setSelectedModuleTests and returned by the getter, so a
     * later selection clears and refills what both hold.
     */
    private final ArrayList<ModuleTestSelect> selectedModuleTests = new ArrayList<>();
    private static final Logger LOG = LoggerFactory.getLogger(ModulesAndTestsValueChangeListener.class);
    private final SelfTestImpl selftest;
    private boolean isAllCMDTCs = false;

    public ModulesAndTestsValueChangeListener(SelfTestImpl selftest) {
        this.selftest = selftest;
    }

    public ArrayList<ModuleTestSelect> getSelectedModulesTests() {
        return selectedModuleTests;
    }

    public boolean getIsTestAllCMDTCs() {
        return isAllCMDTCs;
    }

    @Override
    public void valueChanged(GuardedValueChangeEvent event) {
        long start = System.nanoTime();
        // Records the nanoTime start under the label before with the shared stopwatch.
        HmiApplicationStopWatch.getInstance().addStartTime(start, "before");
        LOG.debug("selectedModulesVariable: Variable changed!");

        Object newValue = event.getNewValue().getValue();
        if (newValue instanceof ListWrapper) {
            LOG.debug("selectedModulesVariable: Variable changed *** LIST WRAPPER ***!");
            @SuppressWarnings("unchecked")
            ListWrapper<ModuleTestSelect> selectedModulesListWrapper = ((ListWrapper<ModuleTestSelect>) newValue);
            selectedModuleTests.clear();
            isAllCMDTCs = false;
            // Entries are kept in the wrapper's order; each entry's test id must be non-null,
            // since equals is called on it.
            for (ModuleTestSelect moduleTest : selectedModulesListWrapper) {
                LOG.debug("SELECTED: " + moduleTest);
                // Any entry with test id AllCMDTCs sets the flag; it is cleared with each new
                // selection list.
                if (moduleTest.getTestId().equals("AllCMDTCs") == true) {
                    isAllCMDTCs = true;
                }
                selectedModuleTests.add(moduleTest);
            }

            // Called once per list change, after the list has been fully rebuilt, and also with an
            // empty list when the wrapper holds no entries.
            selftest.setSelectedModuleTests(selectedModuleTests);
        }
    }
}
