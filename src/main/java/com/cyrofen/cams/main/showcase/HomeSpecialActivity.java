/*
 * Shows a single-column list of showcase special topics fetched from the server, reloads it on
 * swipe, and opens a screen chosen by each item's navigate data when a row is tapped. onCreate
 * registers the observer, shows a loading dialog, builds the views and wiring, then sends the
 * first request through the ViewModel. Every result arrives in resHqsTopicObserver, which refills
 * mModelList in place. The adapter holds that same list, so clearing it, refilling it and calling
 * notifyDataSetChanged is how the rows update. A null result ends the activity.
 */
package com.cyrofen.cams.main.showcase;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.R;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.main.showcase.viewmodels.HomeSpecialViewModel;
import com.cyrofen.cams.model.response.showcase.HomeSpecialModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeSpecialActivity extends BaseActivity {
    private Context mContext;
    private GridLayoutManager mManager;
    private RecyclerView mRecyclerView;
    /**
     * The same instance is given to the adapter, so it is cleared and refilled in place and never
     * replaced.
     */
    private ArrayList<HomeSpecialModel.QueryBean> mModelList;
    private HomeSpecialAdapter mListAdapter;
    private HomeSpecialViewModel viewModel;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showcase_home);

        mContext = this;
        mModelList = new ArrayList<>();

        // Observing in onCreate works because LiveData delivers only once the activity is started,
        // and by then initLayout has created the views the observer uses.
        viewModel = ViewModelProviders.of(this).get(HomeSpecialViewModel.class);
        viewModel.getHqsTopicModel().observe(this, resHqsTopicObserver);

        LoadingDialog.show(mContext, "");

        initLayout();
        initEvent();
        listRequest();
    }

    private void initLayout() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);

        mRecyclerView = findViewById(R.id.list_rv);

        // A span count of 1 lays the items out as a single column.
        mManager = new GridLayoutManager(mContext, 1);
        mRecyclerView.setLayoutManager(mManager);

        mListAdapter = new HomeSpecialAdapter(mModelList);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(8));
        mRecyclerView.setAdapter(mListAdapter);
    }

    private void initEvent() {
        mListAdapter.setListListener(new HomeSpecialAdapter.OnListListener() {
            @Override
            public void onListInteraction(int position) {
                HomeSpecialModel.QueryBean bean = mModelList.get(position);

                Intent intent = new Intent();
                try
                {
                    // The page names a class under com.cyrofen.cams.main. For example, page
                    // "showcase.Foo" loads com.cyrofen.cams.main.showcase.FooActivity. An
                    // unknown class is caught below and nothing starts.
                    Class<?> classNext = Class.forName("com.cyrofen.cams.main." + bean.getNavigate().getPage() + "Activity");

                    intent.setClass(mContext, classNext);
                    intent.putExtra("spcTitle", bean.getTitle());
                    intent.putExtra("title", bean.getTitle());

                    String query = bean.getNavigate().getQuery();
                    if ((query != null) && (query.length() > 0))
                    {
                        // Each "key=value" pair becomes a String extra. For "id=5&type=" the
                        // extras are id="5" and type="", because the -1 limit keeps the empty
                        // value. A pair with no "=" has no second element and throws, and the
                        // catch then skips startActivity.
                        String[] params = query.split("&");
                        Map<String, String> paramsMap = new HashMap<>();

                        for (String item : params) {
                            String[] keyValue = item.split("=", -1);

                            intent.putExtra(keyValue[0], keyValue[1]);
                        }
                    }

                    startActivity(intent);
                }catch(Exception e)
                {
                    e.printStackTrace();
                }

                // Runs even when no activity was started. The item's update count drops to 0 and
                // only this row is rebound, which hides its red-dot badge.
                bean.setUpdateCount(0);
                mListAdapter.notifyItemChanged(position);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reply goes to the same observer, which also stops the refresh spinner.
                listRequest();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void listRequest() {
        String url = mConfig.getServer() + "/api/showcase/special";
        Map<String, Object> params = new HashMap<>();
        params.put("version", 0);

        viewModel.hqsSpecialRequest(mContext, url, params);
    }

    private Observer<HomeSpecialModel> resHqsTopicObserver = new Observer<HomeSpecialModel>() {
        @Override
        public void onChanged(@Nullable HomeSpecialModel homeSpecialModel) {
            // Every result, whether from the first load or a swipe refresh, ends the loading
            // dialog and the spinner before the list is touched.
            LoadingDialog.close();
            swipeRefreshLayout.setRefreshing(false);

            if (homeSpecialModel != null) {
                mModelList.clear();
                mModelList.addAll(homeSpecialModel.getQuery());

                mListAdapter.notifyDataSetChanged();
            } else {
                // A null model closes the screen instead of showing an empty list.
                finish();
            }
        }
    };
}
