package com.melbevan.etis.runtime.apps.otx.utils.types.runtime;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * An OTX variable through which a screen returns the user's action to the procedure.
 */
public class ReturnValueTypeVariable extends GuardedValue<String> {
}
