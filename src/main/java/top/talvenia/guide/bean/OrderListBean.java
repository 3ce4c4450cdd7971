package top.talvenia.guide.bean;

/**
 * One past order: the tourist's phone, head picture and the score the guide gave them, the trip's
 * start time and places, and money in hundredths of a yuan.
 */
public class OrderListBean {
    private String orderid;
    private String phone;
    private String user_head_pic;
    private float userscore;
    private String datetime;
    private String start_position;
    private String end_position;
    private int money;

    public String getOrderid() {
        return orderid;
    }

    public String getPhone() {
        return phone;
    }

    public String getUser_head_pic() {
        return user_head_pic;
    }

    public float getUserscore() {
        return userscore;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getStart_position() {
        return start_position;
    }

    public String getEnd_position() {
        return end_position;
    }

    public int getMoney() {
        return money;
    }
}
