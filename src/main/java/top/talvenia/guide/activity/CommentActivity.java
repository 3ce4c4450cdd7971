/*
 * Shows the fare of a finished trip, lets the user rate it, and links to the profile, past-trip,
 * feedback and contact screens. The order id and amounts arrive as intent extras in cents and are
 * shown in yuan. Submitting posts the rating with the saved phone and login ticket. It then closes
 * the screen on result code 0, or re-enables the button so the user can retry.
 */
package top.talvenia.guide.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import top.talvenia.guide.R;
import top.talvenia.guide.base.BaseActivity;
import top.talvenia.guide.network.Http;
import top.talvenia.guide.network.HttpCallBack;
import top.talvenia.guide.network.ModelResult;

public class CommentActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvPrice;
	private RatingBar ratingBar;
	private Button submit;
	private ImageView image_personInfo;
	private ImageView image_pastTrip;
	private Button btn_feedback;
	private Button btn_contactus;
	private TextView price_detail;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is in place when the base class's
		// onCreate runs.
		setContentView(R.layout.activity_comment);
		super.onCreate(savedInstanceState);

		tv_title.setText("您的上次行程");
		btn_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(MainActivity.class);
			}
		});
	}

	@Override
	protected void findViewById() {

		tvPrice = (TextView) findViewById(R.id.tv_price);
		price_detail = (TextView) findViewById(R.id.price_detail);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		submit = (Button) findViewById(R.id.submit);
		image_personInfo = (ImageView) findViewById(R.id.image_personInfo);
		image_pastTrip = (ImageView) findViewById(R.id.image_pastTrip);
		btn_feedback = (Button) findViewById(R.id.btn_feedback);
		btn_contactus = (Button) findViewById(R.id.btn_contactus);

	}

	@Override
	protected void initView() {
		// If the intent has no extras bundle, getExtras() returns null and the exception is
		// swallowed. The price texts then stay as laid out and orderId stays null, but the
		// listeners below are still attached.
		try {
			orderId = this.getIntent().getExtras().getString("orderId");
			int orderAmount = this.getIntent().getExtras()
					.getInt("orderAmount");
			// Amounts are integer cents divided as doubles. For example, 12345 becomes 123.45 and
			// shows as "￥123.45", and a missing key reads as 0 and shows 0.0.
			double money = (double) orderAmount / 100;
			tvPrice.setText("￥" + money);

			double extrapay = (double) this.getIntent().getExtras()
					.getInt("extrapay") / 100;
			double safety = (double) this.getIntent().getExtras()
					.getInt("safety") / 100;
			double servicepay = (double) this.getIntent().getExtras()
					.getInt("servicepay") / 100;

			price_detail.setText("导游服务费：" + servicepay + "元 + 保险费：" + safety
					+ "元 + 附加费（如车费）：" + extrapay + "元");
		} catch (Exception e) {

		}

		submit.setOnClickListener(this);
		image_personInfo.setOnClickListener(this);
		image_pastTrip.setOnClickListener(this);
		btn_feedback.setOnClickListener(this);
		btn_contactus.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_personInfo:
			openActivity(PersonInfoActivity.class);
			break;

		case R.id.image_pastTrip:
			openActivity(PastTripActivity.class);
			break;
		case R.id.btn_feedback:
			openActivity(FeedbackActivity.class);
			break;

		case R.id.btn_contactus:
			openActivity(ContactUsActivity.class);

			break;

		case R.id.submit:

			// Disabling the button stops repeat submissions while the request is in flight. The
			// failure branch of the callback or the catch below turns it back on.
			submit.setEnabled(false);

			try {
				// The rating is the RatingBar's float value at the moment of tapping, sent with an
				// empty string as the comment text.
				new Http().setUserSocre(getSave("phone"),
						getSave("ticket_loginversion"), orderId,
						ratingBar.getRating(), "", CommentActivity.this,
						new HttpCallBack() {

							@Override
							public void callback(ModelResult result) {

								// Code 0 closes the screen; any other code shows the server's
								// message and lets the guide send again.
								if (result.getCode() == 0) {
									finish();

								} else {
									DisPlayToast(result.getMsg());
									submit.setEnabled(true);
								}

							}
						});
			} catch (Exception e) {
				submit.setEnabled(true);
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
}
