/**
 * Stand-in for the guide app's backend server: the records it holds in memory. Field names are the
 * JSON names the app's beans read (top.talvenia.guide.bean), so Gson writes these objects as they
 * are; transient fields are the server's own and are never sent.
 */
package stub.backend;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

public class State {

	/** A guide account; the sent fields are those of GuideBean. */
	public static class Guide {
		public String name;
		public String phone;
		public int status;
		public int type;
		public int sex;
		public String age = "";
		public String email = "";
		public String guide_head_pic = "";
		public int scorenum;
		public int scoresum;
		public String alpayaccount = "";
		public String alpayname = "";
		public int login_version;

		public transient String pswd;
		/** Fixed for the account; a client sends it followed by its login_version. */
		public transient String ticket;
		/** The guide's price, in hundredths of a yuan per hour. */
		public transient int hourpay = 10000;
		public transient String latitude = "";
		public transient String longtitude = "";
		public transient List<Demo> demos = new ArrayList<Demo>();
		public transient List<Drawback> drawbacks = new ArrayList<Drawback>();
	}

	/** The tourist of an order (TouristBean). */
	public static class Tourist {
		public String name;
		public String phone;
		public String latitude;
		public String longtitude;
		public String user_head_pic = "";
		public int scorenum;
		public int scoresum;
	}

	/** An order's billing (PayInfoBean), in hundredths of a yuan. */
	public static class PayInfo {
		public int hourpay;
		public int safetypay;
		public int peoplecnt;
		public int safetycnt;
	}

	/** A stored picture (MyTripsListPicBean). */
	public static class Pic {
		public String smallurl;
		public String bigurl;
	}

	/** A published trip (MyTripsListBean). */
	public static class Demo {
		public int id;
		public int cost;
		public double time;
		public String description;
		public List<Pic> pic_list;
	}

	/** A withdrawal request (DrawbackRecordListBean): status 0 审核中, 1 已到账, 2 提现失败. */
	public static class Drawback {
		public int amount;
		public int type;
		public int status;
		public String datetime;
	}

	/** A message to every guide (MessageBean). */
	public static class Msg {
		public String title;
		public String content;
		public String datetime;
		public String detailurl;
	}

	/** Order status: taken, on the trip, ended (unpaid), paid, cancelled. */
	public static final int TAKEN = 1, ON_TRIP = 2, ENDED = 3, PAID = 4, CANCELLED = 5;

	/** An order; times are clock millis, money in hundredths of a yuan. */
	public static class Order {
		public String orderid;
		public String guidephone;
		public Tourist user;
		public PayInfo payinfo = new PayInfo();
		public int status = TAKEN;
		public long createtime, starttime, endtime;
		public String start_position = "";
		public String end_position = "";
		public JsonArray safetylist = new JsonArray();
		public int extrapay, servicepay, safety, amount;
		public boolean paylaunched;
		public int paytype, realpay, coupon;
		public float userscore, guidescore;
		public String comment;
		public Pic trip_map_pic = new Pic();
		/** The withdrawal that took this order's money, null while it is available. */
		public Drawback drawback;
	}
}
