package com.melbevan.otx.services.vehicle.model.mdx;

/**
 * The periodic transmission rates a module supports for dynamic DIDs (ISO 14229 service 0x2A),
 * with their transmission mode numbers.
 */
public enum TransmissionModeSupported {
    SEND_AT_SLOW_RATE(1),
    SEND_AT_MEDIUM_RATE(2),
    SEND_AT_FAST_RATE(3);

    private final int number;

    TransmissionModeSupported(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    /**
     * @return the rate with the transmission mode number
     * @throws IllegalArgumentException when no rate has the number
     */
    public static TransmissionModeSupported of(int number) {
        for (TransmissionModeSupported mode : values()) {
            if (mode.number == number) {
                return mode;
            }
        }
        throw new IllegalArgumentException("No transmission mode " + number);
    }
}
