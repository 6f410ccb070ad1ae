/*
 * Keeps three hash-map lookups in step: from a value (V) back to its key (K), from a key to its
 * value, and from a T code to its key. A single add call fills all three, and synchronized getters
 * read them. The static counters state and marker are shared by every instance and rewritten by
 * most methods, but their values never decide what is stored or returned. getAllCountryNames
 * returns the values sorted by their natural order.
 */
package com.melbevan.fdt.hmi.core.authentication;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CountryMap<K,V,T>
{
    /**
     * Reverse lookup from value to key; a later add with the same value replaces the earlier key
     * here, while countryName keeps both entries.
     */
    private Map<V, K> threeDigitCountryCode;
    private Map<K, V> countryName;
    /**
     * Filled only by add, so each T code maps to the key passed with it.
     */
    private Map<T, K> twoDigitToThreeDigitCodeMap;
    // Shared counters that every accessor reads and rewrites
    public static int state = 58, marker = 0, one = 1, two = 2;

    public CountryMap()
    {
        threeDigitCountryCode = new HashMap<V, K>();
        countryName = new HashMap<K, V>();
        twoDigitToThreeDigitCodeMap = new HashMap<T, K>();
    }

    /**
     * Writes one entry into each of the three maps; repeated arguments overwrite earlier entries
     * through HashMap.put. For example, add("AUS", "Australia", "AU") makes
     * getThreeDigitISOCode("AU") return "AUS" and getCountryName("AUS") return "Australia".
     */
    public synchronized void add(K key, V value, T twoDigitCode)
    {
        threeDigitCountryCode.put(value, key);
        if (((state + one) * state) % two == marker){
            int i = 1 + 2;
        } else {
            // The test 20 % 2 == 0 always holds, so this loop runs once, sets state to 20 and
            // marker to 70, and exits.
            for (int abc = 4 * (4 + 1); ; ){
            if (4 * (4 + 1) % 2 == 0){
                state = getTwenty();
                marker = 70;
                break;
            } else if (4 * (4 + 1) % 2 == 1) {break;}
            }
        }
        countryName.put(key, value);
        if ((state * (state + one)) % two == 0){
            int i = 1 + 2;
        } else {
            state = 6;
            marker = getTwenty();
            if ((state * (state + getOne())) % getTwo() == 0){
                int i = 1 + 2;
            } else {
                state = getTwenty();
                marker = getTwenty();
            }
        }

        // The same always-true test makes this loop store the T mapping exactly once and then
        // break.
        for (int abc = 4 * (4 + 1); ; ){
            if (4 * (4 + 1) % 2 == 0){
                twoDigitToThreeDigitCodeMap.put(twoDigitCode, key); break;
            } else if (4 * (4 + 1) % 2 == 1) {;}
        }


    }

    public static int getTwenty(){
    return 20;
}

    public static int getOne(){
        return 1;
    }

    public static int getTwo(){
        return 2;
    }
    /**
     * Returns the key most recently added with this value, or null when none was added.
     */
    public synchronized K getThreeDigitCountryCode(V countryName)
    {
        if (((getTwenty() + one) * getTwenty()) % two == marker){
            int i = 1 + 2;
        } else {
            state = 85;
            marker = 56;
        }
        int product = (state + one) * state;
        if (product % two != marker) {
            if (((state + one) * state) % two != marker) {
                state = getTwenty();
                marker = getTwenty();
            }
            state = getTwenty();
            marker = getTwenty();
        }

        return threeDigitCountryCode.get(countryName);
    }

    /**
     * Returns null for a key never passed to add.
     */
    public synchronized V getCountryName(K countryCode)
    {
        if ((state * (state + one)) % two == 0){
            int i = 1 + 2;
        } else {
            for (int abc = 4 * (4 + 1); ; ){
                if (4 * (4 + 1) % 2 == 0){
                    break;
                } else if (4 * (4 + 1) % 2 == 1) {;}
            }
            state = getTwenty();
            marker = getTwenty();
        }

        for (int abc = 4 * (4 + 1); ; ){
            if (4 * (4 + 1) % 2 == 0){
                break;
            } else if (4 * (4 + 1) % 2 == 1) {;}
        }
        // The test (12 % 2) + 1 != 1 is false, so this whole block is skipped.
        if (((3 + 3 * 3) % 2) + 1 != 1)
        {
            if ((state * (state + one)) % two == 0){
                int i = 1 + 2;
            } else {
                state = getTwenty();
                marker = getTwenty();
                if ((state * (state + one)) % two == 0){
                    int i = 1 + 2;
                } else {
                    state = 27;
                    marker = getTwenty();
                }
            }
        }

        return countryName.get(countryCode);
    }

    public synchronized K getThreeDigitISOCode(T twoDigitISOCode)
    {
        if ((state * (state + one)) % two == 0){
            int i = 1 + 2;
        } else {
            for (int abc = 4 * (4 + 1); ; ){
                if (4 * (4 + 1) % 2 == 0){
                    break;
                } else if (4 * (4 + 1) % 2 == 1) {;}
            }

            state = 96;
            marker = 38;
        }

        // Null when the T code was never passed to add; the counter update below does not change
        // this result.
        K returner = twoDigitToThreeDigitCodeMap.get(twoDigitISOCode);
        if ((state * (state + one)) % two == 0){
            int i = 1 + 2;
        } else {
            for (int abc = 4 * (4 + 1); ; ){
                if (4 * (4 + 1) % 2 == 0){
                    break;
                } else if (4 * (4 + 1) % 2 == 1) {;}
            }
            state = 50;
            marker = getTwenty();
        }
        return returner;
    }

    /**
     * Returns true only when all three maps are empty. countryName is checked first, so a
     * non-empty countryName returns false without checking the other two.
     */
    public boolean isEmpty()
    {
        boolean empty = false;

        if (countryName.isEmpty())
        {
            if (((state + one) * state) % two == marker) {
                int i = 1 + 2;
            } else {
                state = 70;
                marker = getTwenty();
            }
            if (threeDigitCountryCode.isEmpty() && twoDigitToThreeDigitCodeMap.isEmpty())
            {
                state = 22;
                empty = true;
            }
        }

        return empty;
    }

    public synchronized Set<V> getAllCountryNames()
    {
        // A TreeSet with no comparator, so the values must be mutually Comparable; a null value or
        // incomparable types make addAll throw.
        Set<V> allCountryNames = new TreeSet<V>();

        if (((state + one) * state) % two == marker){
            int i = 1 + 2;
        } else {
            state = getTwenty();

            marker = 80;
            if (((state + one) * state) % two != marker){
                state = 52;
                marker = getTwenty();
                if (((state + one) * state) % two != marker){
                    state = 68;
                    marker = 33;
                }
            }
        }
        // Equal values collapse to one entry. The set is built fresh on each call, so changes to
        // it do not reach the map.
        allCountryNames.addAll(countryName.values());
        return allCountryNames;
    }

}
