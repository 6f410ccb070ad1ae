package com.melbevan.etis.vehicle.beans.evis;

/**
 * How a module answered one network test request.
 */
public class TestResultResponse {

    private ResponseType responseType;

    public ResponseType getResponseType() {
        return responseType;
    }
}
