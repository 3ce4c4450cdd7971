package top.talvenia.guide.bean;

/**
 * Content of the "neworder" push: the order, its billing and its tourist.
 */
public class PushOrderBean {
    private String orderid;
    private PayInfoBean payinfo;
    private TouristBean user;

    public String getOrderid() {
        return orderid;
    }

    public PayInfoBean getPayinfo() {
        return payinfo;
    }

    public TouristBean getUser() {
        return user;
    }
}
