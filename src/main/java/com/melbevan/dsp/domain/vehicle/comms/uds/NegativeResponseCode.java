package com.melbevan.dsp.domain.vehicle.comms.uds;

/**
 * ISO 14229 negative response codes; success stands for "no negative response".
 */
public enum NegativeResponseCode {
    success(0x00),
    generalReject(0x10),
    serviceNotSupported(0x11),
    subFunctionNotSupported(0x12),
    incorrectMessageLengthOrInvalidFormat(0x13),
    responseTooLong(0x14),
    busyRepeatRequest(0x21),
    conditionsNotCorrect(0x22),
    requestSequenceError(0x24),
    noResponseFromSubnetComponent(0x25),
    failurePreventsExecutionOfRequestedAction(0x26),
    requestOutOfRange(0x31),
    securityAccessDenied(0x33),
    invalidKey(0x35),
    exceedNumberOfAttempts(0x36),
    requiredTimeDelayNotExpired(0x37),
    uploadDownloadNotAccepted(0x70),
    transferDataSuspended(0x71),
    generalProgrammingFailure(0x72),
    wrongBlockSequenceCounter(0x73),
    requestCorrectlyReceivedResponsePending(0x78),
    subFunctionNotSupportedInActiveSession(0x7E),
    serviceNotSupportedInActiveSession(0x7F),
    unknown(-1);

    private final int code;

    NegativeResponseCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The code for the byte a module sent; unknown for a byte this list does not name. */
    public static NegativeResponseCode fromCode(int code) {
        for (NegativeResponseCode nrc : values()) {
            if (nrc.code == code) {
                return nrc;
            }
        }
        return unknown;
    }
}
