/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package ch.app.fxgirl;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE="ch.app.fxgirl.permission.C2D_MESSAGE";
	}

}
