/*
 * Shows a modal information popup saying that a module gave insufficient data, with the tool name
 * from the screen arguments placed into the translated message. setData must run before openScreen
 * for the name to appear. No result goes to any listener.
 */
package com.melbevan.fdt.hmi.host.screens;

import com.melbevan.fdt.hmi.core.commands.ScreenOperationListener;
import com.melbevan.fdt.hmi.core.screens.HmiScreenArgument;
import com.melbevan.fdt.hmi.core.screens.swt.AbstractSwtScreen;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;

public class InsufficientDataFromModule extends AbstractSwtScreen {

	/**
	 * Stays empty unless an argument named toolName is supplied, in which case the message is
	 * formatted with an empty name.
	 */
	private String toolName = "";

	/**
	 * Scans every argument; if more than one is named toolName, the last one wins.
	 */
	@Override
	public void setData(final Composite parentUiElement, final String name, final Set<HmiScreenArgument> arguments,
			final ScreenOperationListener owningListener) {
		for (HmiScreenArgument arg : arguments) {
			if (arg.getName().equals("toolName")) {
				// The initial value is cast, so a non-String value throws ClassCastException here.
				this.toolName = (String) arg.getInitialValue();
			}
		}

	}

	@Override
	public void openScreen() {
		// String.format fills the translated pattern's format specifiers with toolName.
		String insufficientDataInfo = String.format(Translator.getMessage("fdt.insufficient.data.info"), toolName);
		String[] insufficientDataInfoParams = new String[] { insufficientDataInfo };
		// The title and button are passed as message keys, while the body goes in as
		// already-formatted text inside a one-element array.
		final SimplePopup selectedTheme = new SimplePopup("fdt.insufficient.data.title", insufficientDataInfoParams,
				"fdt.close");
		selectedTheme.doModal();

	}
}
