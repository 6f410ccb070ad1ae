package com.melbevan.fdt.services.vcmii;

/**
 * Transfer status from the client info store and get calls and from getClientAccessStatus. Poll
 * until the status leaves STARTING or IN_PROCESS.
 */
public interface ClientAccessItem {

	/**
	 * 
	 * @return Used when retrieving client info
	 */
	public long getClientInfo();

	/**
	 * 
	 * @return State of the current transfer, can be one of: STARTING\IN_PROCESS\COMPLETE\FILE_ERROR\BUFFER_ERROR
	 */
	public long getStatus();

	/**
	 * 
	 * @return Error code of the server. If veatStatus is FILE_ERROR the error code is the value of the s errno during
	 *         process.
	 */
	public int getErrorCode();

	/**
	 * 
	 * @return Current block number that is being transferred, 0 based. For getClientInfo requests only.
	 */
	public long getCurrentBlock();

	/**
	 * 
	 * @return Total number of blocks in the transfer. For getClientInfo requests only.
	 */
	public long getTotalBlocks();

	/**
	 * 
	 * @return For Internal use only.
	 */
	public long getTimeStampMs();

}
