/*
 * Command that asks a ComplexToolService for the MdlHelper of the spec given at construction; the
 * service's ComplexToolException passes out of execute.
 */
package com.melbevan.otx.services.masterlists.mdl.command;

import com.melbevan.otx.api.complextool.ComplexToolService;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.masterlists.mdl.MdlHelper;

/**
 * The master list (MDL2) signals of a module specification, for example "GGDS".
 */
public class GetMdlHelper extends AbstractCommand<ComplexToolService, MdlHelper, ComplexToolException> {

    /**
     * Passed to getMdlHelper unchanged when the command runs.
     */
    private final String spec;

    public GetMdlHelper(String spec) {
        this.spec = spec;
    }

    @Override
    public MdlHelper execute(ComplexToolService receiver) throws ComplexToolException {
        return receiver.getMdlHelper(spec);
    }
}
