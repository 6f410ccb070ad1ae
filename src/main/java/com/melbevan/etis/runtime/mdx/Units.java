package com.melbevan.etis.runtime.mdx;

/**
 * Engineering units of a numeric value in an MDX description; each has the literal that the MDX
 * text uses.
 */
public enum Units {
    AMPERE("A"),
    VOLT("V"),
    OHM("Ohm"),
    KPA("kPa"),
    DEG_C("degC"),
    RPM("rpm"),
    KM_PER_HOUR("km/h"),
    PERCENT("%"),
    SECOND("s"),
    MILLISECOND("ms"),
    HERTZ("Hz"),
    DEGREE("deg");

    private final String literal;

    Units(final String literal) {
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }

    public String getName() {
        return name();
    }

    /**
     * @return the unit whose literal or name is the given text, or null when there is none
     */
    public static Units get(final String literalOrName) {
        for (final Units units : values()) {
            if (units.literal.equals(literalOrName) || units.name().equals(literalOrName)) {
                return units;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return literal;
    }
}
