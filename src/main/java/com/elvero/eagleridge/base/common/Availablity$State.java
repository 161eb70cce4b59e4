package com.elvero.eagleridge.base.common;

/**
 * State passed into BaseDataObject and Dataunit constructors.
 */
public enum Availablity$State {
    Available,
    Unavailable,
    Completed

}
