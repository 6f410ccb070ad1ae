package com.melbevan.fdt.runtime.dataAcquisition.core.config;

/**
 * The settings of the measurement module that all its channels in a configuration share.
 */
public class VCMMSettings {

    private int vcmmBlockSize;

    public int getVcmmBlockSize() {
        return vcmmBlockSize;
    }

    public void setVcmmBlockSize(final int vcmmBlockSize) {
        this.vcmmBlockSize = vcmmBlockSize;
    }
}
