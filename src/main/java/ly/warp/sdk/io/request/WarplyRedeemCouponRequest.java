/*
 * Builds the body for a coupon purchase paid in virtual currency: toJson combines a fixed action
 * and cause with the merchant id and the product id and uuid given through setSku and setUuid. The
 * class also carries the same cache interval settings and filter-based signature as the other
 * request builders, though nothing in the body depends on them. Equality and hashing use only the
 * filter map, so two requests for different products compare equal.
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

public class WarplyRedeemCouponRequest {
	
	private final String KEY_ACTION = "action";
	private final String KEY_ACTION_VALUE = "vcurrency_purchase";
	private final String KEY_MERCHANT_ID = "merchant_id";
	private final String KEY_PRODUCT_ID = "product_id";
	private final String KEY_PRODUCT_UUID = "product_uuid";
	private final String KEY_CAUSE = "cause";
	/**
	 * Fixed cause value sent with every purchase body.
	 */
	private final String KEY_CAUSE_VALUE = "coupon";
	
	private HashMap<String, String> mFilters;
	private long mCacheUpdateInterval = 0;
	
	/**
	 * Product id and uuid default to empty strings, which are sent as empty text rather than left
	 * out.
	 */
	private String mId = "";
	private String mUuid = "";
	
	public WarplyRedeemCouponRequest() {
		super();
		mFilters = new HashMap<String, String>();
	}
	
	/**
	 * Product id and uuid are not copied, so a copy sends empty strings for both until the setters
	 * run again.
	 */
	public WarplyRedeemCouponRequest(final WarplyRedeemCouponRequest other) {
		super();
		if (other != null) {
			mFilters = other.mFilters;
			mCacheUpdateInterval = other.mCacheUpdateInterval;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		boolean retVal = false;
		if (o instanceof WarplyRedeemCouponRequest) {
			final WarplyRedeemCouponRequest that = (WarplyRedeemCouponRequest) o;
			retVal = that == this || mFilters == that.mFilters;
			retVal = retVal || mFilters != null && mFilters.equals(that.mFilters);
		}
		return retVal;
	}
	
	@Override
	public int hashCode() {
		return mFilters.hashCode();
	}
	
	/**
	 * The sku becomes the product_id field; null makes toJson leave that key out.
	 */
	public WarplyRedeemCouponRequest setSku(final String sku) {
		mId = sku;
		return this;
	}
	
	/**
	 * The uuid becomes product_uuid, with the same null handling as the sku.
	 */
	public WarplyRedeemCouponRequest setUuid(final String uuid) {
		mUuid = uuid;
		return this;
	}
	
	public long getCacheUpdateInterval() {
		return mCacheUpdateInterval;
	}

	/**
	 * Negative input is stored as 0, which turns caching off.
	 */
	public WarplyRedeemCouponRequest setCacheUpdateInterval(final long cacheUpdateInterval) {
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
	 * Only a zero interval is replaced by the default when enabling; disabling resets it to zero.
	 */
	public WarplyRedeemCouponRequest setUseCache(final boolean useCache) {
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
			bodyJsonObject.putOpt(KEY_MERCHANT_ID, WarplyProperty.getMerchantId(Warply.getWarplyContext()));
			// Empty ids are not turned into JSON null here; only a Java null is skipped by putOpt.
			bodyJsonObject.putOpt(KEY_PRODUCT_ID, mId);
			bodyJsonObject.putOpt(KEY_PRODUCT_UUID, mUuid);
			bodyJsonObject.putOpt(KEY_CAUSE, KEY_CAUSE_VALUE);
		} catch (JSONException e) {
			if (WarpConstants.DEBUG) {
				e.printStackTrace();
			}
		}
		return bodyJsonObject;
	}
	
	public String getSignature() {
		// Without filters the fixed default text is hashed, so every coupon request shares one
		// key; if SHA-256 or UTF-8 is unavailable, that text itself is returned.
		String signature = mFilters != null && mFilters.size() > 0 ? String.valueOf(mFilters.hashCode()) : "default_redeem_coupon_request";
		
		try {
			final byte[] hash = MessageDigest.getInstance("SHA-256").digest(signature.getBytes("UTF-8"));
			signature = Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (NullPointerException | NoSuchAlgorithmException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return signature;
	}
}
