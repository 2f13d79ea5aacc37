/*
 * Robolectric tests of the we-media feed tab and its post and report screens, run against the
 * server from StandIn.start() and its seeded store. login writes a user straight onto the
 * application's GUserModel and opens a session in the store, so the app acts as signed in without
 * LoginActivity. openTab then launches MainPagerActivity and selects the WeMediaFragment page.
 * Activities the app starts are rebuilt from the started Intents, and results are fed back with
 * receiveResult. Outcomes are checked on laid-out rows, on the latest alert's message and by
 * scanning store collections. Upload paths hold AsyncTask work in a list through
 * ShadowPausedAsyncTask, so tests decide when an upload runs and can stop the server between
 * steps.
 */
package com.cyrofen.cams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyrofen.cams.main.account.LoginActivity;
import com.cyrofen.cams.main.common.PhotoViewActivity;
import com.cyrofen.cams.main.home.WeMediaFragment;
import com.cyrofen.cams.main.setting.ReportActivity;
import com.cyrofen.cams.main.wemedia.WeMediaPostActivity;
import com.cyrofen.cams.model.GUserModel;
import com.cyrofen.cams.video.TCVodSimplePlayerActivity;
import com.google.gson.JsonObject;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ui.MatisseActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WeMediaTest {
    private StandInServer server;
    /**
     * Set by openTab; the tab starts its activities from here, so tests read started intents from
     * it.
     */
    private MainPagerActivity main;
    /**
     * The WeMediaFragment page that openTab found and made current.
     */
    private WeMediaFragment tab;
    /**
     * Kept by openPost so results can be returned to main and further post screens built from the
     * same intent.
     */
    private Intent postIntent;

    @Before
    public void setUp() {
        server = StandIn.start();
        // Each test starts signed out; login(null, "") empties the id and clears every other
        // field.
        login(null, "");
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    /** Signs `userId` in (null: signs out), with the given roles. */
    private void login(String userId, String roles) {
        // The app's shared user object is changed directly, which is all the app checks for being
        // signed in.
        GUserModel user = MyApplication.getInstance().getUser_2();
        // Only a non-null id is looked up; its record in the store's users collection supplies the
        // user and nick names.
        JsonObject record = userId == null ? null : server.store().find("users", "userId", userId);
        user.setUserId(userId == null ? "" : userId);
        user.setUserName(userId == null ? null : record.get("userName").getAsString());
        user.setNickName(userId == null ? null : record.get("nickName").getAsString());
        user.setRoles(roles);
        user.setSecret(userId == null ? null : "0123456789abcdef0123456789abcdef");
        // The token comes from a session opened in the store for this user and secret, so the
        // server knows it.
        user.setToken(userId == null ? null : server.store().openSession(userId, user.getSecret()));
    }

    /** Starts the app, opens the we-media tab and waits for the feed. */
    private RecyclerView openTab() throws InterruptedException {
        main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Walks every pager page; tab keeps the last WeMediaFragment found, and setCurrentItem
        // makes that page current so its view exists.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            if (page instanceof WeMediaFragment) {
                tab = (WeMediaFragment) page;
                pager.setCurrentItem(i);
            }
        }
        RecyclerView list = tab.getView().findViewById(R.id.list_rv);
        // The adapter holds one item beyond the posts, so a count above one means posts have
        // arrived; counts elsewhere are written as posts + 1.
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() > 1);
        return list;
    }

    /** A row of a list, laid out. */
    private View row(RecyclerView list, int position) {
        // RecyclerView creates holders only for rows it lays out; measuring and laying out at 1080
        // by 8000 pixels gives room for every row the tests reach, without which
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first comment line of a feed row. */
    private String firstComment(View row) {
        // comment_layout holds one group per comment; the first TextView of the first group is
        // that comment's line, written as name:text.
        ViewGroup comments = (ViewGroup) ((ViewGroup) row.findViewById(R.id.comment_layout)).getChildAt(0);
        return ((TextView) comments.getChildAt(0)).getText().toString();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // reported once and null means nothing new was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** A picture file and the content Uri the picker would return for it. */
    private Uri picture(String name) throws Exception {
        // Writes a real 40 by 30 PNG under Pictures/Matisse so the app can read and upload it; the
        // Uri repeats that relative path under the provider authority.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Matisse/" + name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.parse("content://com.cyrofen.cams.provider/Matisse/" + name);
    }

    /** Taps the add tile and answers the picker as it would, with these pictures. */
    private Intent pick(Activity activity, RecyclerView images, Uri... uris) {
        // The add tile is the last item of the image list; tapping it must start MatisseActivity
        // for a result.
        row(images, images.getAdapter().getItemCount() - 1).findViewById(R.id.add_ib).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MatisseActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<Uri> chosen = new ArrayList<>(Arrays.asList(uris));
        // The picker's answer is RESULT_OK with the Uris under Matisse.EXTRA_RESULT_SELECTION.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, chosen));
        // Returned so callers can check the extras the picker was started with, such as the
        // selectable maximum.
        return picker;
    }

    private void allow(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The latest alert's message (MMAlert builds support AlertDialogs). */
    private String alertMessage() {
        // Assumes the latest dialog has a message view; one without it would throw here.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private boolean stored(String collection, String key, String value) {
        // The stream runs while holding the store's monitor, so it does not interleave with other
        // code that locks the store.
        synchronized (server.store()) {
            // True when any object in the collection has the key's string value equal to value;
            // every object scanned must have the key.
            return server.store().stream(collection).anyMatch(o -> value.equals(o.get(key).getAsString()));
        }
    }

    /** Where the device is: beside the seed's 文化站一 (WGS-84; the app sends GCJ-02). */
    private void locate() {
        allow(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // Coordinates of a point beside the seeded place; the provider is enabled and the fix set
        // as last known, so the app can read it at once.
        here.setLongitude(116.3977);
        here.setLatitude(39.9137);
        here.setTime(1);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Opens the post screen from the tab's "+" as u1001, with the location and camera allowed. */
    private WeMediaPostActivity openPost() throws InterruptedException {
        // level_20 is a role that lets the add tap open the post screen; empty roles get an alert
        // instead, as postingNeedsTheMemberRole shows.
        login("u1001", "level_20");
        locate();
        allow(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openTab();
        tab.getView().findViewById(R.id.we_media_add).performClick();
        postIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        WeMediaPostActivity post = Robolectric.buildActivity(WeMediaPostActivity.class, postIntent).setup().get();
        // The location line fills in after the server answers, with the seeded place nearest the
        // fix from locate().
        StandIn.idleUntil(() -> text(post, R.id.location_tv).equals("东城区.文化站一"));
        return post;
    }

    /** Opens the report screen on the feed's third post, as u1001 with the camera allowed. */
    private ReportActivity openReport() throws InterruptedException {
        login("u1001", "level_20");
        allow(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView list = openTab();
        // Row 2 is the seeded post m1, whose report the report tests look up.
        row(list, 2).findViewById(R.id.report_btn).performClick();
        // The report screen is started without a result, so getNextStartedActivity is read rather
        // than the for-result variant.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) report.findViewById(R.id.content_ev)).setText("虚假信息");
        return report;
    }

    /**
     * Taps send with the picture upload held, runs the upload, then stops the server for the request after it.
     * Returns where later uploads are held.
     */
    private ArrayList<Runnable> sendWhileTheServerGoesAway(Activity screen) {
        ArrayList<Runnable> upload = new ArrayList<>();
        // Each AsyncTask's work is queued in the list instead of run, leaving the test to decide
        // when uploads happen.
        ShadowPausedAsyncTask.overrideExecutor(upload::add);
        screen.findViewById(R.id.send_btn).performClick();
        // The task queued by the send tap runs synchronously here, so the upload finishes before
        // the server stops and only the request after it fails.
        upload.get(0).run();
        StandIn.stop(server);
        // The executor override stays in place, so later tasks, such as a retry's upload, keep
        // landing in this list.
        return upload;
    }

    /** True while a screen's progress thread, e.g. "ReportActivity$ProgressThread", runs. */
    private static boolean progressRuns(String thread) {
        // Matches live threads by class-name suffix, so it finds the screen's thread subclass
        // whatever the thread is named.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().endsWith(thread));
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void feedShowsPostsNewestFirstWithImagesVideoAndEmojiComments() throws Exception {
        RecyclerView list = openTab();
        assertEquals("街道广场舞比赛", text(row(list, 0), R.id.content_tv)); // synced assessments a104 and a101
        // Row 2 is the seeded post with two images, a place and a comment ending in an emoji.
        View first = row(list, 2);
        assertEquals("文化站新开了书法班，欢迎大家来体验。", text(first, R.id.content_tv));
        assertEquals("审核员", text(first, R.id.name_tv));
        assertEquals("东城区.文化站一", text(first, R.id.address_tv));
        assertEquals(2, ((GridView) first.findViewById(R.id.images_gv)).getAdapter().getCount());
        assertEquals("张三:写得好\uD83D\uDC4D", firstComment(first));
        // Row 3 shows the single media cell rather than the grid.
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.single_image_layout).getVisibility());
        // Five seeded posts plus the extra adapter item.
        assertEquals(5 + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void onlyHisAndNotHisFilterTheFeed() throws Exception {
        login("u1001", "level_20");
        RecyclerView list = openTab();
        // singleUser_btn on row 2's poster card limits the feed to that user: two posts plus the
        // extra item.
        userCard(list, 2).findViewById(R.id.singleUser_btn).performClick();
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 2 + 1);
        assertEquals("今天的读书会很热闹", text(row(list, 1), R.id.content_tv));
        // filterUser_btn on row 0's poster card hides that user's posts, leaving three plus the
        // extra item.
        userCard(list, 0).findViewById(R.id.filterUser_btn).performClick();
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 3 + 1);
        assertEquals("广场舞比赛现场", text(row(list, 2), R.id.content_tv));
    }

    /** Taps the avatar of a post and waits for the card. */
    private View userCard(RecyclerView list, int position) throws InterruptedException {
        row(list, position).findViewById(R.id.face_iv).performClick();
        return card();
    }

    private View card() throws InterruptedException {
        // Both the tagged fragment and a VISIBLE root view are required, so a card that is added
        // but still hidden does not end the wait.
        StandIn.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("userInfoDialogFragment") != null
                && main.getSupportFragmentManager().findFragmentByTag("userInfoDialogFragment").getView().getVisibility() == View.VISIBLE);
        return main.getSupportFragmentManager().findFragmentByTag("userInfoDialogFragment").getView();
    }

    @Test
    public void userCardShowsThePosterAndReportsHim() throws Exception {
        login("u1001", "level_20");
        View card = userCard(openTab(), 2); // 审核员's
        assertEquals("昵称：审核员", text(card, R.id.nickName_tv));
        assertEquals("管理员", text(card, R.id.roleName_tv));
        // The second child of main_layout is the post-count line, two TextViews joined here with a
        // space.
        ViewGroup posts = (ViewGroup) ((ViewGroup) card.findViewById(R.id.main_layout)).getChildAt(1);
        assertEquals("发布 2条", ((TextView) posts.getChildAt(0)).getText() + " " + ((TextView) posts.getChildAt(1)).getText());
        card.findViewById(R.id.reportUser_btn).performClick();
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The card's report carries the poster's id, u1002, as the userId extra.
        assertEquals("u1002", report.getStringExtra("userId"));
    }

    @Test
    public void aCommentersNameOpensHisOwnCardAndReportsHim() throws Exception {
        login("u1001", "level_20");
        RecyclerView list = openTab();
        TextView comment = (TextView) ((ViewGroup) ((ViewGroup) row(list, 2).findViewById(R.id.comment_layout)).getChildAt(0)).getChildAt(0);
        ((Spanned) comment.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(comment);
        View card = card();
        assertEquals("昵称：张三", text(card, R.id.nickName_tv));
        card.findViewById(R.id.reportUser_btn).performClick();
        assertEquals("u1001", shadowOf(main).getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void postTextWithAnImageAndTheLocationShowsAtTheTopOfTheFeed() throws Exception {
        WeMediaPostActivity post = openPost();
        ((EditText) post.findViewById(R.id.content_ev)).setText("新的随手拍");
        pick(post, post.findViewById(R.id.list_rv), picture("a.png"));
        post.findViewById(R.id.send_btn).performClick();
        // Both the screen finishing and the stored post are required, so neither alone ends the
        // wait.
        StandIn.idleUntil(() -> post.isFinishing() && stored("wemedia", "content", "新的随手拍"));
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        // Returns the post screen's RESULT_OK to main, after which the tab reloads and shows the
        // new post first.
        shadowOf(main).receiveResult(postIntent, Activity.RESULT_OK, null);
        RecyclerView list = tab.getView().findViewById(R.id.list_rv);
        // Six posts now, plus the extra item.
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 6 + 1);
        View first = row(list, 0);
        assertEquals("新的随手拍", text(first, R.id.content_tv));
        assertEquals("东城区.文化站一", text(first, R.id.address_tv));
        assertEquals(1, ((GridView) first.findViewById(R.id.images_gv)).getAdapter().getCount());
    }

    @Test
    public void eachPostWithAPictureClosesTheScreenOnlyAfterItsUpload() throws Exception {
        openPost();
        for (String content : Arrays.asList("第一条", "第二条")) {
            // A new post screen each round, built from the same intent, so a late answer meant for
            // the first post could only show up as this screen closing early.
            WeMediaPostActivity post = Robolectric.buildActivity(WeMediaPostActivity.class, postIntent).setup().get();
            ((EditText) post.findViewById(R.id.content_ev)).setText(content);
            pick(post, post.findViewById(R.id.list_rv), picture("a.png"));
            ArrayList<Runnable> upload = new ArrayList<>();
            // The upload is held, so the screen can be seen still open while it is pending.
            ShadowPausedAsyncTask.overrideExecutor(upload::add);
            post.findViewById(R.id.send_btn).performClick();
            // A half-second pause and an idle main looper give any early finish time to happen
            // before the check that the screen is still open.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(post.isFinishing());
            // The held upload runs on its own thread, as AsyncTask work would.
            new Thread(upload.get(0)).start();
            // The screen closes on the post's own answer, which must not reach the next post.
            StandIn.idleUntil(() -> post.isFinishing() && stored("wemedia", "content", content) && StandIn.answered());
            assertTrue(post.isFinishing());
        }
    }

    @Test
    public void aPostThatFailsAfterItsUploadKeepsTheScreenOpen() throws Exception {
        WeMediaPostActivity post = openPost();
        ((EditText) post.findViewById(R.id.content_ev)).setText("发不出去");
        pick(post, post.findViewById(R.id.list_rv), picture("f.png"));
        // The picture upload succeeds, and the post request after it meets a stopped server.
        sendWhileTheServerGoesAway(post);
        // The progress thread must end after the failure, not keep running.
        StandIn.idleUntil(() -> !progressRuns("WeMediaPostActivity$ProgressThread"));
        assertFalse(progressRuns("WeMediaPostActivity$ProgressThread"));
        assertFalse(post.isFinishing());
        assertEquals("网络请求出错，请试一次", alertMessage());
        // A new server is started so tearDown has one to stop.
        server = StandIn.start();
    }

    @Test
    public void refusedStorageShowsWhyInsteadOfAskingAgain() throws Exception {
        WeMediaPostActivity post = openPost();
        // Storage is now denied on the application, though openPost had granted it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView images = post.findViewById(R.id.list_rv);
        // With no picture chosen, row 0 is the add tile.
        row(images, 0).findViewById(R.id.add_ib).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(post).getLastRequestedPermission();
        // Answers the request with three results, the first granted and the other two denied, in
        // the order the permissions were requested.
        post.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("请授权调用摄像头等权限，否则无法使用拍照功能", alertMessage());
        // The last request is still the same object, so the refusal led to an explanation and no
        // new request.
        assertEquals(asked, shadowOf(post).getLastRequestedPermission());
    }

    @Test
    public void aTextOnlyPostIsSentAndClosesTheScreen() throws Exception {
        WeMediaPostActivity post = openPost();
        ((EditText) post.findViewById(R.id.content_ev)).setText("只有文字");
        post.findViewById(R.id.send_btn).performClick();
        // With no picture there is no upload step; sending alone must close the screen.
        StandIn.idleUntil(post::isFinishing);
        assertTrue(stored("wemedia", "content", "只有文字"));
    }

    @Test
    public void aNearbyPlaceCanBeChosenAsTheLocation() throws Exception {
        WeMediaPostActivity post = openPost();
        post.findViewById(R.id.location_tv).performClick();
        // Tapping the location line starts LocationSearchActivity for a result.
        Intent search = shadowOf(post).getNextStartedActivityForResult().intent;
        LocationSearchActivity places = Robolectric.buildActivity(LocationSearchActivity.class, search).setup().get();
        ((EditText) places.findViewById(R.id.search_et)).setText("图书馆");
        ListView list = places.findViewById(R.id.list_lv);
        // The typed query narrows the places to a single match.
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // The search screen's result Intent goes back into the post screen, which shows the chosen
        // place.
        shadowOf(post).receiveResult(search, Activity.RESULT_OK, shadowOf(places).getResultIntent());
        assertEquals("西城区.图书馆分馆", text(post, R.id.location_tv));
    }

    @Test
    public void likeToggles() throws Exception {
        login("u1001", "level_20");
        RecyclerView list = openTab();
        row(list, 2).findViewById(R.id.like_ctv).performClick();
        // Liking stores a likes record for m1, the post on row 2; unliking removes it, and the
        // count on the button follows both ways.
        StandIn.idleUntil(() -> stored("likes", "topicId", "m1"));
        assertTrue(((CheckedTextView) row(list, 2).findViewById(R.id.like_ctv)).isChecked());
        assertEquals("1", text(row(list, 2), R.id.like_ctv));
        row(list, 2).findViewById(R.id.like_ctv).performClick();
        StandIn.idleUntil(() -> !stored("likes", "topicId", "m1"));
        assertFalse(stored("likes", "topicId", "m1"));
        assertEquals("0", text(row(list, 2), R.id.like_ctv));
    }

    @Test
    public void commentWithAnEmojiIsStoredAndListed() throws Exception {
        login("u1001", "level_20");
        RecyclerView list = openTab();
        row(list, 4).findViewById(R.id.comment_btn).performClick();
        // The comment box is a fragment added to main under the commentFragment tag.
        StandIn.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("commentFragment") != null);
        Fragment box = main.getSupportFragmentManager().findFragmentByTag("commentFragment");
        EditText edit = box.getView().findViewById(R.id.editEmojicon);
        edit.setText("好");
        edit.setSelection(1);
        // The box's first child fragment is the emoji panel, whose first child fragment's view is
        // the grid; item 1 is added after the cursor placed behind the typed character.
        Fragment panel = box.getChildFragmentManager().getFragments().get(0);
        ((GridView) panel.getChildFragmentManager().getFragments().get(0).getView()).performItemClick(null, 1, 1);
        box.getView().findViewById(R.id.submit_btn).performClick();
        StandIn.idleUntil(() -> text(row(list, 4), R.id.comment_btn).equals("1"));
        // The store holds the emoji as the numeric character reference &#128077;, and the row
        // shows it again as the character.
        assertTrue(stored("userComments", "message", "好&#128077;"));
        assertEquals("张三:好\uD83D\uDC4D", firstComment(row(list, 4)));
    }

    @Test
    public void theAuthorDeletesHisOwnPostOnly() throws Exception {
        login("u1001", "level_20");
        RecyclerView list = openTab();
        // Delete shows only on the signed-in user's own posts: hidden on row 2, which belongs to
        // u1002, and shown on row 3.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.delete_btn).getVisibility());
        row(list, 3).findViewById(R.id.delete_btn).performClick();
        assertEquals("确定要删除吗？无法恢复哦", alertMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idleUntil(() -> !stored("wemedia", "id", "m2"));
        assertFalse(stored("wemedia", "id", "m2"));
        // One post fewer: four plus the extra item.
        assertEquals(4 + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void reportWithAPictureIsStored() throws Exception {
        ReportActivity report = openReport();
        pick(report, report.findViewById(R.id.list_rv), picture("r.png"));
        report.findViewById(R.id.send_btn).performClick();
        // Requires an AlertDialog as the latest dialog too, so another kind of dialog still on
        // screen does not end the wait.
        StandIn.idleUntil(() -> stored("reports", "topicId", "m1") && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("感谢您的举报，我们会尽快核实处理", alertMessage());
        JsonObject stored = server.store().find("reports", "topicId", "m1");
        // The report records the post's author, u1002, not the reporter.
        assertEquals("u1002", stored.get("userId").getAsString());
        // The picture was uploaded first, so imageUrls points at the server's /files/ path.
        assertTrue(stored.get("imageUrls").getAsString().startsWith(server.baseUrl() + "/files/"));
    }

    @Test
    public void aFailedReportIsSentAgainWithItsPictureOnce() throws Exception {
        ReportActivity report = openReport();
        pick(report, report.findViewById(R.id.list_rv), picture("r.png"));
        ArrayList<Runnable> upload = sendWhileTheServerGoesAway(report);
        StandIn.idleUntil(() -> !progressRuns("ReportActivity$ProgressThread"));
        assertFalse(progressRuns("ReportActivity$ProgressThread"));
        assertEquals("网络请求出错，请试一次", alertMessage());
        // No dialog holding update_progress may be left showing after the failure.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.update_progress) != null));

        server = StandIn.start();
        // login opens a session in the new server's store.
        login("u1001", "level_20");
        report.findViewById(R.id.send_btn).performClick();
        // The second held task is the upload queued by the retry.
        upload.get(1).run();
        StandIn.idleUntil(() -> stored("reports", "topicId", "m1") && !progressRuns("ReportActivity$ProgressThread"));
        assertEquals("感谢您的举报，我们会尽快核实处理", alertMessage());
        // No comma in imageUrls means the picture is listed once, not once per attempt.
        assertFalse(server.store().find("reports", "topicId", "m1").get("imageUrls").getAsString().contains(","));
    }

    @Test
    public void aReportPictureOpensWhileLaterCellsAreScrolledOut() throws Exception {
        ReportActivity report = openReport();
        RecyclerView images = report.findViewById(R.id.list_rv);
        Uri image = picture("s.png");
        // Nine pictures, so in a 200-pixel-high layout the later cells fall outside the list.
        pick(report, images, image, image, image, image, image, image, image, image, image);
        images.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        images.layout(0, 0, 1080, 200);
        // Position 8 has no view after this layout; the tap on cell 0 must still open the photo
        // viewer.
        assertEquals(null, images.getLayoutManager().findViewByPosition(8));
        images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_iv).performClick();
        assertEquals(PhotoViewActivity.class.getName(), nextStarted(report));
    }

    @Test
    public void aVideoPlaysFromTheFeed() throws Exception {
        RecyclerView list = openTab();
        row(list, 3).findViewById(R.id.single_image_layout).performClick();
        TCVodSimplePlayerActivity player = Robolectric.buildActivity(TCVodSimplePlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals(server.baseUrl() + "/files/wemedia-video.mp4", shadowOf(video).getVideoURIString());
        // A real HTTP request to the player's URL must answer 200, so the file is actually served.
        assertEquals(200, ((HttpURLConnection) new URL(shadowOf(video).getVideoURIString()).openConnection()).getResponseCode());
        // The prepared callback is fired by hand; after it the video plays and the cover is
        // hidden.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.cover_iv).getVisibility());
    }

    @Test
    public void postingLikingCommentingAndUserCardsNeedALogin() throws Exception {
        RecyclerView list = openTab();
        // Signed out from setUp, so each of these taps must start LoginActivity instead of its
        // action.
        tab.getView().findViewById(R.id.we_media_add).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
        row(list, 0).findViewById(R.id.like_ctv).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
        row(list, 0).findViewById(R.id.comment_btn).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
        row(list, 0).findViewById(R.id.face_iv).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void postingNeedsTheMemberRole() throws Exception {
        // Signed in with empty roles, so the add tap raises an alert and starts no screen.
        login("u1001", "");
        openTab();
        tab.getView().findViewById(R.id.we_media_add).performClick();
        assertEquals("暂不对普通会员开放", alertMessage());
        assertEquals(null, nextStarted(main));
    }

    @Test
    public void postRefusesEmptyTextAndTakesAtMostNineImages() throws Exception {
        WeMediaPostActivity post = openPost();
        // Sending with empty text raises an alert instead of posting.
        post.findViewById(R.id.send_btn).performClick();
        assertEquals("请填写此该你的心得", alertMessage());
        RecyclerView images = post.findViewById(R.id.list_rv);
        Uri image = picture("n.png");
        pick(post, images, image, image, image, image, image, image, image);
        // After seven pictures the picker opens with a limit of 9 - 7 = 2; once both are added,
        // the add tile at position 9 is hidden.
        Intent picker = pick(post, images, image, image);
        assertEquals(2, picker.getIntExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, 0));
        assertEquals(View.GONE, row(images, 9).getVisibility());
    }

    @Test
    public void withoutLocationPermissionTheSwitchIsOff() throws Exception {
        login("u1001", "level_20");
        openTab();
        tab.getView().findViewById(R.id.we_media_add).performClick();
        WeMediaPostActivity post = Robolectric.buildActivity(WeMediaPostActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // Answers the location request, code 30, with both permissions denied; the line then shows
        // the settings hint and the switch is disabled.
        post.onRequestPermissionsResult(30, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("您已禁用位置权限，无法共享位置，点击设置启用", text(post, R.id.location_tv));
        assertFalse(post.findViewById(R.id.location_switch).isEnabled());
    }
}
