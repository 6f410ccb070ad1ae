/*
 * STAND-IN for the J2534 pass-thru device driver of the VCI. No VCI hardware or driver is on
 * this machine; this plain stand-in presents the installed devices of each kind the program selects
 * (VCM II, VCM M, a generic J2534 device) and passes each request to the one simulated vehicle read
 * from the file named by the system property "fdt.vehicle.data".
 */
package simulation.vci;

import simulation.vehicle.SimulatedVehicle;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

/**
 * A pass-thru device installed on this machine.
 */
public final class PassThruDevice {

    /** The system property naming the vehicle data file. */
    public static final String VEHICLE_DATA_PROPERTY = "fdt.vehicle.data";

    /** The registry key under which J2534 devices are listed. */
    private static final String REGISTRY_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\PassThruSupport.04.04\\";

    private static final List<PassThruDevice> INSTALLED = Arrays.asList(new PassThruDevice("Bosch - Ford-VCM-II"),
            new PassThruDevice("Bosch - VCMM"), new PassThruDevice("Generic - J2534 Pass-Thru"));

    private final String name;

    private SimulatedVehicle vehicle;

    /**
     * The DIDs written to the vehicle's modules, kept across reconnects (through any of the devices)
     * while the data file stays the same.
     */
    private static final Map<Integer, Map<Integer, byte[]>> writtenDids = new ConcurrentHashMap<>();

    /** The data file (path and time of change) the written DIDs belong to. */
    private static String vehicleFile;

    /** The receiver of each module's periodic messages, by module address. */
    private final Map<Integer, BiConsumer<byte[], Long>> periodicReceivers = new ConcurrentHashMap<>();

    private PassThruDevice(String name) {
        this.name = name;
    }

    public static List<PassThruDevice> installedDevices() {
        return INSTALLED;
    }

    /** The registry name of the driver, as a J2534 device is listed. */
    public String getUniqueId() {
        return REGISTRY_KEY + name;
    }

    public String getName() {
        return name;
    }

    /** True while the device is plugged in: the vehicle data file named by the system property is there. */
    public boolean isAttached() {
        String path = System.getProperty(VEHICLE_DATA_PROPERTY);
        return path != null && new File(path).isFile();
    }

    /**
     * Opens the device: reads the vehicle data file named by the system property; the DIDs written
     * before stay written until the file changes.
     */
    public synchronized void open() throws IOException {
        String path = System.getProperty(VEHICLE_DATA_PROPERTY);
        if (path == null) {
            throw new IOException("No vehicle connected: set -D" + VEHICLE_DATA_PROPERTY + "=<vehicle data file>");
        }
        File file = new File(path);
        String fileKey = file.getAbsolutePath() + "@" + file.lastModified();
        if (!fileKey.equals(vehicleFile)) {
            writtenDids.clear();
            vehicleFile = fileKey;
        }
        vehicle = new SimulatedVehicle(file, writtenDids);
        vehicle.setPeriodicListener((address, message, micros) -> {
            BiConsumer<byte[], Long> receiver = periodicReceivers.get(address);
            if (receiver != null) {
                receiver.accept(message, micros);
            }
        });
    }

    public synchronized void close() {
        if (vehicle != null) {
            vehicle.close();
        }
        vehicle = null;
    }

    /** Hands the periodic messages of the module at the address (message, timestamp in us) to the receiver. */
    public void setPeriodicReceiver(int address, BiConsumer<byte[], Long> receiver) {
        periodicReceivers.put(address, receiver);
    }

    public synchronized boolean isOpen() {
        return vehicle != null;
    }

    /** The battery voltage on the DLC in millivolts. */
    public synchronized int readBatteryVoltage() throws IOException {
        return (int) Math.round(openVehicle().getBatteryVoltage() * 1000);
    }

    /** Sends one request; each answering module's address and answer come back. */
    public synchronized Map<Integer, byte[]> transact(int address, byte[] request) throws IOException {
        return openVehicle().request(address, request);
    }

    private SimulatedVehicle openVehicle() throws IOException {
        if (vehicle == null) {
            throw new IOException("Device not open");
        }
        return vehicle;
    }
}
