package com.melbevan.service.vehicle.topology.node;

/**
 * The vehicle network a module sits on, as the vehicle topology names it, with the key the
 * vehicle database uses for it.
 */
public enum NetworkType {
    HS_CAN("HS-CAN"),
    HS1("HS1-CAN"),
    HS2("HS2-CAN"),
    HS3("HS3-CAN"),
    HS4("HS4-CAN"),
    MS_CAN("MS-CAN"),
    MS1("MS1-CAN"),
    DOIP("DoIP");

    private final String givisKey;

    NetworkType(String givisKey) {
        this.givisKey = givisKey;
    }

    public String getGivisKey() {
        return givisKey;
    }
}
