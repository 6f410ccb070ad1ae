/*
 * Loads images packaged beside this class, relative to its package; a missing name yields a null
 * stream.
 */
package com.melbevan.fdt.hmi.powerbalance;

import java.io.InputStream;

public class PowerBalanceImageResource
{
   public static final String INJECTOR_MODE = "injectormode.png";

   public static InputStream getResourceAsStream(String filename)
   {
      return PowerBalanceImageResource.class.getResourceAsStream(filename);
   }
}
