package com.melbevan.fdt.hmi.core.variables;

import com.melbevan.otx.services.vehicle.model.RangeLimitsType;

public class RangeLimitsHelper {
    
    /**
     * 
     * Returns true if specified value is in the trigger range specified by range type and limit values. Otherwise
     * false is returned.
     * 
     * @param type
     *            type of triggering range from OTX
     * @param upperLimitValue
     *            Upper limit value
     * @param lowerLimitValue
     *            Lower limit value
     * @param value
     *            value of variable being monitored
     * @return true if specified value is in the trigger range specified by range type and limit values. Otherwise
     *         false is returned.
     */
    public static boolean isInTriggerRange(RangeLimitsType type, double upperLimitValue, double lowerLimitValue,
            double value) {
        // Switching on a null type throws NullPointerException, so callers check for null first.
        // UPPER, LOWER and INSIDE include their limits, while OUTSIDE excludes them. With lower 2
        // and upper 5, INSIDE is true for 2 through 5, and OUTSIDE only below 2 or above 5.
        boolean inRange = false;
        switch (type) {
        case UPPER:
            if (value >= upperLimitValue) {
                inRange = true;
            }
            break;
        case LOWER:
            if (value <= lowerLimitValue) {
                inRange = true;
            }
            break;
        case INSIDE:
            if ((value >= lowerLimitValue) && (value <= upperLimitValue)) {
                inRange = true;
            }
            break;
        case OUTSIDE:
            if ((value < lowerLimitValue) || (value > upperLimitValue)) {
                inRange = true;
            }
            break;
        default:
            break;
        }

        return inRange;
    }

    /**
     * Returns false if specified value is in the trigger range specified by range type and limit values. Otherwise
     * true is returned.
     * 
     * @param type
     *            type of triggering range from OTX
     * @param upperLimitValue
     *            Upper limit value
     * @param lowerLimitValue
     *            Lower limit value
     * @param value
     *            value of variable being monitored
     * @return false if specified value is in the trigger range specified by range type and limit values. Otherwise
     *         true is returned.
     */
    public static boolean isInTriggerRange(RangeLimitsType type, int upperLimitValue, int lowerLimitValue, double value) {
        // Inverted sense: the result starts true and is cleared when the value meets the
        // condition. Limits are treated differently from the double overload. With upper 10, UPPER
        // gives true at 10 and false at 11, and INSIDE is false only strictly between the limits.
        boolean inRange = true;
        switch (type) {
        case UPPER:
            if (value > upperLimitValue) {
                inRange = false;
            }
            break;
        case LOWER:
            if (value <= lowerLimitValue) {
                inRange = false;
            }
            break;
        case INSIDE:
            if ((value > lowerLimitValue) && (value < upperLimitValue)) {
                inRange = false;
            }
            break;
        case OUTSIDE:
            if ((value < lowerLimitValue) || (value > upperLimitValue)) {
                inRange = false;
            }
            break;
        default:
            break;
        }

        return inRange;
    }
}
