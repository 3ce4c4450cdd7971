/*
 * Read-only list rows: each bind copies a message's title, time and content into a new or recycled
 * row view.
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
import top.talvenia.guide.bean.MessageBean;

/**
 * Message center rows: title, time and text of each message.
 */
public class MessageCenterAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list; getCount and getView follow its current contents.
	 */
	private List<MessageBean> messages;

	public MessageCenterAdapter(Context context, List<MessageBean> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new view is inflated only when none is offered for reuse, and its holder is kept as
		// the view's tag so later binds skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message_center, parent, false);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_msg_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_msg_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is set on each bind, so a recycled view shows nothing of its previous
		// message.
		MessageBean bean = messages.get(position);
		holder.tv_title.setText(bean.getTitle());
		holder.tv_time.setText(bean.getDatetime());
		holder.tv_content.setText(bean.getContent());
		return convertView;
	}

	/**
	 * Holds a row's three text views, found once at inflation.
	 */
	static class ViewHolder {
		TextView tv_title;
		TextView tv_time;
		TextView tv_content;
	}
}
