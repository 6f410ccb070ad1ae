/*
 * Abstract base for controllers that talk to one vehicle module at a node address. It resolves MDX
 * data objects and active services through a service factory, and caches one service per class. It
 * wraps diagnostic calls so that failures come back as FdtCommsException, with retries on busy or
 * missing responses. It turns transaction results into negative-response or no-response
 * exceptions. It builds security access keys from a module seed using service-supplied bytes or
 * MDX fixed bytes, and keeps a static record of the last VCI disconnect error shared by all
 * controllers.
 */
package com.melbevan.fdt.controllerbase.impl;

import com.melbevan.etis.runtime.apps.otx.core.NodeDataHelper;
import com.melbevan.etis.runtime.mdx.FixedBytes;
import com.melbevan.etis.runtime.mdx.MdxObject;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.DiagnosticProtocolException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceResolutionException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.NegativeResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransactionResult;
import com.melbevan.etis.runtime.services.vehicle.security.AlgorithmType;
import com.melbevan.etis.runtime.services.vehicle.security.SecurityPlugin;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.fdt.comms.exceptions.AsyncTransactionException;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.comms.exceptions.NoResponseException;
import com.melbevan.fdt.comms.types.SecurityLevel;
import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.log.utils.DeferredRenderer;
import com.melbevan.otx.services.security.bytes.override.MdxSecurityBytesOverride;
import com.melbevan.otx.services.security.bytes.override.command.GetAllSecurityBytesOverrides;
import com.melbevan.otx.services.security.command.KeyFromSeedOfflineRequest;
import com.melbevan.otx.services.security.command.KeyFromSeedRequest;
import com.melbevan.otx.services.security.command.KeyFromSeedResponse;
import com.melbevan.otx.services.security.exception.SecurityServiceException;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.xml.bind.DatatypeConverter;
import javax.xml.xpath.XPathExpressionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will be extended by all Controllers .
 */
public abstract class ControllerBase {

	private static final Logger LOG = LoggerFactory.getLogger(ControllerBase.class);

	/**
	 * Module address this controller talks to; getServiceFromCache compares it with
	 * FUNCTIONAL_NODE_ADDRESS to decide whether services expect one response or several.
	 */
	protected int	nodeAddress;
	/**
	 * Text put in front of log lines and exception messages built here; it is empty by default, so
	 * such messages then start with ": ", " " or "error".
	 */
	protected String logPrefix = "";

	/**
	 * Source of MDX resolution, services, the target address and the VCI channel; no constructor
	 * here sets it, so it must be assigned before any method that uses it runs.
	 */
	protected ServiceFactory serviceFactory;
	/**
	 * One service instance per service class for this controller, filled by getServiceFromCache
	 * and emptied by clearServiceFromCache.
	 */
	private HashMap<Class<? extends ActiveService>, ActiveService> serviceCache = new HashMap<Class<? extends ActiveService>, ActiveService>();

	/**
	 * Log message whose formatting waits until render runs; as an inner class it reads the
	 * enclosing controller's logPrefix at that moment, not when it is built.
	 */
	protected class PrefixedRenderer extends DeferredRenderer {

		private String rawFormat;
		private Object[] rawArgs;

		public PrefixedRenderer(String format, Object... args) {
			rawFormat = format;
			rawArgs = args;
		}

		@Override
		protected String render() {
			// Makes room for the prefix as an extra first argument, e.g. prefix "M1", format
			// "resolveMdx %s using xpath '%s'" and args (X, //A) give "M1: resolveMdx X using
			// xpath '//A'".
			Object[] newArgs = new Object[rawArgs.length + 1];
			newArgs[0] = logPrefix;
			System.arraycopy(rawArgs, 0, newArgs, 1, rawArgs.length);
			return String.format("%s: " + rawFormat, newArgs);
		}

	}

	/**
	 * Controller base constructor
	 * 
	 * @param moduleNodeAddress :- module address
	 */
	public ControllerBase(int moduleNodeAddress) {
		setNodeAddress(moduleNodeAddress);
	}

