/*
 * Shows a single-column, paged list of topics for the section and division passed in the intent,
 * and opens an article when a topic is tapped. Requests go through HqsTopicListViewModel, and the
 * results come back to resTopicListObserver. The request and the observer share the mBefore cursor
 * and the mIsRequest flag. The first page, or a pull-to-refresh, starts from cursor 0 and replaces
 * the list; scrolling to the bottom asks for the next page and appends it. The adapter holds the
 * same mTopicList object the observer fills.
 */
package com.cyrofen.cams.main.hqs;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.cyrofen.cams.R;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.main.article.ArticleDetailPagerActivity;
import com.cyrofen.cams.main.hqs.viewmodels.HqsTopicListViewModel;
import com.cyrofen.cams.model.LoadingFooter;
import com.cyrofen.cams.model.response.hqs.HqsTopicListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HqsTopicListActivity extends AppCompatActivity {
    /**
     * Read once from the intent in onCreate. spcId may be null and is then left out of requests;
     * divId falls back to 0 when the extra is absent.
     */
    private String mSpcId;
    private String mSpcTitle;
    private int mDivId;
    private Context mContext;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private GridLayoutManager mManager;
    private HqsTopicListAdapter mTopicListAdapter;
    /**
     * True from sending a request until the observer gets a result, including a null one; while
     * set, the scroll listener sends no second request.
     */
    private boolean mIsRequest;

    private List<HqsTopicListModel.QueryBean> mTopicList;
    /**
     * Paging cursor: 0 asks for the first page and makes the next result replace the list, -1
     * stops all further requests, and any other value is the getBefore of the last result.
     */
    private long mBefore;
    private HqsTopicListViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hqs_topic_list);
        mContext = this;
        mTopicList = new ArrayList<HqsTopicListModel.QueryBean>();

        // The view model is scoped to this activity; its LiveData calls resTopicListObserver while
        // the activity is at least started.
        viewModel = ViewModelProviders.of(HqsTopicListActivity.this).get(HqsTopicListViewModel.class);
        viewModel.getTopicListModel().observe(this, resTopicListObserver);

        Intent intent = getIntent();
        mSpcId = intent.getStringExtra("spcId");
        mSpcTitle = intent.getStringExtra("spcTitle");
        mDivId = intent.getIntExtra("divId", 0);

        // initLayout must run before initEvent, because initEvent attaches listeners to the
        // recycler view, adapter and refresh layout that initLayout creates.
        initLayout();
        initEvent();
        topicListRequest();
    }

    private void initLayout() {
        /*-------- toolbar --------------*/
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        /* 自定义布局title位置 */
        TextView titleTv = findViewById(R.id.toolbar_title);
        titleTv.setText(mSpcTitle);
        /* -------------------------------------*/

        // recycler view
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        mRecyclerView = findViewById(R.id.list_rv);
        mManager = new GridLayoutManager(mContext,1);
        mRecyclerView.setLayoutManager(mManager);
        // The adapter stores this list object itself, so the observer's clear and addAll show up
        // once it calls notifyDataSetChanged.
        mTopicListAdapter = new HqsTopicListAdapter(mTopicList);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
        mRecyclerView.setAdapter(mTopicListAdapter);
    }

    private void initEvent() {
        // list scroll event
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can page. For example, with 10 topics plus the footer (11
                // items), the first visible at 4 and 7 visible, 4 + 7 >= 11 sends the next
                // request.
                if(dy > 0) {
                    int visibleItemCount = mManager.getChildCount();
                    int totalItemCount = mManager.getItemCount();
                    int firstVisibleItem = mManager.findFirstVisibleItemPosition();
                    if(!mIsRequest && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        topicListRequest();
                    }
                }
            }
        });

        // list的点击事件
        mTopicListAdapter.setOnListListener(new HqsTopicListAdapter.OnListListener() {
            @Override
            public void onListInteraction(HqsTopicListModel.QueryBean topic) {
                Intent intent = new Intent(mContext, ArticleDetailPagerActivity.class);
                /* 在Intent中放入id */
                intent.putExtra("articleId", topic.getTopicId());
                startActivity(intent);
            }
        });

        // refresh
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor to 0 resumes paging even after it reached -1, and tells the
                // observer to clear the list before adding the new page.
                mBefore = 0;
                mSwipeRefreshLayout.setRefreshing(true);
                topicListRequest();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the activity; the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    private void topicListRequest() {
        // -1 comes from an earlier result's getBefore; only a refresh puts it back to 0.
        if(mBefore == -1) {
            return;
        }

        mIsRequest = true;
        // The first page shows the pull spinner, while later pages show the footer's loading view.
        if(mBefore == 0) {
            mSwipeRefreshLayout.setRefreshing(true);
        } else {
            mTopicListAdapter.setFooterState(LoadingFooter.FooterState.Loading);
        }

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("before", mBefore);
        if(mSpcId != null) {
            paramsMap.put("spcId", mSpcId);
        }
        paramsMap.put("divId", mDivId);

        viewModel.topicListRequest(mContext, paramsMap);
    }

    private Observer<HqsTopicListModel> resTopicListObserver = new Observer<HqsTopicListModel>() {
        @Override
        public void onChanged(@Nullable HqsTopicListModel topicListModel) {
            // These are reset before the null check, so a null result still hides the spinner and
            // lets scrolling request again.
            mIsRequest = false;
            mSwipeRefreshLayout.setRefreshing(false);

            if(topicListModel == null) return;

            if(mBefore == 0) {
                mTopicList.clear();
            }

            int theSize = topicListModel.getQuery().size();
            mTopicList.addAll(topicListModel.getQuery());

            // For example, if the model's size is 20 and 12 topics arrive, 12 < 20 gives TheEnd;
            // an empty first page gives Empty.
            if(mBefore == 0 && theSize == 0) {
                mTopicListAdapter.setFooterState(LoadingFooter.FooterState.Empty);
            } else if(theSize < topicListModel.getSize() ) {
                mTopicListAdapter.setFooterState(LoadingFooter.FooterState.TheEnd);
            } else {
                mTopicListAdapter.setFooterState(LoadingFooter.FooterState.Empty);
            }

            // The cursor moves only after the checks above, because they need the value that was
            // sent with this request.
            mBefore = topicListModel.getBefore();
            mTopicListAdapter.notifyDataSetChanged();
        }
    };

}
