/*
 * Exercises the zone tab and the culture-resource screens in Robolectric against a server from
 * StandIn.start(), started for each test. A screen is read as the flat list of its visible texts.
 * Waits use StandIn.idleUntil until an expected text appears, and navigation is followed by taking
 * the next started Intent from the application's shadow and building the named activity with it.
 * setUp empties the user's token, because the user outlives each test, so every test starts logged
 * out. The booking test logs in through the LoginActivity form itself.
 */
package com.cyrofen.cams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrofen.cams.main.account.LoginActivity;
import com.cyrofen.cams.main.article.ArticleDetailPagerActivity;
import com.cyrofen.cams.main.home.ZoneFragment;
import com.cyrofen.cams.main.hqs.HqsTopicListActivity;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ZoneTest {
    /**
     * setUp creates a new one for each test. anUnknownPageOpensNothing adds to its store before
     * the first screen is built.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        MyApplication.getInstance().getUser_2().setToken(null); // the user outlives a test
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    /** The visible texts under v. */
    private static List<String> texts(View v) {
        // A depth-first walk in child order. A view that is not VISIBLE hides its whole subtree,
        // and TextView subclasses such as Button and EditText count too. The order matters to
        // callers: a special's row gives [title, "n", "12"] first, which subList(0, 3) relies on.
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static RecyclerView listOnceShown(View root, String text) throws InterruptedException {
        // Asserting with the text list as the message makes a failure print what was visible. The
        // method returns the first list_rv under root.
        StandIn.idleUntil(() -> texts(root).contains(text));
        assertTrue(texts(root).toString(), texts(root).contains(text));
        return root.findViewById(R.id.list_rv);
    }

    private static void click(RecyclerView rv, int position) {
        // The holder must already be bound. Unlike scrolling to the row first, this gives a
        // NullPointerException for an off-screen position, so callers scroll before clicking rows
        // 4 and 5.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static Intent nextStarted() {
        // Started activities are queued application-wide. This removes the oldest one and gives
        // null when nothing was started, which anUnknownPageOpensNothing asserts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Checks that the Intent names the expected class before the activity is built from it
        // through setup().
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The zone tab's view, after starting the program. */
    private static View zoneTab(MainPagerActivity main) {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The pager is moved to page 1 first, and the view of the attached ZoneFragment is
        // returned. Throws if no ZoneFragment is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ZoneFragment) return f.getView();
        }
        throw new AssertionError("no zone tab");
    }

    @Test
    public void zoneTabShowsSpecialsWithRedDotAndOpensTheirPagesByName() throws Exception {
        MainPagerActivity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        View zone = zoneTab(main);
        RecyclerView rv = listOnceShown(zone, "非遗传承");
        View tab = main.findViewById(R.id.tab);
        // 12 new topics: the row's badge says "n", its count 12, the tab shows the number
        assertEquals(List.of("非遗传承", "n", "12"), texts(rv.getChildAt(0)).subList(0, 3));
        assertTrue(texts(tab).contains("12"));
        assertFalse(texts(rv.getChildAt(1)).contains("-1"));

        // Opening a special carries its id and title as "spcId" and "spcTitle". Its "n" badge
        // goes, and the tab's "12" is awaited to drop.
        click(rv, 0);
        Intent intent = nextStarted();
        assertEquals("spc1", intent.getStringExtra("spcId"));
        assertEquals("非遗传承", intent.getStringExtra("spcTitle"));
        StandIn.idleUntil(() -> !texts(tab).contains("12"));
        assertFalse(texts(rv.getChildAt(0)).contains("n"));
        assertFalse(texts(tab).contains("12"));
        open(HqsTopicListActivity.class, intent);
    }

    @Test
    public void anUnknownPageOpensNothing() throws Exception {
        // Gson's JsonParser reads leniently, so the unquoted keys and single-quoted values here
        // parse. The click at position 2 expects this special as the third row.
        server.store().list("hqsSpecials").add(JsonParser.parseString(
                "{id:'x', title:'新栏目', navigate:{page:'NoSuch', query:'a=1'}}").getAsJsonObject());
        MainPagerActivity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        RecyclerView rv = listOnceShown(zoneTab(main), "新栏目");
        click(rv, 2);
        assertNull(nextStarted());
    }

    @Test
    public void topicListPagesToTheEndAndOpensArticles() throws Exception {
        MainPagerActivity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        click(listOnceShown(zoneTab(main), "非遗传承"), 0);
        HqsTopicListActivity topics = open(HqsTopicListActivity.class, nextStarted());
        View root = topics.findViewById(android.R.id.content);
        RecyclerView rv = listOnceShown(root, "剪纸的传承");
        // 11 is a first page of 10 topics plus the footer. The first scroll to the end loads 2
        // more, making 13. The second scroll adds nothing and shows "没有更多了".
        assertEquals(11, rv.getAdapter().getItemCount()); // a page of 10 and the footer
        rv.scrollBy(0, 10000);
        StandIn.idleUntil(() -> rv.getAdapter().getItemCount() == 13);
        rv.scrollBy(0, 10000);
        StandIn.idleUntil(() -> texts(root).contains("没有更多了"));
        assertTrue(texts(root).contains("花鼓戏的传承"));
        assertEquals(13, rv.getAdapter().getItemCount());

        // Position 11 is the twelfth and last topic, t12, because the footer sits at 12.
        click(rv, 11);
        Intent article = nextStarted();
        assertEquals("t12", article.getStringExtra("articleId"));
        WebView web = open(ArticleDetailPagerActivity.class, article).findViewById(R.id.web_view);
        // The article is loaded through loadDataWithBaseURL asynchronously, so the test waits for
        // the shadow to record a call before it checks the data.
        StandIn.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("花鼓戏的传承"));
    }

    @Test
    public void cultureResourcesFromTheZoneMenuListVolunteersOrgsAndBooks() throws Exception {
        MainPagerActivity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        Toolbar toolbar = zoneTab(main).findViewById(R.id.toolbar);
        // The toolbar menu is filled after setup, so it is awaited before R.id.zone_topic is
        // invoked.
        StandIn.idleUntil(() -> toolbar.getMenu().size() > 0);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.zone_topic, 0));
        ZoneTopicActivity topicScreen = open(ZoneTopicActivity.class, nextStarted());
        RecyclerView rv = listOnceShown(topicScreen.findViewById(android.R.id.content), "场地预约");
        // texts compares whole strings, so "3" and "3人" are separate entries, the count and the
        // people figure.
        assertTrue(texts(rv.getChildAt(0)).containsAll(List.of("文化志愿者", "3", "3人")));

        assertTrue(texts(rv.getChildAt(2)).containsAll(List.of("政府资源", "3项")));
        click(rv, 2);
        open(AssetActivity.class, nextStarted());
        click(rv, 0);
        listOnceShown(open(ZoneVolunteerActivity.class, nextStarted()).findViewById(android.R.id.content), "李强：文化站讲解员");

        // 场地预约 shows no count; it asks for a login first, then opens the bookings.
        View booking = rv.findViewHolderForAdapterPosition(3).itemView;
        assertTrue(texts(booking).contains("场地预约"));
        // Row 3 is the booking row and has no count. While logged out, clicking it starts
        // LoginActivity with QUESID 3.
        assertEquals(View.GONE, booking.findViewById(R.id.count_tv).getVisibility());
        booking.performClick();
        Intent login = nextStarted();
        assertEquals(3, login.getIntExtra("QUESID", 0));
        LoginActivity form = open(LoginActivity.class, login);
        // The form is filled only once Constants.getAuthorize() is non-null. Its finishing marks
        // the login as done, after which the same row opens PlaceOrderHomeActivity.
        StandIn.idleUntil(() -> Constants.getAuthorize() != null);
        ((EditText) form.findViewById(R.id.account_et)).setText("zhangsan");
        ((EditText) form.findViewById(R.id.password_et)).setText("123456");
        form.findViewById(R.id.login_btn).performClick();
        StandIn.idleUntil(form::isFinishing);
        booking.performClick();
        open(PlaceOrderHomeActivity.class, nextStarted());

        // Scrolling binds rows 4 and 5, because click() does not scroll.
        rv.scrollBy(0, 10000);
        click(rv, 4);
        listOnceShown(open(ZoneBookActivity.class, nextStarted()).findViewById(android.R.id.content), "古镇记忆");
        click(rv, 5);
        View pager = open(ZonePagerActivity.class, nextStarted()).findViewById(android.R.id.content);
        listOnceShown(pager, "城东民乐团");
        assertTrue(texts(pager).containsAll(List.of("政府资源", "社会文化机构", "文化志愿者", "场地预约")));
    }

    /**
     * A submitted query filters only the tab that is shown, here page 1. An empty query set
     * without submitting brings the full list back. A query with no match empties the list rather
     * than leaving the old rows.
     */
    @Test
    public void cultureResourcesSearchTheShownTabAndClearingBringsAllBack() throws Exception {
        ZonePagerActivity zones = Robolectric.buildActivity(ZonePagerActivity.class).setup().get();
        View pager = zones.findViewById(android.R.id.content);
        listOnceShown(pager, "城东民乐团");
        ((ViewPager) zones.findViewById(R.id.view_pager)).setCurrentItem(1); // 社会文化机构
        MenuItem item = ((Toolbar) zones.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        search.setQuery("话剧", true);
        StandIn.idleUntil(() -> !texts(pager).contains("城东民乐团"));
        assertTrue(texts(pager).contains("青年话剧社"));
        assertFalse(texts(pager).contains("城东民乐团"));
        search.setQuery("", false);
        listOnceShown(pager, "城东民乐团");
        search.setQuery("无此机构", true); // nothing found: the list is emptied, not left as it was
        StandIn.idleUntil(() -> !texts(pager).contains("城东民乐团"));
        assertFalse(texts(pager).contains("城东民乐团"));
    }

    @Test
    public void pullingTheTopicsAgainAddsNoUpdatesTwice() throws Exception {
        RecyclerView rv = zoneTopics();
        SwipeRefreshLayout swipe = rv.getRootView().findViewById(R.id.swipe_refresh);
        // setRefreshing(true) does not call the refresh listener, so the private mListener is read
        // by reflection and onRefresh is called as a pull would. If the refresh added the updates
        // again, "3" would become "6".
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        StandIn.idleUntil(() -> !swipe.isRefreshing());
        assertTrue(texts(rv.getChildAt(0)).containsAll(List.of("文化志愿者", "3", "3人")));
    }

    private static RecyclerView zoneTopics() throws InterruptedException {
        // Builds a new topic screen on each call and waits for its "场地预约" row, so each call counts
        // as one visit.
        ZoneTopicActivity topics = Robolectric.buildActivity(ZoneTopicActivity.class).setup().get();
        return listOnceShown(topics.findViewById(android.R.id.content), "场地预约");
    }

    @Test
    public void resourceUpdatesStayCountedUntilTheirListIsOpened() throws Exception {
        // The volunteer count of 3 stays across visits, and only opening that list clears it on
        // the next screen.
        assertTrue(texts(zoneTopics().getChildAt(0)).contains("3"));
        RecyclerView again = zoneTopics(); // nothing new since the first visit: the count is kept
        assertTrue(texts(again.getChildAt(0)).contains("3"));
        click(again, 0);
        assertFalse(texts(zoneTopics().getChildAt(0)).contains("3"));
    }
}
