package billing;

import android.content.Context;

/**
 * Stands in for the outside payment services: bank card (UnionPay), Alipay and WeChat Pay.
 * None of them can be reached here, so every payment handed to this class is answered as unpaid.
 * Paying from the wallet balance is the backend's own work and does not come here.
 */
public final class PayService {

    /** The payment went through (never answered by this stand-in). */
    public static final int RESULT_PAID = 0;
    /** The payment was not made. */
    public static final int RESULT_UNPAID = 1;

    private PayService() {
    }

    /**
     * @param payMode   2 = bank card, 3 = Alipay, 4 = WeChat
     * @param orderCode the order the server created for this payment
     * @param amount    the amount to pay
     * @return always RESULT_UNPAID
     */
    public static int pay(Context context, int payMode, String orderCode, double amount) {
        return RESULT_UNPAID;
    }
}
