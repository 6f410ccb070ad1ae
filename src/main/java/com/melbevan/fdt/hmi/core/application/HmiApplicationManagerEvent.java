/*
 * Event that carries the HmiApplication a manager change concerns, plus whether that application
 * was launched from Etis.
 */
package com.melbevan.fdt.hmi.core.application;

import java.util.EventObject;

/**
 * 
 * Notifies listeners of the host manager state.
 * 
 */
public class HmiApplicationManagerEvent extends EventObject
{
	
	private static final long serialVersionUID = 4730691203124783093L;
	
	private boolean appLaunchedFromEtis;

	public HmiApplication getApplication()
	{
		return hmiApplication;
	}

	/**
	 * Because the field is transient, the application reference is not serialized, so a
	 * deserialized event returns null here.
	 */
	private transient HmiApplication hmiApplication = null;

	/**
	 * This constructor leaves appLaunchedFromEtis at its default of false.
	 */
	public HmiApplicationManagerEvent(Object source, HmiApplication hmiApplication)
	{
		super(source);
		this.hmiApplication = hmiApplication;
	}
	
	public HmiApplicationManagerEvent(Object source, HmiApplication hmiApplication, boolean appLaunchedFromEtis)
	{
		super(source);
		this.hmiApplication = hmiApplication;
		this.appLaunchedFromEtis = appLaunchedFromEtis;
	}

	public boolean isAppLaunchedFromEtis() 
	{
		return appLaunchedFromEtis;
	}
}
