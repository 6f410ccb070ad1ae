package com.melbevan.etis.runtime.mdx.resolver;

import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;

/**
 * Thrown when an MDX object cannot be resolved or created.
 */
public class MdxResolutionException extends DiagnosticServerException {

    private static final long serialVersionUID = 1L;

    public MdxResolutionException(final String message) {
        super(message);
    }

    public MdxResolutionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
