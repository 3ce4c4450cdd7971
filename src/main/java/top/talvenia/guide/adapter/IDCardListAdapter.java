/*
 * Each row view gets a single text watcher when it is inflated. Views are recycled, so the watcher
 * finds its slot through the holder's position, which every bind updates.
 */
package top.talvenia.guide.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import top.talvenia.guide.R;
import top.talvenia.guide.activity.MainActivity;

/**
 * Rows of the trip-submit dialog: one ID card number to type in each. What is typed goes back
 * into the list, where MainActivity reads it through getItem, rows in view or not; a row's
 * delete goes through MainActivity.adapterupdate.
 */
public class IDCardListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list itself, so edits made here are seen by whoever holds it, and getCount
	 * follows its size.
	 */
	private List<String> idcards;

	public IDCardListAdapter(Context context, List<String> idcards) {
		this.context = context;
		this.idcards = idcards;
	}

	@Override
	public int getCount() {
		return idcards.size();
	}

	@Override
	public Object getItem(int position) {
		return idcards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_idcard, parent, false);
			holder = new ViewHolder();
			holder.et_idcard = (EditText) convertView.findViewById(R.id.et_idcard);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_idcard_delete);
			final ViewHolder row = holder;
			holder.et_idcard.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Reads the holder's current position, not the getView parameter, because this
					// watcher outlives the first binding of its view.
					idcards.set(row.position, s.toString());
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Must come before setText: setText fires afterTextChanged, so when a view is recycled
		// from row 0 to row 5, the watcher then writes row 5's own text back into slot 5 instead
		// of into slot 0.
		holder.position = position;
		holder.et_idcard.setText(idcards.get(position));
		// Replaced on each bind, so the tap deletes the position this view shows now.
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.mainActivity.adapterupdate(position);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		int position;
		EditText et_idcard;
		TextView tv_delete;
	}
}
