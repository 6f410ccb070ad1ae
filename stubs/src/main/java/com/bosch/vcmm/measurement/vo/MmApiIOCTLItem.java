/*
 * STAND-IN for the VCM M measurement library (com.bosch.vcmm.measurement). Called members only.
 */
package com.bosch.vcmm.measurement.vo;

/**
 * The value of one channel setting (IOCTL) and how it is typed.
 */
public class MmApiIOCTLItem {

    private Object ioctlValue;

    private JMmApiConstants.MM_API_IOCTL_TYPE ioctlType;

    public Object getIoctlValue() {
        return ioctlValue;
    }

    public void setIoctlValue(Object ioctlValue) {
        this.ioctlValue = ioctlValue;
    }

    public JMmApiConstants.MM_API_IOCTL_TYPE getIoctlType() {
        return ioctlType;
    }

    public void setIoctlType(JMmApiConstants.MM_API_IOCTL_TYPE ioctlType) {
        this.ioctlType = ioctlType;
    }
}
