/*
 * Builds hex request strings for reading DIDs and DTCs from an ECU and parses the hex responses,
 * checking ECUs and DIDs against a GMRDB. getParser copies the GMRDB stream into a temp file held
 * in a static field, and the private constructor then opens a query processor on that file, so
 * every instance made later shares the same file. Each request is the node address, the service id
 * and the arguments, each trimmed of leading zero bytes by getBytes. DID responses are split by
 * the service's positive-response pattern, and each sub field is decoded by a converter chosen
 * from its data type.
 */
package com.melbevan.fdt.diagnostic.message.parser;

import com.melbevan.etis.runtime.mdx.DataType;
import com.melbevan.etis.runtime.mdx.DidType;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdrs.comms.rnd.model.gmrdb.api.Did;
import com.melbevan.fdrs.comms.rnd.model.gmrdb.api.Ecu;
import com.melbevan.fdrs.comms.rnd.query.api.QueryException;
import com.melbevan.fdrs.comms.rnd.resource.api.ResourceException;
import com.melbevan.fdrs.core.model.common.api.DataDefinition;
import com.melbevan.fdrs.core.model.common.api.SubField;
import com.melbevan.fdt.diagnostic.message.parser.converter.HexToAsciiConverter;
import com.melbevan.fdt.diagnostic.message.parser.converter.HexToDtcResponseConverter;
import com.melbevan.fdt.diagnostic.message.parser.converter.HexToEnumConverter;
import com.melbevan.fdt.diagnostic.message.parser.converter.HexToSignedConverter;
import com.melbevan.fdt.diagnostic.message.parser.converter.HexToUnsignedConverter;
import com.melbevan.fdt.diagnostic.message.parser.exception.DiagnosticMessageParserException;
import com.melbevan.fdt.diagnostic.message.parser.exception.NoPositiveResponseException;
import com.melbevan.fdt.diagnostic.message.parser.model.DidResponse;
import com.melbevan.fdt.diagnostic.message.parser.model.DidSubfield;
import com.melbevan.fdt.diagnostic.message.parser.model.DtcResponse;
import com.melbevan.fdt.diagnostic.message.parser.query.DefaultGMRDBQueryProcessor;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.regex.Matcher;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Implementation of interface to abstract processing of the following;
 * --Processing of GMRDB
 * --Processing of request/response messages
 */
public final class DefaultDiagnosticMessageParser implements DiagnosticMessageParser {
    /**
     * Shared by every instance and kept for the life of the JVM; only getParser writes it and the
     * constructor reads it, so it must be set before any instance is built.
     */
    private static File tempFile;

    private static final String GMRDB_FILE_NAME = "GMRDB";
    private static final String GMRDB_FILE_EXTENSION = ".gdx";

    /**
     * Created once per instance over tempFile; every GMRDB lookup in this class goes through it.
     */
    private final DefaultGMRDBQueryProcessor gmrdbQueryProcessor;

    /**
     * Private so that instances come only from getParser, which has filled tempFile beforehand;
     * query and resource failures are wrapped in the parser's own exception.
     */
    private DefaultDiagnosticMessageParser() throws DiagnosticMessageParserException {
        try {
            gmrdbQueryProcessor = new DefaultGMRDBQueryProcessor(tempFile);
        } catch (QueryException | ResourceException e) {
            throw new DiagnosticMessageParserException("Failed to initialize GMRDB query processor:", e);
        }
    }

    /**
     * @param gmrdbIn Input stream: GMRDB contents
     * @return DiagnosticMessageParser
     * @throws DiagnosticMessageParserException on failure
     */
    @SuppressFBWarnings("LI_LAZY_INIT_UPDATE_STATIC")
    public static DiagnosticMessageParser getParser(InputStream gmrdbIn) throws DiagnosticMessageParserException {

        // get temp version of the archive name for this run
        try {
            // The stream is copied only when no file exists yet or the existing one is empty;
            // otherwise gmrdbIn is not read, and the new parser uses the file from an earlier
            // call.
            if (tempFile == null || tempFile.length() == 0) {
                // store input stream based gmrdb to temp file
                tempFile = File.createTempFile(GMRDB_FILE_NAME, GMRDB_FILE_EXTENSION);
                tempFile.deleteOnExit();

                try (OutputStream out = Files.newOutputStream(tempFile.toPath())) {
                    IOUtils.copy(gmrdbIn, out);
                }
            }
        } catch (IOException ioe) {
            // Reset so that a later call creates a fresh file instead of reusing a partly written
            // one.
            tempFile = null;
            throw new DiagnosticMessageParserException("Failed to create temporary GMRDB file", ioe);
        }

        return new DefaultDiagnosticMessageParser();
    }

