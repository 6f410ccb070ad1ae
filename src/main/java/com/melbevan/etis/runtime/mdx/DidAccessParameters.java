/*
 * Groups how a DID may be accessed: readable, writeable, periodic and scalable are single
 * elements, while controllable is a list, so several control definitions can apply to one DID.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element DidAccessParameters, as read from an ECU's MDX description.
 */
public interface DidAccessParameters extends MdxObject {

    ReadableType getReadable();

    void setReadable(ReadableType readable);

    Writeable getWriteable();

    void setWriteable(Writeable writeable);

    Periodic getPeriodic();

    void setPeriodic(Periodic periodic);

    List<Controllable> getControllable();

    void setControllable(List<Controllable> controllable);

    Scalable getScalable();

    void setScalable(Scalable scalable);
}
