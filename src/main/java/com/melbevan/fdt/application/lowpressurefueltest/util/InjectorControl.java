package com.melbevan.fdt.application.lowpressurefueltest.util;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.iocontrol.SuperSignal;
import com.melbevan.fdt.application.lowpressurefueltest.LowPressureFuelTestImpl;
import com.melbevan.fdt.hmi.tools.signalprovider.SignalProvider;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides functions to depressurize the fuel system by opening
 * injectors sequentially.
 *
 */
public class InjectorControl
{
    private static final Logger LOG = LoggerFactory.getLogger(InjectorControl.class);

    /**
     * Provides functionality to send request to PCM to depressurize the Fuel
     * system. This function requests control on Injectors sequentially to
     * relieve pressure build up and then releases control.
     *
     * @param lowPressureFuelTestImpl - lpft instance
     */
    public static void depressurizeFuelSystem(LowPressureFuelTestImpl lowPressureFuelTestImpl)
    {
        int numberOfCylinders = lowPressureFuelTestImpl.getNumberOfCylinders();
        SignalProvider signalProvider = lowPressureFuelTestImpl.getSignalProvider();
        SuperSignal injectorSignal = new SuperSignal(signalProvider.getInjectorSignal());

        // Each openInjectorForDepressurizing call blocks for its whole period before releasing
        // control. Injectors are therefore opened strictly one after another, never together.
        switch (numberOfCylinders)
        {
            case 1:
            {
                openInjectorForDepressurizing(lowPressureFuelTestImpl,
                        injectorSignal, 1, 50);
                break;
            }
            // Two to four cylinders use injectors 1 and 3 only. Periods are milliseconds, so 150 +
            // 650 = 800 ms of open time in total.
            case 2:
            case 3:
            case 4:
            {
                openInjectorForDepressurizing(lowPressureFuelTestImpl,
                        injectorSignal, 1, 150);
                openInjectorForDepressurizing(lowPressureFuelTestImpl,
                        injectorSignal, 3, 650);
                break;
            }
            case 6:
            {
                openInjectorForDepressurizing(
                        lowPressureFuelTestImpl, injectorSignal, 1,
                        100);
                openInjectorForDepressurizing(lowPressureFuelTestImpl,
                        injectorSignal, 2, 250);
                openInjectorForDepressurizing(lowPressureFuelTestImpl,
                        injectorSignal, 3, 400);
                break;
            }
            // Eight and ten cylinders open only injectors 1 to 4, for 100 + 250 + 300 + 400 = 1050
            // ms in total.
            case 8:
            case 10:
            {
                openInjectorForDepressurizing(
                        lowPressureFuelTestImpl, injectorSignal, 1,
                        100);
                openInjectorForDepressurizing(lowPressureFuelTestImpl,
                        injectorSignal, 2, 250);
                openInjectorForDepressurizing(lowPressureFuelTestImpl,
                        injectorSignal, 3, 300);
                openInjectorForDepressurizing(lowPressureFuelTestImpl,
                        injectorSignal, 4, 400);
                break;
            }
            // Cylinder counts other than 1, 2, 3, 4, 6, 8 and 10 only log an error and open no
            // injector.
            default:
                LOG.error("Not supported number of cylinders");
                break;
        }
    }

    /**
     * This method opens injector for depressurizing.
     *
     * @param lowPressureFuelTestImpl lpft instance
     * @param injectorSignal Signal for injector depressurizing
     * @param injector injector number
     * @param period time period to open injector
     * @return result of releasing the I/O control
     */
    private static boolean openInjectorForDepressurizing(
            LowPressureFuelTestImpl lowPressureFuelTestImpl,
            SuperSignal injectorSignal, int injector, long period)
    {
        LOG.info(".........Pressure Value greater than ZERO!!!!!...........");
        // Injector number as a single byte: the lowest byte of the big-endian int
        byte[] byteArray = ByteBuffer.allocate(4).putInt(injector).array();
        int bytePosition = 3;
        // Injector numbers above 255 wrap, so 257 is sent as 1.
        ByteCollection currentInj = new ByteCollection(byteArray[bytePosition],
                1);
        injectorSignal.setValue(currentInj);

        LOG.info("Request I/O control for injector: " + injector);
        boolean commPosResponse = lowPressureFuelTestImpl.enterIOControl(injectorSignal);
        if (commPosResponse)
        {
            UtilityFunctions.delayMilliSeconds(period);
            LOG.info("Frp pressure to stop the injector: for injector #"
                    + injector);
        } else
        {
            LOG.info("Failed I/O control enter...");
        }
        // Control is released even when entering it failed. The returned result reflects only this
        // exit call.
        commPosResponse = lowPressureFuelTestImpl.exitIOControl(injectorSignal.getSignal(), false);
        LOG.info("Released control of injector:#" + injector);
        return commPosResponse;
    }
}
