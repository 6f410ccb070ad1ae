/*
 * Holds one relative injector flow record: an RIFEnumType step, a screen name, the flow results of
 * all injectors and an XMLGregorianCalendar timestamp. The step is either INJECTOR_FLOW or
 * LAST_SCREEN_LOGGED. Nothing here ties injectorFlowResults to the step, so the flow results may
 * be set or null for either step. ObjectFactory.createRIFResults wraps the record as the
 * RIFResults element.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Relative injector flow result in the session feedback.
 */
public class RIFResultsType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private RIFEnumType rifTestType;
    private String screenName;
    private InjectorFlowResultsType injectorFlowResults;
    private XMLGregorianCalendar timestamp;

    public RIFEnumType getRIFTestType() {
        return rifTestType;
    }

    public void setRIFTestType(RIFEnumType rifTestType) {
        this.rifTestType = rifTestType;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public InjectorFlowResultsType getInjectorFlowResults() {
        return injectorFlowResults;
    }

    public void setInjectorFlowResults(InjectorFlowResultsType injectorFlowResults) {
        this.injectorFlowResults = injectorFlowResults;
    }

    public XMLGregorianCalendar getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(XMLGregorianCalendar timestamp) {
        this.timestamp = timestamp;
    }
}
