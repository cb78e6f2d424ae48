/*
 * 商家与产品页面的接口: the merchant and product pages, search, comments, notices, pictures,
 * favourites, the free ranking and the category page. Merchants and their products come from the
 * seed (seed.json: merchants[] with products[]); merchant.json beside this class adds the pages:
 *   merchantPages{code: keys laid over the merchant (shoptime, iswifi, notices[], pictureTitles,
 *                 productTypes[], sendcoupon, products[] added to its products)}
 *   productPages{code: keys laid over the product (typecode, originalprice, notice, remark, features,
 *                 contentdescription, consumeprompt, pictures[], public = public product code,
 *                 event = its snap-up, as SnapUpInfo reads it)}
 *   publicProducts[], searchInputs[{city, input}], merchantComments[] (comments of people who are
 *   not members here), promotions[] (a merchant's promotion = its promotionCode, as PromotionInfo reads it).
 * A member's favourites are kept in members[].favorites {merchants, products, publicproducts};
 * the comments shown are merchantComments, the members' comments in data comments (BL_UserComment)
 * and any in members[].comments.
 *   CMD_MerchantInfo, CMD_MerchantInfoByPublicProductCode  a merchant's page (MerchantDetailActivity)
 *   CMD_MerchantInfoNew, CMD_MerchantInfoByProductType     the page with product sections and the cart
 *   CMD_MerchantCollection  the merchants of a coupon (merchantcodes)
 *   BL_SearchDefaultInputs, BL_SearchTags                  hot words of the city, suggestions
 *   CMD_MerchantNotices, CMD_ObjectExtPictures, BL_MerchantComments
 *   CMD_Favorite, CMD_MemberFavorites, CMD_IsCoupon, CMD_RecordCallMerchant, CMD_MemberAccessRecord
 *   CMD_ProductExtendInfo, CMD_ProductPitures, CMD_PublicProductInfo, BL_FreeRanking, CMD_TypePage
 */
package com.pellator.stub;

