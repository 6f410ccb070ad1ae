package com.melbevan.fdt.hmi.complextools.healthbatt;

/**
 * One named DID reading with its unit. didValue is a primitive double, so an unset value reads as
 * 0.0, while an unset name or unit reads as null.
 */
public class AncillaryDidCollection {

    private String didName;
    private double didValue;
    private String unit;

    /**
     * Gets the value of the didName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDidName() {
        return didName;
    }

    /**
     * Sets the value of the didName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDidName(String value) {
        this.didName = value;
    }

    /**
     * Gets the value of the didValue property.
     * 
     */
    public double getDidValue() {
        return didValue;
    }

    /**
     * Sets the value of the didValue property.
     * 
     */
    public void setDidValue(double value) {
        this.didValue = value;
    }

    /**
     * Gets the value of the unit property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUnit() {
        return unit;
    }

    /**
     * Sets the value of the unit property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUnit(String value) {
        this.unit = value;
    }

}
