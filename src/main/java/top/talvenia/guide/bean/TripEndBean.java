package top.talvenia.guide.bean;

/**
 * data of /api/guide/trip_end: the order and its totals in hundredths of a yuan (amount, the
 * extra fee, the insurance and the guide's service fee).
 */
public class TripEndBean {
    private OrderListBean order;
    private int amount;
    private int extrapay;
    private int safety;
    private int servicepay;

    public OrderListBean getOrder() {
        return order;
    }

    public int getAmount() {
        return amount;
    }

    public int getExtrapay() {
        return extrapay;
    }

    public int getSafety() {
        return safety;
    }

    public int getServicepay() {
        return servicepay;
    }
}
