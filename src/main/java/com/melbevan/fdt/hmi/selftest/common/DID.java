/*
 * Holds one data identifier for the self test with its id, name, description, size, units, raw
 * bytes and a display value kept beside its original. The signal constructor gets the baton owner
 * through the command invoker and uses its application to find an MDX helper for the signal's
 * node, reading size and user units only when one exists.
 */
package com.melbevan.fdt.hmi.selftest.common;

import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Signal;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Data Identifier
 */
public class DID {

	private int id; // its are 4 hex values
	private String name;
	private String desc;
	private int size;
	private byte[] rawData;
	private String value;
	private String units;
	private Signal signal;
	private String originalValue;
	private UnitsConverter unitsConverter;
	private SignalId signalID;
	/**
	 * Defaults to true until setSupported clears it.
	 */
	private boolean isSupported = Boolean.TRUE;

	/**
	 * Builds the DID from the given signal, reading its size and user units
	 * from MDX when an MDX helper is available for the signal's node.
	 * 
	 * @param signal
	 */
	public DID(Signal signal) {
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		BatonOwner batonOwner = commandInvoker.invoke(new GetBatonOwner());
		MdxHelper mdxHelper = Common.getMDXHelper(signal.getNodeAddress(), batonOwner.getApplication());
		// Without an MDX helper, size stays 0 and units stay null; value, original value and the
		// units converter are never set by this constructor.
		if (mdxHelper != null) {
			this.size = (int) Common.getSignalMdxDidSize(signal,
					batonOwner.getApplication());
			this.units = Common.getUserUnitsString(signal,
					batonOwner.getApplication());
		}
		this.id = signal.getName();
		this.name = signal.getSignalId();
		this.desc = signal.getSignalId();
		this.signal = signal;

	}

	/**
	 * Leaves id and size at 0 and signal null, so toString prints the id as 0x0000.
	 */
	public DID(String name, String value, String unit) {
		super();
		this.name = name;
		this.value = value;
		this.units = unit;
		this.desc = name;
		// Stores the initial value separately; setValue changes only value, so getOriginalValue
		// still returns this one.
		setOriginalValue(value);
		setUnitsConverter(new UnitsConverter(units));
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public int getSize() {
		return this.size;
	}

	public String getUnit() {
		return this.units;
	}

	/**
	 * Returns the stored array itself, so changes by the caller show in this DID; setData likewise
	 * keeps the caller's array.
	 */
	@SuppressFBWarnings("EI_EXPOSE_REP")
	public byte[] getData() {
		return this.rawData;
	}

	@SuppressFBWarnings("EI_EXPOSE_REP2")
	public void setData(byte[] data) {
		this.rawData = data;
	}

	public Signal getSignal() {
		return this.signal;
	}

	public String getDesc() {
		return this.desc;
	}

	public String getValue() {

		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setOriginalValue(String value) {
		this.originalValue = value;
	}

	public String getOriginalValue() {
		return originalValue;
	}

	public UnitsConverter getUnitsConverter() {
		return unitsConverter;
	}

	public void setUnitsConverter(UnitsConverter unitsConverter) {
		this.unitsConverter = unitsConverter;
	}

	public SignalId getSignalID() {
		return signalID;
	}

	public void setSignalID(SignalId signalID) {
		this.signalID = signalID;
	}

	@Override
	public String toString() {
		String data = "null";
		if (this.getValue() != null) {
			data = this.getValue();
		}
		// %04X pads to at least four hex digits: id 26 gives 0x001A, while a larger id such as
		// 0x12345 prints all five digits.
		return String.format("[DID= 0x%04X, Desc: %s, Value: %s]",
				this.getId(), this.getName(), data);
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public void setSupported(boolean isSupported) {
		this.isSupported = isSupported;

	}

	public boolean isSupported() {
		return this.isSupported;
	}

	public void setSignal(Signal signal) {
		this.signal = signal;

	}

}
