/*
 * Implements the KOEO command receiver with an empty body for every command, so pump, gross-leak,
 * completion and failure notifications sent to it have no effect and change no state.
 */
package com.melbevan.fdt.hmi.lowpressurefueltest;

import com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTKOEOCommandReceiver;

public class LpftKoeoHmiCommandReceiver implements LPFTKOEOCommandReceiver {

	/**
	 * Takes no arguments and sets no fields; the super call reaches Object's constructor, since
	 * the class only implements an interface.
	 */
	public LpftKoeoHmiCommandReceiver() {
		super();
	
		}


	/**
	 * @see com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTKOEOCommandReceiver#pumpOn()
	 */
	@Override
    public void pumpOn() {
    }

	/**
	 * @see com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTKOEOCommandReceiver#pumpOff()
	 */
	@Override
    public void pumpOff() {
    }

	/**
	 * @see com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTKOEOCommandReceiver#start10secGrossLeakPressure()
	 */
	@Override
    public void start10secGrossLeakPressure() {
    }

	/**
	 * @see com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTKOEOCommandReceiver#start60secGrossLeakPressure()
	 */
	@Override
    public void start60secGrossLeakPressure() {
    }

	/**
	 * @see com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTKOEOCommandReceiver#measurementComplete()
	 */
	@Override
    public void measurementComplete() {
    }


	/**
	 * @see com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTKOEOCommandReceiver#failurePumpOn()
	 */
	@Override
    public void failurePumpOn() {
    	
    }


	/**
	 * @see com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTKOEOCommandReceiver#failure60secGrossLeak()
	 */
	@Override
    public void failure60secGrossLeak() {
    	
    }
}
