package com.melbevan.fdt.diagnostic.message.parser;

import com.melbevan.fdt.diagnostic.message.parser.exception.DiagnosticMessageParserException;
import com.melbevan.fdt.diagnostic.message.parser.model.DidResponse;
import com.melbevan.fdt.diagnostic.message.parser.model.DtcResponse;

/**
 * Interface to abstract processing of the following;
 * --Generation of an appropriate did read request
 * --Processing of did read response
 */
public interface DiagnosticMessageParser {

    /**
     * @param nodeAddress Address of node from which to read
     * @param didNumber   Data Identifier
     * @return Request string nodeAddress+serviceId+didNumber
     * @throws DiagnosticMessageParserException on failure.
     */
    String getReadDidRequest(int nodeAddress, int didNumber) throws DiagnosticMessageParserException;

    /**
     * @param hex hex string value to parse
     * @return did response
     * @throws DiagnosticMessageParserException on failure
     */
    DidResponse parseReadDidResponse(String hex) throws DiagnosticMessageParserException;

    /**
     * @param nodeAddress   Address of node from which to read
     * @param dtcStatusMask Hex string representing 1 byte
     * @return <node-id> + <request-id> + <sub-service-identifier> + <DTCSAnalyserMask>
     * @throws DiagnosticMessageParserException on failure.
     */
    String getReadDtcByStatusMaskRequest(int nodeAddress, String dtcStatusMask) throws DiagnosticMessageParserException;

    /**
     * @param hex Hex string value of response message
     * @return DTC response
     * @throws DiagnosticMessageParserException on failure
     */
    DtcResponse parseReadDtcResponse(String hex) throws DiagnosticMessageParserException;
}
