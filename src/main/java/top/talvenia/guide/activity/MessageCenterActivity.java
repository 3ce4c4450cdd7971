/*
 * Lists the user's messages using a cursor. initView starts with offset -1 and an empty list, and
 * loadData requests one batch, appends it and takes the next offset from the reply, where an
 * offset of 0 marks the end. setData binds the adapter on the first batch and installs the scroll
 * listener that loads more at the bottom. Tapping a message that has a detail URL opens it in
 * MessageWebviewActivity.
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
import top.talvenia.guide.adapter.MessageCenterAdapter;
import top.talvenia.guide.base.BaseActivity;
import top.talvenia.guide.bean.MessageBean;
import top.talvenia.guide.bean.MessageCenterBean;
import top.talvenia.guide.network.Http;
import top.talvenia.guide.network.HttpCallBack;
import top.talvenia.guide.network.ModelResult;

public class MessageCenterActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView listView;
	private TextView textview_no_data;
	private MessageCenterAdapter adapter;
	private int offset;
	private LinearLayout empty_view_layout;
	// 声明底部浮动条
	private View footView, footViewLoadMore;
	// 是否正在加载 0:未加载 1：加载中 2：没有更多数据
	private int loadState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message_center);
		super.onCreate(savedInstanceState);
		tv_title.setText("消息中心");
	}

	@Override
	protected void findViewById() {
		empty_view_layout = (LinearLayout) findViewById(R.id.empty_view_layout);
		listView = (ListView) findViewById(R.id.listview);
		footViewLoadMore = LayoutInflater.from(this).inflate(
				R.layout.footview_load_more, null);
		textview_no_data = (TextView) findViewById(R.id.textview_no_data);
	}

	/**
	 * Shows the empty layout only when offline; retry hides it and reruns initView, which resets
	 * the cursor and the list before reloading.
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
						initView();
					}
				}
			});
		}
	}

	@Override
	protected void initView() {
		isShowEmptyView();
		offset = -1;// 第一次传-1
		messageBeans = new ArrayList<MessageBean>();
		loadData();
	}

	private List<MessageBean> messageBeans;

	/**
	 * The load-more footer is attached and loadState set to 1 before the request; the callback
	 * removes the footer first, whatever the reply.
	 */
	private void loadData() {
		// 移除footView
		listView.removeFooterView(footView);
		// 将头最初赋值成加载更多
		footView = footViewLoadMore;
		listView.addFooterView(footView, null, false);
		loadState = 1;
		try {
			new Http().getMsgs(getSave("phone"),
					getSave("ticket_loginversion"), offset, this,
					new HttpCallBack() {
						@Override
						public void callback(ModelResult result) {
							listView.removeFooterView(footView);
							if (result.getCode() == 0) {
								final MessageCenterBean bean = result
										.fromJson(new TypeToken<MessageCenterBean>() {
										}.getType());

								List<MessageBean> beans = bean.getMsgs();
								// An empty reply to the first request hides the list and shows the
								// no-data text; an empty later reply only stops paging.
								if (beans == null || beans.size() == 0) {
									if (offset == -1) {
										textview_no_data
												.setVisibility(View.VISIBLE);
										listView.setAdapter(null);
										listView.setVisibility(View.GONE);
									}
									loadState = 2;
								} else {
									for (int i = 0; i < beans.size(); i++) {
										messageBeans.add(beans.get(i));
									}
									if (offset == -1) {
										setData();
									} else {
										adapter.notifyDataSetChanged();
									}
									// The server's offset drives the next request: a reply with
									// offset 37 makes the next call send 37, while offset 0 sets
									// loadState 2 so nothing more is requested.
									if (bean.getOffset() == 0) {
										loadState = 2;
									} else {
										offset = bean.getOffset();
										loadState = 0;
									}
								}
							} else {
								// Error replies reset loadState to 0, so a later idle scroll can
								// try the same offset again.
								loadState = 0;
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setData() {
		adapter = new MessageCenterAdapter(this, messageBeans);
		listView.setAdapter(adapter);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// Unlike the income list there is no minimum-size check: any idle stop at the
					// last row (getCount includes the footer) loads more while no request is
					// running or finished.
					if (view.getLastVisiblePosition() == view.getCount() - 1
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
		// Positions map directly to messageBeans, and the footer was added as non-selectable;
		// messages without a detail URL are ignored.
		String url = messageBeans.get(position).getDetailurl();
		if (url != null && !"".equals(url)) {
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			openActivity(MessageWebviewActivity.class, bundle);
		}
	}

}
