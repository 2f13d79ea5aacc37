/*
 * Drives the reviewer console in Robolectric against a server from StandIn.start(), started anew
 * for each test, and checks both what the rows show and what the server's store then holds. Each
 * test logs a user in by opening a session in that store and giving the same token and secret to
 * MyApplication. It then walks the screens by taking the Intent that the previous activity started
 * and building the named activity with it. Every wait goes through StandIn.idleUntil with a
 * condition, and after a store change that condition is usually joined with StandIn.answered().
 * tearDown empties the token before the server stops, because the user outlives the test.
 */
package com.cyrofen.cams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.main.home.MyFragment;
import com.cyrofen.cams.main.my.gov.MyGovAssessListActivity;
import com.cyrofen.cams.main.my.place.MyPlaceAssessListActivity;
import com.cyrofen.cams.main.work.WorkHomeActivity;
import com.cyrofen.cams.main.work.WorkPlaceAssessListActivity;
import com.cyrofen.cams.main.work.WorkPlaceAssessListReviewActivity;
import com.cyrofen.cams.main.work.WorkPlacesActivity;
import com.cyrofen.cams.network.NetworkService;
import com.google.gson.JsonObject;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The reviewer console against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WorkTest {
    /**
     * logIn gives this one value both to the store's openSession and to the user's "secret", so
     * the session and the app hold the same secret.
     */
    private static final String SECRET = "0123456789abcdef0123456789abcdef";
    /**
     * The roles are one comma-separated string, in the form the user JSON carries them. "level_20"
     * alone, as in onlyAReviewerReachesTheConsole, leaves the console row hidden.
     */
    private static final String REVIEWER = "level_20,level_40,admin";
    /**
     * setUp creates a new one for each test. Tests read its store() and also edit it directly, for
     * example by adding a100 or by counting pending assessments.
     */
    private StandInServer server;
    /**
     * myWorkRow sets this, and the first test passes it to next() as the activity that starts the
     * console home.
     */
    private MainPagerActivity main;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        // Logged off as the app does it (the users table outlives the test), so later tests start anonymous.
        MyApplication.getInstance().setUser(MyApplication.getInstance().getUser_2().getUserId(), new JSONObject().put("token", ""));
        StandIn.stop(server);
    }

    /**
     * Opens a session for userId in the store and installs the whole user record, with the
     * returned token and the same userId as name and nickname. Calling it again mid-test switches
     * users, so the first test does this before it builds the author's lists.
     */
    private void logIn(String userId, String roles) throws Exception {
        String token = server.store().openSession(userId, SECRET);
        MyApplication.getInstance().setUser(new JSONObject().put("userId", userId).put("userName", userId).put("nickName", userId)
                .put("roles", roles).put("token", token).put("secret", SECRET));
    }

    /**
     * The store row whose "id" matches. The tests expect null once the app has deleted it, as
     * after the delete confirmation.
     */
    private JsonObject assessment(String id) {
        return server.store().find("assessments", "id", id);
    }

    /**
     * Waits until from has queued an activity start. getNextStartedActivity removes that start
     * from the queue, so a later call sees only newer starts. The target is then built through
     * setup() with the same Intent, so its extras arrive.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) throws InterruptedException {
        StandIn.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Builds the main pager. The always-true condition hands control to StandIn.idleUntil only
     * once before the fragments are searched. Throws if no MyFragment is attached.
     */
    private TextView myWorkRow() throws InterruptedException {
        main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        StandIn.idleUntil(() -> true);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MyFragment) return f.getView().findViewById(R.id.my_work_tv);
        throw new AssertionError("no my tab");
    }

    /** Row `position` of the list once its first page is in. */
    private static View row(RecyclerView rv, int position) throws InterruptedException {
        // The adapter's last item is a footer, so position p needs more than p+1 items. For
        // example, row 0 waits for 2 items, one real row and the footer. It then scrolls and waits
        // for a bound holder, because an off-screen row has none.
        StandIn.idleUntil(() -> rv.getAdapter().getItemCount() > position + 1);
        rv.scrollToPosition(position);
        StandIn.idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row of the assessment with these contents. */
    private static View rowOf(RecyclerView rv, String contents) throws InterruptedException {
        StandIn.idleUntil(() -> rv.getAdapter().getItemCount() > 1);
        // Stops before the last index so the footer is never read as a row. A match calls row()
        // again and gets the same holder, and a missing text throws, so a bare rowOf call acts as
        // a presence assertion.
        for (int i = 0; i < rv.getAdapter().getItemCount() - 1; i++)
            if (text(row(rv, i), R.id.item_content_tv).equals(contents)) return row(rv, i);
        throw new AssertionError("no row " + contents);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The first entry under the header of a row's message or history block. */
    private static String firstEntry(View row, int block) {
        // Reads index 1 inside the block's first child group, which the comment above calls the
        // first entry under the header. If these blocks change shape, this cast chain fails with a
        // ClassCastException or NullPointerException.
        return ((TextView) ((ViewGroup) ((ViewGroup) row.findViewById(block)).getChildAt(0)).getChildAt(1)).getText().toString();
    }

    private static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : d.findViewById(android.R.id.message);
        // Gives null while no dialog exists, while the latest dialog has no android.R.id.message
        // view, or while it is not showing, so waits on alert() != null end only when a message
        // dialog is up.
        return message == null || !d.isShowing() ? null : message.getText().toString();
    }

    /** Sends the row with these contents back with `message` through the comment dialog. */
    private static View sendBack(Activity list, RecyclerView rv, String contents, String message) throws InterruptedException {
        rowOf(rv, contents).findViewById(R.id.back_btn).performClick();
        // The comment dialog is found by its fragment tag "commentFragment", so the test waits for
        // that tag before it reads the dialog's view.
        StandIn.idleUntil(() -> ((AppCompatActivity) list).getSupportFragmentManager().findFragmentByTag("commentFragment") != null);
        View dialog = ((DialogFragment) ((AppCompatActivity) list).getSupportFragmentManager().findFragmentByTag("commentFragment")).getView();
        // Submit starts disabled while the message is empty. A single space is enough to enable
        // it, and aBlankSendBackCommentIsRefused relies on that.
        assertFalse(dialog.findViewById(R.id.submit_btn).isEnabled());
        ((TextView) dialog.findViewById(R.id.message_et)).setText(message);
        dialog.findViewById(R.id.submit_btn).performClick();
        // The dialog view is returned so a caller can check that it is still shown after a
        // refusal.
        return dialog;
    }

    private JSONObject post(String path, String id) throws Exception {
        // A one-element array lets the anonymous callback hand its response back to this method.
        JSONObject[] answer = new JSONObject[1];
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        // path serves both as the URL suffix and as the third argument, and the body is just
        // {"id": id}.
        NetworkService.httpPostJsonObjectRequest(MyApplication.getInstance(), server.baseUrl() + path, path, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void onError(VolleyError error, ResponseError respError) {
            }
        });
        // onError records nothing, so a failing request leaves answer[0] null and this condition
        // unmet.
        StandIn.idleUntil(() -> answer[0] != null);
        return answer[0].getJSONObject("data");
    }

    @Test
    public void reviewerPassesOneAndSendsAnotherBack() throws Exception {
        logIn("u1002", REVIEWER);
        TextView work = myWorkRow();
        assertEquals(View.VISIBLE, work.getVisibility());
        work.performClick();
        WorkHomeActivity home = next(main, WorkHomeActivity.class);
        // Counted from the store before the home screen's request is answered. For example, 3
        // assessments with status 0 expect "待审3条".
        String pending = "待审" + server.store().stream("assessments").filter(a -> a.get("status").getAsInt() == 0).count() + "条";
        // The home counter fills in asynchronously, so the text is awaited before it is asserted.
        StandIn.idleUntil(() -> text(home.getWindow().getDecorView(), R.id.assess_value_tv).equals(pending));
        assertEquals(pending, text(home.getWindow().getDecorView(), R.id.assess_value_tv));
        home.findViewById(R.id.assess_value_tv).performClick();
        WorkPlaceAssessListReviewActivity queue = next(home, WorkPlaceAssessListReviewActivity.class);
        RecyclerView rv = queue.findViewById(R.id.list_rv);

        // An admin's queue holds the pending assessments and the archived ones (a104).
        rowOf(rv, "街道广场舞比赛");
        // Pass moves a103 to status 1, and the row then shows "已通过" without the list being
        // reopened.
        rowOf(rv, "排练室启用").findViewById(R.id.pass_btn).performClick();
        StandIn.idleUntil(() -> assessment("a103").get("status").getAsInt() == 1 && StandIn.answered());
        assertEquals("已通过", text(rowOf(rv, "排练室启用"), R.id.item_passStatus_tv));

        // Send back moves a105 to status 2, and the row shows "已退回" with the reason as its first
        // message entry.
        sendBack(queue, rv, "文化活动月报道", "请补充视频说明");
        StandIn.idleUntil(() -> assessment("a105").get("status").getAsInt() == 2 && StandIn.answered());
        View sent = rowOf(rv, "文化活动月报道");
        assertEquals("已退回", text(sent, R.id.item_passStatus_tv));
        assertTrue(firstEntry(sent, R.id.message_layout).contains("请补充视频说明"));

        // The author's lists show both outcomes.
        logIn("u1001", "level_20");
        Activity place = Robolectric.buildActivity(MyPlaceAssessListActivity.class, new Intent().putExtra("placeId", "p1")).setup().get();
        assertEquals("已通过", text(rowOf(place.findViewById(R.id.list_rv), "排练室启用"), R.id.item_passStatus_tv));
        Activity gov = Robolectric.buildActivity(MyGovAssessListActivity.class, new Intent().putExtra("govId", "g1")).setup().get();
        View back = rowOf(gov.findViewById(R.id.list_rv), "文化活动月报道");
        assertEquals("已退回", text(back, R.id.item_passStatus_tv));
        assertTrue(text(back, R.id.item_message_tv).contains("请补充视频说明"));
    }

    /**
     * Covers the place-by-place review path: history of earlier assessments in the same category,
     * marking as news, the place's public news, and deleting.
     */
    @Test
    public void placeAssessmentsHistoryNewsAndDelete() throws Exception {
        logIn("u1002", REVIEWER);
        // deepCopy keeps the edits below off a101's own stored object. a100 keeps a101's other
        // fields, including its category, and is put straight into the store, not sent through the
        // app.
        JsonObject older = assessment("a101").deepCopy();
        older.addProperty("id", "a100");
        older.addProperty("contents", "元宵灯会");
        older.addProperty("created", 1730000000000L);
        server.store().list("assessments").add(older);
        WorkHomeActivity home = Robolectric.buildActivity(WorkHomeActivity.class).setup().get();
        home.findViewById(R.id.place_item_layout).performClick();
        WorkPlacesActivity places = next(home, WorkPlacesActivity.class);
        StandIn.idleUntil(() -> ((ViewPager) places.findViewById(R.id.view_pager)).getAdapter() != null);
        // The pager's adapter is set asynchronously, so it is awaited first. Page 0 holds the
        // first place list.
        RecyclerView placeList = ((ViewPager) places.findViewById(R.id.view_pager)).getChildAt(0).findViewById(R.id.list_rv);
        View first = row(placeList, 0);
        assertEquals("文化站一", text(first, R.id.place_name));
        assertEquals("总分：16.0", text(first, R.id.place_assess_total_status));
        first.performClick();
        WorkPlaceAssessListActivity list = next(places, WorkPlaceAssessListActivity.class);
        RecyclerView rv = list.findViewById(R.id.list_rv);

        // a101 has one earlier assessment of its category, a100.
        View a101 = rowOf(rv, "春节文艺汇演");
        // The button counts the earlier assessments of the same category, here one, a100.
        assertEquals("分类历史(1)", text(a101, R.id.same_btn));
        a101.findViewById(R.id.same_btn).performClick();
        // Clicking loads the history into similar_layout asynchronously, and the row is looked up
        // again before its first entry is read.
        StandIn.idleUntil(() -> ((ViewGroup) a101.findViewById(R.id.similar_layout)).getChildCount() > 0);
        assertTrue(firstEntry(rowOf(rv, "春节文艺汇演"), R.id.similar_layout).contains("元宵灯会"));

        // Marked as news and passed, it is the place's news.
        rowOf(rv, "排练室启用").findViewById(R.id.set_news_btn).performClick();
        StandIn.idleUntil(() -> assessment("a103").get("isNews").getAsBoolean() && StandIn.answered());
        View marked = rowOf(rv, "排练室启用");
        assertEquals("关闭展示", text(marked, R.id.set_news_btn));
        assertEquals(View.VISIBLE, marked.findViewById(R.id.item_mark_news_tv).getVisibility());
        assertEquals("将公开", text(marked, R.id.item_mark_news_tv));
        rowOf(rv, "排练室启用").findViewById(R.id.pass_btn).performClick();
        StandIn.idleUntil(() -> assessment("a103").get("status").getAsInt() == 1 && StandIn.answered());
        // Only after a103 is both news and passed does a direct POST for place p1 return it. The
        // check is a substring match on the JSON text of "data".
        assertTrue(post("/api/place/place-home-news", "p1").toString().contains("\"id\":\"a103\""));

        rowOf(rv, "元宵灯会").findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idleUntil(() -> assessment("a100") == null && StandIn.answered());
        assertEquals(null, assessment("a100"));
        // Before the delete the list held a100 to a103 and the footer, 5 items, so removing a100
        // leaves 4.
        assertEquals(4, rv.getAdapter().getItemCount()); // a103, a102, a101 and the footer
    }

    /**
     * A user without reviewer roles sees the console row hidden. Building the console screen
     * directly brings the refusal dialog "您没有审核权限".
     */
    @Test
    public void onlyAReviewerReachesTheConsole() throws Exception {
        logIn("u1001", "level_20");
        assertEquals(View.GONE, myWorkRow().getVisibility());
        // A menu may still open a console screen by name: the server refuses it.
        Robolectric.buildActivity(WorkPlacesActivity.class).setup();
        StandIn.idleUntil(() -> alert() != null);
        assertEquals("您没有审核权限", alert());
    }

    @Test
    public void aBlankSendBackCommentIsRefused() throws Exception {
        // The queue is opened directly with status {0}, so only pending assessments are listed. A
        // one-space reason brings "退回原因必需填写", a105 stays at 0 and the dialog stays open.
        logIn("u1002", REVIEWER);
        WorkPlaceAssessListReviewActivity queue = Robolectric.buildActivity(WorkPlaceAssessListReviewActivity.class,
                new Intent().putExtra("status", new int[]{0})).setup().get();
        View dialog = sendBack(queue, queue.findViewById(R.id.list_rv), "文化活动月报道", " ");
        StandIn.idleUntil(() -> alert() != null);
        assertEquals("退回原因必需填写", alert());
        assertEquals(0, assessment("a105").get("status").getAsInt());
        assertTrue(dialog.isShown());
    }
}
