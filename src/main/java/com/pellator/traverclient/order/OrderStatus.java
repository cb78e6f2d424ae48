/*
 * Maps order status codes to constants that each carry a display label and an optional action
 * label.
 */
package com.pellator.traverclient.order;

public enum OrderStatus {
    UNPAID("UnPaid", "未付款", "去付款"),
    PAID("Paid", "已付款", "取消订单"),
    UN_COMMENT("UnComment", "待评价", "去评价"),
    /**
     * A null action label means this status has no follow-up action text.
     */
    REQUEST_REFUND("RequestRefund", "退款中", null),
    REFUNDED("Refunded", "已退款", null),
    DONE("Done", "已评价", null),
    UNKNOWN("Unknown", "Unknown", null);

    private String mCode;
    private String mDesc;
    private String mAction1;

    OrderStatus(String code, String desc, String action1) {
        mCode = code;
        mDesc = desc;
        mAction1 = action1;
    }

    public String code() {
        return mCode;
    }

    public String desc() {
        return mDesc;
    }

    public String action1() {
        return mAction1;
    }

    /**
     * Compares code case-sensitively against each constant in declaration order. A code matching
     * none, such as "paid", gives UNKNOWN. Code must not be null, because equals is called on it.
     */
    public static OrderStatus parseByCode(String code) {
        return code.equals(UNPAID.mCode) ? UNPAID
                : code.equals(PAID.mCode) ? PAID
                : code.equals(UN_COMMENT.mCode) ? UN_COMMENT
                : code.equals(REQUEST_REFUND.mCode) ? REQUEST_REFUND
                : code.equals(REFUNDED.mCode) ? REFUNDED
                : code.equals(DONE.mCode) ? DONE
                : UNKNOWN;
    }
}
