/*
 * Holds one public, non-final static int that any code can read or reassign.
 */
package app.core;

public abstract class ResourceIdHolder {
	public static int resourceId = 2131034112;
}