    /**
     * Returns the big-endian bytes of the value with leading zero bytes dropped: 0x7E0 gives
     * {0x07, 0xE0}, 0 gives an empty array, and -1 keeps all eight 0xFF bytes.
     */
    private byte[] getBytes(long longValue) {
        ByteBuffer bb = ByteBuffer.allocate(Long.BYTES);
        // The absolute put leaves the position at 0, so the loop below reads all eight bytes from
        // the start.
        bb.putLong(0, longValue);
        byte b;
        ByteCollection bc = new ByteCollection();
        boolean foundFirst = false;

        // remove any 0 prefixes
        while (bb.remaining() > 0) {
            b = bb.get();
            // Once a nonzero byte is seen, foundFirst keeps later zero bytes, so 0x0100 stays
            // {0x01, 0x00}.
            if (b != 0 || foundFirst) {
                foundFirst = true;
                bc.append(b);
            }
        }
        return bc.toArray();
    }

    /**
     * @param nodeAddress Address of node from which to read
     * @param didNumber   Data Identifier
     * @return Request string nodeAddress+serviceId+didNumber
     * @throws DiagnosticMessageParserException on failure.
     */
    public String getReadDidRequest(int nodeAddress, int didNumber) throws DiagnosticMessageParserException {

        try {
            // The ECU and DID lookups only check that both exist in the GMRDB; their data is not
            // used to build the request.
            Ecu ecu = gmrdbQueryProcessor.getEcuByAddress(nodeAddress);

            if (ecu == null) {
                throw new DiagnosticMessageParserException("Unable to get data from GMRDB - Ecu not found by node address");
            }

            Did did = gmrdbQueryProcessor.getDidByNumber(didNumber);

            if (did == null) {
                throw new DiagnosticMessageParserException("Unable to get data from GMRDB - Did not found by identifier");
            }

            ByteCollection byteRequest = new ByteCollection();

            // Example: node 0x7E0 and DID 0xF190 give the bytes 07 E0, then 22, then F1 90, before
            // ByteCollection formats them as one string.
            byteRequest.append(getBytes(nodeAddress));
            byteRequest.append(getBytes((long) DiagnosticServiceType.READ_DID.getServiceId()));
            byteRequest.append(getBytes((long) didNumber));

            return byteRequest.toString(true, null, null, null);

        } catch (QueryException qe) {
            throw new DiagnosticMessageParserException("Unable to get data from GMRDB - query failed", qe);
        }
    }

    /**
     * @param hex Hex string value of response message
     * @return did value response if present
     * @throws DiagnosticMessageParserException on failure
     */
    public DidResponse parseReadDidResponse(String hex) throws DiagnosticMessageParserException {
        // The READ_DID pattern supplies the groups used below: group 2 is the four hex digits of
        // the DID number, and group 3 is the payload after it.
        Matcher matcher = DiagnosticServiceType.READ_DID.getPositiveResponsePattern().matcher(hex);
        if (!matcher.matches()) {
            throw new NoPositiveResponseException("Failed to process response, values do not match positive response pattern");
        }

        String didIdentifier = matcher.group(2);
        String positiveResponse = matcher.group(3);

        try {
            // A non-hex identifier throws NumberFormatException here, which is neither caught nor
            // wrapped.
            int didNumber = Integer.parseInt(didIdentifier, 16);

            Did did = gmrdbQueryProcessor.getDidByNumber(didNumber);

            if (did == null) {
                throw new DiagnosticMessageParserException(String.format("Unable to parse response - Did not found by identifier: %s", didIdentifier));
            }
            DidResponse didResponse = new DidResponse(positiveResponse, did.getName(), didNumber);

            // A single-value DID with any other number of sub fields, or a DID of any other type,
            // yields a response with no sub fields.
            if (DidType.SINGLE_VALUE.equals(did.getDidType()) && did.getSubFields().size() == 1) {
                // single value with exactly one sub field: the whole response is its value
                didResponse.addDidSubfield(parseDidSubfield(positiveResponse, did.getSubFields().get(0)));
            } else if (DidType.PACKETED.equals(did.getDidType())) {
                for (SubField subField : did.getSubFields()) {
                    try {
                        // Bit positions map to hex digits at four bits per digit, counted from the
                        // start of the string; for example, bits 8 to 15 give substring(2, 4), the
                        // third and fourth digits.
                        String subfieldHex = positiveResponse.substring((int) subField.getLeastSigBit() / 4, (int) subField.getMostSigBit() / 4 + 1);
                        didResponse.addDidSubfield(parseDidSubfield(subfieldHex, subField));
                    } catch (IndexOutOfBoundsException ioob) {
                        // sub field range lies outside the response
                        didResponse.addDidSubfield(new DidSubfield("Subfield hex invalid", "Subfield hex invalid", subField.getName()));
                    }
                }
            }

            return didResponse;
        } catch (QueryException e) {
            throw new DiagnosticMessageParserException("Failed to parse response", e);
        }
    }

