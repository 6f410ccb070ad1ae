package com.melbevan.fdt.mdx.pojo.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melbevan.etis.runtime.mdx.ImmutableMdxException;
import com.melbevan.etis.runtime.mdx.MdxObject;
import com.melbevan.etis.runtime.mdx.resolver.AbstractMdxResolver;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolver;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class containing common fields found in MdxObjects.
 */
public class AbstractMdxObject implements MdxObject, Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(AbstractMdxObject.class);

    // Fields
    private URI resource;
    private MdxResolver mdxResolver;
    private Object equalityDelegate;
    /**
     * Once true, every setter that calls checkImmutable throws; setResource, setParent and
     * setImmutable never check, so they stay writable.
     */
    private boolean immutable;
    /**
     * Kept out of JSON; used here only as the fallback source for the resolver.
     */
    @JsonIgnore
    private MdxObject parent;

    // Getters and Setters

    public URI getResource() {
        return resource;
    }

    public void setResource(final URI uri) {
        resource = uri;
    }

    public Object getEqualityDelegate() {
        return equalityDelegate;
    }

    public void setEqualityDelegate(final Object equalityDelegate) {
        checkImmutable();
        // A self-delegate is rejected because hashCode and equals would then call back into this
        // same object without end.
        if (this == equalityDelegate) {
            throw new IllegalStateException(
                    "Cannot set the equalityDelegate to the same instance as the object it is being set to.");
        }
        this.equalityDelegate = equalityDelegate;
    }

    public void setImmutable(final boolean immutable) {
        this.immutable = immutable;
    }

    public boolean isImmutable() {
        return immutable;
    }

    protected void checkImmutable() {
        if (isImmutable()) {
            throw new ImmutableMdxException();
        }
    }

    public void setMdxResolver(final MdxResolver mdxResolver) {
        checkImmutable();
        this.mdxResolver = mdxResolver;
    }

    @Override
    public MdxResolver getMdxResolver() {
        // The parent's resolver is copied in on first use and cached, so later changes on the
        // parent are not seen. This write skips checkImmutable, so it also works on frozen
        // objects.
        if (mdxResolver == null && getParent() != null) {
            mdxResolver = getParent().getMdxResolver();
        }
        return mdxResolver;
    }

    public MdxObject getParent() {
        return this.parent;
    }

    public void setParent(final MdxObject parent) {
        this.parent = parent;
    }

    /**
     * Return the {@link #getEqualityDelegate() equality delegate's} hash code if set; if an
     * {@link ProxyMdxObject#idFeatureGetter(Class) ID feature} is available, return its hash code; and if both are
     * null, return the output of {@link Object#hashCode()}.
     */
    @Override
    public int hashCode() {
        final Object equalityDelegate = getEqualityDelegate();
        // Checked first, in the same order as equals, so objects that are equal by delegate share
        // a hash code.
        if (null != equalityDelegate) {
            return equalityDelegate.hashCode(); // NOSONAR
        }
        // A null ID value or a reflection failure drops through to the identity hash.
        final Method getter = ProxyMdxObject.idFeatureGetter(getClass());
        if (getter != null) {
            try {
                final Object idValue = getter.invoke(this);
                if (idValue != null) {
                    return idValue.hashCode();
                }
            } catch (final IllegalAccessException e) {
                LOG.error("Unable to get ID feature", e);
            } catch (final IllegalArgumentException e) {
                LOG.error("Unable to get ID feature", e);
            } catch (final InvocationTargetException e) {
                LOG.error("Unable to get ID feature", e);
            }
        }
        return super.hashCode();
    }

    /**
     * If both this instance and the given <code>obj</code> have an equality delegate, these delegates are used for
     * comparison as in <pre>this.equalityDelegate.equals(obj.equalityDelegate)</pre>. If only one of them has an
     * equality delegate, they are not equal.
     * 
     * Otherwise, if both instances are of an MDX object class having an {@link ProxyMdxObject#idFeatureGetter(Class) ID
     * feature}, the values of the ID features are compared on this and the given <code>obj</code> objects.
     * 
     * If neither of the above apply, {@link Object#equals(Object)} is used to compare this with <code>obj</code>.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            final Object equalityDelegate = getEqualityDelegate();
            // Only AbstractMdxObject arguments can carry a delegate. If just one side has a
            // delegate, the objects are not equal.
            final Object testObjectEqualityDelegate = (obj instanceof AbstractMdxObject) ? ((AbstractMdxObject) obj).getEqualityDelegate()
                    : null;
            if (null != equalityDelegate || null != testObjectEqualityDelegate) {
                return null != equalityDelegate && null != testObjectEqualityDelegate
                        && equalityDelegate.equals(testObjectEqualityDelegate);
            }
            // The argument must be an instance of this class's principal element class; ID getters
            // are then looked up on each concrete class separately.
            final Class<MdxObject> principalElementClass = AbstractMdxResolver.findPrincipalElementClass(getClass());
            if (principalElementClass.isInstance(obj)) {
                final Method getterA = ProxyMdxObject.idFeatureGetter(getClass());
                final Method getterB = ProxyMdxObject.idFeatureGetter(obj.getClass());
                if (getterA != null && getterB != null) {
                    // The ID getters take no arguments.
                    final Object[] params = new Object[0];
                    try {
                        final Object thisValue = getterA.invoke(this, params);
                        final Object otherValue = getterB.invoke(obj, params);
                        return ProxyMdxObject.equalsID(thisValue, otherValue);
                    } catch (final IllegalAccessException e) {
                        LOG.error("Unable to perform equls on ID feature", e);
                    } catch (final IllegalArgumentException e) {
                        LOG.error("Unable to perform equls on ID feature", e);
                    } catch (final InvocationTargetException e) {
                        LOG.error("Unable to perform equls on ID feature", e);
                    }
                }
            }
        }
        // Object.equals is identity, already ruled out above, so reaching here yields false.
        return super.equals(obj);
    }
}
