package top.talvenia.guide.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonParser;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stub.backend.GuideServer;
import stub.backend.State;
import top.talvenia.guide.AppTest;
import top.talvenia.guide.R;
import top.talvenia.guide.Screens;
import top.talvenia.guide.base.Constant;
import top.talvenia.guide.util.FileUtil;

public class MainActivityTest extends AppTest {
    static final String PHONE = "13800000001";

    /** Takes MainActivity's timer tasks without running them: the test runs each tick. */
    static class Ticks extends Timer {
        /**
         * tasks and periods are parallel lists: periods.get(i) is the period that tasks.get(i) was
         * scheduled with.
         */
        final List<TimerTask> tasks = new ArrayList<>();
        final List<Long> periods = new ArrayList<>();

        /**
         * Set when cancel is called, so a test can see that the activity stopped its timer when
         * destroyed.
         */
        boolean cancelled;

        Ticks() {
            // A daemon timer thread doesn't keep the test JVM running.
            super(true);
        }

        @Override
        public void cancel() {
            cancelled = true;
            super.cancel();
        }

        @Override
        public void schedule(TimerTask task, long delay, long period) {
            // Only this three-argument schedule overload is recorded. Tasks passed to other
            // overloads go straight to Timer.
            tasks.add(task);
            periods.add(period);
            // The real timer gets the task one day later, so the task counts as scheduled and can
            // be cancelled but never runs during a test. The requested delay is dropped.
            super.schedule(task, 86400000L, period);
        }
    }

    /**
     * JUnit makes a new instance for each test, so each test has its own timer and lists.
     */
    Ticks timer = new Ticks();
    MainActivity main;
    State.Guide guide;
    long fixAt;

    @Before
    public void reset() {
        // These static fields keep their values from one test to the next in the same JVM, so they
        // are zeroed before each test.
        MainActivity.currentLatitude = MainActivity.currentLongitude = 0;
        MainActivity.mlastLatitude = MainActivity.mlastLongitude = 0;
        guide = server.addGuide(PHONE, "pw", "张导", 10);
    }

    @After
    public void stopTimer() {
        timer.cancel();
    }

    void open() throws Exception {
        main = login(PHONE, "pw");
        // Tasks the activity scheduled before this swap went to its own timer and are not
        // recorded, so open must run before going online.
        Field f = MainActivity.class.getDeclaredField("timer");
        f.setAccessible(true);
        f.set(main, timer);
    }

    void online() throws Exception {
        open();
        // The fix comes before going online so the first report carries 30.0.
        fix(30.0, 120.0);
        click(R.id.btn_online);
    }

    /** One tick of the newest task scheduled with this period. */
    void tick(long period) {
        // lastIndexOf picks the newest task with this period, and it runs on the test thread.
        // Idling and waiting afterwards let its request and the answer to it finish.
        timer.tasks.get(timer.periods.lastIndexOf(period)).run();
        ShadowLooper.idleMainLooper();
        waitForNetwork();
    }

    boolean stopped(int i) {
        // TimerTask.cancel returns false when the task was already cancelled, so this returns true
        // for a task the activity stopped. It also cancels a task that was still live.
        return !timer.tasks.get(i).cancel();
    }

    void allStopped() {
        for (int i = 0; i < timer.tasks.size(); i++) {
            assertTrue(stopped(i));
        }
    }

    void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Each fix is 3 s later in elapsed time than the one before: 3 s, 6 s, 9 s and so on.
        l.setElapsedRealtimeNanos(fixAt += 3000000000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    void push(String title, String content) {
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra("title", title)
                .putExtra("content", content));
        ShadowLooper.idleMainLooper();
    }

    View view(int id) {
        return main.findViewById(id);
    }

    int shown(int id) {
        return view(id).getVisibility();
    }

    static String text(Object v) {
        return ((TextView) v).getText().toString();
    }

    String text(int id) {
        return text(view(id));
    }

    void click(int id) {
        view(id).performClick();
        waitForNetwork();
    }

