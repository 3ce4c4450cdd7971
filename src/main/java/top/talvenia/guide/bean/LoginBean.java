package top.talvenia.guide.bean;

/**
 * data of /api/guide/login: the session ticket and the guide.
 */
public class LoginBean {
    private String ticket;
    private GuideBean guide;

    public String getTicket() {
        return ticket;
    }

    public GuideBean getGuide() {
        return guide;
    }
}
