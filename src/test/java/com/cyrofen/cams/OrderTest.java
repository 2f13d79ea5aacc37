package com.cyrofen.cams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.cyrofen.cams.helper.MyNetworkSingleton;
import com.cyrofen.cams.model.GUserModel;
import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Venue bookings, their review by the place's manager, asset orders and votes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class OrderTest {
    private StandInServer server;
    private final AtomicInteger answered = new AtomicInteger();
    private final RequestQueue.RequestFinishedListener<Object> counter = request -> answered.incrementAndGet();

    @Before
    public void setUp() {
        server = StandIn.start();
        queue().addRequestFinishedListener(counter);
    }

    @After
    public void tearDown() {
        queue().removeRequestFinishedListener(counter);
        StandIn.stop(server);
    }

    /** From the my tab, book a venue for a chosen time; it shows in my bookings, waiting for review. */
    @Test
    public void bookVenueFromMyTab() throws Exception {
        loginAs("u1002");
        MainPagerActivity main = show(MainPagerActivity.class, null);
        main.findViewById(R.id.my_order_tv).performClick();
        PlaceOrderHomeActivity home = start(main, PlaceOrderHomeActivity.class);
        StandIn.idleUntil(() -> withText(home, "新春联欢会") != null);

        home.findViewById(R.id.add_fab).performClick();
        ShadowActivity.IntentForResult post = shadowOf(home).getNextStartedActivityForResult();
        PlaceOrderPostActivity form = show(PlaceOrderPostActivity.class, post.intent);
        fill(form, "读书会");
        book(form, 10, 12);
        StandIn.idleUntil(form::isFinishing);

        shadowOf(home).receiveResult(post.intent, Activity.RESULT_OK, null);
        StandIn.idleUntil(() -> withText(home, "读书会") != null);
        assertEquals(0, booking("读书会").get("status").getAsInt());
    }

    /** Booking rules: the end must come after the start, and a taken time of the same room is refused. */
    @Test
    public void reversedOrTakenTimeIsRefused() throws Exception {
        loginAs("u1002");
        PlaceOrderPostActivity form = show(PlaceOrderPostActivity.class, null);
        fill(form, "读书会");
        answered(() -> book(form, 12, 10));
        assertFalse(form.isFinishing());
        assertNull(booking("读书会"));
        answered(() -> book(form, 10, 12));
        assertNotNull(booking("读书会"));

        PlaceOrderPostActivity second = show(PlaceOrderPostActivity.class, null);
        fill(second, "合唱排练");
        answered(() -> book(second, 11, 13));
        assertFalse(second.isFinishing());
        assertNull(booking("合唱排练"));
    }

    /** The manager of the place passes a booking made for it. */
    @Test
    public void placeManagerPassesBooking() throws Exception {
        loginAs("u1001");
        MyPlaceOrderListActivity list = placeBookings();
        list.findViewById(R.id.pass_btn).performClick();
        StandIn.idleUntil(() -> !list.findViewById(R.id.pass_btn).isEnabled());
        assertEquals(1, booking("新春联欢会").get("status").getAsInt());
    }

    /** A booking rejected with a reason shows that reason in the booker's list; tapping the footer row does nothing. */
    @Test
    public void rejectedBookingShowsReasonToBooker() throws Exception {
        loginAs("u1001");
        reject(placeBookings(), "礼堂维修");
        StandIn.idleUntil(() -> booking("新春联欢会").get("status").getAsInt() == 2);

        loginAs("u1002");
        PlaceOrderHomeActivity home = show(PlaceOrderHomeActivity.class, null);
        StandIn.idleUntil(() -> withText(home, "礼堂维修") != null);
        ViewGroup rows = home.findViewById(R.id.list_rv);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Only the manager of the booking's place may review it; anyone else gets the server's refusal. */
    @Test
    public void onlyThePlaceManagerReviews() throws Exception {
        loginAs("u1001");
        MyPlaceOrderListActivity list = placeBookings();
        loginAs("u1002");
        reject(list, "不同意");
        StandIn.idleUntil(() -> alertMessage().contains("只有本阵地的管理员"));
        assertEquals(0, booking("新春联欢会").get("status").getAsInt());
    }

    /** A place orders an asset for a chosen time; the issue then offers "我的订单", which lists the order. */
    @Test
    public void orderAssetForMyPlace() throws Exception {
        loginAs("u1001");
        RuntimeEnvironment.getApplication().getSharedPreferences("BasePreferences", Context.MODE_PRIVATE).edit()
                .putString("placeId", "p1").putString("placeName", "文化站一").commit();
        AssetActivity assets = show(AssetActivity.class, null);
        StandIn.idleUntil(() -> withText(assets, "立即预约") != null);
        withText(assets, "立即预约").performClick();
        ShadowActivity.IntentForResult post = shadowOf(assets).getNextStartedActivityForResult();
        AssetIssueOrderPostActivity form = show(AssetIssueOrderPostActivity.class, post.intent);
        StandIn.idleUntil(() -> form.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        pickTime(form.findViewById(R.id.order_start_date_value_tv), 10);
        pickTime(form.findViewById(R.id.order_end_date_value_tv), 12);
        ((EditText) form.findViewById(R.id.order_reason_value_et)).setText("村里办庙会");
        form.findViewById(R.id.send_btn).performClick();
        StandIn.idleUntil(() -> alertMessage().equals("数据提交成功！"));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        shadowOf(assets).receiveResult(post.intent, Activity.RESULT_OK, null);
        StandIn.idleUntil(() -> withText(assets, "我的订单") != null);
        withText(assets, "我的订单").performClick();
        MyAssetIssueOrderListActivity mine = start(assets, MyAssetIssueOrderListActivity.class);
        StandIn.idleUntil(() -> withText(mine, "村里办庙会") != null);
    }

    /** Votes: from an issue's order records a vote counts once per user; a second one is refused. */
    @Test
    public void voteCountsOncePerUser() throws Exception {
        loginAs("u1002");
        AssetActivity assets = show(AssetActivity.class, null);
        StandIn.idleUntil(() -> withText(assets, "抢单记录(1)") != null);
        withText(assets, "抢单记录(1)").performClick();
        AssetIssueOrderListActivity orders = start(assets, AssetIssueOrderListActivity.class);
        StandIn.idleUntil(() -> orders.findViewById(R.id.order_vote_layout) != null);

        orders.findViewById(R.id.order_vote_layout).performClick();
        StandIn.idleUntil(() -> withText(orders, "100.00%  1票") != null);
        orders.findViewById(R.id.order_vote_layout).performClick();
        StandIn.idleUntil(() -> alertMessage().equals("您已经投过票了"));
        assertEquals(1, server.store().list("assetVotes").size());
    }

    private static RequestQueue queue() {
        return MyNetworkSingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
    }

    /** Logs the user in with a new session of the stand-in server. */
    private void loginAs(String userId) {
        GUserModel user = MyApplication.getInstance().getUser_2();
        user.setUserId(userId);
        user.setSecret("secret");
        user.setToken(server.store().openSession(userId, "secret"));
    }

    private interface Action {
        void run() throws Exception;
    }

    /** Runs the action, then idles until the request it sent has been answered. */
    private void answered(Action action) throws Exception {
        int before = answered.get();
        action.run();
        StandIn.idleUntil(() -> answered.get() > before);
    }

    private JsonObject booking(String contents) {
        return server.store().find("placeOrders", "contents", contents);
    }

    /**
     * Builds and shows the screen while the stand-in holds its answers (it answers under the store's lock), so they
     * arrive after the first layout, as on a device, where the network is slower than the first frame.
     */
    private <T extends Activity> T show(Class<T> type, Intent intent) {
        synchronized (server.store()) {
            return Robolectric.buildActivity(type, intent).setup().get();
        }
    }

    /** The activity `from` started last, built and shown. */
    private <T extends Activity> T start(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return show(type, intent);
    }

    /** Bookings of 文化站一, as MyPlaceActivity's 预约 row opens them, once the list has come. */
    private MyPlaceOrderListActivity placeBookings() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPlaceOrderListActivity.class)
                .putExtra("placeId", "p1").putExtra("placeName", "文化站一");
        MyPlaceOrderListActivity list = show(MyPlaceOrderListActivity.class, intent);
        StandIn.idleUntil(() -> withText(list, "新春联欢会") != null);
        return list;
    }

    private static void reject(MyPlaceOrderListActivity list, String reason) {
        list.findViewById(R.id.not_pass_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View box = list.getSupportFragmentManager().findFragmentByTag("commentFragment").getView();
        ((EditText) box.findViewById(R.id.message_et)).setText(reason);
        box.findViewById(R.id.submit_btn).performClick();
    }

    /** Fills the booking form: texts, then the first place and room the pickers offer (the place list may still be loading). */
    private static void fill(PlaceOrderPostActivity form, String contents) throws Exception {
        ((EditText) form.findViewById(R.id.order_name_et)).setText("第一街道");
        ((EditText) form.findViewById(R.id.order_contact_et)).setText("李四");
        ((EditText) form.findViewById(R.id.order_contact_phone_et)).setText("13800000002");
        ((EditText) form.findViewById(R.id.order_contents_et)).setText(contents);
        for (int field : new int[]{R.id.order_place_et, R.id.order_room_et}) {
            Dialog before = ShadowDialog.getLatestDialog();
            StandIn.idleUntil(() -> {
                form.findViewById(field).performClick();
                return ShadowDialog.getLatestDialog() != before;
            });
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        }
    }

    /** Picks today from startHour to endHour o'clock and sends the form. */
    private static void book(PlaceOrderPostActivity form, int startHour, int endHour) {
        pickTime(form.findViewById(R.id.order_prep_start_date_et), startHour);
        pickTime(form.findViewById(R.id.order_prep_end_date_et), endHour);
        form.findViewById(R.id.send_btn).performClick();
    }

    /** Opens the date picker of the field, turns its wheels to hour:00 of the day it shows, and confirms. */
    private static void pickTime(View field, int hour) {
        field.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker hours = picker.findViewById(R.id.hour_pv), minutes = picker.findViewById(R.id.minute_pv);
        hours.setValue(hour);
        minutes.setValue(0);
        shadowOf(minutes).getOnValueChangeListener().onValueChange(minutes, 0, 0);
        picker.findViewById(R.id.confirm_tv).performClick();
    }

    private static String alertMessage() {
        TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The first shown view whose text contains `text`, or null. */
    private static View withText(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