    private DidSubfield parseDidSubfield(String subfieldHex, SubField subField) {
        // Only the first data definition is used; an empty list throws IndexOutOfBoundsException,
        // which the packeted loop in parseReadDidResponse catches and records as an invalid
        // subfield.
        DataDefinition dataDefinition = subField.getDataDefinition().get(0);

        DataType dataType = dataDefinition.getDataType();

        String convertedValue = null;

        // BYTES keeps the raw hex, and any other unlisted data type yields a fixed placeholder
        // text instead of failing.
        switch (dataType) {
            case ASCII:
                convertedValue = new HexToAsciiConverter().convert(subfieldHex);
                break;
            case ENUMERATED:
                convertedValue = new HexToEnumConverter().convert(subfieldHex, dataDefinition.getEnumeratedParameters());
                break;
            case SIGNED:
                convertedValue = new HexToSignedConverter().convert(subfieldHex, dataDefinition.getNumericParameters());
                break;
            case UNSIGNED:
                convertedValue = new HexToUnsignedConverter().convert(subfieldHex, dataDefinition.getNumericParameters());
                break;
            case BYTES:
                convertedValue = subfieldHex;
                break;
            default:
                convertedValue = "Conversion not supported";
                break;
        }
        return new DidSubfield(subfieldHex, convertedValue, subField.getName());
    }

    /**
     * @param nodeAddress   Address of node from which to read
     * @param dtcStatusMask Hex string representing 1 byte
     * @return <node-id> + <request-id> + <sub-service-identifier> + <DTCSAnalyserMask>
     * @throws DiagnosticMessageParserException on failure.
     */
    public String getReadDtcByStatusMaskRequest(int nodeAddress, String dtcStatusMask) throws DiagnosticMessageParserException {
        // Fixed to the GGDS service with the status-mask sub-function; dtcStatusMask is passed
        // through as the request parameters.
        return createReadDtcRequest(nodeAddress, DtcServiceType.GGDS, DtcSubFunctionType.DTC_BY_STATUS_MASK, dtcStatusMask);
    }

    // internal method used to generate DTC read request from provided method arguments
    private String createReadDtcRequest(int nodeAddress, DtcServiceType dtcServiceType, DtcSubFunctionType dtcSubFunctionType, String requestParams) throws DiagnosticMessageParserException {
        try {
            // As with DID requests, the ECU lookup only gates the request and adds nothing to it.
            Ecu ecu = gmrdbQueryProcessor.getEcuByAddress(nodeAddress);

            if (ecu == null) {
                throw new DiagnosticMessageParserException("Unable to get data from GMRDB - Ecu not found by node address");
            }

            ByteCollection byteRequest = new ByteCollection();

            // build request
            byteRequest.append(getBytes(nodeAddress));
            // Example: node 0x7E0, GGDS and DTC_BY_STATUS_MASK with mask "FF" give 07 E0, 19, 02,
            // followed by the bytes parsed from "FF".
            byteRequest.append(getBytes(dtcServiceType.getServiceIdentifier()));

            // NONE is skipped because its value is only a marker; passed through getBytes, its -1
            // would become eight 0xFF bytes.
            if (!DtcSubFunctionType.NONE.equals(dtcSubFunctionType)) {
                byteRequest.append(getBytes(dtcSubFunctionType.getSubServiceIdentifier()));
            }

            // parse String dtc status mask/specific uds DTC to byte
            if (StringUtils.isNotBlank(requestParams)) {
                // Blank or null parameters add nothing, so the request then ends at the
                // sub-function byte.
                byteRequest.append(ByteCollection.parse(requestParams));
            }

            return byteRequest.toString(true, null, null, null);

        } catch (QueryException qe) {
            throw new DiagnosticMessageParserException("Unable to get data from GMRDB - query failed", qe);
        }
    }


    /**
     * @param hex Hex string value of response message
     * @return DTC response
     * @throws DiagnosticMessageParserException on failure
     */
    public DtcResponse parseReadDtcResponse(String hex) throws DiagnosticMessageParserException {
        // A new converter is made for each call, sharing this parser's query processor for its
        // GMRDB lookups.
        return new HexToDtcResponseConverter(gmrdbQueryProcessor).convert(hex);
    }
}
