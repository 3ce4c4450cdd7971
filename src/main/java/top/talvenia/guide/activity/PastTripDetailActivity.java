/*
 * Shows the details of one past order: it reads the order id from the launch extras, fetches that
 * order with the saved phone and ticket values, and fills the screen when the request succeeds.
 * findViewById collects the views, initView checks the network and starts the request, and the
 * callback stores the parsed detail and calls setdata. setdata picks between remote images and
 * built-in placeholders, formats amounts stored in hundredths as currency text, rounds the trip
 * duration up to whole hours, and derives the time-based part of the fare from the other amounts.
 */
package top.talvenia.guide.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import top.talvenia.guide.R;
import top.talvenia.guide.base.BaseActivity;
import top.talvenia.guide.base.BaseApplication;
import top.talvenia.guide.bean.OrderDetailBean;
import top.talvenia.guide.network.Http;
import top.talvenia.guide.network.HttpCallBack;
import top.talvenia.guide.network.ModelResult;

public class PastTripDetailActivity extends BaseActivity {
	private LinearLayout empty_view_layout;
	private ImageView image_map,image_head,iv_pay_type;
	private TextView tv_total_money,tv_start_address,tv_end_address,tv_tourist_score,tv_pay_type,tv_time,tv_time_pay,tv_safety_pay,tv_extrapay,tv_pay_money,tv_coupon,tv_red_package,tv_tourist_name;
	/**
	 * Null until a successful response; setdata runs only after it is assigned.
	 */
	private OrderDetailBean bean=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it exists when the base class's onCreate
		// runs.
		setContentView(R.layout.activity_past_trip_detail);
		super.onCreate(savedInstanceState);
	
	}

	private void isShowEmptyView() {
		// Offline, the empty view and retry button are shown; initView still calls http
		// afterwards.
		if (!isOpenNetwork()) {
			empty_view_layout.setVisibility(View.VISIBLE);
			Button btnRetry = (Button) findViewById(R.id.btnRetry);
			btnRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isOpenNetwork()) {
						DisPlayToast("网络不可用,请检查网络");
					} else {
						empty_view_layout.setVisibility(View.GONE);
						// Retry reruns initView, which starts the detail request again once the
						// network is back.
						initView();
					}
				}
			});

		}
	}

	@Override
	protected void findViewById() {
		empty_view_layout = (LinearLayout) findViewById(R.id.empty_view_layout);
		image_map=(ImageView)findViewById(R.id.image_map);
		image_head=(ImageView)findViewById(R.id.image_head);
		
		tv_tourist_name=(TextView)findViewById(R.id.tv_tourist_name);
		tv_total_money=(TextView)findViewById(R.id.tv_total_money);
		tv_pay_money=(TextView)findViewById(R.id.tv_pay_money);
		tv_start_address=(TextView)findViewById(R.id.tv_start_address);
		tv_end_address=(TextView)findViewById(R.id.tv_end_address);
		
		tv_tourist_score=(TextView)findViewById(R.id.tv_tourist_score);
		tv_pay_type=(TextView)findViewById(R.id.tv_pay_type);
		iv_pay_type=(ImageView)findViewById(R.id.iv_pay_type);
		
		tv_time=(TextView)findViewById(R.id.tv_time);
		tv_time_pay=(TextView)findViewById(R.id.tv_time_pay);
		tv_safety_pay=(TextView)findViewById(R.id.tv_safety_pay);
		tv_extrapay=(TextView)findViewById(R.id.tv_extrapay);
		tv_coupon=(TextView)findViewById(R.id.tv_coupon);
		tv_red_package=(TextView)findViewById(R.id.tv_red_package);
	}

	@Override
	protected void initView() {
		isShowEmptyView();
		http();
	}
	private void http(){
		// The id comes from the extras that PastTripActivity.onItemClick puts under "orderid".
		String orderid=getIntent().getExtras().getString("orderid");
		try {
			new Http().getOrderDetail(getSave("phone"), getSave("ticket_loginversion"), orderid,
					PastTripDetailActivity.this, new HttpCallBack() {

						@Override
						public void callback(ModelResult result) {
							// Only code 0 fills the screen; any other code leaves the views as
							// they are.
							if (result.getCode() == 0) {
								bean = result.fromJson(new TypeToken<OrderDetailBean>() {}.getType());
								setdata();
							} 
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setdata() {
		BaseApplication app = (BaseApplication) getApplicationContext();
		// The null test comes second, but "".equals(null) is false, so a null URL still reaches it
		// and falls back to the built-in map image.
		if (!"".equals(bean.getTrip_map_pic().getBigurl())
				&& bean.getTrip_map_pic().getBigurl() != null) {
			app.getBitmapUtils()
					.display(image_map,
							bean.getTrip_map_pic().getBigurl());
		} else {
			image_map.setImageResource(R.drawable.bg_history_map);
		}

		// Besides null and empty, the strings "None" and "testurl" are also treated as no picture
		// and show the default head image.
		if (!"".equals(bean.getUser_head_pic())
				&& bean.getUser_head_pic() != null && !"None".equals(bean.getUser_head_pic())&&!"testurl".equals(bean.getUser_head_pic())) {
			app.getBitmapUtils().display(image_head,
					bean.getUser_head_pic());
		} else {
			image_head.setImageResource(R.drawable.icon_default_tourist);
		}
		tv_title.setText(bean.getDatetime());

		// Null or empty positions show the fallback text instead of a blank field.
		if (bean.getStart_position() != null && !"".equals(bean.getStart_position())) {
			tv_start_address.setText(bean.getStart_position());
		} else {
			tv_start_address.setText("未知");
		}
		if (bean.getEnd_position() != null && !"".equals(bean.getEnd_position())) {
			tv_end_address.setText(bean.getEnd_position());
		} else {
			tv_end_address.setText("未知");
		}
		
		tv_tourist_name.setText(bean.getUsername());
		
		// The guide's own score of the tourist; zero shows as not rated.
		if(bean.getUserscore()==0){
			tv_tourist_score.setText("未评价 ");
		}else{
			tv_tourist_score.setText("您已评价 "+bean.getUserscore()+"星");
		}
		
		//0支付宝，1微信
		if (bean.getPaytype()==0) {
			iv_pay_type.setImageResource(R.drawable.icon_wallet_alipay);
			tv_pay_type.setText("支付宝支付");
		} else {
			iv_pay_type.setImageResource(R.drawable.icon_wallet_wechat);
			tv_pay_type.setText("微信支付");
		}
		
		// Amounts are stored in hundredths: money 1234 shows as 12.34元. Dividing by 100.0 keeps
		// the fraction, where integer division would drop it.
		tv_total_money.setText("总费用："+bean.getMoney()/100.0+"元");
		tv_pay_money.setText(bean.getRealpay() / 100.0+"元");
		
		tv_extrapay.setText(bean.getExtrapay()/100.0+"元");
		tv_safety_pay.setText(bean.getSafetypay()/100.0+"元");
		
		tv_coupon.setText("-"+bean.getCoupon()/100.0+"元");
		// This value is fixed text and not read from the order.
		tv_red_package.setText("-0.0元");
		tv_coupon.setTextColor(Color.parseColor("#ff4c41"));
		tv_red_package.setTextColor(Color.parseColor("#ff4c41"));
		
		int hour=0;
		// Duration is in seconds and rounded up to whole hours: 3600 gives 1, 3601 gives 2, and 0
		// gives 0.
		if(bean.getDuration()%3600==0){
			hour=bean.getDuration()/3600;
		}else{
			hour=bean.getDuration()/3600+1;
		}
		tv_time.setText(hour+"小时行程");
		// The coupon is added back because money appears to be the amount after it; e.g. money
		// 5000, coupon 1000, safety 200, extra 300 gives 5500, shown as 55.0元.
		int timepay=bean.getMoney()+bean.getCoupon()-bean.getSafetypay()-bean.getExtrapay();
		// A negative result shows as 0.0元 instead of a negative amount.
		if(timepay<0){
			tv_time_pay.setText("0.0元");
		}else{
			tv_time_pay.setText(timepay/100.0+"元");
		}
	}
	
}
