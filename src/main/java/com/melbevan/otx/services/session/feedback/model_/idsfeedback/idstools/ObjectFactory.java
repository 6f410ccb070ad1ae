package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

/**
 * Creates the XML elements of the tools feedback content.
 */
public class ObjectFactory {

    private static final QName TOOL_ACTION_QNAME = new QName("", "ToolAction");
    private static final QName MISFIRE_QNAME = new QName("", "Misfire");
    private static final QName POWER_BALANCE_QNAME = new QName("", "PowerBalance");

    public JAXBElement<ToolActionType> createToolAction(ToolActionType value) {
        return new JAXBElement<ToolActionType>(TOOL_ACTION_QNAME, ToolActionType.class, null, value);
    }

    public JAXBElement<MisfireResultType> createMisfire(MisfireResultType value) {
        return new JAXBElement<MisfireResultType>(MISFIRE_QNAME, MisfireResultType.class, null, value);
    }

    public JAXBElement<PowerBalanceResultType> createPowerBalance(PowerBalanceResultType value) {
        return new JAXBElement<PowerBalanceResultType>(POWER_BALANCE_QNAME, PowerBalanceResultType.class, null, value);
    }
}
