/*
 * Holds one public log template whose single {} placeholder takes one argument.
 */
package com.fasterxml.jackson.core.io.pUQw;

/**
 * Shared string constants.
 */
public class dlLRTCpTpsRnFn {
    public static final String OApispuV = "Stop watching {}";
}
