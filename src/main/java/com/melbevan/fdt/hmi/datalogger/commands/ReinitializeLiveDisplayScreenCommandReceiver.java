/*
 * Receiver side of ReinitializeLiveDisplayScreenCommand, which passes the stream variable together
 * with the converter list it was built with.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;

import java.util.List;

/**
 * Interface for ReinitializeLiveDisplayScreenCommandReceiver
 */
public interface ReinitializeLiveDisplayScreenCommandReceiver {

	void reinitializeLivedisplayScreen(StreamVariable streamVariable, List<Converter<?>> converters);
}
