package top.talvenia.guide.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import top.talvenia.guide.R;

/**
 * Base of the app's screens. Subclasses set their layout and call super.onCreate in either order;
 * once both are done the title bar is bound and findViewById() then initView() run, once.
 */
public abstract class BaseActivity extends Activity {
	private static final String SAVE_NAME = "guide";

	// 标题栏，来自布局中的 layout_title_bar；布局里没有的为 null
	protected TextView tv_title;
	protected ImageView image_title_left;
	protected Button btn_title_left, btn_title_right;

	private boolean created;
	private boolean contentSet;
	private boolean inited;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.addActivity(this);
		created = true;
		init();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		contentSet = true;
		init();
	}

	private void init() {
		if (!created || !contentSet || inited) {
			return;
		}
		inited = true;
		tv_title = (TextView) findViewById(R.id.tv_title);
		image_title_left = (ImageView) findViewById(R.id.image_title_left);
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		btn_title_right = (Button) findViewById(R.id.btn_title_right);

		// 返回
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		if (image_title_left != null) {
			image_title_left.setOnClickListener(back);
		}
		if (btn_title_left != null) {
			btn_title_left.setOnClickListener(back);
		}

		findViewById();
		initView();
	}

	/**
	 * Binds the screen's views.
	 */
	protected abstract void findViewById();

	/**
	 * Fills the views and sets their listeners; runs after findViewById().
	 */
	protected abstract void initView();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.killActivity(this);
	}

	/**
	 * Saved value for key, or "" when none is saved.
	 */
	public String getSave(String key) {
		SharedPreferences sp = getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * Saves value under key; null removes the key.
	 */
	public void setSave(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.commit();
	}

	public void DisPlayToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * Returns false when there is no active network.
	 */
	public boolean isOpenNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return connManager.getActiveNetworkInfo() != null ? connManager.getActiveNetworkInfo().isAvailable() : false;
	}
}
