package com.melbevan.fdt.application.selftest.obdprocess;

import java.util.List;

/**
 * One OBD PID support entry of the JSON resource: its id and the signal configurations it lists.
 */
public class AllobdPids {

    private String pidsupportId;

    private List<Pidconfig> pidconfig;

    public String getPidsupportId() {
        return pidsupportId;
    }

    public void setPidsupportId(String pidsupportId) {
        this.pidsupportId = pidsupportId;
    }

    public List<Pidconfig> getPidconfig() {
        return pidconfig;
    }

    public void setPidconfig(List<Pidconfig> pidconfig) {
        this.pidconfig = pidconfig;
    }
}