    void touch(int id) {
        // The trip buttons are driven by touch events, so a single ACTION_UP at (0,0) is
        // dispatched instead of a click.
        view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    Dialog dialog() {
        // Idling first lets a dialog posted to the looper be shown before the latest one is
        // fetched.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        waitForNetwork();
    }

    BaiduMap map() {
        return ((MapView) view(R.id.bmapView)).getMap();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void drawerStatusTipsOnlineLocationAndOffline() throws Exception {
        File pic = File.createTempFile("head", ".png");
        pic.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // A 9×7 picture, so the loaded head image can be recognised by its width of 9.
            Bitmap.createBitmap(9, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        guide.status = 1;
        // Two scores summing to 7 should give the rating of 7 / 2 = 3.5 checked below.
        guide.scorenum = 2;
        guide.scoresum = 7;
        guide.guide_head_pic = "file://" + pic.getPath();
        open();
        DrawerLayout drawer = (DrawerLayout) view(R.id.drawer_layout);
        assertNotNull(view(R.id.btn_title_tool).getBackground());
        click(R.id.btn_title_tool);
        // Thirty steps of 20 ms, 600 ms in all, let the drawer's slide finish.
        for (int i = 0; i < 30; i++) {
            drawer.computeScroll();
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("张导", text(R.id.txt_name));
        assertEquals(PHONE, text(R.id.txt_phone));
        assertEquals(3.5f, ((RatingBar) view(R.id.ratingBar)).getRating(), 0.01);
        // The head picture loads in the background, so the test waits until the drawable's bitmap
        // is 9 wide.
        waitFor(() -> ((BitmapDrawable) ((ImageView) view(R.id.image_guide_pic)).getDrawable()).getBitmap().getWidth() == 9);
        // Status 1 keeps the online button disabled.
        assertFalse(view(R.id.btn_online).isEnabled());
        String[] tips = {"注册完成，待补充信息，暂不能上线", "您的资料正在审核中，暂不能上线", "您的资料审核不通过，如有疑问请联系客服",
                "您的资料已审核通过，等待客服通知线下培训，暂不能上线", "您的资料正在审核中，暂不能上线", "您已下线"};
        for (int s = 0; s < 6; s++) {
            // Statuses 0 to 4 each have their own tip. The sixth case uses status 10, which shows
            // the offline tip and enables the online button.
            guide.status = s < 5 ? s : 10;
            click(R.id.image_update_outline);
            assertEquals(tips[s], text(R.id.tv_online_tip));
        }
        assertTrue(view(R.id.btn_online).isEnabled());

        fix(30.0, 120.0);
        click(R.id.btn_online);
        assertEquals(PHONE, XGPushManager.getRegisteredAccount());
        assertEquals("上线中", text(R.id.tv_title));
        // The server stores the reported latitude as a string.
        assertEquals("30.0", guide.latitude);
        // Going online schedules the idle report task every 10 s, as task 0.
        assertEquals(10000L, (long) timer.periods.get(0));
        tick(10000);
        fix(30.00001, 120.00001);
        tick(10000);
        // A move of 0.00001 degrees is not reported.
        assertEquals("30.0", guide.latitude);
        fix(30.01, 120.02);
        tick(10000);
        // A move of 0.01 degrees is reported on the next tick.
        assertEquals("30.01", guide.latitude);
        fix(30.01001, 120.02);
        // Another tiny move stays unreported from tick 4 through tick 179, and goes out on tick
        // 180, which is 1800 s at 10 s a tick.
        for (int i = 4; i < 180; i++) {
            tick(10000);
        }
        assertEquals("30.01", guide.latitude);
        tick(10000);
        assertEquals("30.01001", guide.latitude);
        click(R.id.btn_my_location);
        // The my-location button centres the map on the last fix.
        assertEquals(30.01001, map().getMapStatus().target.latitude, 1e-9);

        click(R.id.btn_outline);
        assertEquals("*", XGPushManager.getRegisteredAccount());
        assertEquals(10, guide.status);
        assertEquals(View.VISIBLE, shown(R.id.layout_outline));
        // Going offline clears the push account, sets status 10, shows the offline panel and
        // cancels every recorded task.
        allStopped();
    }

    @Test
    public void newOrderPanelCallSmsAndCancel() throws Exception {
        online();
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Captures the shadow of the player the activity creates.
        ShadowMediaPlayer.setCreateListener((p, sp) -> player[0] = sp);
        // The raw sound is given a 500 ms length, so the player can start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.dingding), new ShadowMediaPlayer.MediaInfo(500, 0));
        // placeOrder returns the push content for the new order.
        push("neworder", server.placeOrder(PHONE, "李游", "13900000002", 30.02, 120.03));
        assertEquals(R.raw.dingding, player[0].getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        Marker m = (Marker) map().getOverlays().get(0);
        assertEquals(30.02, m.getPosition().latitude, 1e-9);
        assertEquals(View.VISIBLE, shown(R.id.rl_start_trip));
        assertEquals(View.VISIBLE, shown(R.id.ll_tourist_head));
        // The new order cancels the idle report task (index 0) and schedules a 2 s task (index 1).
        assertTrue(stopped(0));
        assertEquals(2000L, (long) timer.periods.get(1));
        fix(30.05, 120.05);
        tick(2000);
        assertEquals("30.05", guide.latitude);

        // Tapping the tourist marker swaps the start-trip bar for the tourist card, tapping the
        // map swaps them back, and tapping the head overlay shows the card again.
        map().performMarkerClick(m);
        assertEquals(View.VISIBLE, shown(R.id.rl_tourist_info));
        assertEquals(View.GONE, shown(R.id.rl_start_trip));
        assertEquals("李游", text(R.id.txt_tname));
        map().performMapClick(new LatLng(30, 120));
        assertEquals(View.GONE, shown(R.id.rl_tourist_info));
        assertEquals(View.VISIBLE, shown(R.id.rl_start_trip));
        click(R.id.overlay_tourist_head);
        assertEquals(View.VISIBLE, shown(R.id.rl_tourist_info));

        click(R.id.btnSms);
        // getNextStartedActivity also takes the intent off the queue, so the call check below sees
        // only the call.
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000002", sms.getDataString());
        click(R.id.btnPhone);
        // The call goes through a dialog, and tapping the tourist image in it starts the call.
        tap(dialog(), R.id.touristImage);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());

        // The order id is kept because cancelling clears Constant.ORDERID.
        String order = Constant.ORDERID;
        click(R.id.btn_cancel_trip);
        tap(dialog(), R.id.btnSubmit);
        assertEquals(State.CANCELLED, server.order(order).status);
        assertNull(Constant.ORDERID);
        assertEquals(View.GONE, shown(R.id.rl_tourist_info));
        assertEquals(View.GONE, shown(R.id.rl_start_trip));
        assertTrue(map().getOverlays().isEmpty());
        // Cancelling stops the 2 s task, and a new 10 s task reports the next fix.
        assertTrue(stopped(1));
        fix(30.1, 120.1);
        tick(10000);
        assertEquals("30.1", guide.latitude);
    }

    @Test
    public void tripStartBillRouteEndAndComment() throws Exception {
        online();
        long t0 = System.currentTimeMillis();
        // A fixed server clock makes the trip start at t0, and the later change to t0 + 90 minutes
        // sets the billed time.
        server.setClock(Clock.fixed(Instant.ofEpochMilli(t0), ZoneId.systemDefault()));
        push("neworder", server.placeOrder(PHONE, "李游", "13900000002", 30.02, 120.03));
        State.Order o = server.order(Constant.ORDERID);
        touch(R.id.btn_start_trip);
        Dialog d = dialog();
        // Reducing at 1 leaves 1. Then 1 + 3 − 1 gives 3.
        tap(d, R.id.reduceperson);
        assertEquals("1", text(d.findViewById(R.id.person_number)));
        tap(d, R.id.addperson);
        tap(d, R.id.addperson);
        tap(d, R.id.addperson);
        tap(d, R.id.reduceperson);
        assertEquals("3", text(d.findViewById(R.id.person_number)));
        ListView rows = (ListView) d.findViewById(R.id.idcard_listview);
        idcard(rows, 0).setText("110105194912310021");
        // more cards than the list shows at once
        for (int i = 0; i < 11; i++) {
            tap(d, R.id.addcard);
        }
        assertEquals(12, rows.getCount());
        // Twelve rows exceed what the list lays out at once, yet row 0 keeps its text.
        assertTrue(rows.getChildCount() < 12);
        assertEquals("110105194912310021", text(idcard(rows, 0)));
        while (rows.getCount() > 1) {
            // Deletes the second row until one is left, and each idle lets the list lay out again.
            rows.getChildAt(1).findViewById(R.id.tv_idcard_delete).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, rows.getChildCount());
        // The last row can't be deleted.
        rows.getChildAt(0).findViewById(R.id.tv_idcard_delete).performClick();
        assertEquals("至少一人购买保险", toast());
        tap(d, R.id.btnSubmit);
        // The first ID number is refused and the dialog stays open. The number ending in X is
        // accepted.
        assertEquals("身份证号有误", toast());
        assertTrue(d.isShowing());
        idcard(rows, 0).setText("11010519491231002X");
        tap(d, R.id.btnSubmit);
        Dialog confirm = dialog();
        assertEquals("3", text(confirm.findViewById(R.id.tv_number)));
        tap(confirm, R.id.btnSubmit);
        assertEquals(State.ON_TRIP, o.status);
        assertEquals(3, o.payinfo.peoplecnt);
        // Starting the trip stops the 2 s approach task.
        assertTrue(stopped(1));
        assertEquals("11010519491231002X", o.safetylist.get(0).getAsJsonObject().get("idcard").getAsString());

        assertEquals(View.VISIBLE, shown(R.id.ll_tripCalculate));
        assertEquals(View.VISIBLE, shown(R.id.rl_end_trip));
        // At the start the total is only insurance: 0 hours × 100.0 + 1 card × 5.0 = 5.0.
        assertEquals("100.0", text(R.id.tv_hourpay));
        assertEquals("5.0", text(R.id.tv_safetypay));
        assertEquals("3", text(R.id.tv_peoplecnt));
        assertEquals("1", text(R.id.tv_safetycnt));
        assertEquals("5.0", text(R.id.tv_tripMoney));
        // The billing task is the newest one, with a period of 6 minutes.
        assertEquals(360000L, (long) timer.periods.get(timer.periods.size() - 1));
        tick(360000);
        tick(360000);
        // Two 6-minute ticks make 0.2 h, and 0.2 × 100.0 + 5.0 = 25.0.
        assertEquals("0.2", text(R.id.tv_tripTime));
        assertEquals("25.0", text(R.id.tv_tripMoney));
        fix(30.03, 120.04);
        tick(10000);
        assertEquals("30.03", guide.latitude);
        // The route line runs from the fix at going online (30.0) to the new fix (30.03).
        Polyline line = (Polyline) map().getOverlays().get(0);
        assertEquals(30.0, line.getPoints().get(0).latitude, 1e-9);
        assertEquals(30.03, line.getPoints().get(1).latitude, 1e-9);

        // saveMapRoute writes the two bands under /mnt/sdcard
        File sd = new File("/mnt/sdcard");
        // mkdirs returns true only if it created the folder, so the folder is removed at the end
        // only in that case.
        boolean made = sd.mkdirs();
        server.setClock(Clock.fixed(Instant.ofEpochMilli(t0 + 5400000), ZoneId.systemDefault()));
        touch(R.id.btn_end_trip);
        waitForNetwork();
        // Both uploaded map pictures are 1080 wide, one 200 high and one 600 high.
        assertEquals(200, band(o.trip_map_pic.smallurl));
        assertEquals(600, band(o.trip_map_pic.bigurl));
        d = dialog();
        tap(d, R.id.btnSubmit);
        // Submitting with an empty extra fee is refused with a toast.
        assertEquals("请输入附加费用", toast());
        ((EditText) d.findViewById(R.id.et_extrapay)).setText("12.5");
        tap(d, R.id.btnSubmit);
        confirm = dialog();
        assertEquals("12.5", text(confirm.findViewById(R.id.tv_money)));
        tap(confirm, R.id.btnSubmit);
        // The server stores the extra fee in cents: 12.5 becomes 1250.
        assertEquals(1250, o.extrapay);
        assertNull(Constant.ORDERID);
        allStopped();
        CommentActivity c = Screens.next(CommentActivity.class);
        // 90 minutes is 1.5 h × 100.0 = 150.0, and 150.0 + 5.0 + 12.5 = 167.5.
        assertEquals("￥167.5", text(c.findViewById(R.id.tv_price)));
        assertEquals("导游服务费：150.0元 + 保险费：5.0元 + 附加费（如车费）：12.5元", text(c.findViewById(R.id.price_detail)));
        c.findViewById(R.id.btn_title_left).performClick();
        // The back button on the comment screen starts MainActivity.
        assertEquals(MainActivity.class.getName(), Screens.nextStarted());
        ((RatingBar) c.findViewById(R.id.ratingBar)).setRating(4);
        o.userscore = 1;
        c.findViewById(R.id.submit).performClick();
        waitForNetwork();
        // With userscore already 1 on the server, the submit doesn't close the screen and the
        // button can be pressed again.
        assertTrue(c.findViewById(R.id.submit).isEnabled());
        o.userscore = 0;
        c.findViewById(R.id.submit).performClick();
        waitForNetwork();
        // With userscore 0, the rating of 4 is stored and the screen finishes.
        assertEquals(4.0f, o.userscore, 0);
        assertTrue(c.isFinishing());
        new File("/mnt/sdcard/smallurl.small").delete();
        new File("/mnt/sdcard/bigurl.png").delete();
        if (made) {
            sd.delete();
        }
    }

    EditText idcard(ListView rows, int i) {
        // Only rows currently laid out as children of the list can be reached this way.
        return (EditText) rows.getChildAt(i).findViewById(R.id.et_idcard);
    }

    int band(String url) throws Exception {
        // Downloads the picture, checks that it is 1080 wide, and returns its height.
        try (InputStream in = new URL(url).openStream()) {
            Bitmap b = BitmapFactory.decodeStream(in);
            assertEquals(1080, b.getWidth());
            return b.getHeight();
        }
    }

    @Test
    public void refreshRestoresOrderAndOtherPushes() throws Exception {
        online();
        String id = orderid(server.placeOrder(PHONE, "李游", "13900000002", 30.02, 120.03));
        // before the tourist has a fix: nothing to approach yet
        server.order(id).user.latitude = "";
        click(R.id.image_update);
        tick(2000);
        server.order(id).user.latitude = "30.02";
        click(R.id.image_update);
        // Once the tourist has a position, a refresh restores the order, its panels and the
        // marker, and switches from the idle task to the 2 s task.
        assertEquals(id, Constant.ORDERID);
        assertEquals(View.VISIBLE, shown(R.id.ll_tourist_head));
        assertEquals(View.VISIBLE, shown(R.id.rl_start_trip));
        assertEquals(30.02, ((Marker) map().getOverlays().get(0)).getPosition().latitude, 1e-9);
        assertTrue(stopped(0));
        assertEquals(2000L, (long) timer.periods.get(1));

        push("userlocationupdate", server.moveTourist(id, 30.04, 120.05));
        assertEquals(30.04, ((Marker) map().getOverlays().get(0)).getPosition().latitude, 1e-9);
        // A location push with an empty latitude is ignored, and the marker stays where it was.
        push("userlocationupdate", "{\"orderid\":\"" + id + "\",\"latitude\":\"\"}");
        assertEquals(30.04, ((Marker) map().getOverlays().get(0)).getPosition().latitude, 1e-9);
        // far away: the geohashes share no character, each time
        for (int i = 0; i < 7; i++) {
            push("userlocationupdate", server.moveTourist(id, -30, -60));
        }
        tick(2000);
        push("paysuccess", "{\"orderid\":\"" + id + "\",\"amount\":100}");
        // The paysuccess push shows a toast, and an unknown type shows its own toast.
        assertEquals("收到付款", toast());
        push("other", "{}");
        assertEquals("push类型不对", toast());
        // Every task scheduled so far has to be stopped by the tourist's cancel, and the idle task
        // that restarts lands at this index.
        int tasks = timer.tasks.size();
        push("usercancelorder", server.cancelByTourist(id));
        assertEquals("游客取消订单", toast());
        assertNull(Constant.ORDERID);
        assertNull(Constant.touristBean);
        assertTrue(map().getOverlays().isEmpty());
        assertEquals(View.GONE, shown(R.id.ll_tourist_head));
        assertEquals(View.GONE, shown(R.id.rl_start_trip));
        for (int i = 0; i < tasks; i++) {
            assertTrue(stopped(i));
        }
        // idle reporting (task1) starts again
        assertEquals(10000L, (long) timer.periods.get(tasks));
        fix(30.1, 120.1);
        tick(10000);
        assertEquals("30.1", guide.latitude);

        State.Order o = server.order(orderid(server.placeOrder(PHONE, "王游", "13900000003", 30.02, 120.03)));
        o.status = State.ON_TRIP;
        // An order already on its trip, started 90 minutes ago with 2 insured people.
        o.starttime = System.currentTimeMillis() - 5400000;
        o.payinfo.safetycnt = 2;
        click(R.id.image_update);
        assertEquals(View.VISIBLE, shown(R.id.ll_tripCalculate));
        assertEquals(View.VISIBLE, shown(R.id.rl_end_trip));
        assertEquals("王游", text(R.id.tv_user_name));
        assertEquals("1.5", text(R.id.tv_tripTime));
        // 1.5 h × 100.0 + 2 × 5.0 = 160.0.
        assertEquals("160.0", text(R.id.tv_tripMoney));
        tick(360000);
        // One 6-minute tick adds 0.1 h.
        assertEquals("1.6", text(R.id.tv_tripTime));
        // The refresh schedules the 10 s report task just before the 6-minute billing task.
        assertEquals(10000L, (long) timer.periods.get(timer.periods.size() - 2));
    }

    static String orderid(String push) {
        // Reads the orderid field from a push's JSON content.
        return JsonParser.parseString(push).getAsJsonObject().get("orderid").getAsString();
    }

    @Test
    public void newMessageDotAndVersionCheck() throws Exception {
        server.addMessage("通知", "新功能", "http://127.0.0.1/msg");
        // Client version 2 with the flag 0, and a package whose content is not a real apk.
        server.publishClientVersion(2, "修复问题", 0, "not an apk".getBytes());
        open();
        assertEquals(View.VISIBLE, shown(R.id.icon_newmsg));
        click(R.id.ll_message);
        // Opening the message centre hides the new-message dot.
        assertEquals(View.GONE, shown(R.id.icon_newmsg));
        assertEquals(MessageCenterActivity.class.getName(), Screens.nextStarted());
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复问题", shadowOf(a).getMessage().toString());
        a.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(a.isShowing());
        // Declining the version 2 update closes the dialog and leaves the main screen open.
        assertFalse(main.isFinishing());

        // Logs in again, which builds a new MainActivity that shows the version dialog again.
        open();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "下载失败".equals(toast()));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // Accepting downloads the package: the progress reaches 100, the dialog closes, the
        // failure toast shows and no apk is left in the update folder.
        assertFalse(new File(FileUtil.getRootStorePath(app) + "/update/" + app.getPackageName() + "2.apk").exists());

        // Version 3 comes with the flag 1, and declining it shows a toast and finishes the main
        // screen.
        server.publishClientVersion(3, "必须升级", 1, "not an apk".getBytes());
        open();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("版本更新较大，需要升级才能使用", toast());
        assertTrue(main.isFinishing());

        // a forced update whose package is gone from the server exits too
        open();
        Field dir = GuideServer.class.getDeclaredField("dir");
        dir.setAccessible(true);
        for (File f : ((File) dir.get(server)).listFiles()) {
            f.delete();
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the forced update then still finishes the screen and closes the progress
        // dialog.
        waitFor(main::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsAndTheGoneScreenRunsNothing() throws Exception {
        online();
        // The same ACTION_DOWN back event is reused for all three presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出!", toast());
        // A real sleep: the second press comes 2.1 s after the first, outside the two seconds, so
        // it only shows the toast again.
        Thread.sleep(2100);
        main.dispatchKeyEvent(back);
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        main.dispatchKeyEvent(back);
        // The third press comes within two seconds of the second and finishes the screen.
        assertTrue(main.isFinishing());
        // Destroying the activity cancels the timer and clears the static mainActivity.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        assertTrue(timer.cancelled);
        assertNull(MainActivity.mainActivity);
        // A new-order push after destroy must run without an exception.
        push("neworder", server.placeOrder(PHONE, "李游", "13900000002", 30.02, 120.03));
    }
}
