package com.melbevan.fdt.hmi.core;

import com.melbevan.otx.services.application.model.Application;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Feedback packet hooks; apart from the null check in {@link #createEventFactory(Application)} all methods are no-ops.
 */
public class FeedbackPackets {

    /**
     * The logger is the only field. With no state, the hooks may be called in any order, any
     * number of times, from any caller without effect.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(FeedbackPackets.class);
    /**
     * Logs when no application is given; does nothing otherwise.
     *
     * @param application The application.
     */
    public void createEventFactory(final Application application) {
        // A null application is only logged, never thrown, so callers may pass a missing
        // application. A non-null argument returns without doing anything.
        if (application == null) {
            LOG.info("CreateEventFactory - appObj is null");
            return;
        }
    }

    /**
     * Hook for when the tool has started; does nothing.
     */
    public void startTool() { }

    /**
     * Hook for when the tool has ended; does nothing.
     */
    public void stopTool() { }

    /**
     * Hook for when a test starts; does nothing.
     * @param testName The name of the test
     */
    public void startTest(final String testName) { }

    /**
     * Hook for creating a test result instance; does nothing.
     * @param resultName The name of the test result
     */
    public void createTestResultInstance(final String resultName) { }

    /**
     * Hook for adding or appending a data block; does nothing.
     * @param blockName The block name
     * @param defaultBlock Whether it is the default block
     */
    public void addorAppendDataBlock(final String blockName, final boolean defaultBlock) { }

    /**
     * Hook for finishing a data block; does nothing, like the other hooks in this class.
     */
    public void finishDataBlock() { }

    /**
     * Hook for when a test has ended; does nothing.
     */
    public void stopTest() { }

    /**
     * Hook for creating a name/value list; does nothing.
     */
    public void createNameValueList() { }

    /**
     * Hook for adding a name/value pair; does nothing.
     * @param name The name
     * @param value The value
     */
    public void addNameValue(final String name, final String value) { }

    /**
     * Hook for inserting a name/value pair into a list; does nothing.
     * @param name The name
     * @param value The value
     */
    public void insertNameValueIntoList(final String name, final String value) { }

    /**
     * Hook for finishing a name/value list; does nothing.
     */
    public void finishNameValueIntoList() { }

    /**
     * Hook for a button press; does nothing.
     * @param buttonId The button id
     */
    public void buttonPress(final String buttonId) { }

    /**
     * Hook for a check button press; does nothing.
     * @param buttonId The button id
     * @param isDown Whether the button is down
     */
    public void checkButtonPress(final String buttonId, final boolean isDown) { }

    /**
     * Hook for a slider change; does nothing.
     * @param sliderName Name of the slider
     * @param value Value of the slider
     */
    public void sliderPress(final String sliderName, final String value) { }

    /**
     * Hook for retrieving an event; does nothing.
     */
    public void retrieveEvent() { }
}
