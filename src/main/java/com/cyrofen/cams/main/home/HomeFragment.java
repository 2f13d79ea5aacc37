/*
 * Shows the home screen: a collapsing app bar holding an image carousel and four navigation
 * buttons, above a paged article list with pull-to-refresh. onCreateView builds the views, wires
 * the listeners and fires the first banner and article requests through HomeFragmentViewModel. The
 * results come back through two LiveData observers registered in onCreate. The flags
 * mBannerRequest and mArticleListRequest mark requests in flight: they block duplicate article
 * loads and overlapping refreshes, and the refresh spinner stops only once both are clear.
 * mArticlePage drives the article paging: scrolling advances it, a refresh resets it to 1 and a
 * failed load rolls it back.
 */
package com.cyrofen.cams.main.home;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cyrofen.cams.BaseFragment;
import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.PlaceTopActivity;
import com.cyrofen.cams.R;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.BannerImageLoader;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ScreenUtils;
import com.cyrofen.cams.main.article.ArticleDetailPagerActivity;
import com.cyrofen.cams.main.article.ArticleListActivity;
import com.cyrofen.cams.main.article.ArticleListPagerActivity;
import com.cyrofen.cams.main.home.viewmodels.HomeFragmentViewModel;
import com.cyrofen.cams.main.place.PlaceHomeActivity;
import com.cyrofen.cams.main.ranking.PlaceCategoryActivity;
import com.cyrofen.cams.main.showcase.HomeSpecialActivity;
import com.cyrofen.cams.model.ListFooterModel;
import com.cyrofen.cams.model.response.article.HomeArticleListModel;
import com.cyrofen.cams.model.response.setting.BannerModel;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页展示
 */
public class HomeFragment extends Fragment {
// 变量定义
    // 设置常量
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int PAGE_INDEX = 0;

    // 全局静态变量
    private final static String TAG = "HomeFragment";

    // 传入参数
    private String mParam1;
    private String mParam2;

    private Banner mBanner;
    private RecyclerView mRecyclerView;

    // 布局类成员变量
    private CoordinatorLayout mCoordinatorLayout;
    private View mView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ItemTouchHelper mItemTouchHelper;
    private LinearLayout mNavLayout;
    private Button mNavTopBtn;
    private Button mNavAssetBtn;
    private Button mNavNewsBtn;
    private Button mNavPlaceBtn;
    private ImageButton mNewMessageBtn;

    // 标志位：轮播图是否正在请求
    private boolean mBannerRequest = false;
    /**
     * True while an article page request is in flight; articleListRequest returns early while it
     * is set, and the article observer clears it.
     */
    private boolean mArticleListRequest;
    /**
     * Set once a page comes back shorter than the page size; scroll paging stays off until a
     * refresh or a new layout clears it.
     */
    private boolean mArticleListRequestEnd;
    // 首页文章列表页码
    private int mArticlePage = 1;
    /**
     * Sent as the size parameter; the end check compares the number of articles returned with the
     * size value in the response.
     */
    private int mArticleSize = 10;
    private int mLastVisibleItem;
    // Fragment与Activity交互的接口
    private OnFragmentInteractionListener mListener;

    private MyApplication myApplication;
    // 设置上下文
    private Context mContext;

    // ViewModel 定义
    private HomeFragmentViewModel viewModel;

    private List<String> mNavNames = new ArrayList<>();
    private List<Button> mNavBtns = new ArrayList<>();
    /**
     * Set by the app bar offset listener: 1 once the bar has collapsed past the banner height, 0
     * otherwise.
     */
    private int notifyNavMenuType = 0;
    private int mLastNavMenuType = 0;

