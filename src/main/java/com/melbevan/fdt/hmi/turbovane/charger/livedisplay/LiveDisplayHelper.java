package com.melbevan.fdt.hmi.turbovane.charger.livedisplay;

import com.melbevan.fdt.hmi.tools.common.CommsTimestampConverter;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;
import com.melbevan.fdt.hmi.tools.common.MixedCommsTimeStampConverter;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All state here is static and shared by every caller.
 */
public class LiveDisplayHelper {
    private static final Logger LOG = LoggerFactory.getLogger(LiveDisplayHelper.class);

    private static boolean isCfrMode = false;
    private static String tabSelected;

    /**
     * Reference to CommsTimestamp stamp converter
     */
    private static CommsTimestampConverter timestampConverter = new MixedCommsTimeStampConverter();

    /**
     * Sets reference to CommsTimestamp stamp converter
     *
     * @param converter object we need to set
     */
    public static void setCommsTimestampConverter(CommsTimestampConverter converter) {
        // Replaces the converter for every caller; the default is a MixedCommsTimeStampConverter.
        timestampConverter = converter;
    }

    /**
     * Gets reference to CommsTimestamp stamp converter
     *
     * @return reference to CommsTimestamp stamp converter
     */
    public static CommsTimestampConverter getCommsTimestampConverter() {
        return timestampConverter;
    }

    /**
     * Gets list of static signals
     *
     * @param isCFRMode true if in CFR mode
     * @return list of static signals, currently always empty
     */
    public static List<HmiStaticSignal> getStaticSignals(boolean isCFRMode) {
        // The mode argument is ignored.
        return Collections.emptyList();
    }

    /**
     * Check if static signals are present or not
     *
     * @return true if static signals are present else false
     */
    public static boolean isStaticSignalsPresent() {
        // With the empty list above, this is always false.
        boolean isPresent = false;
        if (!getStaticSignals(isCfrMode).isEmpty()) {
            isPresent = true;
        }

        return isPresent;
    }
    
    /**
     * Gets selected tab
     */
    public static String getSelectedTab() {
        return tabSelected;
    }

    /**
     * Sets selected tab
     *
     * @param selectedTab tab we need to set
     */
    public static void setSelectedTab(String selectedTab) {
    	// Not checked; null is allowed, and the getter returns null until a tab is set.
    	tabSelected = selectedTab;
    }
}
