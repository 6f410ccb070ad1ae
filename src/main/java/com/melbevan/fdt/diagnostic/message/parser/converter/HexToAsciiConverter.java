package com.melbevan.fdt.diagnostic.message.parser.converter;

import com.melbevan.etis.runtime.utils.io.ByteCollection;

import java.nio.charset.StandardCharsets;

/**
 * Turns the hex of an ASCII sub field into its text, e.g. "414243" gives "ABC".
 */
public class HexToAsciiConverter {

	/**
	 * Non-hex input gives "Failed to convert".
	 */
	public String convert(String hex) {
		try {
			return new String(ByteCollection.parse(hex).toArray(), StandardCharsets.US_ASCII);
		} catch (IllegalArgumentException iae) {
			return "Failed to convert";
		}
	}
}
