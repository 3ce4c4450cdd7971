/*
 * Shows one row per published trip, with text fields, a strip of thumbnails built anew on each
 * bind, and a delete button. Thumbnails load through the application's BitmapUtils, and tapping
 * one hands the trip's picture list to ShowBigImageActivity through the static Constant.picList
 * plus an index extra. Delete calls delTripDemo with the saved login read from the hosting
 * BaseActivity, and on code 0 it reloads the list through MyPlayRouteActivity's static instance.
 */
package top.talvenia.guide.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import top.talvenia.guide.R;
import top.talvenia.guide.activity.MyPlayRouteActivity;
import top.talvenia.guide.activity.ShowBigImageActivity;
import top.talvenia.guide.base.BaseActivity;
import top.talvenia.guide.base.BaseApplication;
import top.talvenia.guide.base.Constant;
import top.talvenia.guide.bean.MyTripsListBean;
import top.talvenia.guide.bean.MyTripsListPicBean;
import top.talvenia.guide.network.Http;
import top.talvenia.guide.network.HttpCallBack;
import top.talvenia.guide.network.ModelResult;

/**
 * Rows of the guide's published trips: description, cost, time and a strip of thumbnails. A
 * thumbnail opens ShowBigImageActivity over the trip's pictures; delete removes the trip on the
 * server and reloads MyPlayRouteActivity. The context must be the BaseActivity showing the list.
 */
public class MyRouteAdapter extends BaseAdapter {
	private Context context;
	private List<MyTripsListBean> trips;
	private BitmapUtils bitmapUtils;
	/**
	 * Thumbnail side and gap, converted from dp once: at a density of 2.0, 72 dp gives 144 px and
	 * 4 dp gives 8 px.
	 */
	private int picSize;
	private int picMargin;

	public MyRouteAdapter(Context context, List<MyTripsListBean> trips) {
		this.context = context;
		this.trips = trips;
		bitmapUtils = ((BaseApplication) context.getApplicationContext()).getBitmapUtils();
		// Failed loads show the same placeholder that each thumbnail starts with.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_place_hold);
		float density = context.getResources().getDisplayMetrics().density;
		picSize = (int) (72 * density);
		picMargin = (int) (4 * density);
	}

	@Override
	public int getCount() {
		return trips.size();
	}

	@Override
	public Object getItem(int position) {
		return trips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_route, parent, false);
			holder = new ViewHolder();
			holder.tv_description = (TextView) convertView.findViewById(R.id.tv_route_description);
			holder.tv_cost = (TextView) convertView.findViewById(R.id.tv_route_cost);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_route_time);
			holder.ll_pics = (LinearLayout) convertView.findViewById(R.id.ll_route_pics);
			holder.btn_delete = (Button) convertView.findViewById(R.id.btn_route_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Captured by the delete listener, which is replaced on each bind, so the tap deletes the
		// trip this view shows now.
		final MyTripsListBean bean = trips.get(position);
		holder.tv_description.setText(bean.getDescription());
		holder.tv_cost.setText("费用：" + bean.getCost() + "元");
		holder.tv_time.setText("时长：" + bean.getTime() + "小时");

		// 缩略图，点击查看大图
		holder.ll_pics.removeAllViews();
		// The strip was just emptied because a recycled row still holds the previous trip's
		// thumbnails; a null pic_list leaves it empty.
		final List<MyTripsListPicBean> pics = bean.getPic_list();
		if (pics != null) {
			for (int i = 0; i < pics.size(); i++) {
				ImageView imageView = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picSize, picSize);
				params.rightMargin = picMargin;
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The placeholder shows until the small image arrives, and stays if the load
				// fails.
				imageView.setImageResource(R.drawable.image_place_hold);
				bitmapUtils.display(imageView, pics.get(i).getSmallurl());
				// A final copy of i for the click listener, since the loop variable itself cannot
				// be captured.
				final int index = i;
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The whole list goes through a static field, and only the tapped index
						// goes through the intent.
						Constant.picList = pics;
						Intent intent = new Intent(context, ShowBigImageActivity.class);
						intent.putExtra("index", index);
						context.startActivity(intent);
					}
				});
				holder.ll_pics.addView(imageView);
			}
		}

		holder.btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete(bean.getId());
			}
		});
		return convertView;
	}

	/**
	 * 删除游圏，成功后刷新列表
	 */
	private void delete(int id) {
		// The cast throws ClassCastException unless the context is a BaseActivity, whose getSave
		// supplies the login.
		BaseActivity activity = (BaseActivity) context;
		try {
			new Http().delTripDemo(activity.getSave("phone"), activity.getSave("ticket_loginversion"), id, context,
					new HttpCallBack() {
						@Override
						public void callback(ModelResult result) {
							// Any other code leaves the list unchanged.
							if (result.getCode() == 0) {
								MyPlayRouteActivity.myPlayRouteActivity.update();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static class ViewHolder {
		TextView tv_description;
		TextView tv_cost;
		TextView tv_time;
		LinearLayout ll_pics;
		Button btn_delete;
	}
}
