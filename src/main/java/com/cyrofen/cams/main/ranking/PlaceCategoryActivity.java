/*
 * Shows the list of place and unit ranking categories, fetched through PlaceCategoryViewModel and
 * drawn by PlaceCategoryAdapter in a single-column grid. onCreate registers the observer, builds
 * the layout and sends the first request. Each model the observer receives stops the loading
 * dialog and the pull-to-refresh spinner, replaces the shared list and redraws it. The page title
 * is stored in the base class preferences so a later launch can show the last title before the
 * response arrives. Tapping a category opens the government ranking page when its catType is 1 and
 * the place ranking page otherwise.
 */
package com.cyrofen.cams.main.ranking;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.R;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.UnitConverterUtils;
import com.cyrofen.cams.main.gov.GovAssessRankingActivity;
import com.cyrofen.cams.main.place.PlaceAssessRankingActivity;
import com.cyrofen.cams.main.ranking.viewmodels.PlaceCategoryViewModel;
import com.cyrofen.cams.model.response.ranking.PlaceCategoryModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 场所、单位 排名
 */
public class PlaceCategoryActivity extends BaseActivity {
    /**
     * Preferences key for the cached page title.
     */
    private static final String K_RankingCategoryPageTitle = "RankingCategoryPageTitle";
    private PlaceCategoryActivity mContext;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mTitleTv;
    private GridLayoutManager mManager;
    private PlaceCategoryAdapter mListAdapter;
    private RecyclerView mRecyclerView;
    private int mPage;
    /**
     * Same list instance the adapter holds, so the observer edits it in place and then notifies
     * the adapter.
     */
    private ArrayList<PlaceCategoryModel.QueryBean> mModelList;
    private PlaceCategoryViewModel viewModel;
    /**
     * Title currently shown. It starts from preferences and is compared with each response, so an
     * unchanged title is not written to storage again.
     */
    private String mCacheTitle;
    private Observer<PlaceCategoryModel> listObserver = new Observer<PlaceCategoryModel>() {
        @Override
        public void onChanged(@Nullable PlaceCategoryModel model) {
            // Both indicators are stopped before the null check, so they stop whether or not a
            // model came back.
            mSwipeRefreshLayout.setRefreshing(false);
            LoadingDialog.close();

            if (model != null) {
                // Only a changed title is shown and saved; commit writes synchronously on the
                // calling thread.
                if (!model.getTitle().equals(mCacheTitle)) {
                    mCacheTitle = model.getTitle();
                    mTitleTv.setText(mCacheTitle);
                    SharedPreferences.Editor editor = mBasePreferences.edit();
                    editor.putString(K_RankingCategoryPageTitle, mCacheTitle);
                    editor.commit();
                }
                // Clear then addAll replaces the contents while keeping the list object the
                // adapter refers to.
                mModelList.clear();
                List<PlaceCategoryModel.QueryBean> list = model.getQuery();
                mModelList.addAll(list);


                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_place_category);
        mContext = this;
        mModelList = new ArrayList<>();
        // Observing before the views exist works because LiveData delivers only once the activity
        // is started, which is after onCreate has run initLayout.
        viewModel = ViewModelProviders.of(this).get(PlaceCategoryViewModel.class);
        viewModel.getModel().observe(this, listObserver);
        // Stays up until the observer closes it on the first response.
        LoadingDialog.show(mContext, "");

        initLayout();
        initEvent();

        listRequest();
    }

    private void initLayout() {
        // 标题
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mTitleTv = (TextView) findViewById(R.id.toolbar_title);
        SharedPreferences.Editor editor = mBasePreferences.edit();
        // Title cached from an earlier response. It is null on first launch, which leaves the
        // toolbar title empty until data arrives.
        mCacheTitle = mBasePreferences.getString(K_RankingCategoryPageTitle, null);
        if (mCacheTitle != null) {
            mTitleTv.setText(mCacheTitle);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's own TextView carries the title, so the default action bar title is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.list_rv);
        // A span count of 1 makes the grid place one item per row.
        mManager = new GridLayoutManager(mContext, 1);
        mRecyclerView.setLayoutManager(mManager);
        // The adapter receives mModelList itself, which is why onCreate creates the list before
        // calling initLayout.
        mListAdapter = new PlaceCategoryAdapter(mModelList);
        // 4dp is converted to pixels for the screen density.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(UnitConverterUtils.dip2px(mContext, 4))); //边距
        mRecyclerView.setAdapter(mListAdapter);
    }

    private void initEvent() {

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override

            public void onRefresh() {

                // A pull sends a new request, and the observer turns the spinner off when the
                // model arrives.
                mSwipeRefreshLayout.setRefreshing(true);
                listRequest();
            }

        });

        mListAdapter.setListListener(new PlaceCategoryAdapter.OnListListener() {

            @Override

            public void onListInteraction(PlaceCategoryModel.QueryBean bean, int subTagIndex,
                                        int position) {
                // Type 1 opens the government ranking page with only the title. Any other type
                // opens the place ranking page and also passes catType. The two index arguments
                // are not used here.
                if (bean.getCatType() == 1) { // 政府机构
                    Intent i = new Intent(mContext, GovAssessRankingActivity.class);
                    i.putExtra("title", bean.getTitle());
                    startActivity(i);
                } else {
                    Intent i = new Intent(mContext, PlaceAssessRankingActivity.class);
                    i.putExtra("title", bean.getTitle());
                    i.putExtra("catType", bean.getCatType());
                    startActivity(i);
                }

            }

        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The up arrow closes the page; super still runs afterwards.
        if (itemId == android.R.id.home) {
            backMethod();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 列表加载
     */
    private void listRequest() {
        // The endpoint is called with an empty parameter map.
        HashMap<String, Object> params = new HashMap<String, Object>();

        // The URL is the configured server address followed by the category path.
        viewModel.listRequest(mContext, mConfig.getServer() + "/api/ranking/place-category", params);
    }

    private void backMethod() {
        finish();
    }
}
