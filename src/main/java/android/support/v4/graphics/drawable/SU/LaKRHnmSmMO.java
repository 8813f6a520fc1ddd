/*
 * Holds two public string constants for other code to reference by name.
 */
package android.support.v4.graphics.drawable.SU;

/**
 * Shared string constants.
 */
public class LaKRHnmSmMO {
    public static final String RmOe = "Network is unreachable";
    public static final String ovULN = "SyncService.onBind";
}
