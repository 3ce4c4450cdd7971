package top.talvenia.guide.bean;

/**
 * A stored picture: smallurl its thumbnail, bigurl the full picture.
 */
public class MyTripsListPicBean {
    private String smallurl;
    private String bigurl;

    public String getSmallurl() {
        return smallurl;
    }

    public String getBigurl() {
        return bigurl;
    }
}