	/**
	 * Controller base constructor
	 * 
	 * @param nodeAddress :- module node address
	 * @param networkType: topology network to which interface)
	 */
	public ControllerBase(int nodeAddress, NetworkType networkType) {
		setNodeAddress(nodeAddress);
		setNetworkType(networkType);
	}

	/**
	 * The no-arg form leaves nodeAddress at 0 and networkType null until the setters are called.
	 */
	public ControllerBase() {
	}

	/**
	 * @return node address
	 */
	public int getNodeAddress() {
		return nodeAddress;
	}

	/**
	 * @param nodeAddress
	 */
	public void setNodeAddress(int nodeAddress) {
		this.nodeAddress = nodeAddress;
	}

	protected NetworkType networkType;

	/**
	 * @return network type
	 */
	public NetworkType getNetworkType() {
		return networkType;
	}

	/**
	 * @param networkType
	 */
	public void setNetworkType(NetworkType networkType) {
		this.networkType = networkType;
	}

	/**
	 * @param objectClass The class of the object to be resolved
	 * @param xpath MDX path of the object
	 * @return MdxObjects of the objectClass at the path
	 * @throws MdxResolutionException when MDX object cannot be resolved
	 */
	protected <T extends MdxObject> List<T> resolveMdxList(Class<T> objectClass, String xpath) throws MdxResolutionException {
		PrefixedRenderer renderLogMessage = new PrefixedRenderer("resolveMdxList %s using xpath '%s'", new Object[] { objectClass.getName(), xpath });
		// Passed as a {} argument so slf4j only turns it into text when trace logging is enabled.
		LOG.trace("{}", renderLogMessage);

		// Delegates straight to the factory's resolver; resolution failures reach the caller as
		// MdxResolutionException unchanged.
		return serviceFactory.getMdxResolver().resolveList(objectClass, xpath);
	}

	/**
	 * @param objectClass The class of the object to be resolved
	 * @param identifier identifier of the object
	 * @return MdxObject of the objectClass with the identifier
	 * @throws MdxResolutionException when MDX object cannot be resolved
	 */
	protected <T extends MdxObject> T resolveByNumber(Class<T> objectClass, Number identifier) throws MdxResolutionException {
		PrefixedRenderer renderLogMessage = new PrefixedRenderer("resolveByNumber %s using id '%d'", new Object[] { objectClass.getName(), identifier });
		LOG.trace("{}", renderLogMessage);

		return serviceFactory.getMdxResolver().resolveByNumber(objectClass, identifier);
	}

	/**
	 * @param objectClass The class of the object to be resolved
	 * @param xpath MDX path of the object
	 * @return MdxObject of the objectClass at the path
	 * @throws FordEtisRuntimeException If the XPath expression builder did not build a valid doc
	 * @throws MdxResolutionException when MDX object cannot be resolved
	 */
	protected <T extends MdxObject> T resolveMdx(Class<T> objectClass, String xpath) throws FordEtisRuntimeException, MdxResolutionException {
		PrefixedRenderer renderLogMessage = new PrefixedRenderer("resolveMdx %s using xpath '%s'", new Object[] { objectClass.getName(), xpath });
		LOG.trace("{}", renderLogMessage);

		try {
			return serviceFactory.resolveMdx(objectClass, xpath);
		} catch (XPathExpressionException e) {
			// An invalid xpath arrives as a checked XPathExpressionException and is rethrown
			// wrapped in the declared runtime exception type, so callers only handle the two
			// declared types.
			throw new FordEtisRuntimeException(e);
		}
	}

	/**
	 * Runs the callable once. Comms exceptions pass through unchanged, and every other exception
	 * is wrapped in an FdtCommsException whose message is the log prefix plus "error", with the
	 * original as cause.
	 */
	protected <T> T executeAndTranslateExceptions(Callable<T> callable) throws FdtCommsException {
		try {
			return callable.call();
		} catch (final FdtCommsException fdtE) {
			// throw these as-is
			throw fdtE;
		} catch (final Exception e) {
			throw new FdtCommsException(logPrefix + "error", e);
		}
	}

