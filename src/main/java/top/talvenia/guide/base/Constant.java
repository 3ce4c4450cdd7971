package top.talvenia.guide.base;

import java.util.List;

import top.talvenia.guide.bean.GuideBean;
import top.talvenia.guide.bean.MyTripsListPicBean;
import top.talvenia.guide.bean.OrderListBean;
import top.talvenia.guide.bean.PayInfoBean;
import top.talvenia.guide.bean.TouristBean;

/**
 * Server address and the state shared between screens and the push receiver.
 */
public class Constant {
	/**
	 * Server address that every request path is appended to. It is a setting: the system property
	 * "guide.urlBase" overrides the default.
	 */
	public static String urlBase = System.getProperty("guide.urlBase", "http://localhost:8080");

	// 当前订单：订单号、计费信息、游客
	public static String ORDERID;
	public static PayInfoBean payinfo;
	public static TouristBean touristBean;

	// 登录的导游
	public static GuideBean guideBean;
	// 历史旅程中选中的订单
	public static OrderListBean orderBean;
	// 查看大图的图片列表
	public static List<MyTripsListPicBean> picList;

	// 密钥
	public static String ver;
	public static String key;
}
