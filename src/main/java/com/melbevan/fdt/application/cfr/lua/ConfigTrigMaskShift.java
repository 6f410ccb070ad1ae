/*
 * Derives a trigger's hex bit mask and bit offset from a signal's raw bit range and its
 * byte-aligned configured start, so that the trigger can isolate the signal inside the bytes that
 * are read. The setters must be filled before getMask, which runs calculateShift and then builds
 * the mask in the mask field.
 */
package com.melbevan.fdt.application.cfr.lua;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigTrigMaskShift {

    private static final Logger LOG = LoggerFactory.getLogger(ConfigTrigMaskShift.class);

    private String name;
    /**
     * startBit and endBit hold the raw LSB and MSB, configStartBit holds the byte-aligned start,
     * and size counts bytes, since it is compared with 8 * size.
     */
    private int startBit;
    private int endBit;
    private int configStartBit;
    private int configEndBit;
    private int size;
    /**
     * Starts at 0 so the OR loops build from an empty mask unless setMask loaded one.
     */
    private Long mask = 0L;
    private int shift;

    public ConfigTrigMaskShift() {
        super();
    }

    /**
     * Bits are ORed onto the current mask (0, or what setMask set), so a repeated call gives the
     * same result. calculateShift runs first because the nibble branch reads shift.
     */
    public String getMask() {
        calculateShift();
        // Full width: size 2 with bits 0..15 spans 16 bits, giving mask 0xFFFF.
        if (endBit - startBit + 1 == 8 * this.size) {
            for (int i = 0; i < size * 8; i++) {
                mask = mask | (long) Math.pow(2, i);
            }
        } else if (endBit - startBit == 0) {
            // Single bit: endBit 13 gives 13 % 8 = 5 and mask 0x20; the mask is assigned here, not
            // ORed, so any earlier value is dropped.
            double remainder = endBit % 8;
            this.mask = (long) Math.pow(2, remainder);
            LOG.info("BITMAP: " + this.mask);
        } else {
            // in nibble case
            int maskBitsLength = endBit - startBit;
            // Worked case: startBit 13, endBit 21 and configStartBit 8 give shift 5 and length 8,
            // so bits 5..13 are set and the mask is 0x3FE0.
            for (int i = this.shift; i <= maskBitsLength + this.shift; i++) {
                this.mask = this.mask | (long) Math.pow(2, i);
            }
        }

        // Uppercase digits follow a lowercase "0x", a form that setMask's Long.decode reads back.
        return "0x" + Long.toHexString(mask).toUpperCase(Locale.US);
    }

    public void setMask(String oldMask) {
        mask = Long.decode(oldMask);
    }

    public void calculateShift() {
        if (endBit - startBit == 0 || (endBit - startBit + 1 == 8 * size)) {
            shift = 0;
        } else {
            // Offset of the signal's first bit from the aligned start, for example 13 - 8 = 5.
            shift = startBit - configStartBit;
        }
    }

    public int getShift() {
        return shift;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStartBit() {
        return startBit;
    }

    public void setStartBit(int startBit) {
        this.startBit = startBit;
    }

    public void setEndBit(int endBit) {
        this.endBit = endBit;
    }

    public void setConfigStartBit(int configStartBit) {
        this.configStartBit = configStartBit;
    }

    public void setConfigEndBit(int configEndBit) {
        this.configEndBit = configEndBit;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

}
