/*
 * Holds one pendant display state: seven segment values, a decimal point value, a blink frequency
 * and a blink control. setData sets them all at once, and getters read them.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.PendantDisp;

public class VcmiiPendantDisp implements PendantDisp {

	public void setData(long segmentA, long segmentB, long segmentC,
			long segmentD, long segmentE, long segmentF,
			long segmentG, long decimalPoint, 
			long blinkFreq, long blinkCtrl) {
		// Every argument keeps only its low 32 bits, so -1 reads back as 4294967295.
		this.segA         = segmentA & 0xFFFFFFFFL;
		this.segB         = segmentB & 0xFFFFFFFFL;
		this.segC         = segmentC & 0xFFFFFFFFL;
		this.segD         = segmentD & 0xFFFFFFFFL;
		this.segE         = segmentE & 0xFFFFFFFFL;
		this.segF         = segmentF & 0xFFFFFFFFL;
		this.segG         = segmentG & 0xFFFFFFFFL;
		// The decimal point argument is stored in segDisp, which getSegmentDecimalPoint returns.
		this.segDisp      = decimalPoint & 0xFFFFFFFFL;
		// The blink arguments arrive frequency first but are assigned control first; each still
		// lands in its own field.
		this.blinkCtrl    = blinkCtrl & 0xFFFFFFFFL;
		this.blinkFreq    = blinkFreq & 0xFFFFFFFFL;
		
	}

	@Override
	public long getSegmentA() {
		return segA;
	}

	@Override
	public long getSegmentB() {
		return segB;
	}

	@Override
	public long getSegmentC() {
		return segC;
	}

	@Override
	public long getSegmentD() {
		return segD;
	}

	@Override
	public long getSegmentE() {
		return segE;
	}

	@Override
	public long getSegmentF() {
		return segF;
	}

	@Override
	public long getSegmentG() {
		return segG;
	}

	@Override
	public long getSegmentDecimalPoint() {
		return segDisp;
	}

	@Override
	public long getBlinkControl() {
		return blinkCtrl;
	}
	
	@Override
	public long getBlinkFreq() {
		return blinkFreq;
	}

	/**
	 * Fields default to zero until setData runs.
	 */
	private long segA;
	private long segB;
	private long segC;
	private long segD;
	private long segE;
	private long segF;
	private long segG;
	private long segDisp;
	private long blinkFreq;
	private long blinkCtrl;
}
