/*
 * Wraps a native runtime library behind the ApiManager interface, turning each Java call into one
 * native call that reports its outcome by writing a LongValue status. Most methods follow the same
 * path: preset the status to API_NOT_AVAILABLE, make the native call while holding API_CALL_SYNC,
 * receive or fill a result object, then let checkCode throw ApiCallException for any code other
 * than NO_ERROR. initializeRuntime must run first, because it stores the runtime handle that the
 * later native calls take. shutdownRuntime releases that handle once, guarded by the stop flag.
 * waitForEvents blocks in native code without the API lock, so a waiting event thread does not
 * hold up other calls. The two client-info file methods poll getClientAccessStatus for up to ten
 * seconds while still holding that lock.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.AdaptInfoList;
import com.melbevan.fdt.services.vcmii.ApStateItem;
import com.melbevan.fdt.services.vcmii.ApiEventListener;
import com.melbevan.fdt.services.vcmii.ApiManager;
import com.melbevan.fdt.services.vcmii.AppPcItem;
import com.melbevan.fdt.services.vcmii.AppPcItem3;
import com.melbevan.fdt.services.vcmii.AppStatus;
import com.melbevan.fdt.services.vcmii.AppVciItem;
import com.melbevan.fdt.services.vcmii.AppVciItem2;
import com.melbevan.fdt.services.vcmii.ClientAccessItem;
import com.melbevan.fdt.services.vcmii.ClientInfoItem;
import com.melbevan.fdt.services.vcmii.ClientSpace;
import com.melbevan.fdt.services.vcmii.ConfigItem;
import com.melbevan.fdt.services.vcmii.PendantAudioValues;
import com.melbevan.fdt.services.vcmii.PendantDisp;
import com.melbevan.fdt.services.vcmii.PendantLed;
import com.melbevan.fdt.services.vcmii.VciInfo;
import com.melbevan.fdt.services.vcmii.VciInfo3;
import com.melbevan.fdt.services.vcmii.VciItem;
import com.melbevan.fdt.services.vcmii.VersionInfo;
import com.melbevan.fdt.services.vcmii.VersionInfo2;
import com.melbevan.fdt.services.vcmii.core.ApiCallException;
import com.melbevan.fdt.services.vcmii.core.ErrorCode;
import com.melbevan.fdt.services.vcmii.core.ErrorDecoder;
import com.melbevan.fdt.services.vcmii.core.InterfaceTypes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * State is kept per instance: the runtime handle, the stop flag and the event thread. Both locks
 * are static, so native calls from every instance in the JVM are serialized on the same object.
 */
public class VcmiiApiManager implements ApiManager {

	/**
	 * Holds the handle returned by vtxInitializeRuntime and is passed as the first argument to the
	 * runtime native calls. It is 0 before initialization and is set back to 0 when initialization
	 * reports an error.
	 */
	private long runtimeHandle = 0L;
	/**
	 * Set by shutdownRuntime or a failed initializeRuntime, and cleared by a successful one. While
	 * it is set, waitForEvents returns false without entering native code, and shutdownRuntime
	 * does nothing.
	 */
	private boolean stopWaitForEvent = false;

	// Dispatches event callbacks to the application
	private Thread evtThread = null;

    private static final Logger LOG = LoggerFactory.getLogger(VcmiiApiManager.class);

	// Guards the stop flag shared by shutdown and event waiting
	private static final Object SHUTDOWN_WAIT_FOR_EVENT;

    // API calls are synchronized on this object
    private static final Object API_CALL_SYNC;

    static {
		try {
			// The library is loaded before the locks are created, because all the runtime
			// operations below end in native methods of this library.
			System.loadLibrary("VcmiiApi4J");
		} catch (UnsatisfiedLinkError e){
			LOG.error("The VCMii Runtime has not been installed on this PC - Please Install IDS" +
                      " or the VCMii drivers");
			// Rethrowing makes class initialization fail, so the class cannot be used at all
			// without the library. Later attempts to use the class raise NoClassDefFoundError.
			throw e;
		}

        SHUTDOWN_WAIT_FOR_EVENT = new Object();

        API_CALL_SYNC = new Object();
	}

    // Timeout for the client info cfr, in nanoseconds
    private final static Long CFR_TIMEOUT = 10000000000l;

    // Throws if the status holds an error code
    private void checkCode(LongValue cs) throws ApiCallException {
		// Every caller presets the status to API_NOT_AVAILABLE, so a native call that never writes
		// the status is reported as that error rather than as success.
		ErrorCode code = ErrorDecoder.lookUp(cs.get());

		// Only NO_ERROR passes. Any other decoded code becomes the payload of the thrown
		// exception.
		if(!code.equals(ErrorDecoder.NO_ERROR)){
			throw new ApiCallException(code);
		}
    }

