/*
 * Wraps a single list of SnapshotRecordData entries behind the SnapshotParameters interface;
 * setSnapshotRecordData runs checkImmutable() and then stores the caller's list as given.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.SnapshotParameters;
import com.melbevan.etis.runtime.mdx.SnapshotRecordData;

import java.util.List;

@SuppressWarnings("squid:S1192")
public class SnapshotParametersImpl extends AbstractMdxObject implements SnapshotParameters{

	private static final long serialVersionUID = -6357222454704565652L;

	/**
	 * Null until set, not an empty list.
	 */
	private List<SnapshotRecordData> snapshotRecordData;

	@Override
	public List<SnapshotRecordData> getSnapshotRecordData() {
		return snapshotRecordData;
	}

	public void setSnapshotRecordData(List<SnapshotRecordData> snapshotRecordData) {checkImmutable();
		this.snapshotRecordData = snapshotRecordData;
	}

}
