/*
 * Runs the order form for a group tour: it reads the product, purchase window and price data
 * passed in, then lets the user choose a travel date, a start time and ticket counts per category,
 * and builds the order request. Prices are kept in parallel arrays indexed by the TOUR_*
 * constants, so every quantity step recomputes unit prices and line amounts and then reruns the
 * coupon and voucher calculation. parseExtras fills the prices, initialize builds the views, and
 * onAllDataLoaded splits the date range into snap-up and normal price segments and draws the
 * five-day date strip. Submitting either places a free order directly or hands the request to
 * OrderGenarateActivity, and finishes when that screen reports success.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pellator.traverclient.data.CalendarPrice;
import com.pellator.traverclient.data.DiscoutCouponRule;
import com.pellator.traverclient.data.OrderData;
import com.pellator.traverclient.data.TourPrice;
import com.pellator.traverclient.order.OrderBaseActivity;
import com.pellator.traverclient.order.OrderGenarateActivity;
import com.pellator.traverclient.order.OrderParam;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The inherited order state (mOrderData, mIsSnapUpPrice, mMaxOrderableQuantity, the discount and
 * voucher amounts) is read and written throughout, so the callbacks below depend on the order
 * parseExtras, initialize and onAllDataLoaded run in.
 */
public class TourOrderActivity extends OrderBaseActivity {

    /**
     * 当前的系统时间
     */
    private String mSystemTime;

    /** 可以选择的开始购买日期 */
    private String mBuyStartDate;
    /** 可以选择的结束购买日期 */
    private String mBuyEndDate;
    /** 当前选择的日期 */
    private String mSelectedDate;

    /** 选中的出发时间 */
    private TextView mTxtSelectedStartTime;
    /** 票面价 */
    private TextView mTxtPrice;

    /** 当前日期列表中最左边的日期，不一定是选中的日期 */
    private String mLayoutBeginDate;
    /** 日期控件的布局ID */
    private int[] TOUR_DATE_LAYOUT_IDS = {
            R.id.layout_date_1,
            R.id.layout_date_2,
            R.id.layout_date_3,
            R.id.layout_date_4,
            R.id.layout_date_5
    };
    /** 当前选中的日期Layout */
    private View mViewSelectedDate;

    /**
     * Indexes into the parallel INPUT_* arrays and mEditInputs; each index picks one row's layout,
     * label, hint and input type.
     */
    private final int INPUT_BUYER_NAME = 0;// 参团人
    private final int INPUT_BUYER_PHONE = 1;// 手机号
    private final int INPUT_REMARK = 2;// 留言条;
    /**
     * Layout of each contact row; each holds a txt_key label and an edit_value field, which
     * initialize looks up.
     */
    private final int[] INPUT_LAYOUT_IDS = {
            R.id.layout_buyer_name,
            R.id.layout_buyer_phone,
            R.id.layout_remark,
    };
    /**
     * Label string for each contact row, in the same order as INPUT_LAYOUT_IDS.
     */
    private final int[] INPUT_KEY_IDS = {
            R.string.contact_name,
            R.string.contact_phone,
            R.string.remark,
    };
    /**
     * Hint string for each contact field, in the same order as INPUT_LAYOUT_IDS.
     */
    private final int[] INPUT_HINT_IDS = {
            R.string.input_name,
            R.string.input_phone_2,
            R.string.eg_flight_time,
    };
    /**
     * The phone row gets a phone keypad, while the name and remark rows get plain text.
     */
    private final int INPUT_TYPES[] = {
            InputType.TYPE_CLASS_TEXT,
            InputType.TYPE_CLASS_PHONE,
            InputType.TYPE_CLASS_TEXT,
    };
    /**
     * Sized from INPUT_LAYOUT_IDS so every contact row has a slot; getOrderParam and onLoggedIn
     * read it by the INPUT_* indexes.
     */
    private final EditText mEditInputs[] = new EditText[INPUT_LAYOUT_IDS.length];

    /**
     * Row layouts for the five ticket categories. Their order fixes the meaning of the TOUR_*
     * indexes used by every per-category array below.
     */
    private final int[] TOUR_AMOUNT_LAYOUT_IDS = {
            R.id.layout_adult,
            R.id.layout_child,
            R.id.layout_elder,
            R.id.layout_food,
            R.id.layout_child_food
    };
    /**
     * The first three indexes count as people in getNumberOfPeople, and the last two count as food
     * tickets in getNumberOfPeopleFood.
     */
    private final int TOUR_ADULT = 0;
    private final int TOUR_CHILD = 1;
    private final int TOUR_ELDER = 2;
    private final int TOUR_FOOD = 3;
    private final int TOUR_CHILD_FOOD = 4;


    /**
     * Category labels, used both for the row titles and for the lines in the charge details.
     */
    private final int[] TOUR_AMOUNT_KEY_IDS = {
            R.string.adult,
            R.string.child,
            R.string.elder,
            R.string.food_ticket,
            R.string.child_food_ticket,
    };
    // 数量选择
    private final TextView[] mTxtTourQuantities = new TextView[TOUR_AMOUNT_LAYOUT_IDS.length];
    // 价格
    private final TextView[] mTxtTourUnitPrices = new TextView[TOUR_AMOUNT_LAYOUT_IDS.length];
    // 说明
    private final TextView[] mTxtTourDescs = new TextView[TOUR_AMOUNT_LAYOUT_IDS.length];

    /**
     * The form starts with one adult ticket and no others, so the adult amount in parseExtras is
     * one adult unit price.
     */
    private final int[] mTourQuantities = {1, 0, 0, 0, 0,};
    /**
     * A price of zero means the category is not offered, and initialize hides that row. The adult
     * entry can change later to the team or snap-up price.
     */
    private final double[] mTourUnitPrices = {0, 0, 0, 0, 0};
    /**
     * Per-category line totals, always quantity times unit price; getBaseTotal sums them and
     * getOrderParam sends them as they are.
     */
    private final double[] mTourAmounts = {0, 0, 0, 0, 0};
    /**
     * Per-category description text; an empty string hides the description line of that row.
     */
    private final String[] mTourDescs = {"", "", "", "", ""};

    // 数据
    private TourPrice mTourPrice;
    /**
     * Ordered price segments of the bookable range, filled in onAllDataLoaded. getCalendarPrice
     * returns the first segment that matches, so for overlapping dates the snap-up segment, added
     * first, wins.
     */
    private ArrayList<CalendarPrice> mCalendarPrices = new ArrayList<CalendarPrice>();

    //抢购时的最大下单量
    private int mSnapUpMaxOrderableQuantity;

    // 默认的最长预定天数
    private final int MAX_DEFAULT_RANGE = 30;

    // 在非抢购情况下，默认的最大下单量
    private int mNormalMaxOrderableQuantity = 99;

    /**
     * Builds the intent that opens this screen. The key strings must match those parseExtras reads
     * back, so renaming one on either side loses that value.
     */
    public static Intent getStartIntent(Activity a, OrderData orderData,
                                        String buyStartDate, String buyEndDate,
                                        String systemTime,// 当前的系统时间
                                        TourPrice tourPrice) {
        Intent intent = new Intent(a, TourOrderActivity.class);
        intent.putExtra("orderData", orderData);

        intent.putExtra("buyStartDate", buyStartDate);
        intent.putExtra("buyEndDate", buyEndDate);

        // The key here is capitalized, unlike the others, and parseExtras reads it with the same
        // spelling.
        intent.putExtra("SystemTime", systemTime);

        intent.putExtra("tourPrice", tourPrice);
        return intent;
    }

