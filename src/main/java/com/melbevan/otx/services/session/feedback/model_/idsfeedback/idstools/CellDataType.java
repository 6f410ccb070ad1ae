/*
 * Holds four nullable numbers for one cell: a whole-number cell index, and decimal state of
 * charge, voltage and capacity, each stored exactly as given with no range or unit check.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * One cell's values in a battery health result.
 */
public class CellDataType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    /**
     * A BigInteger, so no overflow limit applies to the index.
     */
    private BigInteger cellNumber;
    private BigDecimal cellStateOfCharge;
    /**
     * BigDecimal equality depends on scale, so 3.7 and 3.70 differ under equals while compareTo
     * returns 0.
     */
    private BigDecimal cellVolt;
    private BigDecimal cellCapacity;

    public BigInteger getCellNumber() {
        return cellNumber;
    }

    public void setCellNumber(BigInteger cellNumber) {
        this.cellNumber = cellNumber;
    }

    public BigDecimal getCellStateOfCharge() {
        return cellStateOfCharge;
    }

    public void setCellStateOfCharge(BigDecimal cellStateOfCharge) {
        this.cellStateOfCharge = cellStateOfCharge;
    }

    public BigDecimal getCellVolt() {
        return cellVolt;
    }

    public void setCellVolt(BigDecimal cellVolt) {
        this.cellVolt = cellVolt;
    }

    public BigDecimal getCellCapacity() {
        return cellCapacity;
    }

    public void setCellCapacity(BigDecimal cellCapacity) {
        this.cellCapacity = cellCapacity;
    }
}
