/*
 * Shows a guide's income screen: the available and this-week amounts, a withdraw button, and a
 * paged list of orders. The amounts come from one request and the orders from a second. onResume
 * resets the paging state and calls initData, which sends the amount request and then calls
 * loadData. loadData appends each page to orderListBeans and either builds the adapter (first
 * page) or refreshes it, and the scroll listener set in setData calls loadData again when the list
 * stops at its end. loadState, start and footView are shared by these steps so that only one page
 * request runs at a time and the list shows either a loading footer or a no-more footer.
 */
package top.talvenia.guide.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.guide.R;
import top.talvenia.guide.adapter.IncomeAdapter;
import top.talvenia.guide.base.BaseActivity;
import top.talvenia.guide.bean.AvailableAmountBean;
import top.talvenia.guide.bean.OrderBean;
import top.talvenia.guide.bean.OrderListBean;
import top.talvenia.guide.network.Http;
import top.talvenia.guide.network.HttpCallBack;
import top.talvenia.guide.network.ModelResult;
import top.talvenia.guide.widget.CircleImage;

public class IncomeActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView listView;
	private TextView tv_total, tv_this_week_total, txt_tname,textview_no_data;
	private Button getMoneyOut, btn_sms, btn_phone;
	private RelativeLayout touristView;
	private RatingBar tourist_ratingBar;
	private CircleImage img_face;
	private IncomeAdapter adapter;
	private LinearLayout ll_parent,empty_view_layout;
	// 声明底部浮动条
	private View footView, footViewLoadMore, footViewNoMore;
	// 是否正在加载  0:未加载   1：加载中     2：没有更多数据
	private int loadState = 0;
	// 开始位置
	private int start;
	// 返回的条数
	private int length = 10;
	// 数据集合
	private List<OrderListBean> orderListBeans;
	// 总条数
	@SuppressWarnings("unused")
	private int total;
	/**
	 * Set in initView and cleared in onDestroy only when it still points at this instance, so
	 * destroying an older instance does not wipe a newer one's reference.
	 */
	public static IncomeActivity incomeActivity;
	private TextView tv_isdraw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_income);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Acts only when there is no network: it shows the empty layout and wires the retry button,
	 * which either toasts again or hides the layout and reruns onResume to reset paging and reload
	 * everything.
	 */
	private void isShowEmptyView() {
		// 没网络时显示视图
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
						onResume();
					}
				}
			});
		}
	}

	@Override
	protected void findViewById() {
		empty_view_layout=(LinearLayout)findViewById(R.id.empty_view_layout);
		// Both footers are inflated once and swapped in and out of the list; footView holds
		// whichever one was last attached, so it can be removed later.
		footViewLoadMore = LayoutInflater.from(this).inflate(
				R.layout.footview_load_more, null);
		footViewNoMore = LayoutInflater.from(this).inflate(
				R.layout.footview_no_more, null);
		listView = (ListView) findViewById(R.id.listview);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_this_week_total = (TextView) findViewById(R.id.tv_this_week_total);
		getMoneyOut = (Button) findViewById(R.id.getMoneyOut);
		touristView = (RelativeLayout) findViewById(R.id.rl_tourist_info);
		txt_tname = (TextView) findViewById(R.id.txt_tname);
		tourist_ratingBar = (RatingBar) findViewById(R.id.tourist_ratingBar);
		img_face = (CircleImage) findViewById(R.id.img_face);
		btn_sms = (Button) findViewById(R.id.btn_sms);
		btn_phone = (Button) findViewById(R.id.btn_phone);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		textview_no_data = (TextView) findViewById(R.id.textview_no_data);
		tv_isdraw=(TextView)findViewById(R.id.tv_isdraw);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShowEmptyView();
		// Each resume starts again from offset zero with a new list, so returning to this screen
		// reloads the orders instead of appending to the old ones; setData then binds a fresh
		// adapter to this list.
		start = 0;
		orderListBeans = new ArrayList<OrderListBean>();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (incomeActivity == this) {
			incomeActivity = null;
		}
	}

	private void initData() {
		// Nothing is requested unless a phone is saved; that phone and ticket_loginversion are
		// sent with both requests.
		if (!getSave("phone").equals("")) {// 已登录

			try {
				new Http().getAvailableAmount(getSave("phone"),
						getSave("ticket_loginversion"), this,
						new HttpCallBack() {

							@Override
							public void callback(ModelResult result) {
								if (result.getCode() == 0) {
									final AvailableAmountBean bean = result
											.fromJson(new TypeToken<AvailableAmountBean>() {
											}.getType());
									// Amounts are divided by 100.0 for display, so a reply of
									// 12345 shows as 123.45.
									tv_this_week_total.setText(bean
											.getThisweekamount()/100.0 + "");
									final double money=bean.getAmount()/100.0;
									tv_total.setText(money + "");
									// Once a withdrawal has been made, the button only leads to
									// the progress screen; otherwise the amount and the can_draw
									// flag decide whether withdrawing is offered.
									if (bean.isAlready_drawed()) {
										getMoneyOut.setText("查看提现进度");
										tv_isdraw.setText("已");
										getMoneyOut
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														openActivity(WithdrawCashProgressActivity.class);

													}
												});
									}else {
										getMoneyOut.setText("提  现");
										tv_isdraw.setText("可");
										// an earlier answer may have disabled and greyed it
										getMoneyOut.setEnabled(true);
										getMoneyOut.setBackgroundResource(R.drawable.bg_blue_big_corner);
										// A zero amount is checked before can_draw, so with
										// nothing to withdraw the button shows the no-amount label
										// even when can_draw is true.
										if(bean.getAmount() == 0){
											getMoneyOut.setEnabled(false);
											getMoneyOut.setText("没有可提现金额");
											getMoneyOut.setBackgroundColor(Color.parseColor("#969696"));
										}else if (!bean.isCan_draw()) {
											getMoneyOut.setEnabled(false);
											getMoneyOut.setText("非周五不能提现");
											getMoneyOut.setBackgroundColor(Color.parseColor("#969696"));
										} else {
											// Only this branch attaches the withdraw listener;
											// money, already divided by 100, is passed to the
											// withdraw screen under the key money.
											getMoneyOut
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(
														View v) {
													Bundle bundle = new Bundle();
													bundle.putDouble("money",money);
													openActivity(WithdrawCashActivity.class,
															bundle);
												}
											});
										}
									}

								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The order list is requested right after the amount request is issued, not from its
			// callback, so the list does not wait for the amount reply.
			loadData();
		}
	}

	@Override
	protected void initView() {
		incomeActivity = this;
		tv_title.setText("旅程收入");
		ll_parent.setOnClickListener(this);
	}

	/**
	 * Requests one page of length orders beginning at start; the load-more footer is attached and
	 * loadState set to 1 before the request so the scroll listener will not start a second one.
	 */
	private void loadData() {
		// 移除footView
		listView.removeFooterView(footView);
		// 将头最初赋值成加载更多
		footView = footViewLoadMore;
		listView.addFooterView(footView, null, false);
		loadState = 1;
		try {
			new Http().getOrders(getSave("phone"),
					getSave("ticket_loginversion"), start, length, this,
					new HttpCallBack() {

						@Override
						public void callback(ModelResult result) {
							if (result.getCode() == 0) {
								final OrderBean orderBean = result
										.fromJson(new TypeToken<OrderBean>() {
										}.getType());
								orderBean.getTotal();
								List<OrderListBean> beans = orderBean
										.getOrderlist();
								// An empty first page hides the list and shows the no-data text;
								// an empty later page swaps in the no-more footer. Either way,
								// loadState 2 stops further paging.
								if (beans == null || beans.size() == 0) {
									if (start == 0) {
										textview_no_data
												.setVisibility(View.VISIBLE);
										listView.setAdapter(null);
										listView.setVisibility(View.GONE);
									} else {
										listView.removeFooterView(footView);
										footView = footViewNoMore;
										listView.addFooterView(footView, null,
												false);
									}
									loadState = 2;
								} else {

									for (int i = 0; i < beans.size(); i++) {
										orderListBeans.add(beans.get(i));
									}
									// The first page creates and binds the adapter; later pages
									// only notify it, because it already wraps orderListBeans.
									if (start == 0) {
										setData();
									} else {
										adapter.notifyDataSetChanged();
									}
									// A short page ends paging. With length 10, a first page of 4
									// just drops the footer; pages of 10 then 4 leave start at 10
									// and show the no-more footer. A full page advances start by
									// length and allows the next load.
									if (beans.size() < length) {
										if (start == 0) {
											listView.removeFooterView(footView);
										} else {
											listView.removeFooterView(footView);
											footView = footViewNoMore;
											listView.addFooterView(footView,
													null, false);
										}
										loadState = 2;
									} else {
										loadState = 0;
										start = start + length;
									}
								}
							} else {
								// On an error reply the footer is dropped and loadState returns to
								// 0, so a later idle scroll at the end can retry the same start.
								loadState = 0;
								listView.removeFooterView(footView);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setData() {
		// A reload after an empty list shows the list again.
		textview_no_data.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// The adapter wraps orderListBeans itself, so later appends in loadData appear after
		// notifyDataSetChanged.
		adapter = new IncomeAdapter(this, orderListBeans);
		listView.setAdapter(adapter);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(IncomeActivity.this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// getCount includes the attached footer, so this fires when the footer row is
					// visible; it also needs at least one full page loaded and no request running
					// or finished.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& orderListBeans.size() >= length
							&& loadState != 1 && loadState != 2) {
						// 加载更多
						loadData();
					}
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Fills the tourist overlay from the order at position in orderListBeans, which must be a
	 * valid index, and points the SMS and call buttons at that order's phone number.
	 */
	public void showTourist(int position) {
		final OrderListBean bean = orderListBeans.get(position);
		if (bean != null) {
			touristView.setVisibility(View.VISIBLE);
			touristView.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_translate_in));

			txt_tname.setText(bean.getPhone());
			tourist_ratingBar.setRating(bean.getUserscore());
			
			btn_sms.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
					// number; the call button's ACTION_CALL with tel: places the call directly.
					Intent sms_intent = new Intent(Intent.ACTION_SENDTO, Uri
							.parse("smsto:" + bean.getPhone()));
					startActivity(sms_intent);
				}
			});
			btn_phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent phone_intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + bean.getPhone()));
					startActivity(phone_intent);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the parent layout hides the tourist overlay with the slide-out animation that
		// mirrors the slide-in in showTourist.
		case R.id.ll_parent:
			touristView.setVisibility(View.GONE);
			touristView.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_translate_out));
			break;
		default:
			break;
		}
	}

}
