/*
 * Sorts device descriptions for display. Wired devices come first, then the wireless device whose
 * name matches the id given at construction, then the other wireless devices from most to fewest
 * signal bars. Devices in the same group compare equal, so a stable sort keeps their input order.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.services.deviceselection.DeviceDescription;
import com.melbevan.fdt.services.deviceselection.DeviceDescription.WirelessState;

import java.io.Serializable;
import java.util.Comparator;

public class DeviceDescriptionComparer implements Comparator<DeviceDescription>, Serializable {

    private static final long serialVersionUID = -7681256386598105263L;

    /**
     * Matched against device names ignoring case. It must be non-null whenever a wireless device
     * is compared, since compareToIgnoreCase throws on null.
     */
    private final String wirelessId;

    public DeviceDescriptionComparer(String wirelessId) {
        this.wirelessId = wirelessId;
    }

    /**
     * Orders the devices as follows:
     * <ul>
     * <li>wired devices first</li>
     * <li>then the wireless device whose name matches the wireless id</li>
     * <li>then the remaining wireless devices by signal strength, strongest first</li>
     * </ul>
     */
    @Override
    public int compare(DeviceDescription o1, DeviceDescription o2) {
        if (o1.getWirelessState() == WirelessState.NOT_WIRELESS) {
            // Two wired devices tie.
            return (o2.getWirelessState() == WirelessState.NOT_WIRELESS) ? 0 : -1;
        } else if (o2.getWirelessState() == WirelessState.NOT_WIRELESS) {
            return 1;
        } else if (o1.getDeviceName().compareToIgnoreCase(wirelessId) == 0) {
            return (o2.getDeviceName().compareToIgnoreCase(wirelessId) == 0) ? 0 : -1;
        } else if (o2.getDeviceName().compareToIgnoreCase(wirelessId) == 0) {
            return 1;
        } else {
            int o1SignalQuality = mapSignalStrength(o1.getWirelessState());
            int o2SignalQuality = mapSignalStrength(o2.getWirelessState());

            if (o1SignalQuality == o2SignalQuality)
                return 0;
            // The order is reversed so that more bars sort first: THREE_BAR against ONE_BAR gives
            // 3 and 1, returns -1, and puts o1 ahead.
            return (o1SignalQuality < o2SignalQuality) ? 1 : -1;
        }
    }

    private int mapSignalStrength(WirelessState state) {
        int signalStrength;
        switch (state) {
        case ONE_BAR:
            signalStrength = 1;
            break;
        case TWO_BAR:
            signalStrength = 2;
            break;
        case THREE_BAR:
            signalStrength = 3;
            break;
        case FOUR_BAR:
            signalStrength = 4;
            break;
        // Every other state maps to 0, so it sorts after one bar.
        default:
            signalStrength = 0;
        }
        return signalStrength;
    }
}
