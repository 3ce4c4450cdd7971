package top.talvenia.guide.bean;

/**
 * The tourist of an order. The coordinates are decimal strings, empty when unknown; scoresum over
 * scorenum is the tourist's average rating.
 */
public class TouristBean {
    private String name;
    private String phone;
    private String latitude;
    private String longtitude;
    private String user_head_pic;
    private int scorenum;
    private int scoresum;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public String getUser_head_pic() {
        return user_head_pic;
    }

    public int getScorenum() {
        return scorenum;
    }

    public int getScoresum() {
        return scoresum;
    }
}
