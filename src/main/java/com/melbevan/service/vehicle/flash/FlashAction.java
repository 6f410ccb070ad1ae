package com.melbevan.service.vehicle.flash;

import java.util.ArrayList;
import java.util.List;

/**
 * A module software update planned for the vehicle.
 */
public class FlashAction {

    private final List<Assembly> assemblies = new ArrayList<>();

    /** The assemblies the action flashes. */
    public List<Assembly> getAssemblies() {
        return assemblies;
    }
}
