/*
 * Turns a hex read-DTC response into a DtcResponse by matching it against four positive-response
 * patterns, taking the payload from capture group 3 and splitting it into fixed-width entries.
 * getReadDTCType picks the service type, convert switches on it, and one of three parse methods
 * walks the payload. Each entry's four-character identifier is looked up through the shared
 * GMRDBQueryProcessor, one query per entry. Lookup or slicing failures become placeholder entries
 * rather than errors, so only a response matching none of the patterns raises an exception.
 */
package com.melbevan.fdt.diagnostic.message.parser.converter;

import com.melbevan.fdrs.comms.rnd.model.gmrdb.api.Dtc;
import com.melbevan.fdrs.comms.rnd.query.api.QueryException;
import com.melbevan.fdt.diagnostic.message.parser.DiagnosticServiceType;
import com.melbevan.fdt.diagnostic.message.parser.exception.DiagnosticMessageParserException;
import com.melbevan.fdt.diagnostic.message.parser.exception.NoPositiveResponseException;
import com.melbevan.fdt.diagnostic.message.parser.model.DtcData;
import com.melbevan.fdt.diagnostic.message.parser.model.DtcResponse;
import com.melbevan.fdt.diagnostic.message.parser.query.GMRDBQueryProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class HexToDtcResponseConverter {

	/**
	 * Used by all three parse methods for description lookups and set once in the constructor.
	 */
	private final GMRDBQueryProcessor gmrdbQueryProcessor;

	public HexToDtcResponseConverter(GMRDBQueryProcessor gmrdbQueryProcessor) {
		this.gmrdbQueryProcessor = gmrdbQueryProcessor;
	}

	/**
	 * Throws NoPositiveResponseException when no pattern matches; the returned hexResponse holds
	 * only the captured payload, not the whole input.
	 */
	public DtcResponse convert(String hex) throws DiagnosticMessageParserException {
		DiagnosticServiceType readDTCType = getReadDTCType(hex);
		Matcher matcher = readDTCType.getPositiveResponsePattern().matcher(hex);
		// matches() must run before group() or the Matcher throws IllegalStateException; its
		// result is ignored because getReadDTCType has already matched this pattern.
		matcher.matches();
		String positiveResponse = matcher.group(3);

		switch (readDTCType) {
			case READ_DTC_GGDS:
			// Snapshot payloads are parsed with the GGDS eight-character layout.
			case READ_DTC_SNAPSHOT:
				return new DtcResponse(positiveResponse, parseDtcsGGDS(positiveResponse));

			case READ_DTC_PERMANENT:
				return new DtcResponse(positiveResponse, parseDtcsGGDSPermanent(positiveResponse));

			case READ_DTC_GDS:
				return new DtcResponse(positiveResponse, parseDtcsGDS(positiveResponse));

			default:
				// Not expected, getReadDTCType only returns the types handled above
				throw new DiagnosticMessageParserException("Unknown read dtc response: " + readDTCType.name());
		}
	}

	/**
	 * Patterns are tried in the order GDS, snapshot, GGDS, permanent, and the first match wins.
	 * Snapshot comes before GGDS, whose four-character identifier would also take "04" and the
	 * first DTC byte of a snapshot response.
	 */
	private DiagnosticServiceType getReadDTCType(String hex) throws NoPositiveResponseException {
		Matcher matcher = DiagnosticServiceType.READ_DTC_GDS.getPositiveResponsePattern().matcher(hex);
		if (matcher.matches()) {
			return DiagnosticServiceType.READ_DTC_GDS;
		}

		matcher = DiagnosticServiceType.READ_DTC_SNAPSHOT.getPositiveResponsePattern().matcher(hex);
		if (matcher.matches()) {
			return DiagnosticServiceType.READ_DTC_SNAPSHOT;
		}

		matcher = DiagnosticServiceType.READ_DTC_GGDS.getPositiveResponsePattern().matcher(hex);
		if (matcher.matches()) {
			return DiagnosticServiceType.READ_DTC_GGDS;
		}

		matcher = DiagnosticServiceType.READ_DTC_PERMANENT.getPositiveResponsePattern().matcher(hex);
		if (matcher.matches()) {
			return DiagnosticServiceType.READ_DTC_PERMANENT;
		}

		throw new NoPositiveResponseException("Failed to process response, values do not match positive response pattern");
	}

	/**
	 * Splits the payload into eight-character entries of identifier, failure type and status; for
	 * example "12345678" gives identifier "1234" (number 4660), failure type "56" and status "78".
	 */
	private List<DtcData> parseDtcsGGDS(String hexResponse) {
		List<DtcData> dtcs = new ArrayList<>();
		for (int startIndex = 0; startIndex < hexResponse.length(); startIndex += 8) {
			// Math.min keeps a short trailing chunk instead of throwing here; that chunk then
			// fails a later substring and lands in the placeholder catch.
			String rawHex = hexResponse.substring(startIndex, Math.min(startIndex + 8, hexResponse.length()));
			try {
				String hexNumber = rawHex.substring(0, 4);
				int number = Integer.parseInt(hexNumber, 16);
				String description;
				try {
					Dtc dtc = gmrdbQueryProcessor.getDtcByNumber(number);
					// A missing lookup result or a QueryException still yields an entry with a
					// placeholder description.
					description = dtc == null ? "Dtc data unavailable in GMRDB" : dtc.getDescription();
				} catch (QueryException qe) {
					description = "Unavailable";
				}
				String failureType = rawHex.substring(4, 6);
				String status = rawHex.substring(6, 8);

				dtcs.add(new DtcData(rawHex, description, number, hexNumber, failureType, status));
			} catch (IndexOutOfBoundsException ioobe) {
				dtcs.add(new DtcData(rawHex, "Unavailable", -1, null, null, null));
			}
		}
		return dtcs;
	}

	/**
	 * Entries are bare four-character identifiers, so failure type and status stay null; "0123"
	 * gives number 291.
	 */
	private List<DtcData> parseDtcsGGDSPermanent(String hexResponse) {
		List<DtcData> dtcs = new ArrayList<>();
		for (int startIndex = 0; startIndex < hexResponse.length(); startIndex += 4) {
			String rawHex = hexResponse.substring(startIndex, Math.min(startIndex + 4, hexResponse.length()));
			try {
				String hexNumber = rawHex.substring(0, 4);
				int number = Integer.parseInt(hexNumber, 16);
				String description;
				try {
					Dtc dtc = gmrdbQueryProcessor.getDtcByNumber(number);
					description = dtc == null ? "Dtc data unavailable in GMRDB" : dtc.getDescription();
				} catch (QueryException qe) {
					description = "Unavailable";
				}

				dtcs.add(new DtcData(rawHex, description, number, hexNumber, null, null));
			} catch (IndexOutOfBoundsException ioobe) {
				// Only a trailing chunk of one to three characters, such as "AB", reaches this
				// placeholder.
				dtcs.add(new DtcData(rawHex, "Unavailable", -1, null, null, null));
			}
		}
		return dtcs;
	}

	/**
	 * Six-character entries hold an identifier then a status, with no failure type; "ABCD09" gives
	 * number 43981 and status "09".
	 */
	private List<DtcData> parseDtcsGDS(String hexResponse) {
		List<DtcData> dtcs = new ArrayList<>();
		for (int startIndex = 0; startIndex < hexResponse.length(); startIndex += 6) {
			String rawHex = hexResponse.substring(startIndex, Math.min(startIndex + 6, hexResponse.length()));
			try {
				String hexNumber = rawHex.substring(0, 4);
				int number = Integer.parseInt(hexNumber, 16);
				String description;
				try {
					Dtc dtc = gmrdbQueryProcessor.getDtcByNumber(number);
					description = dtc == null ? "Dtc data unavailable in GMRDB" : dtc.getDescription();
				} catch (QueryException qe) {
					description = "Unavailable";
				}
				String status = rawHex.substring(4, 6);

				dtcs.add(new DtcData(rawHex, description, number, hexNumber, null, status));
			} catch (IndexOutOfBoundsException ioobe) {
				// A trailing chunk under six characters becomes a placeholder with number -1.
				dtcs.add(new DtcData(rawHex, "Unavailable", -1, null, null, null));
			}
		}
		return dtcs;
	}
}
