package com.melbevan.etis.vehicle.beans.evis;

import java.util.ArrayList;
import java.util.List;

/**
 * The DTCs reported for a vehicle.
 */
public class DTCList {

    private final List<DTC> dTCs = new ArrayList<>();

    public List<DTC> getDTCs() {
        return dTCs;
    }
}
