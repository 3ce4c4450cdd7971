/*
 * Shows a paged list of trips fetched with the saved phone and ticket values, requesting ten at a
 * time and appending more as the user scrolls to the bottom. initView resets the offset and list,
 * then loadData sends one request; its callback appends the page, builds the adapter on the first
 * page or refreshes it afterwards, and swaps the footer between a loading view and a no-more view.
 * The loadState field gates the scroll listener, so a new page is requested only while none is in
 * flight and the end has not been reached. A title-bar button opens the publish screen, and a
 * static field lets other code reach this instance to call update().
 */
package top.talvenia.guide.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.guide.R;
import top.talvenia.guide.adapter.MyRouteAdapter;
import top.talvenia.guide.base.BaseActivity;
import top.talvenia.guide.bean.MyTripsBean;
import top.talvenia.guide.bean.MyTripsListBean;
import top.talvenia.guide.network.Http;
import top.talvenia.guide.network.HttpCallBack;
import top.talvenia.guide.network.ModelResult;

public class MyPlayRouteActivity extends BaseActivity {
	private LinearLayout empty_view_layout;
	private MyRouteAdapter adapter;
	private List<MyTripsListBean> routeBeans;
	private int start;
	private ListView listView;
	/**
	 * Set to 1 at the start of every loadData and back to 0 or 2 in the callback; the scroll
	 * listener loads only when it is 0.
	 */
	private int loadState = 0;// 0可加载更多、1加载中、2全部加载完毕
	/**
	 * Sent as the page size and also used as the end test: a page with fewer than 10 items is
	 * treated as the last one.
	 */
	private int length = 10;
	/**
	 * footView always holds whichever inflated footer is attached, so the next removeFooterView
	 * targets the one on screen.
	 */
	private View footView, footViewLoadMore, footViewNoMore;
	private TextView textview_no_data;
	/**
	 * Set in onCreate and never cleared here; it lets code outside this class call update() on the
	 * current instance.
	 */
	public static MyPlayRouteActivity myPlayRouteActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when
		// BaseActivity.onCreate runs.
		setContentView(R.layout.activity_my_play_route);
		super.onCreate(savedInstanceState);
		myPlayRouteActivity = this;

		tv_title.setText("我的游圏");
		btn_title_right.setVisibility(View.VISIBLE);
		btn_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(PublishPlayRouteActivity.class);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void isShowEmptyView() {
		// Offline, the empty layout is shown and the retry button is wired; initView still goes on
		// to call loadData after this returns.
		if (!isOpenNetwork()) {
			empty_view_layout.setVisibility(View.VISIBLE);
			Button btnRetry = (Button) findViewById(R.id.btnRetry);
			btnRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isOpenNetwork()) {
						DisPlayToast("网络不可用,请检查网络");
					} else {
						// 有网，显示加载中...
						empty_view_layout.setVisibility(View.GONE);
						// Retry rechecks the network first and, once online, hides the empty view
						// and restarts from offset 0.
						initView();
					}
				}
			});

		}
	}
	 /**
		  * 刷新界面
		  */
		 public void update(){
		  // Reloads from the first page by resetting the offset and list in initView.
		  initView();
		 }
	@Override
	protected void findViewById() {
		empty_view_layout = (LinearLayout) findViewById(R.id.empty_view_layout);
		listView = (ListView) findViewById(R.id.listview);
		// Both footers are inflated once with no parent and reused for every page, only being
		// attached and detached.
		footViewLoadMore = LayoutInflater.from(MyPlayRouteActivity.this).inflate(R.layout.footview_load_more, null);
		footViewNoMore = LayoutInflater.from(MyPlayRouteActivity.this).inflate(R.layout.footview_no_more, null);
		textview_no_data=(TextView)findViewById(R.id.textview_no_data);
	}

	@Override
	protected void initView() {
		isShowEmptyView();
		// Offset and list are reset before loadData, so the callback's start == 0 branch builds a
		// fresh adapter.
		start = 0;
		routeBeans = new ArrayList<MyTripsListBean>();
		loadData();
	}

	private void loadData() {
		// Removing before adding keeps at most one footer attached across repeated loads.
		listView.removeFooterView(footView);
		footView = footViewLoadMore;
		// The false flag makes the footer unselectable, so taps on it do not act as list items.
		listView.addFooterView(footView, null, false);
		loadState = 1;

		try {
			new Http().getTripDemos(getSave("phone"), getSave("ticket_loginversion"), start, length,
					MyPlayRouteActivity.this, new HttpCallBack() {

						@Override
						public void callback(ModelResult result) {
							if (result.getCode() == 0) {
								MyTripsBean myRouteBean = result.fromJson(new TypeToken<MyTripsBean>() {
								}.getType());
								List<MyTripsListBean> beans = myRouteBean.getTrips();
								if (beans != null && beans.size() != 0) {
									for (int i = 0; i < beans.size(); i++) {
										routeBeans.add(beans.get(i));
									}
									// start is still 0 only for the first page, which needs
									// setData to create the adapter and scroll listener; later
									// pages append to the same list and just notify.
									if (start == 0) {
										setData();
									} else {
										adapter.notifyDataSetChanged();
									}
									// A page shorter than length is the last one.
									if (beans.size() < length) {//全部加载完
										// A short first page needs no footer at all; after earlier
										// pages the loading footer is swapped for the no-more
										// footer.
										if (start == 0) {
											listView.removeFooterView(footView);
										} else {
											listView.removeFooterView(footView);
											footView = footViewNoMore;
											listView.addFooterView(footView, null, false);
										}
										loadState = 2;
										// After the last page the offset and list are reset, so a
										// later load starts again from 0.
										start = 0;
										routeBeans = new ArrayList<MyTripsListBean>();
									}else{
										loadState = 0;
										// With length 10, a full first page moves start from 0 to
										// 10; a next page of 4 items then takes the last-page
										// branch instead.
										start = start + length;// 加载完成
									}
								} else {// 0条数据
									// No items on the first page hides the list and shows the
									// no-data text; no items on a later page only switches to the
									// no-more footer.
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
									start = 0;
									routeBeans = new ArrayList<MyTripsListBean>();
								}
							} else {
								// On a non-zero code start is left unchanged, so the next scroll
								// to the bottom retries the same offset.
								loadState = 0;
								listView.removeFooterView(footView);
							}
						}
					});
		} catch (Exception e) {
			// Exceptions raised while starting the request are only logged.
			e.printStackTrace();
		}
	}

	private void setData() {
		// A reload after an empty list (update()) shows the list again.
		textview_no_data.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// The adapter is built over routeBeans, the list that later pages append to before
		// notifyDataSetChanged.
		adapter = new MyRouteAdapter(MyPlayRouteActivity.this, routeBeans);
		listView.setAdapter(adapter);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		// The listener is attached only here, so paging by scroll becomes possible only after a
		// non-empty first page.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// The count includes the footer, so with 10 items and one footer the last
					// position is 10; loading also needs at least one full page and loadState 0.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)
							&& routeBeans.size() >= length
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
}
