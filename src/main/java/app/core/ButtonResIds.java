/*
 * Six public static int ids, kept as mutable fields rather than constants.
 */
package app.core;

public abstract class ButtonResIds {
    public static int firstId = 2131296667;
    public static int secondId = 2131296930;
    public static int thirdId = 2131296977;
    public static int fourthId = 2131296978;
    public static int fifthId = 2131297020;
    public static int sixthId = 2131297059;
}
