/*
 * Holds four bytes, an on pair and an off pair for a pump, each set and read on its own through
 * plain accessors with no checks or combining.
 */
package com.melbevan.fdt.application.fuelsystemtest.select;

public class PumpValues {

	/**
	 * Every element starts at 0 until its setter is called.
	 */
	private byte pumpOnFirstElement;
	private byte pumpOnSecondElement;
	private byte pumpOffFirstElement;
	private byte pumpOffSecondElement;

	public byte getPumpOffSecondElement() {
		return pumpOffSecondElement;
	}

	public void setPumpOffSecondElement(byte pumpOffSecondElement) {
		this.pumpOffSecondElement = pumpOffSecondElement;
	}

	public byte getPumpOffFirstElement() {
		return pumpOffFirstElement;
	}

	public void setPumpOffFirstElement(byte pumpOffFirstElement) {
		this.pumpOffFirstElement = pumpOffFirstElement;
	}

	public byte getPumpOnSecondElement() {
		return pumpOnSecondElement;
	}

	public void setPumpOnSecondElement(byte pumpOnSecondElement) {
		this.pumpOnSecondElement = pumpOnSecondElement;
	}

	public byte getPumpOnFirstElement() {
		return pumpOnFirstElement;
	}

	public void setPumpOnFirstElement(byte pumpOnFirstElement) {
		this.pumpOnFirstElement = pumpOnFirstElement;
	}

}