    // 兼容性处理：启用资源中的矢量图
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * arguments go through newInstance instead.
     */
    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // 初始化 ViewModel
        viewModel = ViewModelProviders.of(this).get(HomeFragmentViewModel.class);
        // The ViewModel from ViewModelProviders.of(this) is retained across configuration changes,
        // and both observers are bound to this fragment's lifecycle, so they get results only
        // while it is active and are removed when it is destroyed.
        viewModel.getBannerModel().observe(this, bannerObserver);
        viewModel.getArticleListModel().observe(this, articleListObserver);
    }

    /**
     * Puts both strings in the argument bundle so onCreate can read them back, including after the
     * framework recreates the fragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The order matters here. initEvent attaches listeners to the buttons and the adapter that
     * initLayout creates, and both requests read the server config through the application object
     * that initLayout sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 初始化布局
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        // 初始化界面
        initLayout();
        // 初始化事件监听
        initEvent();
        // 轮播图请求 (初始进入)
        bannerRequest();
        // 首页文章列表请求
        articleListRequest();
        return mView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the message action is consumed, and only by returning true; every other item goes
        // to the default handling.
        switch (item.getItemId()) {
            case R.id.home_action_message:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // 初始化界面
    public void initLayout() {
        // mContext is set in onAttach, which runs before onCreateView, so it is available here.
        myApplication = (MyApplication) mContext.getApplicationContext();
        mSwipeRefreshLayout = mView.findViewById(R.id.refresh_layout);
        mBanner = mView.findViewById(R.id.banner);
        // 设置banner高度, 为屏幕宽度的40%
        ViewGroup.LayoutParams pl = mBanner.getLayoutParams();
        // Example: a 1080-pixel-wide screen gives a 432-pixel banner; the int cast drops any
        // fraction.
        pl.height = (int) (ScreenUtils.getScreenWidth(mContext) * 0.4);
        mBanner.setLayoutParams(pl);
        mNewMessageBtn = mView.findViewById(R.id.new_message);

        // Toolbar
        Toolbar toolbar = mView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        boolean showTitleLogo = BaseFragment.mIsShowTitleLogo;
        toolbar.setTitle("");

        // AppBar
        AppBarLayout appBarLayout =  mView.findViewById(R.id.appbar);
        // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
        // collapses. Example: with a 432-pixel banner, an offset of -432 or lower sets the type to
        // 1 (collapsed), while -200 leaves it at 0.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                mBannerHeight = mBanner.getHeight();
                if (mBannerHeight <= -verticalOffset) {
                    Log.d(TAG, "折叠完成" + mBannerHeight +  "|" + (-verticalOffset));
                    notifyNavMenuType = 1;
                } else {
                    Log.d(TAG, "折叠展开" + mBannerHeight +  "|" + (-verticalOffset));
                    notifyNavMenuType = 0;
                }
                // 仅在完全展开时允许下拉刷新
                if (verticalOffset >= 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });

        // 导航部分
        mNavLayout = mView.findViewById(R.id.nav_layout);
        // Caches the nav bar height the first time a pre-draw pass finds the cached value at zero;
        // returning true lets drawing go ahead. The listener stays registered, so it runs before
        // every draw.
        mNavLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (mNavLayoutHeight == 0) {
                    mNavLayoutHeight = mNavLayout.getMeasuredHeight();
                }
                return true;
            }
        });
        mNavTopBtn = mView.findViewById(R.id.top_btn);
        mNavNewsBtn = mView.findViewById(R.id.news_btn);
        mNavAssetBtn = mView.findViewById(R.id.resource_btn);
        mNavPlaceBtn = mView.findViewById(R.id.place_btn);
        mNavBtns.add(mNavTopBtn);
        mNavBtns.add(mNavNewsBtn);
        mNavBtns.add(mNavAssetBtn);
        mNavBtns.add(mNavPlaceBtn);

        // RecycleView
        mRecyclerView = mView.findViewById(R.id.news_list_rv);
        mManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mManager);
        // 文章列表适配器
        mArticleList = new ArrayList<>();
        // The page and the end flag are reset along with the new list, so a newly built view
        // starts again from the first page.
        mArticlePage = 1;
        mArticleListRequestEnd = false;
        mArticleAdapter = new HomeFragmentArticleListAdapter(mArticleList);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
        mRecyclerView.setAdapter(mArticleAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.i(TAG, "-----------onScrollStateChanged-----------");
                Log.i(TAG, "newState: " + newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 向下滚动到底部时加载下一页
                if (dy > 0) {
                    int visibleItemCount = mManager.getChildCount();
                    int totalItemCount = mManager.getItemCount();
                    int firstVisibleItemPosition = mManager.findFirstVisibleItemPosition();
                    // This is the bottom check: attached children plus the first visible position
                    // reaching the adapter's item count means the last item is on screen. Example:
                    // with 10 items, first visible position 6 and 4 attached children, 10 >= 10,
                    // so the next page is requested.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
                        // The page advances only when no request is running and the end has not
                        // been reached; if that load fails, the observer rolls the page back.
                        if (!mArticleListRequestEnd && !mArticleListRequest) {
                            mArticlePage++;
                            articleListRequest();
                        }

                    }
                }
            }
        });
    }

    /**
     * Refreshed from the banner on every offset change and compared with the collapse distance.
     */
    private int mBannerHeight = 0;
    // 导航栏高度
    private int mNavLayoutHeight = 0;
    /**
     * Shared with the scroll listener, which reads the first visible position and the child and
     * item counts from it.
     */
    private LinearLayoutManager mManager;
    private GridLayoutManager mLayoutManager;
    private HomeFragmentArticleListAdapter mArticleAdapter;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and then followed
     * by notifyDataSetChanged rather than replaced.
     */
    private List<HomeArticleListModel.QueryBean> mArticleList;

    // 事件处理
    private void initEvent() {
        // SwipeLayout 监听
        setRefreshListener();

        // 事件处理
        mNavPlaceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HomeSpecialActivity.class);
                startActivity(intent);
            }
        });
        mNavTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PlaceCategoryActivity.class);
                startActivity(intent);
            }
        });
        mNavNewsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ArticleListPagerActivity.class);
                startActivity(intent);
            }
        });
        // Opens the generic article list with a fixed category id and title passed as extras for
        // that activity to read.
        mNavAssetBtn.setOnClickListener(new View.OnClickListener() {            @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, ArticleListActivity.class);
            intent.putExtra("title", "志愿者服务");
            intent.putExtra("catId", "fa5a3aae-72a3-496e-bf9b-d8cb339ee5ba");
            startActivity(intent);
        }
        });
        mNewMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MMAlert.showAlert(mContext, "暂无消息", "");
            }
        });
        // Only the item's id is passed on; the index and catId arguments are not used.
        mArticleAdapter.setOnListListener(new HomeFragmentArticleListAdapter.OnListInteractionListener() {
            @Override
            public void onListInteraction(HomeArticleListModel.QueryBean item, int index, int catId) {
                Intent intent = new Intent(mContext, ArticleDetailPagerActivity.class);
                intent.putExtra("articleId", item.getId());
                startActivity(intent);
            }
        });
    }

    // SwipeRefreshLayout 下拉刷新监听
    private void setRefreshListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull is ignored while either request is still running; the spinner then stops
                // through stopRefreshing once those requests finish.
                if (mBannerRequest || mArticleListRequest) {
                    return;
                }
                // Setting the page back to 1 makes the article observer clear the list before
                // adding the new first page.
                mArticlePage = 1;
                mArticleListRequestEnd = false;
                articleListRequest();
                bannerRequest();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "--------------- onStart ---------------");
        // Overwrites the cached height with the current laid-out height, which can be 0 before the
        // first layout pass; in that case the pre-draw listener fills it in later.
        mNavLayoutHeight = mNavLayout.getHeight();
        Log.d(TAG, mNavLayoutHeight +"");
    }

    // 首页 - Banner
    public void bannerRequest() {
        // Set before the call so the refresh listener and stopRefreshing treat the banner as in
        // flight until its observer runs.
        mBannerRequest = true;
        String server = myApplication.getConfig().getServer() + "/api/setting/banner";
        Map<String, Object> params = new HashMap<>();
        params.put("tag", "home_banner");
        viewModel.bannerRequest(mContext, server, params);
    }

    // 首页 - 文章
    public void articleListRequest() {
        // Returns at once while a page is loading, so repeated scroll events or a refresh cannot
        // start a second article request.
        if (mArticleListRequest) {
            return;
        }
        // The loading footer is shown only when appending a page after the first.
        if (mArticlePage > 1) {
            mArticleAdapter.setFooterState(ListFooterModel.FooterState.Loading);
        }

        mArticleListRequest = true;

        String server = myApplication.getConfig().getServer() + "/api/article/home-articles";
        Map<String, Object> params = new HashMap<>();
        params.put("page", mArticlePage);
        params.put("size", mArticleSize);
        // The result arrives later through articleListObserver, which clears mArticleListRequest.
        viewModel.articleListRequest(mContext, server, params);
    }




    private Observer<BannerModel> bannerObserver = new Observer<BannerModel>() {
        @Override
        public void onChanged(@Nullable BannerModel resBannerModel) {
            // The flag is cleared and the spinner stop attempted before the null check, so a
            // failed result still ends the banner's refresh state.
            mBannerRequest = false;
            LoadingDialog.close();
            stopRefreshing();
            if (resBannerModel == null) return;

            // --------轮播图逻辑--------
            List<String> images  = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            final List<String> options = new ArrayList<>();
            // banner完整（标题+列表）
            List<BannerModel.QueryBean> query = resBannerModel.getQuery();
            // The three lists are filled in the same index order, and missing titles become empty
            // strings, so the index a click reports maps straight to the matching option.
            for (int index = 0; index < query.size(); index++) {
                BannerModel.QueryBean item = query.get(index);
                images.add(item.getImgUrl());
                titles.add(item.getTitle() == null ? "" :item.getTitle());
                options.add(item.getOptions());
            }

            mBanner.setImageLoader(new BannerImageLoader());
            //设置banner样式
            mBanner.setBannerStyle(5);
            //设置指示器位置（当banner模式中有指示器时）
            mBanner.setIndicatorGravity(7);
            // 设置轮播图停留时间
            mBanner.setDelayTime(4000);
            // --- 加载数据 ---
            mBanner.setBannerTitles(titles);
            mBanner.setImages(images);
            mBanner.isAutoPlay(true);
            mBanner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int index) {
                    // Options are matched by substring in the order article, place, ranking, so an
                    // option containing several keywords takes the first match; null options and
                    // options matching none do nothing.
                    String option = options.get(index);
                    if (option == null) return;
                    // 处理针对不同的event
                    if (option.indexOf("article") > -1) {
                        Intent intent = new Intent(mContext, ArticleDetailPagerActivity.class);
                        // The article id is everything after the first 8 characters of the option
                        // string.
                        intent.putExtra("articleId", option.substring(8));
                        startActivity(intent);
                    }
                    else if (option.indexOf("place") > -1) {
                        Intent intent = new Intent(mContext, PlaceHomeActivity.class);
                        // The place id is everything after the first 6 characters of the option
                        // string.
                        intent.putExtra("placeId", option.substring(6));
                        startActivity(intent);
                    }
                    else if (option.indexOf("ranking") > -1) {
                        Intent intent = new Intent(mContext, PlaceTopActivity.class);
                        startActivity(intent);

                    }
                }
            });
            // 启动banner轮播
            mBanner.start();
        }
    };

    // 首页文章列表回调
    private Observer<HomeArticleListModel> articleListObserver = new Observer<HomeArticleListModel>() {
        @Override
        public void onChanged(@Nullable HomeArticleListModel resArticleListModel) {
            LoadingDialog.close();

            // The flag is cleared before stopRefreshing so the spinner can stop here if the banner
            // has already finished.
            mArticleListRequest = false;
            stopRefreshing();

            // A null result counts as a failed load. Example: if page 3 fails, mArticlePage drops
            // back to 2, so the next scroll to the bottom asks for page 3 again.
            if (resArticleListModel == null) {
                if (mArticlePage > 1) {
                    mArticlePage--;
                }
                return;
            }
            // Page 1 replaces the list, which is how a pull-to-refresh discards the old articles.
            if (mArticlePage == 1) {
                mArticleList.clear();
            }
            List<HomeArticleListModel.QueryBean> query = resArticleListModel.getQuery();
            mArticleList.addAll(query);
            // The footer is Empty when nothing at all has been loaded; otherwise a short page ends
            // the paging. Example: size 10 with 7 articles returned sets TheEnd and
            // mArticleListRequestEnd, so scrolling requests no more pages; 10 returned keeps the
            // footer Normal.
            if (mArticleList.size() == 0) {
                mArticleAdapter.setFooterState(ListFooterModel.FooterState.Empty);
            } else if (query.size() < resArticleListModel.getSize() || query.size() == 0) {
                mArticleAdapter.setFooterState(ListFooterModel.FooterState.TheEnd);
                mArticleListRequestEnd = true;
            } else {
                mArticleAdapter.setFooterState(ListFooterModel.FooterState.Normal);
            }
            mArticleAdapter.notifyDataSetChanged();
        }
    };

    private void stopRefreshing() {
        // Both observers call this after clearing their own flag, so whichever request finishes
        // last closes the spinner.
        if (!mBannerRequest && !mArticleListRequest) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

// Fragment 与 Activity 进行交互的方法
    public void onButtonPressed(Uri uri) {
        // Forwards to the host activity only while attached; mListener is null after onDetach.
        if (mListener != null) {
            mListener.onHomeFragmentInteraction(uri);
        }
    }

// 接口方法
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener or attaching throws. mContext is taken
        // here and used by initLayout and by every request.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mContext = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onHomeFragmentInteraction(Uri uri);

    }
}
