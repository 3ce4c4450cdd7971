package top.talvenia.guide.bean;

/**
 * An order's billing: hourpay per hour and safetypay per insured person, in hundredths of a
 * yuan, the number of people and of insured people.
 */
public class PayInfoBean {
    private int hourpay;
    private int safetypay;
    private int peoplecnt;
    private int safetycnt;

    public int getHourpay() {
        return hourpay;
    }

    public int getSafetypay() {
        return safetypay;
    }

    public int getPeoplecnt() {
        return peoplecnt;
    }

    public int getSafetycnt() {
        return safetycnt;
    }
}
