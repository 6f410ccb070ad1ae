/*
 * Represents a year-and-week value: the year as an XMLGregorianCalendar and the week number as a
 * BigInteger, each set through a setter that calls checkImmutable first.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DateWeek;

import java.math.BigInteger;

import javax.xml.datatype.XMLGregorianCalendar;

public class DateWeekImpl extends AbstractMdxObject implements DateWeek {

    private static final long serialVersionUID = 2447320297799688389L;

    private XMLGregorianCalendar year;
    private BigInteger week;

    public XMLGregorianCalendar getYear() {
        return year;
    }

    public void setYear(XMLGregorianCalendar value) {
        checkImmutable();
        this.year = value;
    }

    public BigInteger getWeek() {
        return week;
    }

    /**
     * Stores any BigInteger, null included, without bounds checks.
     */
    public void setWeek(BigInteger value) {
        checkImmutable();
        this.week = value;
    }

}
