package top.talvenia.guide.bean;

/**
 * data of /api/guide/trip_start: the billing the trip runs on.
 */
public class TripStartBean {
    private PayInfoBean payinfo;

    public PayInfoBean getPayinfo() {
        return payinfo;
    }
}
