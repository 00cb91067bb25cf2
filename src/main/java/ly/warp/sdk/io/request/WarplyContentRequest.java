/*
 * Builds the body and cache key for a multilingual content retrieval call. toJson assembles a JSON
 * object with a fixed action, an active flag, the device language, an optional category and an
 * optional tag list, and the category and tags are set through chained setters before it runs.
 * getSignature derives a SHA-256, Base64 cache key from the filter map. The cache interval is held
 * beside the body and never enters the JSON. Equality and hashing depend on the filter map alone,
 * so two requests with different categories or tags still compare equal.
 */
package ly.warp.sdk.io.request;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarplyProperty;
import ly.warp.sdk.utils.constants.WarpConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarplyContentRequest {
	
	private final String KEY_ACTION = "action";
	private final String KEY_ACTION_VALUE = "retrieve_multilingual";
	private final String KEY_ACTIVE = "active";
	private final String KEY_LANGUAGE = "language";
	private final String KEY_CATEGORY = "category";
	private final String KEY_TAGS = "tags";
	
	/**
	 * Filter map that alone drives equals, hashCode and getSignature; it starts empty, and the
	 * copy constructor shares the same map instance rather than copying it.
	 */
	private HashMap<String, String> mFilters;
	/**
	 * Cache lifetime in milliseconds; zero means caching is off, and the setters keep it from
	 * going negative.
	 */
	private long mCacheUpdateInterval = 0;
	
	private String mContentCategory = "";
	private ArrayList<String> mTags = new ArrayList<String>();
	
	public WarplyContentRequest() {
		super();
		mFilters = new HashMap<String, String>();
	}
	
	/**
	 * Category and tags are not carried over, so a copy sends JSON null for both in toJson; when
	 * other is null, mFilters stays null.
	 */
	public WarplyContentRequest(final WarplyContentRequest other) {
		super();
		if (other != null) {
			mFilters = other.mFilters;
			mCacheUpdateInterval = other.mCacheUpdateInterval;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		boolean retVal = false;
		if (o instanceof WarplyContentRequest) {
			final WarplyContentRequest that = (WarplyContentRequest) o;
			// Two null maps also match here, because the reference test is true for them.
			retVal = that == this || mFilters == that.mFilters;
			retVal = retVal || mFilters != null && mFilters.equals(that.mFilters);
		}
		return retVal;
	}
	
	@Override
	public int hashCode() {
		return mFilters.hashCode();
	}
	
	public WarplyContentRequest setContentCategory(final String contentCategory) {
		mContentCategory = contentCategory;
		return this;
	}
	
	public WarplyContentRequest setTags(final ArrayList<String> tags) {
		mTags = tags;
		return this;
	}

	public long getCacheUpdateInterval() {
		return mCacheUpdateInterval;
	}

	public WarplyContentRequest setCacheUpdateInterval(final long cacheUpdateInterval) {
		mCacheUpdateInterval = cacheUpdateInterval;
		if (mCacheUpdateInterval < 0) {
			mCacheUpdateInterval = 0;
		}
		return this;
	}

	public boolean isUseCache() {
		return mCacheUpdateInterval > 0;
	}

	public WarplyContentRequest setUseCache(final boolean useCache) {
		// A positive interval set earlier is kept and only zero is replaced, e.g. 0 becomes 600000
		// while 30000 stays 30000.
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
			bodyJsonObject.putOpt(KEY_ACTIVE, true);
			bodyJsonObject.putOpt(KEY_LANGUAGE, WarplyProperty.getLanguage(Warply.getWarplyContext()));
			// An empty or null category is written as an explicit JSON null so the key is still
			// present; putOpt skips only Java null values, which would drop the language key if
			// the lookup returned null.
			bodyJsonObject.putOpt(KEY_CATEGORY, TextUtils.isEmpty(mContentCategory) ? JSONObject.NULL : mContentCategory);
			final JSONArray jsArray = new JSONArray(mTags);
			// A tag list with no entries becomes JSON null rather than an empty array.
			bodyJsonObject.putOpt(KEY_TAGS, jsArray.length() == 0 ? JSONObject.NULL : jsArray);
		} catch (JSONException e) {
			if (WarpConstants.DEBUG) {
				e.printStackTrace();
			}
		}
		return bodyJsonObject;
	}
	
	public String getSignature() {
		// A null or empty map yields the fixed default text, so all such requests share one cache
		// key; otherwise the map's hash code in decimal is what gets hashed.
		String signature = mFilters != null && mFilters.size() > 0 ? String.valueOf(mFilters.hashCode()) : "default_content_request";
		
		try {
			final byte[] hash = MessageDigest.getInstance("SHA-256").digest(signature.getBytes("UTF-8"));
			// The 32 digest bytes encode to a 44-character Base64 string with no line breaks; if
			// hashing fails, the unhashed text is returned instead.
			signature = Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (NullPointerException | NoSuchAlgorithmException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return signature;
	}
}
