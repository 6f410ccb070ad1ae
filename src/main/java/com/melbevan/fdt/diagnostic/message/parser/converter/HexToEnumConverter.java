/*
 * Maps a hex string to the description of the first enum member with the same value, falling back
 * to the decimal value, so "0A" with no member 10 gives "10".
 */
package com.melbevan.fdt.diagnostic.message.parser.converter;

import com.melbevan.fdrs.core.model.common.api.EnumMember;
import com.melbevan.fdrs.core.model.common.api.EnumeratedParameters;

public class HexToEnumConverter {

	public String convert(String hex, EnumeratedParameters enumParams) {
		try {
			int enumValue = Integer.parseInt(hex, 16);
			for (EnumMember enumMember : enumParams.getEnumMember()) {
				if (enumMember.getEnumValue() == enumValue) {
					return enumMember.getDescription();
				}
			}
			return Integer.toString(enumValue);
		} catch (NumberFormatException nfe) {
			// Reached for non-hex text, null, or values past the int range such as "FFFFFFFF".
			return "Failed to convert";
		}
	}
}
