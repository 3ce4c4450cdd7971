package top.talvenia.guide.bean;

/**
 * The guide's profile (LoginBean.guide). status: below 10 not allowed online (0 待补充信息,
 * 1 审核中, 2 审核不通过, 3 待培训), 10 offline, 11 online and idle, 12 online with an order.
 * type 1 全民叮叮, otherwise 专业导游; sex 1 男, otherwise 女. scoresum over scorenum is the
 * average rating.
 */
public class GuideBean {
    private String name;
    private String phone;
    private int status;
    private int type;
    private int sex;
    private String age;
    private String email;
    private String guide_head_pic;
    private int scorenum;
    private int scoresum;
    private String alpayaccount;
    private String alpayname;
    private int login_version;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public int getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getEmail() {
        return email;
    }

    public String getGuide_head_pic() {
        return guide_head_pic;
    }

    public int getScorenum() {
        return scorenum;
    }

    public int getScoresum() {
        return scoresum;
    }

    public String getAlpayaccount() {
        return alpayaccount;
    }

    public String getAlpayname() {
        return alpayname;
    }

    public int getLogin_version() {
        return login_version;
    }
}
