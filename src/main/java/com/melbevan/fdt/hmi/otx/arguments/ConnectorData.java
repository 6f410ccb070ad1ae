package com.melbevan.fdt.hmi.otx.arguments;

/**
 * Presents connector data in readable format for <code>BaseMeasurementScreenModel</code>.
 */
public class ConnectorData {
	/**
	 * Fields a constructor leaves out stay null. The three-argument form leaves svg null; the
	 * four-argument form leaves connRef, bookCode, pin and measurementSide null.
	 */
	private String imageId;
	private String title;
	private boolean isConnRef;
	private String svg;
	private String connRef;
	private String bookCode;
	private String pin;
	private String measurementSide;
	/**
	 * No constructor sets this field. Only setConnectorLocationUri fills it.
	 */
	private String connectorLocationUri;
	/**
	 * What side of the connector to measure on.
	 * Filled in from the optional connector substitution details e.g. ConnX@(Harness)
	 * @return the measurementSide
	 */
	public String getMeasurementSide() {
		return measurementSide;
	}
	/**
	 * @param measurementSide
	 *		what side of the connector to measure on
	 *		Filled in from the optional connector substitution (placement) details e.g. ConnX@(Harness)
	 */
	public void setMeasurementSide(String measurementSide) {
		// measurementSide, pin and connectorLocationUri have setters, so they can be filled after
		// construction.
		this.measurementSide = measurementSide;
	}
	/**
	 * Constructor without SVG.
	 *
	 * @param imageId
	 * 		image identifier
	 * @param title
	 * 		text representing e.g. connector name
	 * @param isConnRef
	 * 		true if the connector data is a ConnRef
	 */
	public ConnectorData(String imageId, String title, boolean isConnRef) {
		this.imageId = imageId;
		this.title = title;
		this.isConnRef = isConnRef;
	}

	/**
	 * Constructor without ConnRef
	 * @param imageId
	 * 		image identifier
	 * @param svg
	 * 		connector svg
	 * @param title
	 * 		text representing e.g. connector name
	 * @param isConnRef
	 * 		true if the connector data is a ConnRef
	 */
	public ConnectorData(String imageId, String svg, String title, boolean isConnRef) {
		// The order is imageId, svg, title. Swapping svg and title still compiles because both are
		// String.
		this.imageId = imageId;
		this.svg = svg;
		this.title = title;
		this.isConnRef = isConnRef;
	}

	/**
	 * Constructor with all attributes.
	 *
	 * @param imageId
	 * 		image identifier
	 * @param svg 
	 * 		connector svg
	 * @param title
	 * 		text representing e.g. connector name
	 * @param isConnRef
	 * 		true if the connector data is a ConnRef
	 * @param connRef
	 * 		case sensitive conn_ref including index
	 * @param bookCode
	 * 		the book code
	 * @param pin
	 * 		a connector pin
	 * @param measurementSide
	 * 		what side of the connector to measure on
	 */
	public ConnectorData(String imageId, String svg, String title, boolean isConnRef, String connRef,
			String bookCode, String pin, String measurementSide) {
		this.imageId = imageId;
		this.svg = svg;
		this.title = title;
		this.isConnRef = isConnRef;
		this.connRef = connRef;
		this.bookCode = bookCode;
		this.pin = pin;
		this.measurementSide = measurementSide;
	}

	/**
	 * @return the isConnRef
	 *
	 * true if the connector data is a ConnRef
	 */
	public boolean isConnRef() {
		return isConnRef;
	}

	/**
	 * @param isConnRef the isConnRef to set
	 */
	public void setConnRef(boolean isConnRef) {
		// Despite its name, this writes the boolean flag, not the connRef string. connRef has no
		// setter.
		this.isConnRef = isConnRef;
	}

	/**
	 * @return image identifier
	 */
	public String getImageId() {
		return imageId;
	}

	/**
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * SVG.
	 *
	 * @return svg
	 */
	public String getSvg() {
		return svg;
	}

	/**
	 * Case sensitive conn_ref including index.
	 *
	 * @return connRef
	 */
	public String getConnRef() {
		return connRef;
	}

	/**
	 * Book code of the connector.
	 *
	 * @return bookCode
	 */
	public String getBookCode() {
		return bookCode;
	}

	/**
	 * Visible pin name.
	 *
	 * @return pin
	 */
	public String getPin() {
		return pin;
	}

	/**
	 * Set the string representing the pin.
	 *
	 * @param pin - connector pin
	 */
	public void setPin(String pin) {
		this.pin = pin;
	}

	/**
	 * URI to find the harness and measurement side conn_ref.
	 *
	 * @return uri
	 */
	public String getConnectorLocationUri() {
		return connectorLocationUri;
	}

	/**
	 * @param connectorLocationUri
	 *
	 * String representing an URI to find the connectors placement on the harness.
	 */
	public void setConnectorLocationUri(String connectorLocationUri) {
		this.connectorLocationUri = connectorLocationUri;
	}

}
