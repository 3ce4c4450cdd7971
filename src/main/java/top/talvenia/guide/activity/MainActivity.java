/*
 * Runs the guide's main map screen. It logs in with the saved ticket, shows the guide's profile
 * and online status, tracks and uploads the device position, and takes an order from offer through
 * the start and end of a trip. Each location reading lands in the static coordinate fields. Four
 * TimerTasks on one shared Timer read them: task1 uploads while idle, task2 while heading to a
 * tourist, task3 during a trip, and task adds up trip time for the fare. Timer work is handed to
 * main-thread handlers, so network calls and view changes run on the UI thread. Order, tourist and
 * pay data pass through Constant; server callbacks set them and clearAll empties them.
 */
package top.talvenia.guide.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BaiduMap.SnapshotReadyCallback;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import top.talvenia.guide.R;
import top.talvenia.guide.adapter.IDCardListAdapter;
import top.talvenia.guide.base.AppManager;
import top.talvenia.guide.base.BaseActivity;
import top.talvenia.guide.base.BaseApplication;
import top.talvenia.guide.base.Constant;
import top.talvenia.guide.bean.CheckClientVersionBean;
import top.talvenia.guide.bean.GuideBean;
import top.talvenia.guide.bean.GuideStatusBean;
import top.talvenia.guide.bean.LoginBean;
import top.talvenia.guide.bean.NewMessageBean;
import top.talvenia.guide.bean.TripEndBean;
import top.talvenia.guide.bean.TripStartBean;
import top.talvenia.guide.bean.UnFinishedOrderBean;
import top.talvenia.guide.network.Http;
import top.talvenia.guide.network.HttpCallBack;
import top.talvenia.guide.network.ModelResult;
import top.talvenia.guide.receiver.XgRegister;
import top.talvenia.guide.util.AppUtil;
import top.talvenia.guide.util.FileUtil;
import top.talvenia.guide.util.Geohash;
import top.talvenia.guide.util.ImageUtil;
import top.talvenia.guide.util.StringUtil;
import top.talvenia.guide.util.TimeConvert;
import top.talvenia.guide.widget.DrawerArrowDrawable;

/**
 * Implements the click listener for its own controls and the map's click and marker listeners.
 * onClick dispatches on view id, and the two map callbacks open or close the tourist panel.
 */
public class MainActivity extends BaseActivity implements OnClickListener, OnMapClickListener, OnMarkerClickListener {
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private LocationClient mLocClient;
	private ImageView btnMyLocation;
	
	private DrawerLayout drawer;
	private DrawerArrowDrawable drawerArrowDrawable;
	/**
	 * offset is the last drawer slide offset, from 0 when closed to 1 when open, and flipped is
	 * whether the toolbar arrow is drawn flipped. Only the drawer listener in initSlipWidget
	 * writes either one.
	 */
	private float offset;
	private boolean flipped;
	private ImageView btnTool;
	private TextView txt_cover_info;
	private ImageView image_update;
	private ImageView image_update_outline;
	private Button btnOnline;
	private Button btnOutline;
	private Button btnInvite;
	/**
	 * Frame animation of the start-trip button. It stays null until showSlipStart runs, and
	 * onMapClick, onClick and hideSlipStart call it directly, so those paths need showSlipStart to
	 * have run first.
	 */
	AnimationDrawable startTripAnimation;
	private Button btn_start_trip;
	private Button btn_end_trip;
	AnimationDrawable endTripAnimation;
	private RelativeLayout rl_start_trip;
	private RelativeLayout rl_end_trip;
	private RelativeLayout rl_tourist_info;
	private TextView txt_tname;
	private TextView txt_phone;
	private RatingBar tourist_ratingBar;
	private ImageView image_tourist_head;
	private Button btn_cancel_trip;
	private Button btnPhone;
	private Button btnSms;
	private TextView txtName;
	private RatingBar ratingBar;
	private ImageView image_guide_pic;
	private LinearLayout ll_trips;
	private LinearLayout ll_income;
	private LinearLayout ll_invite;
	private LinearLayout ll_tour;
	private LinearLayout ll_setting;
	private LinearLayout ll_tripCalculate;
	private Button btnphone;
	private Button btnsms;
	private TextView tv_tripMoney;
	private TextView tv_tripTime;
	private TextView tv_user_name;
	private RatingBar user_ratingBar;
	private ImageView image_user_head;
	private ImageView overlay_tourist_head;
	private LinearLayout ll_tourist_head;
	private LinearLayout ll_message;
	private ImageView icon_newmsg;
	private TextView tv_online_tip;
	private RelativeLayout layout_outline;
	
	/**
	 * The guide's own phone number, read from saved settings in initView, which identifies the
	 * guide in each server call. showDialogCall declares a local phone holding the tourist's
	 * number, which hides this field there.
	 */
	private String phone;
	public static MainActivity mainActivity = null;
	/**
	 * Last fix from the location listener. 0.0 means no fix yet, and the upload paths skip any
	 * coordinate within coordinateEpsilon of zero.
	 */
	public static double currentLatitude = 0.0;
	public static double currentLongitude = 0.0;
	/**
	 * Baseline for the upload tasks' geohash comparisons and the start of the next route segment
	 * drawn by addCustomElementsDemo. The first location reading seeds it. task1 and task2 advance
	 * it when they decide to send, and addCustomElementsDemo advances it after drawing.
	 */
	public static double mlastLatitude = 0.0;
	public static double mlastLongitude = 0.0;
	/**
	 * Tourist position from the latest showTourist call. Until then the first location reading
	 * sets it 0.1 degree above the guide's latitude and longitude.
	 */
	public static double tLatitude = 0.0;
	public static double tLongitude = 0.0;
	/**
	 * Set once login succeeds or the first-login path runs. onResume refreshes the guide status
	 * only while it is true.
	 */
	private boolean mIsLoginSuccess = false;
	/**
	 * Address text from the latest location reading. It is shown in the cover text and sent with
	 * the trip start and end requests, and stays empty until a reading with an address arrives.
	 */
	private String position = "";
	private boolean isFirstLoc = true;// 是否首次定位

	// 定位相关
	public MyLocationListener myListener = new MyLocationListener();
	private String orderId;
	/**
	 * Elapsed trip time in hours. The charge task adds 0.1 every six minutes, and
	 * getUnFinishedOrder recomputes it from the order's start time.
	 */
	private float tripTime = 0.0f;

	/**
	 * One Timer thread runs all four tasks. onDestroy cancels it, and after that nothing more can
	 * be scheduled on it.
	 */
	private Timer timer = new Timer();
	/**
	 * Each task field holds the currently scheduled TimerTask or null. A cancelled TimerTask
	 * cannot be scheduled again, so each start method cancels the old task, builds a new one
	 * through its init method, and only then schedules it.
	 */
	private TimerTask task;
	private TimerTask task1;
	private TimerTask task2;
	private TimerTask task3;
	/**
	 * Created on the main thread along with the Activity, so runnables posted to it from the Timer
	 * thread run there. The upload tasks use it to read coordinates and make requests on the UI
	 * thread.
	 */
	private Handler httpHandler = new Handler();
	/**
	 * Six minutes in milliseconds (360000 / 60000 = 6). Six minutes is 0.1 hour, which matches the
	 * 0.1 added to tripTime on each tick.
	 */
	private static final int CHARGE_INTERVAL = 360000;

	/**
	 * Handles the what codes sent by the timer and the upload callbacks. Code 0 from the charge
	 * task adds 0.1 hour and refreshes the fare. Code 3 from a successful task3 upload draws the
	 * next route segment. Codes 1 and 2 from task1 and task2 arrive and are ignored.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tripTime += 0.1f;
				updateChargeMoney(tripTime);
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				addCustomElementsDemo();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Rows of the ID-card editor in the trip-submit dialog; each add or remove replaces the list
	 * with a new one. idcards holds the validated numbers that startTrip sends.
	 */
	List<String> idcardData;
	List<String> idcards;
	IDCardListAdapter idCardListAdapter;
	ListView idCardListView;
	Dialog dialogTripSubmit;
	/**
	 * Head count chosen in the trip-submit dialog, sent as the tourist number in tripStart.
	 */
	int tourist_number;
	/**
	 * Pay values from Constant.payinfo as the server sends them. _hourpay and _safetypay are the
	 * same amounts divided by 100, used for display and for the fare formula.
	 */
	int hourpay;
	int safetypay;
	int peoplecnt;
	int safetycnt;
	double _hourpay;
	double _safetypay;

	/**
	 * Marker icon rendered from the overlay_tourist layout; each showTourist call builds it again.
	 */
	BitmapDescriptor bitmap_tourist;

	/**
	 * Kept as a field so the confirm dialog in showDialogTripEndSubmit can close it along with
	 * itself.
	 */
	Dialog dialogTripEnd;

