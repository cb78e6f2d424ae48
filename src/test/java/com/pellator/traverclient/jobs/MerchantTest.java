/*
 * Exercises the merchant-browsing screens under Robolectric: the home shell and city switching,
 * category and merchant lists, search, merchant and product pages, the cart page, favourites and
 * the map. The @Before method sets the current city to haikou, so list checks expect the Haikou
 * seed merchants unless a test switches city. Tests start screens with intents carrying the extras
 * the app passes and wait for server replies through waitUntil or waitShows. They follow screen
 * changes with startNext, or with next, which first waits until the expected activity is queued.
 * Some checks read server.data to confirm what the server stored, such as favourites or call
 * records. The clickRow and inRowOf helpers find views by their visible text and climb the view
 * tree to reach the row's clickable or named view.
 */
package com.pellator.traverclient.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellator.traverclient.AppTest;
import com.pellator.traverclient.CitiesListActivity;
import com.pellator.traverclient.CommonListActivity;
import com.pellator.traverclient.CommonTabViewActivity;
import com.pellator.traverclient.DataActivity;
import com.pellator.traverclient.GuideActivity;
import com.pellator.traverclient.IndexTabActivity;
import com.pellator.traverclient.LoginActivity;
import com.pellator.traverclient.MapActivity;
import com.pellator.traverclient.MerchantDetailActivity;
import com.pellator.traverclient.MerchantDetailShoppingCartActivity;
import com.pellator.traverclient.MerchantsActivity;
import com.pellator.traverclient.MoreActivity;
import com.pellator.traverclient.NoticeNewCouponActivity;
import com.pellator.traverclient.ProductDetailActivity;
import com.pellator.traverclient.ProductInfoActivity;
import com.pellator.traverclient.PublicProductActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.SearchActivity;
import com.pellator.traverclient.ShowImagesActivity;
import com.pellator.traverclient.TabMerchantActivity;
import com.pellator.traverclient.TabMineActivity;
import com.pellator.traverclient.TabTypeActivity;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** 首页、城市、商家列表、搜索、商家页与产品页。 */
public class MerchantTest extends AppTest {

	/**
	 * Sets a context in JJHUtil and Haikou as the current city before each test. City-filtered
	 * assertions, such as the free ranking leaving out the Sanya merchant, depend on this.
	 */
	@Before
	public void haikou() throws Exception {
		JJHUtil.setContext(Robolectric.buildActivity(Activity.class).setup().get());
		InitData.getLocationInfo().setCurrentCityCode("haikou");
		InitData.getLocationInfo().setCurrentCityName("海口市");
	}

