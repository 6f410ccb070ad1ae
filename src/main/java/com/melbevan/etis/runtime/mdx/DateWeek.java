package com.melbevan.etis.runtime.mdx;

import java.math.BigInteger;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * MDX model element DateWeek, as read from an ECU's MDX description.
 */
public interface DateWeek extends MdxObject {

    XMLGregorianCalendar getYear();

    void setYear(XMLGregorianCalendar value);

    BigInteger getWeek();

    void setWeek(BigInteger value);
}
