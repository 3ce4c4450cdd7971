package top.talvenia.guide.bean;

import java.util.List;

/**
 * One published trip (as sent to /api/guide/add_trip_demo): cost in yuan, time in hours, its
 * description and pictures; id is what /api/guide/del_trip_demo takes.
 */
public class MyTripsListBean {
    private int id;
    private int cost;
    private double time;
    private String description;
    private List<MyTripsListPicBean> pic_list;

    public int getId() {
        return id;
    }

    public int getCost() {
        return cost;
    }

    public double getTime() {
        return time;
    }

    public String getDescription() {
        return description;
    }

    public List<MyTripsListPicBean> getPic_list() {
        return pic_list;
    }
}
