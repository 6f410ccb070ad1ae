package com.melbevan.etis.runtime.apps.otx.utils.types.runtime;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * An OTX variable holding signal injection parameters.
 */
public class SignalInjectionParameterTypeVariable extends GuardedValue<SignalInjectionParameterTypeValues> {
}