    @Override
    public void shutdownRuntime() {
        // The flag is tested and set under SHUTDOWN_WAIT_FOR_EVENT, so a second call finds it
        // already set and skips the native shutdown. The JVM shutdown hook after an explicit
        // shutdown is one such second call.
        synchronized (SHUTDOWN_WAIT_FOR_EVENT){
			if (!stopWaitForEvent){
				LOG.info("Shutting down VTX runtime");
				stopWaitForEvent = true;
                // This is the only place both locks are held, always the shutdown lock first and
                // the API lock second. The native shutdown therefore waits for any API call
                // already in progress to finish.
                synchronized (API_CALL_SYNC) {
                    vtxShutdownRuntime(runtimeHandle);
                }
			}
        }
    }

    @Override
    public void setLogClassMethod(String className, String methodName) {
        // Takes no runtime handle and reports no status, so nothing is checked here and no
        // ApiCallException can arise.
        synchronized (API_CALL_SYNC) {
            vtxSetLogClass(className, methodName);
        }

    }

    @Override
	public void initializeRuntime(String libraryLocation,
				      String logLocation,
				      boolean append) throws ApiCallException {
		LOG.info("initializing runtime (log=" + logLocation + ")");
        // The handle and the flag below are written after this status is read back, so a failed
        // native initialization leaves the manager in the stopped state.
        final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

        synchronized (API_CALL_SYNC) {
            // The handle is stored before its status is checked; the catch below clears it again
            // when the status reports an error.
            this.runtimeHandle = vtxInitializeRuntime(libraryLocation, logLocation, append, cs);
            // The hook runs shutdownRuntime at JVM exit. It is added even when initialization
            // fails, and each call of this method adds another hook. The stop flag makes every run
            // after the first skip the native shutdown.
            Runtime.getRuntime().addShutdownHook(
                    new Thread() {
                        public void run() {
                            shutdownRuntime();
                        }
                    });
        }
		try {
			checkCode(cs);

            // Clearing the flag on success re-enables event waiting. It also lets a later
            // shutdownRuntime reach the native shutdown, even after an earlier shutdown.
            this.stopWaitForEvent = false;
		} catch (ApiCallException a) {
            // On failure the flag is set, so waitForEvents returns false at once and
            // shutdownRuntime skips the native shutdown for the cleared handle.
            this.stopWaitForEvent = true;
            this.runtimeHandle = 0L;
            throw a;
		}
    }


    @Override
    public void configureUsbInterface() throws ApiCallException {
        final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

        synchronized (API_CALL_SYNC) {
            vtxConfigureUsbInterface(runtimeHandle, cs);
        }
		checkCode(cs);
	}


    @Override
	public VciItem[] getModuleIds() throws ApiCallException {
		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

		VciItem[] ret = null;
        synchronized (API_CALL_SYNC) {
            // The native array is returned only if checkCode passes. On an error code it is
            // discarded and the exception is thrown instead.
            ret =  vtxGetModuleIds(runtimeHandle, cs);
        }
        checkCode(cs);

		return(ret);
    }

	@Override
	public VciInfo getModuleInfo(long serialNumber) throws ApiCallException {
		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

		// An empty result object is filled in place by the native call and returned only after the
		// status check. getModuleInfo3, getVersionInformation, the app-status methods and
		// pendantGetSegDisp use the same create, fill and check pattern.
		VcmiiVciInfo vvi = new VcmiiVciInfo();

        synchronized (API_CALL_SYNC) {
            vtxGetModuleInfo(runtimeHandle, serialNumber, vvi, cs);
        }
        checkCode(cs);

		return vvi;
    }

	@Override
	public VciInfo3 getModuleInfo3(long serialNumber) throws ApiCallException {
		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

		VcmiiVciInfo3 vvi = new VcmiiVciInfo3();

        synchronized (API_CALL_SYNC) {
            vtxGetModuleInfo3(runtimeHandle, serialNumber, vvi, cs);
        }
        checkCode(cs);

		return vvi;
    }


	@Override
	public AppPcItem[] getAppsPc() throws ApiCallException {
        final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

        VcmiiAppPcItem[] ret = null;
        synchronized (API_CALL_SYNC) {
            // The native method declares VcmiiAppPcItem[], and Java array covariance lets this
            // method return it as AppPcItem[] without copying.
            ret = vtxGetAppsPc(runtimeHandle, cs);
        }
        checkCode(cs);

		return (ret);
    }

	@Override
	public AppPcItem[] getAppsPc2() throws ApiCallException {
        final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

        VcmiiAppPcItem[] ret= null;
        synchronized (API_CALL_SYNC) {
            ret = vtxGetAppsPc2(runtimeHandle, cs);
        }
        checkCode(cs);

		return (ret);
    }

	@Override
	public AppPcItem3[] getAppsPc3() throws ApiCallException {
        final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

        VcmiiAppPc3Item[] ret = null;
        synchronized (API_CALL_SYNC) {
            ret = vtxGetAppsPc3(runtimeHandle, cs);
        }
        checkCode(cs);

		return (ret);
    }


