package top.talvenia.guide.bean;

/**
 * data of /api/guide/get_available_amount. Amounts are in hundredths of a yuan; already_drawed
 * tells a withdrawal is under way, can_draw that one may be asked for now.
 */
public class AvailableAmountBean {
    private int amount;
    private int thisweekamount;
    private boolean already_drawed;
    private boolean can_draw;

    public int getAmount() {
        return amount;
    }

    public int getThisweekamount() {
        return thisweekamount;
    }

    public boolean isAlready_drawed() {
        return already_drawed;
    }

    public boolean isCan_draw() {
        return can_draw;
    }
}
