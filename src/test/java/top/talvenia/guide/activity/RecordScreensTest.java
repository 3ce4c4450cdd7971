/*
 * Drives the guide's record screens end to end against the stub backend in server. Each test seeds
 * trips, messages or play routes into its State, opens a screen from the main activity, and
 * asserts on the rows, details and follow-up screens it shows. Every test starts from logIn, which
 * fixes the server clock at a Friday noon and logs in one guide with a payout account. Week and
 * weekday rules therefore depend only on the setClock calls a test makes. swipeUp and
 * waitForNetwork let paging and loads finish before any assertion runs.
 */
package top.talvenia.guide.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.backend.State;
import top.talvenia.guide.AppTest;
import top.talvenia.guide.R;
import top.talvenia.guide.Screens;
import top.talvenia.guide.bean.MessageBean;
import top.talvenia.guide.network.Http;
import top.talvenia.guide.photo.ChoosePhotosActivity;

/** The guide's records: past trips, income and withdrawal, the message center, play routes. */
public class RecordScreensTest extends AppTest {
	/**
	 * The guide's login phone, and also the key for every server.guide lookup.
	 */
	static final String PHONE = "13800000001";
	/**
	 * Ties the fixed server clock and now to one zone, so Friday noon stays Friday noon on the
	 * server in any machine zone.
	 */
	static final ZoneId ZONE = ZoneId.systemDefault();
	// a Friday
	final long now = LocalDateTime.of(2026, 5, 8, 12, 0).atZone(ZONE).toInstant().toEpochMilli();
	MainActivity main;

	/**
	 * Freezes the server's clock at millis, so the test alone decides what counts as this week and
	 * whether today is Friday.
	 */
	void setClock(long millis) {
		server.setClock(Clock.fixed(Instant.ofEpochMilli(millis), ZONE));
	}

	@Before
	public void logIn() {
		// The clock is fixed before any order exists, so every order time is measured from the
		// same Friday.
		setClock(now);
		// This account is what the withdraw dialog later shows.
		server.addGuide(PHONE, "pw", "张导", 10).alpayaccount = "zhang@pay.cn";
		main = login(PHONE, "pw");
	}

	/** A trip of i yuan the tourist has paid, ended an hour ago after 90 minutes. */
	State.Order paid(int i) {
		// Status 11 is set before each placement. The phone suffix 10 + i gives eleven digits,
		// e.g. i = 12 gives 13900000022. Amounts are stored in hundredths, which the screens
		// divide by 100.
		server.guide(PHONE).status = 11;
		State.Order o = server.order(JsonParser.parseString(server.placeOrder(PHONE, "游客" + i, "139000000" + (10 + i), 30, 120))
				.getAsJsonObject().get("orderid").getAsString());
		o.status = State.PAID;
		o.amount = o.realpay = i * 100;
		o.endtime = now - 3600000;
		o.starttime = o.endtime - 5400000;
		return o;
	}

