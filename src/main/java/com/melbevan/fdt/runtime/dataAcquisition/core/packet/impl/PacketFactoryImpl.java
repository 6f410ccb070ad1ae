/*
 * Manages dynamically defined data identifiers on one ECU through service $2C. On construction it
 * reads every DYNAMIC DID number from the ECU's MDX into a pool of available IDs. define clears a
 * chosen ID, takes it out of the pool and sends the layout's portions in batches, while the two
 * clear methods undo definitions and put IDs back. The service factory fetched once in the
 * constructor serves define and both clear methods, whereas getSupportedRates asks the parent
 * afresh each call.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.packet.impl;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.DidType;
import com.melbevan.etis.runtime.mdx.Service2aSpecificParameters;
import com.melbevan.etis.runtime.mdx.TransmissionModeSupported;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolver;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.DiagnosticProtocolException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceResolutionException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DidPortion;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DynamicDid;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DynamicallyDefineDataIdentifier;
import com.melbevan.fdt.runtime.dataAcquisition.core.Core;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CoreImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketFactory;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates packets on a given ECU using ISO 14229 service $2C
 * 
 */
public class PacketFactoryImpl implements PacketFactory
{
	private static final Logger LOG = LoggerFactory.getLogger(PacketFactoryImpl.class);
	
	private long ecuID;
	/**
	 * Pool of dynamic DID numbers not currently defined through this factory; define removes from
	 * it and the clear methods refill it.
	 */
	private List<Integer> availableIDs;
	private CoreImpl myParent;
	private ServiceFactory factory;
	
	/**
	 * Basic constructor for a packet factory.
	 * 
	 * @param ecu - The ECU this packet factory is operating on.
	 * @param parent - The parent package encapsulator.
	 */
	public PacketFactoryImpl(long ecu, CoreImpl parent) throws MdxResolutionException
	{
		ecuID = ecu;
		availableIDs = new ArrayList<Integer>();
		myParent = parent;
		factory = parent.getServiceFactory(ecu);
		MdxResolver myMdx = factory.getMdxResolver();
		getDynamicDidIDsfromMDX(myMdx);
	}
	
	/**
	 * Appends to the pool rather than replacing it, so clear() empties the list first to avoid
	 * duplicate entries.
	 */
	private void getDynamicDidIDsfromMDX(MdxResolver myMdx) throws MdxResolutionException
	{
		List<Did> allDids = myMdx.resolveAll(Did.class);
		for(Did d : allDids)
			if(d.getDidType() == DidType.DYNAMIC)
				availableIDs.add(d.getNumber());
	}

	@Override
	public long getEcuID()
	{
		return ecuID;
	}

	public PacketLayout createPacketLayout() throws ServiceResolutionException, IllegalArgumentException
	{
		return new PacketLayoutImpl(this);
	}

