package top.talvenia.guide.bean;

import java.util.List;

/**
 * data of /api/comm/get_msgs: a page of messages and the offset to ask for next (0 when there
 * are no more).
 */
public class MessageCenterBean {
    private List<MessageBean> msgs;
    private int offset;

    public List<MessageBean> getMsgs() {
        return msgs;
    }

    public int getOffset() {
        return offset;
    }
}