	/**
	 * 添加绘制覆盖物
	 */
	public void addCustomElementsDemo() {
		Log.d("xiaxia", "draw_line");
		try {
			// Draws one segment from the last recorded point to the current position, then moves
			// the last point forward, so successive task3 uploads join into one route line.
			// Example: last (30.00, 120.00) and current (30.01, 120.02) give a two-point line, and
			// the next call starts from (30.01, 120.02).
			LatLng p1 = new LatLng(mlastLatitude, mlastLongitude);
			LatLng p2 = new LatLng(currentLatitude, currentLongitude);

			List<LatLng> points = new ArrayList<LatLng>();
			if (p1 != null) {
				points.add(p1);
			}

			if (p2 != null) {
				points.add(p2);
			}

			OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAA32B7D8).points(points);
			if (ooPolyline != null) {
				mBaiduMap.addOverlay(ooPolyline);
			}
			mlastLatitude = currentLatitude;
			mlastLongitude = currentLongitude;

		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is installed before super.onCreate, so it is already in place for anything
		// the base class does during creation. mainActivity is then published for code outside
		// this class, and onDestroy clears it.
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		// Only logs the hash code of each signing certificate; nothing uses the result.
		getSign();
		mainActivity = this;

	}

	/**
	 * Builds the idle-time upload task, which startTask1 schedules every 10 seconds. Each tick
	 * moves to the main thread. It skips sending while the last sent and current positions share
	 * their first 8 geohash characters, but forces a send on every 180th tick. Example: a guide
	 * standing still sends once per 180 ticks, which is every 30 minutes, while a guide who leaves
	 * the 8-character cell sends on the next tick.
	 */
	private void inittask1() {
		task1 = new TimerTask() {
			@Override
			public void run() {
				httpHandler.post(new Runnable() {
					@Override
					public void run() {
						String gh_last = Geohash.encode(mlastLatitude, mlastLongitude);
						String gh_current = Geohash.encode(currentLatitude, currentLongitude);
						// uplocCount counts ticks, not sends, and is reset only here, so a send
						// caused by movement does not restart the 180-tick countdown.
						uplocCount++;
						if (uplocCount < 180) {
							if (gh_last.substring(0, 8).equals(gh_current.substring(0, 8))) {
								return;
							}
						} else {
							uplocCount = 0;
						}
						// The baseline moves before the zero check below, so a tick that has no
						// location reading yet still updates it.
						mlastLatitude = currentLatitude;
						mlastLongitude = currentLongitude;

						if (Math.abs(currentLongitude) <= coordinateEpsilon || Math.abs(currentLatitude) <= coordinateEpsilon) {
							return;
						}
						try {

							// The saved ticket_loginversion value authenticates each upload.
							// Coordinates go as decimal strings, longitude first.
							new Http().updateLocation(phone, getSave("ticket_loginversion"), currentLongitude + "",
									currentLatitude + "", MainActivity.this, new HttpCallBack() {
										@Override
										public void callback(ModelResult result) {
											// A successful upload posts what 1, which myHandler
											// ignores.
											if (result.getCode() == 0) {
												Log.d("updateLocation", "task1发送位置成功");
												Message message = new Message();
												message.what = 1;
												if (result.getCode() == 0) {
													message.obj = "发送位置成功";
												} else {
													message.obj = "发送位置失败，" + result.getCode() + "错误------" + result;
												}
												myHandler.sendMessage(message);
											}
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
	}

	/**
	 * Geohash precision for task2. showTourist sets it to the prefix the guide shares with the
	 * tourist plus 2, and task2 compares prefLen - 1 characters. Until a tourist is shown it is 1:
	 * no characters are compared, so task2 sends nothing.
	 */
	int prefLen = 1;

	/**
	 * Builds the task that runs every 2 seconds while the guide heads to an accepted tourist. It
	 * sends only when the current position leaves the cell of prefLen - 1 geohash characters
	 * around the last sent point. The longer the prefix the guide shared with the tourist in
	 * showTourist, the finer that cell and the more often it sends. Unlike task1, it has no
	 * periodic forced send.
	 */
	private void inittask2() {
		task2 = new TimerTask() {
			@Override
			public void run() {
				httpHandler.post(new Runnable() {
					@Override
					public void run() {
						String gh_last = Geohash.encode(mlastLatitude, mlastLongitude);
						String gh_current = Geohash.encode(currentLatitude, currentLongitude);

						// Example: prefLen 7 compares 6 characters, so a move that stays inside
						// the same 6-character cell sends nothing.
						if (!gh_last.substring(0, prefLen - 1).equals(gh_current.substring(0, prefLen - 1))) {
							mlastLatitude = currentLatitude;
							mlastLongitude = currentLongitude;

							if (Math.abs(currentLongitude) <= coordinateEpsilon || Math.abs(currentLatitude) <= coordinateEpsilon) {
								return;
							}
							try {

								new Http().updateLocation(phone, getSave("ticket_loginversion"), currentLongitude + "",
										currentLatitude + "", MainActivity.this, new HttpCallBack() {
											@Override
											public void callback(ModelResult result) {
												if (result.getCode() == 0) {
													Log.d("updateLocation", "task2发送位置成功");
													Message message = new Message();
													// A successful upload posts what 2, which myHandler
													// ignores.
													message.what = 2;
													if (result.getCode() == 0) {
														message.obj = "发送位置成功";
													} else {
														message.obj = "发送位置失败，" + result.getCode() + "错误------" + result;
													}
													myHandler.sendMessage(message);
												}
											}
										});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		};
	}

	/**
	 * Threshold in degrees below which a coordinate counts as zero, meaning no location reading
	 * yet. Every upload path checks both axes against it.
	 */
	double coordinateEpsilon = 0.000001;

	/**
	 * Tick counter for task1's forced send. It starts at 0 and goes back to 0 on the 180th tick.
	 */
	int uplocCount;

	/**
	 * Builds the in-trip task, which startTask3 schedules every 10 seconds. It sends the position
	 * on every tick that has a reading, with no geohash filter. Each success posts what 3, so
	 * myHandler draws a segment from the last point to the current one. A failed send draws
	 * nothing, so the next success draws one longer segment that covers the gap.
	 */
	private void inittask3() {
		task3 = new TimerTask() {
			@Override
			public void run() {
				httpHandler.post(new Runnable() {
					@Override
					public void run() {
						if (Math.abs(currentLongitude) <= coordinateEpsilon || Math.abs(currentLatitude) <= coordinateEpsilon) {
							return;
						}
						try {

							new Http().updateLocation(phone, getSave("ticket_loginversion"), currentLongitude + "",
									currentLatitude + "", MainActivity.this, new HttpCallBack() {
										@Override
										public void callback(ModelResult result) {
											if (result.getCode() == 0) {
												Log.d("updateLocation", "task3发送位置成功");
												Message message = new Message();
												message.what = 3;
												if (result.getCode() == 0) {
													message.obj = "发送位置成功";
												} else {
													message.obj = "发送位置失败，" + result.getCode() + "错误------" + result;
												}
												myHandler.sendMessage(message);
											}
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
	}

	// 每6分钟累计一次行程时间（0.1小时）
	private void inittask() {
		// The tick does no work on the Timer thread itself. It posts what 0, so tripTime and the
		// fare views change on the main thread.
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 0;
				myHandler.sendMessage(message);
			}
		};
	}

	/**
	 * One-off upload made by online() after the server accepts the online request. Success is only
	 * logged, and exceptions are printed.
	 */
	private void updateLocation() {
		if (Math.abs(currentLongitude) <= coordinateEpsilon || Math.abs(currentLatitude) <= coordinateEpsilon) {
			return;
		}
		try {

			new Http().updateLocation(phone, getSave("ticket_loginversion"), currentLongitude + "", currentLatitude + "",
					this, new HttpCallBack() {
						@Override
						public void callback(ModelResult result) {
							if (result.getCode() == 0) {
								Log.d("updateLocation", "发送位置成功");
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录
	 */
	public void login() {
		// Logs in again with the phone and the ticket saved by the previous login. On success it
		// saves the new ticket and stores ticket plus login version as ticket_loginversion, which
		// every other request sends. It publishes the guide in Constant.guideBean and fills the
		// views only after that, because setData reads that bean.
		try {
			new Http().login(phone, getSave("ticket"), this, new HttpCallBack() {
				@Override
				public void callback(ModelResult result) {
					if (result.getCode() == 0) {
						LoginBean bean = result.fromJson(new TypeToken<LoginBean>() {
						}.getType());
						GuideBean guideBean = bean.getGuide();
						setSave("ticket", bean.getTicket());
						setSave("ticket_loginversion", bean.getTicket() + guideBean.getLogin_version());
						Constant.guideBean = guideBean;
						mIsLoginSuccess = true;

						// The message and version checks run only after a successful login,
						// because they send the new ticket_loginversion.
						setData();
						// 检测新消息
						checknewmsg();
						// 检测新版本
						checknewversion();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void findViewById() {
		// Looks up every view this screen uses. All of these fields stay null until this runs.
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ll_tourist_head = (LinearLayout) findViewById(R.id.ll_tourist_head);
		overlay_tourist_head = (ImageView) findViewById(R.id.overlay_tourist_head);
		mMapView = (MapView) findViewById(R.id.bmapView);
		btnMyLocation = (ImageView) findViewById(R.id.btn_my_location);
		btnTool = (ImageView) findViewById(R.id.btn_title_tool);
		txt_cover_info = (TextView) findViewById(R.id.txt_cover_info);
		image_update = (ImageView) findViewById(R.id.image_update);
		image_update_outline = (ImageView) findViewById(R.id.image_update_outline);
		tv_online_tip = (TextView) findViewById(R.id.tv_online_tip);
		btnOnline = (Button) findViewById(R.id.btn_online);
		btnOutline = (Button) findViewById(R.id.btn_outline);
		layout_outline = (RelativeLayout) findViewById(R.id.layout_outline);
		btnInvite = (Button) findViewById(R.id.btn_invite);
		rl_start_trip = (RelativeLayout) findViewById(R.id.rl_start_trip);
		rl_end_trip = (RelativeLayout) findViewById(R.id.rl_end_trip);
		btn_start_trip = (Button) findViewById(R.id.btn_start_trip);
		btn_end_trip = (Button) findViewById(R.id.btn_end_trip);
		ll_tripCalculate = (LinearLayout) findViewById(R.id.ll_tripCalculate);
		btnphone = (Button) findViewById(R.id.btnphone);
		btnsms = (Button) findViewById(R.id.btnsms);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		image_user_head = (ImageView) findViewById(R.id.image_user_head);
		user_ratingBar = (RatingBar) findViewById(R.id.user_ratingBar);
		tv_tripTime = (TextView) findViewById(R.id.tv_tripTime);
		tv_tripMoney = (TextView) findViewById(R.id.tv_tripMoney);
		tv_peoplecnt = (TextView) findViewById(R.id.tv_peoplecnt);
		tv_safetycnt = (TextView) findViewById(R.id.tv_safetycnt);
		tv_hourpay = (TextView) findViewById(R.id.tv_hourpay);
		tv_safetypay = (TextView) findViewById(R.id.tv_safetypay);
		rl_tourist_info = (RelativeLayout) findViewById(R.id.rl_tourist_info);

		txt_tname = (TextView) findViewById(R.id.txt_tname);
		image_tourist_head = (ImageView) findViewById(R.id.image_tourist_head);
		btn_cancel_trip = (Button) findViewById(R.id.btn_cancel_trip);
		btnPhone = (Button) findViewById(R.id.btnPhone);
		btnSms = (Button) findViewById(R.id.btnSms);
		tourist_ratingBar = (RatingBar) findViewById(R.id.tourist_ratingBar);

		image_guide_pic = (ImageView) findViewById(R.id.image_guide_pic);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		txtName = (TextView) findViewById(R.id.txt_name);
		txt_phone = (TextView) findViewById(R.id.txt_phone);

		ll_trips = (LinearLayout) findViewById(R.id.ll_trips);
		ll_income = (LinearLayout) findViewById(R.id.ll_income);
		ll_invite = (LinearLayout) findViewById(R.id.ll_invite);
		ll_tour = (LinearLayout) findViewById(R.id.ll_tour);
		ll_setting = (LinearLayout) findViewById(R.id.ll_setting);
		ll_message = (LinearLayout) findViewById(R.id.ll_message);
		icon_newmsg = (ImageView) findViewById(R.id.icon_newmsg);
	}

	/**
	 * Fills the drawer profile from Constant.guideBean, which must be set before the call, then
	 * applies the account status and loads the head picture through the shared image loader. The
	 * rating is the average score: a score sum of 43 over 10 scores gives 4.3, and with no scores
	 * yet the bar shows 5.
	 */
	private void setData() {

		if (Constant.guideBean.getScorenum() == 0) {
			ratingBar.setRating(5);
		} else {
			// The cast turns the score sum into a float before dividing, so the division is done
			// in float; 43 / 10 in integers would give 4.
			ratingBar.setRating((float) Constant.guideBean.getScoresum() / Constant.guideBean.getScorenum());
		}
		txtName.setText(Constant.guideBean.getName());
		txt_phone.setText(Constant.guideBean.getPhone());

		int status = Constant.guideBean.getStatus();
		setstatus(status);

		BaseApplication app = (BaseApplication) getApplicationContext();
		BitmapUtils bitmapUtil = app.getBitmapUtils();
		// On a failed load this shows the guide default image; initBitmapUtils sets the tourist
		// default instead.
		bitmapUtil.configDefaultLoadFailedImage(R.drawable.default_guide_head);

		try {
			if (Constant.guideBean != null && Constant.guideBean.getGuide_head_pic() != null
					&& !"".equals(Constant.guideBean.getGuide_head_pic())) {
				bitmapUtil.display(image_guide_pic, Constant.guideBean.getGuide_head_pic());
				Log.d("xiaxia", "image_guide_pic===" + Constant.guideBean.getGuide_head_pic());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the account status code to the screen. Below 10, the online button is disabled and
	 * greyed and a reason is shown per code: 0 to 3 each have their own text, and other values
	 * reuse the in-review text. Code 10 shows the offline layout with the button enabled. Code 11
	 * goes online. Code 12 goes online and then restores the current order from the server. Values
	 * above 12 change nothing.
	 */
	private void setstatus(int status) {
		if (status < 10) {
			// 暂不能上线
			btnOnline.setEnabled(false);
			btnOnline.setBackgroundColor(Color.parseColor("#969696"));
			if (status == 0) {
				tv_online_tip.setText("注册完成，待补充信息，暂不能上线");
			} else if (status == 1) {
				tv_online_tip.setText("您的资料正在审核中，暂不能上线");
			} else if (status == 2) {
				tv_online_tip.setText("您的资料审核不通过，如有疑问请联系客服");
			} else if (status == 3) {
				tv_online_tip.setText("您的资料已审核通过，等待客服通知线下培训，暂不能上线");
			} else {
				tv_online_tip.setText("您的资料正在审核中，暂不能上线");
			}
		} else if (status == 10) {
			// 已下线
			outlineUI();
			btnOnline.setEnabled(true);
			btnOnline.setBackgroundResource(R.drawable.bg_blue_big_corner);
			tv_online_tip.setText("您已下线");
		} else if (status == 11) { // 空闲中
			onlineUI();
		} else if (status == 12) {// 已被接单
			onlineUI();
			getUnFinishedOrder();
		}
	}

	/**
	 * Gets the map, turns on the my-location layer, registers this class for map and marker
	 * clicks, zooms to 14, hides the zoom buttons and starts location updates. initLocation must
	 * come after mBaiduMap is set, because it configures the location layer on it.
	 */
	private void initMap() {
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setOnMapClickListener(this);
		mBaiduMap.setOnMarkerClickListener(this);

		float zoomLevel = 14.0f;
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.animateMapStatus(u);
		clearMapLogo(mMapView);
		initLocation();
	}

	/**
	 * The start and end trip buttons act on ACTION_UP. Returning false lets the touch go on to the
	 * button's normal handling, such as its pressed state. Every other control is routed through
	 * onClick.
	 */
	private void setListener() {
		btn_start_trip.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showDialogTripSubmit();
				}
				return false;
			}
		});

		btn_end_trip.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					saveMapRoute();
				}
				return false;
			}
		});

		overlay_tourist_head.setOnClickListener(this);
		btnMyLocation.setOnClickListener(this);
		btnTool.setOnClickListener(this);
		btnOnline.setOnClickListener(this);
		btnOutline.setOnClickListener(this);
		btnInvite.setOnClickListener(this);
		image_update.setOnClickListener(this);
		image_update_outline.setOnClickListener(this);
		btn_cancel_trip.setOnClickListener(this);
		btnPhone.setOnClickListener(this);
		btnSms.setOnClickListener(this);
		btnphone.setOnClickListener(this);
		btnsms.setOnClickListener(this);

		ll_trips.setOnClickListener(this);
		ll_income.setOnClickListener(this);
		ll_invite.setOnClickListener(this);
		ll_tour.setOnClickListener(this);
		ll_setting.setOnClickListener(this);
		ll_message.setOnClickListener(this);
	}

	/**
	 * Drives the toolbar arrow drawable from the drawer slide offset. The flip state changes only
	 * near the ends, at 0.995 and above or at 0.005 and below, so between them the arrow keeps the
	 * direction it had at the last end it reached.
	 */
	private void initSlipWidget() {
		Resources resources = getResources();
		drawerArrowDrawable = new DrawerArrowDrawable(resources);
		drawerArrowDrawable.setStrokeColor(resources.getColor(R.color.transparent));
		btnTool.setImageDrawable(drawerArrowDrawable);

		drawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				offset = slideOffset;
				if (slideOffset >= .995) {
					flipped = true;
					drawerArrowDrawable.setFlip(flipped);
				} else if (slideOffset <= .005) {
					flipped = false;
					drawerArrowDrawable.setFlip(flipped);
				}

				drawerArrowDrawable.setParameter(offset);
			}
		});
	}

	@Override
	protected void initView() {
		// Picks the start-up path from the saved isFirstLogin flag. Empty means the guide has
		// never logged in, so the login screen opens. "true" means a login just happened, so the
		// flag is cleared and the profile is shown without another request; this needs
		// Constant.guideBean already set. Any other value logs in again with the saved ticket. The
		// map, listeners and image loader are set up on every path.
		phone = getSave("phone");
		if ("".equals(getSave("isFirstLogin"))) {
			openActivity(LoginActivity.class);
		} else if ("true".equals(getSave("isFirstLogin"))) {
			mIsLoginSuccess = true;
			setSave("isFirstLogin", "false");
			setData();
			// 检测新消息
			checknewmsg();
			// 检测新版本
			checknewversion();
		} else {
			login();
		}
		initSlipWidget();
		initMap();
		setListener();
		initBitmapUtils();
	}

	/**
	 * 检测新版本
	 */
	private void checknewversion() {

		// Sends the installed version code. A reply that carries a version opens a dialog that
		// cannot be cancelled. Choosing update starts the download. Declining exits the app when
		// forceupdate is 1 and otherwise just closes the dialog.
		int verson = AppUtil.getCurrentVerCode(this);
		try {
			Log.d("xiaxia", "checkClientversion_" + verson);
			new Http().checkClientversion(phone, getSave("ticket_loginversion"), verson + "", this,
					new HttpCallBack() {
						@Override
						public void callback(ModelResult result) {
							if (result.getCode() == 0) {
								Log.d("xiaxia", "checkClientversion_success111");
								if (!"".equals(result.getData()) || result.getData() != null) {
									Log.d("xiaxia", "checkClientversion_success222");
									CheckClientVersionBean bean = result
											.fromJson(new TypeToken<CheckClientVersionBean>() {
											}.getType());
									if (bean != null && bean.getVersion() != null) {
										Log.d("xiaxia", "checkClientversion_success333");

										AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
												.setTitle("发现新版本:" + bean.getVersion().getVersion())
												.setMessage(bean.getVersion().getVersiondescription())
												.setCancelable(false)
												.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														String downloadUrl = bean.getVersion().getDownload();
														downloadFile(MainActivity.this, downloadUrl,
																bean.getVersion().getVersion() + "",
																bean.getVersion().getForceupdate());
													}
												}).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														if (bean.getVersion().getForceupdate() == 1) {
															forceExit();
														} else {
															dialog.dismiss();
														}
													}
												}).create();
										dialog.show();
									}
								}
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created once and reused by later downloads. updateProgress closes it at 100 percent, and
	 * updateAppFail closes it on failure.
	 */
	private ProgressDialog mUpdateProgressDialog = null;

	private void showUpdateProgress(Context context) {
		if (mUpdateProgressDialog == null) {
			mUpdateProgressDialog = new ProgressDialog(context);
		}
		mUpdateProgressDialog.setTitle("请稍等!");
		mUpdateProgressDialog.setCancelable(false);
		mUpdateProgressDialog.setMessage("正在下载更新包，下载后会自动提示安装...");
		mUpdateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mUpdateProgressDialog.setProgress(100);
		mUpdateProgressDialog.show();
	}

	/**
	 * Values outside 0 to 100 are ignored. Reaching exactly 100 closes the dialog before the
	 * install step runs.
	 */
	public void updateProgress(int progress) {
		if (mUpdateProgressDialog != null) {
			if (progress >= 0 && progress <= 100) {
				mUpdateProgressDialog.setProgress(progress);
			}

			if (progress == 100) {
				dimissProgress();
			}
		}
	}

	public void dimissProgress() {
		if (mUpdateProgressDialog != null) {
			mUpdateProgressDialog.dismiss();
		}
	}

	/**
	 * Closes the progress dialog; a forced update that could not be fetched exits the app, as
	 * declining it does.
	 */
	private void updateAppFail(int isForce) {
		dimissProgress();
		DisPlayToast("下载失败");
		if (isForce == 1) {
			forceExit();
		}
	}

	/**
	 * Downloads the update into an update folder under FileUtil's root store path, with a file
	 * name of package name plus version plus .apk, so each version gets its own file. Connect and
	 * response timeouts are 10 seconds, and URL encoding is off, so the URL is requested exactly
	 * as given. The installer runs only when the file passes isSignedLikeThisApp; otherwise the
	 * file is deleted and the download counts as failed.
	 */
	private void downloadFile(Context context, String downloadUrl, final String version, final int isForce) {
		AsyncHttpClient async = new AsyncHttpClient();
		async.setResponseTimeout(10000);
		async.setTimeout(10000);
		async.setURLEncodingEnabled(false);
		String updateFilePath = FileUtil.getRootStorePath(context) + File.separator + "update";
		File path = new File(updateFilePath);
		// mkdirs creates the folder, and any absent parent folders, on first use.
		if (!path.exists()) {
			path.mkdirs();
		}

		File file = new File(path + File.separator + context.getPackageName() + version + ".apk");
		Log.d("xiaxia", "abs file name is:" + file.getAbsolutePath());
		async.get(downloadUrl, new FileAsyncHttpResponseHandler(file) {

			@Override
			public void onStart() {
				super.onStart();
				showUpdateProgress(context);
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// When the total size is not known (0 or less), no progress is shown.
				if (totalSize > 0) {
					// The percentage is rounded from bytes written: 1024 of 2048 gives 50. Only
					// even percentages are passed on, so 25 (from 512 of 2048) is skipped, which
					// halves the number of dialog updates.
					int progress = Math.round(1.0f * bytesWritten / totalSize * 100);
					if (progress < 0) {
						progress = 0;
					}
					if (progress > 100) {
						progress = 100;
					}
					if (progress % 2 == 0) {
						updateProgress(progress);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				updateAppFail(isForce);

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				Log.d("xiaxia", "onSuccess: " + file.getPath());
				if (file.getAbsolutePath() != null) {
					if (isSignedLikeThisApp(context, file)) {
						AppUtil.installPkg(context, file);
					} else {
						file.delete();
						updateAppFail(isForce);
					}
				}
			}
		});
	}

	/**
	 * 校验安装包的包名和签名与当前应用一致
	 */
	private boolean isSignedLikeThisApp(Context context, File apk) {
		// Reads the archive's package name and certificates without installing it. It fails at
		// once if the archive cannot be read, has no certificates or has a different package name.
		// Otherwise the installed app's certificates must match the archive's one by one in the
		// same order, because Arrays.equals compares elements in pairs.
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 强制升级退出
	 */
	private void forceExit() {
		// Shows the reason before AppManager.AppExit closes the app.
		DisPlayToast("版本更新较大，需要升级才能使用");
		AppManager.AppExit(this);
	}

	/**
	 * 检测新消息并显示小红点
	 */
	private void checknewmsg() {
		// Sends today's date as formatted by TimeConvert. The reply's newmsg flag shows or hides
		// the red dot, and opening the message center hides the dot as well.
		String date = TimeConvert.getStringDate(new Date());
		try {
			new Http().checkNewMsg(phone, getSave("ticket_loginversion"), date, this, new HttpCallBack() {
				@Override
				public void callback(ModelResult result) {
					if (result.getCode() == 0) {
						NewMessageBean bean = result.fromJson(new TypeToken<NewMessageBean>() {
						}.getType());
						if (bean.isNewmsg()) {
							icon_newmsg.setVisibility(View.VISIBLE);
						} else {
							icon_newmsg.setVisibility(View.GONE);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the tourist panel that the marker or the head overlay opens. Constant.touristBean must
	 * be set, because the name and score are read before the null check, which guards only the
	 * picture. The score average works as in setData, with 5 shown when there are no scores.
	 */
	private void initTouristInfo() {
		txt_tname.setText(Constant.touristBean.getName());
		if (Constant.touristBean.getScorenum() == 0) {
			tourist_ratingBar.setRating(5);
		} else {
			tourist_ratingBar.setRating((float) Constant.touristBean.getScoresum() / Constant.touristBean.getScorenum());
		}

		try {
			if (Constant.touristBean != null && Constant.touristBean.getUser_head_pic() != null
					&& !"".equals(Constant.touristBean.getUser_head_pic())) {
				bitmapUtils.display(image_tourist_head, Constant.touristBean.getUser_head_pic());
				Log.d("xiaxia", "User_head_pic_url===" + Constant.touristBean.getUser_head_pic());
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Fare breakdown views of the in-trip panel. findViewById looks them up and initTimeInfo fills
	 * them.
	 */
	private TextView tv_hourpay;
	private TextView tv_safetypay;
	private TextView tv_peoplecnt;
	private TextView tv_safetycnt;

	/**
	 * Shows the in-trip panel and loads the fare inputs from Constant.payinfo, which startTrip or
	 * getUnFinishedOrder sets first. Amounts arrive in hundredths and are divided by 100.0, so an
	 * hourpay of 5000 becomes 50.0. updateChargeMoney reads _hourpay, _safetypay and safetycnt, so
	 * this must run before it.
	 */
	private void initTimeInfo() {
		ll_tripCalculate.setVisibility(View.VISIBLE);
		tv_user_name.setText(Constant.touristBean.getName());
		if (Constant.touristBean.getScorenum() == 0) {
			user_ratingBar.setRating(5);
		} else {
			user_ratingBar.setRating((float) Constant.touristBean.getScoresum() / Constant.touristBean.getScorenum());
		}
		hourpay = Constant.payinfo.getHourpay();
		safetypay = Constant.payinfo.getSafetypay();
		peoplecnt = Constant.payinfo.getPeoplecnt();
		safetycnt = Constant.payinfo.getSafetycnt();

		_hourpay = hourpay / 100.0;
		_safetypay = safetypay / 100.0;

		tv_peoplecnt.setText(peoplecnt + "");
		tv_safetycnt.setText(safetycnt + "");
		tv_hourpay.setText(_hourpay + "");
		tv_safetypay.setText(_safetypay + "");

		try {
			if (Constant.touristBean != null && Constant.touristBean.getUser_head_pic() != null
					&& !"".equals(Constant.touristBean.getUser_head_pic())) {
				bitmapUtils.display(image_user_head, Constant.touristBean.getUser_head_pic());
				Log.d("xiaxia", "User_head_pic_url===" + Constant.touristBean.getUser_head_pic());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A tap on an empty part of the map closes any info window. If the tourist panel is open, it
	 * slides the panel out and brings back the start-trip bar and its animation, which must
	 * already exist.
	 */
	@Override
	public void onMapClick(LatLng point) {
		// 关闭InfoWindow
		mBaiduMap.hideInfoWindow();
		// 隐藏游客信息，恢复开始行程按钮
		if (rl_tourist_info.getVisibility() == View.VISIBLE) {
			rl_tourist_info.setVisibility(View.GONE);
			rl_tourist_info.setAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_out));
			rl_start_trip.setVisibility(View.VISIBLE);
			startTripAnimation.start();
		}
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}

	/**
	 * Marker added by the latest showTourist. onMarkerClick compares markers by identity, so only
	 * this marker opens the tourist panel.
	 */
	private Marker tmarker;
	private DrivingRouteOverlay toverlay;

	/**
	 * Returns true for every marker. Only the tourist marker opens the panel and hides the start
	 * bar, stopping its animation.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker == tmarker) {
			rl_tourist_info.setVisibility(View.VISIBLE);
			rl_tourist_info.setAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
			// 隐藏開始行程按鈕
			rl_start_trip.setVisibility(View.GONE);
			startTripAnimation.stop();
		}
		return true;
	}

	// 定位监听器
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			try {
				MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
						.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
				if (locData == null) {
					return;
				}
				mBaiduMap.setMyLocationData(locData);
			} catch (Exception e) {

			}

			// The coordinates are stored even when updating the map layer threw, because that
			// exception is caught and dropped above.
			currentLatitude = location.getLatitude();
			currentLongitude = location.getLongitude();

			// On the first reading the baselines are set equal to the position. task1's first
			// geohash comparison therefore matches, and task1 waits for movement or the forced
			// send instead of sending at once.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
				if (statusUpdate == null) {
					return;
				}
				mBaiduMap.animateMapStatus(statusUpdate);

				mlastLatitude = currentLatitude;
				mlastLongitude = currentLongitude;
				// Puts the tourist 0.1 degree away on both axes until showTourist supplies the
				// real position.
				tLatitude = currentLatitude + 0.1;
				tLongitude = currentLongitude + 0.1;
			}

			position = location.getAddrStr();
			txt_cover_info.setText(position);
		}
	}

	/**
	 * Puts the location layer in normal mode, then registers myListener and starts the client. The
	 * options turn GPS on, use the bd09ll coordinate type, request a reading every 2000 ms and ask
	 * for the address, which becomes position.
	 */
	private void initLocation() {

		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null));

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// 打开gps
		option.setOpenGps(true);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// 设置扫描间隔，单位是毫秒
		option.setScanSpan(2000);
		// 需要返回地址信息
		option.setIsNeedAddress(true);

		mLocClient.setLocOption(option);
		// 开始定位
		mLocClient.start();
	}

	/**
	 * The frame animation is set and fetched only the first time. Later calls make the bar
	 * visible and start the same animation again.
	 */
	private void showSlipStart() {
		rl_start_trip.setVisibility(View.VISIBLE);
		if (startTripAnimation == null) {
			btn_start_trip.setBackgroundResource(R.drawable.animation_trip_start_btn_bg);
			startTripAnimation = (AnimationDrawable) btn_start_trip.getBackground();
			startTripAnimation.setOneShot(false);
		}
		startTripAnimation.start();
	}

	/**
	 * Requires showSlipStart to have run once, since startTripAnimation is only set there.
	 */
	private void hideSlipStart() {
		rl_start_trip.setVisibility(View.GONE);
		if (startTripAnimation.isRunning()) {
			startTripAnimation.stop();
		}
	}

	/**
	 * Works like showSlipStart, for the end-trip bar: the animation is fetched once, and later
	 * calls start it again.
	 */
	private void showSlipEnd() {
		rl_end_trip.setVisibility(View.VISIBLE);

		if (endTripAnimation == null) {
			btn_end_trip.setBackgroundResource(R.drawable.animation_trip_end_btn_bg);
			endTripAnimation = (AnimationDrawable) btn_end_trip.getBackground();
			endTripAnimation.setOneShot(false);
		}
		endTripAnimation.start();
	}

	/**
	 * Requires showSlipEnd to have run once, since endTripAnimation is only set there.
	 */
	private void hideSlipEnd() {
		rl_end_trip.setVisibility(View.GONE);
		if (endTripAnimation.isRunning()) {
			endTripAnimation.stop();
		}
	}

	/**
	 * Image loader taken from the application by initBitmapUtils. It is null until initView calls
	 * that method, so tourist pictures can load only after that.
	 */
	BitmapUtils bitmapUtils;

	private void initBitmapUtils() {
		BaseApplication app = (BaseApplication) getApplicationContext();
		bitmapUtils = app.getBitmapUtils();

		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_tourist);
	}

	/**
	 * Shows the tourist head overlay. The picture loads only when touristBean has a non-empty URL,
	 * and any exception from the loader is dropped.
	 */
	private void showTouristHead() {
		ll_tourist_head.setVisibility(View.VISIBLE);
		try {
			if (Constant.touristBean != null && Constant.touristBean.getUser_head_pic() != null
					&& !"".equals(Constant.touristBean.getUser_head_pic())) {
				bitmapUtils.display(overlay_tourist_head, Constant.touristBean.getUser_head_pic());
				Log.d("xiaxia", "User_head_pic_url===" + Constant.touristBean.getUser_head_pic());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 显示地图覆盖物抢单
	 */
	public void showTourist(double tlatitude, double tlongitude, String desc) {
		// For a new order (desc "neworder"), it shows the start bar, switches uploads from task1
		// to task2, and fills the tourist panel and head overlay. Any other desc only redraws the
		// marker, because getUnFinishedOrder does those steps itself. desc must not be null. The
		// map is cleared on every call, so only one tourist marker is shown at a time.
		if (desc.equals("neworder")) {
			showSlipStart();
			cancelTask1();
			startTask2();
			initTouristInfo();
			showTouristHead();
		}
		mBaiduMap.clear();

		tLatitude = tlatitude;
		tLongitude = tlongitude;
		Log.d("xiaxia", "00000000000=====tLatitude===" + tLatitude + "       tLongitude===" + tLongitude);

		String gh_tourist = Geohash.encode(tlatitude, tlongitude);
		String gh_guide = Geohash.encode(currentLatitude, currentLongitude);
		Log.d("xiaxia", "00000000000=====gh_tourist===" + gh_tourist + "       gh_guide===" + gh_guide);
		// prefLen becomes the length of the geohash prefix shared by tourist and guide, plus 2;
		// task2 uses this value. Example: tourist "wx4g0bm6" and guide "wx4g0s8q" share "wx4g0",
		// so prefLen is 5 + 2 = 7 and task2 watches 6-character cells. With no shared character,
		// prefLen is 2 and task2 compares one character.
		StringBuffer prefStr = new StringBuffer();
		prefLen = 0;
		for (int i = 0; i < gh_guide.length(); i++) {
			// The loop runs over the guide's hash and reads the tourist's hash at the same index,
			// so both encodings are taken to have the same length.
			if (gh_tourist.charAt(i) != gh_guide.charAt(i)) {
				break;
			}
			prefStr.append(gh_guide.charAt(i));
			prefLen = i + 1;
		}
		prefLen += 2;
		Log.d("xiaxia", "11111111111=====prefLen===" + prefLen + "       prefStr===" + prefStr);

		// 构建Marker图标
		bitmap_tourist = BitmapDescriptorFactory.fromBitmap(createNewBitmap(creat_tourist_view()));
		LatLng point = new LatLng(tLatitude, tLongitude);
		if (point != null) {
			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap_tourist);
			if (option != null) {
				// 在地图上添加Marker，并显示
				tmarker = (Marker) mBaiduMap.addOverlay(option);
			}
		}

		// Centres the map on the tourist.
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLng(point);

		if (statusUpdate != null) {
			mBaiduMap.animateMapStatus(statusUpdate);
		}
	}

	/**
	 * The view is inflated without a parent, so its layout params are set by hand before
	 * createNewBitmap measures it.
	 */
	private View creat_tourist_view() {
		LayoutInflater _inflater = LayoutInflater.from(this);
		View convertView = _inflater.inflate(R.layout.overlay_tourist, null);
		// 设置自定义图标
		convertView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return convertView;

	}

	/**
	 * Renders a view that is not on screen. Measuring with UNSPECIFIED lets the view take its
	 * natural size, layout places it at that size, and the drawing cache then holds its pixels.
	 * The returned bitmap is the view's own cache, not a separate copy.
	 */
	public Bitmap createNewBitmap(View v) {

		v.setDrawingCacheEnabled(true);
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.buildDrawingCache();
		Bitmap bitmap = v.getDrawingCache();

		return bitmap;
	}

	/**
	 * 路线截屏上传
	 */
	public void saveMapRoute() {
		// The map snapshot arrives later, in the callback, so the toast below appears first. Two
		// full-width strips are cut around the vertical centre of the screen, 200 and 600 pixels
		// high. Example: on a 1920-pixel-high display, the small strip starts at (1920 - 200) / 2
		// = 860 and the large one at (1920 - 600) / 2 = 660. ImageUtil compresses both to files,
		// which are then uploaded.
		mBaiduMap.snapshot(new SnapshotReadyCallback() {
			public void onSnapshotReady(Bitmap snapshot) {
				// 获得Window窗口实例
				WindowManager windowManager = getWindowManager();
				// 获得缺省显示
				Display display = windowManager.getDefaultDisplay();
				int w = display.getWidth();
				int h = display.getHeight();
				Log.d("xiaxia", "width=====" + w + ",,,height=====" + h);
				int startX = 0;
				int startY = (h - 200) / 2;

				int big_startX = 0;
				int big_startY = (h - 600) / 2;
				Matrix matrix = new Matrix();

				Bitmap small = Bitmap.createBitmap(snapshot, startX, startY, w, 200, matrix, true);
				Bitmap big = Bitmap.createBitmap(snapshot, big_startX, big_startY, w, 600, matrix, true);

				File file1 = new File("/mnt/sdcard/smallurl.small");
				File file2 = new File("/mnt/sdcard/bigurl.png");

				ImageUtil.compressBmpToFile(small, file1, 30);
				ImageUtil.compressBmpToFile(big, file2, 200);

				uploadRouteImage(file1, file2);
			}
		});
		DisPlayToast("保存路线...");
	}

	/**
	 * 上传导游保存的路线缩略图
	 */
	public void uploadRouteImage(File small, File big) {
		try {
			// Uploads both strips for Constant.ORDERID. Only a success opens the extra-fee dialog,
			// so the trip cannot be ended from here if the upload fails.
			new Http().uploadRouteImage(small, big, Constant.ORDERID, this, new HttpCallBack() {
				@Override
				public void callback(ModelResult result) {
					if (result.getCode() == 0) {
						showDialogTripEnd();
					}
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// The tourist panel and the in-trip panel each have their own SMS and phone buttons, so
		// those ids share cases. The drawer's invite row shares a case with the invite button in
		// the same way.
		switch (v.getId()) {
		// 显示导游侧边栏
		case R.id.btn_title_tool:
			if (drawer.isDrawerVisible(GravityCompat.START)) {
				drawer.closeDrawer(GravityCompat.START);

			} else {
				drawer.openDrawer(GravityCompat.START);
			}
			break;
		case R.id.image_update:
			update();
			break;
		case R.id.image_update_outline:
			getGuideStatus();
			break;
		case R.id.btn_outline:
			// 下线
			outline();
			break;
		// 历史行程
		case R.id.ll_trips:
			openActivity(PastTripActivity.class);
			break;
		// 精彩旅程
		case R.id.ll_tour:
			openActivity(MyPlayRouteActivity.class);
			break;
		// 我要赚钱
		case R.id.ll_invite:
		case R.id.btn_invite:
			openActivity(InviteActivity.class);
			break;
		// 我的收入
		case R.id.ll_income:
			openActivity(IncomeActivity.class);
			break;
		// 消息中心
		case R.id.ll_message:
			icon_newmsg.setVisibility(View.GONE);
			openActivity(MessageCenterActivity.class);
			break;
		// 设置
		case R.id.ll_setting:
			openActivity(SettingActivity.class);
			break;
		// 上线
		case R.id.btn_online:
			online();
			break;
		// 我的位置
		case R.id.btn_my_location:
			// Pans to the last location reading; before any reading arrives, that is (0, 0).
			MapStatusUpdate myLocation = MapStatusUpdateFactory.newLatLng(new LatLng(currentLatitude, currentLongitude));
			if (myLocation != null) {
				mBaiduMap.animateMapStatus(myLocation);
			}
			break;

		case R.id.btnsms:
		case R.id.btnSms:
			// Opens the SMS app addressed to the tourist with an empty body; Constant.touristBean
			// must be set.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Constant.touristBean.getPhone()));
			intent.putExtra("sms_body", "");
			startActivity(intent);
			break;
		case R.id.btnphone:
		case R.id.btnPhone:
			showDialogCall();
			break;
		case R.id.btn_cancel_trip:
			showDialogCancelOrder();
			break;
		// 地图上点击游客头像事件
		case R.id.overlay_tourist_head:
			// Pans to the tourist when both coordinate strings are present. Then it opens the
			// tourist panel in either case; without coordinates the map stays where it is.
			if (!"".equals(Constant.touristBean.getLatitude()) && Constant.touristBean.getLatitude() != null
					&& !"".equals(Constant.touristBean.getLongtitude()) && Constant.touristBean.getLongtitude() != null) {
				double lati = Double.parseDouble(Constant.touristBean.getLatitude());
				double lon = Double.parseDouble(Constant.touristBean.getLongtitude());
				MapStatusUpdate tLocation = MapStatusUpdateFactory.newLatLng(new LatLng(lati, lon));
				if (tLocation == null) {
					return;
				}
				mBaiduMap.animateMapStatus(tLocation);
			}
			// 显示游客信息
			rl_tourist_info.setVisibility(View.VISIBLE);
			rl_tourist_info.setAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
			// 隐藏開始行程按鈕
			rl_start_trip.setVisibility(View.GONE);
			startTripAnimation.stop();
			break;
		default:
			break;
		}
	}

	/**
	 * 开始行程
	 */
	private void startTrip() {
		// Sends the order, the current address, the head count and one {name, idcard} object per
		// validated ID, with the name left empty. On success, the server's payinfo becomes the
		// basis of the fare. The start bar gives way to the end bar, the map and tourist head are
		// cleared, and uploads switch from task2 to task3 with the charge task started.
		try {
			JSONArray id_list = new JSONArray();
			for (int i = 0; i < idcards.size(); i++) {
				JSONObject o = new JSONObject();
				o.put("name", "");
				o.put("idcard", idcards.get(i));
				id_list.put(o);
			}

			new Http().tripStart(phone, getSave("ticket_loginversion"), Constant.ORDERID, position, tourist_number,
					id_list, this, new HttpCallBack() {
						@Override
						public void callback(ModelResult result) {
							if (result.getCode() == 0) {
								TripStartBean tripStartBean = result.fromJson(new TypeToken<TripStartBean>() {
								}.getType());
								Constant.payinfo = tripStartBean.getPayinfo();
								hideSlipStart();
								showSlipEnd();
								mBaiduMap.clear();
								// 隐藏头像
								ll_tourist_head.setVisibility(View.GONE);
								cancelTask2();
								startTask3();
								startTask();
								// initTimeInfo must come before updateChargeMoney, which reads the
								// pay fields it sets. With tripTime at 0, the first fare shown is
								// the insurance part alone.
								initTimeInfo();
								tripTime = 0;
								updateChargeMoney(tripTime);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 结束行程
	 */
	private void endTrip(double extrapay) {
		// extrapay arrives already multiplied by 100 by the confirm dialog. On success the local
		// trip state is cleared first. Then the server's order id, amount, extra pay, safety and
		// service pay are passed to CommentActivity.
		try {
			new Http().tripEnd(phone, getSave("ticket_loginversion"), Constant.ORDERID, position, extrapay, this,
					new HttpCallBack() {
						@Override
						public void callback(ModelResult result) {
							if (result.getCode() == 0) {
								clearAll();
								TripEndBean tripEndBean = result.fromJson(new TypeToken<TripEndBean>() {
								}.getType());
								Log.d("xiaxia_tripEnd", tripEndBean.toString());
								Bundle bundle = new Bundle();
								bundle.putString("orderId", tripEndBean.getOrder().getOrderid());
								bundle.putInt("orderAmount", tripEndBean.getAmount());
								bundle.putInt("extrapay", tripEndBean.getExtrapay());
								bundle.putInt("safety", tripEndBean.getSafety());
								bundle.putInt("servicepay", tripEndBean.getServicepay());
								openActivity(CommentActivity.class, bundle);
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the screen to the no-order state: all four tasks stop, and the order, tourist and
	 * pay data in Constant become null. Callers that stay online restart task1 themselves, as
	 * cancelOrder does.
	 */
	public void clearAll() {
		mBaiduMap.clear();
		cancelTask();
		cancelTask1();
		cancelTask2();
		cancelTask3();
		Constant.touristBean = null;
		Constant.ORDERID = null;
		Constant.payinfo = null;
		ll_tourist_head.setVisibility(View.GONE);
		rl_tourist_info.setVisibility(View.GONE);
		ll_tripCalculate.setVisibility(View.GONE);
		// Each bar is hidden only if it is showing, which keeps hideSlipStart and hideSlipEnd away
		// from an animation that was never created.
		if (rl_start_trip.getVisibility() == View.VISIBLE) {
			hideSlipStart();
		}
		if (rl_end_trip.getVisibility() == View.VISIBLE) {
			hideSlipEnd();
		}
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder() {
		// Clears the local order and resumes idle uploads only when the server accepts the
		// cancellation; on failure the screen stays as it was.
		try {
			new Http().cancelOrder(phone, getSave("ticket_loginversion"), Constant.ORDERID, this, new HttpCallBack() {
				@Override
				public void callback(ModelResult result) {
					if (result.getCode() == 0) {
						clearAll();
						startTask1();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取导游状态
	 */
	private void getGuideStatus() {
		// Asks for the account status with the phone alone and applies it through setstatus. For
		// 11 or 12 that reschedules task1, and for 12 it also reloads the order. onResume and the
		// offline refresh button call it.
		try {
			new Http().getStatus(phone, this, new HttpCallBack() {
				@Override
				public void callback(ModelResult result) {
					if (result.getCode() == 0) {
						GuideStatusBean bean = result.fromJson(new TypeToken<GuideStatusBean>() {
						}.getType());
						int status = bean.getStatus();
						setstatus(status);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新
	 */
	private void update() {
		// The online refresh button only reloads the unfinished order.
		getUnFinishedOrder();
	}

	/**
	 * Calls XgRegister.registerXG with the saved phone, shows the online layout and reschedules
	 * task1.
	 */
	private void onlineUI() {
		// 启动推送服务
		XgRegister.registerXG(this, getSave("phone"));
		layout_outline.setVisibility(View.GONE);
		btnOutline.setVisibility(View.VISIBLE);
		tv_title.setText("上线中");
		image_update.setVisibility(View.VISIBLE);
		image_update_outline.setVisibility(View.GONE);
		startTask1();
	}

	/**
	 * 上线
	 */
	private void online() {
		// Sends status 1. On success the screen goes online, any unfinished order is restored, and
		// the current position is sent once.
		try {
			new Http().online(phone, getSave("ticket_loginversion"), 1, this, new HttpCallBack() {
				@Override
				public void callback(ModelResult result) {
					if (result.getCode() == 0) {
						onlineUI();
						getUnFinishedOrder();
						updateLocation();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询未完成订单
	 */
	private void getUnFinishedOrder() {
		// A data string of exactly "{}" means there is no order. Otherwise the order id, pay info
		// and tourist go into Constant, and the order status chooses the screen. Status 1,
		// accepted but not started, shows the tourist and runs task2. Status 2, trip under way,
		// shows the end bar, runs task3 and the charge task, and rebuilds tripTime from the start
		// time. Other statuses only store the data.
		try {
			new Http().getUnfinishedOrders(phone, getSave("ticket_loginversion"), this, new HttpCallBack() {
				@Override
				public void callback(ModelResult result) {
					if (result.getCode() == 0) {
						Log.d("getUnFinishedOrder", "111111");
						if ("{}".equals(result.getData())) {
							// 无订单
						} else {
							Log.d("getUnFinishedOrder", "2222");
							UnFinishedOrderBean bean = result
									.fromJson(new TypeToken<UnFinishedOrderBean>() {
									}.getType());
							if (bean != null) {
								Log.d("getUnFinishedOrder", "head_url==" + bean.getUser().getUser_head_pic());
								Constant.ORDERID = bean.getOrderid();
								Constant.payinfo = bean.getPayinfo();
								Constant.touristBean = bean.getUser();
								int status = bean.getStatus();
								if (status == 1) {
									showTouristHead();
									showSlipStart();
									cancelTask1();
									startTask2();
									if (!"".equals(Constant.touristBean.getLatitude())
											&& Constant.touristBean.getLatitude() != null
											&& !"".equals(Constant.touristBean.getLongtitude())
											&& Constant.touristBean.getLongtitude() != null) {
										double lati = Double.parseDouble(Constant.touristBean.getLatitude());
										double lon = Double.parseDouble(Constant.touristBean.getLongtitude());
										showTourist(lati, lon, "");
									}
									initTouristInfo();
								} else if (status == 2) {
									ll_tourist_head.setVisibility(View.GONE);
									showSlipEnd();
									startTask3();
									startTask();
									cancelTask1();
									initTimeInfo();
									// Elapsed seconds divided by 3600 give hours: a trip started
									// 5400 s ago restores a tripTime of 1.5. The charge task then
									// adds 0.1 for every six minutes counted from now.
									Date start = TimeConvert.strToDateLong(bean.getDatetime());
									Date now = new Date();
									long second = (now.getTime() - start.getTime()) / 1000;
									Log.d("xiaxia", "time===" + second);
									tripTime = second * 1.0f / 3600;
									updateChargeMoney(tripTime);
								}
							}
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first tick comes after one full interval, so no time is added at the moment the task
	 * starts.
	 */
	private void startTask() {
		Log.d("xiaxia", "startTask");
		cancelTask();
		inittask();
		timer.schedule(task, CHARGE_INTERVAL, CHARGE_INTERVAL);
	}

	/**
	 * Every start method cancels its previous task first, so calling it twice still leaves one
	 * task running. task1 ticks at once and then every 10 seconds.
	 */
	public void startTask1() {
		Log.d("xiaxia", "startTask1");
		cancelTask1();
		inittask1();
		timer.schedule(task1, 0, 10 * 1000);
	}

	/**
	 * Ticks at once, then every 2 seconds.
	 */
	private void startTask2() {
		Log.d("xiaxia", "startTask2");
		cancelTask2();
		inittask2();
		timer.schedule(task2, 0, 2 * 1000);
	}

	/**
	 * Ticks at once, then every 10 seconds.
	 */
	private void startTask3() {
		Log.d("xiaxia", "startTask3");

		cancelTask3();
		inittask3();
		timer.schedule(task3, 0, 10 * 1000);
	}

	/**
	 * Cancelling and nulling together let later code test the field to see whether a task is
	 * running. Cancelling a task does not stop the Timer.
	 */
	private void cancelTask() {
		if (task != null) {
			task.cancel();
			task = null;
			Log.d("xiaxia", "cancelTask");
		}
	}

	private void cancelTask1() {
		if (task1 != null) {
			task1.cancel();
			task1 = null;
			Log.d("xiaxia", "cancelTask1");
		}
	}

	private void cancelTask2() {
		if (task2 != null) {
			task2.cancel();
			task2 = null;
			Log.d("xiaxia", "cancelTask2");
		}
	}

	private void cancelTask3() {
		if (task3 != null) {
			task3.cancel();
			task3 = null;
			Log.d("xiaxia", "cancelTask3");
		}
	}

	/**
	 * Calls XgRegister.forceOfflineXG, shows the offline layout and stops all four tasks. The
	 * order data in Constant is left as it is.
	 */
	private void outlineUI() {
		// 关闭推送服务
		XgRegister.forceOfflineXG(this);

		ll_tourist_head.setVisibility(View.GONE);
		layout_outline.setVisibility(View.VISIBLE);
		btnOutline.setVisibility(View.GONE);
		tv_title.setText("叮叮导游");
		image_update.setVisibility(View.GONE);
		image_update_outline.setVisibility(View.VISIBLE);
		cancelTask();
		cancelTask1();
		cancelTask2();
		cancelTask3();
	}

	/**
	 * 下线
	 */
	private void outline() {
		try {
			// Sends status 0 through the same request that online uses. The screen goes offline
			// only after the server accepts.
			new Http().online(phone, getSave("ticket_loginversion"), 0, this, new HttpCallBack() {
				@Override
				public void callback(ModelResult result) {
					if (result.getCode() == 0) {
						outlineUI();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both rows show the tourist's name and number. ACTION_CALL dials directly, which needs the
	 * call permission. The local phone here is the tourist's number and hides the guide's phone
	 * field.
	 */
	private void showDialogCall() {

		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_call, null);

		TextView orderperson = (TextView) view.findViewById(R.id.orderperson);
		TextView tourist = (TextView) view.findViewById(R.id.tourist);
		TextView orderpersonPhone = (TextView) view.findViewById(R.id.orderpersonPhone);
		TextView touristPhone = (TextView) view.findViewById(R.id.touristPhone);
		ImageView orderpersonImage = (ImageView) view.findViewById(R.id.orderpersonImage);
		ImageView touristImage = (ImageView) view.findViewById(R.id.touristImage);

		String name = Constant.touristBean.getName();
		final String phone = Constant.touristBean.getPhone();

		orderperson.setText(name);
		tourist.setText(name);
		orderpersonPhone.setText(phone);
		touristPhone.setText(phone);
		orderpersonImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				startActivity(intent);
			}

		});

		touristImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		});

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 更新游客证件的listview
	 * 
	 * @param position 要删除的条目位置
	 */
	public void adapterupdate(int position) {

		// Receives the row position to remove. The last remaining row cannot be removed. Otherwise
		// the current values are copied back from the adapter, the row at position is dropped and
		// a new adapter is set. Example: with three rows, removing position 1 leaves the first and
		// third.
		if (idcardData.size() == 1) {
			DisPlayToast("至少一人购买保险");
		} else {
			int size = idcardData.size();
			idcardData = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				String idcard = (String) idCardListView.getAdapter().getItem(i);
				idcardData.add(idcard);
			}

			idcardData.remove(position);
			idCardListView.setAdapter(new IDCardListAdapter(this, idcardData));
		}
	}

	private void showDialogTripSubmit() {
		// Starts ID entry with one empty row, and takes the head count from the number already in
		// the layout. Submit reads each row back from the adapter and stops at the first number
		// that StringUtil.isIDCard rejects; the confirm dialog opens only when every number
		// passes.
		idcards = new ArrayList<String>();
		idcardData = new ArrayList<String>();
		idcardData.add("");
		idCardListAdapter = new IDCardListAdapter(this, idcardData);

		dialogTripSubmit = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_trip_submit, null);

		TextView addperson = (TextView) view.findViewById(R.id.addperson);
		TextView reduceperson = (TextView) view.findViewById(R.id.reduceperson);
		final TextView person_number = (TextView) view.findViewById(R.id.person_number);

		TextView addcard = (TextView) view.findViewById(R.id.addcard);
		Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
		idCardListView = (ListView) view.findViewById(R.id.idcard_listview);
		idCardListView.setAdapter(idCardListAdapter);
		idCardListAdapter.notifyDataSetChanged();

		tourist_number = Integer.parseInt(person_number.getText().toString());

		addperson.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tourist_number++;
				person_number.setText(tourist_number + "");
			}

		});

		reduceperson.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The minus button never takes the count below 1, and the plus button has no upper
				// limit.
				if (tourist_number > 1) {
					tourist_number--;
				}
				person_number.setText(tourist_number + "");
			}
		});

		addcard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the typed values from the adapter before adding an empty one.
				int size = idcardData.size();
				idcardData = new ArrayList<String>();
				for (int i = 0; i < size; i++) {
					String idcard = (String) idCardListView.getAdapter().getItem(i);
					idcardData.add(idcard);
				}
				idcardData.add("");
				idCardListView.setAdapter(new IDCardListAdapter(MainActivity.this, idcardData));
			}
		});

		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				idcards = new ArrayList<String>();
				for (int i = 0; i < idcardData.size(); i++) {
					String idcard = (String) idCardListView.getAdapter().getItem(i);
					// 验证输入的身份证号是否有效
					if (!StringUtil.isIDCard(idcard)) {
						DisPlayToast("身份证号有误");
						return;
					}
					idcards.add(idcard);
				}
				showDialogSubimitTouristInfo();
			}

		});

		dialogTripSubmit.setContentView(view);
		dialogTripSubmit.setCanceledOnTouchOutside(true);
		dialogTripSubmit.show();
	}

	private void showDialogSubimitTouristInfo() {

		// Shows the count and the validated numbers for a final check. Confirming closes both
		// dialogs before startTrip sends them; cancelling returns to the editable dialog.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_subimit_tourist_info, null);

		Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

		TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
		tv_number.setText(tourist_number + "");

		ListView submit_idcard_listview = (ListView) view.findViewById(R.id.submit_idcard_listview);

		String[] array = new String[idcards.size()];
		for (int i = 0; i < idcards.size(); i++) {
			array[i] = idcards.get(i);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_list_item, R.id.text1, array);
		submit_idcard_listview.setAdapter(adapter);
		// 取消
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 确认行程
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogTripSubmit.dismiss();
				startTrip();
			}
		});

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void showDialogCancelOrder() {

		// Confirmation step before cancelOrder; the dialog closes before the request is sent.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_cancel_order, null);
		Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				cancelOrder();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void showDialogTripEnd() {

		// Asks for the extra fee after the route upload. Blank input is refused; any other text
		// goes to a confirm dialog. The text is parsed as a double, so 12.5 is accepted.
		dialogTripEnd = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_trip_end, null);

		Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);

		final EditText et_extrapay = (EditText) view.findViewById(R.id.et_extrapay);

		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("".equals(et_extrapay.getText().toString().trim())) {
					DisPlayToast("请输入附加费用");
				} else {
					double extrapay = Double.parseDouble(et_extrapay.getText().toString());
					showDialogTripEndSubmit(extrapay);
				}
			}
		});

		dialogTripEnd.setContentView(view);
		dialogTripEnd.setCanceledOnTouchOutside(true);
		dialogTripEnd.show();
	}

	private void showDialogTripEndSubmit(double extrapay) {

		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_subimit_trip_end, null);

		Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

		TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
		tv_money.setText(extrapay + "");

		// 确认
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogTripEnd.dismiss();
				// The fee is multiplied by 100 to match the server's hundredths, so 12.5 becomes
				// 1250.0.
				endTrip(extrapay * 100);
			}
		});
		// 取消
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 删除mapView缩放控件
	 */
	private void clearMapLogo(MapView mMapView) {
		// Hides the first ZoomControls child of the map view, then turns on the compass.
		int count = mMapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);

		mMapView.getMap().getUiSettings().setCompassEnabled(true);
	}

	/**
	 * Time of the last back press that showed the exit toast; onKeyDown uses it.
	 */
	private long startTime;

	@Override
	protected void onDestroy() {
		// Stops the location client, removes its listener and drops it before the map view is
		// destroyed. mainActivity is cleared only while it still points to this instance, so a
		// newer instance stays registered.
		super.onDestroy();
		// 退出时销毁定位
		mMapView.onPause();
		if (mLocClient != null && mLocClient.isStarted()) {
			if (myListener != null) {
				mLocClient.unRegisterLocationListener(myListener);
			}
			mLocClient.stop();
			mLocClient = null;
		}
		mMapView.onDestroy();
		// Nothing runs for this screen once it is gone; a push finds no main screen to update.
		timer.cancel();
		if (mainActivity == this) {
			mainActivity = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Creates the location client again when none exists, then starts it and resumes the map
		// view. A logged-in guide with a saved ticket also gets a fresh status, which can
		// reschedule tasks and reload the order.
		if (mLocClient == null) {
			initLocation();
		}
		mLocClient.start();
		mMapView.onResume();

		if (mIsLoginSuccess && (!"".equals(getSave("ticket_loginversion")))) {
			// 刷新导游的状态
			getGuideStatus();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Back exits only on a second press within 2000 ms of the first. Example: a press at t shows
	 * the toast and stores t; another press at t + 1500 exits, while one at t + 2500 shows the
	 * toast again. startTime starts at 0, so the first press always shows the warning.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - startTime > 2000) {
				startTime = System.currentTimeMillis();
				DisPlayToast("再按一次退出!");
			} else {
				AppManager.AppExit(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * get sign
	 */
	private void getSign() {
		// Starts with an empty array, so a failed lookup logs nothing.
		Signature[] sigs = {};
		try {
			sigs = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		for (Signature sig : sigs) {
			Log.d("MyApp", "Signature hashcode : " + sig.hashCode());
		}
	}

	/**
	 * 更新行程收费
	 */
	private void updateChargeMoney(float tripTime) {
		// The fare is hours times the hourly rate, plus insurance per person times the insured
		// count. Example: tripTime 1.5, _hourpay 50.0, _safetypay 3.0 and safetycnt 2 give 75 + 6
		// = 81. Both the fare and the time are formatted by TimeConvert.getOneString.
		tv_tripMoney.setText(TimeConvert.getOneString(tripTime * _hourpay + _safetypay * safetycnt));
		tv_tripTime.setText(TimeConvert.getOneString(tripTime));
	}
}
