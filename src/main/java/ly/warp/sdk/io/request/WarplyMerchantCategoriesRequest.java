/*
 * Describes a request for merchant categories: toJson produces a body holding only the fixed
 * action and the device language, and getSignature turns the filter map into a SHA-256, Base64
 * cache key. A cache interval is kept beside the body and is changed through
 * setCacheUpdateInterval and setUseCache. Equality, hashCode and the signature depend on the
 * filter map only.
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

public class WarplyMerchantCategoriesRequest {
	
	private final String KEY_ACTION = "action";
	private final String KEY_ACTION_VALUE = "retrieve_categories";
	private final String KEY_LANGUAGE = "language";
	
	private HashMap<String, String> mFilters;
	private long mCacheUpdateInterval = 0;
	
	public WarplyMerchantCategoriesRequest() {
		super();
		mFilters = new HashMap<String, String>();
	}
	
	public WarplyMerchantCategoriesRequest(final WarplyMerchantCategoriesRequest other) {
		super();
		if (other != null) {
			// The copy shares the same filter map object, so changes made through one request show
			// in the other; a null source leaves mFilters null.
			mFilters = other.mFilters;
			mCacheUpdateInterval = other.mCacheUpdateInterval;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		boolean retVal = false;
		if (o instanceof WarplyMerchantCategoriesRequest) {
			final WarplyMerchantCategoriesRequest that = (WarplyMerchantCategoriesRequest) o;
			retVal = that == this || mFilters == that.mFilters;
			// Falls back to content equality when the two maps are different objects.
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
	 * Negative values are clamped, e.g. -1000 stores 0 and isUseCache then reports false.
	 */
	public WarplyMerchantCategoriesRequest setCacheUpdateInterval(final long cacheUpdateInterval) {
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
	 * Turning the cache off discards the interval, so a later call with true restores 600000
	 * rather than the earlier value.
	 */
	public WarplyMerchantCategoriesRequest setUseCache(final boolean useCache) {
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
			// putOpt leaves the language key out when the lookup gives null.
			bodyJsonObject.putOpt(KEY_LANGUAGE, WarplyProperty.getLanguage(Warply.getWarplyContext()));
		} catch (JSONException e) {
			if (WarpConstants.DEBUG) {
				e.printStackTrace();
			}
		}
		return bodyJsonObject;
	}
	
	public String getSignature() {
		// Without filters the key is the same for every instance of this class; the default text
		// differs from the other request classes, so their default keys differ.
		String signature = mFilters != null && mFilters.size() > 0 ? String.valueOf(mFilters.hashCode()) : "default_shopcategories_request";
		
		try {
			final byte[] hash = MessageDigest.getInstance("SHA-256").digest(signature.getBytes("UTF-8"));
			// If hashing fails, the plain default or hash-code text is returned unhashed.
			signature = Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (NullPointerException | NoSuchAlgorithmException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return signature;
	}
}
