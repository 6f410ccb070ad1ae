package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Did (a data identifier), as read from an ECU's MDX description or a GMRDB.
 */
public interface Did extends MdxObject, com.melbevan.fdrs.comms.rnd.model.gmrdb.api.Did {

    String getName();

    void setName(String name);

    String getShortname();

    void setShortname(String shortname);

    int getNumber();

    void setNumber(int number);

    String getDescription();

    void setDescription(String description);

    long getByteSize();

    void setByteSize(long byteSize);

    DidType getDidType();

    void setDidType(DidType didType);

    DidAccessParameters getAccessParameters();

    void setAccessParameters(DidAccessParameters accessParameters);

    /**
     * A second name of {@link #getSubField()}.
     */
    default List<SubField> getSubFields() {
        return getSubField();
    }

    List<SubField> getSubField();

    void setSubField(List<SubField> subField);

    String getAudience();

    void setAudience(String audience);

    List<Dependency> getDepRef();

    void setDepRef(List<Dependency> depRef);

    String getId();

    void setId(String id);
}