    /**
     * The content layout id is assigned before super.onCreate, so it is already set when the base
     * class's creation runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContentLayoutId = R.layout.activity_tour_order;
        super.onCreate(savedInstanceState);

    }

    /**
     * Fills the date window and the per-category prices from the extras, and calls finish when the
     * product code or the tour price data is missing or reported bad.
     */
    @Override
    protected void parseExtras(Bundle extras) {
        super.parseExtras(extras);

        // Without a product code there is nothing to order, so the screen shows a toast and closes
        // before reading any other extra.
        if (StringUtil.isEmpty(mOrderData.mProductCode)) {
            showToast("数据异常[!pc]");
            finish();
        } else {
            mSystemTime = extras.getString("SystemTime");

            // A missing or malformed system time is replaced by the device clock, so the date
            // arithmetic below always has a parseable time.
            if (StringUtil.isEmpty(mSystemTime) || !TimeUtils.isFormatMatch(mSystemTime, "yyyy-MM-dd HH:mm:ss")) {
                mSystemTime = TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
            }

            // 取日期下来，格式为：yyyy-MM-dd
            String systemDate = TimeUtils.getNewFormatDate(mSystemTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");

            // The code treats a negative interval as the second date falling before the first. A
            // start date before today, for example three days earlier giving -3, or an unparseable
            // one, is moved up to today.
            mBuyStartDate = extras.getString("buyStartDate"); // 格式为：yyyy-MM-dd
            mBuyEndDate = extras.getString("buyEndDate"); // 格式为：yyyy-MM-dd

            if (StringUtil.isEmpty(mBuyStartDate)) {
                mBuyStartDate = systemDate;
            } else {
                Integer mBuyStartDateInt = TimeUtils.getDayInterval(systemDate, mBuyStartDate, "yyyy-MM-dd");
                if(mBuyStartDateInt == null || mBuyStartDateInt < 0) {
                    mBuyStartDate = systemDate;
                }
            }
            // With no end date, the window runs MAX_DEFAULT_RANGE (30) days past the start date.
            if (StringUtil.isEmpty(mBuyEndDate)) {
                mBuyEndDate = TimeUtils.add(mBuyStartDate, "yyyy-MM-dd", Calendar.DAY_OF_YEAR, MAX_DEFAULT_RANGE);
            }
            // The instanceof test also rejects null, so anything other than a TourPrice leaves
            // mTourPrice null and closes the screen below.
            Object tourPriceObj = extras.get("tourPrice");
            if (tourPriceObj != null && tourPriceObj instanceof TourPrice) {
                mTourPrice = (TourPrice) tourPriceObj;
            }
            if (mTourPrice == null || mTourPrice.isDataError()) {
                showToast("数据异常[!t]");
                finish();
            } else {
                // The adult amount is computed right away from the default quantity of 1. The
                // other categories keep quantity 0, so their amounts stay 0 until the user changes
                // them.
                mTourUnitPrices[TOUR_ADULT] = mTourPrice.mAdultPrice;
                mTourAmounts[TOUR_ADULT] = mTourUnitPrices[TOUR_ADULT] * mTourQuantities[TOUR_ADULT];

                // A category whose flag is false keeps unit price 0, which hides its row in
                // initialize and keeps it out of the charge details.
                if (mTourPrice.mHasChildPrice) {
                    mTourUnitPrices[TOUR_CHILD] = mTourPrice.mChildPrice;
                    mTourDescs[TOUR_CHILD] = mTourPrice.mChildPriceDesc;
                }
                if (mTourPrice.mHasElderPrice) {
                    mTourUnitPrices[TOUR_ELDER] = mTourPrice.mElderPrice;
                    mTourDescs[TOUR_ELDER] = mTourPrice.mElderPriceDesc;
                }

                if (mTourPrice.mHasFoodPrice) {
                    mTourUnitPrices[TOUR_FOOD] = mTourPrice.mFoodPrice;
                    mTourDescs[TOUR_FOOD] = mTourPrice.mFoodPriceDesc;
                }

                if (mTourPrice.mHasChildFoodPrice) {
                    mTourUnitPrices[TOUR_CHILD_FOOD] = mTourPrice.mChildFoodPrice;
                    mTourDescs[TOUR_CHILD_FOOD] = mTourPrice.mChildFoodPriceDesc;
                }
            }
        }
    }

    /**
     * Binds the views after parseExtras has filled the prices. It inflates one chip per valid
     * start time, shows only the categories with a price, and wires the quantity buttons and
     * contact fields for onClick and getOrderParam.
     */
    @Override
    public void initialize() {
        super.initialize();
        // 产品名
        TextView txtName = (TextView) findViewById(R.id.txt_product_name);
        txtName.setText(mOrderData.mProductName);

        // 单价
        mTxtPrice = (TextView) findViewById(R.id.txt_price);
        // 票面价
        if (mShouldBlockPrice) {
            mTxtPrice.setText(mStrBlockedMoney);
        } else {
            mTxtPrice.setText(getFormatDoubleMoneyString(mTourUnitPrices[TOUR_ADULT]));
        }

        // 时间选择
        ViewGroup layoutStartTimes = (ViewGroup) findViewById(R.id.layout_start_times);
        // Counts the valid start times; when none are valid, the whole start-time section is
        // hidden and mTxtSelectedStartTime stays null.
        int times = 0;
        if (mTourPrice.mStartTimes != null) {
            LayoutInflater layoutInflater = getLayoutInflater();
            for (int i = 0; i < mTourPrice.mStartTimes.length; ++i) {
                // Entries that fail the HHmm check are skipped, so they never get a chip and can
                // never be selected.
                if (!TimeUtils.isHHmmOk(mTourPrice.mStartTimes[i])) {
                    continue;
                }
                View layoutStartTime = layoutInflater.inflate(R.layout.item_tour_start_time, layoutStartTimes, false);
                TextView txtStartTime = (TextView) layoutStartTime.findViewById(R.id.txt_start_time);
                // The chip shows the time with a colon, but its tag keeps the raw HHmm value,
                // which getOrderParam sends with the order.
                txtStartTime.setText(TimeUtils.getColonHHmm(mTourPrice.mStartTimes[i]));
                txtStartTime.setTag(mTourPrice.mStartTimes[i]);
                layoutStartTimes.addView(layoutStartTime);

                // The first valid time is highlighted as the default choice, so an order always
                // carries a start time when any exist.
                if (times == 0) {
                    // 第一个时间为默认选中
                    mTxtSelectedStartTime = txtStartTime;
                    onSelectedStartTimeChange(true);
                }
                ++times;
            }
        }
        // 没有有效的时间则隐藏出发时间层
        if (times == 0) {
            ((View) layoutStartTimes.getParent()).setVisibility(View.GONE);
        }

        // 年龄选择
        for (int i = 0; i < TOUR_AMOUNT_LAYOUT_IDS.length; ++i) {
            View tourAmountLayout = findViewById(TOUR_AMOUNT_LAYOUT_IDS[i]);
            // A category priced at zero or below is hidden. Its TextView slots stay null, so code
            // that touches a category's views assumes its row was shown.
            if (mTourUnitPrices[i] <= 0) {
                tourAmountLayout.setVisibility(View.GONE);
            } else {
                TextView txtType = (TextView) tourAmountLayout.findViewById(R.id.txt_amount_type);
                txtType.setText(getString(TOUR_AMOUNT_KEY_IDS[i]));
                mTxtTourUnitPrices[i] = (TextView) tourAmountLayout.findViewById(R.id.txt_price);
                // 票面价
                if (mShouldBlockPrice) {
                    mTxtTourUnitPrices[i].setText(mStrBlockedMoney);
                } else {
                    mTxtTourUnitPrices[i].setText(getFormatDoubleMoneyString(mTourUnitPrices[i]));
                }

                // 数量选择
                tourAmountLayout.findViewById(R.id.img_quantity_asc).setTag(i);
                // Both quantity buttons carry the category index in their tag; onClick reads it
                // back to know which row to change.
                tourAmountLayout.findViewById(R.id.img_quantity_desc).setTag(i);
                mTxtTourQuantities[i] = (TextView) tourAmountLayout.findViewById(R.id.txt_quantity);
                mTxtTourQuantities[i].setText("" + mTourQuantities[i]);

                // 说明
                mTxtTourDescs[i] = (TextView) tourAmountLayout.findViewById(R.id.txt_desc);
                // The description line is hidden at first when there is no text.
                // onNumberOfPeopleChanged and onNumberOfPeopleFoodChanged can show it later for
                // the adult and food rows.
                if (StringUtil.isEmpty(mTourDescs[i])) {
                    ((View) mTxtTourDescs[i].getParent()).setVisibility(View.GONE);
                } else {
                    mTxtTourDescs[i].setText(mTourDescs[i]);
                }
            }
        }

        // 优惠券和抵用券
        View layoutAmount = findViewById(R.id.layout_discount_and_coupon);
        TextView txtAmountName = (TextView) layoutAmount.findViewById(R.id.txt_key);
        txtAmountName.setText(R.string.string_select_discountandcoupon);
        txtAmountName.setTextColor(getResources().getColor(R.color.primary_text));
        // The discount and voucher value views are kept in base-class fields so that
        // setDiscountAndCouponTotal and setVoucherTotal can update them.
        mTxtDiscountAndCouponTotal = (TextView) layoutAmount.findViewById(R.id.txt_value);
        mTxtDiscountAndCouponTotal.setTextColor(getResources().getColor(R.color.red));

        layoutAmount = findViewById(R.id.layout_voucher);
        txtAmountName = (TextView) layoutAmount.findViewById(R.id.txt_key);
        txtAmountName.setText(R.string.voucher);
        txtAmountName.setTextColor(getResources().getColor(R.color.primary_text));
        mTxtVoucherTotal = (TextView) layoutAmount.findViewById(R.id.txt_value);

        mTxtCouponAndVoucherTips = (TextView) findViewById(R.id.txt_coupon_and_voucher_tips);

        // 需支付
        layoutAmount = findViewById(R.id.layout_need_pay);
        txtAmountName = (TextView) layoutAmount.findViewById(R.id.txt_key);
        txtAmountName.setText(R.string.need_pay_detail);
        // mTxtNeedPay is the view refreshAllPriceText writes the final amount into.
        mTxtNeedPay = (TextView) layoutAmount.findViewById(R.id.txt_value);

        // 输入联系人信息
        for (int i = 0; i < INPUT_LAYOUT_IDS.length; ++i) {
            // Every lookup and array access here is guarded, so a row missing from the layout is
            // skipped instead of failing.
            View layoutInput = findViewById(INPUT_LAYOUT_IDS[i]);
            if (layoutInput != null) {
                TextView txtKey = (TextView) layoutInput.findViewById(R.id.txt_key);
                if (txtKey != null && i < INPUT_KEY_IDS.length && INPUT_KEY_IDS[i] > 0) {
                    txtKey.setText(INPUT_KEY_IDS[i]);
                }

                if (i < mEditInputs.length) {
                    mEditInputs[i] = (EditText) layoutInput.findViewById(R.id.edit_value);
                    if (mEditInputs[i] != null && i < INPUT_HINT_IDS.length && INPUT_HINT_IDS[i] > 0) {
                        mEditInputs[i].setHint(INPUT_HINT_IDS[i]);
                    }
                    if (mEditInputs[i] != null && i < INPUT_TYPES.length) {
                        mEditInputs[i].setInputType(INPUT_TYPES[i]);
                    }
                }
            }
        }
        // The remark field is given its own background and 8dp horizontal padding, unlike the name
        // and phone fields.
        mEditInputs[INPUT_REMARK].setBackgroundColor(getResources().getColor(R.color.background));
        mEditInputs[INPUT_REMARK].setPadding(Utility.dp2px(this, 8),0, Utility.dp2px(this, 8),0);

        // 活动无法使用优惠券和抵用券
        if (mIsSpecialPrice) {
            mTxtDiscountAndCouponTotal.setText(R.string.unavailable);
        }
    }

    /**
     * Routes clicks: order submission, quantity steps, date cells, the full calendar, start-time
     * chips and the coupon and voucher pickers. Clicks on other views are only logged.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_submit_order:// 确认
                // An order that has timed out is not submitted; isOrderTimeout is left to tell the
                // user.
                if(isOrderTimeout()){
                    return;
                }
                // The button is disabled while the request is built and sent, so a repeated tap
                // cannot submit twice. It is enabled again on every path that leaves this case.
                view.setEnabled(false);
                OrderParam orderParam = getOrderParam();
                // A null OrderParam means validation failed and a toast has already been shown, so
                // the button is simply enabled again.
                if(orderParam == null) {
                    view.setEnabled(true);
                    break;
                }

                double price = getNeedPay();
                Log.e("OrderBaseActivity", "needPay>>>" + price);
                String functionName = "ORD_GenarateGroupTourOrder";
                String paramJsonContent = orderParam.toString();
                // When nothing is left to pay, the order is placed at once through freePay.
                // Otherwise OrderGenarateActivity takes the same function name and JSON and
                // handles payment.
                if (price == 0) {
                    freePay(functionName, paramJsonContent, ConstantPool.getUrlCgi(), true);
                } else {
                    String merchantName = mOrderData.mMerchantName;
                    String productName = mOrderData.mProductName;

                    Intent intent = OrderGenarateActivity.getStartIntent(
                            this,
                            functionName,
                            paramJsonContent,
                            merchantName,
                            productName);

                    // Request code 1001 is matched in onActivityResult, which closes this screen
                    // when the order succeeds.
                    startActivityForResult(intent, 1001);
                }
                view.setEnabled(true);
                break;

            case R.id.img_quantity_desc:
            case R.id.img_quantity_asc:
                // The tag set in initialize gives the category index; a view without an Integer
                // tag is ignored.
                Object indexObj = view.getTag();
                if (indexObj != null && indexObj instanceof Integer) {

                    int index = (Integer) indexObj;
                    boolean isAdd = view.getId() == R.id.img_quantity_asc;
                    // 用户填写的参团人数量
                    int customercount = getNumberOfPeople();
                    // 抢购时，成人数量达到可用库存则提示库存不足
                    if(mIsSnapUpPrice && isAdd) {
                        // In a snap-up sale only adult tickets are capped. Once the adult count
                        // reaches the available stock, another increase shows the shortage toast
                        // and changes nothing.
                        if (index == TOUR_ADULT) {
                            if (mTourQuantities[TOUR_ADULT] >= mSnapUpMaxOrderableQuantity) {
                                showToast(MessageFormat.format(getString(R.string.product_not_enough), mTourQuantities[TOUR_ADULT]));
                                break;
                            }
                        }
                    }

                    // A decrease at zero leaves the case at once, so no price or coupon
                    // recalculation runs for a step that changed nothing.
                    if (isAdd) {
                        ++mTourQuantities[index];
                    } else if (mTourQuantities[index] > 0) {
                        --mTourQuantities[index];
                    } else {
                        break;
                    }

                    // A change in people count can move the adult price across the team threshold.
                    // For example, when a child ticket brings the group to the team size, the
                    // adult unit price and adult amount switch to the team price. A food ticket
                    // change can likewise switch the food price.
                    if (index == TOUR_ADULT || index == TOUR_CHILD || index == TOUR_ELDER) {
                        onNumberOfPeopleChanged();
                    } else {
                        onNumberOfPeopleFoodChanged();
                    }
                    // Recomputed after the price update above, so the row uses any new unit price.
                    mTourAmounts[index] = mTourQuantities[index] * mTourUnitPrices[index];

                    mTxtTourQuantities[index].setText("" + mTourQuantities[index]);

                    // Adult changes skip this refresh because quantityChanged, called next,
                    // refreshes the total anyway.
                    if (index != TOUR_ADULT) {
                        refreshAllPriceText(true);
                    }

                    // Reruns the discount, coupon and voucher choice against the new base total
                    // and redraws the amount due.
                    quantityChanged();
                }
                break;

            case R.id.layout_date_1:
            case R.id.layout_date_2:
            case R.id.layout_date_3:
            case R.id.layout_date_4:
            case R.id.layout_date_5:
                // Tapping the already selected cell does nothing. Otherwise the cell's tag, the
                // yyyy-MM-dd date set by setTourDateLayout, becomes the new selection.
                if (!view.equals(mViewSelectedDate)) {
                    String selectedDate = (String) view.getTag();
                    onSelectedDateChanged(selectedDate);
                }
                break;

            case R.id.layout_date_more:
                // Opens the full calendar with the bookable range, the current date and the price
                // segments. The chosen date returns under request code 1008.
                Intent intentCalendar = CalendarActivity.getStartIntent(this,
                        mBuyStartDate,
                        mBuyEndDate,
                        mSelectedDate,
                        null,
                        null,
                        mCalendarPrices);
                startActivityForResult(intentCalendar, 1008);
                break;

            case R.id.txt_start_time:
                // 出发时间点击，只有一个被选中
                if (!view.equals(mTxtSelectedStartTime)) {
                    // The old chip is restyled as unselected before the field is reassigned, and
                    // the new one is styled after it, so only one chip is ever highlighted.
                    onSelectedStartTimeChange(false);
                    mTxtSelectedStartTime = (TextView) view;
                    onSelectedStartTimeChange(true);
                }
                break;

            case R.id.layout_discount_and_coupon:
                startSelectDiscountAndCouponActivityForResult(false);
                break;

            case R.id.layout_voucher:
                startSelectDiscountAndCouponActivityForResult(true);
                break;

            case R.id.layout_need_pay:
                break;

            default:
                debug("onClick(): id = " + view.getId());
                break;
        }
    }



    // 价格明细
    private void showChargeDetails() {
        // Builds one line per category that has both a price and a quantity, in the form "unit
        // price x quantity", with the price masked when prices are blocked.
        ArrayList<ChargeDetailsActivity.ChargeItem> chargeList = new ArrayList<ChargeDetailsActivity.ChargeItem>();
        String strTotalFee;
        for (int i = 0; i < mTourUnitPrices.length; ++i) {
            // Unoffered and unordered categories are left out, so an order of 2 adults at 100
            // lists a single line, "100 x 2", after formatting.
            if (mTourUnitPrices[i] <= 0 || mTourQuantities[i] <= 0) {
                continue;
            }
            if (mShouldBlockPrice) {
                strTotalFee = mStrBlockedMoney;
            } else {
                strTotalFee = getFormatDoubleMoneyString(mTourUnitPrices[i]);
            }
            strTotalFee += (" x " + mTourQuantities[i]);
            chargeList.add(new ChargeDetailsActivity.ChargeItem(getString(TOUR_AMOUNT_KEY_IDS[i]), strTotalFee));
        }

        // The list is shown under the tour charge title by the base-class charge details screen.
        startChargeDetailsActivity(getString(R.string.tour_charge), chargeList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 and 1008 are the codes this class starts activities with. Every other code goes to
        // the base class.
        switch (requestCode) {
            case 1001:
                // A successful order closes this form with an OK result.
                if (resultCode == RESULT_OK) {
                    // 下单成功，结束该Activity
                    setResultOkAndFinish();
                }
                break;

            case 1008:
                // 日历中选择的日期
                if (resultCode == RESULT_OK) {
                    // The calendar returns the chosen date under "selectedDate1". No date, or the
                    // same date, leaves the selection as it is.
                    String selectedDate = data.getStringExtra("selectedDate1");
                    if (selectedDate != null && !selectedDate.equals(mSelectedDate)) {
                        onSelectedDateChanged(selectedDate);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Checks the form and builds the order request. It returns null, after a toast, if there are
     * no people, no contact name or an invalid phone number. The checks run in that order, so only
     * the first problem is reported.
     */
    protected OrderParam getOrderParam() {

        int customerCount = getNumberOfPeople();

        // Food tickets are not counted, so an order with only food tickets is refused here.
        if (customerCount < 1) {
            showToast(getString(R.string.please_asc_tour_people));
            return null;
        }

        String buyerName = mEditInputs[INPUT_BUYER_NAME].getText().toString();
        if (StringUtil.isEmpty(buyerName)) {
            showToast(getString(R.string.hint_contact_name));
            return null;
        }

        String buyerPhone = mEditInputs[INPUT_BUYER_PHONE].getText().toString();
        if (!Utility.isPhoneNumberOk(buyerPhone)) {
            showToast(getString(R.string.please_input_correct_11_phone_number));
            return null;
        }

        // The remark is optional and is passed as null only when the field has no text object.
        String remark = null;
        if(mEditInputs[INPUT_REMARK].getText() != null) {
            remark = mEditInputs[INPUT_REMARK].getText().toString();
        }

        OrderParam orderParam = new OrderParam();

        // The unit price passed here is always the plain adult price from mTourPrice, even when a
        // team or snap-up price applies. The totals come from getBaseTotal and getNeedPay.
        orderParam.setBase(
                mOrderData.mMerchantCode,
                mOrderData.mProductCode,
                mTourPrice.mAdultPrice,
                customerCount,
                getBaseTotal(),

                getNeedPay(),
                remark); // 留言

        // Adds the chosen discount, coupon and voucher to the request.
        setDiscountAndCouponParam(orderParam);

        // An order with no adult ticket is sent with an empty event code.
        if (mTourQuantities[TOUR_ADULT] == 0) {
            orderParam.setEventCode("");
        }

        // yyyyMMdd
        String selectedDate = TimeUtils.getNewFormatDate(mSelectedDate, "yyyy-MM-dd", "yyyyMMdd");

        // HHmm
        String selectedStartTime = "";
        if (mTxtSelectedStartTime != null) {
            selectedStartTime = (String) mTxtSelectedStartTime.getTag();
        }

        // The date goes out as yyyyMMdd and the start time as the raw HHmm tag, or an empty string
        // when the tour has no valid start times.
        orderParam.setTourDateTime(selectedDate, selectedStartTime);
        // Quantities and amounts are sent per category in TOUR_* order, matching the parallel
        // arrays.
        orderParam.setTourCopys(
                mTourQuantities[TOUR_ADULT],
                mTourQuantities[TOUR_CHILD],
                mTourQuantities[TOUR_ELDER],
                mTourQuantities[TOUR_FOOD],
                mTourQuantities[TOUR_CHILD_FOOD]
        );
        orderParam.setTourAmount(
                mTourAmounts[TOUR_ADULT],
                mTourAmounts[TOUR_CHILD],
                mTourAmounts[TOUR_ELDER],
                mTourAmounts[TOUR_FOOD],
                mTourAmounts[TOUR_CHILD_FOOD]
        );
        // 抢购下单时不使用成团价
        boolean isSnapUpOrder = mIsSnapUpPrice && mTourQuantities[TOUR_ADULT] > 0;
        // The team flag is set only when the group reaches the team size and the order is not a
        // snap-up order with adults in it. The food team flag depends only on the food ticket
        // count.
        orderParam.setTourTeam(
                !isSnapUpOrder && mTourPrice.isReachTeamLimit(customerCount),
                mTourPrice.isReachTeamFoodLimit(getNumberOfPeopleFood())
        );

        orderParam.setContactInfo(buyerName, buyerPhone);

        // The contact details are saved only after every check has passed, so rejected input is
        // never stored as a default.
        saveDefaultContactInfo(buyerName, buyerPhone);

        return orderParam;
    }


    /**
     * Sums the line totals of all categories. For example, 2 adults at 100 and 1 child at 60 give
     * 260, before any discount or voucher.
     */
    @Override
    protected double getBaseTotal() {
        double total = 0;
        for (int i = 0; i < mTourAmounts.length; ++i) {
            total += mTourAmounts[i];
        }
        return total;
    }

    /**
     * Sets the adult unit price: the snap-up sale price first, then the team price when the people
     * count reaches the team limit, and otherwise the plain adult price. It then updates the adult
     * row, its description and amount, and the price shown at the top.
     */
    private void onNumberOfPeopleChanged() {
        double curPrice;
        String curTourDesc;
        // While snap-up pricing is active, the team price is not considered, whatever the group
        // size.
        if (mIsSnapUpPrice) {
            curPrice = mOrderData.mSnapUpInfo.SalePrice;
            curTourDesc = "";
        } else if (mTourPrice.mHasTeamPrice && mTourPrice.isReachTeamLimit(getNumberOfPeople())) {
            curPrice = mTourPrice.mTeamPrice;
            curTourDesc = mTourPrice.mTeamPriceDesc;
        } else {
            curPrice = mTourPrice.mAdultPrice;
            curTourDesc = "";
        }

        // Storing the chosen price here lets getBaseTotal, the charge details and the header label
        // all use it.
        mTourUnitPrices[TOUR_ADULT] = curPrice;

        // 票面价
        if (mShouldBlockPrice) {
            mTxtTourUnitPrices[TOUR_ADULT].setText(mStrBlockedMoney);
        } else {
            mTxtTourUnitPrices[TOUR_ADULT].setText(getFormatDoubleMoneyString(curPrice));
        }

        mTourDescs[TOUR_ADULT] = curTourDesc;
        mTxtTourDescs[TOUR_ADULT].setText(curTourDesc);
        ((View) mTxtTourDescs[TOUR_ADULT].getParent()).setVisibility(StringUtil.isEmpty(curTourDesc) ? View.GONE : View.VISIBLE);

        // The adult amount is recomputed even when only children or elders changed, because the
        // team threshold counts all people.
        mTourAmounts[TOUR_ADULT] = mTourQuantities[TOUR_ADULT] * curPrice;

        if (mShouldBlockPrice) {
            mTxtPrice.setText(mStrBlockedMoney);
        } else {
            mTxtPrice.setText(getFormatDoubleMoneyString(mTourUnitPrices[TOUR_ADULT]));
        }
    }

    /**
     * Switches the food ticket between its plain and team price by the number of food tickets. It
     * does nothing unless both prices exist, and it never changes the child food price.
     */
    private void onNumberOfPeopleFoodChanged() {
        if (!mTourPrice.mHasFoodPrice || !mTourPrice.mHasTeamFoodPrice) {
            return;
        }
        int numberOfPeopleFood = getNumberOfPeopleFood();
        double curPrice;
        String curTourDesc;
        // The team food price applies once the food ticket count reaches the team limit that
        // mTourPrice holds.
        if (mTourPrice.isReachTeamFoodLimit(numberOfPeopleFood)) {
            curPrice = mTourPrice.mTeamFoodPrice;
            curTourDesc = mTourPrice.mTeamFoodPriceDesc;
        } else {
            curPrice = mTourPrice.mFoodPrice;
            curTourDesc = mTourPrice.mFoodPriceDesc;
        }

        mTourUnitPrices[TOUR_FOOD] = curPrice;

        // 票面价
        if (mShouldBlockPrice) {
            mTxtTourUnitPrices[TOUR_FOOD].setText(mStrBlockedMoney);
        } else {
            mTxtTourUnitPrices[TOUR_FOOD].setText(getFormatDoubleMoneyString(curPrice));
        }

        mTourDescs[TOUR_FOOD] = curTourDesc;
        mTxtTourDescs[TOUR_FOOD].setText(curTourDesc);
        ((View) mTxtTourDescs[TOUR_FOOD].getParent()).setVisibility(StringUtil.isEmpty(curTourDesc) ? View.GONE : View.VISIBLE);
        // Only the food amount is recomputed; the child food amount keeps its own fixed unit
        // price.
        mTourAmounts[TOUR_FOOD] = mTourQuantities[TOUR_FOOD] * curPrice;
    }

    /**
     * People are adults, children and elders; food tickets are counted separately, in
     * getNumberOfPeopleFood.
     */
    private int getNumberOfPeople() {
        return mTourQuantities[TOUR_ADULT] + mTourQuantities[TOUR_CHILD] + mTourQuantities[TOUR_ELDER];
    }

    /**
     * Food ticket count for the team food threshold; both food categories count toward it.
     */
    private int getNumberOfPeopleFood() {
        return mTourQuantities[TOUR_FOOD] + mTourQuantities[TOUR_CHILD_FOOD];
    }

    /**
     * Styles the chip in mTxtSelectedStartTime as selected or not. Callers clear the old chip
     * before reassigning the field and mark the new one after.
     */
    private void onSelectedStartTimeChange(boolean isSelected) {
        if (mTxtSelectedStartTime != null) {
            Resources resources = getResources();
            mTxtSelectedStartTime.setTextColor(isSelected ? resources.getColor(R.color.white) : resources.getColor(R.color.primary_text));
            mTxtSelectedStartTime.setBackgroundResource(isSelected ? R.drawable.shape_coners_5_solid_green_stroke_grey : R.drawable.button_white_background);
        }
    }

    /**
     * The date cell counterpart of onSelectedStartTimeChange, applied to mViewSelectedDate with
     * the same call order around reassignment.
     */
    private void onSelectedDateChange(boolean isSelected) {
        if (mViewSelectedDate != null) {
            Resources resources = getResources();
            ((TextView) mViewSelectedDate.findViewById(R.id.txt_week)).setTextColor(isSelected ? resources.getColor(R.color.white) : resources.getColor(R.color.gray_text));
            ((TextView) mViewSelectedDate.findViewById(R.id.txt_date)).setTextColor(isSelected ? resources.getColor(R.color.white) : resources.getColor(R.color.primary_text));
            if (isSelected) {
                mViewSelectedDate.setBackgroundColor(resources.getColor(R.color.colorPrimaryNew));
            } else {
                mViewSelectedDate.setBackgroundResource(R.drawable.button_white_noborder);
            }
        }
    }

    /**
     * 设置日期控件的布局
     *
     * @param beginDate 日期控件中最左边的日期
     */
    private void setTourDateLayout(String beginDate, int selectedIndex) {
        // Fills the five date cells from beginDate, highlights the cell at selectedIndex and makes
        // it mViewSelectedDate. Cells past the bookable end are blanked and made unclickable.
        mLayoutBeginDate = beginDate;

        // The strip is left untouched when beginDate is after the end date or either date cannot
        // be parsed.
        Integer buyDaysCount = TimeUtils.getDayInterval(mLayoutBeginDate, mBuyEndDate, "yyyy-MM-dd");
        if (buyDaysCount == null || buyDaysCount < 0) {
            debug("setTourDateLayout: interval = " + buyDaysCount);
            return;
        }

        // dataSum is the day offset of the last bookable cell, capped at 5. For example, a
        // beginDate 2 days before the end gives 2, so cells 0 to 2 show dates, the last one being
        // the end date, and cells 3 and 4 are blank.
        int displayDaysCount = 5;//TOUR_DATE_LAYOUT_IDS.length = 5
        int dataSum = 0;
        if (buyDaysCount < displayDaysCount) {
            dataSum = buyDaysCount;
        } else {
            dataSum = displayDaysCount;
        }

        for (int i = 0; i < TOUR_DATE_LAYOUT_IDS.length; ++i) {
            boolean isSelected = (i == selectedIndex);
            Resources resources = getResources();

            View dateLayout = findViewById(TOUR_DATE_LAYOUT_IDS[i]);
            TextView txtWeek = (TextView) dateLayout.findViewById(R.id.txt_week);
            TextView txtDate = (TextView) dateLayout.findViewById(R.id.txt_date);

            // Blank cells get white text on a white background, so they look empty without
            // changing the layout.
            if (dataSum < i) {
                dateLayout.setClickable(false);
                int color = resources.getColor(R.color.white);
                dateLayout.setBackgroundColor(color);
                txtWeek.setTextColor(color);
                txtDate.setTextColor(color);
            } else {
                dateLayout.setClickable(true);

                if (isSelected) {
                    dateLayout.setBackgroundColor(resources.getColor(R.color.colorPrimaryNew));
                } else {
                    dateLayout.setBackgroundResource(R.drawable.button_white_noborder);
                }

                // Each visible cell is tagged with its yyyy-MM-dd date, which onClick reads when
                // the cell is tapped.
                String date = TimeUtils.add(beginDate, "yyyy-MM-dd", Calendar.DAY_OF_YEAR, i);
                dateLayout.setTag(date);

                // The weekday is shown after the "周" prefix, and the date below it in MM-dd form.
                txtWeek.setText("周" + TimeUtils.getDayOfWeek(date, "yyyy-MM-dd"));
                txtWeek.setTextColor(resources.getColor(isSelected ? R.color.white : R.color.gray_text));
                txtDate.setText(TimeUtils.getNewFormatDate(date, "yyyy-MM-dd", "MM-dd"));
                txtDate.setTextColor(resources.getColor(isSelected ? R.color.white : R.color.primary_text));

                // Only a visible cell can become the selected one, so a selectedIndex past dataSum
                // leaves mViewSelectedDate as it was.
                if (isSelected) {
                    mViewSelectedDate = dateLayout;
                }
            }
        }
    }

    /**
     * 获取最多能用优惠券的金额
     */
    @Override
    protected double getMaxUsingCouponBaseAmount() {
        // The coupon limit scales with the adult count only. For example, a per-ticket limit of 20
        // with 3 adults gives 60.
        double amount = 0;
        if (isDiscountAndCouponAvailable()) {
            amount = mMaxUsingCouponAmount * mTourQuantities[TOUR_ADULT];
            // The negated comparison also turns NaN into 0, not just negative values.
            if (!(amount > 0)) {
                amount = 0;
            }
        }

        return amount;
    }

    /**
     * After login, the saved default contact is filled into empty-checked fields, with the cursor
     * placed at the end of each.
     */
    @Override
    protected void onLoggedIn() {
        super.onLoggedIn();

        String contactName = getDefaultContactName();
        String contactPhone = getDefaultContactPhone();

        if (!StringUtil.isEmpty(contactName)) {
            mEditInputs[INPUT_BUYER_NAME].setText(contactName);
            mEditInputs[INPUT_BUYER_NAME].setSelection(contactName.length());
        }
        if (!StringUtil.isEmpty(contactPhone)) {
            mEditInputs[INPUT_BUYER_PHONE].setText(contactPhone);
            mEditInputs[INPUT_BUYER_PHONE].setSelection(contactPhone.length());
        }
    }

    /**
     * Runs once the base data is loaded. It decides whether snap-up pricing applies, checks the
     * date windows, builds the calendar price segments, sets the order cap, draws the date strip
     * and selects its first day before applying the adult price.
     */
    @Override
    public void onAllDataLoaded() {
        String systemDate = TimeUtils.getNewFormatDate(mSystemTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        String snapUpBuyStartDate = null;
        String snapUpBuyEndDate = null;
        // The snap-up window starts on the later of its use start date and today, and ends on its
        // use end date, or MAX_DEFAULT_RANGE days after the start when there is no end date.
        if (mOrderData.mSnapUpInfo != null) {
            boolean isSnapUpLegal = true;

            Integer startInterval = TimeUtils.getDayInterval(mOrderData.mSnapUpInfo.UseBeginTime, systemDate, "yyyy-MM-dd");
            // 小于0说明抢购的使用开始日期晚于当天

            if (startInterval != null && startInterval < 0) {
                snapUpBuyStartDate = mOrderData.mSnapUpInfo.UseBeginTime;
            } else {
                snapUpBuyStartDate = systemDate;
            }
            snapUpBuyEndDate = mOrderData.mSnapUpInfo.UseEndTime;
            if (StringUtil.isEmpty(snapUpBuyEndDate)) {
                snapUpBuyEndDate = TimeUtils.add(snapUpBuyStartDate, "yyyy-MM-dd", Calendar.DAY_OF_YEAR, MAX_DEFAULT_RANGE);
            }

            // A snap-up window that ends before it starts, or cannot be parsed, is treated as
            // invalid.
            Integer buyDaysCount = TimeUtils.getDayInterval(snapUpBuyStartDate, snapUpBuyEndDate, "yyyy-MM-dd");
            if(buyDaysCount == null || buyDaysCount < 0) {
                isSnapUpLegal = false;
            }

            // 抢购
            int maxProductCount = (int) mOrderData.mSnapUpInfo.getAvailableQuantity();
            // 抢购日期异常或 库存小于1时当作普通产品价
            if (!isSnapUpLegal || maxProductCount < 1) {
                // An invalid window or less than one unit of stock drops the snap-up offer
                // entirely: the usual price applies and mSnapUpInfo is cleared, so later date
                // changes never switch back to snap-up pricing.
                mProductPrice = mOrderData.mUsualPrice;

                mOrderData.mSnapUpInfo = null;
                mIsSnapUpPrice = false;
            } else {
                // The stock count becomes the adult cap that onClick checks when adding adults.
                mSnapUpMaxOrderableQuantity = maxProductCount;
                mProductPrice = mOrderData.mSnapUpInfo.SalePrice;
                mIsSnapUpPrice = true;
            }
        }

        // 日期校验
        if (!mIsSnapUpPrice) {
            // Without snap-up pricing, the normal window must be in order and must not end before
            // today. Otherwise the screen closes with a data error toast.
            Integer buyDaysCount = TimeUtils.getDayInterval(mBuyStartDate, mBuyEndDate, "yyyy-MM-dd");
            if(buyDaysCount == null || buyDaysCount < 0) {
                showToast(getString(R.string.data_error) + "[se]");
                finish();
                return;
            }

            buyDaysCount = TimeUtils.getDayInterval(systemDate, mBuyEndDate, "yyyy-MM-dd");
            if(buyDaysCount == null || buyDaysCount < 0) {
                showToast(getString(R.string.data_error) + "[s]");
                finish();
                return;
            }

            // A single segment at the adult price covers the whole window.
            mCalendarPrices.add(new CalendarPrice(mBuyStartDate, mBuyEndDate, mTourPrice.mAdultPrice, false));
        } else {
            // The snap-up segment is added first, so getCalendarPrice picks it for any date it
            // shares with a normal segment.
            mCalendarPrices.add(new CalendarPrice(snapUpBuyStartDate, snapUpBuyEndDate, mOrderData.mSnapUpInfo.SalePrice, true));
            // 分析产品出行时间
            Integer normalTotalInterval = TimeUtils.getDayInterval(mBuyStartDate, mBuyEndDate, "yyyy-MM-dd");
            // If the normal window is invalid or already over, the bookable range becomes the
            // snap-up window alone and no normal segments are added.
            Integer criticalInterval = TimeUtils.getDayInterval(systemDate, mBuyEndDate, "yyyy-MM-dd");
            if(normalTotalInterval == null || normalTotalInterval < 0 || criticalInterval == null || criticalInterval < 0) {
                mBuyStartDate = snapUpBuyStartDate;
                mBuyEndDate = snapUpBuyEndDate;
            } else {
                boolean isSnapUpStartEarly = false;
                boolean isSnapUpEndLater = false;
                // 抢购开始时间早于日常时间
                normalTotalInterval = TimeUtils.getDayInterval(mBuyStartDate, snapUpBuyStartDate, "yyyy-MM-dd");
                // The snap-up window counts as starting early when it starts on or before the
                // normal start date.
                if (normalTotalInterval != null && normalTotalInterval <= 0) {
                    isSnapUpStartEarly = true;
                }

                // 抢购结束时间晚于日常时间
                normalTotalInterval = TimeUtils.getDayInterval(mBuyEndDate, snapUpBuyEndDate, "yyyy-MM-dd");
                // It counts as ending late when it ends on or after the normal end date.
                if (normalTotalInterval != null && normalTotalInterval >= 0) {
                    isSnapUpEndLater = true;
                }

                // Days before the snap-up window keep the normal price. With a normal window of
                // days 0 to 30 and a snap-up window of days 5 to 10, this adds days 0 to 4. The
                // end is capped at the normal end when the snap-up starts after it.
                if (!isSnapUpStartEarly) {
                    String normalEndDate = TimeUtils.add(snapUpBuyStartDate, "yyyy-MM-dd", Calendar.DAY_OF_MONTH, -1);
                    normalTotalInterval = TimeUtils.getDayInterval(mBuyEndDate, normalEndDate, "yyyy-MM-dd");
                    if (normalTotalInterval != null && normalTotalInterval > 0) {
                        normalEndDate = mBuyEndDate;
                    }

                    mCalendarPrices.add(new CalendarPrice(mBuyStartDate, normalEndDate, mTourPrice.mAdultPrice, false));
                }

                // Days after the snap-up window keep the normal price as well. In the same example
                // this adds days 11 to 30, and the start is raised to the normal start when the
                // snap-up ends before it.
                if (!isSnapUpEndLater) {
                    String normalStartDate = TimeUtils.add(snapUpBuyEndDate, "yyyy-MM-dd", Calendar.DAY_OF_MONTH, 1);
                    normalTotalInterval = TimeUtils.getDayInterval(mBuyStartDate, normalStartDate, "yyyy-MM-dd");
                    if (normalTotalInterval != null && normalTotalInterval < 0) {
                        normalStartDate = mBuyStartDate;
                    }

                    mCalendarPrices.add(new CalendarPrice(normalStartDate, mBuyEndDate, mTourPrice.mAdultPrice, false));
                }

                // The bookable range is widened to cover both windows, so date validation in
                // onSelectedDateChanged accepts any day in either.
                if (isSnapUpStartEarly) {
                    mBuyStartDate = snapUpBuyStartDate;
                }

                if (isSnapUpEndLater) {
                    mBuyEndDate = snapUpBuyEndDate;
                }
            }
        }

        if (mIsSnapUpPrice) {
            // 抢购价格
            mMaxOrderableQuantity = mSnapUpMaxOrderableQuantity;
            // With snap-up pricing, the strip and the selection start on the snap-up start date,
            // not on the normal start date.
            setTourDateLayout(snapUpBuyStartDate, 0);
            mSelectedDate = snapUpBuyStartDate;
        } else {
            mMaxOrderableQuantity = mNormalMaxOrderableQuantity;
            setTourDateLayout(mBuyStartDate, 0);
            mSelectedDate = mBuyStartDate;
        }

        // Applies the snap-up, team or adult price to the adult row now that mIsSnapUpPrice is
        // final, before the base class finishes loading.
        onNumberOfPeopleChanged();

        super.onAllDataLoaded();
    }

    /**
     * Returns the first segment in list order that matches the date, or null when no segment
     * covers it.
     */
    private CalendarPrice getCalendarPrice(String date) {
        if (mCalendarPrices != null) {
            int size = mCalendarPrices.size();
            for (int i = 0; i < size; i++) {
                CalendarPrice calendarPrice = mCalendarPrices.get(i);
                if (calendarPrice.isMatch(date)) {
                    return calendarPrice;
                }
            }
        }

        return null;
    }

    /**
     * Moves the selection to a new date. The date must lie inside a price segment and inside the
     * bookable range; the strip is then either rehighlighted or redrawn, and the snap-up or normal
     * pricing of that segment is applied.
     */
    private void onSelectedDateChanged(String selectedDate) {
        CalendarPrice calendarPrice = getCalendarPrice(selectedDate);
        // A date with no segment, such as a normal day in a gap left around a snap-up window,
        // cannot be ordered.
        if (calendarPrice == null) {
            showToast(R.string.selected_date_can_not_order);
        } else {
            // All three intervals are in days: from the range start to the date, from the first
            // cell of the strip to the date, and from the date to the range end.
            Integer distanceWithBegin = TimeUtils.getDayInterval(mBuyStartDate, selectedDate, "yyyy-MM-dd");
            Integer distanceWithLayoutBegin = TimeUtils.getDayInterval(mLayoutBeginDate, selectedDate, "yyyy-MM-dd");
            Integer distanceWithEnd = TimeUtils.getDayInterval(selectedDate, mBuyEndDate, "yyyy-MM-dd");

            // A date outside the bookable range is ignored and only logged, so the selection stays
            // as it was.
            if (distanceWithBegin == null || distanceWithBegin < 0
                    || distanceWithEnd == null || distanceWithEnd < 0) {
                // 选择了非法的日期
                debug("onSelectedDate: intervalWithBegin = " + distanceWithBegin + ", intervalWithEnd = " + distanceWithEnd);
            } else {
                mSelectedDate = selectedDate;

                // 更新日期选择控件
                if (distanceWithLayoutBegin >= 0 && distanceWithLayoutBegin < TOUR_DATE_LAYOUT_IDS.length) {
                    // When the date is already on screen, only the highlight moves, to the cell at
                    // its offset from the first cell.
                    onSelectedDateChange(false);

                    mViewSelectedDate = findViewById(TOUR_DATE_LAYOUT_IDS[distanceWithLayoutBegin]);

                    onSelectedDateChange(true);
                } else {
                    // Otherwise the strip is redrawn around the date. It goes in the middle cell
                    // (index 2), or nearer the edge when it is within 2 days of either end of the
                    // range.
                    int index;
                    int selectedIndexDefault = TOUR_DATE_LAYOUT_IDS.length / 2;
                    // For example, a date 10 days after the start and 20 before the end gets index
                    // 2, so the strip starts 2 days before it. A date one day before the end gets
                    // index 3, so the last cell is the end date.
                    if (distanceWithBegin < selectedIndexDefault) {
                        index = distanceWithBegin;
                    } else if (distanceWithEnd < selectedIndexDefault) {
                        index = (TOUR_DATE_LAYOUT_IDS.length - distanceWithEnd - 1);
                    } else {
                        index = selectedIndexDefault;
                    }

                    String layoutBeginDate = TimeUtils.add(selectedDate, "yyyy-MM-dd", Calendar.DAY_OF_YEAR, -index);
                    setTourDateLayout(layoutBeginDate, index);
                }

                // Only products that kept a snap-up offer switch pricing by date; the segment's
                // flag decides which price applies.
                if (mOrderData.mSnapUpInfo != null) {
                    mIsSnapUpPrice = calendarPrice.mIsSnapUpPrice;
                    if (mIsSnapUpPrice) {
                        // 抢购价格
                        mMaxOrderableQuantity = mSnapUpMaxOrderableQuantity;

                        // When switching to snap-up pricing, an adult count above the stock cap is
                        // reset to 0 instead of being trimmed.
                        if (mTourQuantities[TOUR_ADULT] > mMaxOrderableQuantity) {
                            mTourQuantities[TOUR_ADULT] = 0;
                        }
                    } else {
                        mMaxOrderableQuantity = mNormalMaxOrderableQuantity;
                    }

                    // Both price updates run because the date change can switch the adult price
                    // between the snap-up and the team or plain price.
                    onNumberOfPeopleChanged();
                    onNumberOfPeopleFoodChanged();

                    // The adult count text is updated after the recalculation, since the count may
                    // have just been reset to 0.
                    onQuantityChanged();
                    mTxtTourQuantities[TOUR_ADULT].setText("" + mTourQuantities[TOUR_ADULT]);
                }
            }
        }
    }

    /**
     * Runs when discount rules and coupons arrive. The merchant discount or coupon is chosen
     * against the full base total, and the platform voucher against what remains. For example, a
     * 20 discount on 260 means the voucher is checked against 240.
     */
    @Override
    public void getDiscountRuleAndCouponInfo(DiscoutCouponRule discountCouponInfo) {
        super.getDiscountRuleAndCouponInfo(discountCouponInfo);

        // The -1 argument is passed the same way in quantityChanged, so both paths make the same
        // selection.
        discountAndCouponMoney = checkAndChooseCouponORDiscount(getBaseTotal(), -1);
        Log.e("OrderBaseActivity", "getDiscountRuleAndCouponInfo 》》discountAndCouponMoney>>>" + discountAndCouponMoney + "<<mBaseTotalPrice>>" + getBaseTotal());
        platMoney = checkPlatCoupon(getBaseTotal() - discountAndCouponMoney, -1);

        setDiscountAndCouponTotal(discountAndCouponMoney);
        setVoucherTotal(platMoney);

        // Redraws the amount due with the new deductions.
        refreshAllPriceText(true);
    }

    /**
     * Shows the amount due as the base total minus the discount, merchant coupon and platform
     * voucher, never below 0.01. For example, 260 - 20 - 0 - 10 gives 230, while deductions larger
     * than the total show 0.01.
     */
    @Override
    protected void refreshAllPriceText(boolean changePara) {
        double needPay = getBaseTotal() - discountMoney - merchantCouponMonye - platMoney;
        Log.e("OrderBaseActivity", "discountMoney>>" + discountMoney + "merchantCouponMonye>>" + merchantCouponMonye +
                "<<platMoney>>" + platMoney + "<<discountAndCouponMoney=" + discountAndCouponMoney);
        // The floor applies to this display only; onClick decides on free payment with getNeedPay.
        if (needPay <= 0.01) {
            needPay = 0.01;
        }
        mTxtNeedPay.setText(Utility.getDecimalFormatTwo(needPay) + "元");
    }

    /**
     * Called after each quantity step: it repeats the discount, coupon and voucher choice for the
     * new base total, then redraws the labels and the amount due.
     */
    protected void quantityChanged() {
        discountAndCouponMoney = checkAndChooseCouponORDiscount(getBaseTotal(), -1);
        Log.e("OrderBaseActivity", "onQuantityChanged 》》 discountAndCouponMoney>>>" + discountAndCouponMoney + "<<mBaseTotalPrice>>" + getBaseTotal());
        // The voucher is checked against the total after the merchant discount or coupon, so the
        // two deductions never both count the same amount.
        platMoney = checkPlatCoupon(getBaseTotal() - discountAndCouponMoney, -1);
        setDiscountAndCouponTotal(discountAndCouponMoney);
        setVoucherTotal(platMoney);
        refreshAllPriceText(true);
    }

}
