package com.melbevan.dsp.domain.vehicle.module.data;

/**
 * The DTC format identifier a module answered to UDS 0x19 0x01 (for example 0x04 for the
 * three-byte SAE J2012 format).
 */
public class DiagnosticTroubleCodeFormatIdentifier {

    private final int moduleAddr;

    private final byte[] formatIdentifier;

    public DiagnosticTroubleCodeFormatIdentifier(int moduleAddr, byte[] formatIdentifier) {
        this.moduleAddr = moduleAddr;
        this.formatIdentifier = formatIdentifier;
    }

    public int getModuleAddr() {
        return moduleAddr;
    }

    public byte[] getFormatIdentifier() {
        return formatIdentifier;
    }
}
