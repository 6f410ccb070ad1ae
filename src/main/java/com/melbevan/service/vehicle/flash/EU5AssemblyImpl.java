package com.melbevan.service.vehicle.flash;

/**
 * An assembly of a module of the EU5 kind: the assembly part number the module has and the one
 * available to flash.
 */
public class EU5AssemblyImpl implements Assembly {

    private final String currentAssembly;

    private final String availableAssembly;

    public EU5AssemblyImpl(String currentAssembly, String availableAssembly) {
        this.currentAssembly = currentAssembly;
        this.availableAssembly = availableAssembly;
    }

    public String getCurrentAssembly() {
        return currentAssembly;
    }

    public String getAvailableAssembly() {
        return availableAssembly;
    }
}
