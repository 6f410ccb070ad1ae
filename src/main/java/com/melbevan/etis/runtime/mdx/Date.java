package com.melbevan.etis.runtime.mdx;

import java.math.BigInteger;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * MDX model element Date, as read from an ECU's MDX description.
 */
public interface Date extends MdxObject {

    XMLGregorianCalendar getYear();

    void setYear(XMLGregorianCalendar value);

    Month getMonth();

    void setMonth(Month value);

    BigInteger getDay();

    void setDay(BigInteger value);
}
