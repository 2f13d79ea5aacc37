/*
 * Drives the assessment screens end to end under Robolectric against a local server started fresh
 * for each test, whose store the tests seed directly and read back to check what the screens sent.
 * setUp logs user u1001 in by opening a session in that store and grants camera and storage
 * permissions; tearDown stops the server. Helpers start activities from captured intents, lay out
 * list_rv at a fixed size so its rows exist as child views, flatten each row to its visible text,
 * and hand results back from pickers and select screens by hand. Tests wait on conditions through
 * StandIn.idleUntil rather than asserting straight after a click.
 */
package com.cyrofen.cams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyrofen.cams.main.home.MyFragment;
import com.cyrofen.cams.main.home.WeMediaFragment;
import com.cyrofen.cams.main.my.gov.MyGovAssessListActivity;
import com.cyrofen.cams.main.my.place.MyPlaceAssessListActivity;
import com.cyrofen.cams.main.my.place.MyPlaceAssessPostActivity;
import com.cyrofen.cams.main.my.place.viewmodels.MyPlaceAssessListViewModel;
import com.cyrofen.cams.model.GConfigModel;
import com.cyrofen.cams.model.GUserModel;
import com.google.gson.JsonObject;
import com.tencent.liteav.demo.videoediter.TCVideoPreprocessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssessTest.PacedSleep.class)
public class AssessTest {
    /**
     * Used both to open the server session and as the user's own secret, so the token and the
     * secret the app holds belong together.
     */
    private static final String SECRET = "0123456789abcdef0123456789abcdef";
    /**
     * Replaced in every setUp and stopped in tearDown, so no test sees another test's store
     * changes.
     */
    private StandInServer server;

