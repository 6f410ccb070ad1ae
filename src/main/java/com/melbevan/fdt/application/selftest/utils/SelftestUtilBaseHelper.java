/*
 * Turns failures raised while a self-test runs into a status, a negative-response record and a
 * retry code for the caller, and logs each case to the application log and the author log. Both
 * exception handlers may close the open hookup screen and pass device loss to
 * SelfTestImpl.handleDeviceLossST. failTestAndHandleSelftestExceptions can also check the ignition
 * state through checkKeyStateOnAndRetryStatus. The SelfTestImpl given to the constructor is the
 * shared state these paths read, while the remaining helpers build a DTC suffix and look up
 * vehicle networks by node address.
 */
package com.melbevan.fdt.application.selftest.utils;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.common.exceptions.NoResponseException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceResolutionException;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.fdt.application.core.dtc.NRCHandler;
import com.melbevan.fdt.application.core.dtc.NRCodeOrError;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtPopUpHookupExecutor;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.log.utils.Formatters;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelftestUtilBaseHelper {
    private static final Logger LOG = LoggerFactory.getLogger(SelftestUtil.class);
    /**
     * Retry codes returned to callers: 1 asks for a retry, -1 reports that the user cancelled, and
     * 0, the starting value in both handlers, means neither.
     */
    private static final int OK_RETRY_DEVICE = 1;
    private static final int CANCEL_DEVICE = -1;

    private SelfTestImpl stImpl;

    private static final int FIVE_HUNDRED_MILLI_SECONDS = 500;

    public SelftestUtilBaseHelper(SelfTestImpl stImpl) {
        this.stImpl = stImpl;
    }

    /**
     * Leaves stImpl null, so an instance built this way can only use the members that do not touch
     * it, such as appendFailureAndStatusBit and the getVehicleNetworkValue overloads.
     */
    public SelftestUtilBaseHelper() {
    }

    /**
     * Same as the three-argument form with no module, so any ignition check falls back to the
     * KEY_ON state.
     */
    public int failTestAndHandleSelftestExceptions(final FdtCommsException e, DtcList dtcList) {
        return failTestAndHandleSelftestExceptions(e, dtcList, null);
    }

    /**
     * Fails the corresponding test and handles the exception raised during its execution.
     *
     * @param e       FdtCommsException thrown on unsuccessful execution of the test.
     * @param dtcList fails the corresponding test in this object.
     * @param module  module under test, may be null.
     * @return 0 if no retry is requested, otherwise 1 or 2.
     */
    public int failTestAndHandleSelftestExceptions(final FdtCommsException e, DtcList dtcList, Module module) {
        // Results here are 0 for no retry, 1 for a retry after the ignition check, and 2 for a
        // retry after device recovery or after the key-state popup was shown.
        int requestRetry = 0;
        // The NRC or error and the test status are written into dtcList before any branch runs, so
        // the test is recorded as failed even when a retry is requested.
        final NRCodeOrError nrcOrError = NRCHandler.handleFdtCommsExceptions(e);
        dtcList.setNrcOrError(nrcOrError);
        Throwable cause = e.getCause();
        dtcList.setTestStatus(setDTCStatus(e));

        // This device-loss branch is taken only while the device response is still OK_RETRY;
        // otherwise a J2534 or VCI failure falls through to the branches below and is handled like
        // any other error.
        if ((cause instanceof J2534Exception || e.getMessage().endsWith("J2534Exception") || cause instanceof VCIException)
                && stImpl.getDeviceHandlingResponse() == DeviceHandlingResponse.OK_RETRY) {
            // The last hookup screen is closed, and any self-test popup is waited out, before
            // handleDeviceLossST is asked how to proceed.
            closeLastHookupScreenIfFound();

            // Any answer other than OK_RETRY leaves the result at 0.
            if (stImpl.handleDeviceLossST(e) == DeviceHandlingResponse.OK_RETRY) {
                requestRetry = 2;
            }
        } else if (cause instanceof NoResponseException) {
            NoResponseException commsExc = (NoResponseException) e.getCause();
            LOG.info(
                "com.melbevan.etis.runtime.services.common.exceptions.NoResponseException occured. Please retry the test..."
                    + commsExc);

            AuthorLogUtil.createAuthorLogInfo(stImpl.getApplication(), "com.melbevan.etis.runtime.services.common"
                + ".exceptions.NoResponseException occured. Please retry the test..." + commsExc);
            // Yields 1 or 2 depending on the ignition check and whether the key-state popup was
            // shown.
            requestRetry = checkKeyStateOnAndRetryStatus(dtcList.getTestId(), module);
        } else {
            // Negative response code or any other error
            Exception error = nrcOrError.getError();
            // A null error means the failure carried a negative response code rather than an
            // exception.
            if (error == null) {
                LOG.info(
                    "The service returned negative Responce during the execution of the test :  " + dtcList
                        .getTestId());
                AuthorLogUtil
                    .createAuthorLogInfo(stImpl.getApplication(),
                        "The service returned negative Responce during the execution of the test :  " + dtcList
                            .getTestId());
                final Integer codeNRC = nrcOrError.getNegResCode();
                LOG.info("NRC Code :  {} ", Formatters.hex4uc(codeNRC));
                AuthorLogUtil.createAuthorLogInfo(stImpl.getApplication(),
                    "NRC Code :  " + Formatters.hex4uc(codeNRC));

                // Only code 33 leads to the ignition check and a retry; any other negative
                // response code returns 0.
                if (33 == codeNRC) {
                    requestRetry = checkKeyStateOnAndRetryStatus(dtcList.getTestId(), module);
                }
            } else {
                // This is the fdt comms NoResponseException, a different type from the runtime
                // NoResponseException tested on the cause above, and it also leads to a retry
                // through the ignition check.
                if (error instanceof com.melbevan.fdt.comms.exceptions.NoResponseException) {
                    com.melbevan.fdt.comms.exceptions.NoResponseException noResExc =
                        (com.melbevan.fdt.comms.exceptions.NoResponseException) error;
                    LOG.info(
                        "The service returned NoResponseException -> The module did not respond or could not complete the test : "
                            + dtcList.getTestId());
                    AuthorLogUtil.createAuthorLogInfo(stImpl.getApplication(),
                        "The service returned NoResponseException -> The module did not respond or could not complete the test : "
                            + dtcList.getTestId() + noResExc.getMessage());
                    LOG.info(noResExc.getMessage());
                    requestRetry = checkKeyStateOnAndRetryStatus(dtcList.getTestId(), module);
                } else {
                    // Any other exception is only logged, and the method returns 0.
                    LOG.info("The service returned an Exception  the execution of the test : " + dtcList.getTestId());
                    LOG.info("Source Exception : " + e.getCause());
                    AuthorLogUtil.createAuthorLogInfo(stImpl.getApplication(),
                        "The service returned an Exception  the execution of the test : " + dtcList.getTestId());
                    AuthorLogUtil.createAuthorLogInfo(stImpl.getApplication(), "Source Exception : " + e.getCause());
                }
            }
        }
        return requestRetry;
    }

    // Returns 2 when the key state popup was shown during the ignition check, otherwise 1.
    private int checkKeyStateOnAndRetryStatus(String testId, Module module) {
        // Without a module the KEY_ON state is checked; with one, the ignition type is looked up
        // for that module, the KOER mode and this test.
        String ignitionType = "KEY_ON";

        if (module != null) {
            ignitionType = stImpl.getSelftestIgnitionType().getIgnitionType(module, "KOER", testId);

        }

        int requestRetry = OK_RETRY_DEVICE;
        // For example, if the check returns false the result stays 1; if it returns true and the
        // key-state popup was shown, the result becomes 2.
        if (stImpl.checkIgnitionStateBeforeTest(ignitionType, 0)) {
            requestRetry = (stImpl.getKsmService()
                .isKeyStatePopupShown()) ? 2 : OK_RETRY_DEVICE;
        }
        return requestRetry;
    }

    /**
     * The checks run in order, so a NoResponseException on e or on its cause wins over a
     * ServiceResolutionException cause; any other failure yields "Failed".
     */
    private String setDTCStatus(FdtCommsException e) {
        String status = "Failed";
        if (e instanceof com.melbevan.fdt.comms.exceptions.NoResponseException || (e.getCause()
            instanceof com.melbevan.fdt.comms.exceptions.NoResponseException)) {
            status = "NoResponse";
        } else if (e.getCause() instanceof ServiceResolutionException) {
            status = "Test not started";
        }
        return status;
    }

    /**
     * Closes the screen of the application tagged on the last hookup, then blocks the calling
     * thread, polling every 500 ms, until the SelfTestPopUp executor has no hookup popup left.
     */
    public void closeLastHookupScreenIfFound() {
        // Any exception, including a failed cast of the popup executor, is logged and swallowed,
        // so the caller's failure handling carries on.
        try {
            if (stImpl.getHookupHelper().getLastHookup() != null) {
                HookupHmiManager hookupHmiManager;
                DefaultSwtPopUpHookupExecutor popUpHookupExecutor;
                hookupHmiManager = HookupHmiManager.getInstance();
                hookupHmiManager.getHookupHmiExecutor(stImpl.getHookupHelper().getLastHookup().getApplicationTag())
                    .closeHookupScreenByApplication();

                popUpHookupExecutor =
                    (DefaultSwtPopUpHookupExecutor) HookupHmiManager.getInstance().getHookupHmiExecutor("SelfTestPopUp");

                while (popUpHookupExecutor.getHookupPopup() != null) {
                    stImpl.delayProcess(FIVE_HUNDRED_MILLI_SECONDS);
                }
            }
        } catch (Exception ex1) {
            LOG.error(" Exception in stopping hookup screen ", ex1);
        }
    }

    /**
     * Joins the failure type and the status bit, each defaulting to "00"; for example, failure
     * type "12" with no status bit gives "1200", and neither set gives "0000".
     */
    public String appendFailureAndStatusBit(DTC newDTC) {
        String failureType = String.format("%02X", 0);
        String statusBit = String.format("%02X", 0);

        if (newDTC.getDTCFailureType() != null) {
            failureType = newDTC.getDTCFailureType();
        }
        if (newDTC.getDTCStatusBit() != null) {
            statusBit = newDTC.getDTCStatusBit();
        }
        return failureType + statusBit;
    }

    /**
     * Treats every exception except a no-response, MDX resolution or complex tool failure as
     * possible device loss, and maps the user's answer to 1 for retry, -1 for cancel or 0
     * otherwise; a device retry here is 1, not the 2 used by failTestAndHandleSelftestExceptions.
     */
    public int retryHandleExceptions(Exception e) {
        int requestRetry = 0;
        if (!((e instanceof com.melbevan.fdt.comms.exceptions.NoResponseException) || (e
            .getCause() instanceof com.melbevan.fdt.comms.exceptions.NoResponseException) || (e
            .getCause() instanceof MdxResolutionException) || (e.getCause() instanceof ComplexToolException))) {
            closeLastHookupScreenIfFound();

            DeviceHandlingResponse deviceHandlingResponse = stImpl.handleDeviceLossST(e);

            // A null response, or any value other than OK_RETRY and CANCEL, leaves the result at
            // 0.
            if (deviceHandlingResponse != null) {
                switch (deviceHandlingResponse) {
                    case OK_RETRY:
                        requestRetry = OK_RETRY_DEVICE;
                        break;
                    case CANCEL:
                        requestRetry = CANCEL_DEVICE;
                        break;
                    default:
                        requestRetry = 0;
                }
            }
        }
        return requestRetry;
    }


    /**
     * Delegates to DSPServiceUtils; the two node-address overloads below both end up calling this
     * one.
     */
    public VehicleNetwork getVehicleNetworkValue(NetworkType netType) {
        return DSPServiceUtils.getVehicleNetworkValue(netType);
    }

    /**
     * Maps the node address to its network type through Common before the lookup.
     */
    public VehicleNetwork getVehicleNetworkValue(int moduleNodeAddress) {
        return getVehicleNetworkValue(Common.getModuleNetworkType(moduleNodeAddress));
    }

    /**
     * The given type is passed with the address to Common, which decides the network type used for
     * the lookup.
     */
    public VehicleNetwork getVehicleNetworkValue(int moduleNodeAddress, NetworkType netType) {
        return getVehicleNetworkValue(Common.getModuleNetworkType(moduleNodeAddress, netType));
    }


}
