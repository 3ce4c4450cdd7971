package top.talvenia.guide.bean;

import java.util.List;

/**
 * data of /api/guide/get_orders: a page of the guide's orders and the total count.
 */
public class OrderBean {
    private int total;
    private List<OrderListBean> orderlist;

    public int getTotal() {
        return total;
    }

    public List<OrderListBean> getOrderlist() {
        return orderlist;
    }
}
