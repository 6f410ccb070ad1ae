/*
 * STAND-IN for the VCM M measurement library (com.bosch.vcmm.measurement). Called members only.
 */
package com.bosch.vcmm.measurement.vo;

/**
 * The measurement library's named values.
 */
public final class JMmApiConstants {

    private JMmApiConstants() {
    }

    /** How a channel setting value is typed. */
    public enum MM_API_IOCTL_TYPE {
        MM_IOCTL_ENUM, MM_IOCTL_UNUM, MM_IOCTL_SNUM, MM_IOCTL_SNUM32, MM_IOCTL_UNUM64, MM_IOCTL_DLC_PIN, MM_IOCTL_CH_SAMPLE_PERIOD
    }

    /** The measurement channels: the probe inputs 1 to 4 and the DLC. */
    public enum MM_API_CH_ID {
        MM_CH_NULL(0), MM_CH_1(1), MM_CH_2(2), MM_CH_DLC(3), MM_CH_3(4), MM_CH_4(5);

        private final int id;

        MM_API_CH_ID(int id) {
            this.id = id;
        }

        public int getID() {
            return id;
        }

        /** The channel with that number; MM_CH_NULL for none. */
        public static MM_API_CH_ID getChannel(int id) {
            for (MM_API_CH_ID channel : values()) {
                if (channel.id == id) {
                    return channel;
                }
            }
            return MM_CH_NULL;
        }
    }

    /** The probes the module recognises. */
    public enum MM_API_PRB_ID {
        PRB_PVT(5);

        private final int id;

        MM_API_PRB_ID(int id) {
            this.id = id;
        }

        public int getID() {
            return id;
        }
    }

    public enum MM_API_CH_EX_OP { MM_CH_EX_PLUS, MM_CH_EX_MINUS, MM_CH_EX_PRODUCT }

    public enum CH_COUPLING { MM_DC, MM_AC }

    public enum CH_LPF { LPF_ON, LPF_OFF }

    public enum MM_POWER { MM_ON, MM_OFF }

    public enum PVT_MODE { MM_PVT_AUTO_MODE }

    public enum ACQUIRE_MODE { MM_AVERAGE, MM_MIN_MAX }

    public enum SCOPE_MODE { MM_STREAM, MM_BLOCK }

    public enum DLC_MODE { DLC_SINGLE_ENDED, DLC_DIFFERENTIAL, DLC_ADDED }

    public enum DMM_MODE { DMM_VOLTAGE, DMM_RESISTANCE }
}
