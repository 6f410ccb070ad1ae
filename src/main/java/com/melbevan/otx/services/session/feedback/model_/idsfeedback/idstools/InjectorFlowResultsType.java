/*
 * Pairs a firing-order string with a list of per-injector results. The list is created empty with
 * the object and has no setter, so callers add entries through the list that getInjectorFlow
 * returns.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import java.util.ArrayList;
import java.util.List;

/**
 * Flow results of all injectors in the session feedback.
 */
public class InjectorFlowResultsType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private String injectorFiringOrder;
    private final List<SingleInjectorResultType> injectorFlow = new ArrayList<SingleInjectorResultType>();

    public String getInjectorFiringOrder() {
        return injectorFiringOrder;
    }

    public void setInjectorFiringOrder(String injectorFiringOrder) {
        this.injectorFiringOrder = injectorFiringOrder;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<SingleInjectorResultType> getInjectorFlow() {
        return injectorFlow;
    }
}
