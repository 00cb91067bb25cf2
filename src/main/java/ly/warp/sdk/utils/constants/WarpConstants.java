package ly.warp.sdk.utils.constants;

public class WarpConstants {

	/**
	 * When true, the request classes print the exceptions that they catch.
	 */
	public static final boolean DEBUG = false;
}
