package com.melbevan.etis.vehicle.beans.evis;

/**
 * The data the vehicle information service holds for a vehicle: DTCs, OBD data, odometer, test responses.
 */
public class EvisData {

    private DTCList dTCList;

    private GenericDataList genericDataList;

    private OBDList oBDList;

    private OdometerReading odometerReading;

    private TestResponseList testResponseList;

    public DTCList getDTCList() {
        return dTCList;
    }

    public GenericDataList getGenericDataList() {
        return genericDataList;
    }

    public OBDList getOBDList() {
        return oBDList;
    }

    public OdometerReading getOdometerReading() {
        return odometerReading;
    }

    public TestResponseList getTestResponseList() {
        return testResponseList;
    }

    public void setDTCList(DTCList dTCList) {
        this.dTCList = dTCList;
    }
}