	/** A finger drags the list up past its end and lifts. */
	static void swipeUp(ListView list) {
		// Starts at mid-height and moves up 100 px every 100 ms until y passes -3000, well past
		// any list end. Every event keeps t as its down time. Idling the main looper for a second
		// lets scroll-triggered loading start before waitForNetwork waits for the request.
		long t = SystemClock.uptimeMillis();
		int y = list.getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, y, 0));
		while ((y -= 100) > -3000) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, MotionEvent.ACTION_MOVE, 500, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 500, -3000, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitForNetwork();
	}

	/**
	 * Writes a blank RGB PNG of the given size; tests tell pictures apart by their pixel width.
	 */
	static File png(int w, int h) throws Exception {
		File f = File.createTempFile("pic", ".png");
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/**
	 * Takes either an activity, searched from its decor view, or a view, so rows, dialogs and
	 * screens share one lookup.
	 */
	static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the adapter's last row fresh. A TextView there carries the end-of-list text; any
	 * other view is reported as the loading label.
	 */
	static String footer(ListView list) {
		View v = list.getAdapter().getView(list.getCount() - 1, null, list);
		return v instanceof TextView ? ((TextView) v).getText().toString() : "正在加载...";
	}

	/**
	 * The resource id the image's drawable was created from, read through Robolectric's shadow, to
	 * tell placeholder drawables apart.
	 */
	static int res(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Stays -1 until a bitmap replaces the placeholder, so waitFor can poll until downloaded
	 * pictures arrive.
	 */
	static int width(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : -1;
	}

	<T extends Activity> T open(int menu, Class<T> screen) {
		// Clicks a main-screen menu entry, takes the activity it started, and waits for that
		// screen's first load.
		main.findViewById(menu).performClick();
		T activity = Screens.next(screen);
		waitForNetwork();
		return activity;
	}

	/**
	 * Places 14 trips: twelve plain ones, a 60-minute trip 13 with head picture "None", and a trip
	 * 14 with coupon, safety, extra pay and pictures. The first page counts 11, ten trips plus the
	 * footer; one swipe brings all 14 plus the footer (15). Row 0 is trip 14 and row 1 is trip 13,
	 * so the last placed is shown first.
	 */
	@Test
	public void pastTripsPageAndOpenTheirDetail() throws Exception {
		for (int i = 1; i <= 12; i++) {
			paid(i);
		}
		State.Order bare = paid(13);
		bare.starttime = bare.endtime - 3600000;
		bare.user.user_head_pic = "None";
		State.Order o = paid(14);
		o.amount = 12550;
		o.coupon = 500;
		o.realpay = 12050;
		o.safety = 1000;
		o.extrapay = 300;
		o.paytype = 1;
		o.userscore = 5;
		o.start_position = "西湖";
		// Uploads a 2x2 and a 4x3 picture for trip 14; the map later shows the 4-pixel-wide one.
		new Http().uploadRouteImage(png(2, 2), png(4, 3), o.orderid, main, r -> { });
		waitForNetwork();
		// any served picture
		o.user.user_head_pic = o.trip_map_pic.smallurl;

		ListView list = (ListView) open(R.id.ll_trips, PastTripActivity.class).findViewById(R.id.listview);
		assertEquals(11, list.getCount());
		// 12550 hundredths reads 125.5元. Trip 14 has no end address, so it shows 未知.
		assertEquals("125.5元", text(list.getChildAt(0), R.id.tv_trip_money));
		assertEquals("未知", text(list.getChildAt(0), R.id.tv_trip_end));
		swipeUp(list);
		assertEquals(15, list.getCount());
		assertEquals("没有更多了", footer(list));

		list.performItemClick(list.getChildAt(0), 0, 0);
		PastTripDetailActivity d = Screens.next(PastTripDetailActivity.class);
		waitForNetwork();
		// Detail amounts are stored values over 100: 12050 gives 120.5元, safety 1000 gives 10.0元,
		// extra 300 gives 3.0元 and coupon 500 gives -5.0元. The 90-minute span is shown as 2小时.
		assertEquals("总费用：125.5元", text(d, R.id.tv_total_money));
		assertEquals("120.5元", text(d, R.id.tv_pay_money));
		assertEquals("2小时行程", text(d, R.id.tv_time));
		assertEquals("117.5元", text(d, R.id.tv_time_pay));
		assertEquals("10.0元", text(d, R.id.tv_safety_pay));
		assertEquals("3.0元", text(d, R.id.tv_extrapay));
		assertEquals("-5.0元", text(d, R.id.tv_coupon));
		// paytype 1 shows 微信支付, while the bare trip's unset pay type shows 支付宝支付.
		assertEquals("微信支付", text(d, R.id.tv_pay_type));
		assertEquals("您已评价 5.0星", text(d, R.id.tv_tourist_score));
		assertEquals("西湖", text(d, R.id.tv_start_address));
		assertEquals("未知", text(d, R.id.tv_end_address));
		assertEquals("游客14", text(d, R.id.tv_tourist_name));
		ImageView map = (ImageView) d.findViewById(R.id.image_map), head = (ImageView) d.findViewById(R.id.image_head);
		// The map gets the 4-pixel-wide upload, and the head gets the 2-pixel small picture
		// assigned above. Both load asynchronously, hence waitFor rather than an immediate check.
		waitFor(() -> width(map) == 4 && width(head) == 2);

		// Row 1 is trip 13. Its 60 minutes read 1小时 and its missing score reads 未评价. With no
		// pictures and head "None", both images keep their placeholder drawables.
		list.performItemClick(list.getChildAt(1), 1, 1);
		d = Screens.next(PastTripDetailActivity.class);
		waitForNetwork();
		assertEquals("1小时行程", text(d, R.id.tv_time));
		assertEquals("支付宝支付", text(d, R.id.tv_pay_type));
		assertEquals("未评价 ", text(d, R.id.tv_tourist_score));
		assertEquals(R.drawable.bg_history_map, res(d.findViewById(R.id.image_map)));
		assertEquals(R.drawable.icon_default_tourist, res(d.findViewById(R.id.image_head)));
	}

	/**
	 * Orders 1 to 12 pay 1 to 12 yuan. Order 1 ended eight days before now, so this week's total
	 * is 2+…+12 = 77 and the grand total is 78. On Thursday the withdraw button is disabled. Row 0
	 * is order 12 (+12.0元), whose tourist phone is 13900000022. Ten orders plus the footer fill
	 * the first page; after a swipe all twelve plus the footer show (13).
	 */
	@Test
	public void incomeListsOrdersAndWithdrawsOnFriday() {
		// ended last week
		paid(1).endtime = now - 8 * 86400000L;
		for (int i = 2; i <= 12; i++) {
			paid(i).userscore = 4;
		}
		// Thursday
		setClock(now - 86400000);
		IncomeActivity income = open(R.id.ll_income, IncomeActivity.class);
		assertEquals("77.0", text(income, R.id.tv_this_week_total));
		assertEquals("78.0", text(income, R.id.tv_total));
		View out = income.findViewById(R.id.getMoneyOut);
		assertEquals("非周五不能提现", ((TextView) out).getText());
		assertFalse(out.isEnabled());
		ListView list = (ListView) income.findViewById(R.id.listview);
		assertEquals("+12.0元", text(list.getChildAt(0), R.id.tv_income_money));

		// Tapping a row's head picture opens an in-screen tourist panel. Its SMS and call buttons
		// start intents for that phone, and tapping the parent layout hides the panel again.
		list.getChildAt(0).findViewById(R.id.image_income_head).performClick();
		View panel = income.findViewById(R.id.rl_tourist_info);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("13900000022", text(income, R.id.txt_tname));
		assertEquals(4, ((RatingBar) income.findViewById(R.id.tourist_ratingBar)).getRating(), 0);
		income.findViewById(R.id.btn_sms).performClick();
		assertEquals("smsto:13900000022", shadowOf(app).getNextStartedActivity().getDataString());
		income.findViewById(R.id.btn_phone).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:13900000022", call.getAction() + " " + call.getDataString());
		income.findViewById(R.id.ll_parent).performClick();
		assertEquals(View.GONE, panel.getVisibility());

		assertEquals(11, list.getCount());
		swipeUp(list);
		assertEquals(13, list.getCount());
		assertEquals("没有更多了", footer(list));

		// Back on Friday the whole 78.0 can be withdrawn. Submitting opens a dialog with the
		// guide's account, and confirming leads through the detail screen to the progress screen,
		// which shows 审核中.
		setClock(now);
		open(R.id.ll_income, IncomeActivity.class).findViewById(R.id.getMoneyOut).performClick();
		WithdrawCashActivity cash = Screens.next(WithdrawCashActivity.class);
		assertEquals("78.0元", text(cash, R.id.tv_cash));
		cash.findViewById(R.id.btnSubmit).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("zhang@pay.cn", text(dialog, R.id.tv_account));
		dialog.findViewById(R.id.btnSubmit).performClick();
		waitForNetwork();
		WithdrawCashDetailActivity detail = Screens.next(WithdrawCashDetailActivity.class);
		assertEquals("￥78.0", text(detail, R.id.tv_cash));
		detail.findViewById(R.id.btnSubmit).performClick();
		WithdrawCashProgressActivity progress = Screens.next(WithdrawCashProgressActivity.class);
		waitForNetwork();
		assertEquals("￥78.0 支付宝 审核中", text(progress, R.id.tv_cash) + " " + text(progress, R.id.tv_account_type) + " "
				+ text(progress, R.id.tv_status));

		// After the application, income marks the amount as drawn (已), and the button now opens
		// the progress screen instead.
		income = open(R.id.ll_income, IncomeActivity.class);
		assertEquals("已 78.0 查看提现进度", text(income, R.id.tv_isdraw) + " " + text(income, R.id.tv_total) + " "
				+ text(income, R.id.getMoneyOut));
		income.findViewById(R.id.getMoneyOut).performClick();
		Screens.next(WithdrawCashProgressActivity.class);

		// Once the server settles the withdrawal nothing is left to draw, so the button is
		// disabled.
		server.settleDrawback(PHONE, 1);
		income = open(R.id.ll_income, IncomeActivity.class);
		assertEquals("没有可提现金额", text(income, R.id.getMoneyOut));
		assertFalse(income.findViewById(R.id.getMoneyOut).isEnabled());
	}

	/**
	 * Adds fifteen messages; only the last has a link. The first page holds ten, newest first. One
	 * swipe fetches the remaining five with no footer row counted (15), and a second swipe adds
	 * nothing. Tapping message 14, which has no link, starts no screen; tapping message 15 loads
	 * its link in a web view.
	 */
	@Test
	public void messagesPageByTheServersOffsetAndOpenTheirDetail() {
		for (int i = 1; i <= 15; i++) {
			server.addMessage("消息" + i, "内容" + i, i == 15 ? "http://127.0.0.1/msg/15" : null);
		}
		MessageCenterActivity center = open(R.id.ll_message, MessageCenterActivity.class);
		ListView list = (ListView) center.findViewById(R.id.listview);
		assertEquals(10, list.getCount());
		assertEquals("消息15", text(list.getChildAt(0), R.id.tv_msg_title));
		swipeUp(list);
		assertEquals(15, list.getCount());
		assertEquals("消息1", ((MessageBean) list.getItemAtPosition(14)).getTitle());
		swipeUp(list);
		assertEquals(15, list.getCount());

		list.performItemClick(null, 1, 1);
		assertNull(Screens.nextStarted());
		list.performItemClick(null, 0, 0);
		MessageWebviewActivity web = Screens.next(MessageWebviewActivity.class);
		assertEquals("http://127.0.0.1/msg/15", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/**
	 * One character per indicator child: ● for the focused drawable, ○ otherwise.
	 */
	static String dots(ViewGroup group) {
		String s = "";
		for (int i = 0; i < group.getChildCount(); i++) {
			s += res(group.getChildAt(i)) == R.drawable.page_indicator_focused ? "●" : "○";
		}
		return s;
	}

	/**
	 * Adds twelve routes, ids 1001 to 1012, each with three empty pictures; the last added (游圈12)
	 * heads the list. Tapping its second picture opens the viewer on page 1. Moving to page 2
	 * moves the dot, and tapping a page closes the viewer. Deleting row 0 leaves 11 routes on the
	 * server. The list reloads with 游圈11 first and ten routes plus the footer; a swipe brings all
	 * eleven plus the footer.
	 */
	@Test
	public void playRoutesPageShowPicturesAndDelete() {
		for (int i = 1; i <= 12; i++) {
			State.Demo d = new State.Demo();
			d.id = 1000 + i;
			d.cost = i;
			d.time = 2.5;
			d.description = "游圈" + i;
			d.pic_list = new ArrayList<State.Pic>();
			for (int k = 0; k < 3; k++) {
				d.pic_list.add(new State.Pic());
			}
			server.guide(PHONE).demos.add(d);
		}
		MyPlayRouteActivity routes = open(R.id.ll_tour, MyPlayRouteActivity.class);
		ListView list = (ListView) routes.findViewById(R.id.listview);
		View row = list.getChildAt(0);
		assertEquals("游圈12 费用：12元 时长：2.5小时", text(row, R.id.tv_route_description) + " " + text(row, R.id.tv_route_cost)
				+ " " + text(row, R.id.tv_route_time));

		((ViewGroup) row.findViewById(R.id.ll_route_pics)).getChildAt(1).performClick();
		ShowBigImageActivity big = Screens.next(ShowBigImageActivity.class);
		ViewPager pager = (ViewPager) big.findViewById(R.id.viewPager);
		ViewGroup group = (ViewGroup) big.findViewById(R.id.viewGroup);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("○●○", dots(group));
		pager.setCurrentItem(2);
		// Idling lets the pager's page-change handling update the dots before they are read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("○○●", dots(group));
		pager.getChildAt(0).performClick();
		assertTrue(big.isFinishing());

		row.findViewById(R.id.btn_route_delete).performClick();
		waitForNetwork();
		assertEquals(11, server.guide(PHONE).demos.size());
		assertEquals("游圈11", text(list.getChildAt(0), R.id.tv_route_description));
		assertEquals(11, list.getCount());
		swipeUp(list);
		assertEquals(12, list.getCount());
		assertEquals("没有更多了", footer(list));
	}

	/**
	 * With no routes, the empty text shows. Publishing without a cost stops at a toast. After the
	 * fields are filled, the add-photo button asks ChoosePhotosActivity for a result, and the two
	 * returned file paths leave ll_photos with three children. Publishing uploads both files,
	 * finishes the screen, and the routes list reloads with the new route.
	 */
	@Test
	public void publishingARouteUploadsItsPhotosAndRefreshesTheList() throws Exception {
		MyPlayRouteActivity routes = open(R.id.ll_tour, MyPlayRouteActivity.class);
		assertEquals(View.VISIBLE, routes.findViewById(R.id.textview_no_data).getVisibility());
		routes.findViewById(R.id.btn_title_right).performClick();
		PublishPlayRouteActivity pub = Screens.next(PublishPlayRouteActivity.class);
		pub.findViewById(R.id.btnPublish).performClick();
		assertEquals("请输入费用", ShadowToast.getTextOfLatestToast());
		((EditText) pub.findViewById(R.id.et_cost)).setText("80");
		((EditText) pub.findViewById(R.id.et_time)).setText("3.5");
		((EditText) pub.findViewById(R.id.et_description)).setText("西湖一日游");
		pub.findViewById(R.id.image_add_photo).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(pub).getNextStartedActivityForResult();
		assertEquals(ChoosePhotosActivity.class.getName(), choose.intent.getComponent().getClassName());
		File a = png(3, 3), b = png(5, 5);
		shadowOf(pub).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				ChoosePhotosActivity.IMAGES_PATH, new ArrayList<String>(Arrays.asList(a.getPath(), b.getPath()))));
		assertEquals(3, ((ViewGroup) pub.findViewById(R.id.ll_photos)).getChildCount());

		pub.findViewById(R.id.btnPublish).performClick();
		waitForNetwork();
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pub.isFinishing());
		State.Demo d = server.guide(PHONE).demos.get(0);
		assertEquals("80 3.5 西湖一日游 2", d.cost + " " + d.time + " " + d.description + " " + d.pic_list.size());
		// The second picture's big URL serves exactly the bytes of the 5x5 file, so both picture
		// order and content survive the upload.
		assertArrayEquals(Files.readAllBytes(b.toPath()), new URL(d.pic_list.get(1).bigurl).openStream().readAllBytes());
		ListView list = (ListView) routes.findViewById(R.id.listview);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("西湖一日游", text(list.getChildAt(0), R.id.tv_route_description));
	}

	/**
	 * paid(1) gives the detail screen a 1.0元 total. Each of the five screens is started with the
	 * network info removed, so it shows its empty view. A retry while offline only toasts. After
	 * the saved network info is restored, a retry loads data and hides the empty view.
	 */
	@Test
	public void withoutNetworkEachScreenShowsItsEmptyViewAndRetryReloads() {
		String orderid = paid(1).orderid;
		server.addMessage("消息", "内容", null);
		State.Demo route = new State.Demo();
		route.description = "游圈";
		server.guide(PHONE).demos.add(route);
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = manager.getActiveNetworkInfo();
		ShadowConnectivityManager cm = shadowOf(manager);
		for (Class<? extends Activity> c : Arrays.asList(PastTripActivity.class, PastTripDetailActivity.class,
				IncomeActivity.class, MessageCenterActivity.class, MyPlayRouteActivity.class)) {
			cm.setActiveNetworkInfo(null);
			// Every screen gets the order id extra. The detail screen has no list, so it is
			// checked by its total instead.
			Activity screen = Screens.start(c, new Intent().putExtra("orderid", orderid));
			View empty = screen.findViewById(R.id.empty_view_layout), retry = screen.findViewById(R.id.btnRetry);
			assertEquals(View.VISIBLE, empty.getVisibility());
			retry.performClick();
			assertEquals("网络不可用,请检查网络", ShadowToast.getTextOfLatestToast());
			cm.setActiveNetworkInfo(online);
			retry.performClick();
			waitForNetwork();
			assertEquals(View.GONE, empty.getVisibility());
			ListView list = (ListView) screen.findViewById(R.id.listview);
			assertTrue(c.getName(), list == null ? text(screen, R.id.tv_total_money).equals("总费用：1.0元") : list.getItemAtPosition(0) != null);
		}
	}
}
