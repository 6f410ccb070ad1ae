package com.melbevan.dsp.domain.vehicle;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.module.SubNodeModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The modules the diagnostic services have talked to, per address and network, with whether
 * each answered last time.
 */
public final class VirtualNetwork {

    private static final VirtualNetwork INSTANCE = new VirtualNetwork();

    private final Map<String, BaseModule> modules = new ConcurrentHashMap<>();

    private final Map<String, SubNodeModule> subModules = new ConcurrentHashMap<>();

    private VirtualNetwork() {
    }

    public static VirtualNetwork getInstance() {
        return INSTANCE;
    }

    /** The module at the address on any network; null when none was talked to. */
    public BaseModule getModule(int address) {
        for (BaseModule module : modules.values()) {
            if (module.getAddress() == address) {
                return module;
            }
        }
        return null;
    }

    public BaseModule getModule(int address, VehicleNetwork network) {
        return modules.get(key(address, network));
    }

    public SubNodeModule getSubModule(int address, VehicleNetwork network) {
        return subModules.get(key(address, network));
    }

    /** Records whether the module at the address answered, adding it when new. */
    public void updateModule(int address, VehicleNetwork network, boolean responding) {
        modules.computeIfAbsent(key(address, network), k -> new BaseModule(address, network)).setResponding(responding);
    }

    private static String key(int address, VehicleNetwork network) {
        return address + "@" + network;
    }

    /** Every module talked to, on any network. */
    public List<BaseModule> getModules() {
        return new ArrayList<>(modules.values());
    }
}
