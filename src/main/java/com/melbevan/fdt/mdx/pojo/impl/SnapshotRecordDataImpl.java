/*
 * Holds one snapshot record: a DidsSupportedBySnapshot object, a per-record sample count, a
 * description, an id and a reference to a DtcSnapshotRecord. SnapshotParametersImpl keeps these
 * records in its list, and each setter here calls checkImmutable() before writing.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DidsSupportedBySnapshot;
import com.melbevan.etis.runtime.mdx.DtcSnapshotRecord;
import com.melbevan.etis.runtime.mdx.SnapshotRecordData;

@SuppressWarnings("squid:S1192")
public class SnapshotRecordDataImpl extends AbstractMdxObject implements SnapshotRecordData{

	private static final long serialVersionUID = 661257498215872038L;

	private DidsSupportedBySnapshot didsSupportedBySnapshot;

	/**
	 * A long that reads 0 when unset, so a stored zero cannot be told apart from a value that was
	 * never set.
	 */
	private long samplesSnapshotDataPerRecord;

	private String description;

	private String id;

	/**
	 * Points at a DtcSnapshotRecord object directly rather than storing its id; null until
	 * setSnapshotRef is called.
	 */
	private DtcSnapshotRecord snapshotRef;

	@Override
	public DidsSupportedBySnapshot getDidsSupportedBySnapshot() {
		return didsSupportedBySnapshot;
	}

	public void setDidsSupportedBySnapshot(DidsSupportedBySnapshot didsSupportedBySnapshot) {checkImmutable();
		this.didsSupportedBySnapshot = didsSupportedBySnapshot;
	}

	@Override
	public long getSamplesSnapshotDataPerRecord() {
		return samplesSnapshotDataPerRecord;
	}

	public void setSamplesSnapshotDataPerRecord(long samplesSnapshotDataPerRecord) {checkImmutable();
		this.samplesSnapshotDataPerRecord = samplesSnapshotDataPerRecord;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {checkImmutable();
		this.description = description;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {checkImmutable();
		this.id = id;
	}

	@Override
	public DtcSnapshotRecord getSnapshotRef() {
		return snapshotRef;
	}

	public void setSnapshotRef(DtcSnapshotRecord snapshotRef) {checkImmutable();
		this.snapshotRef = snapshotRef;
	}

}
