/*
 * Declares a nested class holding one permission name string under C2D_MESSAGE.
 */
package com.qualavo.wordroid;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.ActressAlbum.permission.C2D_MESSAGE";
	}
}
