/*
 * Turns a DID's raw data into a translated enumeration label. setConverterTranslatedmsgs cuts the
 * signal's bit range out of the DID data and finds the signal's converter, using an MDX reference
 * and the MDL helper. On the first enum entry whose value matches in hex or decimal form, it
 * writes the translated description into both the value and the original value. The MDX reference
 * needs the application from the helper passed to the constructor; with no helper, nothing is
 * looked up and the DID stays unchanged.
 */
package com.melbevan.fdt.application.selftest.translation;

import com.melbevan.fdrs.comms.rnd.model.mdl2.api.Converter;
import com.melbevan.fdrs.masterlists.EnumParameter;
import com.melbevan.fdrs.masterlists.Signal;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.selftest.remote.diag.RDSelftestHelper;
import com.melbevan.fdt.application.selftest.tests.SelftestHelper;
import com.melbevan.fdt.hmi.core.translation.SignalConverterTranslator;
import com.melbevan.fdt.hmi.selftest.common.DID;
import com.melbevan.otx.api.complextool.command.GetSignalConverter;
import com.melbevan.otx.services.masterlists.mdl.MdlHelper;
import com.melbevan.otx.services.masterlists.mdl.MdlServiceException;
import com.melbevan.otx.services.masterlists.mdl.command.GetMdlHelper;
import com.melbevan.otx.services.mdx.command.GetMdxReference;
import com.melbevan.otx.services.vehicle.model.Module;

import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelftestTranslationHelper {

	private static final Logger LOG = LoggerFactory.getLogger(SelftestTranslationHelper.class);
	/**
	 * Filled lazily by getMdlHelper from the first module's spec and reused afterwards, even for a
	 * module with a different spec.
	 */
	private MdlHelper mdlHelper = null;
	private final RDSelftestHelper stRDHelper;
	private final SelftestHelper stHelper;

	/**
	 * With neither helper set, getSignalByDid returns null, so setConverterTranslatedmsgs leaves
	 * every DID untouched.
	 */
	public SelftestTranslationHelper() {

		stHelper = null;
		stRDHelper = null;
	}

	public SelftestTranslationHelper(final SelftestHelper selftestHelper) {

		stHelper = selftestHelper;
		stRDHelper = null;
	}

	public SelftestTranslationHelper(final RDSelftestHelper stRDHelper) {

		this.stRDHelper = stRDHelper;
		stHelper = null;
	}

	/*
	 * Translate values from the Converter
	 */
	public void setConverterTranslatedmsgs(final DID did, final Module module) {
		
		// DIDs without a signal ID are never translated.
		if (did.getSignalID() != null) {
			final Converter converter = getSignalByDid(did, module);
			if (converter != null && !converter.getEnumParameter().isEmpty()) {
				final byte[] data = extractData(did.getData(), did.getSignalID().getLsb(), did.getSignalID().getMsb());
				// extractData returns a non-negative value's bytes, which include a leading sign
				// byte where needed, so this value is never negative.
				final BigInteger intVal = new BigInteger(data);
				// For the value 10 this gives "0x0a" and "10"; an entry "0x0A" matches because the
				// comparison ignores case, but "0xA" does not, since %02x pads to two digits.
				final String valHex = String.format("0x%02x", intVal.longValue());
				final String valDec = String.format("%d", intVal.longValue());
	
				for (final EnumParameter val : converter.getEnumParameter()) {
					if (valHex.equalsIgnoreCase(val.getValue()) || valDec.equalsIgnoreCase(val.getValue())) {
	
						final String value = SignalConverterTranslator.getMessage(val.getDescriptionTranslationKey());
	
						did.setValue(value);
						did.setOriginalValue(value);
	
						// Only the first matching enum entry is used.
						return;
					}
				}
			}
		}
	}

	/**
	 * Treats the whole payload as one big-endian number and counts lsb and msb from its least
	 * significant bit. For payload 0x5A, lsb 4 and msb 7: length 4, mask 0x0F shifted to 0xF0,
	 * 0x5A AND 0xF0 = 0x50, shifted right to 0x05, returned as [0x05].
	 */
	private byte[] extractData(final byte[] payload, final int lsb, final int msb) {

		BigInteger data = new BigInteger(payload);

		// Get Mask
		BigInteger mask = BigInteger.ZERO;
		// If msb is less than lsb, length is zero or negative, the mask stays zero and the result
		// is [0].
		final int length = (msb - lsb) + 1;

		for (int i = 0; i < length; i++) {
			mask = mask.shiftLeft(1);
			mask = mask.or(BigInteger.ONE);
		}

		mask = mask.shiftLeft(lsb);

		// AND the data with the mask to zero all bits not of concern.
		data = data.and(mask);

		// Shift the Data back to the correct place
		data = data.shiftRight(lsb);

		// Convert Data back to byte array
		return data.toByteArray();
	}

	private Converter getSignalByDid(final DID did, final Module module) {

		try {
			String mdxProcUid;
			// If both helpers were set, stHelper would win, but the constructors set only one.
			if (stHelper != null) {
				// Get the MDX reference
				mdxProcUid = CommandUtil.invokeCommand(
						new GetMdxReference(module.getNodeAddress(), stHelper.getSelfTestImpl().getApplication()));
			} else if (stRDHelper != null) {
				mdxProcUid = CommandUtil.invokeCommand(
						new GetMdxReference(module.getNodeAddress(), stRDHelper.getSelfTestRDImpl().getApplication()));
			} else {
				// Without a helper there is no application name, so the caller skips translation.
				return null;
			}
			final Signal signal = getMdlHelper(module).getSignalForModule(did.getSignalID().getDidId(), did.getName(),
					did.getSignalID().getLsb(), did.getSignalID().getMsb(), module.getNodeAddress(), mdxProcUid);

			// Signals without a converter give null, which skips translation.
			if (signal.getConverterId() == null) {
				return null;
			}

			return CommandUtil
					.invokeCommand(new GetSignalConverter(signal.getConverterId(), signal.getSpec()));
		} catch (final MdlServiceException e) {
			LOG.error("Exception is ", e);
		}
		return null;
	}

	public MdlHelper getMdlHelper(final Module module) {
		if (mdlHelper == null) {
			mdlHelper = CommandUtil.invokeCommand(new GetMdlHelper(module.getSpec()));
		}
		return mdlHelper;
	}
}
