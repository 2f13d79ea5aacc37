/*
 * Drives the place, government and ranking screens under Robolectric against a StandInServer
 * started before each test, asserting the rows their lists show and the extras of the activities
 * they open. Each test opens a screen through openPage or start, waits with StandIn.idleUntil
 * until the server's answers have filled a list, reads it with rows, and acts through tap, filter
 * or pick. rows lays the RecyclerView out and joins each row's visible texts. The token is cleared
 * in setUp so only the like test, which opens its own session, runs signed in.
 */
package com.cyrofen.cams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.cyrofen.cams.main.gov.GovAssessRankingActivity;
import com.cyrofen.cams.main.place.PlaceAssessRankingSearchActivity;
import com.cyrofen.cams.main.place.PlaceHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class PlaceTest {
    /**
     * Started in setUp and stopped in tearDown; the like test also reads its store to open a
     * session and count stored likes.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // Each test starts without a session unless it opens one, as
        // placeHomeShowsItsNewsAndTakesALike does.
        MyApplication.getInstance().getUser_2().setToken(null);
    }

    @After
    public void tearDown() {
        // Runs even after a failed test, so the fixed StandIn.PORT is free for the next test's
        // server.
        StandIn.stop(server);
    }

    @Test
    public void rankingCategoriesOpenTheGovRankingForTheChosenDates() throws Exception {
        Activity categories = openPage("ranking.PlaceCategory");
        // Lists fill asynchronously, so every assertion on rows first waits for the expected
        // contents; three categories are expected here.
        StandIn.idleUntil(() -> rows(categories, R.id.list_rv).size() == 3);
        assertTrue(rows(categories, R.id.list_rv).get(0).startsWith("政府机构 3"));
        // Tapping only records the intent; start then launches it by hand, since Robolectric does
        // not start activities on its own.
        tap(categories, R.id.list_rv, 0);
        Intent opened = shadowOf(categories).getNextStartedActivity();
        assertEquals(GovAssessRankingActivity.class.getName(), opened.getComponent().getClassName());

        Activity ranking = start(opened);
        StandIn.idleUntil(() -> rows(ranking, R.id.list_rv).size() == 4);
        // The result triggers a fresh load, which is why the next line waits for the new first
        // row.
        filter(ranking, "2025-01-01", "2025-12-31", "");
        StandIn.idleUntil(() -> rows(ranking, R.id.list_rv).get(0).equals("1 第二街道 12.0分"));
        // Rows are ranked by descending score, 12.0 then 6.0 then 0.0, followed by the footer row.
        assertEquals(List.of("1 第二街道 12.0分", "2 第一街道 6.0分", "3 第三街道 0.0分", "没有更多了"), rows(ranking, R.id.list_rv));
        tap(ranking, R.id.list_rv, 1);
        // Row 1 is 第一街道, so its id g1 goes into the govId extra.
        assertEquals("g1", shadowOf(ranking).getNextStartedActivity().getStringExtra("govId"));

        // A narrower range with a name leaves 第一街道 first; a name that matches nothing then empties
        // the list, footer included.
        filter(ranking, "2025-01-01", "2025-04-30", "街道");
        StandIn.idleUntil(() -> rows(ranking, R.id.list_rv).get(0).equals("1 第一街道 6.0分"));
        filter(ranking, "2025-01-01", "2025-12-31", "无此单位");
        StandIn.idleUntil(() -> rows(ranking, R.id.list_rv).isEmpty());
    }

    @Test
    public void placeRankingHasTownTabsAndOpensThePlace() throws Exception {
        Activity categories = openPage("ranking.PlaceCategory");
        StandIn.idleUntil(() -> rows(categories, R.id.list_rv).size() == 3);
        // Row 1 is the category whose ranking screen splits places into town tabs.
        tap(categories, R.id.list_rv, 1);
        AppCompatActivity ranking = start(shadowOf(categories).getNextStartedActivity());
        TabLayout tabs = ranking.findViewById(R.id.tab_layout);
        StandIn.idleUntil(() -> tabs.getTabCount() == 3);
        filter(ranking, "2025-01-01", "2025-12-31", null);
        assertEquals("东乡镇", tabs.getTabAt(2).getText());
        // Page 0 holds every town; its fragment is found by the tag FragmentPagerAdapter gives it.
        View all = page(ranking, 0);
        StandIn.idleUntil(() -> rows(all, R.id.list_rv).contains("1 文化站二 8.0分"));
        // Equal scores of 8.0 share rank 1 instead of taking 1 and 2.
        assertEquals(List.of("1 文化站一 8.0分", "1 文化站二 8.0分"), rows(all, R.id.list_rv));
        tap(all, R.id.list_rv, 1);
        Intent place = shadowOf(ranking).getNextStartedActivity();
        assertEquals(PlaceHomeActivity.class.getName(), place.getComponent().getClassName());
        // Row 1 is 文化站二, whose id p2 travels in the placeId extra.
        assertEquals("p2", place.getStringExtra("placeId"));
    }

    @Test
    public void yearlyPlaceRankingByYearAndName() throws Exception {
        // A home banner whose options contain "ranking" opens this screen.
        PlaceTopActivity top = start(new Intent(RuntimeEnvironment.getApplication(), PlaceTopActivity.class));
        Toolbar toolbar = top.findViewById(R.id.toolbar);
        // The year submenu exists only once the years have loaded, so the wait checks for it as
        // well as for the five rows.
        StandIn.idleUntil(() -> toolbar.getMenu().findItem(R.id.search_year) != null && rows(top, R.id.list_rv).size() == 5);
        // The submenu item is chosen by the id 2025, the year that the title and rows then
        // reflect.
        toolbar.getMenu().findItem(R.id.search_year).getSubMenu().performIdentifierAction(2025, 0);
        StandIn.idleUntil(() -> rows(top, R.id.list_rv).contains("1 文化站一 8.0分"));
        assertEquals("2025年度阵地排名", toolbar.getTitle());
        // Two places tied at 8.0 share rank 1 and the next takes rank 3, skipping 2.
        assertEquals(List.of("1 文化站一 8.0分", "1 文化站二 8.0分", "3 城关社区文化室 5.0分", "4 东乡村文化室 0.0分", "没有更多了"),
                rows(top, R.id.list_rv));

        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("文化室", false);
        // Asserted with no wait, so the search narrows the rows already loaded, which keep their
        // ranks 3 and 4.
        assertEquals(List.of("3 城关社区文化室 5.0分", "4 东乡村文化室 0.0分", "没有更多了"), rows(top, R.id.list_rv));
        tap(top, R.id.list_rv, 1);
        // Row 1 of the narrowed list is 东乡村文化室, id p4.
        assertEquals("p4", shadowOf(top).getNextStartedActivity().getStringExtra("placeId"));
    }

    @Test
    public void placesByTownAndByName() throws Exception {
        AppCompatActivity places = openPage("place.Places", "spcTitle", "文化阵地");
        TabLayout tabs = places.findViewById(R.id.town_tabLayout);
        // Four tabs are expected; page 1 is 城关镇 and page 3 is where search results are read below.
        StandIn.idleUntil(() -> tabs.getTabCount() == 4);
        assertEquals("城关镇", tabs.getTabAt(1).getText());
        View town = page(places, 1);
        // A town page lists only that town's places, each row joining name and description.
        assertEquals(List.of("文化站一 城关镇综合文化站", "城关社区文化室 社区文化活动室"), rows(town, R.id.list_rv));

        SearchView search = (SearchView) ((Toolbar) places.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // The search view is expanded before setQuery.
        search.setIconified(false);
        search.setQuery("文化站", false);
        View found = page(places, 3);
        assertEquals(List.of("文化站一 城关镇综合文化站", "文化站二 东乡镇综合文化站"), rows(found, R.id.list_rv));
        tap(found, R.id.list_rv, 1);
        // Row 1 of the results is 文化站二, id p2.
        assertEquals("p2", shadowOf(places).getNextStartedActivity().getStringExtra("placeId"));
    }

    @Test
    public void placeHomeShowsItsNewsAndTakesALike() throws Exception {
        // The same secret goes to the server's session and to the user, so both sides hold it.
        String secret = "0123456789abcdef0123456789abcdef";
        MyApplication.getInstance().getUser_2().setToken(server.store().openSession("u1001", secret));
        MyApplication.getInstance().getUser_2().setSecret(secret);
        Activity home = openPage("place.PlaceHome", "placeId", "p1", "placeName", "文化站一");
        TextView like = home.findViewById(R.id.like_btn);
        // Waits on the like count and the three news rows together before reading the description.
        StandIn.idleUntil(() -> like.getText().toString().equals("赞许 0") && rows(home, R.id.list_rv).size() == 3);
        assertTrue(((TextView) home.findViewById(R.id.description_tv)).getText().toString().startsWith("城关镇综合文化站"));
        // The banner texts get their own wait because they can fill after the list.
        StandIn.idleUntil(() -> texts(home.findViewById(R.id.banner)).contains("文化站一活动掠影"));
        assertTrue(texts(home.findViewById(R.id.banner)).contains("文化站一活动掠影"));
        List<String> news = rows(home, R.id.list_rv);
        assertTrue(news.get(0), news.get(0).startsWith("文化站一排练室开放"));
        assertTrue(news.get(1), news.get(1).startsWith("文化站一举办书画展"));
        // The third row joins title, type and date with the spaces added by texts.
        assertTrue(news.get(2), news.get(2).startsWith("春节文艺汇演 文艺演出 2025-02-10"));
        home.findViewById(R.id.cmt_btn).performClick();
        assertEquals("a-p1", shadowOf(home).getNextStartedActivity().getStringExtra("articleId"));

        like.performClick();
        // The count rises at once on the click; the wait that follows is for the saved preference
        // p1_isPlaceArticleMyLike.
        assertEquals("赞许 1", like.getText().toString());
        StandIn.idleUntil(() -> RuntimeEnvironment.getApplication().getSharedPreferences("PlaceHome", 0).getBoolean("p1_isPlaceArticleMyLike", false));
        // Exactly one like reached the server's store.
        assertEquals(1, server.store().list("likes").size());
        // A second open of the same place must show the like as counted and checked.
        Activity again = openPage("place.PlaceHome", "placeId", "p1", "placeName", "文化站一");
        StandIn.idleUntil(() -> ((TextView) again.findViewById(R.id.like_btn)).getText().toString().equals("赞许 1"));
        assertTrue(((CheckedTextView) again.findViewById(R.id.like_btn)).isChecked());
    }

    @Test
    public void govHomeShowsItsNewsAndOpensArticles() throws Exception {
        Activity gov = openPage("gov.GovHome", "govId", "g1", "govName", "第一街道");
        assertEquals("第一街道服务", ((TextView) gov.findViewById(R.id.toolbar_title)).getText().toString());
        // Four rows are expected: three news items and the footer.
        StandIn.idleUntil(() -> rows(gov, R.id.list_rv).size() == 4);
        List<String> news = rows(gov, R.id.list_rv);
        assertTrue(news.get(0), news.get(0).startsWith("第一街道志愿服务"));
        assertEquals("街道广场舞比赛 组织活动 2025-04-01", news.get(1));
        assertEquals("没有更多了", news.get(3));
        tap(gov, R.id.list_rv, 1);
        // Tapping row 1 opens nothing, so no intent is recorded; row 0 opens its article.
        assertNull(shadowOf(gov).getNextStartedActivity());
        tap(gov, R.id.list_rv, 0);
        assertEquals("a-g1-news2", shadowOf(gov).getNextStartedActivity().getStringExtra("articleId"));
    }

    @Test
    public void newsPagesUntilNothingOlderIsLeft() throws Exception {
        // Twelve articles for g2, one minute apart, so n12 is newest and n1 oldest, more than the
        // first page of ten.
        for (int i = 1; i <= 12; i++) {
            server.store().list("placeArticles").add(Store.json("id", "n" + i, "govId", "g2", "title", "新闻" + i,
                    "images", new ArrayList<String>(), "created", 1_700_000_000_000L + i * 60_000L));
        }
        Activity gov = openPage("gov.GovHome", "govId", "g2", "govName", "第二街道");
        StandIn.idleUntil(() -> rows(gov, R.id.list_rv).size() == 10);
        RecyclerView list = gov.findViewById(R.id.list_rv);
        // Laid out only 600 high so that scrolling by 100000 reaches the end of the list and asks
        // for the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        list.scrollBy(0, 100_000);
        StandIn.idleUntil(() -> rows(gov, R.id.list_rv).contains("没有更多了"));
        List<String> news = rows(gov, R.id.list_rv);
        // The oldest, 新闻1, sits just before the footer; the trailing space keeps 新闻10 and 新闻11
        // from matching.
        assertTrue(news.toString(), news.get(news.size() - 2).startsWith("新闻1 "));
    }

    @Test
    public void dateFilterRefusesAStartAfterTheEnd() throws Exception {
        // The current range is 2025-03-01 to 2025-03-31.
        Activity search = start(new Intent(RuntimeEnvironment.getApplication(), PlaceAssessRankingSearchActivity.class)
                .putExtra("startDate", "2025-03-01").putExtra("endDate", "2025-03-31"));
        TextView startTv = search.findViewById(R.id.statDate_tv), endTv = search.findViewById(R.id.endDate_tv);
        startTv.performClick();
        // DatePicker months count from 0, so month 3 is April; 15 April falls after the 31 March
        // end and is refused.
        pick(2025, 3, 15);
        assertEquals("开始时间不能大于结束时间，请重新选择", alertMessage());
        // A refused start leaves the shown date unchanged.
        assertEquals("2025-03-01", startTv.getText().toString());
        endTv.performClick();
        // Month 1 is February; 15 February falls before the 1 March start and is refused.
        pick(2025, 1, 15);
        assertEquals("结束时间不能小于开始时间，请重新选择", alertMessage());
        endTv.performClick();
        // Month 3, day 1 is 1 April, which is accepted as the new end.
        pick(2025, 3, 1);
        shadowOf(search).clickMenuItem(R.id.place_assess_ranking_search_submit);
        assertEquals("2025-03-01", shadowOf(search).getResultIntent().getStringExtra("startDate"));
        // The result carries the kept start and the new end.
        assertEquals("2025-04-01", shadowOf(search).getResultIntent().getStringExtra("endDate"));
    }

    /** Opens com.cyrofen.cams.main.<page>Activity with String extras, as the showcase and zone menus do. */
    private static <T extends Activity> T openPage(String page, String... extras) throws Exception {
        // The class name is built as com.cyrofen.cams.main. + page + Activity, so place.PlaceHome
        // gives com.cyrofen.cams.main.place.PlaceHomeActivity; extras must come as key, value
        // pairs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName("com.cyrofen.cams.main." + page + "Activity"));
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) throws Exception {
        // setup creates, starts and resumes the activity with this intent, so its extras reach the
        // screen; the unchecked cast lets callers take any activity subtype.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Delivers the filter screen's answer to the ranking screen that opened it from its menu. */
    private static void filter(Activity ranking, String start, String end, String name) {
        // The menu click records the filter screen's intent, which receiveResult needs as the
        // request being answered, so this click must come first.
        shadowOf(ranking).clickMenuItem(R.id.ranking_search);
        shadowOf(ranking).receiveResult(shadowOf(ranking).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("startDate", start).putExtra("endDate", end).putExtra("placeName", name));
    }

    /** The view of a page of the screen's view pager. */
    private static View page(AppCompatActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView();
    }

    private static List<String> rows(Activity activity, int listId) {
        return rows(activity.getWindow().getDecorView(), listId);
    }

    /** The visible texts of each row of a list, joined by spaces. */
    private static List<String> rows(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        // A 4000-pixel-tall layout lets these short lists bind every row as a child; only laid-out
        // children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String text = texts(list.getChildAt(i)).trim();
            // Rows with no visible text are dropped.
            if (!text.isEmpty()) rows.add(text);
        }
        return rows;
    }

    private static String texts(View view) {
        // A hidden view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Each nonempty TextView adds its text and a space, so texts A then B give "A B ", which
        // rows trims.
        if (view instanceof TextView) return ((TextView) view).length() > 0 ? ((TextView) view).getText() + " " : "";
        StringBuilder text = new StringBuilder();
        // For a view that isn't a group the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) text.append(texts(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    private static void tap(Activity activity, int listId, int row) {
        tap(activity.getWindow().getDecorView(), listId, row);
    }

    private static void tap(View root, int listId, int row) {
        // Lays the list out first so the row is a bound child when it is clicked.
        rows(root, listId);
        ((RecyclerView) root.findViewById(listId)).getChildAt(row).performClick();
    }

    /** Sets the open date picker to the day (month from 0) and confirms. */
    private static void pick(int year, int month, int day) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) find(picker.getWindow().getDecorView(), DatePicker.class)).updateDate(year, month, day);
        for (View v : all(picker.getWindow().getDecorView())) {
            // Every button labelled 确定 in the dialog is clicked.
            if (v instanceof Button && ((Button) v).getText().toString().equals("确定")) v.performClick();
        }
    }

    private static View find(View root, Class<?> type) {
        for (View v : all(root)) if (type.isInstance(v)) return v;
        // Null when no view of the type is in the tree.
        return null;
    }

    private static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        // Collects the tree depth first, each parent before its children.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) views.addAll(all(((ViewGroup) root).getChildAt(i)));
        return views;
    }

    private static String alertMessage() {
        // Reads the message of the most recently shown dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
