package com.melbevan.fdt.hmi.core.application.web;

import java.lang.reflect.AccessibleObject;
import java.security.PrivilegedAction;

/**
 * Helper class to set Access privilege to already initialized object.
 */
public class SetAccessiblePrivilegedAction implements PrivilegedAction<Object> {

  private final AccessibleObject field;

  /**
   * Creates an action that makes the given object accessible.
   *
   * @param field the object to make accessible
   */
  public SetAccessiblePrivilegedAction(AccessibleObject field) {
    this.field = field;
  }

  /**
   * Makes the object accessible.
   */
  @Override
  public Object run() {
    // Passed to AccessController.doPrivileged so setAccessible runs with this class's own
    // permissions under a security manager.
    field.setAccessible(true);
    return null;
  }
}