	/**
	 * Makes at most BUSY_RETRY_TIMES calls. With 3, attemptsLeft goes 3 then 2 inside the loop,
	 * and the loop ends at 1, leaving a last call outside it. Each busy reply inside the loop
	 * costs one attempt and a 500 ms wait.
	 */
	protected <T> T executeAndTranslateExceptionsAndHandleBusy(Callable<T> callable) throws FdtCommsException {
		try {
			int attemptsLeft = BUSY_RETRY_TIMES;
			retry: while (attemptsLeft > 1) {
				try {
					return callable.call();
				}
				catch (final NegativeResponsesException ee) {
					// Any NRC equal to 0x21 among all the negative responses triggers a retry; if
					// none matches, the exception is rethrown at once without waiting.
					for (final Integer nrc : getNrcCodes(ee)) {
						// Retry if the exception has "busy" NRC
						if (0x21 == nrc) {
							try {
								// If the wait is interrupted, the interrupt flag is restored and
								// the original NRC exception is thrown instead of retrying.
								Thread.sleep(500L);
							} catch (InterruptedException e) {
								LOG.error("interrupted", e);
								Thread.currentThread().interrupt();
								throw ee;
							}
							--attemptsLeft;
							continue retry;
						}
					}
					throw ee;
				}
			}
			// Final attempt after the busy retries run out; whatever it throws, even another busy
			// NRC, goes to the outer handlers with no further retry.
			return callable.call();
		} catch (final FdtCommsException fdtE) {
			// throw these as-is
			throw fdtE;
		} catch (final Exception e) {
			throw new FdtCommsException(logPrefix + "error", e);
		}
	}
	
	/**
	 * Makes at most two calls. A negative or missing response on the first call is logged and the
	 * call is repeated once. The second call's outcome is final and goes through the usual
	 * translation.
	 */
	protected <T> T executeAndTranslateExceptionsAndRetryonNoResponseOrNegativeResponse(Callable<T> callable) throws FdtCommsException {
		try {
			try {
				return callable.call();
			} catch (final NegativeResponsesException | NoResponseException ee) {
				LOG.info("Retry done", ee);
				return callable.call();	
			}
		} catch (final FdtCommsException fdtE) {
			// throw these as-is
			throw fdtE;
		} catch (final Exception e) {
			throw new FdtCommsException(logPrefix + "error", e);
		}
	}

	/**
	 * Builds one code per decodable negative response, preferring the code of the response's
	 * equivalent typed exception.
	 */
	public static List<Integer> getNrcCodes(final NegativeResponsesException eb) {
		List<Integer> nrcCodesList = new ArrayList<Integer>();
		for (NegativeResponse nr : eb.getNegativeResponses()) {
			DiagnosticProtocolException dpe = nr.getEquivalentException();
			if (dpe != null) {
				nrcCodesList.add(dpe.getCode());
			} else {
				try {
					// Fallback when no typed exception is attached: the raw response data read as
					// an int. Responses whose data cannot be decoded are logged and dropped, so
					// the list may be shorter than the number of negative responses.
					nrcCodesList.add(nr.getData().intValue());
				} catch (DataDecodingException e) {
					LOG.error("Bad negative response", e);
				}
			}
		}
		LOG.info(" List of Negative Response Codes : " + nrcCodesList);
		return nrcCodesList;
	}