	public long connect(long serialNumber, InterfaceTypes interfaceType) throws ApiCallException {
        final LongValue cs = new  LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

        long ret = 0;
        synchronized (API_CALL_SYNC) {
            // interfaceType is passed as its numeric getValue(), so the native side sees only the
            // number, never the enum.
            ret = vtxConnect(runtimeHandle, serialNumber, interfaceType.getValue(), cs);
        }
        checkCode(cs);

		return (ret);
    }

	@Override
	public long connect2(long serialNumber, InterfaceTypes interfaceType) throws ApiCallException {
		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

		// Always connects with the fixed owner type "Master"; callers have no way to choose
		// another.
		String ownerType = "Master";
		long ret = 0;
        synchronized (API_CALL_SYNC) {
            ret = vtxConnect2(runtimeHandle, serialNumber, interfaceType.getValue(), ownerType, cs);
        }

        checkCode(cs);

		return (ret);
	}

	@Override
	public void disconnect(long deviceHandle) throws ApiCallException {
        // Unlike most methods here, the status is checked while API_CALL_SYNC is still held, so
        // the exception leaves the synchronized block. The log line also runs under the lock.
        synchronized (API_CALL_SYNC) {
            LOG.info("Disconnecting VTX runtime");
            final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());
            vtxDisconnect(runtimeHandle, deviceHandle, cs);
            checkCode(cs);
        }
	}


    @Override
    public VersionInfo getVersionInformation(long deviceHandle, long serialNumber) throws ApiCallException {
        final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());
        VcmiiVersionInfo vvi = new VcmiiVersionInfo();

        synchronized (API_CALL_SYNC) {
            vtxGetVersionInformation(runtimeHandle, deviceHandle, serialNumber, vvi, cs);
        }
        checkCode(cs);

        return vvi;
    }

    public VersionInfo2 getVersionInformation2(long deviceHandle, long serialNumber)
            throws ApiCallException {
        final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

        // The given deviceHandle is not passed on; a fixed handle of all 1 bits is used
        long cascadeDeviceHandleToPass = 0xFFFFFFFFl;
        VcmiiVersionInfo2 vvi = new VcmiiVersionInfo2();
        synchronized (API_CALL_SYNC) {
            vtxGetVersionInformation2(runtimeHandle, cascadeDeviceHandleToPass, serialNumber, vvi, cs);
        }

        checkCode(cs);

        return vvi;
    }



    /**
     * Returns the negation of the native result. Once the stop flag is set, it returns false
     * without calling native code. The shutdown lock is held only while the flag is read, not
     * across the blocking wait, so shutdownRuntime can run while the wait is in progress.
     */
    protected boolean waitForEvents(VcmiiEventQueue q) {
        synchronized (SHUTDOWN_WAIT_FOR_EVENT){
            if (stopWaitForEvent){
                return false;
            }
        }
        // No lock here: the native call blocks until an event arrives
        return !vtxWaitForEvents(runtimeHandle, q);
    }

    @Override
    public void registerForEvents(long deviceHandle, long eventMask, ApiEventListener listener) throws ApiCallException {
		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

        synchronized (API_CALL_SYNC) {
            vtxRegisterForEvents(runtimeHandle, deviceHandle, eventMask, cs);
        }

		// The handler thread is started only after registration succeeds. An error status throws
		// before any thread exists.
		checkCode(cs);

		// Each call builds a new EventHandler from this manager and the listener and overwrites
		// evtThread. As a result, cancelEventNotification can interrupt only the thread started
		// most recently.
		evtThread = new Thread(new EventHandler(this,listener));
		evtThread.start();
    }

	@Override
	public void cancelEventNotification() throws ApiCallException {
		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

        synchronized (API_CALL_SYNC) {
            // The thread is interrupted and its reference cleared before the native cancel. With
            // no prior registration the null check skips straight to the native call.
            if (evtThread != null) {
                evtThread.interrupt();
                evtThread = null;
            }
            LOG.info("Cancelling VTX runtime notifications");

            // The native cancel runs, and its status is checked, even when no event thread was
            // started.
            vtxCancelEventNotification(runtimeHandle, cs);
        }
		checkCode(cs);
    }

	@Override
	public ClientAccessItem storeClientInfo(long deviceHandle, String id, long location, byte[] bytes, long writeFlag) throws ApiCallException {
		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());
		final VcmiiClientAccessItem vcai = new VcmiiClientAccessItem();

        synchronized (API_CALL_SYNC) {
            // The byte array goes to native code in one call. Unlike storeClientInfoFile, this
            // method does not wait on the access status afterwards.
            vtxStoreClientInfo(runtimeHandle, deviceHandle, id, location, bytes, writeFlag, vcai, cs);
        }
        checkCode(cs);

		return vcai;
	}

	@Override
	public ClientAccessItem storeClientInfoFile(long deviceHandle, String id, long location, String sourceDir, long writeFlag) throws ApiCallException {
		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());
		final VcmiiClientAccessItem vcai = new VcmiiClientAccessItem();

        synchronized (API_CALL_SYNC) {
            // vtxStoreClientInfoFile fills vcai, and its client info value is then polled while
            // the API lock is still held. Other API calls can therefore wait up to the ten-second
            // poll limit. The item from the poll is not kept; the vcai filled by the store is
            // returned.
            vtxStoreClientInfoFile(runtimeHandle, deviceHandle, id, location, sourceDir, writeFlag, vcai, cs);
            // Wait for the client access status
            getClientAccessStatus(deviceHandle, vcai.getClientInfo());
        }
       // The store's own status is checked only after polling ends, so a store that reported an
       // error still goes through the full poll first.
       checkCode(cs);


        return vcai;
	}

	@Override
	public void deleteClientInfo(long deviceHandle, String id, long location) throws ApiCallException {
        final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

        synchronized (API_CALL_SYNC) {
            vtxDeleteClientInfo(runtimeHandle, deviceHandle, id, location, cs);
        }
        checkCode(cs);
	}

	@Override
	public ClientAccessItem getClientAccessStatus(long deviceHandle, long ulClientInfo) throws ApiCallException {
        // Polls the native access status about every 100 ms, replacing vcai on each pass. The
        // value returned is therefore the most recently created item, or this empty one if no pass
        // ran.
        VcmiiClientAccessItem vcai = new VcmiiClientAccessItem();
		try {
			//do until the cfr result is available and check for the timeout
			Long timeout = System.nanoTime() + CFR_TIMEOUT;
	        // CFR_TIMEOUT is 10,000,000,000 ns, so the deadline is 10 seconds after entry. With a
	        // 100 ms sleep per pass this allows roughly 100 polls, fewer if the native call itself
	        // takes time.
	        do {
				// A status of 3 left by the previous pass ends the wait early. On the first pass
				// this tests the fresh item created before the loop.
				if (vcai.getStatus() == 3) {
					return vcai;
				}
				// Each time create new instances of the LongValue cs and the VcmiiClientAccessItem vcai
				//  so that previous values of cs and vcai don't affect the checkCode
				final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());
                vcai = new VcmiiClientAccessItem();

                vtxGetClientAccessStatus(runtimeHandle, deviceHandle, ulClientInfo, vcai, cs);
		        // An error status throws from checkCode here. RuntimeExceptions pass straight
		        // through the handlers below, while checked exceptions are logged and the current
		        // vcai is returned.
		        checkCode(cs);
				 // The sleep follows every poll, including one that has just produced status 3. A
				 // finished access therefore still costs one extra 100 ms before it is returned on
				 // the next pass.
				 Thread.sleep( 100 );
			} while (timeout > System.nanoTime());
			LOG.warn("Timeout Reached when getting client access status.");
		} catch(RuntimeException e) {
		   // RuntimeExceptions are rethrown unchanged, so they do not fall into the generic
		   // handler below.
		   throw e;
		} catch(Exception e) {
			//log the error but return the CFR result
			LOG.warn("VTX Runtime: Unable to Get Client Access Status.");
		}
		// Reached on timeout or after a logged checked exception, including an
		// InterruptedException from the sleep.
		return vcai;
	}

	@Override
	public AppVciItem[] getAppsVci(long deviceHandle, long serialNumber, long modifier) throws ApiCallException {
		AppVciItem[] items = null;
		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

        synchronized (API_CALL_SYNC) {
            items = vtxGetAppsVci(runtimeHandle, deviceHandle, serialNumber, modifier, cs);
        }
		checkCode(cs);
		return items;
	}

	@Override
	public AppVciItem2[] getAppsVci2(long deviceHandle, long serialNumber, long modifier) throws ApiCallException {
		AppVciItem2[] items = null;
        final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());
        synchronized (API_CALL_SYNC) {
            items =  vtxGetAppsVci2(runtimeHandle, deviceHandle, serialNumber, modifier, cs);
        }
		checkCode(cs);

		return(items);
	}

	@Override
	public AppStatus installVciApp(long deviceHandle, String name) throws ApiCallException {
		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

		VcmiiAppStatus vas = new VcmiiAppStatus();
        synchronized (API_CALL_SYNC) {
            vtxInstallVciApp(runtimeHandle, deviceHandle, name, vas, cs);
        }
		checkCode(cs);

		return (vas);
	}

	@Override public AppStatus installVciApp2(long deviceHandle, long appHandle)
			throws ApiCallException {


		int code = ErrorDecoder.API_NOT_AVAILABLE.getCode();
		final LongValue cs = new LongValue(code);

		VcmiiAppStatus vas = new VcmiiAppStatus();
        synchronized (API_CALL_SYNC) {
            vtxInstallVciApp2(runtimeHandle, deviceHandle, appHandle, vas, cs);
        }

		checkCode(cs);

		return (vas);
	}

	@Override
	public AppStatus uninstallVciApp(long deviceHandle, String name) throws ApiCallException {
		VcmiiAppStatus vas = new VcmiiAppStatus();
		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());
        synchronized (API_CALL_SYNC) {
            vtxUninstallVciApp(runtimeHandle, deviceHandle, name, vas, cs);
        }

		checkCode(cs);

		return (vas);
	}

	@Override
	public AppStatus installGetStatus(long deviceHandle, long installHandle) throws ApiCallException {
		// Reads the progress of an install by its installHandle. The status object is filled in
		// place and returned only when the call succeeds.
		VcmiiAppStatus vas = new VcmiiAppStatus();
		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());
		synchronized (API_CALL_SYNC) {
            vtxInstallGetStatus(runtimeHandle, deviceHandle, installHandle, vas, cs);
        }
		checkCode(cs);

		return (vas);
	}

	@Override
	public void controlApp(long deviceHandle, long app, long appControl) throws ApiCallException {
		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());
        synchronized (API_CALL_SYNC) {
            vtxControlApp(runtimeHandle, deviceHandle, app, appControl, cs);
        }
		checkCode(cs);
	}

	@Override
	public void setConfigApp(long deviceHandle, long app, long appCfg) throws ApiCallException {
		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());
        synchronized (API_CALL_SYNC) {
            vtxSetConfigApp(runtimeHandle, deviceHandle, app, appCfg, cs);
        }
		checkCode(cs);
	}

	@Override
	public long getConfigApp(long deviceHandle, long app) throws ApiCallException {
		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());
        long val = 0;
        synchronized (API_CALL_SYNC) {
            // The native long is masked to its low 32 bits and read as an unsigned 32-bit value. A
            // native result of -1 becomes 4294967295, and the upper 32 bits of the returned value
            // are always zero.
            val = vtxGetConfigApp(runtimeHandle, deviceHandle, app, cs) & 0x00000000ffffffffL;
        }
		checkCode(cs);
		return (val);
	}

	public PendantLed[] getPendantLedStructure() {
		// Makes no native call and returns MAX_LEDS (two) fresh items. An array of this size fits
		// what pendantGetLed copies into.
		PendantLed[] ledList = new VcmiiPendantLed[VcmiiApiManager.MAX_LEDS];
		for (int i = 0; i < VcmiiApiManager.MAX_LEDS; i++)
			ledList[i] = new VcmiiPendantLed();
		return ledList;
	}

	@Override
	public void pendantSetLed(long deviceHandle, PendantLed[] ledInfo) throws ApiCallException {
		// A null or empty array is rejected with INVALID_ARGUMENT before any native call.
		if (ledInfo != null && ledInfo.length > 0) {
			final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());
			// Each LED is split across three parallel arrays at the same index; for example,
			// ledInfo[1]'s control value goes to ledCtrl[1]. The length follows the caller's
			// array, not MAX_LEDS.
			long[] ledValid = new long[ledInfo.length];
			long[] ledCtrl = new long[ledInfo.length];
			long[] ledBlinkFreq = new long[ledInfo.length];

			for (int i = 0; i < ledInfo.length; i++) {
				ledValid[i] = ledInfo[i].getLedValid();
				ledCtrl[i] = ledInfo[i].getLedCtrl();
				ledBlinkFreq[i] = ledInfo[i].getLedBlinkFreq();
			}

            synchronized (API_CALL_SYNC) {
                vtxPendantSetLeds(runtimeHandle, deviceHandle, ledValid, ledCtrl, ledBlinkFreq, cs);
            }
            checkCode(cs);

        }
        else {
            throw new ApiCallException(ErrorDecoder.INVALID_ARGUMENT);
        }
	}

	@Override
	public void pendantGetLed(long deviceHandle, PendantLed[] ledInfo) throws ApiCallException {
		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());
		// The native read always gets arrays of MAX_LEDS entries, whatever length the caller
		// passes.
		long[] ledValid = new long[MAX_LEDS];
		long[] ledCtrl = new long[MAX_LEDS];
		long[] ledBlinkFreq = new long[MAX_LEDS];
		synchronized (API_CALL_SYNC) {
            vtxPendantGetLeds(runtimeHandle, deviceHandle, ledValid, ledCtrl, ledBlinkFreq, cs);
        }
		checkCode(cs);

		// The argument is checked only after the device has been read, so a null or empty array
		// still causes the native read before INVALID_ARGUMENT is thrown. ledInfo may hold at most
		// MAX_LEDS entries, because entry i is copied from index i of the read arrays.
		if (ledInfo != null && ledInfo.length > 0) {
			for (int i = 0; i < ledInfo.length; i++)
				ledInfo[i].setData(ledValid[i], ledCtrl[i], ledBlinkFreq[i]);
        } else {
			throw new ApiCallException(ErrorDecoder.INVALID_ARGUMENT);
        }
	}

	public PendantDisp getPendantDispStructure() {
		return new VcmiiPendantDisp();
	}

	@Override
	public void pendantSetSegDisp(long deviceHandle, PendantDisp dispInfo) throws ApiCallException {
		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());
		// Segments go in a fixed order: A to G at indexes 0 to 6 and the decimal point at 7,
		// filling all MAX_SETTINGS slots. Blink control and blink frequency travel as separate
		// arguments.
		long[] settings = new long[VcmiiApiManager.MAX_SETTINGS];

		settings[0] = dispInfo.getSegmentA();
		settings[1] = dispInfo.getSegmentB();
		settings[2] = dispInfo.getSegmentC();
		settings[3] = dispInfo.getSegmentD();
		settings[4] = dispInfo.getSegmentE();
		settings[5] = dispInfo.getSegmentF();
		settings[6] = dispInfo.getSegmentG();
		settings[7] = dispInfo.getSegmentDecimalPoint();
		synchronized (API_CALL_SYNC) {
            vtxPendantSetSegDisp(runtimeHandle, deviceHandle, settings, dispInfo.getBlinkControl(),
                    dispInfo.getBlinkFreq(), cs);
        }
		checkCode(cs);
	}

	@Override
	public PendantDisp pendantGetSegDisp(long deviceHandle) throws ApiCallException {
		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());
		VcmiiPendantDisp disp = new VcmiiPendantDisp();
		synchronized (API_CALL_SYNC) {
            vtxPendantGetSegDisp(runtimeHandle, deviceHandle, disp, cs);
        }
		checkCode(cs);
		return disp;
	}

	@Override
	public void pendantSetAudio(long deviceHandle, long speakerCtrl, long frequency,
				    long oneShotDuration, long repeatFrequency) throws ApiCallException {
		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());
        synchronized (API_CALL_SYNC) {
            vtxPendantSetAudio(runtimeHandle, deviceHandle, speakerCtrl, frequency,
                    oneShotDuration, repeatFrequency, cs);
        }
		checkCode(cs);
	}


    public AppStatus updateSystemFirmware(long deviceHandle) throws ApiCallException {

		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

		VcmiiAppStatus vas = new VcmiiAppStatus();
        synchronized (API_CALL_SYNC) {
            vtxUpdateSystemFirmware(runtimeHandle, deviceHandle, vas, cs);
        }

        checkCode(cs);
        return vas;
    }

	@Override
	public long getConStatus(long deviceHandle) throws ApiCallException {

		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

		long ret = 0;
        synchronized (API_CALL_SYNC) {
            ret =  vtxGetConStatus(runtimeHandle, deviceHandle, cs);
        }

		checkCode(cs);

		return (ret);
	}

	@Override
	public ApStateItem getAccessPointState(long deviceHandle, long serialNumber) throws ApiCallException {

		final VcmiiApStateItem asi = new VcmiiApStateItem();

		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

        synchronized (API_CALL_SYNC) {
            vtxGetAccessPointState(runtimeHandle, deviceHandle, serialNumber, asi, cs);
        }
		checkCode(cs);

		return asi;
	}

	@Override
	public ClientSpace getAvailableClientSpace(long deviceHandle) throws ApiCallException {

		final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());
		final VcmiiClientSpace vcs = new VcmiiClientSpace();

		synchronized (API_CALL_SYNC) {
            vtxGetAvailableClientSpace(runtimeHandle, deviceHandle, vcs, cs);
        }
		checkCode(cs);

		return vcs;

	}

    @Override
    public void enableManualScan(boolean enable) throws ApiCallException {
        final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

        synchronized (API_CALL_SYNC) {
            vtxEnableManualScan(runtimeHandle, enable, cs);
        }
        checkCode(cs);
    }

    @Override
    public void enableAutoWifi(boolean enable) throws ApiCallException {
        final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

        synchronized (API_CALL_SYNC) {
            vtxEnableAutoWifi(runtimeHandle, enable, cs);
        }
        checkCode(cs);
    }

    @Override
    public AdaptInfoList getAutoWifiInfo() throws ApiCallException {

        AdaptInfoList list = null;
        final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());
        synchronized (API_CALL_SYNC) {
            list = vtxGetAutoWifiInfo(runtimeHandle, cs);
        }
        checkCode(cs);

        return list;
    }


    /**
     * Returns the native byte array unchanged once the status passes; this method does not
     * interpret its contents.
     */
    public byte[] runSelfTest(long deviceHandle) throws ApiCallException {

        byte[] results = null;
        final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

        synchronized (API_CALL_SYNC) {
            results = vtxRunSelfTest(runtimeHandle, deviceHandle, cs);
        }
        checkCode(cs);

        return results;
    }

    @Override
    public ConfigItem[] getConfigItems(long deviceHandle) throws ApiCallException {
        ConfigItem[] items = null;
        final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

        synchronized (API_CALL_SYNC) {
            items = vtxGetConfigItems(runtimeHandle, deviceHandle, cs);
        }
        checkCode(cs);

        return items;
    }

    @Override
    public void configureWifiInterface() throws ApiCallException {
        final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());
        synchronized (API_CALL_SYNC) {
            vtxConfigureWifiInterface(runtimeHandle, cs);
        }
        checkCode(cs);

    }

    public PendantAudioValues getPendantGetAudio(long deviceHandle) throws ApiCallException {
        PendantAudioValues ret = null;
        final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());
        synchronized (API_CALL_SYNC) {
            ret = vtxPendantGetAudio(runtimeHandle, deviceHandle, cs);
        }
        checkCode(cs);

        return ret;
    }

    @Override
    public ClientInfoItem[] getClientInfoList(long deviceHandle) throws ApiCallException {
        ClientInfoItem[] items = null;
        final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

        synchronized (API_CALL_SYNC) {
            items = vtxGetClientInfoList(runtimeHandle, deviceHandle, cs);
        }
        checkCode(cs);

        return items;
    }

    @Override
    public ClientAccessItem getClientInfo(long deviceHandle, String id, long loc, long expectedSize)
            throws ApiCallException {
        // Unlike getClientInfoFile, this method does not poll getClientAccessStatus, so the
        // returned item reflects only this single native call.
        VcmiiClientAccessItem cai = new VcmiiClientAccessItem();
        final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

        synchronized (API_CALL_SYNC) {
            vtxGetClientInfo(runtimeHandle, deviceHandle, id, loc, expectedSize, cai, cs);
        }
        checkCode(cs);

        return cai;
    }

    @Override
    public byte[] getClientInfoResult(long deviceHandle, long ulClientInfo) throws ApiCallException {
        byte[] data = null;
        final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

        synchronized (API_CALL_SYNC) {
            data = vtxGetClientInfoResult(runtimeHandle, deviceHandle, ulClientInfo, cs);
        }
        checkCode(cs);

        return data;
    }

    @Override
    public ClientAccessItem getClientInfoFile(long deviceHandle, String id, long loc, String dir)
            throws ApiCallException {
        VcmiiClientAccessItem cai = new VcmiiClientAccessItem();
        final LongValue cs = new LongValue(ErrorDecoder.API_NOT_AVAILABLE.getCode());

        synchronized (API_CALL_SYNC) {
            // As in storeClientInfoFile, the file read is followed by polling under the API lock.
            // The read's own status is checked only after polling ends.
            vtxGetClientInfoFile(runtimeHandle, deviceHandle, id, loc, dir, cai, cs);

             // Wait for the client access status
            getClientAccessStatus(deviceHandle, cai.getClientInfo());
        }
        checkCode(cs);


        return cai;
    }

    // Sizes of the pendant LED and display arrays
    private static final int MAX_LEDS = 2;
	/**
	 * Package-private, unlike MAX_LEDS. It matches the eight indexes that pendantSetSegDisp
	 * writes.
	 */
	static final int MAX_SETTINGS = 8;

    /**
     * Native entry points. Most take the runtime handle first and report their outcome by writing
     * the trailing LongValue; result objects passed in are filled in place.
     */
    private native void vtxSetLogClass(String className, String methodName);

    /**
     * Returns the handle that initializeRuntime stores in runtimeHandle; its status goes to cs
     * like the other calls.
     */
    private native long vtxInitializeRuntime(String libraryLocation, String logLocation,
                                             boolean append, LongValue cs);
    /**
     * Reports no status, so shutdownRuntime has nothing to check after calling it.
     */
    private native void vtxShutdownRuntime(long runtime);

    private native void vtxConfigureUsbInterface(long runtime, LongValue cs);

    private native VcmiiVciItem[] vtxGetModuleIds(long runtime, LongValue cs);
    private native void vtxGetModuleInfo(long runtime, long serialNumber,
            VcmiiVciInfo info, LongValue cs);
    private native void vtxGetModuleInfo3(long runtime, long serialNumber,
            VcmiiVciInfo3 info, LongValue cs);
    private native VcmiiAppPcItem[] vtxGetAppsPc(long runtime, LongValue cs);
    private native VcmiiAppPcItem[] vtxGetAppsPc2(long runtime, LongValue cs);
    private native VcmiiAppPc3Item[] vtxGetAppsPc3(long runtime, LongValue cs);
	private native long vtxConnect(long runtime, long serialNumber, long interfaceType, LongValue cs);
    private native long vtxConnect2(long runtime, long serialNumber, long interfaceType, String ownerType, LongValue cs);
    private native void vtxDisconnect(long runtime, long deviceHandle, LongValue cs);
    private native void vtxGetVersionInformation2(long runtime, long deviceHandle, long serialNumber,
                                                  VcmiiVersionInfo2 info, LongValue cs);
    private native void vtxGetVersionInformation(long runtime, long deviceHandle, long serialNumber,
                                                 VcmiiVersionInfo info, LongValue cs);

    private native void vtxRegisterForEvents(long runtime, long deviceHandle, long eventMask, LongValue cs);
	private native void vtxCancelEventNotification(long runtime, LongValue cs);

    /**
     * Has no status argument. waitForEvents inverts its boolean result before returning it.
     */
    private native boolean vtxWaitForEvents(long runtime, VcmiiEventQueue queue);

	private native void vtxStoreClientInfo(long runtime, long deviceHandle, String id, long location, byte[] bytes,long writeFlag, VcmiiClientAccessItem item, LongValue cs);
	private native void vtxStoreClientInfoFile(long runtime, long deviceHandle, String id, long location, String sourceDir,long writeFlag, VcmiiClientAccessItem item, LongValue cs);
	private native void vtxDeleteClientInfo(long runtime, long deviceHandle, String id, long location, LongValue cs);
	private native void vtxGetClientAccessStatus(long runtime, long deviceHandle, long clientInfo, VcmiiClientAccessItem item, LongValue cs);
    private native AppVciItem[] vtxGetAppsVci(long runtime, long deviceHandle, long serialNumber, long modifier, LongValue cs);
    private native AppVciItem2[] vtxGetAppsVci2(long runtime, long deviceHandle, long serialNumber, long modifier, LongValue cs);

	private native void vtxInstallVciApp(long runtime, long deviceHandle, String name, VcmiiAppStatus status, LongValue cs);
	private native void vtxInstallVciApp2(long runtime, long deviceHandle, long appHandle, VcmiiAppStatus status, LongValue cs);
	private native void vtxUninstallVciApp(long runtime, long deviceHandle, String name, VcmiiAppStatus status, LongValue cs);
	private native void vtxInstallGetStatus(long runtime, long deviceHandle, long installHandle, VcmiiAppStatus status, LongValue cs);

	private native void vtxControlApp(long runtime, long deviceHandle, long app, long appControl, LongValue cs);
	private native void vtxSetConfigApp(long runtime, long deviceHandle, long app, long appCfg, LongValue cs);
	private native long vtxGetConfigApp(long runtime, long deviceHandle, long app, LongValue cs);

	/**
	 * Both pendant LED methods pass the three arrays with equal lengths, one index per LED.
	 */
	private native void vtxPendantSetLeds(long runtime, long deviceHandle, long[] valid, long[] ctrl, long[] blinkFreq, LongValue cs);
	private native void vtxPendantGetLeds(long runtime, long deviceHandle, long[] valid, long[] ctrl, long[] blinkFreq, LongValue cs);

	private native void vtxPendantSetSegDisp(long runtime, long deviceHandle, long[] settings, long blinkControl, long blinkFreq, LongValue cs);
	private native void vtxPendantGetSegDisp(long runtime, long deviceHandle, VcmiiPendantDisp disp, LongValue cs);

	private native void vtxPendantSetAudio(long runtime, long deviceHandle, long speakerCtrl, long frequency, long oneShotDuration, long repeatFrequency, LongValue cs);

    private native void vtxUpdateSystemFirmware(long runtime, long deviceHandle, VcmiiAppStatus status, LongValue cs);
    private native long vtxGetConStatus(long runtime, long deviceHandle, LongValue cs);

	private native void vtxGetAccessPointState(long runtime,long deviceHandle, long serialNumber, VcmiiApStateItem state, LongValue cs);
	private native void vtxGetAvailableClientSpace(long runtime, long deviceHandle, VcmiiClientSpace space, LongValue cs);
	private native void vtxEnableManualScan(long runtime, boolean enable, LongValue cs);
    private native void vtxEnableAutoWifi(long runtime, boolean enable, LongValue cs);
    private native AdaptInfoList vtxGetAutoWifiInfo(long runtime, LongValue cs);
    private native byte[] vtxRunSelfTest(long runtime, long deviceHandle, LongValue cs);
    private native ConfigItem[] vtxGetConfigItems(long runtime, long deviceHandle, LongValue cs);
    private native void vtxConfigureWifiInterface(long runtime, LongValue cs);
    private native PendantAudioValues vtxPendantGetAudio(long runtime, long deviceHandle, LongValue cs);
    private native ClientInfoItem[] vtxGetClientInfoList(long runtime, long deviceHandle, LongValue cs);
    private native void vtxGetClientInfo(long runtime, long deviceHandle, String name, long location,
                                         long size, VcmiiClientAccessItem item, LongValue cs);

    private native byte[] vtxGetClientInfoResult(long runtime, long deviceHandle, long ulClientInfo, LongValue cs);
    private native void vtxGetClientInfoFile(long runtime, long deviceHandle, String name, long location, String srcDir,
                                             VcmiiClientAccessItem item, LongValue cs);
}
