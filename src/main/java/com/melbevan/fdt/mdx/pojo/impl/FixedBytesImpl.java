/*
 * Stores the description of a fixed byte sequence for the FixedBytes interface: the values as a
 * list of Short, an encrypted string form with its algorithm name and flag, id, routine and Did
 * references, and a SecurityLevel. Every setter calls checkImmutable before it assigns. No field
 * is derived from another, so whoever fills the object keeps them consistent.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.FixedBytes;
import com.melbevan.etis.runtime.mdx.SecurityLevel;

import java.util.List;

public class FixedBytesImpl extends AbstractMdxObject implements FixedBytes {

	private static final long serialVersionUID = 5113412857902778226L;

	private String encryptedBytes;
	/**
	 * Elements are Short rather than byte, so a value such as 0xFF is held as 255 without sign
	 * wrap. No range is checked on the elements, and null entries are not rejected.
	 */
	private List<Short> fixedByte;
	private Did didRef;
	/**
	 * Set independently of encryptedBytes and encryptionAlg. Setting it true does not fill those
	 * fields, and their getters do not consult it.
	 */
	private boolean encrypted;
	private String encryptionAlg;
	private String id;
	private String routineRef;
	private SecurityLevel securityRefs;

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.FixedBytes#getEncryptedBytes()
	 */
	public String getEncryptedBytes() {
		return encryptedBytes;
	}

	public void setEncryptedBytes(String encryptedBytes) {
		this.checkImmutable();
		this.encryptedBytes = encryptedBytes;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.FixedBytes#getFixedByte()
	 */
	public List<Short> getFixedByte() {
		return fixedByte;
	}

	public void setFixedByte(List<Short> fixedByte) {
		this.checkImmutable();
		this.fixedByte = fixedByte;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.FixedBytes#getDidRef()
	 */
	public Did getDidRef() {
		return didRef;
	}

	public void setDidRef(Did didRef) {
		this.checkImmutable();
		this.didRef = didRef;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.FixedBytes#isEncrypted()
	 */
	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.checkImmutable();
		this.encrypted = encrypted;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.FixedBytes#getEncryptionAlg()
	 */
	public String getEncryptionAlg() {
		return encryptionAlg;
	}

	public void setEncryptionAlg(String encryptionAlg) {
		this.checkImmutable();
		this.encryptionAlg = encryptionAlg;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.FixedBytes#getId()
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.checkImmutable();
		this.id = id;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.FixedBytes#getRoutineRef()
	 */
	public String getRoutineRef() {
		return routineRef;
	}

	public void setRoutineRef(String routineRef) {
		this.checkImmutable();
		this.routineRef = routineRef;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.FixedBytes#getSecurityRefs()
	 */
	public SecurityLevel getSecurityRefs() {
		return securityRefs;
	}

	public void setSecurityRefs(SecurityLevel securityRefs) {
		this.checkImmutable();
		this.securityRefs = securityRefs;
	}

}
