package top.talvenia.guide.bean;

/**
 * One message of the message center; detailurl, when set, is the page that shows it.
 */
public class MessageBean {
    private String title;
    private String content;
    private String datetime;
    private String detailurl;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getDetailurl() {
        return detailurl;
    }
}