	public DynamicDid define(int dataIdentifier, PacketLayout layout) throws DiagnosticServerException, VciDeviceException, DiagnosticProtocolException
	{
		//Ask the factory for service 2C
		DynamicallyDefineDataIdentifier service2c = factory.getService(DynamicallyDefineDataIdentifier.class);
		
		//Create the dynamic DID object
		DynamicDid newDid = service2c.createDynamicDid(dataIdentifier);
		
		//Clear the DID
		TransactionResult<SimpleDataResponse<Integer>> clear = service2c.requestClearByDataIdentifier(newDid);
		// The clear request runs before the pool is touched, so a failed clear leaves availableIDs
		// unchanged; a missing response and a negative response give different messages.
		if(!clear.hasPositiveResponse())
		{
			DiagnosticProtocolException firstNegative = clear.getFirstNegativeResponse();
			if(firstNegative == null)
				throw new DiagnosticServerException("Failed to clear [" + newDid.getName() + "].  No responses.");
			else
			{
				String errorCode = "0x" + Integer.toHexString(firstNegative.getCode());
				throw new DiagnosticServerException("Failed to clear [" + newDid.getName() + "] with error code " + errorCode + ".", firstNegative);
			}
		}
		
		//Remove it from its ID pool
		int indexOfData = availableIDs.indexOf(dataIdentifier);
		// The index is looked up first because remove(int) removes by position; IDs not in the
		// pool are still defined, just not removed.
		if(indexOfData != -1)
			availableIDs.remove(indexOfData);
		
		//Populate the DID with the layout (do this as a batch)
		List<DidPortion> portions = layout.getPortions();
		// Portions are sent in chunks of at most this many; for example, with size 4 and 10
		// portions the loop sends sublists [0,4), [4,8) and [8,10). An empty layout sends no
		// define request, leaving the DID cleared.
		int size = (int) service2c.getMaxElementsInRequest();
		int len = 0;
		for(int i = 0; i < portions.size(); i+=len)
		{
			//For each chunk...
			len = Math.min(size, portions.size() - i);
			TransactionResult<SimpleDataResponse<Integer>> define = service2c.requestByDataIdentifier(newDid, portions.subList(i, i+len));
			// A failure partway leaves earlier chunks defined on the ECU and the ID already
			// removed from the pool.
			if(!define.hasPositiveResponse())
			{
				if(define.hasNegativeResponse())
					throw new DiagnosticServerException(define.getFirstNegativeResponse());
				else
					throw new DiagnosticServerException("No response to $2C");
			}
		}
		
		return newDid;
	}

	public List<Integer> getAvailableIDs()
	{
		// Read-only view backed by the live pool, so later define or clear calls show through it.
		return Collections.unmodifiableList(availableIDs);
	}

	public List<Byte> getSupportedRates() throws MdxResolutionException
	{
		MdxResolver myMdx = myParent.getServiceFactory(ecuID).getMdxResolver();
		// Resolved from the MDX on every call; the returned rates keep the MDX order of the
		// supported transmission modes.
		Service2aSpecificParameters service2aParams = myMdx.resolveInstance(Service2aSpecificParameters.class, "//SERVICE_2A_SPECIFIC_PARAMETERS");
		List<TransmissionModeSupported> modes = service2aParams.getTransmissionModeSupported();
		List<Byte> ret = new ArrayList<Byte>();
		for(TransmissionModeSupported tmode : modes)
			ret.add(tmode.getNumber());
		return ret;
	}

	@Override
	public Core getParent()
	{
		return myParent;
	}

	public void clear() throws ServiceResolutionException, DiagnosticServerException, DiagnosticProtocolException, VciDeviceException
	{
		DynamicallyDefineDataIdentifier  service2c = factory.getService(DynamicallyDefineDataIdentifier.class);
		TransactionResult<Response> result = service2c.requestClearAll();
		// A negative response is rethrown as is and the pool stays untouched; a missing response
		// only logs a warning, and the pool is still rebuilt below.
		if(result.hasNegativeResponse())
		{
			throw result.getFirstNegativeResponse();
		}
		if(!result.hasPositiveResponse())
		{
			LOG.warn("No positive response received on clear-all-packet request.");
		}
		
		//Rebuild the ID pool from scratch
		availableIDs.clear();
		getDynamicDidIDsfromMDX(factory.getMdxResolver());
	}

	public void clear(DynamicDid... dids) throws ServiceResolutionException, DiagnosticServerException, VciDeviceException, DiagnosticProtocolException
	{
		DynamicallyDefineDataIdentifier service2c = factory.getService(DynamicallyDefineDataIdentifier.class);
		for (DynamicDid did : dids)
		{
			TransactionResult<SimpleDataResponse<Integer>> result = service2c.requestClearByDataIdentifier(did);
			if(result.hasNegativeResponse())
				throw result.getFirstNegativeResponse();

			// Each ID is re-added only if absent, so clearing the same DID twice never duplicates
			// it, and IDs outside the MDX pool are added too; a negative response stops the loop,
			// leaving earlier DIDs already cleared and returned.
			int indexOfClearedDid = availableIDs.indexOf(did.getNumber());
			if(indexOfClearedDid == -1)
				availableIDs.add(did.getNumber());
		}		
	}
}
