package com.melbevan.etis.jaxb.beans;

import java.io.Serializable;

/**
 * Marks a bean of the generated feedback model that is stored in a session's feedback as the
 * value of a JAXB element.
 */
public interface JAXBSerialisable extends Serializable {
}
