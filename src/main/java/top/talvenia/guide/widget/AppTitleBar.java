/*
 * Inflates its layout into itself and registers itself as the click listener of the left and right
 * views. Taps are then routed by view id to the single TitleBarClick.
 */
package top.talvenia.guide.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import top.talvenia.guide.R;

/**
 * 自定义标题栏: back on the left, a title, a control on the right (layout app_title_bar).
 */
public class AppTitleBar extends RelativeLayout implements View.OnClickListener {

	private TitleBarClick barClickListener;

	public interface TitleBarClick {
		void onLeftClick();

		void onRightClick();
	}

	public AppTitleBar(Context context) {
		this(context, null);
	}

	public AppTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.app_title_bar, this, true);
		// The app's title-bar blue, unless the layout gives its own background.
		if (getBackground() == null) {
			setBackgroundColor(Color.parseColor("#2B8DE0"));
		}
		findViewById(R.id.title_bar_left).setOnClickListener(this);
		findViewById(R.id.title_bar_right).setOnClickListener(this);
	}

	public void setBarClickListener(TitleBarClick barClickListener) {
		this.barClickListener = barClickListener;
	}

	@Override
	public void onClick(View v) {
		// Taps made before a listener is set are dropped, not queued.
		if (barClickListener == null) {
			return;
		}
		// The view id picks the callback; any other id falls to default and does nothing.
		switch (v.getId()) {
		case R.id.title_bar_left:
			barClickListener.onLeftClick();
			break;
		case R.id.title_bar_right:
			barClickListener.onRightClick();
			break;
		default:
			break;
		}
	}
}
