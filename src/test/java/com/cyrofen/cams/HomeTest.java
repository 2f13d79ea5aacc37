/*
 * Drives the home tab, article pages, comments, news channels with search, the volunteer and
 * showcase lists, and sharing, all through Robolectric against a server that StandIn.start opens
 * for each test and StandIn.stop closes. A click usually starts an intent that nextStarted takes,
 * and Robolectric then builds the activity for it. Because answers arrive asynchronously,
 * StandIn.idleUntil runs the looper until a condition holds. Assertions then read both the views
 * and the server's Store. Login state is written straight into the application's GUserModel by
 * login().
 */
package com.cyrofen.cams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.main.account.LoginActivity;
import com.cyrofen.cams.main.article.ArticleDetailPagerActivity;
import com.cyrofen.cams.main.article.ArticleListActivity;
import com.cyrofen.cams.main.article.ArticleListPagerActivity;
import com.cyrofen.cams.main.my.comment.CommentPostActivity;
import com.cyrofen.cams.main.my.setting.MySettingBasicActivity;
import com.cyrofen.cams.main.showcase.HomeSpecialActivity;
import com.cyrofen.cams.model.GUserModel;
import com.youth.banner.Banner;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Started in setUp and stopped in tearDown; login() opens sessions in its store and tests read
     * its base URL and records.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // Must come after the server starts, since login reaches server.store(); passing null
        // leaves the user without a token, so each test begins logged out unless it logs in.
        login(null);
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    @Test
    public void homeTabShowsBannerAndArticleFeed() throws Exception {
        RecyclerView feed = homeFeed();
        // Ten articles plus one trailing footer row; list counts in these tests add that footer as
        // "+ 1".
        assertEquals(10 + 1, feed.getAdapter().getItemCount());
        assertEquals("文化活动月开幕", text(feed, 0, R.id.title_tv));

        Banner banner = feed.getRootView().findViewById(R.id.banner);
        // The banner's first child is its ViewPager, with one page per banner article, three here.
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        assertEquals(3, pages.getAdapter().getCount());
        pages.getChildAt(0).performClick();
        Intent open = nextStarted();
        assertEquals(ArticleDetailPagerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("a01", open.getStringExtra("articleId"));
    }

    @Test
    public void homeFeedPagesUntilTheEnd() throws Exception {
        RecyclerView feed = homeFeed();
        // Scrolling far past the end makes the feed ask for its next page, which holds one more
        // article: 11 plus the footer.
        feed.scrollBy(0, 100000);
        StandIn.idleUntil(() -> feed.getAdapter().getItemCount() > 11);
        assertEquals(11 + 1, feed.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(feed, 11).findViewById(R.id.end_viewstub).getVisibility()); // 没有更多了
    }

    @Test
    public void openingAnArticleShowsItsText() throws Exception {
        RecyclerView feed = homeFeed();
        feed.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Builds the detail screen from the intent the row click started, so it gets that row's
        // articleId (a02).
        Activity article = Robolectric.buildActivity(ArticleDetailPagerActivity.class, nextStarted()).setup().get();
        WebView web = article.findViewById(R.id.web_view);
        // The article HTML is loaded with loadDataWithBaseURL only after the server answers, so
        // the test waits for it.
        StandIn.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h2>社区图书角焕新开放</h2>"));
        // Image paths in the article come back as absolute URLs on the server's /files path, and
        // that file must be served (HTTP 200).
        String src = server.baseUrl() + "/files/a02.png";
        assertTrue(html.contains("<img src=\"" + src + "\""));
        assertEquals(200, ((HttpURLConnection) new URL(src).openConnection()).getResponseCode());
        // Opening the article raised its hits count in the store from nothing to "1".
        assertEquals("1", Store.str(server.store().find("articles", "id", "a02"), "hits"));
    }

    @Test
    public void commentAndReplyAreListedAndOwnCommentDeleted() throws Exception {
        // Commenting needs a session and a nickname; 张三 gives both.
        login("张三");
        ArticleDetailPagerActivity article = openArticle("a01");
        RecyclerView comments = article.findViewById(R.id.list_rv);
        // Article a01 starts with one comment, by 审核员, plus the footer row.
        StandIn.idleUntil(() -> comments.getAdapter().getItemCount() == 1 + 1);

        // Starts CommentPostActivity; post() takes that intent, submits the message and returns
        // the result to the article.
        article.findViewById(R.id.write_comment_btn).performClick();
        post(article, "写得很好，点赞！");
        StandIn.idleUntil(() -> comments.getAdapter().getItemCount() == 2 + 1);
        assertEquals("写得很好，点赞！", text(comments, 1, R.id.message_tv));

        comments.findViewHolderForAdapterPosition(0).itemView.performClick(); // 审核员's comment: reply
        post(article, "同意楼上");
        StandIn.idleUntil(() -> comments.getAdapter().getItemCount() == 3 + 1);
        assertEquals("同意楼上", text(comments, 2, R.id.message_tv));
        // The quote layout's first child holds the quoted comment, and its first TextView reads as
        // floor number, author and message.
        ViewGroup quote = (ViewGroup) ((ViewGroup) comments.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.quote_layout)).getChildAt(0);
        assertEquals("1楼 审核员：欢迎大家踊跃参与活动！", ((TextView) quote.getChildAt(0)).getText().toString());
        // The header counts all three comments, the reply included.
        assertEquals("评论· 3", ((TextView) article.findViewById(R.id.commentTotal_tv)).getText().toString());

        comments.findViewHolderForAdapterPosition(1).itemView.performClick(); // own comment: delete
        // Clicking one's own comment opens a dialog whose delete button removes it on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn).performClick();
        StandIn.idleUntil(() -> comments.getAdapter().getItemCount() == 2 + 1);
        // After the deletion the store keeps two comments for a01: the original and the reply.
        assertEquals(2, server.store().stream("comments").filter(c -> "a01".equals(Store.str(c, "topicId"))).count());
    }

    @Test
    public void commentingNeedsLoginNicknameAndThreeCharacters() throws Exception {
        ArticleDetailPagerActivity article = openArticle("a01");
        View write = article.findViewById(R.id.write_comment_btn);
        write.performClick();
        // Without a token the write button opens login, and only that one screen (the next
        // nextStarted is null).
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());

        login("");
        write.performClick();
        // A session with an empty nickname sends the user to the basic settings screen instead.
        assertEquals(MySettingBasicActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());

        login("张三");
        write.performClick();
        CommentPostActivity post = Robolectric.buildActivity(CommentPostActivity.class, nextStarted()).setup().get();
        ((EditText) post.findViewById(R.id.message_et)).setText("好的");
        View submit = post.findViewById(R.id.submit_btn);
        // Two characters are too short, so the submit button stays disabled; a click still reaches
        // it and shows the length alert, and the screen stays open.
        assertFalse(submit.isEnabled());
        submit.performClick();
        assertEquals("评论内容不得小于3个字符", alertMessage());
        assertFalse(post.isFinishing());

        EditText message = post.findViewById(R.id.message_et);
        message.append("好".repeat(728)); // after the cursor, which setText left at the start: 730 are cut to 720
        // The field caps the text at 720 characters.
        assertEquals(720, message.length());
    }

    /** A comment made 25 days ago reads "25天前" under the article. */
    @Test
    public void articleCommentShowsItsAgeInDays() throws Exception {
        // 25 days is 25 × 86,400,000 = 2,160,000,000 ms; one more minute keeps the age safely past
        // the 25-day mark.
        server.store().find("comments", "id", "c1").addProperty("created", System.currentTimeMillis() - 25 * 86_400_000L - 60_000);
        ArticleDetailPagerActivity article = openArticle("a01");
        RecyclerView comments = article.findViewById(R.id.list_rv);
        StandIn.idleUntil(() -> comments.getAdapter().getItemCount() == 1 + 1);
        assertEquals("  25天前", text(comments, 0, R.id.info_tv)); // no user info, two spaces, the age
    }

    @Test
    public void aMissingArticleShowsTheServerError() throws Exception {
        // The server answers an unknown id with an error whose message the screen shows in an
        // alert.
        openArticle("no-such-article");
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        assertEquals("文章不存在", alertMessage());
    }

    @Test
    public void newsChannelsListTheirArticles() throws Exception {
        Activity news = openFromHome(R.id.news_btn, ArticleListPagerActivity.class);
        TabLayout tabs = news.findViewById(R.id.tabLayout);
        // Tabs appear once the channel list arrives; three channels, the second named 通知公告.
        StandIn.idleUntil(() -> tabs.getTabCount() == 3);
        assertEquals("通知公告", tabs.getTabAt(1).getText().toString());
        RecyclerView list = news.findViewById(R.id.list_rv);
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() > 1);
        // The shown channel lists nine articles, and its first row opens a01.
        assertEquals(9 + 1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("a01", nextStarted().getStringExtra("articleId"));
    }

    @Test
    public void newsSearchListsTheShownChannelsMatchesAndClearingBringsAllBack() throws Exception {
        Activity news = openFromHome(R.id.news_btn, ArticleListPagerActivity.class);
        StandIn.idleUntil(() -> news.findViewById(R.id.list_rv) != null); // the tabs come with the channel list
        RecyclerView list = news.findViewById(R.id.list_rv);
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 9 + 1);
        MenuItem item = ((Toolbar) news.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        item.expandActionView(); // reloads the shown tab; the search sent while that is in flight must still count
        SearchView search = (SearchView) item.getActionView();
        search.setQuery("书", true);
        // The count alone could already be met, so the wait also needs StandIn.answered() to
        // report the server's answers done; then three matches plus the footer remain.
        StandIn.idleUntil(() -> StandIn.answered() && list.getAdapter().getItemCount() == 3 + 1);
        assertEquals(3 + 1, list.getAdapter().getItemCount());
        assertEquals("社区图书角焕新开放", text(list, 0, R.id.title_tv));
        // The loading dialog is gone once the search has been answered.
        assertNull(LoadingDialog.mDialog);
        // Clearing the query without submitting brings back the full nine articles.
        search.setQuery("", false);
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 9 + 1);
        assertNull(LoadingDialog.mDialog);
    }

    @Test
    public void volunteerServiceListsItsCategory() throws Exception {
        Activity volunteer = openFromHome(R.id.resource_btn, ArticleListActivity.class);
        RecyclerView list = volunteer.findViewById(R.id.list_rv);
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() > 1);
        // The volunteer category holds two articles.
        assertEquals(2 + 1, list.getAdapter().getItemCount());
        assertEquals("周末助老志愿服务招募", text(list, 0, R.id.title_tv));
    }

    @Test
    public void showcaseMenuOpensItsPages() throws Exception {
        Activity menu = openFromHome(R.id.place_btn, HomeSpecialActivity.class);
        RecyclerView list = menu.findViewById(R.id.list_rv);
        // The showcase menu has exactly three entries and no footer row.
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("志愿者服务", text(list, 0, R.id.title_tv));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = nextStarted();
        assertEquals(ArticleListActivity.class.getName(), page.getComponent().getClassName());
        // The first entry opens an article list filtered by this category id.
        assertEquals("fa5a3aae-72a3-496e-bf9b-d8cb339ee5ba", page.getStringExtra("catId"));
    }

    @Test
    public void shareSendsTheArticleToWeChatOrCopiesItsLink() throws Exception {
        Constants.Config.setWxShare(null); // a static, still holding the article of an earlier test
        ArticleDetailPagerActivity article = openArticle("a01");
        // The share data is set only once the article's details arrive, so the test waits for it
        // before opening the menu.
        StandIn.idleUntil(() -> Constants.Config.getWxShare() != null);
        article.findViewById(R.id.headerMore_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.copy_link_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) article.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the server's base URL plus /article/ and the article id.
        assertEquals(server.baseUrl() + "/article/a01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        article.findViewById(R.id.headerMore_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wx_friend_btn).performClick();
        Intent wx = nextStarted();
        // Sharing to a WeChat friend starts an activity in the WeChat package with the article
        // title in its extras.
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        assertEquals("文化活动月开幕", wx.getStringExtra("_wxobject_title"));
        assertEquals(0, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1)); // 微信好友 = a chat, not Moments
    }

    /**
     * Builds a fresh home screen and waits until its feed holds more than the footer row, meaning
     * the first page has arrived.
     */
    private static RecyclerView homeFeed() throws Exception {
        RecyclerView feed = Robolectric.buildActivity(MainPagerActivity.class).setup().get().findViewById(R.id.news_list_rv);
        StandIn.idleUntil(() -> feed.getAdapter().getItemCount() > 1);
        return feed;
    }

    /**
     * Clicks the given button on a new home screen and builds whatever it started; the screen
     * class only fixes the return type and is not checked against the intent.
     */
    private static <T extends Activity> T openFromHome(int button, Class<T> screen) {
        Robolectric.buildActivity(MainPagerActivity.class).setup().get().findViewById(button).performClick();
        return Robolectric.buildActivity(screen, nextStarted()).setup().get();
    }

    /**
     * Builds the detail screen directly with the articleId extra and does not wait for its data.
     */
    private ArticleDetailPagerActivity openArticle(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailPagerActivity.class).putExtra("articleId", id);
        return Robolectric.buildActivity(ArticleDetailPagerActivity.class, intent).setup().get();
    }

    /** Writes the message on the post screen the article opened, and hands its result back to the article. */
    private static void post(ArticleDetailPagerActivity article, String message) throws Exception {
        // The intent the article started for the comment screen, either from the write button or
        // from a comment row.
        Intent request = nextStarted();
        CommentPostActivity post = Robolectric.buildActivity(CommentPostActivity.class, request).setup().get();
        ((EditText) post.findViewById(R.id.message_et)).setText(message);
        post.findViewById(R.id.submit_btn).performClick();
        // The post screen finishes only after the server accepts the comment.
        StandIn.idleUntil(post::isFinishing);
        // The two activities are built separately, so the article gets the post screen's result
        // code here, by hand.
        shadowOf(article).receiveResult(request, shadowOf(post).getResultCode(), null);
    }

    /**
     * An explicit measure and a 1080×5000 layout make the list bind view holders for rows below
     * the first screen; without it findViewHolderForAdapterPosition can return null.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Reads the message of the latest dialog; it fails if no dialog has been shown.
     */
    private static String alertMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Each call takes the next started intent off the application's queue, so a second call
     * returns null when only one activity was started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Logs zhangsan in with the given nickname; null logs out. */
    private void login(String nickName) throws Exception {
        // openSession registers the token with this secret on the server, so requests signed with
        // secret1 are accepted.
        String token = nickName == null ? null : server.store().openSession("u1001", "secret1");
        GUserModel u = MyApplication.getInstance().getUser_2();
        u.setUserId("u1001");
        u.setNickName(nickName);
        u.setToken(token);
        u.setSecret("secret1");
    }
}
