/*
 * Lists past orders page by page, requesting ten at a time with the saved phone and ticket values
 * and appending more when the user scrolls to the bottom. initView resets the offset and list and
 * calls loadData, whose callback appends each page, creates the adapter on the first page or
 * refreshes it after, and swaps the footer between loading and no-more views. loadState keeps the
 * scroll listener from starting a second request while one is running or after the end. Tapping a
 * row stores that order in a static field and opens the detail screen with the order id as an
 * extra.
 */
package top.talvenia.guide.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.guide.R;
import top.talvenia.guide.adapter.PastTripListAdapter;
import top.talvenia.guide.base.BaseActivity;
import top.talvenia.guide.base.Constant;
import top.talvenia.guide.bean.OrderBean;
import top.talvenia.guide.bean.OrderListBean;
import top.talvenia.guide.network.Http;
import top.talvenia.guide.network.HttpCallBack;
import top.talvenia.guide.network.ModelResult;

public class PastTripActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private LinearLayout empty_view_layout;
	private PastTripListAdapter adapter;
	private List<OrderListBean> orderListBeans;
	private int start;
	private ListView listView;
	/**
	 * Becomes 1 at the start of each loadData; the callback sets 0 to allow another page or 2 once
	 * the end is reached.
	 */
	private int loadState = 0;// 0可加载更多、1加载中、2全部加载完毕
	/**
	 * Page size sent to the server; a page with fewer items than this is treated as the last.
	 */
	private int length = 10;
	/**
	 * footView tracks the footer currently attached, so it can be removed before the other one is
	 * added.
	 */
	private View footView, footViewLoadMore, footViewNoMore;
	private TextView textview_no_data;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the layout is already in place when the base class's
		// onCreate runs.
		setContentView(R.layout.activity_past_trip);
		super.onCreate(savedInstanceState);
		tv_title.setText("历史旅程记录");
	}

	private void isShowEmptyView() {
		// Without network the empty layout and retry button are shown; loading still starts from
		// initView afterwards.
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
						// Retry only reloads once the network check passes, otherwise it shows a
						// toast.
						initView();
					}
				}
			});

		}
	}

	@Override
	protected void findViewById() {
		empty_view_layout = (LinearLayout) findViewById(R.id.empty_view_layout);
		listView = (ListView) findViewById(R.id.listview);
		// Footers are inflated once here and reused across pages.
		footViewLoadMore = LayoutInflater.from(PastTripActivity.this).inflate(R.layout.footview_load_more, null);
		footViewNoMore = LayoutInflater.from(PastTripActivity.this).inflate(R.layout.footview_no_more, null);
		textview_no_data=(TextView)findViewById(R.id.textview_no_data);
	}

	@Override
	protected void initView() {
		isShowEmptyView();
		start = 0;
		// A fresh list and offset 0 make the callback take its first-page path and call setData.
		orderListBeans = new ArrayList<OrderListBean>();
		loadData();
	}

	private void loadData() {
		// Detach the old footer before attaching the loading one so only one is ever shown.
		listView.removeFooterView(footView);
		footView = footViewLoadMore;
		listView.addFooterView(footView, null, false);
		loadState = 1;

		try {
			// Requests length items starting at offset start; the result arrives in the callback
			// below.
			new Http().getOrders(getSave("phone"), getSave("ticket_loginversion"), start, length,
					PastTripActivity.this, new HttpCallBack() {

						@Override
						public void callback(ModelResult result) {
							if (result.getCode() == 0) {
								OrderBean orderBean = result.fromJson(new TypeToken<OrderBean>() {
								}.getType());
								List<OrderListBean> beans = orderBean.getOrderlist();
								if (beans != null && beans.size() != 0) {
									for (int i = 0; i < beans.size(); i++) {
										orderListBeans.add(beans.get(i));
									}
									// On the first page setData creates the adapter; later pages
									// are already appended to its list, so only a refresh is
									// needed.
									if (start == 0) {
										setData();
									} else {
										adapter.notifyDataSetChanged();
									}
									// A page shorter than length is the last one.
									if (beans.size() < length) {//全部加载完了
										// If the first page is already short, the footer is simply
										// removed; after earlier pages it becomes the no-more
										// footer.
										if (start == 0) {
											listView.removeFooterView(footView);
										} else {
											listView.removeFooterView(footView);
											footView = footViewNoMore;
											listView.addFooterView(footView, null, false);
										}
										// Unlike the empty-page branch, start is not reset here,
										// and loadState 2 stops further scroll loads.
										loadState = 2;
									}else{
										loadState = 0;
										// With length 10, offsets go 0, 10, 20 as full pages
										// arrive.
										start = start + length;// 加载完成
									}
								} else {
									// An empty first page hides the list and shows the no-data
									// text; an empty later page just shows the no-more footer.
									if (start == 0) {
										textview_no_data.setVisibility(View.VISIBLE);
										listView.setAdapter(null);
										listView.setVisibility(View.GONE);
									} else {
										listView.removeFooterView(footView);
										footView = footViewNoMore;
										listView.addFooterView(footView, null, false);
									}
									loadState = 2;
								}
							} else {
								// A non-zero code leaves start unchanged, so the same page is
								// requested again on the next scroll to the bottom.
								loadState = 0;
								listView.removeFooterView(footView);
							}
						}
					});
		} catch (Exception e) {
			// Exceptions thrown while starting the request are only printed.
			e.printStackTrace();
		}
	}


	private void setData() {
		adapter = new PastTripListAdapter(PastTripActivity.this, orderListBeans);
		listView.setAdapter(adapter);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		// Row taps go to onItemClick below; the footer was added as unselectable, so tapping it
		// triggers nothing.
		listView.setOnItemClickListener(PastTripActivity.this);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getCount includes the footer, so the last visible position equals count
					// minus one only when the footer is on screen.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)
							&& orderListBeans.size() >= length
							&& loadState != 1 && loadState != 2) {
						loadData();
					}
					break;
				default:
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {

			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The whole selected order goes into a static field and its id into the extras;
		// PastTripDetailActivity reads the id back under the same "orderid" key.
		Constant.orderBean=orderListBeans.get(position);
		Bundle bundle =new Bundle();
		bundle.putString("orderid", orderListBeans.get(position).getOrderid());
		openActivity(PastTripDetailActivity.class,bundle);
	}

}
