/*
 * Hosts the app's four main tabs as child activities of an ActivityGroup, using each child's
 * window decor view as one page of a CustomViewPager. Four bottom-bar layouts and icons select a
 * page through selectorIndex. That method recolors the icons, switches the top-bar widgets, and
 * calls the tab activities held in JJHUtil's static fields to save or reset their position or
 * reload data. The top bar opens QR scanning (or login when signed out), search, a city picker and
 * a "more" screen. onActivityResult handles what comes back: it uploads scanned codes, applies a
 * new city, loads coupon info or resumes installing a downloaded APK. The lifecycle methods start
 * and stop the shared location client and the application timer, and keep
 * JJHUtil.g_indexTabActivity pointing at this instance.
 */
package com.pellator.traverclient;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.pellator.JJHApplication;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.LocationInfo;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.SystemUtil;
import com.pellator.traverclient.widget.CustomViewPager;
import com.pellator.traverclient.widget.TransparentProgressDialog;

import java.io.File;
import java.util.ArrayList;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 该TAB主要实现对应的分页
 */

public class IndexTabActivity extends ActivityGroup implements View.OnClickListener {

    /**
     * Log tag used by most of the Log calls below.
     */
    private static final String tag = "IndexTabActivity";
    /**
     * Static, so every instance writes the same field and the pager from the most recent
     * initialize() is the one in use.
     */
    private static CustomViewPager viewpaper_main_paper; // 用于分页显示

    /**
     * Bottom-bar containers; initialize() replaces their XML ids with the tab indexes 0 to 3 so
     * onClick can tell them apart.
     */
    private LinearLayout relativelayout_bottom_home, relativelayout_bottom_mine,
            relativelayout_bottom_merchant, relativelayout_shopping_cart;

    private TextView textview_bottom_home, textview_bottom_mine,
            textview_bottom_merchant;
    /**
     * The shopping-cart label; it sits at index 2 of textviewArray.
     */
    private TextView textview_bottom_shopping_cart;

    private RelativeLayout index_lay_search;
    private View relativelayout_tab_top_search;
    private ImageView button_bottom_home, button_bottom_mine,
            button_bottom_merchant,button_bottom_shopping_cart_img;// 底部按钮，按钮点击事件
    private View index_lay_title;
    private View index_lay_qr_code;
    private View index_lay_more;

    private RelativeLayout relativelayout_top_city; // 顶部选择城市按钮.
    private TextView textview_title_city;

    /**
     * One decor view per tab activity, in the same order as activityArray; filled by setData and
     * read by the pager adapter.
     */
    private ArrayList<View> viewpaper_main_paper_list;

    /**
     * The order of this array defines the tab indexes (0 home, 1 merchant, 2 cart, 3 mine) and
     * must match itemName, titleArray, both image arrays, the three view arrays and the INDEX_
     * constants.
     */
    private Class<?> activityArray[] = {TabHomeActivity.class, TabMerchantActivity.class,TabShoppingCartActivity.class,TabMineActivity.class};
    private TextView[] textviewArray;
    private LinearLayout[] relativelayoutArray;
    private ImageView[] buttonArray;

    /**
     * Its length sets how many tabs setData starts and selectorIndex loops over; index 1 and 3 are
     * also shown as page titles.
     */
    private String[] titleArray = { "出门在外", "商家", "购物车", "我"};
    /**
     * Pager adapter over views built in advance: it never creates views, it only attaches and
     * detaches the stored decor views.
     */
    class myPagerView extends PagerAdapter {
        @Override
        public int getCount() {
            // Equals 4 once setData has filled the list.
            return viewpaper_main_paper_list.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }
        @Override
        public int getItemPosition(Object object){
            // The default result means unchanged, so the notifyDataSetChanged in selectorIndex
            // never makes the pager rebuild pages.
            return super.getItemPosition(object);
        }
        /**
         * Detaches the stored view only; the tab activity behind it keeps running in the local
         * activity manager.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(viewpaper_main_paper_list.get(position));
        }
        /**
         * Adds the stored view for this position and returns that same view as the page key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(viewpaper_main_paper_list.get(position));
            return viewpaper_main_paper_list.get(position);
        }
        @Override
        public void finishUpdate(View container) {
        }
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
        /**
         * No adapter state is saved, and restoreState ignores whatever it gets.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
        @Override
        public void startUpdate(View container) {
        }
    }
    /**
     * One id per tab, passed to LocalActivityManager.startActivity in setData; the order must
     * match activityArray.
     */
    private String[] itemName = {"homePage", "merchant" , "shoppingCart", "mine"};
    /**
     * Index constants used by selectorIndex, onResume and onBackPressed; they must match the
     * positions in activityArray.
     */
    private final int INDEX_HOME = 0;
    private final int INDEX_MERCHANT = 1;
    private final int INDEX_SHOPPING = 2;
    private final int INDEX_MINE = 3;

