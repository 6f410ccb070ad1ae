/*
 * Records one tool action as a session event. The action is wrapped in an IDSTools content element
 * and built into an event tagged with the HMI application id and the current time. The event is
 * then handed to the StoreEvent command through the shared command invoker. A SessionException is
 * logged and not rethrown, so callers see no result either way.
 */
package com.melbevan.fdt.hmi.core.application;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.command.StoreEvent;
import com.melbevan.otx.services.session.feedback.model.event.EventBuilder;
import com.melbevan.otx.services.session.feedback.model.event.EventUtils;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.IDSTools;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;

import java.util.Date;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static class that will log events.
 */
public class ToolActionEventLogger {

    /** LOG. */
    private static final Logger LOG = LoggerFactory.getLogger(ToolActionEventLogger.class);

    /**
     * Generates a tool action event to log.
     * 
     * @param toolAction
     *            The tool action type
     * @param hmiApplicationId
     *            The HMI application id
     */
    public static void generateEventForToolAction(ToolActionType toolAction, String hmiApplicationId) {
        try {
            IDSTools content = new IDSTools();
            // The JAXB factory wraps the enum value in the element type that the IDSTools content
            // list holds.
            JAXBElement<ToolActionType> toolActionRepresentation = new ObjectFactory().createToolAction(toolAction);
            content.getContents().add(toolActionRepresentation);

            Event event = new EventBuilder().setContent(content).setApplicationId(hmiApplicationId).createEvent();

            // Manually set the timestamp
            event.setTimestamp(EventUtils.toXMLGregorianCalendar(new Date()));
            // The timestamp is set before this call, so the stored event carries the time of this
            // call.
            CommandHelper.getCommandInvoker().invoke(new StoreEvent(event));

        } catch (SessionException e) {
            // Only SessionException is caught here; other exceptions reach the caller.
            LOG.error(e.getMessage(), e);
        }
    }

}
