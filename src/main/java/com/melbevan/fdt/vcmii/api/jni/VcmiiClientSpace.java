/*
 * Reports remaining and total space for volatile and non-volatile storage, all four set together
 * by setData.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.ClientSpace;

public class VcmiiClientSpace implements ClientSpace {

  public void setData(long vr, long vt, long nvr, long nvt) {
	  // Each value keeps its low 32 bits, so -1 becomes 4294967295 and the sizes read as unsigned.
	  this.volRemaining     = vr & 0xFFFFFFFFL;
	  this.volTotal         = vt & 0xFFFFFFFFL;
	  this.nonVolRemaining  = nvr & 0xFFFFFFFFL;
	  this.nonVolTotal      = nvt & 0xFFFFFFFFL;
  }
  
  /**
   * All four fields read zero until setData runs.
   */
  private long volRemaining    = 0;
  private long volTotal        = 0;
  private long nonVolRemaining = 0;
  private long nonVolTotal 	   = 0;

  /** {@inheritDoc} */
  public long getVolRemaining() { return volRemaining; }
  
  /** {@inheritDoc} */
  public long getVolTotal() { return volTotal; }

  /** {@inheritDoc} */
  public long getNonVolRemaining() { return nonVolRemaining; }

  /** {@inheritDoc} */
  public long getNonVolTotal() { return nonVolTotal; }
}
