package top.talvenia.guide.bean;

/**
 * data of /api/guide/get_status: the guide's status, as in GuideBean.
 */
public class GuideStatusBean {
    private int status;

    public int getStatus() {
        return status;
    }
}
