package com.melbevan.etis.runtime.mdx;

/**
 * Thrown when a setter is called on an MDX object that has been made immutable.
 */
public class ImmutableMdxException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ImmutableMdxException() {
        super("The MDX object is immutable");
    }
}
