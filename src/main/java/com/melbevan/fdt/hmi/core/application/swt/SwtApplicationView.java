/*
 * Maps screen ids to class names and opens a screen by loading its class, creating an instance
 * with the no-argument constructor, passing it this view, the id, the arguments and the callback,
 * and then calling open. Subclasses must register ids with registerScreenClass before openScreen
 * is called. An unknown id, or a class that cannot be loaded or created, is logged and no screen
 * opens.
 */
package com.melbevan.fdt.hmi.core.application.swt;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.commands.ScreenOperation;
import com.melbevan.fdt.hmi.core.commands.ScreenOperationListener;
import com.melbevan.fdt.hmi.core.screens.HmiScreen;
import com.melbevan.fdt.hmi.core.screens.HmiScreenArgument;
import com.melbevan.fdt.hmi.core.screens.swt.AbstractSwtScreen;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link HmiApplicationView} for the SWT framework.
 * <p>
 * Screens are registered by id with the name of their implementing class and
 * instantiated when opened.
 */

public abstract class SwtApplicationView extends HmiApplicationView implements ScreenOperation {
	private final static transient Logger LOG = LoggerFactory.getLogger(SwtApplicationView.class);

	/**
	 * Keys are screen ids and values are class names; the first registration of an id wins.
	 */
	private Map<String, String> screenRegistry = new HashMap<String, String>();

	public SwtApplicationView(Composite parent) {
		super(parent);
	}

	/**
	 * A duplicate id keeps the earlier class name and only logs a warning.
	 */
	protected void registerScreenClass(String screenId, String implementationClassName) {
		if (!screenRegistry.containsKey(screenId)) {
			screenRegistry.put(screenId, implementationClassName);
		} else {
			LOG.warn("Screen " + screenId + " already registered");
		}
	}

	
	protected ClassLoader getClassLoader() {
		return SwtApplicationView.class.getClassLoader();
	}
	

	/**
	 * Returns null when the id is not registered or its class cannot be loaded or instantiated, so
	 * callers must check the result.
	 */
	protected HmiScreen loadScreenImpl(String id, Set<HmiScreenArgument> screenArguments, ScreenOperationListener callbackListener){
		
		HmiScreen ret = null;
		
		if(screenRegistry.containsKey(id)){
			
			final String implementationClassName = screenRegistry.get(id);
			LOG.info("For screen " + id + " using [" + implementationClassName + "]");
			try {
				Class<?> screenImplClass = getClassLoader().loadClass(implementationClassName);

				// The class needs an accessible no-argument constructor; a class that is not an
				// AbstractSwtScreen fails this cast with ClassCastException.
				AbstractSwtScreen swtScreen = (AbstractSwtScreen) screenImplClass.newInstance();
								
				// The screen gets its context here, before openScreen calls open on it.
				swtScreen.setData(this, id, screenArguments, callbackListener);
				
				ret = swtScreen;
			} catch (ClassNotFoundException e) {
				LOG.warn("Could not open screen " + id, e);
			} catch (InstantiationException e) {
				LOG.warn("Could not open screen " + id, e);
			} catch (IllegalAccessException e) {
				LOG.warn("Could not open screen " + id, e);
			}
		} else {
			LOG.warn("no impementation for screen " + id);
		}
		
		return ret;
	}
	
	
	@Override
	public void openScreen(String id, Set<HmiScreenArgument> screenArguments, ScreenOperationListener callbackListener) {
		
		HmiScreen screen = loadScreenImpl(id, screenArguments, callbackListener);
		
		if (screen != null) {
			screen.open();
		}
		
	}
}