	/**
	 * Checks result for exception response or no response and throws appropriate exception.
	 * 
	 * @param result The result of the transaction.
	 * @throws NegativeResponsesException if result contains only negative responses.
	 * @throws NoResponseException if result contains neither positive or negative responses
	 */
	protected void throwNegativeResponseOrNoResponse(final TransactionResult<?> result) throws NegativeResponsesException, NoResponseException {

		// Any positive response counts as success here, even if negative responses also came back.
		List<? extends Response> positiveResponses = result.getPositiveResponses();

		if (positiveResponses == null || positiveResponses.isEmpty()) {
			List<NegativeResponse> nrc = result.getUnfilteredNegativeResponses();

			if (nrc != null && !nrc.isEmpty()) {
				throw new NegativeResponsesException("Service returned negative responses,", nrc);
			}

			// Reached only with no positive and no unfiltered negative responses; if other
			// responses exist, the method returns without throwing.
			List<? extends Response> allResponses = result.getAllResponses();

			if (allResponses.isEmpty()) {
				throw new NoResponseException("No positive or negative response were returned by the service.");
			}
		}
	}

	/**
	 * Given an exception, create a FdtCommsException with a message. The exceptions message is prefixed with the
	 * controller's log prefix.
	 * 
	 * @param message Text describing what is wrong.
	 * @param e Parent of the FdtCommsException.
	 * @return New FdtCommsException with given text and parent, with a message prefixed with the log prefix.
	 */
	protected final FdtCommsException makePrefixedComplexToolException(String message, Exception e) {
		// Unlike the "error" wrapping above, this puts a space between the prefix and the message.
		return new FdtCommsException(logPrefix + " " + message, e);
	}

	/**
	 * Get cached service from ServiceFactory
	 * 
	 * @param <T> extends ActiveService
	 * @param activeServiceClazz class which extends ActiveService
	 * @return {@link ActiveService}
	 * @throws ServiceResolutionException when Service cannot be resolved
	 * @throws DiagnosticServerException
	 */
	public <T extends ActiveService> T getServiceFromCache(final Class<T> activeServiceClazz)
			throws ServiceResolutionException, DiagnosticServerException {

		// A cached entry is returned without contacting the factory; on a miss the factory is
		// asked and its answer stored for later calls.
		T service = null;
		if (serviceCache.containsKey(activeServiceClazz)) {
			service = (T) serviceCache.get(activeServiceClazz);
		} else {
			if (serviceFactory != null) {
				long startTimeGetService = System.currentTimeMillis();
				service = serviceFactory.getService(activeServiceClazz);
				if (service != null) {
					// Services resolved for the functional address are set to expect several
					// responses, all others one; the flag is set only when the service is first
					// fetched.
					if (nodeAddress == FUNCTIONAL_NODE_ADDRESS)
						service.setMultipleResponsesExpected(true);
					else
						service.setMultipleResponsesExpected(false);
					serviceCache.put(activeServiceClazz, service);
				}
				if (LOG.isDebugEnabled()) {
					long endTime = System.currentTimeMillis() - startTimeGetService;
					LOG.debug("time taken for sericefactory.getservice" + activeServiceClazz + " :: " + endTime);
				}
				if (service != null)
					serviceCache.put(activeServiceClazz, service);
			}
		}
		// Null when the factory is unset or returned no service; nulls are not cached, so a later
		// call asks the factory again.
		return service;
	}

