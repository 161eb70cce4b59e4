/*
 * Enum with three availability states: available, unavailable, completed.
 */
package com.elvero.eagleridge.base.common;

public class Availablity {
    public enum State {
        Available,
        Unavailable,
        Completed

    }
}