    /** SystemClock.sleep off the main thread also waits, so the post screens' progress thread paces itself as on a device. */
    @Implements(SystemClock.class)
    public static class PacedSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                // A real sleep on the main thread would block the thread that runs the looper, so
                // only background threads actually wait.
                if (Looper.myLooper() != Looper.getMainLooper()) Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the calling thread can still see it; the clock
                // below is advanced anyway.
                Thread.currentThread().interrupt();
            }
            // Every sleep moves the paused clock forward by millis, on any thread, so SystemClock
            // readings advance as they would on a device.
            ShadowPausedSystemClock.sleep(millis);
        }
    }

    @Before
    public void setUp() {
        // The server has to be running before the session is opened, because the token comes from
        // its store.
        server = StandIn.start();
        // The application's user is changed in place, so every screen started later sends this id,
        // token and secret.
        GUserModel user = MyApplication.getInstance().getUser_2();
        user.setUserId("u1001");
        user.setToken(server.store().openSession("u1001", SECRET));
        user.setSecret(SECRET);
        // Granted up front so the screens' permission checks find both permissions already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    private static Activity placeList() throws Exception {
        Activity list = start(new Intent(RuntimeEnvironment.getApplication(), MyPlaceAssessListActivity.class).putExtra("placeId", "p1"));
        // More than three rows means at least three assessments plus the footer row.
        StandIn.idleUntil(() -> rows(list).size() > 3);
        return list;
    }

    /** The screen's (an Activity's or a Dialog's) list_rv, laid out. */
    private static RecyclerView list(Object screen) {
        // Anything that is not an Activity is cast to Dialog, so other screen types fail with a
        // ClassCastException.
        RecyclerView list = (RecyclerView) (screen instanceof Activity ? ((Activity) screen).findViewById(R.id.list_rv)
                : ((Dialog) screen).findViewById(R.id.list_rv));
        // RecyclerView only creates child views for rows it has laid out, so without this measure
        // and layout getChildCount stays 0; the 9000 pixel height keeps every row of these tests
        // on screen at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 9000);
        return list;
    }

    /** The visible texts of each row of the screen's list (the last row of a list screen is its footer). */
    private static List<String> rows(Object screen) {
        RecyclerView list = list(screen);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)).trim());
        return rows;
    }

    private static String texts(View view) {
        // A hidden or gone view adds nothing, and neither do any of its children.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Each TextView adds its text plus one space in child order, so a row with texts A and B
        // reads "A B " and the contains checks depend on that order.
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder s = new StringBuilder();
        // Views that are neither TextView nor ViewGroup stop the loop at once and add an empty
        // string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) s.append(texts(((ViewGroup) view).getChildAt(i)));
        return s.toString();
    }

    private static View row(Object screen, int i) {
        // The child index equals the adapter position only because the list is never scrolled and
        // every row fits the laid-out height.
        return list(screen).getChildAt(i);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String alertMessage() {
        // Reads the message view of the most recently shown dialog; it fails if no dialog has been
        // shown yet.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void confirm() throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition already holds, so the wait ends as soon as idleUntil first checks it.
        StandIn.idleUntil(() -> true);
    }

    /** Waits out a post: its progress bar runs for some seconds before the screen closes. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to three idleUntil rounds and stops early once done holds; it never fails by
        // itself, so the assertion after it reports a post that did not finish.
        for (int i = 0; i < 3 && !done.getAsBoolean(); i++) StandIn.idleUntil(done);
    }

    private static View myTab() {
        return tab(MyFragment.class);
    }

    private static View tab(Class<? extends Fragment> kind) {
        // Builds a new MainPagerActivity on every call and returns the view of the first attached
        // fragment of the given kind, or null when none is attached.
        MainPagerActivity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (kind.isInstance(f)) return f.getView();
        return null;
    }

    /** Picks a category under the chosen domain on the select screen and hands it back to the post screen. */
    private static void pickCategory(Activity post, int row) throws Exception {
        post.findViewById(R.id.select_cat_tv).performClick();
        Intent asked = shadowOf(post).getNextStartedActivity();
        Activity select = start(asked);
        // Waits for exactly two rows, so the chosen domain must offer exactly one category plus
        // the footer.
        StandIn.idleUntil(() -> rows(select).size() == 2);
        row(select, row).performClick();
        select.findViewById(R.id.send_btn).performClick();
        // Robolectric does not pass the select screen's result back by itself, so it is handed to
        // the post screen here under the intent that asked for it.
        shadowOf(post).receiveResult(asked, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    private static Uri photo(String name) {
        // The path sits under the app's file provider authority, and the resolver below answers
        // for exactly this Uri.
        Uri uri = Uri.parse("content://com.cyrofen.cams.provider/external_files/Pictures/" + name);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    /** Taps an add cell of the media grid (photos first, then video) and answers the picker with the given files. */
    private static void pickMedia(Activity post, int addCell, List<Uri> uris, List<String> paths) {
        row(post, addCell).findViewById(R.id.add_ib).performClick();
        // The picker is never shown; its answer is built by hand with the selection extras, and
        // paths may be left empty for photos.
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("extra_result_selection", new ArrayList<>(uris))
                .putStringArrayListExtra("extra_result_selection_path", new ArrayList<>(paths)));
    }

    @Test
    public void myTabOpensMyPlaceHomeAndItsAssessmentList() throws Exception {
        // A like by another user on one of the place's news items, which the place home is
        // expected to show as a count of one.
        server.store().list("likes").add(Store.json("topicType", 1, "topicId", "a-p1-news2", "userId", "u1002"));
        View my = myTab();
        StandIn.idleUntil(() -> my.findViewById(R.id.my_place_tv).getVisibility() == View.VISIBLE);
        my.findViewById(R.id.my_place_tv).performClick();
        // The My tab's context is the MainPagerActivity that started the place home.
        Activity place = start(shadowOf((Activity) my.getContext()).getNextStartedActivity());
        StandIn.idleUntil(() -> text(place, R.id.assess_value_tv).length() > 0);
        assertEquals("文化站一", text(place, R.id.name_tv));
        assertEquals("上报3条，通过1条", text(place, R.id.assess_value_tv));
        // The news and hots texts are joined with one space to match a single expected string.
        assertEquals("2条 赞许1，评论0", text(place, R.id.news_value_tv) + " " + text(place, R.id.hots_value_tv));

        place.findViewById(R.id.comment_item_layout).performClick();
        Activity list = start(shadowOf(place).getNextStartedActivity());
        // Four rows means three assessments plus the footer.
        StandIn.idleUntil(() -> rows(list).size() == 4);
        assertTrue(rows(list).get(0).contains("阵地设施"));
        assertTrue(rows(list).get(1).contains("读书活动 5分 已退回"));
        assertTrue(rows(list).get(1).contains("请补充活动照片 李四"));
    }

    @Test
    public void placeAssessmentWithACategoryAndTwoPhotosIsPostedAndListed() throws Exception {
        Activity list = placeList();
        shadowOf(list).clickMenuItem(R.id.assess_add);
        Intent postIntent = shadowOf(list).getNextStartedActivity();
        Activity post = start(postIntent);
        post.findViewById(R.id.select_root_tv).performClick();
        Dialog domains = ShadowDialog.getLatestDialog();
        // The domain dialog has its own list_rv, so the same row helpers work on it.
        StandIn.idleUntil(() -> rows(domains).size() == 3);
        row(domains, 2).performClick(); // 活动指数
        pickCategory(post, 0); // 文艺演出
        assertEquals("文艺演出", text(post, R.id.select_cat_tv));
        ((EditText) post.findViewById(R.id.content_ev)).setText("广场文艺演出");
        pickMedia(post, 0, Arrays.asList(photo("a.jpg"), photo("b.jpg")), Arrays.asList());

        post.findViewById(R.id.send_btn).performClick();
        // The post screen finishes only after its progress thread, which PacedSleep paces in real
        // time, has run.
        waitFor(post::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        JsonObject stored = server.store().find("assessments", "contents", "广场文艺演出");
        assertEquals("c31", Store.str(stored, "catId"));
        String[] urls = Store.str(stored, "imageUrls").split(",");
        assertEquals(2, urls.length);
        // Fetches the first uploaded image with size parameters and expects the server to answer
        // 200.
        assertEquals(200, ((HttpURLConnection) new URL(urls[0] + "?w=200&h=200").openConnection()).getResponseCode());

        // The list reloads only when it gets the post screen's result, which is delivered here by
        // hand.
        shadowOf(list).receiveResult(postIntent, Activity.RESULT_OK, null);
        StandIn.idleUntil(() -> rows(list).get(0).contains("广场文艺演出"));
        // The row begins with today's date in "dd MM" form followed by the month character, e.g.
        // day 05 of month 03 gives "05 03月".
        assertTrue(rows(list).get(0).startsWith(new SimpleDateFormat("dd MM").format(new Date()) + "月 文艺演出 8分 待审核"));
    }

    @Test
    public void sentBackAssessmentIsEditedAndAnotherDeleted() throws Exception {
        Activity list = placeList();
        // Row 1 of place p1's list must be assessment a102, as the next assertion checks.
        row(list, 1).findViewById(R.id.edit_btn).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals("a102", edit.getStringExtra("assessId"));
        Activity post = start(edit);
        StandIn.idleUntil(() -> text(post, R.id.select_cat_tv).equals("读书活动"));
        assertEquals("编辑测评", text(post, R.id.title_tv));
        ((EditText) post.findViewById(R.id.content_ev)).setText("读书会照片已补充");
        post.findViewById(R.id.send_btn).performClick();
        waitFor(post::isFinishing);
        JsonObject a102 = server.store().find("assessments", "id", "a102");
        assertEquals("读书会照片已补充", Store.str(a102, "contents"));
        // After the edit the stored status is "0", the status newly posted assessments show as
        // pending.
        assertEquals("0", Store.str(a102, "status"));

        // Row 0 is assessment a103 at this point; deleting it drops it from both the list and the
        // store.
        row(list, 0).findViewById(R.id.delete_btn).performClick();
        confirm();
        StandIn.idleUntil(() -> !rows(list).get(0).contains("排练室启用"));
        assertNull(server.store().find("assessments", "id", "a103"));
    }

    /** An edit the server refuses (the assessment was reviewed meanwhile) keeps the post screen open after the alert. */
    @Test
    public void refusedEditKeepsThePostScreenOpen() throws Exception {
        // a104 gets status 2 before the unit list loads, the same status the text-only edit test
        // gives a102 and a104 so both can be edited.
        server.store().find("assessments", "id", "a104").addProperty("status", 2);
        Activity gov = start(new Intent(RuntimeEnvironment.getApplication(), MyGovAssessListActivity.class).putExtra("govId", "g1"));
        StandIn.idleUntil(() -> rows(gov).size() == 3);
        // The same steps run first on place p1's list and then on unit g1's list, each on its row
        // 1.
        for (Activity list : Arrays.asList(placeList(), gov)) {
            row(list, 1).findViewById(R.id.edit_btn).performClick();
            Intent edit = shadowOf(list).getNextStartedActivity();
            Activity post = start(edit);
            ((EditText) post.findViewById(R.id.content_ev)).setText("审核时的修改");
            // The stored status changes between opening the post screen and sending, so the server
            // refuses the edit.
            server.store().find("assessments", "id", edit.getStringExtra("assessId")).addProperty("status", 1);
            post.findViewById(R.id.send_btn).performClick();
            // The upload dialog shows first, so this waits until an AlertDialog has been shown
            // above it.
            StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog); // over the upload dialog
            assertEquals("已审核的测评不能修改或删除", alertMessage());
            confirm();
            // Stops waiting once the post screen finishes or no dialog is showing; the assertion
            // then requires the latter.
            waitFor(() -> post.isFinishing() || ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
            assertFalse(post.isFinishing());
        }
    }

    @Test
    public void editingOnlyTheTextOfAnAssessmentKeepsItsPhotos() throws Exception {
        // Both assessments get the same two image URLs and status 2 before either list loads.
        String photos = server.baseUrl() + "/files/wemedia-1.png," + server.baseUrl() + "/files/wemedia-2.png";
        for (String id : new String[]{"a102", "a104"}) {
            server.store().find("assessments", "id", id).addProperty("imageUrls", photos);
            server.store().find("assessments", "id", id).addProperty("status", 2);
        }
        Activity gov = start(new Intent(RuntimeEnvironment.getApplication(), MyGovAssessListActivity.class).putExtra("govId", "g1"));
        StandIn.idleUntil(() -> rows(gov).size() == 3);
        for (Activity list : Arrays.asList(placeList(), gov)) {
            row(list, 1).findViewById(R.id.edit_btn).performClick();
            Activity post = start(shadowOf(list).getNextStartedActivity());
            ((EditText) post.findViewById(R.id.content_ev)).setText("只改了文字");
            post.findViewById(R.id.send_btn).performClick();
            waitFor(post::isFinishing);
        }
        // No new media was picked, so the stored URLs must come back exactly as they were set.
        assertEquals(photos, Store.str(server.store().find("assessments", "id", "a102"), "imageUrls"));
        assertEquals(photos, Store.str(server.store().find("assessments", "id", "a104"), "imageUrls"));
    }

    /** A row marked for the front page stays marked, and the list comes back after the screen is recreated (as on rotation). */
    @Test
    public void markedNewsSurvivesRecreatingTheList() throws Exception {
        // The controller is kept because recreate replaces the activity; every lambda below calls
        // get again to reach the new instance.
        ActivityController<MyPlaceAssessListActivity> controller = Robolectric.buildActivity(MyPlaceAssessListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyPlaceAssessListActivity.class).putExtra("placeId", "p1")).setup();
        StandIn.idleUntil(() -> rows(controller.get()).size() > 3);
        row(controller.get(), 0).findViewById(R.id.set_news_btn).performClick();
        StandIn.idleUntil(() -> rows(controller.get()).get(0).contains("关闭展示"));
        // Recreating the list refetches its rows, so the mark has to come from the server rather
        // than from the old instance.
        controller.recreate();
        StandIn.idleUntil(() -> rows(controller.get()).size() > 3);
        assertTrue(rows(controller.get()).get(0).contains("关闭展示"));
    }

    @Test
    public void listIsFilteredByStatusAndCategoryOnTheFilterScreenAndByDate() throws Exception {
        Activity list = placeList();
        shadowOf(list).clickMenuItem(R.id.assess_search);
        Intent asked = shadowOf(list).getNextStartedActivity();
        Activity search = start(asked);
        StandIn.idleUntil(() -> search.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        ((ViewGroup) search.findViewById(R.id.reviewStatus_layout)).getChildAt(2).performClick(); // 已通过
        ((EditText) search.findViewById(R.id.placeNameValue_et)).setText("文艺");
        shadowOf(search).clickMenuItem(R.id.common_confirm_menu);
        // The filter's result is delivered by hand, as with every other started activity here.
        shadowOf(list).receiveResult(asked, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // Two rows means one matching assessment plus the footer.
        StandIn.idleUntil(() -> rows(list).size() == 2);
        assertTrue(rows(list).get(0).contains("春节文艺汇演"));

        // The filter screen is skipped this time: a result with a date range in epoch milliseconds
        // and reviewStatus -1 is delivered directly.
        shadowOf(list).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("startDateLong", 1740700000000L)
                .putExtra("endDateLong", 1740800000000L).putExtra("reviewStatus", -1));
        StandIn.idleUntil(() -> rows(list).get(0).contains("农家书屋读书会"));
        assertEquals(2, rows(list).size());
    }

    @Test
    public void myTabOpensMyUnitWhereAnAssessmentIsPostedListedAndDeleted() throws Exception {
        View my = myTab();
        StandIn.idleUntil(() -> my.findViewById(R.id.my_gov_tv).getVisibility() == View.VISIBLE);
        my.findViewById(R.id.my_gov_tv).performClick();
        Activity home = start(shadowOf((Activity) my.getContext()).getNextStartedActivity());
        StandIn.idleUntil(() -> text(home, R.id.assess_value_tv).length() > 0);
        // Unit g1 starts with two assessments, which is why its list below holds three rows with
        // the footer.
        assertEquals("上报2条，共6分", text(home, R.id.assess_value_tv));
        home.findViewById(R.id.assess_item_layout).performClick();
        Activity list = start(shadowOf(home).getNextStartedActivity());
        StandIn.idleUntil(() -> rows(list).size() == 3);

        shadowOf(list).clickMenuItem(R.id.assess_add);
        Intent postIntent = shadowOf(list).getNextStartedActivity();
        Activity post = start(postIntent);
        // The unit's post screen fills in its root domain itself, so only a category is picked.
        StandIn.idleUntil(() -> text(post, R.id.select_root_tv).equals("工作指数"));
        pickCategory(post, 1); // 宣传报道
        ((EditText) post.findViewById(R.id.content_ev)).setText("街道文化周报道");
        post.findViewById(R.id.send_btn).performClick();
        waitFor(post::isFinishing);
        shadowOf(list).receiveResult(postIntent, Activity.RESULT_OK, null);
        StandIn.idleUntil(() -> rows(list).get(0).contains("街道文化周报道"));
        assertTrue(rows(list).get(0).contains("宣传报道 4分 待审核"));

        row(list, 0).findViewById(R.id.delete_btn).performClick();
        confirm();
        // Deleting the new assessment brings the list back to its two seeded rows plus the footer.
        StandIn.idleUntil(() -> rows(list).size() == 3);
        assertNull(server.store().find("assessments", "contents", "街道文化周报道"));
    }

    @Test
    public void assessmentVideoPlaysInThePlayer() throws Exception {
        Activity list = start(new Intent(RuntimeEnvironment.getApplication(), MyGovAssessListActivity.class).putExtra("govId", "g1"));
        StandIn.idleUntil(() -> rows(list).size() == 3);
        // Row 0 of unit g1's list carries a video, and tapping its media opens the player with the
        // video's server URL.
        row(list, 0).findViewById(R.id.single_image_layout).performClick();
        Activity player = start(shadowOf(list).getNextStartedActivity());
        assertEquals(server.baseUrl() + "/files/wemedia-video.mp4", shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
    }

    @Test
    public void lockedAssessmentsStayFixedAndSyncIsOpenFor48Hours() throws Exception {
        // Two extra assessments are added, created 47 and 49 hours ago; 47 hours is 169,200,000 ms
        // before now, just inside the 48 hour sync limit, and 49 is just outside it.
        long now = System.currentTimeMillis();
        for (long age : new long[]{47, 49}) {
            server.store().list("assessments").add(Store.json("id", "n" + age, "userId", "u1001", "placeId", "p1", "catName", "文艺演出",
                    "contents", age + "小时前", "status", 0, "isSync", false, "isNews", false, "created", now - age * 3600_000L));
        }
        Activity list = placeList();
        // The newest come first, so row 0 is the 47 hour one, row 1 the 49 hour one, and the
        // seeded rows follow from row 2.
        assertTrue(rows(list).get(0).contains("47小时前"));
        assertTrue(row(list, 0).findViewById(R.id.sync_wemedia_btn).isEnabled());
        assertFalse(row(list, 1).findViewById(R.id.sync_wemedia_btn).isEnabled());
        assertTrue(rows(list).get(4).contains("已通过"));
        assertFalse(row(list, 4).findViewById(R.id.edit_btn).isEnabled());
        assertFalse(row(list, 4).findViewById(R.id.delete_btn).isEnabled());
        assertTrue(row(list, 3).findViewById(R.id.delete_btn).isEnabled()); // sent back

        // Syncing marks the stored assessment and makes it appear in the feed tab of a new main
        // screen.
        row(list, 0).findViewById(R.id.sync_wemedia_btn).performClick();
        StandIn.idleUntil(() -> rows(list).get(0).contains("已发到随手拍"));
        assertEquals("true", Store.str(server.store().find("assessments", "id", "n47"), "isSync"));
        View feed = tab(WeMediaFragment.class); // 随手拍
        StandIn.idleUntil(() -> texts(feed).contains("47小时前"));
        assertTrue(texts(feed).contains("47小时前"));

        // a101's delete button is disabled, so the view model's request is called directly to
        // check that the server refuses it too.
        new MyPlaceAssessListViewModel().deleteAssessRequest(list,
                server.baseUrl() + "/api/my/place/delete-assess", new HashMap<>(Map.of("id", "a101")));
        // Waits for an alert whose message contains the refusal text, since other dialogs may be
        // shown first.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null && alertMessage().contains("不能"));
        assertEquals("已审核的测评不能修改或删除", alertMessage());
    }

    @Test
    public void postNeedsACategoryAndKeepsADraftAndOffersPhotosOnlyWithoutVideo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPlaceAssessPostActivity.class).putExtra("placeId", "p1");
        Activity post = start(intent);
        // While video is off the media grid holds a single add cell, for photos.
        assertEquals(1, ((RecyclerView) post.findViewById(R.id.list_rv)).getAdapter().getItemCount()); // one add cell: photos
        ((EditText) post.findViewById(R.id.content_ev)).setText("未完成的测评");
        post.findViewById(R.id.send_btn).performClick();
        // Sending without a category stops at this alert before anything is uploaded.
        assertEquals("测评分类必需选择", alertMessage());

        post.findViewById(R.id.back_btn).performClick();
        assertEquals("是否保留本次编辑？", alertMessage());
        // Confirming keeps the draft, so a second post screen started with the same intent shows
        // the typed text again.
        confirm();
        assertTrue(post.isFinishing());
        assertEquals("未完成的测评", ((EditText) start(intent).findViewById(R.id.content_ev)).getText().toString());
    }

    @Test
    public void videoStaysOffWithoutTheLicenceAndLongVideosGoToTheEditor() throws Exception {
        GConfigModel config = MyApplication.getInstance().getConfig();
        // Video starts off; turning it on without a valid licence makes the post screen raise this
        // alert and leaves isVideoSdkValid false.
        assertFalse(config.isVideoEnable());
        config.setVideoEnable(true);
        Activity post = start(new Intent(RuntimeEnvironment.getApplication(), MyPlaceAssessPostActivity.class).putExtra("placeId", "p1"));
        assertEquals("视频接口未能加载，暂时只能上传图片", alertMessage());
        assertFalse(config.isVideoSdkValid());

        File video = File.createTempFile("long", ".mp4");
        // The registered metadata gives the file a duration of 60000 ms, enough to send the pick
        // to the video editor instead of into the grid.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        pickMedia(post, 1, Arrays.asList(Uri.fromFile(video)), Arrays.asList(video.getPath()));
        assertEquals(TCVideoPreprocessActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        // With video on, the grid holds two add cells, and it still holds just those two after the
        // long video was sent to the editor.
        assertEquals(2, ((RecyclerView) post.findViewById(R.id.list_rv)).getAdapter().getItemCount()); // nothing added
    }
}
