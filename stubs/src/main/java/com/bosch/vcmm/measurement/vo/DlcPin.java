/*
 * STAND-IN for the VCM M measurement library (com.bosch.vcmm.measurement). Called members only.
 */
package com.bosch.vcmm.measurement.vo;

/**
 * The DLC pins the DLC channel measures between, and how.
 */
public class DlcPin {

    private int pin1;

    private int pin2;

    private JMmApiConstants.DLC_MODE eMode;

    public int getPin1() {
        return pin1;
    }

    public void setPin1(int pin1) {
        this.pin1 = pin1;
    }

    public int getPin2() {
        return pin2;
    }

    public void setPin2(int pin2) {
        this.pin2 = pin2;
    }

    public JMmApiConstants.DLC_MODE geteMode() {
        return eMode;
    }

    public void seteMode(JMmApiConstants.DLC_MODE eMode) {
        this.eMode = eMode;
    }
}
