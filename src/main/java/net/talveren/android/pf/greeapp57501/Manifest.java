/*
 * Holds the C2D_MESSAGE permission name as a constant for code in this package.
 */
package net.talveren.android.pf.greeapp57501;

public final class Manifest {
public static final class permission {
	public static final String C2D_MESSAGE = "net.talveren.platformsample.permission.C2D_MESSAGE";
}
}
