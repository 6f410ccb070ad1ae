package com.melbevan.etis.runtime.vci.j2534.api.service.params;

/**
 * A set of pass-thru message flags of one kind.
 *
 * @param <E> the flag type
 */
public class FlagSet<E extends Enum<E>> {
}
