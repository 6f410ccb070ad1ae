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
        // A blank time on either side counts as equal, so blank entries have no fixed place.
        // Non-blank times must parse as a long.
        if (StringUtils.isBlank(config1.getTime()) || StringUtils.isBlank(config2.getTime())) {
            return 0;
        }
        long time1 = Long.parseLong(config1.getTime());  
        long time2 = Long.parseLong(config2.getTime());
        // Orders by ascending time value, smallest first.
        return Long.compare(time1, time2);
        
    }
}
