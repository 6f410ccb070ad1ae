package com.melbevan.fdt.hmi.network;

/**
 * An object that gets passed between the JS context and the Java context.
 *
 */
public class NetworkData {
	
	/**
	 * Plain bean exchanged with the JavaScript side. Both fields may be null, and nothing checks
	 * them.
	 */
	private String value;
	
	/**
	 * Integer rather than int, so a missing value stays null instead of 0.
	 */
	private Integer additional;

	/**
	 * Retrieves the test value
	 * @return The test value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the test value
	 * @param value The test value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Retrieves an additional test value
	 * @return The additional test value
	 */
	public Integer getAdditional() {
		return additional;
	}

	/**
	 * Sets an additional test value
	 * @param additional The additional test value
	 */
	public void setAdditional(Integer additional) {
		this.additional = additional;
	}
	
	
}