	/**
	 * Checks the seed reply, reads the seed and returns it unchanged if it is all zero. It then
	 * tries the service key sources, and only if they yield nothing computes the key locally from
	 * MDX fixed bytes and their algorithm.
	 */
	protected ByteCollection getSecurityKey(SecurityLevel securityLevel, TransactionResult<SimpleDataResponse<ByteCollection>> result, Vehicle vehicle)
			throws FordEtisRuntimeException, FdtCommsException {
		ByteCollection securityBytes = null;
		
		LOG.info("Inside getSecurity Method in Controller Base");
		
		String secLevelId = securityLevel.getId();
		// Decimal text of the target address, used only to match validation-client overrides; the
		// key requests below send it as hex, e.g. 1824 is "1824" here but "720" there.
		String tgtAddr = serviceFactory.getTargetAddress().toString();

		throwNegativeResponseOrNoResponse(result);

		LOG.info("Got Positive Response for 27 03");

		List<SimpleDataResponse<ByteCollection>> ListSimpleDataRsponse = result.getPositiveResponses();
		// The seed comes from the first positive response only.
		ByteCollection seedBytes = ListSimpleDataRsponse.get(0).getData();
		LOG.info("Seed Value" + seedBytes.toString());

		// A seed whose bytes are all zero, or an empty one, is returned as it is, without
		// computing any key.
		if (ControllerBase.this.isZeroByteSeed(seedBytes)) {
			return seedBytes;
		}

		// Fixed bytes are looked up by security level id before a key source is chosen, because
		// they also supply the algorithm and the fallback key material.
		String bytesLocation = String.format("//MDX/ECU_DATA/SECURITY_DATA/FIXED_BYTES[@SECURITY_REFS='%s']", securityLevel.getId());
		LOG.info("Got bytesLocation from MDX fixed bytes XPATH" + bytesLocation);

		FixedBytes bytes = resolveMdx(FixedBytes.class, bytesLocation);
		if (bytes != null) {
			LOG.info("Got fixed bytes - Id is :" + bytes.getId() + "bytes in String format : " + bytes.toString());
		}
		LOG.trace("{}", new PrefixedRenderer("got FixedBytes: %s", new Object[] { bytes }));

		AlgorithmType algorithm = null;
		String encryptionAlg = null;
		encryptionAlg = (bytes == null) ? null : bytes.getEncryptionAlg();
		// With no fixed bytes, the algorithm name passed is null; the helper decides what that
		// maps to.
		algorithm = NodeDataHelper.getAlgorithmTypeFromString(encryptionAlg);
		LOG.info("Algorithm type" + algorithm.toString());
		final CommandInvoker invoker = CommandHelper.getCommandInvoker();
		
		KeyFromSeedResponse response = null;
		KeyFromSeedRequest req = null;
		KeyFromSeedOfflineRequest offlineReq = null;
		final VehicleData vehicleData = invoker.invoke(new GetVehicleData());
		// Key sources are tried in a fixed order: validation-client overrides when enabled, else
		// an offline request for the one manufacturer tested here, else an online request that
		// carries the VIN.
		if(FdtConfiguration.isValidationClientEnabled()){
			securityBytes = valClientSecurityBytes(secLevelId, tgtAddr);
		}
		else if(vehicleData.getVehicleManufacturer() == VehicleManufacturer.VW){
				try {
					offlineReq = new KeyFromSeedOfflineRequest(Long.toHexString(serviceFactory.getTargetAddress()),
							securityLevel.getId(), seedBytes.toString(true, null, null, null), null);
					LOG.info("KeyFromSeedOfflineRequest Successfully executed");
					response = invoker.invoke(offlineReq);
					LOG.info("KeyFromSeedResponse Successfully executed");
					// The service returns the key as hex text, which is parsed into bytes, e.g.
					// "0A1B" gives the two bytes 0x0A and 0x1B.
					byte[] array = DatatypeConverter.parseHexBinary(response.getSecurityKey());
					LOG.info("Keys Value from string to  byte Array, keys length " + array.length);
					securityBytes = new ByteCollection(array, array.length);
					LOG.info("securityBytes obtained");
				} catch (SecurityServiceException e) {
					// A security-service failure is only logged, leaving securityBytes null so the
					// fixed-byte fallback below is used.
					LOG.error("Unable to obtain key from seed", e);
				}
		} else {
			
			try {
				req = new KeyFromSeedRequest(vehicle.getVin().getVin(),
						Long.toHexString(serviceFactory.getTargetAddress()), null, securityLevel.getId(),
						seedBytes.toString(true, null, null, null));

				response = invoker.invoke(req);

				byte[] array = DatatypeConverter.parseHexBinary(response.getSecurityKey());
				securityBytes = new ByteCollection(array, array.length);
		
			} catch (SecurityServiceException e) {
				LOG.error("Unable to obtain key from seed", e);
			}
			
		}

		// A key from any service source wins; otherwise the key is computed locally from the fixed
		// bytes, the seed and the algorithm.
		if(securityBytes != null) {
			LOG.trace("using security bytes");
			return securityBytes;
		}else {
		LOG.trace("using fixed bytes");
		ByteCollection fixedBytes = new ByteCollection();
		if (bytes == null) {
			// Without fixed bytes there is no local fallback, so the whole key request fails.
			throw new FdtCommsException(logPrefix + " no fixed bytes found for security level " + secLevelId);
		}
		Iterator<Short> iterator = bytes.getFixedByte().iterator();
		while (iterator.hasNext())
		{
			Short currentNumber = iterator.next();
			// Each Short keeps only its low 8 bits, e.g. 300 becomes 44 and 165 becomes -91 as a
			// signed byte.
			fixedBytes.append(currentNumber.byteValue());
		}
		
		return getKeyFromSeed(fixedBytes, seedBytes, algorithm);
		}
	}

