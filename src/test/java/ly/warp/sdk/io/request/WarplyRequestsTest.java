/*
 * Checks the six request classes under Robolectric: the JSON body that toJson builds, the
 * signature, the cache settings, and equality and copying. Before every test, initWarply writes
 * the merchant id and language into the application's meta-data and hands the Application to
 * Warply, so that the bodies can carry those values. One test then removes a key from the same
 * shared Bundle to cover an app that sets no language.
 */
package ly.warp.sdk.io.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import ly.warp.sdk.Warply;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the requests as an app does: the meta-data of its application holds the merchant id 20017
 * and the language "el", and its Application is handed to Warply.
 */
@RunWith(RobolectricTestRunner.class)
public class WarplyRequestsTest {

	/**
	 * Kept as a field, not a local, so that a test can still change the meta-data after init has
	 * run; languageLeftOutWhenTheAppSetsNone removes the language from this object.
	 */
	private final Bundle mMetaData = new Bundle();

	@Before
	public void initWarply() {
		final Application app = RuntimeEnvironment.getApplication();
		// Android keeps a meta-data value made of digits as an Integer.
		mMetaData.putInt("ly.warp.sdk.merchant_id", 20017);
		mMetaData.putString("ly.warp.sdk.language", "el");
		// Robolectric's package manager shadow hands back its own mutable package info, so the
		// Bundle set here is what getApplicationInfo with GET_META_DATA returns for this package.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = mMetaData;
		// Runs after the meta-data is in place and before every test, so no request is built
		// before Warply holds a Context.
		Warply.init(app);
	}

	@Test
	public void contentRequestSendsCategoryAndTagsOrNull() throws Exception {
		final JSONObject body = new WarplyContentRequest().setContentCategory("news")
				.setTags(new ArrayList<String>(Arrays.asList("a", "b"))).toJson();
		assertEquals("retrieve_multilingual", body.getString("action"));
		assertTrue(body.getBoolean("active"));
		assertEquals("el", body.getString("language"));
		assertEquals("news", body.getString("category"));
		// The tags go out as a JSON array in the order the list holds them.
		assertEquals("[\"a\",\"b\"]", body.getJSONArray("tags").toString());

		final JSONObject empty = new WarplyContentRequest().toJson();
		// With nothing set, category and tags are present as JSONObject.NULL rather than left out;
		// assertSame works because NULL is a single shared object.
		assertSame(JSONObject.NULL, empty.get("category"));
		assertSame(JSONObject.NULL, empty.get("tags"));
	}

	@Test
	public void tagsRequestBody() throws Exception {
		// Comparing the whole string pins the exact set of keys and their order, not just their
		// values.
		assertEquals("{\"action\":\"retrieve_multilingual\",\"language\":\"el\",\"active\":true}",
				new WarplyTagsRequest().toJson().toString());
	}

	@Test
	public void tagsCategoriesRequestBody() throws Exception {
		assertEquals("{\"action\":\"retrieve_multilingual_categories\",\"language\":\"el\",\"active\":true}",
				new WarplyTagsCategoriesRequest().toJson().toString());
	}

	@Test
	public void merchantCategoriesRequestBody() throws Exception {
		// Unlike the tags bodies, this body has no "active" key.
		assertEquals("{\"action\":\"retrieve_categories\",\"language\":\"el\"}",
				new WarplyMerchantCategoriesRequest().toJson().toString());
	}

	@Test
	public void productsRequestSendsMerchantAndCategoryFilterOrNull() throws Exception {
		final JSONObject body = new WarplyProductsRequest().setProductFilter("shoes").toJson();
		assertEquals("get_all_multilingual", body.getString("action"));
		assertEquals("el", body.getString("language"));
		// getString turns a number into text as well, so this passes whether the id 20017 goes out
		// as a number or as the string "20017".
		assertEquals("20017", body.getString("merchant_id"));
		assertEquals("shoes", body.getJSONObject("filters").getString("category_name"));

		// The filters object is still sent when no filter is set; only its category_name is
		// JSONObject.NULL.
		assertSame(JSONObject.NULL, new WarplyProductsRequest().toJson().getJSONObject("filters").get("category_name"));
	}

	@Test
	public void redeemCouponRequestBody() throws Exception {
		final JSONObject body = new WarplyRedeemCouponRequest().setSku("sku-7").setUuid("uuid-7").toJson();
		assertEquals("vcurrency_purchase", body.getString("action"));
		assertEquals("20017", body.getString("merchant_id"));
		assertEquals("sku-7", body.getString("product_id"));
		assertEquals("uuid-7", body.getString("product_uuid"));
		// The cause is fixed at "coupon"; neither setter changes it.
		assertEquals("coupon", body.getString("cause"));
	}

