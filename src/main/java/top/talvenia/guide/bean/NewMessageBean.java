package top.talvenia.guide.bean;

/**
 * data of /api/comm/check_newmsg: whether there are messages since the date sent.
 */
public class NewMessageBean {
    private boolean newmsg;

    public boolean isNewmsg() {
        return newmsg;
    }
}
