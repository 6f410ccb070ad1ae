package com.melbevan.etis.runtime.mdx;

import java.math.BigInteger;

/**
 * MDX model element Resolution, as read from an ECU's MDX description.
 */
public interface Resolution extends MdxObject {

    BigInteger getDenominator();

    void setDenominator(BigInteger denominator);

    BigInteger getNumerator();

    void setNumerator(BigInteger numerator);
}
