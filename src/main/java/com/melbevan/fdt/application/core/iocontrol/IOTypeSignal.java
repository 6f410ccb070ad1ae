package com.melbevan.fdt.application.core.iocontrol;

import com.melbevan.otx.services.vehicle.model.MDLItem;

/**
 * The IO control data of one signal on a 29-bit vehicle: the size its control value is sent in
 * and the lowest and highest value it may be set to, as its MDL parameters give them.
 */
public class IOTypeSignal {

    private final String size;
    private final String minValue;
    private final String maxValue;

    public IOTypeSignal(final MDLItem item) {
        this.size = item.getParameterStringValue("IO_SIZE");
        this.minValue = item.getParameterStringValue("MIN_OVERRIDE");
        this.maxValue = item.getParameterStringValue("MAX_OVERRIDE");
    }

    public String getSize() {
        return size;
    }

    public String getMinValue() {
        return minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }
}
