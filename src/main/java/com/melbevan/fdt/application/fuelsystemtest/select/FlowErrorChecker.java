package com.melbevan.fdt.application.fuelsystemtest.select;

import com.melbevan.fdt.application.fuelsystemtest.FuelSystemTestImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class sorts a pressure and flow time into NO, LOW or HIGH flow. errorCode holds the result
 * of the latest check. errorCylinderCount is shared by LOW and NO flow, and it grows over the
 * whole life of the object with no reset.
 */
public class FlowErrorChecker
{

    // Logger for this class.
    private static final Logger LOG = LoggerFactory.getLogger(FlowErrorChecker.class);

    private FuelSystemTestImpl fuelSystemTestImpl;
    private final ProcessFSTSignals fstBuffer;
    private String errorCode;
    private int errorCylinderCount = 0;
    private int flowmax;
    private int flowmin;
    private TestParameters testParameters;

    /**
     * Instantiates a new flow error checker.
     *
     * @param fuelSystemTestImpl
     *            -- the class instantiating flow error checker this is required (at minimum) for author logging.
     * @param processFSTSignals
     *            -- the processed FST signals holding the flow min/max timestamps.
     * @param flowmin
     *            -- Test specified minimum flow (under which measured flow is error)
     * @param flowmax
     *            -- Test specified maximum flow.
     */
    public FlowErrorChecker (FuelSystemTestImpl fuelSystemTestImpl, ProcessFSTSignals processFSTSignals, int flowmin, int flowmax)
    {

        this.fuelSystemTestImpl = fuelSystemTestImpl;
        this.fstBuffer = processFSTSignals;
        this.flowmin = flowmin;
        this.flowmax = flowmax;
        testParameters = fuelSystemTestImpl.getTestParameters();

    }

    /**
     * Gets the error code.
     *
     * @return the error code
     */
    public String getErrorCode ()
    {

        return errorCode;
    }

    /**
     * Check er fs error flow.
     *
     * @param flowTime
     *            the flow time
     * @param pressure
     *            the pressure
     * @param highIndex
     *            the high index
     * @param lowIndex
     *            the low index
     * @return true, if successful
     */
    public boolean checkERFSErrorFlow (

    long flowTime,
        int pressure,
        int highIndex,
        int lowIndex
    )
    {

        boolean errorFlow = false;
        int cylinderCount = testParameters.getNumberOfCylinders();
        // halfCylinder rounds up: 4 cylinders give 2, and 5 cylinders give 3.
        int halfCylinder = (cylinderCount % 2 == 0) ? cylinderCount / 2 : (cylinderCount / 2 + 1);

        // The branches are tested in order and the first match wins. A pressure that satisfies
        // more than one condition is reported by the earliest branch.
        if ((pressure > flowmin) && (highIndex != 0) && (lowIndex == 0))
        {
            // If pressure is more than min flow and and signal is not equal to '0' that means data is reported
            // in that interval, and if the low signal is '0' that means, we did not receive data only in that
            // interval, hence it is LOW flow signal.
            errorFlow = true;

            handleLowFlow(pressure, halfCylinder);

        }

        else if ((pressure > flowmax) && (highIndex == 0) && (lowIndex == 0))
        {

            errorFlow = true;
            // If pressure is more than max flow and high and low signal are '0', that means we do not
            // receive any data, hence it is NO flow error.
            handleNoFlow(pressure, halfCylinder);
        }
        else if ((pressure < flowmin) && (flowTime < 60))
        {

            // HIGH flow sets errorCode only. It does not add to errorCylinderCount or write an
            // author log.
            errorFlow = true;

            LOG.error("High Flow  pressure  " + pressure + " flow time " + flowTime);
            errorCode = "HIGH Flow";

        }
        else
        {

            // No error clears errorCode, so a result from an earlier call does not persist.
            errorCode = null;
        }

        return errorFlow;
    }

