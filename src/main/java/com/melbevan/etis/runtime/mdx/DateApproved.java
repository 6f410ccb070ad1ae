package com.melbevan.etis.runtime.mdx;

import java.math.BigInteger;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * MDX model element DateApproved, as read from an ECU's MDX description.
 */
public interface DateApproved extends MdxObject {

    XMLGregorianCalendar getYear();

    void setYear(XMLGregorianCalendar value);

    Month getMonth();

    void setMonth(Month value);

    BigInteger getDay();

    void setDay(BigInteger value);
}