	/**
	 * Returns the bytes of the override whose node address and level match, null when none
	 * matches, and null after logging if any exception occurs while fetching or matching.
	 */
	private ByteCollection valClientSecurityBytes(String secLevelId, String tgtAddr) {
		ByteCollection securityBytes = null;
		try {
			final CommandInvoker invoker = CommandHelper.getCommandInvoker();
			// The fetched list is kept in a field, so the controller holds the latest override
			// list after each call.
			securityBytesOverridesListCd = invoker
					.invoke(new GetAllSecurityBytesOverrides());

			// There is no break, so when several overrides match, the last one in the list decides
			// the returned bytes.
			for (MdxSecurityBytesOverride mdxSecurityBytesOverride : securityBytesOverridesListCd) {
				if (mdxSecurityBytesOverride.getNodeAddress().equals(tgtAddr)
						&& mdxSecurityBytesOverride.getSecurityLevel()
								.equals(secLevelId.substring(secLevelId.length() - 2))) {
					byte[] array = mdxSecurityBytesOverride.getSecurityBytes();
					securityBytes = new ByteCollection(array, array.length);
					LOG.info("Security Bytes From GetAllSecurityBytesOverrides API obtained");
				}
			}
		} catch (Exception e) {
			LOG.error("Exception", e);
			return null;
		}

		return securityBytes;
	}

	private static final Byte ZERO_BYTE = Byte.valueOf("0");

	/**
	 * An empty collection counts as a zero seed because the loop never finds a non-zero byte; a
	 * null seed throws instead.
	 */
	protected boolean isZeroByteSeed(ByteCollection seedBytes) throws FdtCommsException {

		if (seedBytes == null) {
			throw new FdtCommsException("Seed returned from module is null");
		}

		for (Byte seedByte : seedBytes) {

			// Uses equals on Byte values, so the result depends only on each byte's value and not
			// on which Byte instance the collection yields.
			if (!ZERO_BYTE.equals(seedByte)) {
				return false;
			}
		}

		return true;
	}

	protected ByteCollection getKeyFromSeed(ByteCollection keyBytes, ByteCollection seedBytes,
			AlgorithmType algorithm) {

		// The algorithm type selects a key-from-seed implementation from the plugin, which
		// combines the key bytes with the seed.
		return SecurityPlugin.getKeyFromSeedAlgorithm(algorithm).getKeyBytes(keyBytes, seedBytes);
	}

	protected com.melbevan.etis.runtime.mdx.SecurityLevel getMDXSecurityLevelObject(SecurityLevel secLevel)
			throws FordEtisRuntimeException {

		// Looks up the MDX security level entry whose ID equals the id of the given level.
		String expression = String.format(
				"//MDX/PROTOCOL/APPLICATION_LAYER/SECURITY_LEVELS_SUPPORTED/SECURITY_LEVEL[@ID='%s']", secLevel.getId());
		LOG.debug("resolving " + expression);

		com.melbevan.etis.runtime.mdx.SecurityLevel mdxSecLevel = resolveMdx(com.melbevan.etis.runtime.mdx.SecurityLevel.class,
				expression);

		LOG.debug("got " + mdxSecLevel);

		return mdxSecLevel;
	}

