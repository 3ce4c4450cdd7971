/*
 * Read-only rows for finished orders: each bind sets time, money and both addresses on a new or
 * recycled view, and a missing address falls back to "未知".
 */
package top.talvenia.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import top.talvenia.guide.R;
import top.talvenia.guide.bean.OrderListBean;

/**
 * Past trip rows: when the trip started, its fee, and where it started and ended.
 */
public class PastTripListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list, which the adapter only reads.
	 */
	private List<OrderListBean> orders;

	public PastTripListAdapter(Context context, List<OrderListBean> orders) {
		this.context = context;
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when none comes for reuse, and its holder rides in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_past_trip, parent, false);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_trip_time);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_trip_money);
			holder.tv_start = (TextView) convertView.findViewById(R.id.tv_trip_start);
			holder.tv_end = (TextView) convertView.findViewById(R.id.tv_trip_end);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Money is in fen and divided by 100.0, so 12345 shows as "123.45元" and 1000 as "10.0元".
		OrderListBean bean = orders.get(position);
		holder.tv_time.setText(bean.getDatetime());
		// 金额以分为单位
		holder.tv_money.setText(bean.getMoney() / 100.0 + "元");
		// 同详情页：没有地址时显示"未知"
		if (bean.getStart_position() != null && !"".equals(bean.getStart_position())) {
			// Null and empty count alike, and a label is set in both branches, so a recycled row
			// never keeps an old address.
			holder.tv_start.setText(bean.getStart_position());
		} else {
			holder.tv_start.setText("未知");
		}
		// The same rule for the end address, checked on its own, so one side can show "未知" while
		// the other has a place.
		if (bean.getEnd_position() != null && !"".equals(bean.getEnd_position())) {
			holder.tv_end.setText(bean.getEnd_position());
		} else {
			holder.tv_end.setText("未知");
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_time;
		TextView tv_money;
		TextView tv_start;
		TextView tv_end;
	}
}
