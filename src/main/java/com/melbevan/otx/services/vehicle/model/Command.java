package com.melbevan.otx.services.vehicle.model;

/**
 * A diagnostic command of a module as the module's MDX describes it (one subfield of a command):
 * an item a tool sends to the module rather than reads from it.
 */
public class Command extends MDLItem {

    private Module module;

    private String title;

    private String helpTextId;

    public Command() {
    }

    /**
     * A command of the module: its number, id, the bits of its parameter it sets (-1 when it has
     * no subfield), its title and the translation key of its help text.
     */
    public Command(int name, String signalId, int lsb, int msb, Module module, String title, String helpTextId) {
        super(name, signalId, lsb, msb, null);
        this.module = module;
        this.title = title;
        this.helpTextId = helpTextId;
    }

    /** The module the command is sent to. */
    @Override
    public Module getModule() {
        return module;
    }

    public String getTitle() {
        return title;
    }

    /** @return the translation key of the command's help text */
    public String getHelpTextId() {
        return helpTextId;
    }
}
