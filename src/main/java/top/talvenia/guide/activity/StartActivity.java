/*
 * First-run guide. On launch it either shows four swipeable guidance pages or goes straight to
 * WelcomeActivity. The pages are shown on the first open or when the ENTER_FLAG extra is true;
 * otherwise it starts WelcomeActivity and finishes. Reaching the last page ends the guide, and
 * WelcomeActivity is started only when the guide was not entered from settings. The activity
 * registers itself with AppManager in onCreate and removes itself in onDestroy.
 */
package top.talvenia.guide.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import top.talvenia.guide.R;
import top.talvenia.guide.base.AppManager;
import top.talvenia.guide.util.SettingUtil;

public class StartActivity extends Activity{
    private ViewPager viewPager;//对应的viewPager
    private ArrayList<View> list;//viewpager中的View集合

    private boolean mIsEnterFromSetting = false;

    /**
     * A boolean intent extra. True marks entry from settings: the pages are shown even after the
     * first run, and the guide finishes without opening WelcomeActivity at the end.
     */
    public static final String ENTER_FLAG = "enter_flag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with killActivity in onDestroy.
        AppManager.addActivity(this);
        if (getIntent() != null) {
            mIsEnterFromSetting = getIntent().getBooleanExtra(ENTER_FLAG, false);
        }
        startLogic();
    }

    /**
     * Check enter guidance activity mode, if enter
     * from setting start, it will be allowed to read start guidance,
     * instead go to welcome activity
     */
    private void startLogic() {
        // The guide is skipped only when this is not the first open and the screen was not entered
        // from settings. For example, a later plain launch goes to WelcomeActivity, while a first
        // launch or any entry from settings shows the pages.
        if (!SettingUtil.getIsFirstOpen(StartActivity.this) && !mIsEnterFromSetting) {
            startWelcomeActivity();
            finish();
        } else {
            // The first-open flag is cleared before the pages are built, so the next plain launch
            // skips the guide even if building them fails.
            SettingUtil.setIsFirstOpen(StartActivity.this, false);
            try {
                init();
            } catch (OutOfMemoryError e) {
                System.gc();
                startWelcomeActivity();
                finish();
            }
        }
    }

    /**
     * 初始化页面
     */
    private void init(){
        LayoutInflater li = getLayoutInflater();
        list = new ArrayList<View>();
        View view1 = li.inflate(R.layout.guidance_one, null);
        View view2 = li.inflate(R.layout.guidance_two, null);
        View view3 = li.inflate(R.layout.guidance_three, null);
        View view4 = li.inflate(R.layout.guidance_four, null);
        list.add(view1);
        list.add(view2);
        list.add(view3);
        list.add(view4);

        // The pager lives in guidance_activity, which is inflated separately and set as the
        // content view. The four page views are kept in list in display order.
        ViewGroup page =  (ViewGroup) li.inflate(R.layout.guidance_activity, null);
        viewPager = (ViewPager) page.findViewById(R.id.guidance_pager);
        this.setContentView(page);

        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(new MyListener());
    }

    /**
     * Rewrite onBackPressed method, it will be forbidden user to return
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Start welcome activity
     */
    private void startWelcomeActivity() {
        Intent intent=new Intent(StartActivity.this,WelcomeActivity.class);
        this.startActivity(intent);
    }

    /**
     * viewPager适配器
     */
    class MyAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        //获取当前对象的顶部对象位置
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * restoreState ignores any saved state and saveState returns null, so the adapter keeps no
         * state when the pager is recreated.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        //将对应位置的子object删除
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing a page only detaches its view; the view stays in list so it can be added
            // again when the user swipes back.
            View view = list.get(position);
            container.removeView(view);
        }

        //为viewPager增加View
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(list.get(position));
            return list.get(position);
        }
    }

    /**
     * viewpager监听器，用于判断当前移动到哪个页面
     *
     */
    class MyListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The pager reports the position of the leftmost visible page. Once that is the last
            // page (position 3 of four), the guide closes straight away.
            if (position == list.size() - 1) {
                if (!mIsEnterFromSetting){
                    startWelcomeActivity();
                }
                finish();
            }
        }

        @Override
        public void onPageSelected(int position) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from AppManager after the platform's onDestroy, undoing the
        // addActivity call made in onCreate.
        AppManager.killActivity(this);
    }
}
