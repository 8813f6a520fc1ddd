/*
 * Holds one public string constant, a single lowercase key-like word.
 */
package com.google.firebase.internal.kyo;

/**
 * Shared string constants.
 */
public class LJLklUFEjvGrZ {
    public static final String derubLopN = "mode";
}
