/*
 * Full-screen pager over the pictures in Constant.picList, opened at the page given by the "index"
 * extra. onCreate builds one indicator dot per picture in the viewGroup row and one ImageView per
 * picture, each loading its big URL through the app's BitmapUtils. MyAdapter hands these prebuilt
 * views to the ViewPager, and onPageSelected moves the focused dot to follow the current page.
 * Tapping any picture closes the screen through AppManager.
 */
package top.talvenia.guide.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import top.talvenia.guide.R;
import top.talvenia.guide.base.AppManager;
import top.talvenia.guide.base.BaseActivity;
import top.talvenia.guide.base.BaseApplication;
import top.talvenia.guide.base.Constant;
import top.talvenia.guide.bean.MyTripsListPicBean;

public class ShowBigImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private ImageView[] mImageViews;
    private ImageView[] tips;
    private List<MyTripsListPicBean> picList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup happens here, after super.onCreate; the base class's findViewById and initView
        // hooks are left empty.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_bigimage);
        ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        picList = Constant.picList;
        // The starting page comes from the "index" extra; Bundle.getInt returns 0 when that key is
        // absent.
        int index = getIntent().getExtras().getInt("index");

        // There is one 10×10 pixel dot per picture, with 5 px margins on the left and right. Only
        // the dot at index starts out focused.
        tips = new ImageView[picList.size()];
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            tips[i] = imageView;
            if (i == index) {
                imageView.setImageResource(R.drawable.page_indicator_focused);
            } else {
                imageView.setImageResource(R.drawable.page_indicator_unfocused);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(10, 10));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            group.addView(imageView, layoutParams);
        }

        // Each page's ImageView is created once and kept for the life of the screen. CENTER_CROP
        // makes the image fill the page and trims whatever does not fit.
        mImageViews = new ImageView[picList.size()];
        for(int i=0;i<mImageViews.length;i++){
            ImageView imageView = new ImageView(this);
            mImageViews[i] = imageView;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Log.d("lanlan", "bigUrl=======" + picList.get(i).getBigurl());
            BaseApplication app = (BaseApplication) getApplicationContext();
            BitmapUtils bitmapUtils = app.getBitmapUtils();
            bitmapUtils.display(imageView, picList.get(i).getBigurl());
        }

        // setCurrentItem is called after the adapter is attached so that the pager can open
        // directly at index.
        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // After each page change, exactly one dot is focused: the one at position.
        for (int i = 0; i < tips.length; i++) {
            if (i == position) {
                tips[i].setImageResource(R.drawable.page_indicator_focused);
            } else {
                tips[i].setImageResource(R.drawable.page_indicator_unfocused);
            }
        }
    }

    /**
     * The adapter works only with the prebuilt mImageViews. position % length maps a position onto
     * them, which is just the position itself while it stays below getCount.
     */
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return picList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Views are only removed from the pager when there are more than 3 pictures. With 3 or
            // fewer, a page's view stays attached after it leaves the window.
            if (picList.size() > 3) {
                ((ViewPager) container).removeView(mImageViews[position % mImageViews.length]);
            }
        }

        /**
         * 会对图片剪切 这里使用了ImageView setScaleType
         */
        @Override
        public Object instantiateItem(View container, int position) {
            // Any exception while attaching a view, such as adding one that already has a parent,
            // is swallowed, and the same view is still returned.
            try {
                ImageView image = mImageViews[position
                        % mImageViews.length];
                image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // killActivity is given this activity, so a tap on the picture closes the
                        // viewer.
                        AppManager.killActivity(ShowBigImageActivity.this);
                    }
                });
                ((ViewPager) container).addView(image, 0);
            } catch (Exception e) {
            }
            return mImageViews[position % mImageViews.length];
        }

    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initView() {

    }

}