	/** 等应用（在回复到达后）启动 cls，再按它的 Intent 启动。 */
	private <T extends Activity> T next(final Class<T> cls) throws Exception {
		// Polls with peek, which leaves the intent queued, until the next started intent names
		// cls. This covers launches that happen only after a server reply; startNext then takes
		// the intent.
		waitUntil("打开 " + cls.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(app).peekNextStartedActivity();
				return next != null && next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName());
			}
		});
		return startNext(cls);
	}

	/** 点击显示这段文字的、可点击的那一行。 */
	private static void clickRow(Activity a, String text) {
		populate(a.getWindow().getDecorView());
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			// Climbs from each view holding the text through its parents and clicks the first with
			// a click listener; for a label inside a row, that is the row. If no found view has
			// such an ancestor, it throws.
			for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
				if (p.hasOnClickListeners()) {
					p.performClick();
					return;
				}
			}
		}
		throw new AssertionError("没有可点击的：" + text);
	}

	/** 商家分类（应用启动时由 CMD_AllTypes 读入）。 */
	private void loadTypes() throws Exception {
		// Requests the haikou types and waits until InitData holds a non-empty type list, which
		// the list, category and tab screens read.
		LoadServerDataAPI.loadTypes(app, "haikou", 0);
		waitUntil("商家分类", new Callable<Boolean>() {
			public Boolean call() {
				return InitData.getCurrentAllTypes() != null && InitData.getCurrentAllTypes().size() > 0;
			}
		});
	}

	/** 界面上显示这段文字的视图所在行里、id 为 id 的视图。 */
	private static View inRowOf(Activity a, String text, int id) {
		populate(a.getWindow().getDecorView());
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
				// findViewById searches p and its descendants, so the climb stops at the nearest
				// ancestor containing a view with that id. For example, from a merchant name label
				// it reaches that row's record layout.
				View target = p.findViewById(id);
				if (target != null) {
					return target;
				}
			}
		}
		throw new AssertionError("没有显示：" + text);
	}

	/**
	 * Polls until listShows finds the text, for content that arrives with a server reply.
	 */
	private void waitShows(final Activity a, final String text) throws Exception {
		waitUntil("显示 " + text, new Callable<Boolean>() {
			public Boolean call() {
				return listShows(a, text);
			}
		});
	}

	@Test
	public void merchantsOfATypeOpenTheMerchantPage() throws Exception {
		loadTypes();
		Intent intent = new Intent(app, MerchantsActivity.class);
		intent.putExtra("title", "休闲娱乐");
		intent.putExtra("typecode", "fun");
		MerchantsActivity list = start(MerchantsActivity.class, intent);
		waitShows(list, "假日海滩水上乐园");
		// The type code fun restricts the list, so the seafood merchant, which is of another type,
		// is absent.
		assertFalse(listShows(list, "椰风海鲜大排档"));

		inRowOf(list, "假日海滩水上乐园", R.id.merchant_record_relayout).performClick();
		MerchantDetailActivity page = startNext(MerchantDetailActivity.class);
		waitShows(page, "海口市秀英区滨海大道西段");
		assertTrue(shows(page, "水上乐园门票"));
		assertTrue(shows(page, "冬季开放时间调整为九点至十八点。"));
		// Waited for separately, because the comment text may show only after the address does.
		waitShows(page, "孩子玩得很开心。");
	}

	/** 商家页（种子里的 SH1004 假日海滩水上乐园），等它显示出来。 */
	private MerchantDetailActivity merchantPage() throws Exception {
		// The page is opened directly by the merchant code.
		Intent intent = new Intent(app, MerchantDetailActivity.class);
		intent.putExtra("code", "SH1004");
		MerchantDetailActivity page = start(MerchantDetailActivity.class, intent);
		waitShows(page, "假日海滩水上乐园");
		return page;
	}

	private JSONArray favorites(String key) throws Exception {
		// Favourite codes of the first member on the server, under favorites and then key; the
		// tests use merchants or products.
		return server.data.getJSONArray("members").getJSONObject(0).getJSONObject("favorites").getJSONArray(key);
	}

	/**
	 * Linear scan comparing each element's optString form with v; returns false for an empty
	 * array.
	 */
	private static boolean contains(JSONArray a, String v) {
		for (int i = 0; i < a.length(); i++) {
			if (v.equals(a.optString(i))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void couponMerchantsListOnlyTheCouponsMerchants() throws Exception {
		loadTypes();
		Intent intent = new Intent(app, MerchantsActivity.class);
		intent.putExtra("title", "红包可用商家");
		// merchantcodes replaces typecode: a comma-separated list selects exactly those merchants.
		intent.putExtra("merchantcodes", "SH1002,SH1004");
		MerchantsActivity list = start(MerchantsActivity.class, intent);
		waitShows(list, "骑楼老爸茶馆");
		assertTrue(listShows(list, "假日海滩水上乐园"));
		assertFalse(listShows(list, "椰风海鲜大排档"));
	}

	@Test
	public void merchantPageListsNoticesAndCommentsByGrade() throws Exception {
		MerchantDetailActivity page = merchantPage();
		// The more-notices button opens a generic list holding every notice, including one not
		// shown on the page.
		page.findViewById(R.id.merchant_btn_more_notice).performClick();
		CommonListActivity notices = startNext(CommonListActivity.class);
		waitShows(notices, "园区内禁止自带食品。");
		assertTrue(listShows(notices, "身高一米二以下儿童免票。"));

		waitShows(page, "冬天水有点凉。");
		// The good-comment list must hold the praise but not the complaint seen on the page.
		page.findViewById(R.id.merchant_button_good_comments).performClick();
		CommonListActivity good = startNext(CommonListActivity.class);
		waitShows(good, "孩子玩得很开心。");
		assertFalse(listShows(good, "冬天水有点凉。"));
	}

	@Test
	public void unknownMerchantIsRefused() throws Exception {
		Intent intent = new Intent(app, MerchantDetailActivity.class);
		intent.putExtra("code", "SH9999");
		// SH9999 names no merchant, so the page answers with the not-found toast.
		start(MerchantDetailActivity.class, intent);
		waitUntil("提示", new Callable<Boolean>() {
			public Boolean call() {
				return "该商家不存在".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void favouriteMerchantShowsInMyFavourites() throws Exception {
		MerchantDetailActivity page = merchantPage();
		page.findViewById(R.id.base_lay_botton_favorite).performClick();
		// Without a login, the favourite tap opens LoginActivity; startNext only checks that it
		// was started.
		startNext(LoginActivity.class);

		logIn();
		// The page is reopened after logIn so it is built with the logged-in state.
		page = merchantPage();
		page.findViewById(R.id.base_lay_botton_favorite).performClick();
		waitUntil("收藏", new Callable<Boolean>() {
			public Boolean call() {
				return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(contains(favorites("merchants"), "SH1004"));

		TabMineActivity mine = start(TabMineActivity.class, new Intent(app, TabMineActivity.class));
		mine.findViewById(R.id.mine_lay_favorite).performClick();
		final CommonTabViewActivity tabs = startNext(CommonTabViewActivity.class);
		((ViewGroup) tabs.findViewById(R.id.tabs_lay)).getChildAt(1).performClick();
		waitShows(tabs, "假日海滩水上乐园");
		assertTrue(listShows(tabs, "椰风海鲜大排档"));
	}

	@Test
	public void searchShowsHotWordsSuggestionsAndHistory() throws Exception {
		Intent intent = new Intent(app, SearchActivity.class);
		intent.putExtra("provincecode", "haikou");
		final SearchActivity search = start(SearchActivity.class, intent);
		waitShows(search, "老爸茶");
		((EditText) search.findViewById(R.id.seach_txt_input)).setText("海鲜");
		waitShows(search, "椰风海鲜大排档");
		inRowOf(search, "椰风海鲜大排档", R.id.search_tag_lay_item).performClick();
		MerchantsActivity found = startNext(MerchantsActivity.class);
		waitShows(found, "海口市龙华区滨海大道88号");
		assertFalse(listShows(found, "骑楼老爸茶馆"));

		waitUntil("历史记录", new Callable<Boolean>() {
			public Boolean call() {
				// The first history slot, KEY_EARCH_INPUTS_1, holds the merchant name once the
				// search is recorded; the reopened search must show it without waiting.
				return "椰风海鲜大排档".equals(SharedPreferencesUtil.getPerferences(app, "KEY_EARCH_INPUTS_1", ""));
			}
		});
		SearchActivity again = start(SearchActivity.class, intent);
		assertTrue(shows(again, "椰风海鲜大排档"));
	}

	@Test
	public void cartMerchantPageShowsProductsBySectionAndTheCart() throws Exception {
		logIn();
		// 会员购物车里已有两份清蒸石斑鱼、一份别家的老爸茶套餐
		server.data.getJSONArray("members").getJSONObject(0).put("cart", new JSONArray()
				.put(new JSONObject().put("cartid", 1).put("product", "P1001").put("num", 2))
				.put(new JSONObject().put("cartid", 2).put("product", "P1003").put("num", 1)));
		// 第三个分类“饮品”还没有商品
		server.data.getJSONArray("merchants").getJSONObject(0).getJSONArray("productTypes")
				.put(new JSONObject().put("typeCode", "drink").put("typeName", "饮品"));
		Intent intent = new Intent(app, MerchantDetailShoppingCartActivity.class);
		intent.putExtra("code", "SH1001");
		final MerchantDetailShoppingCartActivity page = start(MerchantDetailShoppingCartActivity.class, intent);
		waitShows(page, "清蒸石斑鱼");
		waitUntil("购物车", new Callable<Boolean>() {
			public Boolean call() {
				// The count is 2 because only the two P1001 portions belong to this merchant; the
				// P1003 entry belongs to another.
				return ((TextView) page.findViewById(R.id.total_shoping_cart_num)).getText().toString().equals("2");
			}
		});
		assertTrue(((TextView) page.findViewById(R.id.total_shoping_cart_money)).getText().toString().contains("336"));
		assertTrue(listShows(page, "招牌海鲜"));
		assertTrue(listShows(page, "小吃甜品"));
		// Clicking a section title loads that section's products, here the dessert listed next.
		clickRow(page, "小吃甜品");
		waitShows(page, "清补凉");
		clickRow(page, "饮品");
		assertTrue(listShows(page, "清补凉"));
		// 商家有买单规则和推广：商家页里有“买单”和推广图
		page.findViewById(R.id.merchant_button).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.txt_direct_pay).getVisibility());
		waitUntil("推广", () -> page.findViewById(R.id.merchant_lay_promotion).getVisibility() == View.VISIBLE);
	}

	/** 购物车里只有还没展开的分类里的商品：点结算提示先选购商品。 */
	@Test
	public void settlingACartOfUnopenedSectionsAsksToChooseFirst() throws Exception {
		logIn();
		server.data.getJSONArray("members").getJSONObject(0).put("cart", new JSONArray()
				.put(new JSONObject().put("cartid", 1).put("product", "P1009").put("num", 1)));
		Intent intent = new Intent(app, MerchantDetailShoppingCartActivity.class);
		intent.putExtra("code", "SH1001");
		final MerchantDetailShoppingCartActivity page = start(MerchantDetailShoppingCartActivity.class, intent);
		waitShows(page, "清蒸石斑鱼");
		final View settle = page.findViewById(R.id.total_shoping_cart_settle_account);
		// settle becomes enabled once the cart is loaded. The click then toasts straight away,
		// since P1009 sits in a section the page has not opened.
		waitUntil("购物车", () -> settle.isEnabled());
		settle.performClick();
		assertEquals("请先选购商品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void productPageShowsDetailsCommentsAndKeepsFavourite() throws Exception {
		logIn();
		MerchantDetailActivity page = merchantPage();
		waitShows(page, "水上乐园门票");
		// The product row opens ProductInfoActivity, checked for its description, the price 120
		// and a comment.
		inRowOf(page, "水上乐园门票", R.id.product_record_relayout).performClick();
		ProductInfoActivity product = startNext(ProductInfoActivity.class);
		waitShows(product, "含全部水上项目。");
		assertTrue(shows(product, "120"));
		assertTrue(shows(product, "孩子玩得很开心。"));

		product.findViewById(R.id.base_lay_botton_favorite).performClick();
		waitUntil("收藏", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// A favourite tap on the product page stores P1007 under products on the server.
				return contains(favorites("products"), "P1007");
			}
		});
	}

	@Test
	public void publicProductListsTheMerchantsSellingIt() throws Exception {
		loadTypes();
		MerchantDetailActivity page = merchantPage();
		waitShows(page, "椰奶清补凉");
		inRowOf(page, "椰奶清补凉", R.id.product_record_relayout).performClick();
		// The public-product page is launched only after a reply, so next waits for the launch
		// first.
		PublicProductActivity pub = next(PublicProductActivity.class);
		waitShows(pub, "椰奶或糖水做底");
		pub.findViewById(R.id.pub_product_lay_show_merchants).performClick();
		MerchantsActivity sellers = startNext(MerchantsActivity.class);
		waitShows(sellers, "骑楼老爸茶馆");
		assertTrue(listShows(sellers, "椰风海鲜大排档"));
		assertTrue(listShows(sellers, "假日海滩水上乐园"));
		// The hotel does not sell this product, so it must be absent from the sellers.
		assertFalse(listShows(sellers, "椰城假日酒店"));

		// 只有一家商家卖的产品直接打开那家商家
		Intent one = new Intent(app, PublicProductActivity.class);
		one.putExtra("name", "水上乐园门票");
		one.putExtra("code", "PP02");
		// With merchantcount 1, the show-merchants tap opens the single merchant page instead of a
		// list, passing its code as the code extra.
		one.putExtra("merchantcount", 1);
		PublicProductActivity single = start(PublicProductActivity.class, one);
		single.findViewById(R.id.pub_product_lay_show_merchants).performClick();
		waitUntil("商家页", new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(app).peekNextStartedActivity();
				return next != null && MerchantDetailActivity.class.getName().equals(next.getComponent().getClassName());
			}
		});
		assertEquals("SH1004", shadowOf(app).getNextStartedActivity().getStringExtra("code"));
	}

	@Test
	public void productGalleryAndMerchantPicturesShowTheirTitles() throws Exception {
		Intent intent = new Intent(app, ProductDetailActivity.class);
		intent.putExtra("title", "清蒸石斑鱼");
		intent.putExtra("code", "P1001");
		ProductDetailActivity gallery = start(ProductDetailActivity.class, intent);
		waitShows(gallery, "成菜");
		assertTrue(shows(gallery, "海鲜池"));

		MerchantDetailActivity page = merchantPage();
		page.findViewById(R.id.merchant_icon).performClick();
		ShowImagesActivity pictures = startNext(ShowImagesActivity.class);
		assertTrue(shows(pictures, "乐园大门"));
		// "1/2" is the position indicator for the first of two pictures.
		assertTrue(shows(pictures, "1/2"));
	}

	@Test
	public void merchantOnTheMapCallsAndIsRecorded() throws Exception {
		MerchantDetailActivity page = merchantPage();
		page.findViewById(R.id.merchant_lay_address).performClick();
		// Built from the queued intent; the controller is kept so the test can later drive pause,
		// stop and destroy.
		ActivityController<MapActivity> shown = Robolectric.buildActivity(MapActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		MapActivity map = shown.get();
		assertTrue(shows(map, "海口市秀英区滨海大道西段"));
		map.findViewById(R.id.map_lay_phone).performClick();
		// The phone tap starts a dial intent whose tel: URI holds the merchant's number.
		assertEquals("tel:0898-66001004", shadowOf(app).getNextStartedActivity().getData().toString());
		waitUntil("通话记录", new Callable<Boolean>() {
			public Boolean call() {
				// The call is also reported to the server; has guards the case where callRecords
				// was never created.
				return server.data.has("callRecords") && server.data.optJSONArray("callRecords").toString().contains("SH1004");
			}
		});
		// 关掉地图后不再收 SDK 的广播
		shown.pause().stop().destroy();
		// Checks every receiver still registered after destroy.
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			assertFalse(w.getBroadcastReceiver() instanceof MapActivity.SDKReceiver);
		}
	}

	@Test
	public void linkOpensTheMerchant() throws Exception {
		// Deep link with command CMD_MerchantInfo and the merchant code as parameter; DataActivity
		// forwards it as a start of MerchantDetailActivity.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ijiajiahui://data?command=CMD_MerchantInfo&parameter=SH1004"));
		start(DataActivity.class, link);
		waitUntil("商家页", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MerchantDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("SH1004", next.getStringExtra("code"));
	}

	@Test
	public void categoryPageOpensTheMerchantsOfACategory() throws Exception {
		loadTypes();
		TabTypeActivity types = start(TabTypeActivity.class, new Intent(app, TabTypeActivity.class));
		types.loadIfEmpty(); // 宿主界面显示这一页时调用
		waitShows(types, "休闲娱乐");
		// "全部" must not appear among the categories.
		assertFalse(shows(types, "全部"));
		inRowOf(types, "休闲娱乐", R.id.type_item_lay).performClick();
		MerchantsActivity list = startNext(MerchantsActivity.class);
		waitShows(list, "假日海滩水上乐园");
		assertFalse(listShows(list, "椰风海鲜大排档"));
	}

	@Test
	public void freeRankingListsTheCitysMerchants() throws Exception {
		Intent intent = new Intent(app, CommonListActivity.class);
		intent.putExtra("title", "免单排行");
		intent.putExtra("command", "BL_FreeRanking");
		// No paging and an empty parameter, so the current city alone decides the list.
		intent.putExtra("paging", false);
		intent.putExtra("parameter", "");
		CommonListActivity list = start(CommonListActivity.class, intent);
		waitShows(list, "本周免单");
		assertTrue(listShows(list, "椰风海鲜大排档"));
		assertFalse(listShows(list, "三亚湾海鲜坊"));
	}

	/** 主界面（四个页签），首页显示出本城市的广告。 */
	private IndexTabActivity shell() throws Exception {
		IndexTabActivity index = start(IndexTabActivity.class, new Intent(app, IndexTabActivity.class));
		// The banner text is the Haikou home ad; its appearance marks the home page as loaded.
		waitShows(index, "新鲜海鲜，现捞现做");
		return index;
	}

	/** 点城市标签（顶栏的，或首页的），在城市列表里选一个城市，把结果交回点它的界面。 */
	private void chooseCity(Activity index, int label, String city) throws Exception {
		index.findViewById(label).performClick();
		// Request intent for receiveResult, targeting CitiesListActivity from the screen that was
		// clicked.
		Intent request = new Intent(index, CitiesListActivity.class);
		CitiesListActivity cities = startNext(CitiesListActivity.class);
		final ListView list = (ListView) cities.findViewById(R.id.list_cities);
		waitShows(cities, city);
		// Finds the row index by its text and clicks it; the cities list then finishes with its
		// result.
		shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText(city));
		assertTrue(cities.isFinishing());
		// Results are not delivered automatically, so the list's result intent is handed back to
		// the clicked screen.
		shadowOf(index).receiveResult(request, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
	}

	@Test
	public void appShellSwitchesTabsAndOpensSearchAndMore() throws Exception {
		IndexTabActivity index = shell();
		ViewPager pager = (ViewPager) index.findViewById(R.id.viewpaper_main_paper);
		// The tab buttons carry ids 0 to 3, matching the pager positions, so clicking id n must
		// select page n.
		index.findViewById(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		index.findViewById(3).performClick();
		assertEquals(3, pager.getCurrentItem());
		index.findViewById(0).performClick();
		assertEquals(0, pager.getCurrentItem());

		index.findViewById(R.id.relativelayout_tab_top_search).performClick();
		// Search from the top bar passes the current city code as provincecode.
		assertEquals("haikou", startNext(SearchActivity.class).getIntent().getStringExtra("provincecode"));
		index.findViewById(R.id.index_lay_more).performClick();
		startNext(MoreActivity.class);
	}

	/** 从应用启动换城市；三亚（两张轮播图）换到琼海（一张，没有分页广告）后首页照常轮播，只列琼海的商家。 */
	@Test
	public void switchingCityReloadsHomeAndMerchants() throws Exception {
		JSONArray merchants = server.data.getJSONArray("merchants");
		for (int i = 0; i < merchants.length(); i++) {
			if ("SH2001".equals(merchants.getJSONObject(i).getString("code"))) { // 琼海也有一家美食
				// new JSONObject(toString()) makes a separate copy, so the put calls leave SH2001
				// unchanged. The loop re-reads length on each pass, but the appended copy has code
				// SH3002 and never matches again.
				merchants.put(new JSONObject(merchants.getJSONObject(i).toString()).put("code", "SH3002").put("city", "qionghai").put("name", "嘉积鸭饭店"));
			}
		}
		launchApp();
		// Launching the app shows the guide screen first; it is closed to reach the index.
		startNext(GuideActivity.class).findViewById(R.id.guide_button_close).performClick();
		final IndexTabActivity index = startNext(IndexTabActivity.class);
		waitShows(index, "骑楼老爸茶馆");
		chooseCity(index, R.id.relativelayout_tab_top_city, "三亚市");
		assertEquals("sanya", InitData.getLocationInfo().getCurrentCityCode());
		waitShows(index, "海景餐厅吃海鲜");
		waitShows(index, "三亚湾海鲜坊");
		// After the switch to Sanya, the Haikou ad and merchant must be gone.
		assertFalse(listShows(index, "新鲜海鲜，现捞现做"));
		assertFalse(listShows(index, "骑楼老爸茶馆"));
		chooseCity(index, R.id.relativelayout_tab_top_city, "琼海市");
		waitUntil("琼海首页", new Callable<Boolean>() {
			public Boolean call() {
				// The home page is an embedded activity registered as homePage in the local
				// activity manager; its list must show the Qionghai copy.
				Activity home = index.getLocalActivityManager().getActivity("homePage");
				return listShows(home, "嘉积鸭饭店") && !listShows(index, "三亚湾海鲜坊");
			}
		});
		// Advances the main looper six seconds so the carousel runs with Qionghai's single image.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6)); // 下一次轮播

		// 在首页自己的城市标签上换回海口
		chooseCity(index.getLocalActivityManager().getActivity("homePage"), R.id.home_textview_tab_title_city, "海口市");
		waitShows(index, "骑楼老爸茶馆");
		waitShows(index, "新鲜海鲜，现捞现做");
		// Switching from the home page's own label must also update the global current city.
		assertEquals("haikou", InitData.getLocationInfo().getCurrentCityCode());
	}

	@Test
	public void newCityOffersTheRegistrationCoupon() throws Exception {
		IndexTabActivity index = shell();
		chooseCity(index, R.id.relativelayout_tab_top_city, "三亚市"); // 三亚不送券
		chooseCity(index, R.id.relativelayout_tab_top_city, "琼海市");
		waitUntil("注册送券", new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(app).peekNextStartedActivity();
				return next != null && NoticeNewCouponActivity.class.getName().equals(next.getComponent().getClassName());
			}
		});
		// The city offer arrives as the message extra of the notice screen.
		assertEquals("注册即送20元优惠券，快去注册吧！", shadowOf(app).getNextStartedActivity().getStringExtra("message"));
	}

	@Test
	public void merchantsTabSortsByScoreAndFiltersByCategory() throws Exception {
		loadTypes();
		final TabMerchantActivity tab = start(TabMerchantActivity.class, new Intent(app, TabMerchantActivity.class));
		waitShows(tab, "骑楼老爸茶馆");
		// Sorting by score must order the hotel, then the seafood restaurant, then the tea house.
		tab.findViewById(R.id.merchant_highest_evaluation).performClick();
		waitUntil("按评价排序", new Callable<Boolean>() {
			public Boolean call() {
				populate(tab.getWindow().getDecorView());
				List<String> t = texts(tab.getWindow().getDecorView());
				// indexOf returns -1 for a missing text, so the first check rules out a missing
				// hotel, and a missing later name makes one of the comparisons fail.
				return t.indexOf("椰城假日酒店") >= 0 && t.indexOf("椰城假日酒店") < t.indexOf("椰风海鲜大排档")
						&& t.indexOf("椰风海鲜大排档") < t.indexOf("骑楼老爸茶馆");
			}
		});
		// 下拉里选“人均从低到高”
		tab.findViewById(R.id.merchant_sort_bar).performClick();
		ListView sorts = (ListView) tab.findViewById(R.id.merchant_listview_sort);
		// Picks the sort option by the index of the row containing its text.
		shadowOf(sorts).performItemClick(shadowOf(sorts).findIndexOfItemContainingText("人均从低到高"));
		waitUntil("按人均排序", new Callable<Boolean>() {
			public Boolean call() {
				populate(tab.getWindow().getDecorView());
				List<String> t = texts(tab.getWindow().getDecorView());
				return t.indexOf("骑楼老爸茶馆") >= 0 && t.indexOf("骑楼老爸茶馆") < t.indexOf("椰风海鲜大排档")
						&& t.indexOf("椰风海鲜大排档") < t.indexOf("椰城假日酒店");
			}
		});
		tab.findViewById(R.id.merchant_classify_bar).performClick();
		// The category filter uses the parent list of the classify dropdown; choosing a category
		// must keep its merchant and drop the others.
		ListView types = (ListView) tab.findViewById(R.id.merchant_listview_classify_father);
		shadowOf(types).performItemClick(shadowOf(types).findIndexOfItemContainingText("休闲娱乐"));
		waitUntil("休闲娱乐", new Callable<Boolean>() {
			public Boolean call() {
				return listShows(tab, "假日海滩水上乐园") && !listShows(tab, "骑楼老爸茶馆");
			}
		});
	}
}