	/**
	 * Clear cached service
	 */
	public void clearServiceFromCache() {
		try {
			// The factory is closed before the cache is emptied; a device error on close is only
			// logged, so the cache is still cleared.
			serviceFactory.close();
		} catch (VciDeviceException e) {
			LOG.error("VciDeviceException", e);
		}
		if (serviceCache != null) {
			serviceCache.clear();
		}
	}

	/**
	 * Container to hold transaction error when USB/DLC disconnected
	 */
	private static AsyncTransactionException lastAsyncTransactionError = null;
	/**
	 * Lock object to access thread safe
	 */
	private static Object asyncLock = new Object();

	/**
	 * Records only J2534 exceptions whose message contains "Error 8" or "Error 7" and ignores
	 * everything else. The record is static and shared by every controller, and a newer match
	 * replaces the older one.
	 */
	public static void checkAndsetAsyncTransactionError(Throwable thrown) {
		if (thrown instanceof J2534Exception
				&& (thrown.getMessage().contains("Error 8") || thrown.getMessage().contains("Error 7"))) {
			synchronized (asyncLock) {
				lastAsyncTransactionError = new AsyncTransactionException("J2534Exception", thrown);
				LOG.error("The transaction error when USB/DLC disconnected - {}", thrown.toString());
			}
		}
	}

	/**
	 * @param futureResult AsyncTransactionResult transaction result
	 * @param <T> Response
	 * @return List<Response> get list of response
	 * @throws FdtCommsException An exception that contains details of what went wrong during diagnostic comms.
	 */
	public <T extends Response> List<T> getAsyncResults(final AsyncTransactionResult<T> futureResult)
			throws FdtCommsException {

		return executeAndTranslateExceptions(new Callable<List<T>>() {

			public List<T> call() throws Exception {

				// Failures while getting the result, negative responses and empty results all pass
				// through executeAndTranslateExceptions before reaching the caller.
				final TransactionResult<T> result = futureResult.get();
				throwNegativeResponseOrNoResponse(result);
				return result.getPositiveResponses();
			}
		});
	}

	public static AsyncTransactionException getLastAsyncTransactionError() {
		// Reads under the same lock used for writing, so callers see the latest recorded error, or
		// null after a clear.
		synchronized (asyncLock) {
			return lastAsyncTransactionError;
		}
	}

	public static void clearLastAsyncTransactionError() {
		synchronized (asyncLock) {
			lastAsyncTransactionError = null;
		}
	}

	/**
	 * Asks the factory for its VCI channel only for that call's effect: the returned channel is
	 * discarded, failures are logged, not thrown, and nothing happens while the factory is unset.
	 */
	public void setUpVCIChannel() {
		try {
			if (serviceFactory != null)
				serviceFactory.getVciChannel();
		} catch (VciDeviceException | DiagnosticServerException e) {
			LOG.error("Exception in intiating servicefactory", e);
		}
	}

	/**
	 * Node address treated as functional; getServiceFromCache compares nodeAddress with it.
	 */
	private static final int FUNCTIONAL_NODE_ADDRESS = 2015;
	/**
	 * Total calls allowed by the busy-retry wrapper, counting the final call outside its loop.
	 */
	private static final int BUSY_RETRY_TIMES = 3;
	
	
	/**
	 * List fetched most recently by valClientSecurityBytes, overwritten on every fetch.
	 */
	private List<MdxSecurityBytesOverride> securityBytesOverridesListCd;
	
	
	
	
	
	/**
	 * Public, static and not final, so these values are shared by all instances and any code can
	 * change them.
	 */
	public static int primeA = 31;
	public static int stepA = 1;
	public static int modulus = 2;
	public static int expectedRemainder = 0;
	


		public static int getNinety()
			{ return 90; }
			
		public static int getOne()
			{ return 1; }
			
		}
