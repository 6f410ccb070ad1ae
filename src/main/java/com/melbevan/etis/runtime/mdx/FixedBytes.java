/*
 * Describes a fixed byte sequence. It holds both a list of byte values and an encrypted-bytes
 * string with an algorithm name and flag, and it is tied to a Did, a routine reference string and
 * a security level.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element FixedBytes, as read from an ECU's MDX description.
 */
public interface FixedBytes extends MdxObject {

    String getEncryptedBytes();

    void setEncryptedBytes(String encryptedBytes);

    List<Short> getFixedByte();

    void setFixedByte(List<Short> fixedByte);

    Did getDidRef();

    void setDidRef(Did didRef);

    boolean isEncrypted();

    void setEncrypted(boolean encrypted);

    String getEncryptionAlg();

    void setEncryptionAlg(String encryptionAlg);

    String getId();

    void setId(String id);

    String getRoutineRef();

    void setRoutineRef(String routineRef);

    SecurityLevel getSecurityRefs();

    void setSecurityRefs(SecurityLevel securityRefs);
}
