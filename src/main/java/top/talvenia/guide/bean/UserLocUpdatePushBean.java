package top.talvenia.guide.bean;

/**
 * Content of the "userlocationupdate" push: the tourist's new position as decimal strings.
 */
public class UserLocUpdatePushBean {
    private String latitude;
    private String longtitude;

    public String getLatitude() {
        return latitude;
    }

    public String getLongtitude() {
        return longtitude;
    }
}
