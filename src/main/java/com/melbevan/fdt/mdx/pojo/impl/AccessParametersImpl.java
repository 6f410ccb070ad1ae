/*
 * Holds one AccessParameters record as a plain bean on top of AbstractMdxObject. ObjectFactoryImpl
 * can build it by reflection because its name is the interface's simple name plus Impl in this
 * package, and it keeps the implicit no-argument constructor. Each setter calls checkImmutable
 * first, so every field must be filled before setImmutable(true); after that any setter throws
 * ImmutableMdxException. Getters return the stored references unchanged, and equals and hashCode
 * come from the inherited delegate or ID-feature logic.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.AccessParameters;
import com.melbevan.etis.runtime.mdx.Controllable;
import com.melbevan.etis.runtime.mdx.Downloadable;
import com.melbevan.etis.runtime.mdx.Periodic;
import com.melbevan.etis.runtime.mdx.ReadableType;
import com.melbevan.etis.runtime.mdx.Scalable;
import com.melbevan.etis.runtime.mdx.Uploadable;
import com.melbevan.etis.runtime.mdx.Writeable;

import java.util.List;

public class AccessParametersImpl extends AbstractMdxObject implements AccessParameters {

    /**
     * Fixed version id for Java serialization, so serialized instances stay tied to this class
     * even when fields are later added.
     */
    private static final long serialVersionUID = 6325891829946020233L;

    private ReadableType readable;

    private Writeable writeable;

    private Periodic periodic;

    /**
     * The list is stored and returned as the same reference, so the immutable check guards only
     * reassignment of this field, not changes made through the list itself.
     */
    private List<Controllable> controllable;

    private Scalable scalable;

    private Downloadable downloadable;

    private Uploadable uploadable;

    public ReadableType getReadable() {
        return readable;
    }

    public void setReadable(final ReadableType readable) {
        checkImmutable();
        this.readable = readable;
    }

    public Writeable getWriteable() {
        return writeable;
    }

    public void setWriteable(final Writeable writeable) {
        checkImmutable();
        this.writeable = writeable;
    }

    public Periodic getPeriodic() {
        return periodic;
    }

    public void setPeriodic(final Periodic periodic) {
        checkImmutable();
        this.periodic = periodic;
    }

    public List<Controllable> getControllable() {
        return controllable;
    }

    public void setControllable(final List<Controllable> controllable) {
        checkImmutable();
        this.controllable = controllable;
    }

    public Scalable getScalable() {
        return scalable;
    }

    public void setScalable(final Scalable scalable) {
        checkImmutable();
        this.scalable = scalable;
    }

    public Downloadable getDownloadable() {
        return downloadable;
    }

    public void setDownloadable(final Downloadable downloadable) {
        checkImmutable();
        this.downloadable = downloadable;
    }

    public Uploadable getUploadable() {
        return uploadable;
    }

    public void setUploadable(final Uploadable uploadable) {
        checkImmutable();
        this.uploadable = uploadable;
    }
    
}
