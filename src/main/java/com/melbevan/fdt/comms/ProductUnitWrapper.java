package com.melbevan.fdt.comms;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

import javax.measure.Dimension;
import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.UnitConverter;

import tec.units.ri.AbstractUnit;
import tec.units.ri.unit.ProductUnit;

/**
 * <p>
 * This class represents a product of {@link Unit units} by wrapping a
 * {@link ProductUnit}.
 */
@SuppressWarnings({"NullableProblems", "unused"})
public class ProductUnitWrapper<Q extends Quantity<Q>> extends AbstractUnit<Q> {


    /**
     * Holds the wrapped product unit.
     */
    @JsonIgnore
    private final ProductUnit<Q> productUnit;

    /**
     * No-argument constructor
     */
    @SuppressWarnings("unchecked")
    private ProductUnitWrapper() {
        // Leaves productUnit null. Every delegating method below then throws NullPointerException.
        this.productUnit = null;
    }

    /**
     * Creates a wrapper around the given product unit
     */
    public ProductUnitWrapper(ProductUnit<Q> productUnit) {
        // The unit is not checked for null.
        this.productUnit = productUnit;
    }

    public ProductUnit<Q> getProductUnit() {
        return productUnit;
    }


    /**
     * Returns the symbol for this product unit.
     *
     * @return the product unit's symbol/name.
     */
    public String getSymbol() {
        return getProductUnit().getSymbol();
    }

    /**
     * Compares this product unit against the specified object for strict equality.
     *
     * @param obj the object to compare for strict equality.
     */
    @Override
    public boolean equals(Object obj) {
        // Equality is the wrapped unit's equality, so two wrappers around equal units are equal.
        if (obj instanceof ProductUnitWrapper) {
            ProductUnitWrapper that = (ProductUnitWrapper) obj;
            return this.getProductUnit().equals(that.getProductUnit());
        }
        return false;
    }

    @Override
    public Map<? extends Unit<?>, Integer> getBaseUnits() {
        return getProductUnit().getBaseUnits();
    }

    @Override
    public Dimension getDimension() {
        return getProductUnit().getDimension();
    }

    @Override
    public UnitConverter getSystemConverter() {
        return getProductUnit().getSystemConverter();
    }

    @Override
    public int hashCode() {
        // Delegates like equals, so equal wrappers hash alike.
        return productUnit.hashCode();
    }

    /**
     * Returns the system unit equivalent to this product unit.
     */
    @Override
    protected AbstractUnit<Q> toSystemUnit() {
        // Delegates to the wrapped unit, so the system unit is the product unit's, not a wrapper.
        return productUnit.toSystemUnit();
    }

    /**
     * @see ProductUnitWrapper
     */
    public static final class Element {
        /**
         * The unit is raised to pow and the root taken, e.g. metre with pow 2 and root 1 for
         * square metres.
         */
        private Unit<?> unit;
        private int pow;
        private int root;

        /**
         * Leaves unit null and pow and root at 0.
         */
        private Element() {
        }

        public Element(Unit<?> unit, int pow, int root) {
            this.unit = unit;
            this.pow = pow;
            this.root = root;
        }

        public Unit<?> getUnit() {
            return unit;
        }

        public int getPow() {
            return pow;
        }

        public int getRoot() {
            return root;
        }
    }
}
