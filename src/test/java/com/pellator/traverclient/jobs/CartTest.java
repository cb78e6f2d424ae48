package com.pellator.traverclient.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellator.traverclient.AddAddressActivity;
import com.pellator.traverclient.AppTest;
import com.pellator.traverclient.PayDoneActivity;
import com.pellator.traverclient.ProductInfoActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.ShippingAddressActivity;
import com.pellator.traverclient.TabShoppingCartActivity;
import com.pellator.traverclient.order.ShoppingCartOrderActivity;
import com.pellator.traverclient.order.ShoppingOrderGenarateActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 购物车、收货地址、下单与支付。 */
public class CartTest extends AppTest {

	/** 商品页加入购物车，购物车里加减数量；数量减到 0 被服务器拒绝。 */
	@Test
	public void addToCartAndChangeQuantity() throws Exception {
		logIn();
		final ProductInfoActivity product = start(ProductInfoActivity.class,
				new Intent(app, ProductInfoActivity.class).putExtra("title", "商品详情").putExtra("productcode", "P1001")
						.putExtra("merchantType", 0).putExtra("merchantCode", "SH1001"));
		waitUntil("商品页", () -> shows(product, "清蒸石斑鱼"));
		product.findViewById(R.id.product_shopping_cart_merchant).performClick();
		waitUntil("加入购物车", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, line("P1001").getInt("num"));

		final TabShoppingCartActivity cart = start(TabShoppingCartActivity.class, new Intent(app, TabShoppingCartActivity.class));
		waitUntil("购物车列表", () -> row(cart, "清蒸石斑鱼") != null && row(cart, "老爸茶套餐") != null);
		assertTrue(shows(cart, "椰风海鲜大排档"));
		assertTrue(shows(cart, "骑楼老爸茶馆"));

		row(cart, "老爸茶套餐").findViewById(R.id.tab_shopping_cart_lay_plus).performClick();
		waitUntil("数量加一", () -> line("P1003").getInt("num") == 3 && shows(cart, "3"));

		row(cart, "清蒸石斑鱼").findViewById(R.id.tab_shopping_cart_lay_reduce).performClick();
		waitUntil("数量不能为0", () -> "商品数量不能少于1件".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, line("P1001").getInt("num"));
	}

	/** 新增收货地址：姓名为空时提示；保存后地址列表里有这条地址。 */
	@Test
	public void addDeliveryAddress() throws Exception {
		logIn();
		final ShippingAddressActivity list = start(ShippingAddressActivity.class, new Intent(app, ShippingAddressActivity.class));
		waitUntil("地址列表", () -> shows(list, "椰风花园"));
		list.findViewById(R.id.add_button_submit).performClick();

		final AddAddressActivity add = startNext(AddAddressActivity.class);
		((EditText) add.findViewById(R.id.edit_receive_phone)).setText("13912345678");
		((EditText) add.findViewById(R.id.edit_receive_address)).setText("海口市美兰区海甸岛五西路9号");
		add.findViewById(R.id.btn_save_address).performClick();
		assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(R.id.edit_receive_name)).setText("海岛小王");
		add.findViewById(R.id.btn_save_address).performClick();
		waitUntil("保存地址", () -> add.isFinishing());
		JSONArray addresses = member().getJSONArray("addresses");
		assertEquals(2, addresses.length());
		assertEquals("海岛小王", addresses.getJSONObject(1).getString("receivename"));
	}

	// ------------------------------------------------------------------

	private void payWith(ShoppingOrderGenarateActivity pay, String password) throws Exception {
		pay.findViewById(R.id.button_submit_genarate_order).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_pay_password)).setText(password);
		dialog.findViewById(R.id.message_dialog_ok).performClick();
	}

	/** 应用要打开的下一个界面是不是这个。 */
	private boolean next(Class<?> cls) {
		Intent i = shadowOf(app).peekNextStartedActivity();
		return i != null && cls.getName().equals(i.getComponent().getClassName());
	}

	private JSONObject member() throws Exception {
		return server.data.getJSONArray("members").getJSONObject(0);
	}

	/** 会员购物车里这件商品的一行，没有时为 null。 */
	private JSONObject line(String product) throws Exception {
		JSONArray c = member().getJSONArray("cart");
		for (int i = 0; i < c.length(); i++) {
			if (product.equals(c.getJSONObject(i).getString("product"))) {
				return c.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject lastOrder() throws Exception {
		JSONArray orders = server.data.getJSONArray("orders");
		return orders.getJSONObject(orders.length() - 1);
	}

	/** 列表里显示这个商品名的一行。 */
	private static View row(android.app.Activity a, String name) {
		ListView list = (ListView) a.findViewById(R.id.pulldown_shopping_cart_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			TextView t = (TextView) child.findViewById(R.id.tab_shopping_cart_product_name);
			if (t != null && name.equals(t.getText().toString())) {
				return child;
			}
		}
		return null;
	}
}
