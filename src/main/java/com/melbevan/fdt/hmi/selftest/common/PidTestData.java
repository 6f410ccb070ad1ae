package com.melbevan.fdt.hmi.selftest.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Signal;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class PidTestData {
	/**
	 * PID (has hex values no range)
	 */
	private int id;
	/**
	 * name
	 */
	private String name;
	/**
	 * Value
	 */
	private String value;
	/**
	 * Original Value
	 */
	private String originalValue;
	/**
	 * unit type
	 */
	private String unit;
	/**
	 * desc
	 */
	private String desc;
	/**
	 * corresponding signal
	 */
	private Signal signal;

	/**
	 * SignalID
	 */
	private SignalId signalID;

	/**
	 * User settings for Units.
	 */
	@JsonIgnore
	private UnitsConverter unitsConverter = null;
	/**
	 * array of raw bytes return by command service
	 */
	private byte[] rawBytes;

	/**
	 * whether the module supports the PID
	 */
	private boolean isSupported;

	/**
	 * Gets PID
	 * 
	 * @return PID value
	 */
	public int getId() {
		return id;
	}

	/**
	 * sets Signal
	 * 
	 * @param signal
	 *            PID signal
	 */
	public void setSignal(Signal signal) {
		this.signal = signal;
	}

	/**
	 * Gets Signal
	 * 
	 * @return PID signal
	 */
	public Signal getSignal() {
		return signal;
	}

	/**
	 * sets PID
	 * 
	 * @param PID
	 *            value
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Gets Name PID
	 * 
	 * @return PID Name value
	 */
	public String getName() {
		return name;
	}

	/**
	 * sets Name for PID
	 * 
	 * @param PID
	 *            Name value
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets Value of the PID
	 * 
	 * @return PID Value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * sets Original value of the PID
	 * 
	 * @param PID
	 *            value
	 */
	public void setOriginalValue(String value) {
		// Independent of value, so setting one never changes the other.
		this.originalValue = value;
	}

	/**
	 * Gets Original Value of the PID
	 * 
	 * @return Original Value value
	 */
	public String getOriginalValue() {
		return originalValue;
	}

	/**
	 * sets value of the PID
	 * 
	 * @param PID
	 *            value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Gets Unit of the PID
	 * 
	 * @return PID Units
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * sets units of the PID
	 * 
	 * @param PID
	 *            Units
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Gets the User units preference saved in unitsConverter object Also
	 * perform conversion that based upon user units saved preference
	 * 
	 * @return Units Converter
	 */
	public UnitsConverter getUnitsConverter() {
		return unitsConverter;
	}

	/**
	 * Sets the unitsConverter object.
	 * 
	 * @param unitsConverter
	 *            the unitsConverter to set
	 */
	public void setUnitsConverter(UnitsConverter unitsConverter) {
		this.unitsConverter = unitsConverter;
	}

	/**
	 * Gets desc of the PID
	 * 
	 * @return PID desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * sets PID description
	 * 
	 * @param PID
	 *            desc
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * @return array of bytes for PID
	 */
	@SuppressFBWarnings("EI_EXPOSE_REP")
	public byte[] getRawBytes() {
		// The array is shared by reference with callers, so changes made through it show up here.
		return rawBytes;
	}

	/**
	 * set the array of integer bytes with rawBytes
	 * 
	 * @param array
	 *            of bytes of PID
	 */
	@SuppressFBWarnings("EI_EXPOSE_REP2")
	public void setRawBytes(byte[] rawBytes) {
		this.rawBytes = rawBytes;
	}

	/**
	 * @return the signal ID
	 */
	public SignalId getSignalID() {
		return signalID;
	}

	/**
	 * @param signalId
	 *            the signal ID to set
	 */
	public void setSignalID(SignalId signalId) {
		this.signalID = signalId;
	}

	/**
	 * @param boolean value if the module supports the DID or not
	 */
	public void setSupported(boolean isSupported) {
		this.isSupported = isSupported;
	}

	/**
	 * @return the boolean value that determines if module is supporting the PID
	 */
	public boolean isSupported() {
		// Defaults to false, so a PID counts as unsupported until setSupported(true) is called.
		return isSupported;
	}

	/**
	 * Leaves every field at its default: id 0, strings, signal and rawBytes null, and isSupported
	 * false.
	 */
	public PidTestData() {

	}

	/**
	 * creates a PID entry
	 * 
	 * @param id
	 *            - PID identifier
	 * @param name
	 *            - PID Name
	 * @param value
	 *            - PID value
	 * @param unit
	 *            - PID units
	 * @param desc
	 *            - PID description
	 * @param signal
	 *            - PID signal
	 * @param originalValue
	 *            - PID original Value
	 */
	public PidTestData(int id, String name, String value, String unit,
			String desc, Signal signal, String originalValue) {
		// signalID and the units converter are not set here and stay null, and isSupported stays
		// false.
		super();
		this.id = id;
		this.name = name;
		this.value = value;
		this.unit = unit;
		this.desc = desc;
		this.signal = signal;
		this.originalValue = originalValue;
		// Starts rawBytes as a one-byte zeroed array, so it is non-null after this constructor,
		// unlike after the no-argument one.
		rawBytes = new byte[1];
	}
}
