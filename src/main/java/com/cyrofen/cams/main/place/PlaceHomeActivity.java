/*
 * Shows one place's home screen: a banner carousel, a header with description and like and comment
 * counts, and a paged news list below it. onCreate reads the place id and name from the launching
 * intent and restores a saved news cursor and like flag from a private preferences file keyed by
 * place id. It then builds the views and listeners and fires three independent POST requests whose
 * callbacks fill the banner, the header and the list. Paging state (mCurPage, the cursors,
 * mIsRequest, mIsRequestStop) is shared by the scroll listener, pull-to-refresh and the news
 * callback, which together decide when another page is fetched and when paging stops.
 */
package com.cyrofen.cams.main.place;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.PlaceOrderHomeActivity;
import com.cyrofen.cams.R;
import com.cyrofen.cams.ViewModel.PlaceHomeViewModel;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.BannerImageLoader;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.main.account.LoginActivity;
import com.cyrofen.cams.main.article.ArticleDetailPagerActivity;
import com.cyrofen.cams.main.common.PhotoViewActivity;
import com.cyrofen.cams.model.LoadingFooter;
import com.cyrofen.cams.network.NetworkService;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceHomeActivity extends BaseActivity {

    private static final String TAG = "PlaceHomeActivity";
    /**
     * Request code passed when the order button sends a user without a token to the login screen.
     */
    private static final int GO_LOGIN_REQUEST = 1001;
    /**
     * Request code for the photo viewer, used only on the pre-Lollipop path, which starts it for a
     * result.
     */
    private static final int GO_PICTURE_VIEWER_REQUEST = 102;
    /**
     * Re-read from the banner's current height on every app bar offset change.
     */
    private int mBannerHeight;

    private Banner mBanner;
    /**
     * Per-place news cursor stored under "<placeId>_newsLast". It is loaded in onCreate and sent
     * as "last" with every news request. It is replaced and persisted when a first page returns at
     * least one item.
     */
    private long mCursorLast;
    /**
     * Backward paging cursor: reset to 0 for page 1, then set from the response's before value so
     * the next page continues past the items already shown.
     */
    private long mCursorBefore;
    /**
     * Copied from the response's after value together with mCursorBefore on each successful
     * request that uses the before cursor.
     */
    private long mCursorAfter;
    /**
     * Page 1 means a fresh load that replaces the list. The scroll listener increments it before
     * each further page so the request appends instead.
     */
    private int mCurPage = 1;

    private TextView mDescriptionTv;
    private CheckedTextView mLikeBtn;
    private Button mCmtBtn;
    private Button mOrderBtn;
    private NestedScrollView mNestedScrollView;
    private RecyclerView mRecyclerView;

    private Toolbar mToolbar;
    private PlaceHomeNewsAdapter mNewsAdapter;
    private List<PlaceHomeViewModel.PlaceNewsBean.QueryBean> mNewsList;
    private GridLayoutManager mManager;
    private Context mContext;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SharedPreferences mPreferences;
    private String mPlaceId;
    private String mPlaceName;
    private String mPlaceArticleId;
    /**
     * Initial checked state of the like button, read from preferences before any request returns.
     */
    private boolean mIsPlaceArticleMyLike;
    /**
     * Set once a page after the first comes back empty; blocks further scroll loads until a page-1
     * request clears it.
     */
    private boolean mIsRequestStop = false;
    /**
     * True while a news request is in flight, so reaching the bottom again does not start a
     * duplicate load.
     */
    private boolean mIsRequest = false;
    /**
     * Seeded from the server's like count by the basic request, then moved by one on each like
     * tap.
     */
    private int mLikeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_home);

        mContext = this;
        Intent intent = getIntent();
        // If the intent lacks these extras they are null, and the preference keys below become
        // "null_newsLast" and the like equivalent.
        mPlaceId = intent.getStringExtra("placeId");
        mPlaceName = intent.getStringExtra("placeName");

        // Keys are prefixed with the place id so each place keeps its own cursor and like flag in
        // the one "PlaceHome" file.
        mPreferences = mContext.getSharedPreferences("PlaceHome", Context.MODE_PRIVATE);
        mCursorLast = mPreferences.getLong(mPlaceId + "_newsLast", 0);
        mIsPlaceArticleMyLike = mPreferences.getBoolean(mPlaceId + "_isPlaceArticleMyLike", false);

        // initLayout must run before initEvent, because initEvent attaches listeners to the views
        // and adapter created there. The requests come last because their callbacks write into
        // those views.
        initLayout();
        initEvent();
        placeHomeBannerRequest();
        placeHomeBasicRequest();
        // false selects the before cursor; with mCurPage at 1 this shows the refresh spinner and
        // replaces the list.
        placeHomeNewsRequest(false);
    }

    public void initLayout() {

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(mPlaceName);
        // Returning false leaves toolbar item clicks unconsumed; item handling is in
        // onOptionsItemSelected.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow arrives as android.R.id.home, which onOptionsItemSelected answers by
        // finishing.
        actionBar.setDisplayHomeAsUpEnabled(true);

        mBanner = findViewById(R.id.banner);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        mNestedScrollView = findViewById(R.id.main_layout);

        mDescriptionTv = findViewById(R.id.description_tv);
        // Lets a long description scroll inside the text view's own bounds.
        mDescriptionTv.setMovementMethod(new ScrollingMovementMethod());
        mLikeBtn = findViewById(R.id.like_btn);
        // Restored from preferences here; the count text arrives later from the basic request.
        mLikeBtn.setChecked(mIsPlaceArticleMyLike);
        mCmtBtn = findViewById(R.id.cmt_btn);
        mOrderBtn = findViewById(R.id.order_btn);

        mRecyclerView = findViewById(R.id.list_rv);
        // A span count of 1 makes the grid a single column.
        mManager = new GridLayoutManager(mContext, 1);
        mRecyclerView.setLayoutManager(mManager);

        mNewsList = new ArrayList<>();
        // The adapter holds this same list instance, and callbacks mutate it in place before
        // notifyDataSetChanged, so mNewsList must not be reassigned.
        mNewsAdapter = new PlaceHomeNewsAdapter(mNewsList);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(4));
        mRecyclerView.setAdapter(mNewsAdapter);
        // The outer NestedScrollView does the scrolling instead, and its scroll listener is what
        // drives paging.
        mRecyclerView.setNestedScrollingEnabled(false);

        // 仅在AppBarLayout完全展开时允许下拉刷新
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // verticalOffset is 0 when the app bar is fully expanded and negative while it collapses.
        // For example, -40 disables refresh, so a downward pull expands the bar first instead of
        // triggering a reload.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                mBannerHeight = mBanner.getHeight();
                int minHeight = mBannerHeight;

                if (verticalOffset >= 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });
    }

    private void initEvent() {

        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when scrollY equals the content height minus the viewport
                // height. With a 2400 px child and a 1600 px view that is exactly 800. The flags
                // skip the load while one is running or after the end was hit.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight() && !mIsRequest && !mIsRequestStop) {
                    // Incremented before the call so the request takes the append path and shows
                    // the loading footer.
                    mCurPage++;
                    placeHomeNewsRequest(false);
                }
            }
        });

        mNewsAdapter.setOnListListener(new PlaceHomeNewsAdapter.OnListListener() {
            @Override
            public void onNewsListInteraction(PlaceHomeViewModel.PlaceNewsBean.QueryBean bean) {
                // Only topicType 1 opens an article detail; taps on other types do nothing.
                if (bean.getTopicType() == 1) {
                    Intent intent = new Intent(mContext, ArticleDetailPagerActivity.class);
                    intent.putExtra("articleId", bean.getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onListShowImageInteraction(View v, int position, ArrayList<String> uris) {
                // 图片查看器
                Intent intent = new Intent(mContext, PhotoViewActivity.class);
                intent.putExtra("index", position);
                intent.putStringArrayListExtra("uris", uris);
                intent.putExtra("isCache", true);

                // On API 21 and up the viewer opens with a scale-up animation from the tapped view
                // and no result. Older versions start it for a result instead.
                if(isLollipop()) {
                    // getX and getY are relative to the view's parent; the animation starts from
                    // zero width and height.
                    ActivityOptionsCompat compat = ActivityOptionsCompat.makeScaleUpAnimation(v, (int)v.getX(), (int)v.getY(), 0, 0);
                    startActivity(intent, compat.toBundle());
                } else {
                    startActivityForResult(intent, GO_PICTURE_VIEWER_REQUEST);
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the news request zero the before cursor, clear the
                // stop flag and replace the list. Banner and header are reloaded alongside it.
                mCurPage = 1;
                placeHomeBannerRequest();
                placeHomeBasicRequest();
                placeHomeNewsRequest(false);
            }
        });

        mOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mUser comes from BaseActivity; a null token counts as logged out, and the login
                // screen is opened with QUESID 3.
                if (mUser.getToken() == null) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("QUESID", 3);
                    startActivityForResult(intent, GO_LOGIN_REQUEST);
                    return;
                }

                Intent intent = new Intent(mContext, PlaceOrderHomeActivity.class);
                intent.putExtra("placeId", mPlaceId);
                intent.putExtra("placeName", mPlaceName);
                startActivity(intent);
            }
        });

        mLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent before the local toggle, and the label flips without waiting
                // for the reply. For example, unchecked with 10 becomes checked with 11, and a
                // second tap returns to unchecked with 10.
                likeRequest();
                if (mLikeBtn.isChecked()) {
                    mLikeBtn.setText("赞许 " + --mLikeCount);
                    mLikeBtn.setChecked(false);
                } else {
                    mLikeBtn.setText("赞许 " + ++mLikeCount);
                    mLikeBtn.setChecked(true);
                }
            }
        });

        mCmtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ArticleDetailPagerActivity.class);
                // mPlaceArticleId stays null until the basic request succeeds, so this extra can
                // be null on an early tap.
                intent.putExtra("articleId", mPlaceArticleId);
                startActivity(intent);
            }
        });

        mDescriptionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ArticleDetailPagerActivity.class);
                intent.putExtra("articleId", mPlaceArticleId);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated here; menu creation is left to the superclass.
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home finishes the screen, and share shows a placeholder alert. Every case still falls
        // through to the superclass handler.
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.share:
                MMAlert.showAlert(mContext, "功能开发中……", "温馨提醒");
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void placeHomeBannerRequest() {
        String url = mServer + "/api/place/place-banner";
        Map<String, Object> body = new HashMap<>();
        body.put("id", mPlaceId);

        // The tag suffix names this request; the callback runs on success or error.
        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_place-banner", body,  new ResponseJsonCallback(){
            @Override
            public void onSuccess(JSONObject response){
                LoadingDialog.close();
                Log.i(TAG, response.toString());

                try {
                    // The "data" string is parsed into a BannerBean. Any parse failure or null
                    // field is caught below and leaves the banner as it was.
                    final PlaceHomeViewModel.BannerBean bn = (PlaceHomeViewModel.BannerBean)JsonUtils.jsonToBean(response.getString("data"), PlaceHomeViewModel.BannerBean.class);

                    List<String> images = new ArrayList<>();
                    List<String> titles = new ArrayList<>();
                    final List<String> options = new ArrayList<>();
                    List<PlaceHomeViewModel.BannerBean.QueryBean> data = bn.getQuery();
                    // Builds three lists aligned by index so a click position maps to its option.
                    // Null titles become empty strings, and options stay nullable.
                    for (int i = 0; i < data.size(); i++) {
                        PlaceHomeViewModel.BannerBean.QueryBean item = data.get(i);
                        images.add(item.getImgUrl());
                        titles.add(item.getTitle() == null ? "" : item.getTitle());
                        options.add(item.getOptions());
                    }

                    //设置图片加载器
                    mBanner.setImageLoader(new BannerImageLoader());

                    //设置banner样式
                    mBanner.setBannerStyle(5);

                    //设置指示器位置（当banner模式中有指示器时）
                    mBanner.setIndicatorGravity(7);

                    //设置轮播时间
                    mBanner.setDelayTime(4000);

                    //图片标题集合（当banner样式有显示title时）
                    mBanner.setBannerTitles(titles);

                    //设置图片集合
                    mBanner.setImages(images);

                    //设置自动轮播
                    mBanner.isAutoPlay(true);

                    mBanner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            String option = options.get(position);
                            // An option containing "article" opens the article named by its text
                            // from index 8 on. For example, "article:42" opens article "42".
                            if (option != null && option.indexOf("article") > -1) {
                                Intent intent = new Intent(mContext, ArticleDetailPagerActivity.class);
                                intent.putExtra("articleId", option.substring(8));
                                startActivity(intent);
                            } else {
                                // Any other option, including null, opens the place's own article.
                                Intent intent = new Intent(mContext, ArticleDetailPagerActivity.class);
                                intent.putExtra("articleId", mPlaceArticleId);
                                startActivity(intent);
                            }
                        }
                    });

                    //banner设置方法全部调用完毕时最后调用
                    mBanner.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError err) {
                LoadingDialog.close();
            }
        });
    }

    public void placeHomeBasicRequest() {
        String url = mServer + "/api/place/place-home-basic";
        Map<String, Object> body = new HashMap<>();
        body.put("id", mPlaceId);

        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "place-home-basic", body, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.close();
                MyLog.d(TAG, response.toString());
                try {
                    // A parse error or missing field is caught below, leaving the header texts
                    // unchanged.
                    final PlaceHomeViewModel.PlaceBasicBean bn = (PlaceHomeViewModel.PlaceBasicBean)JsonUtils.jsonToBean(response.getString("data"), PlaceHomeViewModel.PlaceBasicBean.class);

                    // The server name replaces the title taken from the intent.
                    mToolbar.setTitle(bn.getBasicInfo().getName());
                    mLikeBtn.setText("赞许 " + bn.getSubCount().getLikeCount());
                    mCmtBtn.setText("评论 " + bn.getSubCount().getCmtCount());
                    mDescriptionTv.setText(bn.getBasicInfo().getDescription());
                    mPlaceArticleId = bn.getBasicInfo().getArticleId();
                    // Syncing mLikeCount here makes later like taps count from the server's value
                    // rather than zero.
                    mLikeCount = bn.getSubCount().getLikeCount();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError e, ResponseError err) {
                LoadingDialog.close();
            }
        });
    }

    /**
     * isLastCursor true asks for items after the saved cursor and prepends them; false pages
     * backward with mCursorBefore. Every call in this class passes false.
     */
    public void placeHomeNewsRequest(boolean isLastCursor) {
        // Cleared in both callbacks, so the scroll listener can load again once this request ends.
        mIsRequest = true;
        // Page 1 restarts paging from before = 0, clears the stop flag and shows the pull spinner.
        // Later pages show the footer's loading state instead.
        if (mCurPage == 1) {
            mCursorBefore = 0L;
            mIsRequestStop = false;
            mSwipeRefreshLayout.setRefreshing(true);

        } else {
            // The footer holder exists only after the adapter has bound it, so both are checked.
            if (mNewsAdapter != null && mNewsAdapter.mFooterViewHolder != null) {
                mNewsAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Loading);
            }
        }

        String url = mServer + "/api/place/place-home-news";
        Map<String, Object> body = new HashMap<>();
        body.put("id", mPlaceId);
        body.put("last", mCursorLast);

        if (isLastCursor) {
            body.put("after", mCursorLast);
        } else {
            body.put("before", mCursorBefore);
        }

        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_place-home-news", body,  new ResponseJsonCallback(){
            @Override
            public void onSuccess(JSONObject response){

                mIsRequest = false;
                mSwipeRefreshLayout.setRefreshing(false);
                LoadingDialog.close();

                Log.i(TAG, response.toString());
                try {
                    final PlaceHomeViewModel.PlaceNewsBean bn = (PlaceHomeViewModel.PlaceNewsBean)JsonUtils.jsonToBean(response.getString("data"), PlaceHomeViewModel.PlaceNewsBean.class);

                    int length = bn.getQuery().size();

                    // A first page with items stores its after value as the new last cursor and
                    // commits it synchronously. An empty first page falls to the else branch,
                    // appends nothing and keeps the old items.
                    if (mCurPage == 1 && length > 0) {
                        mCursorLast = bn.getAfter();
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putLong(mPlaceId + "_newsLast", mCursorLast);
                        editor.commit();
                        if (isLastCursor) {
                            mNewsList.addAll(0, bn.getQuery());
                        } else {
                            mNewsList.clear();
                            mNewsList.addAll(bn.getQuery());
                        }

                    } else {
                        mNewsList.addAll(bn.getQuery());
                    }

                    // Only backward requests advance the cursors. For example, page 1 returns
                    // before = X, and the next scroll load sends before = X.
                    if (!isLastCursor) {
                        mCursorBefore = bn.getBefore();
                        mCursorAfter = bn.getAfter();
                    }
                    mNewsAdapter.notifyDataSetChanged();

                    if (mNewsAdapter.mFooterViewHolder != null) mNewsAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Normal);

                    // An empty page beyond the first marks the end: the footer shows TheEnd and
                    // scroll loads stop until a refresh.
                    if ( length == 0 && mCurPage > 1) {
                        if (mNewsAdapter.mFooterViewHolder != null) mNewsAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.TheEnd);
                        mIsRequestStop = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError err) {
                // Clears the in-flight flag and spinner; mCurPage keeps any increment made before
                // the failed request.
                mIsRequest = false;
                mSwipeRefreshLayout.setRefreshing(false);
                LoadingDialog.close();
            }
        });
    }

    private void likeRequest() {
        // Uses mConfig.getServer() for the base URL rather than mServer; topic type 1 pairs with
        // the place article id.
        String url = mConfig.getServer() + "/api/user/like";
        Map<String, Object> body = new HashMap<>();
        body.put("topicId", mPlaceArticleId);
        body.put("topicType", 1);

        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_like", body, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                MyLog.d(TAG, response.toString());

                try {
                    SharedPreferences.Editor editor = mPreferences.edit();
                    // A reply code of 0 stores false and any other code stores true. onCreate
                    // reads that flag later to set the button's checked state.
                    if (response.getInt("code") == 0) {
                        editor.putBoolean(mPlaceId + "_isPlaceArticleMyLike", false);
                    } else {
                        editor.putBoolean(mPlaceId + "_isPlaceArticleMyLike", true);
                    }
                    editor.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError err) {
                LoadingDialog.close();
                mSwipeRefreshLayout.setRefreshing(false);
                // An alert appears only when a ResponseError with a message is supplied; otherwise
                // the failure is silent.
                if (err != null) {
                    MMAlert.showAlert(mContext, err.getMsg(), "温馨提示");
                }
            }
        });
    }

    private boolean isLollipop() {
        // True on API 21 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private void changeStatusBarColor() {
        // On API 21 and up, lets the window draw the system bar backgrounds and sets the status
        // bar color to 0, which is fully transparent ARGB.
        if(isLollipop()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);
        }
    }
}
