package com.melbevan.etis.runtime.apps.otx.utils.types.ford;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * An OTX variable holding the latest measurement.
 */
public class MeasurementVariable extends GuardedValue<Measurement> {
}
