package com.melbevan.fdt.hmi.selftest.common;

/**
 * Easy retrieval of diagnostic procedure data. This class stores the
 * diagnostic procedure link and its title.
 */
public class DiagnosticProcedureData {
	
	/**
	 * Diagnostic procedure link
	 */
	private String diagnosticProcedureLink;
	/**
	 * Diagnostic procedure link title
	 */
	private String diagnosticProcedureTitle;
	/**
	 * Gets the diagnostic procedure link
	 * @return the diagnostic procedure link
	 */
	public String getDiagnosticProcedureLink() {
		return diagnosticProcedureLink;
	}
	/**
	 * Sets the diagnostic procedure link 
	 * @param diagnosticProcedureLink the diagnostic procedure link
	 */
	public void setDiagnosticProcedureLink(String diagnosticProcedureLink) {
		// The link is stored as given, with no format check or trimming, and null is accepted.
		this.diagnosticProcedureLink = diagnosticProcedureLink;
	}
	/**
	 * Gets the diagnostic procedure link title
	 * @return the diagnostic procedure link title
	 */
	public String getDiagnosticProcedureTitle() {
		return diagnosticProcedureTitle;
	}
	/**
	 * Sets the diagnostic procedure link title
	 * @param diagnosticProcedureTitle the diagnostic procedure link title
	 */
	public void setDiagnosticProcedureTitle(String diagnosticProcedureTitle) {
		// The title is held apart from the link, so either may be null while the other is set.
		this.diagnosticProcedureTitle = diagnosticProcedureTitle;
	}

}
