package com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data;

import com.melbevan.etis.runtime.services.vehicle.comms.core.data.SubFieldValue;

/**
 * The unit and scaling ID of a mode 06 test, decoded as an enum member of the ISO 15031-5 table.
 */
public interface UnitAndScalingValueNew extends SubFieldValue {
}