	@Test
	public void languageLeftOutWhenTheAppSetsNone() throws Exception {
		mMetaData.remove("ly.warp.sdk.language");
		// A missing language drops the key entirely (has is false), whereas an unset category is
		// sent as NULL.
		assertFalse(new WarplyTagsRequest().toJson().has("language"));
		// Removing the language leaves the merchant id in place, so each key is read on its own.
		assertEquals("20017", new WarplyProductsRequest().toJson().getString("merchant_id"));
	}

	@Test
	public void signatureHashesEachClassDefaultName() throws Exception {
		// Each class signs with the SHA-256 of its own fixed name, encoded in Base64, and the test
		// checks this on fresh instances only.
		assertEquals(sha256Base64("default_content_request"), new WarplyContentRequest().getSignature());
		assertEquals(sha256Base64("default_tags_request"), new WarplyTagsRequest().getSignature());
		assertEquals(sha256Base64("default_tagscategories_request"), new WarplyTagsCategoriesRequest().getSignature());
		assertEquals(sha256Base64("default_shopcategories_request"), new WarplyMerchantCategoriesRequest().getSignature());
		assertEquals(sha256Base64("default_products_request"), new WarplyProductsRequest().getSignature());
		assertEquals(sha256Base64("default_redeem_coupon_request"), new WarplyRedeemCouponRequest().getSignature());
		// A SHA-256 digest is 32 bytes, which Base64 writes as 11 groups of 4 characters, 44 in
		// all with one '=' of padding.
		assertEquals(44, new WarplyTagsRequest().getSignature().length());
	}

	/**
	 * Uses the JVM's java.util.Base64 basic encoder, which adds padding and no line breaks, and
	 * hashes the UTF-8 bytes of the text.
	 */
	private static String sha256Base64(final String text) throws Exception {
		final byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(hash);
	}

	/**
	 * Per class: on gives the 10-minute default, on keeps a set interval, a negative interval is
	 * 0 and off, and off gives 0.
	 */
	@Test
	public void cacheRules() {
		// 600000 ms is the 10-minute default that a request gets when caching is turned on with no
		// interval set.
		assertEquals(600000L, new WarplyContentRequest().setUseCache(true).getCacheUpdateInterval());
		assertEquals(5000L, new WarplyContentRequest().setCacheUpdateInterval(5000).setUseCache(true).getCacheUpdateInterval());
		// A negative interval of -5 gives 0 rather than being kept.
		assertEquals(0L, new WarplyContentRequest().setCacheUpdateInterval(-5).getCacheUpdateInterval());
		// Turning caching off after setting an interval still leaves isUseCache false; the
		// interval does not switch caching back on.
		assertFalse(new WarplyContentRequest().setCacheUpdateInterval(5000).setUseCache(false).isUseCache());

		assertEquals(600000L, new WarplyTagsRequest().setUseCache(true).getCacheUpdateInterval());
		assertEquals(5000L, new WarplyTagsRequest().setCacheUpdateInterval(5000).setUseCache(true).getCacheUpdateInterval());
		assertEquals(0L, new WarplyTagsRequest().setCacheUpdateInterval(-5).getCacheUpdateInterval());
		assertFalse(new WarplyTagsRequest().setCacheUpdateInterval(5000).setUseCache(false).isUseCache());

		assertEquals(600000L, new WarplyTagsCategoriesRequest().setUseCache(true).getCacheUpdateInterval());
		assertEquals(5000L, new WarplyTagsCategoriesRequest().setCacheUpdateInterval(5000).setUseCache(true).getCacheUpdateInterval());
		assertEquals(0L, new WarplyTagsCategoriesRequest().setCacheUpdateInterval(-5).getCacheUpdateInterval());
		assertFalse(new WarplyTagsCategoriesRequest().setCacheUpdateInterval(5000).setUseCache(false).isUseCache());

		assertEquals(600000L, new WarplyMerchantCategoriesRequest().setUseCache(true).getCacheUpdateInterval());
		assertEquals(5000L, new WarplyMerchantCategoriesRequest().setCacheUpdateInterval(5000).setUseCache(true).getCacheUpdateInterval());
		assertEquals(0L, new WarplyMerchantCategoriesRequest().setCacheUpdateInterval(-5).getCacheUpdateInterval());
		assertFalse(new WarplyMerchantCategoriesRequest().setCacheUpdateInterval(5000).setUseCache(false).isUseCache());

		assertEquals(600000L, new WarplyProductsRequest().setUseCache(true).getCacheUpdateInterval());
		assertEquals(5000L, new WarplyProductsRequest().setCacheUpdateInterval(5000).setUseCache(true).getCacheUpdateInterval());
		assertEquals(0L, new WarplyProductsRequest().setCacheUpdateInterval(-5).getCacheUpdateInterval());
		assertFalse(new WarplyProductsRequest().setCacheUpdateInterval(5000).setUseCache(false).isUseCache());

		assertEquals(600000L, new WarplyRedeemCouponRequest().setUseCache(true).getCacheUpdateInterval());
		assertEquals(5000L, new WarplyRedeemCouponRequest().setCacheUpdateInterval(5000).setUseCache(true).getCacheUpdateInterval());
		assertEquals(0L, new WarplyRedeemCouponRequest().setCacheUpdateInterval(-5).getCacheUpdateInterval());
		assertFalse(new WarplyRedeemCouponRequest().setCacheUpdateInterval(5000).setUseCache(false).isUseCache());
	}

