/*
 * Holds a vehicle's VIN, features, network topology and display name. The display name is built
 * once in the constructor from the VIN's description. Features and topology stay null until their
 * setters are called, so readers such as the B420 check must cope with null.
 */
package com.melbevan.etis.vehicle.beans;

/**
 * A vehicle as the vehicle model describes it: VIN, features and network topology.
 */
public class Vehicle {

    private Vin vin;

    private VehicleFeatures features;

    private com.melbevan.service.vehicle.topology.VehicleTopology topology;

    private DisplayName displayName;

    private boolean krakenSupported;

    private boolean mEBVehicle;

    public Vehicle(Vin vin) {
        this.vin = vin;
        // The VIN must not be null, since its description is read here; a VIN without a
        // description gives a display name whose name is null.
        this.displayName = new DisplayName(vin.getDescription());
    }

    public Vin getVin() {
        return vin;
    }

    public VehicleFeatures getFeatures() {
        return features;
    }

    public com.melbevan.service.vehicle.topology.VehicleTopology getTopology() {
        return topology;
    }

    public DisplayName getDisplayName() {
        return displayName;
    }

    public boolean isKrakenSupported() {
        return krakenSupported;
    }

    /**
     * Returns the same field as isMEBVehicle; both accessor styles read one flag.
     */
    public boolean getMEBVehicle() {
        return mEBVehicle;
    }

    public boolean isMEBVehicle() {
        return mEBVehicle;
    }

    /** The name the vehicle is shown under: its VIN's description (the vehicle line). */
    public static class DisplayName {

        private String name;

        public DisplayName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public void setFeatures(VehicleFeatures features) {
        this.features = features;
    }

    public void setTopology(com.melbevan.service.vehicle.topology.VehicleTopology topology) {
        this.topology = topology;
    }
}
