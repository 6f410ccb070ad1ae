/*
 * Holds one injector's flow outcome as an injector number, a whole-number flow time, a
 * FlowTimeValidity flag and a FuelPressureType reading. Entries go into
 * InjectorFlowResultsType.getInjectorFlow and can be made with
 * ObjectFactory.createSingleInjectorResultType. Nothing links injectorNumber to the list position
 * or to the firing-order string, so entries may appear in any order.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import java.math.BigInteger;

/**
 * Flow result of one injector in the session feedback.
 */
public class SingleInjectorResultType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private BigInteger injectorNumber;
    /**
     * flowTime and flowTimeValid are set separately, so this value is stored whatever the validity
     * flag holds.
     */
    private BigInteger flowTime;
    private FlowTimeValidity flowTimeValid;
    private FuelPressureType fuelPressure;

    public BigInteger getInjectorNumber() {
        return injectorNumber;
    }

    public void setInjectorNumber(BigInteger injectorNumber) {
        this.injectorNumber = injectorNumber;
    }

    public BigInteger getFlowTime() {
        return flowTime;
    }

    public void setFlowTime(BigInteger flowTime) {
        this.flowTime = flowTime;
    }

    public FlowTimeValidity getFlowTimeValid() {
        return flowTimeValid;
    }

    public void setFlowTimeValid(FlowTimeValidity flowTimeValid) {
        this.flowTimeValid = flowTimeValid;
    }

    public FuelPressureType getFuelPressure() {
        return fuelPressure;
    }

    public void setFuelPressure(FuelPressureType fuelPressure) {
        this.fuelPressure = fuelPressure;
    }
}
