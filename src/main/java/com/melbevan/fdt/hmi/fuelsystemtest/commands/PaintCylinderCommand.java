package com.melbevan.fdt.hmi.fuelsystemtest.commands;

import com.melbevan.fdt.hmi.fuelsystemtest.common.InjectorData;
import com.melbevan.otx.command.AbstractCommand;

/**
 *
 * Paint cylinder command executed on an FTRifCommandReceiver.
 *
 * <p>Leveraging command design pattern to interact with web front-end
 *
 *
 */
public class PaintCylinderCommand extends AbstractCommand <FTRifCommandReceiver, Void, RuntimeException>{

    /**
     * Mutable, so the same command can be reused for another cylinder.
     */
    private InjectorData injectorData;

    public PaintCylinderCommand ( InjectorData injectorData )
    {
    	this.injectorData = injectorData; 
    }
    
	public InjectorData getInjectorData() {
		return injectorData;
	}


	/**
	 * Replaces the data sent by later execute calls.
	 */
	public void setInjectorData(InjectorData injectorData) {
		this.injectorData = injectorData;
	}


	/**
	 * Passes whatever data is set at execute time, including null.
	 */
	@Override
	public Void execute(FTRifCommandReceiver receiver) {
		receiver.paintCylinder(injectorData);
		return null;
	}
	
}