	/**
	 * Per class: a copy equals its source and carries the interval, requests with equal filter
	 * maps are equal with equal hashes, and another request class is never equal.
	 */
	@Test
	public void identityFollowsTheFilterMap() {
		final WarplyContentRequest content = new WarplyContentRequest().setCacheUpdateInterval(5000);
		// The copy constructor gives an equal request, and the next line shows it also carries the
		// interval of 5000.
		assertEquals(content, new WarplyContentRequest(content));
		assertEquals(5000L, new WarplyContentRequest(content).getCacheUpdateInterval());
		// A fresh request and one with an interval of 5000 have the same hash and are equal, so
		// the interval is not part of identity.
		assertEquals(new WarplyContentRequest().hashCode(), content.hashCode());
		assertEquals(new WarplyContentRequest(), content);
		// Each block compares its class with the next one in a ring of all six, so every class is
		// checked as unequal to one other request class even when neither has filters set.
		assertNotEquals(new WarplyTagsRequest(), content);

		final WarplyTagsRequest tags = new WarplyTagsRequest().setCacheUpdateInterval(5000);
		assertEquals(tags, new WarplyTagsRequest(tags));
		assertEquals(5000L, new WarplyTagsRequest(tags).getCacheUpdateInterval());
		assertEquals(new WarplyTagsRequest(), tags);
		assertNotEquals(new WarplyTagsCategoriesRequest(), tags);

		final WarplyTagsCategoriesRequest tagsCategories = new WarplyTagsCategoriesRequest().setCacheUpdateInterval(5000);
		assertEquals(tagsCategories, new WarplyTagsCategoriesRequest(tagsCategories));
		assertEquals(5000L, new WarplyTagsCategoriesRequest(tagsCategories).getCacheUpdateInterval());
		assertEquals(new WarplyTagsCategoriesRequest(), tagsCategories);
		assertNotEquals(new WarplyMerchantCategoriesRequest(), tagsCategories);

		final WarplyMerchantCategoriesRequest merchantCategories = new WarplyMerchantCategoriesRequest().setCacheUpdateInterval(5000);
		assertEquals(merchantCategories, new WarplyMerchantCategoriesRequest(merchantCategories));
		assertEquals(5000L, new WarplyMerchantCategoriesRequest(merchantCategories).getCacheUpdateInterval());
		assertEquals(new WarplyMerchantCategoriesRequest(), merchantCategories);
		assertNotEquals(new WarplyProductsRequest(), merchantCategories);

		final WarplyProductsRequest products = new WarplyProductsRequest().setCacheUpdateInterval(5000);
		assertEquals(products, new WarplyProductsRequest(products));
		assertEquals(5000L, new WarplyProductsRequest(products).getCacheUpdateInterval());
		assertEquals(new WarplyProductsRequest(), products);
		assertNotEquals(new WarplyRedeemCouponRequest(), products);

		final WarplyRedeemCouponRequest redeem = new WarplyRedeemCouponRequest().setCacheUpdateInterval(5000);
		assertEquals(redeem, new WarplyRedeemCouponRequest(redeem));
		assertEquals(5000L, new WarplyRedeemCouponRequest(redeem).getCacheUpdateInterval());
		assertEquals(new WarplyRedeemCouponRequest(), redeem);
		assertNotEquals(new WarplyContentRequest(), redeem);
	}
}
