package com.melbevan.etis.runtime.mdx;

/**
 * A periodic transmission mode (rate) that an ECU supports for service 0x2A.
 */
public interface TransmissionModeSupported extends MdxObject {

    /** @return the transmission mode byte sent in the 0x2A request */
    byte getNumber();

    void setNumber(byte number);
}
