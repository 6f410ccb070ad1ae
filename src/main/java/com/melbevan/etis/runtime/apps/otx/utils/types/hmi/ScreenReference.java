package com.melbevan.etis.runtime.apps.otx.utils.types.hmi;

/**
 * A reference to the screen a procedure opened, used to wait for that screen to close.
 */
public class ScreenReference extends ScreenVariable {
}
