/*
 * Prepares a request for the active multilingual tag categories: toJson emits the fixed action,
 * the device language and an active flag of true, and getSignature hashes either the filter map's
 * hash code or a fixed default into a Base64 SHA-256 key. The cache interval is stored alongside
 * and controlled by the two cache setters. Equality and hashCode follow the filter map only.
 */
package ly.warp.sdk.io.request;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarplyProperty;
import ly.warp.sdk.utils.constants.WarpConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class WarplyTagsCategoriesRequest {
	
	private final String KEY_ACTION = "action";
	private final String KEY_ACTION_VALUE = "retrieve_multilingual_categories";
	private final String KEY_LANGUAGE = "language";
	private final String KEY_ACTIVE = "active";
	
	private HashMap<String, String> mFilters;
	private long mCacheUpdateInterval = 0;
	
	public WarplyTagsCategoriesRequest() {
		super();
		mFilters = new HashMap<String, String>();
	}
	
	public WarplyTagsCategoriesRequest(final WarplyTagsCategoriesRequest other) {
		super();
		if (other != null) {
			// The map reference is shared with the source, and a null source leaves it null.
			mFilters = other.mFilters;
			mCacheUpdateInterval = other.mCacheUpdateInterval;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		boolean retVal = false;
		if (o instanceof WarplyTagsCategoriesRequest) {
			final WarplyTagsCategoriesRequest that = (WarplyTagsCategoriesRequest) o;
			retVal = that == this || mFilters == that.mFilters;
			// Equal map contents count as equal even when the instances differ.
			retVal = retVal || mFilters != null && mFilters.equals(that.mFilters);
		}
		return retVal;
	}
	
	@Override
	public int hashCode() {
		return mFilters.hashCode();
	}
	
	public long getCacheUpdateInterval() {
		return mCacheUpdateInterval;
	}

	/**
	 * Clamping keeps the interval at zero or above, e.g. -1 becomes 0.
	 */
	public WarplyTagsCategoriesRequest setCacheUpdateInterval(final long cacheUpdateInterval) {
		mCacheUpdateInterval = cacheUpdateInterval;
		if (mCacheUpdateInterval < 0) {
			mCacheUpdateInterval = 0;	
		}
		return this;
	}

	public boolean isUseCache() {
		return mCacheUpdateInterval > 0;
	}

	/**
	 * A positive interval survives enabling; zero becomes 600000.
	 */
	public WarplyTagsCategoriesRequest setUseCache(final boolean useCache) {
		if (useCache) {
			// default interval: 10 minutes
			mCacheUpdateInterval = mCacheUpdateInterval > 0 ? mCacheUpdateInterval : 600000L;
		} else {
			mCacheUpdateInterval = 0;
		}
		return this;
	}

	public JSONObject toJson() {
		JSONObject bodyJsonObject = new JSONObject();
		try {
			bodyJsonObject.putOpt(KEY_ACTION, KEY_ACTION_VALUE);
			// The language key is dropped by putOpt if the lookup yields null; action and active
			// are always written.
			bodyJsonObject.putOpt(KEY_LANGUAGE, WarplyProperty.getLanguage(Warply.getWarplyContext()));
			bodyJsonObject.putOpt(KEY_ACTIVE, true);
		} catch (JSONException e) {
			if (WarpConstants.DEBUG) {
				e.printStackTrace();
			}
		}
		return bodyJsonObject;
	}
	
	public String getSignature() {
		// The default text is specific to this class, so its key differs from the plain tag
		// request's default key.
		String signature = mFilters != null && mFilters.size() > 0 ? String.valueOf(mFilters.hashCode()) : "default_tagscategories_request";
		
		try {
			final byte[] hash = MessageDigest.getInstance("SHA-256").digest(signature.getBytes("UTF-8"));
			signature = Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (NullPointerException | NoSuchAlgorithmException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return signature;
	}
}
