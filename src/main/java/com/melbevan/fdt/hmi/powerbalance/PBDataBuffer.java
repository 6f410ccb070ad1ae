package com.melbevan.fdt.hmi.powerbalance;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Thread-safe queue of power balance frames: the frame processor or simulation engine adds frames,
 * the HMI reader worker takes them from the front (removeFirst throws NoSuchElementException while
 * it is empty) and a recording keeps them in order for playback.
 */
public class PBDataBuffer extends LinkedBlockingDeque<PBCylinderData>
{
   private static final long serialVersionUID = 1L;

   /** The frame the reader worker handed to the display last. */
   private transient volatile PBCylinderData currentPBCylinderData;

   public void setCurrentPBCylinderData(PBCylinderData currentPBCylinderData)
   {
      this.currentPBCylinderData = currentPBCylinderData;
   }

   /**
    * Empties the cylinder data held by every queued frame; the frames stay
    * queued until {@link #clear()}.
    */
   public void clearObjects()
   {
      for (PBCylinderData frame : this)
      {
         frame.clearObjects();
      }
   }
}
