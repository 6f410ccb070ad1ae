package com.melbevan.fdt.hmi.misfiremonitor;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Thread-safe queue of misfire frames: the signal processor or simulation engine adds frames, the
 * HMI reader worker takes them from the front (removeFirst throws NoSuchElementException while it
 * is empty) and a recording keeps them in order for playback.
 */
public class MMDataBuffer extends LinkedBlockingDeque<MMCylinderData>
{
   private static final long serialVersionUID = 1L;

   /** The frame the reader worker handed to the display last. */
   private transient volatile MMCylinderData currentMMCylinderData;

   public void setCurrentMMCylinderData(MMCylinderData currentMMCylinderData)
   {
      this.currentMMCylinderData = currentMMCylinderData;
   }
}
