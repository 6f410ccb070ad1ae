package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.commands;

import com.melbevan.otx.command.AbstractCommand;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * Command that passes a parameter info string to its receiver. Execute always returns null.
 */
public class HVParamInfoCommand
		extends
		AbstractCommand<HVParamInfoCommandReceiver, Void, RuntimeException> {
	private String paramInfo;

	public HVParamInfoCommand(String paramInfo) {
		this.paramInfo = paramInfo;
	}

	@Override
	public Void execute(HVParamInfoCommandReceiver hvParamInfoCommandReceiver) {
		hvParamInfoCommandReceiver.executeParamInfo(paramInfo);
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// Uses the string's own hash, so any paramInfo, including null, can be hashed.
		return prime + ((paramInfo == null) ? 0 : paramInfo.hashCode());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		final HVParamInfoCommand comp = (HVParamInfoCommand) obj;

		// Equal only when the superclass equals holds and both strings match.
		return new EqualsBuilder().appendSuper(super.equals(comp))
				.append(this.paramInfo, comp.paramInfo).isEquals();
	}

	/**
	 * @return the paramInfo
	 */
	public String getParamInfo() {
		return paramInfo;
	}

	/**
	 * @param paramInfo
	 *            the paramInfo to set
	 */
	public void setParamInfo(String paramInfo) {
		this.paramInfo = paramInfo;
	}
}
