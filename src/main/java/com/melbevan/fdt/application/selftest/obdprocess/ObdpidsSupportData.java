package com.melbevan.fdt.application.selftest.obdprocess;

import java.util.List;

/**
 * The OBD PID support configuration, bound from the JSON resource.
 */
public class ObdpidsSupportData {

    private List<AllobdPids> allobdpids;

    public List<AllobdPids> getAllobdpids() {
        return allobdpids;
    }

    public void setAllobdpids(List<AllobdPids> allobdpids) {
        this.allobdpids = allobdpids;
    }
}
