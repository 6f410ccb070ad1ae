package com.melbevan.fdt.runtime.dataAcquisition.core.channel;

import com.bosch.vcmm.measurement.vo.MmApiIOCTLItem;

/**
 * One IOCTL sent to a measurement module channel when it is set up: its code and its typed value.
 */
public class IoCtlPair {

    private final int ioctlId;
    private final MmApiIOCTLItem item;

    public IoCtlPair(final int ioctlId, final MmApiIOCTLItem item) {
        this.ioctlId = ioctlId;
        this.item = item;
    }

    public int getId() {
        return ioctlId;
    }

    public MmApiIOCTLItem getValue() {
        return item;
    }
}
