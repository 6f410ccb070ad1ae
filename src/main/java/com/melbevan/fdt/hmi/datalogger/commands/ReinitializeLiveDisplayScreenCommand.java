/*
 * Carries a stream variable and its list of converters and hands both, as stored, to the
 * receiver's reinitializeLivedisplayScreen, returning null.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.otx.command.AbstractCommand;

import java.util.List;

/**
 * Command to reinitialize the LiveDisplay screen
 */
public class ReinitializeLiveDisplayScreenCommand extends
		AbstractCommand<ReinitializeLiveDisplayScreenCommandReceiver, Void, RuntimeException> {
	private StreamVariable streamVariable;
	/**
	 * The constructor keeps the caller's list reference without copying it, so changes made to
	 * that list before execute are seen by the receiver.
	 */
	private List<Converter<?>> converters;

	public ReinitializeLiveDisplayScreenCommand(StreamVariable streamVariable, List<Converter<?>> converters) {
		this.streamVariable = streamVariable;
		this.converters = converters;
	}

	@Override
	public Void execute(ReinitializeLiveDisplayScreenCommandReceiver livedisplayscreen) {
		livedisplayscreen.reinitializeLivedisplayScreen(streamVariable, converters);
		return null;
	}
}