import com.pellator.stub.StubServer.Refusal;
import com.pellator.stub.StubServer.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class MerchantRoutes {

	private final StubServer s;

	private MerchantRoutes(StubServer s) {
		this.s = s;
	}

	static void register(StubServer s) throws Exception {
		MerchantRoutes r = new MerchantRoutes(s);
		r.loadPages();
		s.route("CMD_MerchantCollection", r::merchantCollection);
		s.route("BL_SearchDefaultInputs", r::searchDefaultInputs);
		s.route("BL_SearchTags", r::searchTags);
		s.route("CMD_MerchantInfo", req -> r.merchantInfo(req, r.merchantOf(req.str("merchantcode", "merchantCode", "code"))));
		s.route("CMD_MerchantInfoByPublicProductCode", r::merchantByPublicProduct);
		s.route("CMD_MerchantInfoNew", r::merchantInfoNew);
		s.route("CMD_MerchantInfoByProductType", r::merchantInfoByProductType);
		s.route("CMD_MerchantNotices", r::notices);
		s.route("CMD_ObjectExtPictures", r::extPictures);
		s.route("BL_MerchantComments", r::comments);
		s.route("CMD_Favorite", r::favorite);
		s.route("CMD_MemberFavorites", r::memberFavorites);
		s.route("CMD_IsCoupon", r::isCoupon);
		s.route("CMD_RecordCallMerchant", req -> r.record("callRecords", req));
		s.route("CMD_MemberAccessRecord", req -> r.record("accessRecords", req));
		s.route("CMD_ProductExtendInfo", r::productInfo);
		s.route("CMD_ProductPitures", r::productPictures);
		s.route("CMD_PublicProductInfo", r::publicProductInfo);
		s.route("BL_FreeRanking", r::freeRanking);
		s.route("CMD_TypePage", r::typePage);
	}

	/** Lays merchant.json's merchantPages and productPages over the seed's merchants and products. */
	private void loadPages() throws Exception {
		JSONObject more = StubServer.load("merchant.json");
		JSONObject merchantPages = more.optJSONObject("merchantPages");
		JSONObject productPages = more.optJSONObject("productPages");
		for (JSONObject m : StubServer.objects(s.data.optJSONArray("merchants"))) {
			JSONObject page = merchantPages == null ? null : merchantPages.optJSONObject(m.optString("code"));
			if (page != null) {
				overlay(m, page);
			}
			for (JSONObject p : StubServer.objects(m.optJSONArray("products"))) {
				JSONObject pp = productPages == null ? null : productPages.optJSONObject(p.optString("code"));
				if (pp != null) {
					overlay(p, pp);
				}
			}
		}
		for (String k : new String[] { "publicProducts", "searchInputs", "merchantComments", "promotions" }) {
			if (!s.data.has(k) && more.has(k)) {
				s.data.put(k, more.get(k));
			}
		}
	}

	/** Puts the page's keys that the object lacks; arrays of both are joined (by code). */
	private static void overlay(JSONObject o, JSONObject page) throws JSONException {
		for (Iterator<String> keys = page.keys(); keys.hasNext(); ) {
			String k = keys.next();
			Object v = page.get(k);
			if (!o.has(k)) {
				o.put(k, v);
			} else if (v instanceof JSONArray && o.get(k) instanceof JSONArray) {
				JSONArray to = o.getJSONArray(k);
				for (int i = 0; i < ((JSONArray) v).length(); i++) {
					Object item = ((JSONArray) v).get(i);
					if (!(item instanceof JSONObject) || StartRoutes.find(to, "code", ((JSONObject) item).optString("code")) == null) {
						to.put(item);
					}
				}
			}
		}
	}

	// ------------------------------------------------------------------ 商家列表与搜索

	/** {merchantcodes ("a,b"), lng, lat, pagecount, pagenumber} → hasmore, count, merchant_n. */
	private JSONObject merchantCollection(Request req) throws Exception {
		Set<String> codes = new HashSet<String>(Arrays.asList(req.str("merchantcodes").split("[,;|\\s]+")));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : StubServer.objects(s.data.optJSONArray("merchants"))) {
			if (codes.contains(m.optString("code"))) {
				found.add(merchantItem(m, req));
			}
		}
		return page(req, found, "merchant", StubServer.ok());
	}

	/** {provincecode} → count, input_n: the city's hot words. */
	private JSONObject searchDefaultInputs(Request req) throws Exception {
		String city = city(req);
		JSONObject reply = StubServer.ok();
		int n = 0;
		for (JSONObject w : StubServer.objects(s.data.optJSONArray("searchInputs"))) {
			if (city.equals(w.optString("city"))) {
				reply.put("input_" + (++n), w.optString("input"));
			}
		}
		return reply.put("count", n);
	}

	/** {provincecode, input} → count, tag_n: names of the city's merchants, categories and products holding the input. */
	private JSONObject searchTags(Request req) throws Exception {
		String city = city(req);
		String input = req.str("input").trim();
		Set<String> tags = new LinkedHashSet<String>();
		for (JSONObject m : StubServer.objects(s.data.optJSONArray("merchants"))) {
			if (input.isEmpty() || !city.equals(m.optString("city"))) {
				continue;
			}
			List<String> names = new ArrayList<String>();
			names.add(m.optString("name"));
			names.add(typeName(m));
			for (JSONObject p : StubServer.objects(m.optJSONArray("products"))) {
				names.add(p.optString("name"));
			}
			for (String t : names) {
				if (t.contains(input)) {
					tags.add(t);
				}
			}
		}
		JSONObject reply = StubServer.ok();
		int n = 0;
		for (String t : tags) {
			reply.put("tag_" + (++n), t);
		}
		return reply.put("count", n);
	}

	// ------------------------------------------------------------------ 商家页

	/** {merchantcode, membercode, lat, lng, isWholesalePrice} → the merchant, its pictures, products, first notice. */
	private JSONObject merchantInfo(Request req, JSONObject m) throws Exception {
		JSONObject reply = merchantItem(m, req);
		reply.put("error", 0);
		reply.put("status", m.optInt("status", 1));
		reply.put("favorite", isFavorite(req, "merchants", m.optString("code")) ? 1 : 0);
		reply.put("imagecount", images(reply, m.optJSONArray("pictures"), m.optJSONObject("pictureTitles")));
		for (String k : new String[] { "shoptime", "returntitle", "returnexplanation", "gifttitle", "giftcontent", "gifttime" }) {
			reply.put(k, m.optString(k));
		}
		for (String k : new String[] { "iswifi", "ispark", "iscard" }) {
			reply.put(k, m.optInt(k));
		}
		reply.put("gift", m.optString("gifttitle").isEmpty() ? 0 : 1);
		int n = 0;
		for (JSONObject p : StubServer.objects(m.optJSONArray("products"))) {
			reply.put("product_" + (++n), productItem(m, p));
		}
		reply.put("productcount", n);
		JSONArray notices = m.optJSONArray("notices");
		int notes = notices == null ? 0 : notices.length();
		reply.put("noticecount", notes);
		if (notes > 0) {
			reply.put("notice_1", notices.getJSONObject(0));
		}
		reply.put("noticemore", notes > 1 ? 1 : 0);
		JSONObject directPay = m.optJSONObject("directpay"); // 买单规则（CartRoutes 按 cart.json 放上）
		return reply.put("directpay", directPay != null ? directPay : new JSONObject().put("SupportDirectPay", 0));
	}

	/** {productcode, membercode} → the one merchant that sells the public product, as CMD_MerchantInfo. */
	private JSONObject merchantByPublicProduct(Request req) throws Exception {
		String code = req.str("productcode", "productCode");
		for (JSONObject m : StubServer.objects(s.data.optJSONArray("merchants"))) {
			for (JSONObject p : StubServer.objects(m.optJSONArray("products"))) {
				if (code.equals(p.optString("public"))) {
					return merchantInfo(req, m);
				}
			}
		}
		throw new Refusal(1, "暂无商家销售该产品");
	}

	/**
	 * {merchantcode, membercode, lat, lng} → merchantInfo, picList, promotion, merchantDeliverWay,
	 * productTypeList, productTypeHasProductList (the first section; the others come by type),
	 * cartList (the member's cart at this merchant), favorite.
	 */
	private JSONObject merchantInfoNew(Request req) throws Exception {
		JSONObject m = merchantOf(req.str("merchantcode", "merchantCode"));
		String code = m.optString("code");
		JSONObject info = new JSONObject()
				.put("merchantName", m.optString("name"))
				.put("areaAddress", m.optString("addr"))
				.put("merchantUrl", StartRoutes.url(s, m.optString("image")))
				.put("distance", distance(m, req))
				.put("phoneNumber", m.optString("phone"))
				.put("gpsLng", String.valueOf(m.optDouble("lng", 0)))
				.put("gpsLat", String.valueOf(m.optDouble("lat", 0)))
				.put("locationX", String.valueOf(m.optDouble("blng", 0)))
				.put("locationY", String.valueOf(m.optDouble("blat", 0)))
				.put("score", m.optDouble("score", 0))
				.put("perCapitaConsumeMoney", m.optDouble("consume", 0))
				.put("description", m.optString("description"))
				.put("shopTime", m.optString("shoptime"))
				.put("returnTitle", m.optString("returntitle"))
				.put("returnExplanation", m.optString("returnexplanation"))
				.put("status", m.optInt("status", 1))
				.put("merchantType", m.optInt("kind"))
				.put("isWiFi", m.optInt("iswifi"))
				.put("isPark", m.optInt("ispark"))
				.put("isCard", m.optInt("iscard"))
				.put("giftLabel", StartRoutes.label(m, "gift"))
				.put("isSupportReturn", StartRoutes.label(m, "return"))
				.put("isSupportDirectPay", m.has("directpay") ? m.getJSONObject("directpay").optInt("SupportDirectPay") : 0);
		JSONArray pics = new JSONArray();
		JSONObject titles = m.optJSONObject("pictureTitles");
		JSONArray pictures = m.optJSONArray("pictures");
		for (int i = 0; pictures != null && i < pictures.length(); i++) {
			String path = pictures.getString(i);
			int[] size = StartRoutes.pictureSize(s, path);
			pics.put(new JSONObject().put("title", titles == null ? "" : titles.optString(path)).put("picUrl", StartRoutes.url(s, path))
					.put("width", size[0]).put("height", size[1]));
		}
		JSONObject promo = StartRoutes.find(s.data.optJSONArray("promotions"), "promotionCode", m.optString("promotion")); // 商家的推广
		JSONObject promotion = new JSONObject();
		for (String k : new String[] { "promotionCode", "promotionName", "webUrl", "iconUrl", "imageUrl", "beginTime", "endTime",
				"notice", "remark", "merchantImageUrl" }) {
			promotion.put(k, promo == null ? "" : k.endsWith("mageUrl") || k.equals("iconUrl") ? StartRoutes.url(s, promo.optString(k)) : promo.optString(k));
		}
		int[] image = StartRoutes.pictureSize(s, promo == null ? "" : promo.optString("imageUrl"));
		int[] merchantImage = StartRoutes.pictureSize(s, promo == null ? "" : promo.optString("merchantImageUrl"));
		promotion.put("imageWidth", image[0]).put("imageHeight", image[1])
				.put("merchantImageWidth", merchantImage[0]).put("merchantImageHeight", merchantImage[1]);
		JSONArray types = new JSONArray();
		JSONArray sections = new JSONArray();
		int sort = 0;
		for (JSONObject t : StubServer.objects(m.optJSONArray("productTypes"))) {
			JSONObject section = section(m, t.optString("typeCode"));
			types.put(new JSONObject().put("merchantCode", code).put("sort", ++sort).put("typeCode", t.optString("typeCode"))
					.put("typeName", t.optString("typeName")).put("productCount", section.getJSONArray("productList").length()));
			if (sort == 1) {
				sections.put(section);
			}
		}
		JSONArray cart = new JSONArray();
		JSONObject member = memberOrNull(req);
		for (JSONObject c : StubServer.objects(member == null ? null : member.optJSONArray("cart"))) {
			JSONObject p = StartRoutes.find(m.optJSONArray("products"), "code", c.optString("product", c.optString("productCode")));
			if (p != null) {
				cart.put(new JSONObject().put("productCode", p.optString("code")).put("productName", p.optString("name"))
						.put("productTypeCode", p.optString("typecode")).put("price", StartRoutes.amount(p.optDouble("price", 0)))
						.put("priceUnit", p.optString("unit")).put("num", c.optInt("num", 1)));
			}
		}
		return StubServer.ok()
				.put("merchantInfo", info)
				.put("favorite", isFavorite(req, "merchants", code) ? 1 : 0)
				.put("picList", pics)
				.put("promotion", promotion)
				.put("merchantDeliverWay", new JSONObject().put("isdelivershop", m.optInt("isdelivershop")).put("issend", m.optInt("issend")))
				.put("productTypeList", types)
				.put("productTypeHasProductList", sections)
				.put("cartList", cart);
	}

	/** {merchantcode, membercode, productTypes ("a,b")} → productTypeHasProductList of those sections. */
	private JSONObject merchantInfoByProductType(Request req) throws Exception {
		JSONObject m = merchantOf(req.str("merchantcode", "merchantCode"));
		JSONArray sections = new JSONArray();
		for (String type : req.str("productTypes").split(",")) {
			if (!type.trim().isEmpty()) {
				sections.put(section(m, type.trim()));
			}
		}
		return StubServer.ok().put("productTypeHasProductList", sections);
	}

	private JSONObject section(JSONObject m, String type) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject p : StubServer.objects(m.optJSONArray("products"))) {
			if (type.equals(p.optString("typecode"))) {
				list.put(productItem(m, p));
			}
		}
		return new JSONObject().put("typeCode", type).put("productList", list);
	}

	/** CommonListActivity {parameter = merchant code, pagecount, pagenumber} → noticecount, notice_n. */
	private JSONObject notices(Request req) throws Exception {
		String code = req.str("merchantcode", "merchantCode");
		JSONObject m = merchantOf(code.isEmpty() ? req.str("parameter") : code);
		JSONObject reply = page(req, StubServer.objects(m.optJSONArray("notices")), "notice", StubServer.ok());
		return reply.put("noticecount", reply.optInt("count"));
	}

	/** {objectcode, membercode} → picturecount, imagetitle_n, imageurl_n, imagewidth_n, imageheight_n. */
	private JSONObject extPictures(Request req) throws Exception {
		JSONObject m = merchantOf(req.str("objectcode", "merchantcode"));
		JSONObject reply = StubServer.ok();
		return reply.put("picturecount", images(reply, m.optJSONArray("pictures"), m.optJSONObject("pictureTitles")));
	}

	/**
	 * {merchantCode, productCode, mark} → ishavecoupon: 1 when the merchant hands out coupons (0 for
	 * an unknown one: the app reads this reply as JSON whatever its error).
	 */
	private JSONObject isCoupon(Request req) throws Exception {
		JSONObject m = StartRoutes.merchant(s, req.str("merchantCode", "merchantcode"));
		return StubServer.ok().put("ishavecoupon", m != null && m.optInt("sendcoupon") == 1 ? 1 : 0);
	}

	/** Keeps the record (calls to a merchant, time spent on a page) in data; answers ret OK. */
	private JSONObject record(String key, Request req) throws Exception {
		String merchant = req.str("merchantcode", "merchantCode");
		if (!merchant.isEmpty()) {
			merchantOf(merchant);
		}
		if (!s.data.has(key)) {
			s.data.put(key, new JSONArray());
		}
		s.data.getJSONArray(key).put(new JSONObject(req.params.toString()));
		return StubServer.ok().put("ret", "OK");
	}

	// ------------------------------------------------------------------ 评论

	/**
	 * {parameter "merchantcode=..&first=..&filter=..&productcode=..", the same as keys, pagecount,
	 * pagenumber} → the header (commentcount, all, good, communis, notgood, merchantcode,
	 * merchantname, filter, merchantscore) and comment_n, newest first.
	 */
	private JSONObject comments(Request req) throws Exception {
		String merchant = param(req, "merchantcode");
		String product = param(req, "productcode");
		JSONObject m = merchantOf(merchant);
		return commentsOf(m, product, param(req, "filter"), req)
				.put("merchantcode", merchant)
				.put("merchantname", m.optString("name"));
	}

	/** good: 4 and more, communis: 2 to 4, notgood: below 2. */
	private static String grade(double score) {
		return score >= 4 ? "good" : score >= 2 ? "communis" : "notgood";
	}

	/** Every comment on the merchant (or one product of it): merchantComments, data comments and members' own. */
	private List<JSONObject> allComments(String merchant, String product) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		List<JSONObject> sources = new ArrayList<JSONObject>();
		for (JSONObject c : StubServer.objects(s.data.optJSONArray("merchantComments"))) {
			sources.add(c);
		}
		for (JSONObject c : StubServer.objects(s.data.optJSONArray("comments"))) {
			sources.add(c); // 会员的评价（BL_UserComment）
		}
		for (JSONObject member : StubServer.objects(s.data.optJSONArray("members"))) {
			for (JSONObject c : StubServer.objects(member.optJSONArray("comments"))) {
				JSONObject o = new JSONObject(c.toString());
				o.put("membercode", member.optString("code"));
				if (!o.has("membername")) {
					o.put("membername", member.optString("name"));
				}
				sources.add(o);
			}
		}
		for (JSONObject c : sources) {
			String cm = c.optString("merchant", c.optString("merchantcode"));
			String cp = c.optString("product", c.optString("productcode"));
			if (merchant.equals(cm) && (product.isEmpty() || product.equals(cp))) {
				list.add(c);
			}
		}
		list.sort((a, b) -> time(b).compareTo(time(a)));
		return list;
	}

	private static String time(JSONObject c) {
		return c.optString("time", c.optString("appraisetime"));
	}

	private JSONObject commentsOf(JSONObject m, String product, String filter, Request req) throws JSONException {
		int all = 0, good = 0, communis = 0, notgood = 0;
		double sum = 0;
		List<JSONObject> shown = new ArrayList<JSONObject>();
		List<JSONArray> replies = new ArrayList<JSONArray>();
		for (JSONObject c : allComments(m.optString("code"), product)) {
			double score = c.optDouble("score", 0);
			String g = grade(score);
			all++;
			sum += score;
			good += g.equals("good") ? 1 : 0;
			communis += g.equals("communis") ? 1 : 0;
			notgood += g.equals("notgood") ? 1 : 0;
			if (filter.isEmpty() || filter.equals("all") || filter.equals(g)) {
				JSONArray r = c.optJSONArray("replies");
				shown.add(new JSONObject()
						.put("membercode", c.optString("membercode"))
						.put("membername", c.optString("membername"))
						.put("merchantcode", m.optString("code"))
						.put("appraisetime", time(c))
						.put("score", score)
						.put("seqid", c.optString("seqid", c.optString("code")))
						.put("comment", c.optString("comment", c.optString("content")))
						.put("replycount", r == null ? 0 : r.length()));
				replies.add(r);
			}
		}
		JSONObject reply = page(req, shown, "comment", StubServer.ok());
		int n = reply.optInt("count");
		int first = shown.indexOf(reply.opt("comment_1"));
		for (int i = 1; i <= n; i++) {
			JSONArray r = replies.get(first + i - 1);
			for (int k = 0; r != null && k < r.length(); k++) {
				reply.getJSONObject("comment_" + i).put("comment_" + i + "_reply_" + (k + 1), r.getString(k));
			}
		}
		return reply.put("commentcount", n).put("all", all).put("good", good).put("communis", communis).put("notgood", notgood)
				.put("filter", filter.isEmpty() ? "all" : filter)
				.put("merchantscore", all == 0 ? m.optDouble("score", 0) : Math.round(sum / all * 10) / 10.0);
	}

	// ------------------------------------------------------------------ 收藏

	/** {code, type (merchant|product|publicproduct), membercode, ope (1 add, 0 remove)} → ret OK. */
	private JSONObject favorite(Request req) throws Exception {
		JSONObject member = StartRoutes.member(s, req);
		String type = req.str("type");
		String code = req.str("code");
		if (target(type, code) == null) {
			throw new Refusal(1, "收藏的对象不存在");
		}
		JSONArray list = favorites(member, type + "s");
		for (int i = list.length() - 1; i >= 0; i--) {
			if (code.equals(list.optString(i))) {
				list.remove(i);
			}
		}
		if (req.integer(1, "ope") == 1) {
			list.put(code);
		}
		return StubServer.ok().put("ret", "OK");
	}

	/**
	 * CommonListActivity {parameter "filter=product|merchant", membercode, pagecount, pagenumber} →
	 * merchantcount/merchant_n, or productcount/product_n plus publicproductcount/publicproduct_n.
	 */
	private JSONObject memberFavorites(Request req) throws Exception {
		JSONObject member = StartRoutes.member(s, req);
		boolean merchants = "merchant".equals(param(req, "filter"));
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray codes = favorites(member, merchants ? "merchants" : "products");
		for (int i = codes.length() - 1; i >= 0; i--) {
			String code = codes.optString(i);
			if (merchants) {
				JSONObject m = StartRoutes.merchant(s, code);
				if (m != null) {
					// 收藏列表按 tab "0" 打开购物车式的商家页
					items.add(merchantItem(m, req).put("tab", m.optInt("kind") == 0 ? "0" : ""));
				}
			} else {
				JSONObject m = merchantOfProduct(code);
				if (m != null) {
					items.add(productItem(m, StartRoutes.find(m.optJSONArray("products"), "code", code)));
				}
			}
		}
		String prefix = merchants ? "merchant" : "product";
		JSONObject reply = page(req, items, prefix, StubServer.ok());
		reply.put(prefix + "count", reply.optInt("count"));
		if (!merchants && req.integer(1, "pagenumber") <= 1) {
			int n = 0;
			for (Object code : toList(favorites(member, "publicproducts"))) {
				JSONObject pub = StartRoutes.find(s.data.optJSONArray("publicProducts"), "code", (String) code);
				if (pub != null) {
					reply.put("publicproduct_" + (++n), publicProductItem(pub));
				}
			}
			reply.put("publicproductcount", n);
		}
		return reply;
	}

	private static List<Object> toList(JSONArray a) {
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.opt(i));
		}
		return l;
	}

	private static JSONArray favorites(JSONObject member, String key) throws JSONException {
		JSONObject fav = member.optJSONObject("favorites");
		if (fav == null) {
			fav = new JSONObject();
			member.put("favorites", fav);
		}
		if (!fav.has(key)) {
			fav.put(key, new JSONArray());
		}
		return fav.getJSONArray(key);
	}

	private boolean isFavorite(Request req, String key, String code) throws JSONException {
		JSONObject member = memberOrNull(req);
		return member != null && toList(favorites(member, key)).contains(code);
	}

	private JSONObject target(String type, String code) {
		if (type.equals("merchant")) {
			return StartRoutes.merchant(s, code);
		} else if (type.equals("product")) {
			return merchantOfProduct(code);
		} else if (type.equals("publicproduct")) {
			return StartRoutes.find(s.data.optJSONArray("publicProducts"), "code", code);
		}
		return null;
	}

	// ------------------------------------------------------------------ 产品

	/** {productcode, membercode, lng, lat} → the product, its merchant, pictures and comments. */
	private JSONObject productInfo(Request req) throws Exception {
		String code = req.str("productcode", "productCode");
		JSONObject m = merchantOfProduct(code);
		if (m == null) {
			throw new Refusal(1, "该产品不存在");
		}
		JSONObject p = StartRoutes.find(m.optJSONArray("products"), "code", code);
		JSONObject reply = productItem(m, p);
		reply.put("error", 0);
		reply.put("merchantstatus", m.optInt("status", 1)).put("status", p.optInt("status", 1));
		reply.put("favorite", isFavorite(req, "products", code) ? 1 : 0);
		for (String k : new String[] { "shorttitle", "feature1", "feature2", "feature3", "contentdescriptiontitle",
				"contentdescription", "consumeprompt", "buyStartDay", "buyEndDay" }) {
			reply.put(k, p.optString(k));
		}
		int[] size = StartRoutes.pictureSize(s, p.optString("image"));
		reply.put("headerimage", StartRoutes.url(s, p.optString("image")))
				.put("headerimagewidth", size[0]).put("headerimageheight", size[1])
				.put("imageshowtype", 0)
				.put("paymethod", p.optInt("paymethod", 1))
				.put("merchantphone", m.optString("phone"))
				.put("istickets", p.optInt("istickets", 0))
				.put("isrealname", p.optInt("isrealname", 0))
				.put("realnamerule", p.optInt("realnamerule", 0))
				.put("buyTodayTicket", p.optInt("buyTodayTicket", 0))
				.put("merchantinfo", 1)
				.put("merchantname", m.optString("name"))
				.put("merchantaddr", m.optString("addr"))
				.put("merchantscore", m.optDouble("score", 0))
				.put("phone", m.optString("phone"))
				.put("merchantdistance", distance(m, req))
				.put("discount", m.optString("discount"))
				.put("typecode", m.optString("type"))
				.put("typename", typeName(m))
				.put("lng", String.valueOf(m.optDouble("lng", 0)))
				.put("lat", String.valueOf(m.optDouble("lat", 0)))
				.put("baidulng", String.valueOf(m.optDouble("blng", 0)))
				.put("baidulat", String.valueOf(m.optDouble("blat", 0)))
				.put("merchanticon", StartRoutes.url(s, m.optString("image")))
				.put("merchantpromotion", m.optString("promotion"))
				.put("percapitaconsume", StartRoutes.amount(m.optDouble("consume", 0)))
				.put("type", m.optInt("kind"));
		reply.put("imagecount", images(reply, p.optJSONArray("pictures"), p.optJSONObject("pictureTitles")));
		JSONObject tour = p.optJSONObject("tour"); // 跟团游产品（商家类型 4）的各类价格与出发时间
		for (Iterator<String> k = tour == null ? null : tour.keys(); k != null && k.hasNext(); ) {
			String key = k.next();
			reply.put(key, tour.get(key));
		}
		JSONObject c = commentsOf(m, code, "all", req);
		reply.put("appraisecount", c.optInt("all"));
		for (Iterator<String> k = c.keys(); k.hasNext(); ) {
			String key = k.next();
			if (key.startsWith("comment") || key.equals("all") || key.equals("good") || key.equals("communis") || key.equals("notgood")) {
				reply.put(key, c.get(key));
			}
		}
		return reply.put("SystemTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	/** {productcode, membercode} → imagecount, imagetitle_n, imageurl_n, imagewidth_n, imageheight_n. */
	private JSONObject productPictures(Request req) throws Exception {
		String code = req.str("productcode", "productCode");
		JSONObject m = merchantOfProduct(code);
		if (m == null) {
			throw new Refusal(1, "该产品不存在");
		}
		JSONObject p = StartRoutes.find(m.optJSONArray("products"), "code", code);
		JSONObject reply = StubServer.ok();
		return reply.put("imagecount", images(reply, p.optJSONArray("pictures"), p.optJSONObject("pictureTitles")));
	}

	/** {productcode, membercode} → infocount, the public product, favorite, its pictures. */
	private JSONObject publicProductInfo(Request req) throws Exception {
		JSONObject pub = StartRoutes.find(s.data.optJSONArray("publicProducts"), "code", req.str("productcode", "productCode"));
		if (pub == null) {
			return StubServer.ok().put("infocount", 0);
		}
		JSONObject reply = publicProductItem(pub);
		reply.put("error", 0).put("infocount", 1);
		reply.put("favorite", isFavorite(req, "publicproducts", pub.optString("code")) ? 1 : 0);
		return reply.put("imagecount", images(reply, pub.optJSONArray("pictures"), pub.optJSONObject("pictureTitles")));
	}

	private JSONObject publicProductItem(JSONObject pub) throws JSONException {
		int sellers = 0;
		for (JSONObject m : StubServer.objects(s.data.optJSONArray("merchants"))) {
			for (JSONObject p : StubServer.objects(m.optJSONArray("products"))) {
				sellers += pub.optString("code").equals(p.optString("public")) ? 1 : 0;
			}
		}
		JSONArray pictures = pub.optJSONArray("pictures");
		String first = pictures == null || pictures.length() == 0 ? "" : pictures.getString(0);
		int[] size = StartRoutes.pictureSize(s, first);
		return new JSONObject().put("code", pub.optString("code")).put("name", pub.optString("name"))
				.put("icon", StartRoutes.url(s, pub.optString("image"))).put("notice", pub.optString("notice"))
				.put("weburl", "").put("price", StartRoutes.amount(pub.optDouble("price", 0))).put("priceunit", pub.optString("unit"))
				.put("remark", pub.optString("remark")).put("merchantcount", sellers)
				.put("firstimage", StartRoutes.url(s, first)).put("firstimagewidth", size[0]).put("firstimageheight", size[1]);
	}

	/** A product as the merchant pages and the lists read it (both spellings of the keys), with its snap-up Event. */
	private JSONObject productItem(JSONObject m, JSONObject p) throws JSONException {
		String price = StartRoutes.amount(p.optDouble("price", 0));
		String original = p.has("originalprice") ? StartRoutes.amount(p.optDouble("originalprice", 0)) : "";
		String icon = StartRoutes.url(s, p.optString("image"));
		JSONObject item = new JSONObject()
				.put("code", p.optString("code"))
				.put("name", p.optString("name"))
				.put("icon", icon)
				.put("notice", p.optString("notice"))
				.put("weburl", "")
				.put("price", price)
				.put("originalprice", original)
				.put("priceunit", p.optString("unit"))
				.put("remark", p.optString("remark"))
				.put("publicproductcode", p.optString("public"))
				.put("hasextendinfo", p.optInt("hasextendinfo", 1))
				.put("productTypeCode", p.optString("typecode"))
				.put("merchantcode", m.optString("code"))
				.put("merchanttype", m.optInt("kind"))
				.put("productCode", p.optString("code"))
				.put("productName", p.optString("name"))
				.put("iconUrl", icon)
				.put("webUrl", "")
				.put("priceUnit", p.optString("unit"))
				.put("originalPrice", original)
				.put("publicProductCode", p.optString("public"))
				.put("hasExtendInfo", p.optInt("hasextendinfo", 1))
				.put("shoppingCartNum", 0)
				.put("status", p.optInt("status", 1))
				.put("payMethod", p.optInt("paymethod", 1));
		JSONObject event = p.optJSONObject("event"); // 抢购活动（SnapUpInfo）：已售算上活动里已付的订单
		if (event != null) {
			int sold = event.optInt("SoldInventory");
			for (JSONObject o : StubServer.objects(s.data.optJSONArray("orders"))) {
				if (event.optString("EventCode").equals(o.optString("eventCode")) && !"UnPaid".equals(o.optString("orderStateDesc"))) {
					sold += o.optInt("copys", 1);
				}
			}
			item.put("Event", new JSONObject(event.toString()).put("SoldInventory", sold).put("SurplusInventory", event.optInt("Inventory") - sold)
					.put("ServerDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		}
		return item;
	}

	// ------------------------------------------------------------------ 首页的其他列表

	/** CommonListActivity {provincecode} → freerankingcount, title_k, value_k, merchant_k (the merchant's name). */
	private JSONObject freeRanking(Request req) throws Exception {
		String city = city(req);
		JSONObject reply = StubServer.ok();
		int n = 0;
		for (JSONObject r : StubServer.objects(s.data.optJSONArray("freeRanking"))) {
			JSONObject m = StartRoutes.merchant(s, r.optString("merchant"));
			if (m != null && city.equals(m.optString("city"))) {
				n++;
				reply.put("title_" + n, r.optString("title")).put("value_" + n, r.optString("value")).put("merchant_" + n, m.optString("name"));
			}
		}
		return reply.put("freerankingcount", n).put("count", n).put("hasmore", 0);
	}

	/** {membercode, provincecode, machineid} → typecount, type_n{typename, advertcount, advert_1}: each category of the city's merchants. */
	private JSONObject typePage(Request req) throws Exception {
		String city = city(req);
		JSONObject reply = StubServer.ok();
		int n = 0;
		for (JSONObject t : StubServer.objects(s.data.optJSONArray("types"))) {
			boolean has = false;
			for (JSONObject m : StubServer.objects(s.data.optJSONArray("merchants"))) {
				has |= city.equals(m.optString("city")) && t.optString("code").equals(m.optString("type"));
			}
			if (!has) {
				continue;
			}
			int[] size = StartRoutes.pictureSize(s, t.optString("icon"));
			JSONObject advert = new JSONObject().put("code", "TYPE_" + t.optString("code")).put("name", t.optString("name"))
					.put("icon", StartRoutes.url(s, t.optString("icon"))).put("notice", t.optString("content")).put("fontcolor", "")
					.put("type", "merchanttype").put("command", "").put("parameter", t.optString("code"))
					.put("iconwidth", size[0]).put("iconheight", size[1]).put("merchanttype", 0);
			reply.put("type_" + (++n), new JSONObject().put("typename", t.optString("name")).put("advertcount", 1).put("advert_1", advert));
		}
		return reply.put("typecount", n);
	}

	// ------------------------------------------------------------------ 数据

	private JSONObject merchantOf(String code) throws Refusal {
		JSONObject m = StartRoutes.merchant(s, code);
		if (m == null) {
			throw new Refusal(1, "该商家不存在");
		}
		return m;
	}

	private JSONObject merchantOfProduct(String code) {
		for (JSONObject m : StubServer.objects(s.data.optJSONArray("merchants"))) {
			if (StartRoutes.find(m.optJSONArray("products"), "code", code) != null) {
				return m;
			}
		}
		return null;
	}

	/** The member of the request's session, or null (pages that a visitor sees too). */
	private JSONObject memberOrNull(Request req) {
		try {
			return StartRoutes.member(s, req);
		} catch (Refusal e) {
			return null;
		}
	}

	private static String city(Request req) {
		return req.str("provincecode", "provinceCode", "CityCode");
	}

	/** A parameter sent as a key of its own or inside "parameter" (a=b&c=d). */
	private static String param(Request req, String key) {
		String v = req.str(key);
		if (!v.isEmpty()) {
			return v;
		}
		for (String pair : req.str("parameter").split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && kv[0].equals(key)) {
				return kv[1];
			}
		}
		return "";
	}

	private String typeName(JSONObject m) {
		JSONObject type = StartRoutes.find(s.data.optJSONArray("types"), "code", m.optString("type"));
		return type == null ? "" : type.optString("name");
	}


	/** The distance from the request's lat/lng (BD-09) to the merchant, "" when it sends none. */
	private static String distance(JSONObject m, Request req) {
		double lat = req.number(Double.NaN, "lat");
		double lng = req.number(Double.NaN, "lng");
		if (Double.isNaN(lat) || Double.isNaN(lng) || (Math.abs(lat) <= 0.001 && Math.abs(lng) <= 0.001)) {
			return "";
		}
		return StartRoutes.distance(StartRoutes.meters(m, lat, lng));
	}



	/** Puts imagetitle_n, imageurl_n, imagewidth_n, imageheight_n of the pictures; returns their number. */
	private int images(JSONObject reply, JSONArray pictures, JSONObject titles) throws JSONException {
		int n = 0;
		for (int i = 0; pictures != null && i < pictures.length(); i++) {
			String path = pictures.getString(i);
			int[] size = StartRoutes.pictureSize(s, path);
			n++;
			reply.put("imagetitle_" + n, titles == null ? "" : titles.optString(path)).put("imageurl_" + n, StartRoutes.url(s, path))
					.put("imagewidth_" + n, size[0]).put("imageheight_" + n, size[1]);
		}
		return n;
	}

	/** The merchant as the lists read it (MerchantsActivity, CommonListActivity): every key present. */
	private JSONObject merchantItem(JSONObject m, Request req) throws JSONException {
		return StartRoutes.merchantItem(s, m, distance(m, req));
	}

	/** One page (pagecount, pagenumber) of the items as prefix_n, with count and hasmore. */
	private static JSONObject page(Request req, Iterable<JSONObject> items, String prefix, JSONObject reply) throws JSONException {
		int size = Math.max(1, req.integer(15, "pagecount", "PageCount"));
		int number = Math.max(1, req.integer(1, "pagenumber", "PageNumber"));
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject o : items) {
			all.add(o);
		}
		int from = Math.min(all.size(), (number - 1) * size);
		int to = Math.min(all.size(), from + size);
		StubServer.numbered(reply, prefix, all.subList(from, to));
		return reply.put("hasmore", to < all.size() ? 1 : 0);
	}
}
