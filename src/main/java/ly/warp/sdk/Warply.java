package ly.warp.sdk;

import android.content.Context;

/**
 * The library's entry point: the app hands it its Context once, through init, before it builds
 * any request.
 */
public class Warply {

	private static Context mContext;

	/**
	 * Keeps the application context, so that no activity is held.
	 */
	public static void init(final Context context) {
		mContext = context.getApplicationContext();
	}

	public static Context getWarplyContext() {
		return mContext;
	}
}
