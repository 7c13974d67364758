package vn.syvira.tevi;

/**
 * Wrapper class for {@code AndroidManifest.xml} resource names.
 */
public final class Manifest {

	public static final class permission {

		/**
		 * Full permission name; compare it as an exact string.
		 */
		public static final String C2D_MESSAGE = "com.nct.tevi.permission.C2D_MESSAGE";
	}
}
