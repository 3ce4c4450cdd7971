package top.talvenia.guide.bean;

/**
 * One withdrawal record. amount is in hundredths of a yuan like every amount the server sends;
 * type is the account type sent with submit_drawback_request (0 支付宝, 1 微信); status 0 审核中,
 * 1 已到账, 2 提现失败; datetime is when it was requested ("yyyy-MM-dd HH:mm:ss").
 */
public class DrawbackRecordListBean {
    private int amount;
    private int type;
    private int status;
    private String datetime;

    public int getAmount() {
        return amount;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getDatetime() {
        return datetime;
    }
}
