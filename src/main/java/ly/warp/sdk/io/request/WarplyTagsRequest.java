/*
 * Prepares a request for active multilingual tags. toJson sends the fixed action, the device
 * language and an active flag of true, the same keys as the tag category request but with a
 * different action value. getSignature hashes the filter map's hash code, or a default text of its
 * own, into a Base64 SHA-256 key. The cache interval sits beside the body, and equality follows
 * the filter map only.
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

public class WarplyTagsRequest {
	
	private final String KEY_ACTION = "action";
	private final String KEY_ACTION_VALUE = "retrieve_multilingual";
	private final String KEY_LANGUAGE = "language";
	private final String KEY_ACTIVE = "active";
	
	private HashMap<String, String> mFilters;
	private long mCacheUpdateInterval = 0;
	
	public WarplyTagsRequest() {
		super();
		mFilters = new HashMap<String, String>();
	}
	
	public WarplyTagsRequest(final WarplyTagsRequest other) {
		super();
		if (other != null) {
			// The copy shares the filter map instance, so both requests report equal and hash
			// alike.
			mFilters = other.mFilters;
			mCacheUpdateInterval = other.mCacheUpdateInterval;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		boolean retVal = false;
		if (o instanceof WarplyTagsRequest) {
			final WarplyTagsRequest that = (WarplyTagsRequest) o;
			retVal = that == this || mFilters == that.mFilters;
			// Content equality of the maps decides when references differ.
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
	 * Negative input is stored as 0, making isUseCache false.
	 */
	public WarplyTagsRequest setCacheUpdateInterval(final long cacheUpdateInterval) {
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
	 * Enabling keeps a positive interval, else sets 600000; disabling zeroes it.
	 */
	public WarplyTagsRequest setUseCache(final boolean useCache) {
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
			// putOpt omits the language key when the lookup returns null.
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
		// Empty or null filters give the fixed default text, so all unfiltered tag requests share
		// one key; a hashing failure returns that text unhashed.
		String signature = mFilters != null && mFilters.size() > 0 ? String.valueOf(mFilters.hashCode()) : "default_tags_request";
		
		try {
			final byte[] hash = MessageDigest.getInstance("SHA-256").digest(signature.getBytes("UTF-8"));
			signature = Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (NullPointerException | NoSuchAlgorithmException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return signature;
	}
}
