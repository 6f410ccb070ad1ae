package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.selftest.cv.CVSelectedEventDetails;

/*
 * Notified when the data of the selected CV event has been retrieved
 * 
 */
public interface GetCVSelectedEventDataListener 
{
   void retrieveSelectedCVEventDataComplete(CVSelectedEventDetails cvSelectedEventDetails);
}
