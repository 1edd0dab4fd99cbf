/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant inside a nested
 * permission class.
 */
package com.cysalia.musicfree;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.cysalia.musicfree.permission.C2D_MESSAGE";
	}

}