    private int[] itemOffImages = { R.drawable.ic_menu_home_off,
            R.drawable.ic_menu_merchant_off,R.drawable.ic_menu_shopping_cart_off, R.drawable.ic_menu_mine_off};
    private int[] itemOnImages = { R.drawable.ic_menu_home_on,
            R.drawable.ic_menu_merchant_on,R.drawable.ic_menu_shopping_cart_on, R.drawable.ic_menu_mine_on};

    /**
     * Set to true on the first bottom-bar tap and never reset in this class, so after that tap,
     * swipes no longer run selectorIndex from onPageSelected.
     */
    private Boolean isKick = false;
    /**
     * -1 until the first selection, so the first selectorIndex(0) treats home as a new tab;
     * afterwards it holds the current tab for onResume and onBackPressed.
     */
    private int prevIndex = -1;
    private int nowPosition = -1;
    /**
     * Request code for the scanner; onActivityResult matches it to upload the scanned codes.
     */
    private static final int QRCODE_ACTIVITY = 1;

    /**
     * Badge on the mine tab, shown or hidden through showMineHot.
     */
    private ImageView main_tab_mine_hot;

    static public void setPointHide(Boolean isHide) {

    }

    /**
     * Sets the layout, makes sure JJHUtil is initialised, registers this instance, builds the UI,
     * then starts location and the application timer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // 从前次状态恢复
            super.onRestoreInstanceState(savedInstanceState);
        }

        // Must run before initialize(), which looks up every view by id in this layout.
        setContentView(R.layout.ui_main_tab_layout);

        // Initialises JJHUtil only when no activity is recorded yet, so a later instance does not
        // run the init again.
        if(JJHUtil.getActivity() == null){
            JJHUtil.init(this);
        }

        JJHUtil.g_indexTabActivity = this;

        initialize();

        // 启动定位
        LocationClient _locationClient = JJHUtil.getLocationClient();
        // Starts location only if it is not already running; onResume does the same, while onPause
        // and onDestroy stop it.
        if (_locationClient != null && !_locationClient.isStarted()) {
            _locationClient.start();
        }
        ((JJHApplication) this.getApplication()).startTimer();
    }

    //初始化变量
    private void initialize() {

        // Order matters here: views are looked up first, setData must set the adapter before
        // selectorIndex(0), because selectorIndex calls getAdapter().notifyDataSetChanged().
        index_lay_title = findViewById(R.id.index_lay_title);
        //分页显示列表
        viewpaper_main_paper = (CustomViewPager) findViewById(R.id.viewpaper_main_paper);
        //主页标题
        index_txt_title = (TextView) findViewById(R.id.index_txt_title);
        //底部按钮
        relativelayout_bottom_home = (LinearLayout) findViewById(R.id.relativelayout_bottom_home);
        relativelayout_bottom_mine = (LinearLayout) findViewById(R.id.relativelayout_bottom_mine);
        relativelayout_bottom_merchant = (LinearLayout) findViewById(R.id.relativelayout_bottom_merchant);
        relativelayout_shopping_cart = (LinearLayout) findViewById(R.id.relativelayout_shopping_cart);
        relativelayout_top_city = (RelativeLayout) findViewById(R.id.relativelayout_tab_top_city);
        relativelayout_top_city.setOnClickListener(this); //用于展示城市列表
        index_lay_search = (RelativeLayout) findViewById(R.id.index_lay_search); //用于搜索的按钮
        index_lay_search.setOnClickListener(this);
        textview_title_city = (TextView) findViewById(R.id.textview_tab_title_city);
        button_bottom_home = (ImageView) findViewById(R.id.button_bottom_home);
        button_bottom_mine = (ImageView) findViewById(R.id.button_bottom_mine);
        button_bottom_merchant = (ImageView) findViewById(R.id.button_bottom_merchant);
        //底部购物车
        button_bottom_shopping_cart_img = (ImageView) findViewById(R.id.button_shopping_cart);
        //条形码扫描
        index_lay_qr_code = findViewById(R.id.index_lay_qr_code);
        index_lay_qr_code.setOnClickListener(this);
        index_lay_more = findViewById(R.id.index_lay_more);
        //底部的
        textview_bottom_home = (TextView) findViewById(R.id.button_bottom_home_text);
        textview_bottom_merchant = (TextView) findViewById(R.id.button_bottom_merchant_text);
        textview_bottom_mine = (TextView) findViewById(R.id.button_bottom_mine_text);
        textview_bottom_shopping_cart = (TextView) findViewById(R.id.button_bottom_shopping_cart);
        //出门在外页面条形码
        relativelayout_tab_top_search = findViewById(R.id.relativelayout_tab_top_search);
        relativelayout_tab_top_search.setOnClickListener(this);

        //上述的集合
        viewpaper_main_paper_list = new ArrayList<View>();
        //下面四个按钮
        relativelayoutArray = new LinearLayout[] { relativelayout_bottom_home,
                relativelayout_bottom_merchant,relativelayout_shopping_cart, relativelayout_bottom_mine};
        //图标按钮
        buttonArray = new ImageView[] {button_bottom_home, button_bottom_merchant,button_bottom_shopping_cart_img, button_bottom_mine};
        textviewArray = new TextView[] { textview_bottom_home,
                textview_bottom_merchant,textview_bottom_shopping_cart, textview_bottom_mine};
        //给每个按钮定PID
        for (int i = 0; i < relativelayoutArray.length; i++) {
            // Both the layout and its icon get id i, so a tap on either reaches onClick with an id
            // in [0,4). Generated R.id values are large positive ints, so they don't fall in that
            // range.
            relativelayoutArray[i].setId(i);
            buttonArray[i].setId(i);
            relativelayoutArray[i].setOnClickListener(this);
            // The next line's setOnClickListener makes the view clickable again in the Android
            // View API, so taps on the icon still reach onClick.
            buttonArray[i].setClickable(false);
            buttonArray[i].setOnClickListener(this);
        }

        // Keeps the bottom bar in step with swipes, but only while isKick is false.
        viewpaper_main_paper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int position) {
                if (!isKick) {
                    selectorIndex(position);
                }
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }

        });

        index_lay_more.setOnClickListener(this);

        // Created up front; onActivityResult makes a new one if this is ever null.
        progressDialog = new TransparentProgressDialog(this);

        setData();

        // Starts on the home tab; runs after setData because selectorIndex needs the adapter.
        selectorIndex(0);

        //显示定位的城市
        String currentCityName = InitData.getLocationInfo().getCurrentCityName();
        if (currentCityName != null) {
            textview_title_city.setText(currentCityName);
        }

        // A long press on the QR or search icon vibrates for 50 ms and shows a hint toast near
        // that icon.
        View.OnLongClickListener longListener = new View.OnLongClickListener() {

            public boolean onLongClick(View v) {
                Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                if(vibrator != null) {
                    vibrator.vibrate(50);
                }
                int pixelWidth = SystemUtil.getScreenWidth(getApplicationContext());
                float density = SystemUtil.getScreenDensity(getApplicationContext());
                // Converts 55 dp to pixels for the toast's distance from the top, e.g. density 2.0
                // gives 110 px; the side offset is a tenth of the screen width, e.g. 1080 px gives
                // 108 px.
                int offset = Math.round(55 * density);
                // getInstance() returns this, so the check compares against the activity's own
                // field.
                if(v == getInstance().index_lay_qr_code) {
                    Toast toast =Toast.makeText(getApplicationContext(), getString(R.string.string_scan_qr_code), Toast.LENGTH_SHORT);

                    toast.setGravity(Gravity.RIGHT|Gravity.TOP, pixelWidth/10, offset);
                    toast.show();
                }

                if(v == getInstance().index_lay_search) {
                    Toast toast =Toast.makeText(getApplicationContext(), getString(R.string.string_search_hint), Toast.LENGTH_SHORT);

                    toast.setGravity(Gravity.LEFT|Gravity.TOP, pixelWidth/10, offset);
                    toast.show();
                }

                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        };

        index_lay_qr_code.setOnLongClickListener(longListener);
        index_lay_search.setOnLongClickListener(longListener);

        main_tab_mine_hot = (ImageView) findViewById(R.id.main_tab_mine_hot);
        InitData.showMineHot();
    }

    /**
     * INVISIBLE hides the badge but keeps its space, so the tab layout does not shift.
     */
    public void showMineHot(boolean show) {
        if(main_tab_mine_hot != null) {
            if(show) {
                main_tab_mine_hot.setVisibility(View.VISIBLE);
            } else {
                main_tab_mine_hot.setVisibility(View.INVISIBLE);
            }
        }
    }

