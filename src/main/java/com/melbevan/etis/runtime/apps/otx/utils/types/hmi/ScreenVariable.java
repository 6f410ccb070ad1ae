package com.melbevan.etis.runtime.apps.otx.utils.types.hmi;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * An OTX variable holding an open screen; it is empty until a screen is assigned.
 */
public class ScreenVariable extends GuardedValue<Screen> {
}
