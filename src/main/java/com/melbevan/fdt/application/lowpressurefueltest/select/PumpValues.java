package com.melbevan.fdt.application.lowpressurefueltest.select;

/**
 * Class contains first & second element values to check whether the Fuel Pump
 * activation is ON/OFF
 *
 */
public class PumpValues {

	/** Byte value of LPFT Activating the Fuel Pump ON of first element */
	private byte pumpOnFirstElement;

	/** Byte value of LPFT Activating the Fuel Pump ON of second element */
	private byte pumpOnSecondElement;

	/**
	 * Byte value of LPFT deactivating the Fuel Pump OFF of first element
	 */
	private byte pumpOffFirstElement;

	/**
	 * Byte value of LPFT deactivating the Fuel Pump OFF of second element
	 */
	private byte pumpOffSecondElement;

	/**
	 * Returns the Pump Off secondary elements values of the fpr command
	 *
	 * @return the pumpOffSecondElement
	 */
	public byte getPumpOffSecondElement() {

		// Every element defaults to 0 until it is set. Nothing is validated, and any byte value is
		// stored as given.
		return pumpOffSecondElement;

	}

	/**
	 * Sets Pump Off secondary elements value for fpr command
	 *
	 * @param pumpOffSecondElement
	 *            the pumpOffSecondElement to set
	 */
	public void setPumpOffSecondElement(byte pumpOffSecondElement) {

		this.pumpOffSecondElement = pumpOffSecondElement;

	}

	/**
	 * Returns the Pump Off primary elements value of the fpr command
	 *
	 * @return the pumpOffFirstElement
	 */
	public byte getPumpOffFirstElement() {

		return pumpOffFirstElement;

	}

	/**
	 * Sets Pump Off primary elements value for fpr command
	 *
	 * @param pumpOffFirstElement
	 *            the pumpOffFirstElement to set
	 */
	public void setPumpOffFirstElement(byte pumpOffFirstElement) {

		this.pumpOffFirstElement = pumpOffFirstElement;

	}

	/**
	 * Returns the Pump On secondary elements value of the fpr command
	 *
	 * @return the pumpOnSecondElement
	 */
	public byte getPumpOnSecondElement() {

		return pumpOnSecondElement;

	}

	/**
	 * Sets PumpOn secondary elements value for fpr command
	 *
	 * @param pumpOnSecondElement
	 *            the pumpOnSecondElement to set
	 */
	public void setPumpOnSecondElement(byte pumpOnSecondElement) {

		this.pumpOnSecondElement = pumpOnSecondElement;

	}

	/**
	 * Returns the PumpOn primary elements value of the fpr command
	 *
	 * @return the pumpOnFirstElement
	 */
	public byte getPumpOnFirstElement() {

		// Java bytes are signed, so an element set from a value above 0x7F reads back negative.
		// For example, (byte) 0x80 is -128.
		return pumpOnFirstElement;

	}

	/**
	 * Sets PumpOn primary elements value for fpr command
	 *
	 * @param pumpOnFirstElement
	 *            the pumpOnFirstElement to set
	 */
	public void setPumpOnFirstElement(byte pumpOnFirstElement) {

		this.pumpOnFirstElement = pumpOnFirstElement;

	}

}
