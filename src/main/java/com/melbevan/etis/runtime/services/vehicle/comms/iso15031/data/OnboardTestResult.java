package com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data;

import java.util.List;

/**
 * The decoded test results of one OBD monitor (OBDMID) in a mode 06 response.
 */
public interface OnboardTestResult {

    /** @return one entry a test ID, in response order */
    List<OnboardTestData> getOnboardTestDataList();
}
