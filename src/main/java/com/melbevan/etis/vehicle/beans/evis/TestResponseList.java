package com.melbevan.etis.vehicle.beans.evis;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers of the modules to a network test.
 */
public class TestResponseList {

    private final List<TestResponse> testResponses = new ArrayList<>();

    public List<TestResponse> getTestResponses() {
        return testResponses;
    }
}
