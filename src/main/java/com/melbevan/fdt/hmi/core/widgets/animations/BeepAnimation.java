package com.melbevan.fdt.hmi.core.widgets.animations;

/**
 * Implemented by widgets that can show a beep animation on request.
 */
public interface BeepAnimation {
	/**
	 * Turn on the beep animation.
	 */
	void beep();
}
