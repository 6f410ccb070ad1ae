package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DateApproved;
import com.melbevan.etis.runtime.mdx.Month;

import java.math.BigInteger;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Holds year, month and day as three separate fields. Nothing here checks that they form a real
 * calendar date.
 */
public class DateApprovedImpl extends AbstractMdxObject implements DateApproved {

    private static final long serialVersionUID = 3826960563690343541L;

    /**
     * Null until set. Only the object reference is stored.
     */
    private XMLGregorianCalendar year;
    private Month month;
    /**
     * BigInteger has no range limit, and no check is made here. Any value, including 0 or a
     * negative, is accepted, and null means unset.
     */
    private BigInteger day;

    /**
     * Gets the value of the year property.
     *
     * @return possible object is {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getYear() {
        return year;
    }

    /**
     * Sets the value of the year property.
     *
     * @param value allowed object is {@link XMLGregorianCalendar }
     */
    public void setYear(XMLGregorianCalendar value) {
        checkImmutable();
        this.year = value;
    }

    /**
     * Gets the value of the month property.
     *
     * @return possible object is {@link Month }
     */
    public Month getMonth() {
        return month;
    }

    /**
     * Sets the value of the month property.
     *
     * @param value allowed object is {@link Month }
     */
    public void setMonth(Month value) {
        checkImmutable();
        this.month = value;
    }

    /**
     * Gets the value of the day property.
     *
     * @return possible object is {@link BigInteger }
     */
    public BigInteger getDay() {
        return day;
    }

    /**
     * Sets the value of the day property.
     *
     * @param value allowed object is {@link BigInteger }
     */
    public void setDay(BigInteger value) {
        checkImmutable();
        this.day = value;
    }

}