    // 获取当前实例
    public IndexTabActivity getInstance() {
        // Returns the activity itself; the anonymous long-click listener uses it to reach the
        // outer fields.
        return this;
    }

    /**
     * Starts each tab activity in the local activity manager under its itemName key and keeps its
     * decor view as a page; it replaces the list made in initialize().
     */
    private void setData() {
        viewpaper_main_paper_list = new ArrayList<View>();

        for (int i = 0; i < titleArray.length; i++) {
            // Carries FLAG_ACTIVITY_CLEAR_TOP into LocalActivityManager.startActivity for each
            // tab.
            Intent intent = new Intent(this, activityArray[i])
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Window window = getLocalActivityManager().startActivity(itemName[i],
                    intent);
            View view = window.getDecorView();

            viewpaper_main_paper_list.add(view);
        }

        // The adapter is set only after the list is full, since getCount reads its size.
        viewpaper_main_paper.setAdapter(new myPagerView());
        viewpaper_main_paper.clearAnimation();

    }

    /**
     * Switches to tab position (0 to 3; other values would overflow the view arrays). Example from
     * home to merchant: home remembers its position, merchant reloads and resets its position, the
     * title becomes "商家", the title bar shows and the QR icon hides, then prevIndex becomes 1.
     * Tapping merchant again skips the reload because prevIndex equals position.
     */
    private void selectorIndex(int position) {
        nowPosition = position;

        // Switches every other tab to its off color and icon; the selected one is set after the
        // page change below.
        for (int i = 0; i < titleArray.length; i++) {
            if (i != position) {
                textviewArray[i]
                        .setTextColor(getResources().getColor(R.color.txt_index_off));
                buttonArray[i].setImageDrawable(getResources().getDrawable(
                        itemOffImages[i]));
            }
        }
        // false jumps straight to the page with no scroll animation.
        viewpaper_main_paper.setCurrentItem(position, false);

        viewpaper_main_paper.getAdapter().notifyDataSetChanged();


        textviewArray[position]
                .setTextColor(getResources().getColor(R.color.colorPrimaryNew));
        buttonArray[position].setImageDrawable(getResources().getDrawable(
                itemOnImages[position]));


        // The tab being left saves its scroll position; only home and merchant do this, and -1 on
        // the first call matches neither.
        switch(prevIndex) {
            case INDEX_HOME:
                if(JJHUtil.g_homeActivity != null) {
                    JJHUtil.g_homeActivity.rememberCurrentPos();
                }
                break;
            case INDEX_MERCHANT:
                if (JJHUtil.g_merchantActivity != null) {
                    JJHUtil.g_merchantActivity.rememberCurrentPos();
                }
                break;
        }

        switch (position) {
            case INDEX_HOME:
                if(JJHUtil.g_homeActivity != null) {
                    // Home loads its data only the first time, while merchant, cart and mine
                    // reload whenever they are switched to.
                    if(!JJHUtil.g_homeActivity.isInited()) {
                        JJHUtil.g_homeActivity.initData();
                    }
                    if(prevIndex != position) {
                        JJHUtil.g_homeActivity.resetCurrentPos();
                    }
                }
                // Home shows the city picker and top search bar instead of a title.
                showSearchBar(true);
                index_lay_more.setVisibility(View.GONE);

                break;
            case INDEX_MERCHANT:
                if (prevIndex != position) {
                    if (JJHUtil.g_merchantActivity != null) {
                        JJHUtil.g_merchantActivity.initData();
                        JJHUtil.g_merchantActivity.resetCurrentPos();
                    }
                }
                // Merchant shows the title bar with the search icon, then hides the QR icon that
                // showTitleBar just made visible.
                setTitle(titleArray[position]);
                showTitleBar(true);
                index_lay_more.setVisibility(View.GONE);
                index_lay_qr_code.setVisibility(View.GONE);


                break;
            case INDEX_SHOPPING:
                Log.e("IndexTabActivity","INDEX_SHOPPING>>>>>>");

                if (prevIndex != position) {
                    if (JJHUtil.g_shoppingActivity!= null) {
                        Log.e("IndexTabActivity","INDEX_SHOPPING/购物车 2>>>>>>");
                        JJHUtil.g_shoppingActivity.initData();
                    }
                }

               // The cart tab hides every search widget and shows the "more" button.
               hideSearchBar();
               index_lay_more.setVisibility(View.VISIBLE);

                break;
            case INDEX_MINE:
                if (prevIndex != position) {
                    if (JJHUtil.g_mineActivity != null) {
                        JJHUtil.g_mineActivity.initData();
                    }
                }
                // The mine tab sets its title; hideSearchBar leaves only the title visible, plus
                // the "more" button.
                setTitle(titleArray[position]);
                hideSearchBar();
                index_lay_more.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Updated last, so both switch statements above still see the tab being left.
        prevIndex = position;
    }

    public void onClick(View v) {
        // Ids 0 to 3 were given to the bottom bar in initialize(); any other id is a top-bar
        // control.
        int vid = v.getId();

        if (vid >= 0 && vid < 4) {//下面四个图标
            // From now on swipes no longer drive selectorIndex; see isKick.
            isKick=true;
            selectorIndex(vid);
        } else {
            Intent intent = null;
            switch (vid) {
                case R.id.index_lay_more:
                    intent = new Intent(this, MoreActivity.class);
                    startActivity(intent);
                    break;
                case R.id.index_lay_qr_code: //条形码扫描
                    // Scanning needs a signed-in member; otherwise the login screen opens, with
                    // the saved login id filled in when there is one.
                    MemberInfo member = InitData.getMemberInfo(getApplicationContext());
                    //这里看一下当前是否登录了
                    if(member != null && member.isLogined()) {
                        intent = new Intent(this, CaptureActivity.class);
                        // Opens the scanner with this action and an "op" extra of SCAN; its result
                        // returns under QRCODE_ACTIVITY.
                        intent.setAction("com.bratetor.client.android.SCAN");
                        Bundle bl = new Bundle();
                        bl.putString("op","SCAN");
                        intent.putExtras(bl);
                        startActivityForResult(intent, QRCODE_ACTIVITY);
                    } else {
                        intent = new Intent(this, LoginActivity.class);

                        if (member != null && !StringUtil.isEmpty(member.getLoginId())) {
                            intent.putExtra("account" ,member.getLoginId());
                        }
                        startActivity(intent);
                    }
                    break;
                case R.id.index_lay_search: //点击搜索框
                case R.id.relativelayout_tab_top_search:
                    // The current city code is passed to search under the key "provincecode".
                    String provincecode=InitData.getLocationInfo().getCurrentCityCode();
                    intent = new Intent(this, SearchActivity.class);
                    intent.putExtra("provincecode", provincecode);
                    startActivity(intent);
                    break;
                case R.id.relativelayout_tab_top_city: //当前定位城市
                    intent = new Intent(this, CitiesListActivity.class);
                    // 1004 marks the city-picker request; onActivityResult reads CityCode and
                    // CityName from its result.
                    startActivityForResult(intent, 1004);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Dispatches on the request code given to startActivityForResult: scan, city picker,
        // coupon notice and the unknown-sources settings screen.
        switch (requestCode) {
            //qrcode的扫描结果，只有成功为标志
            case QRCODE_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    // Reads the scanned codes, pay mode (default "random" when empty) and version
                    // from the scanner's result.
                    ArrayList<String> strCodes = data.getStringArrayListExtra("codes");
                    String payMode = data.getStringExtra("paymode");
                    if (StringUtil.isEmpty(payMode)) {
                        payMode = "random";
                    }

                    String strVersion = data.getStringExtra("version");

                    // Uploads only when codes came back; the progress dialog is shown first and
                    // handed to the upload call.
                    if (strCodes != null) {
                        if (progressDialog == null) {
                            progressDialog = new TransparentProgressDialog(this);
                        }
                        progressDialog.show();
                        LoadServerDataAPI.uploadConsumption(this, strVersion, strCodes, payMode, progressDialog);
                    }
                }
                break;
            case 1004:
                // Only an OK result with a city changes the location; onCityChange also ignores an
                // empty code or name.
                if(resultCode == Activity.RESULT_OK)
                {
                    String cityCode = data.getStringExtra("CityCode");
                    String cityName = data.getStringExtra("CityName");

                    onCityChange(cityCode, cityName);
                }
                break;
            // 1012 is the request code checkRegCoupon uses for NoticeNewCouponActivity; its result
            // reloads coupon info whatever the result code.
            case 1012:
                Log.e("IndexTabActivity","REQUEST_GET_REGISTERED_COUPON>>>>");
                loadGetCouponInfo();
                break;
            // Coming back from the system unknown-sources screen checks the install permission
            // again.
            case GET_UNKNOWN_APP_SOURCES:
                checkIsAndroidO();
                break;
            default:
                break;
        }
    }
    /**
     * Title text used by setTitle when the title bar is showing.
     */
    private TextView index_txt_title;

    /**
     * 监听返回按钮
     *
     * */
    @Override
    public void onBackPressed() {
        // On the merchant tab, back goes to the merchant activity; on every other tab it goes to
        // the double-back exit helper.
        if (prevIndex == INDEX_MERCHANT) {
            JJHUtil.g_merchantActivity.onBackPressed();
        } else {
            SystemUtil.twoBackexitApp(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing beyond the default state is added to the Bundle.
        super.onSaveInstanceState(outState);
        // 状态保存在Bundle对象中
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // 从Bundle对象中恢复状态值
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stops location, clears JJHUtil's references to this activity and its context, and stops
        // the application timer.
        super.onDestroy();

        LocationClient _locationClient = JJHUtil.getLocationClient();
        if (_locationClient != null && _locationClient.isStarted()) {
            _locationClient.stop();
        }

        JJHUtil.g_indexTabActivity = null;
        JJHUtil.setContext(null);

        (((JJHApplication) this.getApplication())).stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // From here on JJHUtil uses this activity as its context, and location restarts if onPause
        // stopped it.
        Log.e("IndexTabActivity","onResume>>>>>>>>>>>>>>>>>prevIndex" + prevIndex);

        isPaused = false;
        JJHUtil.setContext(this);

        LocationClient _locationClient = JJHUtil.getLocationClient();
        if (_locationClient != null && !_locationClient.isStarted()) {
            _locationClient.start();
        }

        // Reloads the data of the current tab; home has no case, so it is not reloaded on resume.
        switch (prevIndex) {
            case INDEX_MERCHANT:
                if (JJHUtil.g_merchantActivity != null) {
                    JJHUtil.g_merchantActivity.initData();
                }
                break;
            case INDEX_SHOPPING:
                if(JJHUtil.g_shoppingActivity != null) {
                    JJHUtil.g_shoppingActivity.initData();
                }
                break;
            case INDEX_MINE:
                if (JJHUtil.g_mineActivity != null) {
                    JJHUtil.g_mineActivity.initData();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        // Stops location while the activity is hidden; onResume starts it again.
        super.onPause();

        LocationClient _locationClient = JJHUtil.getLocationClient();
        if (_locationClient != null && _locationClient.isStarted()) {
            _locationClient.stop();
        }

        isPaused = true;
    }

    /**
     * Readable through isPaused(); set false in onResume and true in onPause.
     */
    private boolean isPaused = false;

    public boolean isPaused() {
        return isPaused;
    }

    /**
     * Overload for String, so a call with a String argument resolves here rather than to
     * Activity.setTitle(CharSequence); skipped while the activity is finishing.
     */
    public void setTitle(String strTile) {
        if (!this.isFinishing()) {
            index_txt_title.setText(strTile);
        }
    }

    /**
     * true shows the title, search icon and QR icon and hides the city picker and top search bar;
     * false does the reverse but leaves the QR icon as it is.
     */
    public void showTitleBar(boolean show) {
        if (show) {
            index_lay_title.setVisibility(View.VISIBLE);
            relativelayout_tab_top_search.setVisibility(View.GONE);
            relativelayout_top_city.setVisibility(View.GONE);
            index_lay_search.setVisibility(View.VISIBLE);
            index_lay_qr_code.setVisibility(View.VISIBLE);
        } else {
            index_lay_title.setVisibility(View.GONE);
            relativelayout_top_city.setVisibility(View.VISIBLE);
            relativelayout_tab_top_search.setVisibility(View.VISIBLE);
            index_lay_search.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves only the title visible, hiding the city picker, both search controls and the QR icon.
     */
    public void hideSearchBar() {
        index_lay_title.setVisibility(View.VISIBLE);
        relativelayout_tab_top_search.setVisibility(View.GONE);
        relativelayout_top_city.setVisibility(View.GONE);
        index_lay_search.setVisibility(View.GONE);
        index_lay_qr_code.setVisibility(View.GONE);
    }

    /**
     * true shows the city picker, top search bar and QR icon and hides the title and search icon;
     * false leaves the QR icon untouched.
     */
    public void showSearchBar(boolean show) {
        if (show) {
            index_lay_search.setVisibility(View.GONE);
            index_lay_title.setVisibility(View.GONE);
            relativelayout_top_city.setVisibility(View.VISIBLE);
            relativelayout_tab_top_search.setVisibility(View.VISIBLE);
            index_lay_qr_code.setVisibility(View.VISIBLE);
        } else {
            index_lay_title.setVisibility(View.VISIBLE);
            relativelayout_top_city.setVisibility(View.GONE);
            relativelayout_tab_top_search.setVisibility(View.GONE);
            index_lay_search.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by the scan upload; created in initialize() and again in onActivityResult if null.
     */
    private TransparentProgressDialog progressDialog;

    /**
     * Ignores an empty code or name. Otherwise it moves the current city into the prev fields,
     * stores the new one, updates the label, saves the choice in shared preferences (before the
     * refreshes, which reload it), refreshes the tabs and, when not signed in, checks for a
     * registration coupon.
     */
    public void onCityChange(String cityCode, String cityName) {
        if (StringUtil.isEmpty(cityCode) || StringUtil.isEmpty(cityName))
            return;

        LocationInfo locationInfo = InitData.getLocationInfo();

        locationInfo.setPrevCityCode(locationInfo.getCurrentCityCode());
        locationInfo.setPrevCityName(locationInfo.getCurrentCityName());

        locationInfo.setCurrentCityCode(cityCode);
        locationInfo.setCurrentCityName(cityName);

        if (!StringUtil.isEmpty(cityName)) {
            textview_title_city.setText(cityName);
        }

        // Saved under KEY_CITY and KEY_CITY_CODE so the choice persists outside InitData.
        SharedPreferencesUtil.setPerferences(JJHApplication.getAppContext(), "KEY_CITY", cityName);
        SharedPreferencesUtil.setPerferences(JJHApplication.getAppContext(), "KEY_CITY_CODE", cityCode);

        // Each tab is told about the city: home and merchant refresh and mine clears its
        // parameters.
        JJHUtil.g_homeActivity.onRefresh();
        JJHUtil.g_merchantActivity.onRefresh(cityCode);
        JJHUtil.g_mineActivity.clearParam();

        //增加验证优惠券的方法
        if(!InitData.isLogined()) {
            checkRegCoupon(locationInfo);
        }
    }

    /**
     * Sends the current city code as provinceCode to CMD_IsRegCoupon. When the reply has
     * ishavecoupon equal to 1, it opens the coupon notice with the reply's message under request
     * code 1012.
     */
    public void checkRegCoupon(LocationInfo locationInfo) {
        // 注册后确认机器号的优惠券情况
        JSONObject json = new JSONObject();
        try {
            json.put("provinceCode", locationInfo.getCurrentCityCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String routeName = "CMD_IsRegCoupon";

        LoadServerDataAPI.loadDataFromServer(this, routeName, json.toString(), new DataLoadedCallback() {

            @Override
            public void dataLoadedCallback(String errorMessage, String resultMessage) {
                Log.e(tag, "CMD_IsRegCoupon>>resultMessage" + resultMessage);

                // The callback parses resultMessage without checking errorMessage; if the reply is
                // not JSON or lacks message or ishavecoupon, it is logged and no notice opens.
                try {

                    JSONObject json = new JSONObject(resultMessage);
                    String message = json.getString("message");
                    int isHaveCoupon = json.getInt("ishavecoupon");

                    if (isHaveCoupon == 1) {
                        Intent intent = new Intent(IndexTabActivity.this, NoticeNewCouponActivity.class);
                        intent.putExtra("registered", "registered");
                        intent.putExtra("message", message);
                        IndexTabActivity.this.startActivityForResult(intent, 1012);
                    }

                } catch (JSONException ex) {
                    Log.e(tag, "CMD_IsRegCoupon>>>+JSONException" + ex.getMessage());
                }
            }
        });

    }
    /**
     * 注册用户，领取优惠券的业务逻辑
     * */
    public void  loadGetCouponInfo() {
        // Runs only for a known member code; it posts the member code, the current city code as
        // provincecode and the device id to CMD_MineInfo.
        String strMemberCode = InitData.getMemberCode(getApplicationContext());
        if (!StringUtil.isEmpty(strMemberCode)) {
            String routeName = "CMD_MineInfo";
            JSONObject json = new JSONObject();
            LocationInfo locationInfo = InitData.getLocationInfo();
            String provinceCode = locationInfo.getCurrentCityCode();

            try {
                json.put("membercode", strMemberCode);
                json.put("provincecode", provinceCode);

                String strMachineid = JJHUtil.getDeviceId(getApplicationContext());
                json.put("machineid", strMachineid);

            } catch (JSONException e) {
            }

            String strJsonArg = json.toString();

            LoadServerDataAPI.loadDataFromServer(this, routeName,
                    json.toString(),
                    new DataLoadedCallback() {

                        @Override
                        public void dataLoadedCallback(String errorCode,
                                                       String resultMessage) {
                            // Replies that arrive after the activity began finishing are dropped.
                            if (!IndexTabActivity.this.isFinishing()) {
                                if (StringUtil.isEmpty(errorCode)
                                        && !StringUtil.isEmpty(resultMessage)
                                        && resultMessage.length() >= 20) {
                                    try {
                                        JSONObject json = null;
                                        JSONTokener tok = new JSONTokener(resultMessage);
                                        Object objson = tok.nextValue();
                                        // The first JSON value is taken as an object; a null value
                                        // shows a parse-failure toast, otherwise
                                        // NoticeNewCouponActivity decides whether to open.
                                        json = objson != null ? (JSONObject) objson : null;
                                        if (json == null) {
                                            JJHUtil.showToast(getApplicationContext(), "未知的错误，数据解析失败");
                                        } else {
                                            NoticeNewCouponActivity.startIfNeed(IndexTabActivity.this, json);
                                        }
                                    } catch (JSONException e) {
                                        Log.e("maplink", "loadMineInfo:"
                                                + e.getMessage());
                                    }
                                } else {
                                    NetWorkUtil.beginCheckNetwork();
                                }

                            }
                        }
                    });
        }
    }

    //////////////////////////////////////下载文件安装///////////////////////////////////////////////////////////////////////

    private final static int INSTALL_PACKAGES_REQUESTCODE = 108;
    /**
     * Request code for the system unknown-sources screen; onActivityResult then runs
     * checkIsAndroidO again.
     */
    private static final int GET_UNKNOWN_APP_SOURCES = 10010;//请求码


    // 通过运行时权限的第三方授权库进行授权
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to PermissionGen, which calls the methods annotated with the matching
        // request code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * When the permission is granted, the downloaded APK is installed.
     */
    @PermissionSuccess(requestCode = INSTALL_PACKAGES_REQUESTCODE)
    public void doSomething(){
        Log.e(tag,"doSomething: >>>>>>>>");
        installApk();
    }

    /**
     * When the permission is refused, it opens the system screen that lets this app install
     * unknown apps; the return arrives as GET_UNKNOWN_APP_SOURCES.
     */
    @PermissionFail(requestCode = INSTALL_PACKAGES_REQUESTCODE)
    public void doFailSomething(){
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES);
        Log.e(tag,"doFailSomething: >>>>>>>>");

    }
    private void checkIsAndroidO() {
        // From API 26 installing needs canRequestPackageInstalls; older versions install straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (b) {
                installApk();
            } else {
                // Builds a PermissionGen request for REQUEST_INSTALL_PACKAGES under
                // INSTALL_PACKAGES_REQUESTCODE.
                PermissionGen.with(this)//此时是activity
                        .addRequestCode(INSTALL_PACKAGES_REQUESTCODE) //添加请求权限码
                        .permissions(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                        .request();
            }
        } else {
            installApk();
        }
    }
    private void installApk() {
        // The APK path comes from the application object; if the file is missing, the activity
        // finishes without installing.
        String fileName = ((JJHApplication) getApplicationContext()).getFileName();
        File apkfile = new File(fileName);
        Log.e(tag,"installApk: fileName"+fileName);
        if (!apkfile.exists()) {
            SystemUtil.finish(this);
            Log.e(tag,"installApk: fileName"+fileName);
            return;
        }
        try{
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 24) { //FILE Uri 问题 如果 手机系统版本大于等于7.0
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
                Uri apkUri = FileProvider.getUriForFile(this, "com.pellator.traverclient.fileProvider", apkfile);
                i.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            }
            this.startActivity(i);
            // This activity finishes once the installer has been launched.
            SystemUtil.finish(this);
        }catch (Exception e){
            // Any failure in building or launching the install intent is only logged, and the
            // activity stays open.
            Log.e(tag,"installApk: Exception="+e.getMessage());
            return;
        }
    }

}
