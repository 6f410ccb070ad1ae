/*
 * Maps a module name to a diagnostic protocol string, that string to a GGDS-or-not flag, and a
 * topology network type to a comms network. getModuleProtocol sends names containing "GGDS" to
 * getProtocol for an exact match and gives every other non-null name the GDS protocol, and
 * isGgdsModule builds on that result. All methods are static and keep no state.
 */
package com.melbevan.fdt.application.core.iocontrol;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.service.vehicle.topology.node.NetworkType;

public class DSPServiceUtils {

    private static final String GGDS_PROTOCOL = "GGDS-14229";
    private static final String GDS_PROTOCOL = "GDS-CAN";
    private static final String VW_GGDS_PROTOCOL = "VW_GGDS";
    private static final String VW_GGDS_2_PROTOCOL = "VW_GGDS_2";
    private static final String JMC_GGDS_PROTOCOL = "JMC_GGDS";
    private static final String JMC_GGDS_2_PROTOCOL = "JMC_GGDS_2";
    private static final String JMC_GGDS_3_PROTOCOL = "JMC_GGDS_3";
    private static final String JMC_GGDS_4_PROTOCOL = "JMC_GGDS_4";

    public static String getModuleProtocol(final String moduleName) {

        String protocol = "";

        if (moduleName != null) {
            // contains is a substring test, so a name like "JMC_GGDS_5" reaches getProtocol,
            // matches no case there and comes back as "" rather than the GDS protocol.
            protocol = moduleName.contains("GGDS") ? getProtocol(moduleName) : GDS_PROTOCOL;
        }

        return protocol;
    }

    private static String getProtocol(final String moduleName) {
        String protocol = "";
        // Only "GGDS" maps to a different string ("GGDS-14229"); each other case returns the same
        // text as the name it matched.
        switch (moduleName) {
            case "GGDS":
                protocol = GGDS_PROTOCOL;
                break;
            case "VW_GGDS":
                protocol = VW_GGDS_PROTOCOL;
                break;
            case "VW_GGDS_2":
                protocol = VW_GGDS_2_PROTOCOL;
                break;
            case "JMC_GGDS":
                protocol = JMC_GGDS_PROTOCOL;
                break;
            case "JMC_GGDS_2":
                protocol = JMC_GGDS_2_PROTOCOL;
                break;
            case "JMC_GGDS_3":
                protocol = JMC_GGDS_3_PROTOCOL;
                break;
            case "JMC_GGDS_4":
                protocol = JMC_GGDS_4_PROTOCOL;
                break;
            default:
                break;
        }
        return protocol;
    }

    public static boolean isGgdsModule(final String moduleName) {
        // Anything that is not the GDS protocol counts as GGDS, including the "" given for a null
        // name or an unmatched GGDS name, so isGgdsModule(null) returns true.
        return !GDS_PROTOCOL.equalsIgnoreCase(getModuleProtocol(moduleName));
    }

    public static VehicleNetwork getVehicleNetworkValue(final NetworkType networktype) {
        VehicleNetwork network = VehicleNetwork.HS;

        if (networktype == null) {
            return network;
        } else {
            switch (networktype) {
                case HS2:
                case HS3:
                case HS4:
                case MS1:
                    network = VehicleNetwork.HS2;
                    break;
                case MS_CAN:
                    network = VehicleNetwork.MS;
                    break;
                case DOIP:
                    network = VehicleNetwork.DOIP;
                    break;
                // any other type stays on HS
                default:
                    break;
            }
        }

        return network;
    }
}
