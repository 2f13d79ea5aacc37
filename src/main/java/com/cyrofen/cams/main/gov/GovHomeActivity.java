/*
 * Shows a paged, single-column news list for one government entity, identified by the govId and
 * govName extras. Every request goes through govHomeListRequest, which sends the cursor mBefore
 * and the id to GovHomeViewModel. Results arrive asynchronously in resGovHoemNewsObserver, which
 * appends them, sets the list footer and stores the next cursor. Pull-to-refresh resets mBefore to
 * 0 so the next result replaces the list, and scrolling to the bottom loads the next page while
 * mIsRequest blocks overlapping requests. Tapping an article-type item or an image opens the
 * article or photo viewer.
 */
package com.cyrofen.cams.main.gov;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.R;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.main.article.ArticleDetailPagerActivity;
import com.cyrofen.cams.main.common.PhotoViewActivity;
import com.cyrofen.cams.main.gov.viewmodels.GovHomeViewModel;
import com.cyrofen.cams.model.ListFooterModel;
import com.cyrofen.cams.model.response.gov.GovHomeNewsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GovHomeActivity extends BaseActivity {

    private static final int GO_PICTURE_VIEWER_REQUEST = 102;
    private GovHomeActivity mContext;
    private Toolbar mToolbar;
    /**
     * True from sending a request until the observer receives a result; the scroll listener skips
     * loading while it is set.
     */
    private boolean mIsRequest;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ArrayList mGovList;
    private GovHomeNewsAdapter mGovAdapter;
    /**
     * Paging cursor sent as "before": 0 asks for the first page, later values come from each
     * response, and a response value of -1 marks the end of the list.
     */
    private long mBefore;
    private GridLayoutManager mManager;

    private GovHomeViewModel viewModel;
    private String mGovId;
    private String mGovName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gov_home);
        mContext = this;
        Intent intent = getIntent();
        mGovId = intent.getStringExtra("govId");
        mGovName = intent.getStringExtra("govName");

        // The observer is registered before the first request; the loading dialog shown below is
        // closed only by that observer.
        viewModel = ViewModelProviders.of(this).get(GovHomeViewModel.class);
        viewModel.getGovHomeNewsModel().observe(this, resGovHoemNewsObserver);

        initLayout();
        initEvent();

        LoadingDialog.show(mContext, "");
        govHomeListRequest();
    }


    private void initLayout() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitleTv = findViewById(R.id.toolbar_title);
        mTitleTv.setText(mGovName + "服务");

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        mRecyclerView = findViewById(R.id.list_rv);
        // A span count of 1 makes the grid a plain vertical list.
        mManager = new GridLayoutManager(mContext, 1);
        mRecyclerView.setLayoutManager(mManager);
        mGovList = new ArrayList();
        mGovAdapter = new GovHomeNewsAdapter(mGovList);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(8));
        mRecyclerView.setAdapter(mGovAdapter);
    }

    private void initEvent() {

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    int visibleItemCount = mManager.getChildCount();
                    int totalItemCount = mManager.getItemCount();
                    int firstVisibleItem = mManager.findFirstVisibleItemPosition();

                    if (!mIsRequest) {
                        // Fires when the last visible row reaches the end of the adapter. For
                        // example, 3 visible rows starting at position 7 of 10 items gives 10 >=
                        // 10 and loads the next page.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            govHomeListRequest();
                        }
                    }
                }
            }
        });

        mGovAdapter.setOnListListener(new GovHomeNewsAdapter.OnListListener() {
            @Override
            public void onNewsListInteraction(GovHomeNewsModel.QueryBean item) {
                // Only topic type 1 opens the article viewer; tapping items of any other type does
                // nothing.
                if (item.getTopicType() == 1) {
                    Intent intent = new Intent(mContext, ArticleDetailPagerActivity.class);
                    intent.putExtra("articleId", item.getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onListShowImageInteraction(View view, int index, ArrayList<String> pictureArrayList) {
                Intent mIntent = new Intent(mContext, PhotoViewActivity.class);
                mIntent.putExtra("index", index);
                mIntent.putStringArrayListExtra("uris", pictureArrayList);
                mIntent.putExtra("isCache", true);
                // On API 21 and later, the viewer opens with a scale-up animation from the tapped
                // view's position. Earlier versions start it for a result under
                // GO_PICTURE_VIEWER_REQUEST instead.
                if (isLollipop()) {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, (int) view.getX(), (int) view.getY(), 0, 0);
                    startActivity(mIntent, options.toBundle());
                } else {
                    startActivityForResult(mIntent, GO_PICTURE_VIEWER_REQUEST);
                }
            }


        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor makes the observer clear the list before adding the fresh
                // first page.
                mBefore = 0;
                govHomeListRequest();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private Observer<GovHomeNewsModel> resGovHoemNewsObserver = new Observer<GovHomeNewsModel>() {
        @Override
        public void onChanged(@Nullable GovHomeNewsModel basicNewsModel) {
            // Cleared before the null check, so a null result still ends the loading state and
            // allows the next request.
            mIsRequest = false;

            mSwipeRefreshLayout.setRefreshing(false);
            LoadingDialog.close();

            if (basicNewsModel == null) {
                return;
            }

            // mBefore still holds the cursor that was sent, so 0 here means this result is a first
            // page or a refresh.
            if (mBefore == 0) {
                mGovList.clear();
            }

            int queryCount = basicNewsModel.getQuery().size();

            mGovList.addAll(basicNewsModel.getQuery());
            // Sets the footer to Empty when a first page has no items, TheEnd when the returned
            // cursor is -1, and Normal otherwise.
            if (mBefore == 0 && queryCount == 0) {
                mGovAdapter.setFooterState(ListFooterModel.FooterState.Empty);
            } else if (basicNewsModel.getBefore() == -1) {
                mGovAdapter.setFooterState(ListFooterModel.FooterState.TheEnd);
                mGovAdapter.notifyDataSetChanged();
            } else {
                mGovAdapter.setFooterState(ListFooterModel.FooterState.Normal);
            }

            // Stored after the footer checks, because those checks must still see the cursor that
            // was sent.
            mBefore = basicNewsModel.getBefore();


            mGovAdapter.notifyDataSetChanged();
        }
    };

    private void govHomeListRequest() {
        mIsRequest = true;
        Map<String, Object> params = new HashMap<>();
        params.put("before", mBefore);
        params.put("id", mGovId);
        viewModel.govHomeNewsRequest(mContext, params);
    }

    private boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
