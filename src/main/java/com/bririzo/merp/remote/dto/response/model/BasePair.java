/*
 * Holds two values of independent types in public, mutable slots and gives the pair value
 * semantics. equals and hashCode both compare the two slots, treating null as an ordinary value,
 * and toString prints both.
 */
package com.bririzo.merp.remote.dto.response.model;

import java.io.Serializable;

/**
 * Generic pair class.
 */
public class BasePair<T, K> implements Serializable {

    public T mFirst;

    public K mSecond;

// --------------------------- CONSTRUCTORS ---------------------------

    public BasePair() {
        super();
    }

    public BasePair(T valueLeft, K valueRight) {
        this.mFirst = valueLeft;
        this.mSecond = valueRight;
    }

// --------------------------- METHODS ---------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass check means a subclass instance never equals a plain BasePair, even when
        // both values match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BasePair pair = (BasePair) o;

        if (mFirst != null ? !mFirst.equals(pair.mFirst) : pair.mFirst != null) {
            return false;
        }
        if (mSecond != null ? !mSecond.equals(pair.mSecond) : pair.mSecond != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = mFirst != null ? mFirst.hashCode() : 0;
        // Mixes the two hashes with the 31 multiplier, so swapped values usually hash differently;
        // a null slot contributes 0.
        result = 31 * result + (mSecond != null ? mSecond.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BasePair(" + mFirst + ", " + mSecond + ")";
    }
}
