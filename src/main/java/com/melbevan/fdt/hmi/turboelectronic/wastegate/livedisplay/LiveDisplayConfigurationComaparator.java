package com.melbevan.fdt.hmi.turboelectronic.wastegate.livedisplay;

import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.lang.StringUtils;

/**
 * Sort by updated timer.
 */
class LiveDisplayConfigurationComaparator implements Comparator<LiveDisplayConfiguration>, Serializable  {
    private static final long serialVersionUID = 1L;

    /**
     * Compare based on long time
     */
    public int compare(LiveDisplayConfiguration config1, LiveDisplayConfiguration config2) {
        // Blank times sort before all non-blank times and are equal to each other.
        // Non-blank times must parse as a long.
        boolean blank1 = StringUtils.isBlank(config1.getTime());
        boolean blank2 = StringUtils.isBlank(config2.getTime());
        if (blank1 || blank2) {
            return Boolean.compare(!blank1, !blank2);
        }
        long time1 = Long.parseLong(config1.getTime());  
        long time2 = Long.parseLong(config2.getTime());
        // Orders by ascending time value, smallest first.
        return Long.compare(time1, time2);
        
    }
}
