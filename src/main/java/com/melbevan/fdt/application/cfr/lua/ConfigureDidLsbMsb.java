package com.melbevan.fdt.application.cfr.lua;

/**
 * Widens a DID bit range to whole bytes. After conversion the lsb is inclusive and the msb is
 * exclusive.
 */
public class ConfigureDidLsbMsb {

    private int configMsb;
    private int configLsb;

    public ConfigureDidLsbMsb(int lsb, int msb) {
        // A width that is a multiple of 8 only makes msb exclusive, e.g. 0..15 gives {0, 16}.
        boolean formattedCorrectly = (msb - lsb + 1) % 8 == 0 ? true : false;

        if (!formattedCorrectly) {
            checkBITAndNibble(lsb, msb);
        } else {
            configMsb = msb + 1;
            configLsb = lsb;
        }
    }

    private void checkBITAndNibble(int lsb, int msb) {
        if (msb - lsb == 0) {
            bitMap(lsb, msb);
        } else {
            nibble(lsb, msb);
        }
    }

    /**
     * Logic behind nibble: add lsb and msb. Whatever the sum, the
     * lsb is rounded down to the start of its byte and msb + 1 is rounded up to
     * the next multiple of 8, i.e. (.ceil bit count of msb / 8) * 8. EX: nibble
     * 13-21: cfr config{13,21} -> data packed must build in {8, 24}
     * 
     * @param lsb
     * @param msb
     */
    public void nibble(int lsb, int msb) {
        int sum = lsb + msb + 1;

        while (true) {
            // Rounds lsb down to the start of its byte.
            int least = lsb % 8 == 0 ? lsb : (lsb - (lsb % 8));
            int least_pad = msb + 1;

            double temp = Math.ceil((msb + 1.0) / 8);
            // Rounds msb + 1 up to a multiple of 8, e.g. 3..5 gives {0, 8}.
            int most = least_pad % 8 == 0 ? least_pad : (((int) temp * 8) - least_pad) + least_pad;

            this.configMsb = most;
            this.configLsb = least;
            break;
        }

    }

    /**
     * in bitmap it ensures its always 8 bit values: we get all bits between
     * lsb/msb then end up with lsb being the start value and msb being the last
     * exclusive->inclusive
     * 
     * @param lsb
     * @param msb
     */
    public void bitMap(int lsb, int msb) {
        // One bit becomes its whole byte, e.g. bit 13 gives ceil(14 / 8) = 2, so {8, 16}.
        double temp = Math.ceil((msb + 1.0) / 8);
        int most = ((int) temp * 8);

        int least = ((int) temp * 8) - 8;

        this.configMsb = most;
        this.configLsb = least;
    }

    public int getMsb() {
        return this.configMsb;
    }

    public int getLsb() {
        return this.configLsb;
    }
}
