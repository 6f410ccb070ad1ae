/*
 * Records one client access progress report: client info value, status, error code, current and
 * total blocks, and a timestamp, all replaced by setData.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.ClientAccessItem;

public class VcmiiClientAccessItem implements ClientAccessItem {

  public void setData(
		  long clientInfo,
		  long status, 
		  int errorCode, 
		  long currentBlock, 
		  long totalBlocks,
		  long timeStamp) {
	  // Every long input keeps its low 32 bits, so -1 becomes 4294967295. The error code stays a
	  // signed int, so negative codes are preserved.
	  this.clientInfo   = clientInfo & 0xFFFFFFFFL;
	  this.status       = status & 0xFFFFFFFFL;
	  this.errorCode    = errorCode;
	  this.currentBlock = currentBlock & 0xFFFFFFFFL;
	  this.totalBlocks  = totalBlocks & 0xFFFFFFFFL;
	  this.timestamp    = timeStamp  & 0xFFFFFFFFL;
  }

  /**
   * All fields read zero until setData runs.
   */
  private long clientInfo   = 0;
  private long status       = 0; 
  private int  errorCode    = 0;


  private long currentBlock = 0;
  private long totalBlocks  = 0;
  private long timestamp    = 0;


  /** {@inheritDoc} */
  @Override
  public long getClientInfo() { return clientInfo; }

  /** {@inheritDoc} */
  public long getStatus() { return status; }

  /** {@inheritDoc} */
  public int getErrorCode() { return errorCode; }

  /** {@inheritDoc} */
  public long getCurrentBlock() { return currentBlock; }

  /** {@inheritDoc} */
  public long getTotalBlocks() { return totalBlocks; }

  /** {@inheritDoc} */
  public long getTimeStampMs() { return timestamp; }
}
