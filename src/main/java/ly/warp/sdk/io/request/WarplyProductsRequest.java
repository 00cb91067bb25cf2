/*
 * Builds the body and cache key for fetching all products in multilingual form. toJson sends the
 * fixed action, the device language and the merchant id, plus a nested filters object carrying the
 * category chosen with setProductFilter. The cache interval lives beside the body and is not
 * serialized. Equality, hashCode and getSignature look only at the filter map, so the chosen
 * category does not change the cache key.
 */
package ly.warp.sdk.io.request;

import android.text.TextUtils;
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

public class WarplyProductsRequest {
	
	private final String KEY_ACTION = "action";
	private final String KEY_MERCHANT_ID = "merchant_id";
	private final String KEY_LANGUAGE = "language";
	private final String KEY_FILTERS = "filters";
	private final String KEY_CATEGORY_NAME = "category_name";
	
	private final String KEY_ACTION_VALUE = "get_all_multilingual";
	
	private HashMap<String, String> mFilters;
	private long mCacheUpdateInterval = 0;
	
	/**
	 * Category name for the nested filter; empty by default, which serializes as JSON null.
	 */
	private String mProductsCategory = "";
	
	public WarplyProductsRequest() {
		super();
		mFilters = new HashMap<String, String>();
	}
	
	/**
	 * The product category is not copied, so a copy starts with the empty category; mFilters
	 * becomes the same map instance as the source's.
	 */
	public WarplyProductsRequest(final WarplyProductsRequest other) {
		super();
		if (other != null) {
			mFilters = other.mFilters;
			mCacheUpdateInterval = other.mCacheUpdateInterval;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		boolean retVal = false;
		if (o instanceof WarplyProductsRequest) {
			final WarplyProductsRequest that = (WarplyProductsRequest) o;
			retVal = that == this || mFilters == that.mFilters;
			// Content comparison of the maps, reached when the references differ.
			retVal = retVal || mFilters != null && mFilters.equals(that.mFilters);
		}
		return retVal;
	}
	
	@Override
	public int hashCode() {
		return mFilters.hashCode();
	}
	
	/**
	 * Sets the value written under filters.category_name; passing null or an empty string sends
	 * JSON null.
	 */
	public WarplyProductsRequest setProductFilter(final String productCategory) {
		mProductsCategory = productCategory;
		return this;
	}
	
	public long getCacheUpdateInterval() {
		return mCacheUpdateInterval;
	}

	public WarplyProductsRequest setCacheUpdateInterval(final long cacheUpdateInterval) {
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
	 * Turning the cache on keeps any positive interval and fills in 600000 only when it is zero;
	 * turning it off discards the interval, so a later true gives the default rather than the old
	 * value.
	 */
	public WarplyProductsRequest setUseCache(final boolean useCache) {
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
			bodyJsonObject.putOpt(KEY_LANGUAGE, WarplyProperty.getLanguage(Warply.getWarplyContext()));
			// Language and merchant id both go through putOpt, so either key is omitted if its
			// lookup returns null.
			bodyJsonObject.putOpt(KEY_MERCHANT_ID, WarplyProperty.getMerchantId(Warply.getWarplyContext()));
			
			final JSONObject filtersJson = new JSONObject();
			// The category key is present inside filters either as text or as JSON null, so the
			// filters object is never empty.
			filtersJson.put(KEY_CATEGORY_NAME, TextUtils.isEmpty(mProductsCategory) ? JSONObject.NULL : mProductsCategory);
			
			bodyJsonObject.put(KEY_FILTERS, filtersJson);
		} catch (JSONException e) {
			if (WarpConstants.DEBUG) {
				e.printStackTrace();
			}
		}
		return bodyJsonObject;
	}
	
	public String getSignature() {
		// No filters means every products request shares the fixed default key; with filters, only
		// the map's hash code feeds SHA-256 before Base64 encoding.
		String signature = mFilters != null && mFilters.size() > 0 ? String.valueOf(mFilters.hashCode()) : "default_products_request";
		
		try {
			final byte[] hash = MessageDigest.getInstance("SHA-256").digest(signature.getBytes("UTF-8"));
			signature = Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (NullPointerException | NoSuchAlgorithmException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return signature;
	}
}
