/*
 * Holds five mutable static int fields set to fixed literal identifier values.
 */
package app.core;

public abstract class StringIds3 {
    public static int stringIdA = 2131886242;
    public static int stringIdB = 2131886279;
    public static int stringIdC = 2131886851;
    public static int stringIdD = 2131886882;
    public static int stringIdE = 2131886959;
}
