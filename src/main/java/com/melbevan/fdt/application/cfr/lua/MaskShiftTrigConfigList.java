/*
 * Keeps a replaceable list of ConfigTrigMaskShift entries and finds one by name with a linear
 * scan.
 */
package com.melbevan.fdt.application.cfr.lua;

import java.util.ArrayList;
import java.util.List;

public class MaskShiftTrigConfigList {
    private List<ConfigTrigMaskShift> configProp = new ArrayList<>();
    
    public List<ConfigTrigMaskShift> getConfigProp() {
        return configProp;
    }

    public void setConfigProp(List<ConfigTrigMaskShift> configProp) {
        this.configProp = configProp;
    }

    public ConfigTrigMaskShift returnSpecificConfig(String didName) {
        for (ConfigTrigMaskShift single : configProp) {
            // Returns the earliest entry whose name equals didName, so duplicate names resolve to
            // the first one; null means no entry matched.
            if (single.getName().equals(didName)) {
                return single;
            }
        }
        
        return null;
    }
}
