package com.melbevan.etis.runtime.apps.otx.utils.types.ford;

import com.melbevan.etis.runtime.apps.otx.utils.types.quantities.QuantityLiteral;

/**
 * A value measured by the measurement device, with the quantity that says its unit and the
 * status the device reported with it.
 */
public class Measurement {

    private double value;

    private QuantityLiteral quantity;

    private String status;

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public QuantityLiteral getQuantity() {
        return quantity;
    }

    public void setQuantity(QuantityLiteral quantity) {
        this.quantity = quantity;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
