package com.melbevan.etis.runtime.apps.otx.utils.types.runtime;

/**
 * How the component indictment screen lets the user indict: one component or several.
 */
public enum IndictmentType {
    SINGLE,
    MULTIPLE
}
