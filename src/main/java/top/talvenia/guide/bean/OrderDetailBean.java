package top.talvenia.guide.bean;

/**
 * data of /api/guide/get_order_detail. Money fields are in hundredths of a yuan, duration in
 * seconds; paytype 0 支付宝, 1 微信; userscore is the score the guide gave the tourist, guidescore
 * the guide's, 0 when not rated.
 */
public class OrderDetailBean {
    private String datetime;
    private String username;
    private String user_head_pic;
    private String start_position;
    private String end_position;
    private MyTripsListPicBean trip_map_pic;
    private float guidescore;
    private float userscore;
    private int paytype;
    private int money;
    private int realpay;
    private int extrapay;
    private int safetypay;
    private int coupon;
    private int duration;

    public String getDatetime() {
        return datetime;
    }

    public String getUsername() {
        return username;
    }

    public String getUser_head_pic() {
        return user_head_pic;
    }

    public String getStart_position() {
        return start_position;
    }

    public String getEnd_position() {
        return end_position;
    }

    public MyTripsListPicBean getTrip_map_pic() {
        return trip_map_pic;
    }

    public float getGuidescore() {
        return guidescore;
    }

    public float getUserscore() {
        return userscore;
    }

    public int getPaytype() {
        return paytype;
    }

    public int getMoney() {
        return money;
    }

    public int getRealpay() {
        return realpay;
    }

    public int getExtrapay() {
        return extrapay;
    }

    public int getSafetypay() {
        return safetypay;
    }

    public int getCoupon() {
        return coupon;
    }

    public int getDuration() {
        return duration;
    }
}
