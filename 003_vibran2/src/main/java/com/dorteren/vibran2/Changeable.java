/*
 * Declares a single change-notification callback, changed(), for implementers.
 */
package com.dorteren.vibran2;

public interface Changeable {
    public void changed();
}
