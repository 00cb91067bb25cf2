package ly.warp.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the values that the app sets as meta-data on the application element of its own
 * AndroidManifest.xml.
 */
public class WarplyProperty {

	private static final String KEY_LANGUAGE = "ly.warp.sdk.language";
	private static final String KEY_MERCHANT_ID = "ly.warp.sdk.merchant_id";

	public static String getLanguage(final Context context) {
		return getMetaData(context, KEY_LANGUAGE);
	}

	public static String getMerchantId(final Context context) {
		return getMetaData(context, KEY_MERCHANT_ID);
	}

	/**
	 * Returns null where the key is absent. A value made of digits is stored by Android as a
	 * number, so it is read as an object and turned into a string.
	 */
	private static String getMetaData(final Context context, final String key) {
		try {
			final Bundle metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			final Object value = metaData != null ? metaData.get(key) : null;
			return value != null ? String.valueOf(value) : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
