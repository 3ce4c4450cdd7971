package top.talvenia.guide.bean;

/**
 * data of /api/guide/get_unfinished_order ("{}" when none): status 1 taken but not started,
 * 2 on the trip, which started at datetime ("yyyy-MM-dd HH:mm:ss").
 */
public class UnFinishedOrderBean {
    private String orderid;
    private int status;
    private String datetime;
    private PayInfoBean payinfo;
    private TouristBean user;

    public String getOrderid() {
        return orderid;
    }

    public int getStatus() {
        return status;
    }

    public String getDatetime() {
        return datetime;
    }

    public PayInfoBean getPayinfo() {
        return payinfo;
    }

    public TouristBean getUser() {
        return user;
    }
}