    /**
     * Check mr fs error flow.
     *
     * @param flowTime
     *            the flow time
     * @param pressure
     *            the pressure
     * @return true, if successful
     */
    public boolean checkMRFSErrorFlow (long flowTime, int pressure)
    {

        // if a timestamp is 0, the given trigger has not been reached.
        boolean reachedFlowMax = (fstBuffer.getTimestampAtFlowmax() != 0);
        boolean reachedFlowMin = (fstBuffer.getTimestampAtFlowmin() != 0);

        int cylinderCount = testParameters.getNumberOfCylinders();
        int halfCylinder = (cylinderCount % 2 == 0) ? cylinderCount / 2 : (cylinderCount / 2 + 1);

        // Pressure flags
        boolean errorFlow = false;

        // pressure must be reaching max.
        if (!reachedFlowMax)
        {

            // flow max has not been reached: pressure below max flow means invalid data,
            // otherwise it is NO flow.
            if (pressure < flowmax)
            {
                LOG.error("Pressure too low from start!! Error is: Invalid Injector Data " + pressure);
                errorCode = "Invalid Injector Data";

            }
            else
            {
                handleNoFlow(pressure, halfCylinder);
            }

            // Both cases count as an error. Data that is too low from the start sets errorCode
            // without counting a cylinder.
            errorFlow = true;

        }

        // this is the case (initial) where signal has been received, and pressure is > min flow in less than 70 ms.
        else
        {

            if ((reachedFlowMin) && (flowTime <= 1000))
            {
                // A flow time under 70 is HIGH flow. From 70 to 1000 inclusive the check passes
                // and errorCode is cleared.
                if ((reachedFlowMin) && (flowTime < 70))
                {
                    errorFlow = true;

                    LOG.error("High Flow pressure {} and flow time is {}", pressure, flowTime);
                    errorCode = "HIGH Flow";
                }
                else
                {
                    errorCode = null;
                }

            }
            // else means that pressure has not reached min flow in 1000 ms.
            else
            {
                // This is reached when flow min was never reached or the flow time is over 1000.
                errorFlow = true;

                handleLowFlow(pressure, halfCylinder);
            }

        }

        return errorFlow;
    }

    /**
     * Handle no flow.
     *
     * @param pressure
     *            the pressure
     * @param halfCylinder
     *            the half cylinder
     */
    private void handleNoFlow (int pressure, int halfCylinder)
    {

        LOG.error("NO Flow pressure  " + pressure);
        errorCylinderCount++;
        // Once the count reaches halfCylinder, every later NO or LOW flow writes an author log.
        // With 4 cylinders that is the 2nd, 3rd and each following error.
        if (errorCylinderCount >= halfCylinder)
        {
            Exception exception = new Exception("No Flow pressure  " + pressure);
            authorErrorLog("No Flow pressure " + pressure, exception, ApplicationState.APP_ERROR, Severity.MEDIUM,
                    ApplicationStateSubtype.TEST_FAIL);

        }
        errorCode = "NO Flow";

    }

    /**
     * Handle low flow.
     *
     * @param pressure
     *            the pressure
     * @param halfCylinder
     *            the half cylinder
     */
    private void handleLowFlow (int pressure, int halfCylinder)
    {

        LOG.error("Low Flow pressure  " + pressure);
        errorCylinderCount++;
        // This is the same shared counter and threshold as NO flow, so LOW and NO flow errors
        // together make up the count.
        if (errorCylinderCount >= halfCylinder)
        {
            Exception exception = new Exception("Low Flow pressure  " + pressure);
            authorErrorLog("Low Flow pressure " + pressure, exception, ApplicationState.APP_ERROR, Severity.MEDIUM,
                    ApplicationStateSubtype.TEST_FAIL);

        }
        errorCode = "LOW Flow";
    }

    /**
     * Author error log.
     *
     * @param message
     *            the message
     * @param ex
     *            the ex
     * @param status
     *            the status
     * @param severity
     *            the severity
     * @param subtype
     *            the subtype
     */
    private void authorErrorLog (
        String message,
        Exception ex,
        ApplicationState status,
        Severity severity,
        ApplicationStateSubtype subtype
    )
    {

        // The snapshot is taken before the error is stored, and both use the same exception.
        AuthorLogUtil.createAuthorErrorLogSnapshot(fuelSystemTestImpl.getApplication(), message, ex);

        // Store the application error with the given status
        AuthorLogUtil.storeApplicationError(fuelSystemTestImpl.getApplication(), ex, status, severity, subtype);

    }
}
