/*
 * Decodes hex bytes with the signed integer codec and scales the result by the parameters'
 * resolution and offset into a three-decimal string with its unit; for example raw -10, resolution
 * 1/2 and offset 40 give "35.000" followed by the unit.
 */
package com.melbevan.fdt.diagnostic.message.parser.converter;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.utils.io.codec.SignedIntegerCodec;
import com.melbevan.fdrs.core.model.common.api.NumericParameters;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.math.BigInteger;

public class HexToSignedConverter {

	@SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification = " we catch all exceptions and return default message along with raw value provided")
	public String convert(String hex, NumericParameters numericParameters) {
		try {
			Long signedValue = SignedIntegerCodec.SINGLETON.decode(ByteCollection.parse(hex).toByteBuffer());

			BigInteger denominator = numericParameters.getResolution().getDenominator();
			BigInteger numerator = numericParameters.getResolution().getNumerator();
			double offset = numericParameters.getOffset();
			String unit = numericParameters.getUnits().getLiteral();

			// The product is already a double, so the division is floating point and a zero
			// denominator yields Infinity or NaN rather than an exception.
			double computedValue = signedValue.doubleValue() * numerator.longValue() / denominator.longValue() + offset;

			// %.3f uses the default locale's decimal separator.
			return String.format("%.3f %s", computedValue, unit);
		} catch (Exception e) {
			return "Failed to convert";
		}

	}
}
