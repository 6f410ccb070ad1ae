package com.melbevan.fdt.services.vcmii;

/**
 * Figures from getAvailableClientSpace. Check the remaining value for the target memory kind
 * before storeClientInfo, since a request larger than that transfers nothing.
 */
public interface ClientSpace {

	/**
	 * 
	 * @return Represents the volatile memory available to the client to store data inside the VCM. Volatile memory is
	 *         defined as that which requires power in order to maintain its state.
	 */
	public long getVolRemaining();

	/**
	 * 
	 * @return Total volatile memory available to eve a client in the Connected Services memory domain
	 */
	public long getVolTotal();

	/**
	 * 
	 * @return Represents the non-volatile memory available to the client to store data inside the VCM. Non-volatile
	 *         memory is defined as persistent storage (The storage can be queried after the VCM has been powered down).
	 */
	public long getNonVolRemaining();

	/**
	 * 
	 * @return Total non-volatile memory available to eve a client in the Connected Services memory domain
	 */
	public long getNonVolTotal();

}
