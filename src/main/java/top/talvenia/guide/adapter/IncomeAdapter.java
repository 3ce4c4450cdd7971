/*
 * Shows one income row per order: the head picture, loaded by URL through the application's
 * BitmapUtils, then phone, start time and money. Recycled rows reuse their holder, so each bind
 * resets the picture and replaces the head's click listener.
 */
package top.talvenia.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import top.talvenia.guide.R;
import top.talvenia.guide.activity.IncomeActivity;
import top.talvenia.guide.base.BaseApplication;
import top.talvenia.guide.bean.OrderListBean;

/**
 * Income rows: the tourist's head and phone, when the trip started and what it earned. Tapping the
 * head opens the tourist panel of IncomeActivity.
 */
public class IncomeAdapter extends BaseAdapter {
	private Context context;
	private List<OrderListBean> orders;
	private BitmapUtils bitmapUtils;

	public IncomeAdapter(Context context, List<OrderListBean> orders) {
		this.context = context;
		this.orders = orders;
		// The failure image is set on the instance the application returns, so failed head loads
		// show the default tourist icon.
		bitmapUtils = ((BaseApplication) context.getApplicationContext()).getBitmapUtils();
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_tourist);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_income, parent, false);
			holder = new ViewHolder();
			holder.image_head = (ImageView) convertView.findViewById(R.id.image_income_head);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_income_phone);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_income_time);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_income_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Money is in fen and divided by 100.0, so 2500 shows as "+25.0元" and 1999 as "+19.99元".
		OrderListBean bean = orders.get(position);
		// Reset first, so a recycled row does not keep the last tourist's head while loading or
		// when this order has no picture.
		holder.image_head.setImageResource(R.drawable.icon_default_tourist);
		// A null or empty URL skips loading and keeps the default icon.
		if (bean.getUser_head_pic() != null && !"".equals(bean.getUser_head_pic())) {
			bitmapUtils.display(holder.image_head, bean.getUser_head_pic());
		}
		holder.tv_phone.setText(bean.getPhone());
		holder.tv_time.setText(bean.getDatetime());
		// 金额以分为单位
		holder.tv_money.setText("+" + bean.getMoney() / 100.0 + "元");

		// Set on every bind, so the tap passes the position this view shows now;
		// IncomeActivity.incomeActivity is a static field holding that screen.
		holder.image_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IncomeActivity.incomeActivity.showTourist(position);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView image_head;
		TextView tv_phone;
		TextView tv_time;
		TextView tv_money;
	}
}
