/*
 * Holds one public log template whose three {} placeholders are filled in order.
 */
package com.google.firebase.events.messages;

/**
 * Shared string constants.
 */
public class ysPTJxYG {
    public static final String qpZUsLwSPdVvGOF = "Refreshing folder cache of {}: root={}, folder={}";
}
