package com.melbevan.fdt.hmi.core.widgets;

import org.eclipse.swt.graphics.Color;

/**
 * POJO containing options that dictate how an Accordion Menu is drawn.
 *
 * The POJO is organized as getters and setters such that the AccordionMenuOptions object may be passed to the Accordion Menu constructor
 * once, and then subsequent property changes can be pulled at render time without providing a new instance of AccordionMenuOptions.
 *
 *<br>
 */
public class AccordionMenuOptions {

	/**
	 * Top color of the vertical background gradient built in AccordionMenuWidget.controlResized.
	 * The menu reads these colors at paint and resize time and never disposes them.
	 */
	private Color backgroundColor1;

	/**
	 * Bottom color of the background gradient.
	 */
	private Color backgroundColor2;

	/**
	 * Text color for enabled entries.
	 */
	private Color foregroundColor1;

	/**
	 * Text color for disabled entries.
	 */
	private Color foregroundColor1Disabled;

	/**
	 * @return the backgroundColor1
	 */
	public Color getBackgroundColor1() {
		return backgroundColor1;
	}

	/**
	 * @param backgroundColor1 the backgroundColor1 to set
	 */
	public void setBackgroundColor1(Color backgroundColor1) {
		this.backgroundColor1 = backgroundColor1;
	}

	/**
	 * @return the backgroundColor2
	 */
	public Color getBackgroundColor2() {
		return backgroundColor2;
	}

	/**
	 * @param backgroundColor2 the backgroundColor2 to set
	 */
	public void setBackgroundColor2(Color backgroundColor2) {
		this.backgroundColor2 = backgroundColor2;
	}

	/**
	 * @return the foregroundColor1
	 */
	public Color getForegroundColor1() {
		return foregroundColor1;
	}

	/**
	 * @param foregroundColor1 the foregroundColor1 to set
	 */
	public void setForegroundColor1(Color foregroundColor1) {
		this.foregroundColor1 = foregroundColor1;
	}

	/**
	 * @return the foregroundColor1Disabled
	 */
	public Color getForegroundColor1Disabled() {
		return foregroundColor1Disabled;
	}

	/**
	 * @param foregroundColor1Disabled the foregroundColor1Disabled to set
	 */
	public void setForegroundColor1Disabled(Color foregroundColor1Disabled) {
		this.foregroundColor1Disabled = foregroundColor1Disabled;
	}
}
