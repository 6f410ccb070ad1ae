/*
 * Holds a list of Cmd entries for CommandIdentifiers; the setter runs checkImmutable before
 * storing.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Cmd;
import com.melbevan.etis.runtime.mdx.CommandIdentifiers;

import java.util.List;

public class CommandIdentifiersImpl extends AbstractMdxObject implements CommandIdentifiers {

    private static final long serialVersionUID = 5218011384428878677L;

    private List<Cmd> cmd;

    public List<Cmd> getCmd() {
        return cmd;
    }

    /**
     * Stores the caller's list reference as is; null is accepted and is what getCmd then returns.
     */
    public void setCmd(List<Cmd> value) {
        checkImmutable();
        this.cmd = value;
    }

}
