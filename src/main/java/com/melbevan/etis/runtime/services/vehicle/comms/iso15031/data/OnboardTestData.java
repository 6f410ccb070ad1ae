package com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data;

import com.melbevan.etis.runtime.services.vehicle.comms.core.data.SubFieldValue;

/**
 * One test of an OBD monitor: its test ID, unit and scaling ID, test value and limits.
 */
public interface OnboardTestData {

    /** @return the test ID */
    short getTest();

    UnitAndScalingValueNew getUnitAndScaling();

    SubFieldValue getTestValue();

    SubFieldValue getMinTestLimit();

    SubFieldValue getMaxTestLimit();
}
