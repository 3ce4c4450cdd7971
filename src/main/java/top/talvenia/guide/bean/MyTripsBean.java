package top.talvenia.guide.bean;

import java.util.List;

/**
 * data of /api/guide/get_trip_demos: a page of the guide's published trips.
 */
public class MyTripsBean {
    private List<MyTripsListBean> trips;

    public List<MyTripsListBean> getTrips() {
        return trips;
    }
}
