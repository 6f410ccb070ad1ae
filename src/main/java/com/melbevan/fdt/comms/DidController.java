package com.melbevan.fdt.comms;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;

import java.util.List;

/**
 * This interface provides UDS control for a module.
 * It provides short term adjustments, reading/writing DIDs by ID, and returning
 * control to the default ECU settings.
 */
public interface DidController {

	/**
	 * Pairs an encoded IO signal value with the bitmask that goes with it, for batch short term
	 * adjustments.
	 */
	public static final class ValueWithMask {

		private final ByteCollection encodedValueOfIOSignal;
		private final ByteCollection mask;

		/**
		 * 
		 * @param encodedValueOfIOSignal
		 * @param bitmask
		 */
		public ValueWithMask(ByteCollection encodedValueOfIOSignal, ByteCollection bitmask) {
			// Both collections are stored as passed, without copying or null checks.
			this.encodedValueOfIOSignal = encodedValueOfIOSignal;
			this.mask = bitmask;
		}

		/**
		 * The encoded value to send to the vehicle as raw bytes
		 * 
		 * @return
		 */
		public ByteCollection getEncodedValueOfIOSignal() {
			return this.encodedValueOfIOSignal;
		}

		/**
		 * The mask to send to the vehicle as raw bytes
		 * 
		 * @return
		 */
		public ByteCollection getMask() {
			return this.mask;
		}

	}

	/**
	 * Freezes the current state of the IO signal.
	 * @param encodedValueOfIOSignal
	 * @throws FdtCommsException
	 */
	void freezeCurrentState(ByteCollection encodedValueOfIOSignal) throws FdtCommsException;

	/**
	 * Short term adjustment using a value and its mask.
	 */
	void shortTermAdjustment(ByteCollection value, ByteCollection mask) throws FdtCommsException;

	/**
	 * Batch form of shortTermAdjustment. Each entry carries its own value and mask.
	 */
	void shortTermAdjustment(List<ValueWithMask> valuesWithMasks) throws FdtCommsException;

	/**
	 * Short term adjustment for 29 bit addressing.
	 */
	void shortTermAdjustment29bit(ByteCollection encodedValueOfIOSignal) throws FdtCommsException;

	/**
	 * Returns control of the IO signal to the ECU.
	 * @param mode
	 * @throws FdtCommsException
	 */
	void returnControlToECU(ByteCollection mode) throws FdtCommsException;
	
	/**Read the DIDs from the module
	 */
	List<KeyedDataResponse<Did,DidValue>> readDidByIdentifier() throws FdtCommsException;
	
	/**Write the value to the ECU's non volatile memory
	 * 
	 */
	List<SimpleDataResponse<Did>> writeDidByIdentifier(Object identification) throws FdtCommsException;

	/**
	 * VW TP Short Term Adjustment 
	 */
	void shortTermAdjustmentVW(int addr, ByteCollection value, ByteCollection mask, final int dataLength, final int outputDid) throws FdtCommsException;

	/**
	 * Retrieve the last time that an adjustment / freeze state command was sent to the server.
	 *
	 * @return the timestamp or -1.
	 */
	long getShortTermAdjustmentTimestamp();
}
