package com.melbevan.otx.services.vehicle.model;

/**
 * The outcome codes of a vehicle identification run, as the vehicle ID page shows them.
 */
public enum VehicleIDErrorCode {
    ERROR_CODE_NO_ERROR(0),
    ERROR_CODE_GENERAL(1),
    ERROR_CODE_RESOLVE_VEHICLE(2),
    ERROR_CODE_FDRS_RUNTIME(3),
    ERROR_CODE_CANCELLED(4),
    ERROR_CODE_OFFLINE(5);

    private final int errorCode;

    VehicleIDErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
