/*
 * Application logic for the crack test, built on CommsServicesReadPCM. initialize creates the
 * feedback event factory from the complex tool application. startApp then opens the instruction
 * screen on its own thread and blocks the caller until that thread finishes. One instance creates
 * its instruction screen at most once.
 */
package com.melbevan.fdt.application.ultrasonic.cracktest;

import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.ultrasonic.cracktest.template.InstructionScreen;
import com.melbevan.fdt.hmi.core.FeedbackPackets;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UltrasonicImpl extends CommsServicesReadPCM
{

    private FeedbackPackets oFeedback = new FeedbackPackets();
    private static final Logger LOG = LoggerFactory.getLogger(UltrasonicImpl.class);
    private InstructionScreen instructionScreen;

    /**
     * Method for Initializing the Feedback Event Factory Table.
     */
    public void initialize()
    {
        try
        {
            // With no application set, the factory is simply not created. A ComplexToolException
            // is only logged, so startApp can still be called afterwards.
            if (getComplexToolApplication() != null)
            {
                oFeedback.createEventFactory(getComplexToolApplication().getApplication());
            }
        }
        catch (ComplexToolException ex)
        {
            LOG.error("gen Impl faield", ex);
        }
    }

    /**
     * Starting point; shows the instruction screen and waits for it to finish.
     */
    public void startApp()
    {
        LOG.info("Ultrasonic Crack Test Starting Point");
        AuthorLogUtil.createAuthorLogInfo(getApplication(),
          "Ultrasonic Crack Test Starting Point ");
        startInstructionScreen();
        if (instructionScreen != null)
        {
            instructionScreen.waitForThread();
        }

    }

    public void startInstructionScreen()
    {

        // The null check keeps repeated calls from creating a second screen or starting another
        // thread.
        if (instructionScreen == null)
        {
            instructionScreen = new InstructionScreen(this);
            instructionScreen.showScreen();
        }
    }
}
