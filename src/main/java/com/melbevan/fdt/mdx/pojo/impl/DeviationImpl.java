/*
 * Holds one deviation record as plain stored values with no logic beyond storage. Each getter
 * returns its field as last set, and each setter calls the inherited checkImmutable before it
 * assigns. The guard therefore runs ahead of every change, and that order is the only rule the
 * class keeps.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Date;
import com.melbevan.etis.runtime.mdx.DateApproved;
import com.melbevan.etis.runtime.mdx.Deviation;

public class DeviationImpl extends AbstractMdxObject implements Deviation {

	/**
	 * Java serialization compares this value when reading an instance back; changing it makes data
	 * written under the old value fail to load.
	 */
	private static final long serialVersionUID = 2315940343999659513L;
	
	private String deviationNumber;
	private Date date;
	private String devStatus;
	private DateApproved dateApproved;
	private String description;
	private String comment;
	private String id;
	
	@Override
	public String getDeviationNumber() {
		return deviationNumber;
	}
	@Override
	public void setDeviationNumber(String deviationNumber) {
		// The check comes before the assignment, so if it stops the call the previous value stays
		// in place; every setter below keeps this same order.
		checkImmutable();
		this.deviationNumber = deviationNumber;
	}
	@Override
	public Date getDate() {
		return date;
	}
	@Override
	public void setDate(Date date) {
		checkImmutable();
		this.date = date;
	}
	@Override
	public String getDevStatus() {
		return devStatus;
	}
	@Override
	public void setDevStatus(String devStatus) {
		checkImmutable();
		this.devStatus = devStatus;
	}
	@Override
	public DateApproved getDateApproved() {
		return dateApproved;
	}
	@Override
	public void setDateApproved(DateApproved dateApproved) {
		checkImmutable();
		this.dateApproved = dateApproved;
	}
	@Override
	public String getDescription() {
		return description;
	}
	@Override
	public void setDescription(String description) {
		checkImmutable();
		this.description = description;
	}
	@Override
	public String getComment() {
		return comment;
	}
	@Override
	public void setComment(String comment) {
		checkImmutable();
		this.comment = comment;
	}
	@Override
	public String getId() {
		return id;
	}
	@Override
	public void setId(String id) {
		checkImmutable();
		this.id = id;
	}
	
}
