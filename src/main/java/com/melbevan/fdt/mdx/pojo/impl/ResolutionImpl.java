/*
 * Stores a numerator and a denominator as BigInteger values, so neither has a size limit, and both
 * are null until set.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.etis.runtime.mdx.Resolution;

import java.math.BigInteger;

/**
 * Lets Jackson skip JSON properties that have no matching property here instead of failing the
 * whole read.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ResolutionImpl extends AbstractMdxObject implements Resolution {

    private static final long serialVersionUID = -2397632623160286806L;
    
	/**
	 * The class only stores the two numbers and never divides them, so a null or zero value
	 * reaches callers unchanged.
	 */
	private BigInteger denominator;
	private BigInteger numerator;

	public BigInteger getDenominator() { return this.denominator; }

	public void setDenominator(BigInteger denominator) {
        checkImmutable();
        this.denominator = denominator;
    }

	public BigInteger getNumerator() { return this.numerator; }

	public void setNumerator(BigInteger numerator) {
        checkImmutable();
        this.numerator = numerator;
    }
}
