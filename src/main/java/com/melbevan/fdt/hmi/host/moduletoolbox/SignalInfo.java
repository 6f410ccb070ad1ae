/*
 * Serializable value holder for one signal. The module acronym, pid name and pid description are
 * fixed by the three-argument constructor. The address, lsb, msb and datalogger signal type are
 * set later through setters. toString renders the object as JSON through the mapper from JsonUtil,
 * with a plain-text fallback.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.melbevan.utils.JsonUtil;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignalInfo implements Serializable
{
	private static final Logger LOG = LoggerFactory.getLogger(SignalInfo.class);

	private static final long serialVersionUID = 1L;
	private String moduleAcronym;
	private String pidName;
	private String pidDesc;
	private int lsb;
	private int msb;
	private int pidAddress;
	private String dataloggerSignalType;

	/**
	 * The three string fields have no setters, so this constructor is the only way to fill them.
	 */
	public SignalInfo(String moduleAcronym, String pidName, String pidDesc)
	{
		this.moduleAcronym = moduleAcronym;
		this.pidName = pidName;
		this.pidDesc = pidDesc;
	}

	/**
	 * Leaves every string null and every int 0.
	 */
	public SignalInfo()
	{
	}

	public int getPidAddress()
	{
		return pidAddress;
	}

	public void setPidAddress(int pidAddress)
	{
		this.pidAddress = pidAddress;
	}

	public int getLsb()
	{
		return lsb;
	}

	public void setLsb(int lsb)
	{
		this.lsb = lsb;
	}

	public int getMsb()
	{
		return msb;
	}

	public void setMsb(int msb)
	{
		this.msb = msb;
	}

	/**
	 * getter for moduleAcronym
	 * 
	 * @return the moduleAcronym
	 */
	public String getModuleAcronym()
	{
		return moduleAcronym;
	}

	/**
	 * getter for pidName
	 * 
	 * @return the pidName
	 */
	public String getPidName()
	{
		return pidName;
	}

	/**
	 * getter for pidDesc
	 * 
	 * @return the pidDesc
	 */
	public String getPidDesc()
	{
		return pidDesc;
	}

	public String getDataloggerSignalType()
	{
		return dataloggerSignalType;
	}

	public void setDataloggerSignalType(String dataloggerSignalType)
	{
		this.dataloggerSignalType = dataloggerSignalType;
	}

	@Override
	public String toString()
	{
		String signalInfoString = "";
		try
		{
			signalInfoString = JsonUtil.objectMapper().writeValueAsString(this);
		}
		catch (JsonProcessingException jProcEx)
		{
			LOG.error("Exception occurred:", jProcEx);
			// The fallback drops pidAddress and the datalogger signal type, and string
			// concatenation prints null fields as "null", e.g. "module name:null".
			signalInfoString = "module name:" + moduleAcronym + "   pid name:" + pidName + "   pid desc:" + pidDesc
					+ "  LSB:" + lsb + "  MSB:" + msb;
		}
		return signalInfoString;
	}

}
