/*
 * Shows a single-column ranking of places for a date range, loaded from the place-rankings API and
 * filtered on the device by name. onCreate sets the range to the current year up to today, builds
 * the list and its listeners, then makes the first request. The success callback puts ranks on the
 * results, stores the full response in the view model and fills mPlaceList, which the adapter
 * shares. The search box filters that stored response without contacting the server. The year menu
 * resets the range and reloads, and swipe-to-refresh clears the search and reloads the first page.
 */
package com.cyrofen.cams;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.VolleyError;
import com.cyrofen.cams.ViewModel.PlaceTopViewModel;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.helper.TimeUtils;
import com.cyrofen.cams.main.place.PlaceHomeActivity;
import com.cyrofen.cams.model.LoadingFooter;
import com.cyrofen.cams.network.NetworkService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PlaceTopActivity extends BaseActivity {
    /**
     * Also used to build the request tag "PlaceTopActivity_place-rankings".
     */
    private static String TAG = "PlaceTopActivity";

    private Toolbar mToolbar;
    private Context mContext;

    /**
     * Shared with the adapter, which reads it directly, so it must be mutated in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    private List<PlaceTopViewModel.PlaceTopBean.QueryBean> mPlaceList;
    private int mCurPage = 1;
    /**
     * Asks for up to 999 entries per page.
     */
    private static int mPageSize = 999;
    private PlaceTopViewModel viewModel;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PlaceTopViewPlaceTopAdapter mPlaceAdapter;

    private String mKeyword;
    private String mStartDate;
    private String mEndDate;
    private SearchView mSearchView;

    private SearchView.SearchAutoComplete mSearchAutoComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_top);
        mContext = this;

        mCurPage = 1;
        mStartDate = TimeUtils.formatDate(TimeUtils.getCurrYearFirst());
        mEndDate = TimeUtils.formatDate(new Date());
        viewModel = new PlaceTopViewModel();
        // initLayout must run before initEvent, because initEvent attaches listeners to the
        // RecyclerView and adapter that initLayout creates; the request comes last so the list
        // exists when results arrive.
        initLayout();
        initEvent();
        placeTopRequest();
    }

    private void initLayout() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        Calendar mCalendar = Calendar.getInstance();
        int year = mCalendar.get(Calendar.YEAR);
        mToolbar.setTitle("实践阵地排名");
        setSupportActionBar(mToolbar);

        if (mIsShowTitleLogo) {
            mToolbar.setLogo(R.drawable.ic_title_logo);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.list_rv);
        // A grid with a span count of 1 lays places out as a single column.
        mManager = new GridLayoutManager(mContext, 1);
        mRecyclerView.setLayoutManager(mManager);
        mPlaceList = new ArrayList<PlaceTopViewModel.PlaceTopBean.QueryBean>();
        mPlaceAdapter = new PlaceTopViewPlaceTopAdapter(mPlaceList, null);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(8));
        mRecyclerView.setAdapter(mPlaceAdapter);
    }

    private void initEvent() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = mManager.findLastVisibleItemPosition();
                    int totalItemCount = mManager.getItemCount();
                }
            }
        });

        mPlaceAdapter.setOnListListener(new PlaceTopViewPlaceTopAdapter.OnListListener() {
            @Override
            public void onPlaceListInteraction(PlaceTopViewModel.PlaceTopBean.QueryBean item) {
                // Opening a place passes its name and id to PlaceHomeActivity under the keys
                // "placeName" and "placeId".
                Intent intent = new Intent(mContext, PlaceHomeActivity.class);
                intent.putExtra("placeName", item.getName());
                intent.putExtra("placeId", item.getId());
                startActivity(intent);
            }
        });

        setRefreshListener();

    }

    private void setRefreshListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //清除输入框内容
                try {
                    mSearchAutoComplete.setText("");
                    Method method = mSearchView.getClass().getDeclaredMethod("onCloseClicked");
                    method.setAccessible(true);
                    method.invoke(mSearchView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mKeyword = null;

                mCurPage = 1;

                mSwipeRefreshLayout.setRefreshing(true);

                placeTopRequest();
            }
        });
    }

    public void placeTopRequest() {
        // The loading footer appears only for pages after the first; page 1 relies on the swipe
        // spinner or the loading dialog instead.
        if (mCurPage > 1) {
            mPlaceAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Loading);
        }

        String url = mServer + "/api/place/place-rankings";

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("page", mCurPage);
        dataMap.put("size", mPageSize);
        dataMap.put("start_date", mStartDate);
        dataMap.put("end_date", mEndDate);
        dataMap.put("keyword", mKeyword);

        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_place-rankings", dataMap, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Both the dialog and the spinner are closed on success and on error, whichever
                // one the caller showed.
                LoadingDialog.close();
                mSwipeRefreshLayout.setRefreshing(false);
                Log.i(TAG, response.toString());

                try {
                    // If the "data" field is missing or fails to parse, the exception is printed
                    // and the list stays as it was.
                    PlaceTopViewModel.PlaceTopBean bean = (PlaceTopViewModel.PlaceTopBean) JsonUtils.jsonToBean(response.getString("data"), PlaceTopViewModel.PlaceTopBean.class);

                    // Gives standard competition ranks: equal scores share a rank, and the next
                    // distinct score gets its 1-based index. Scores 90, 90, 85 get ranks 1, 1, 3.
                    // The i == 0 test ensures the first entry is ranked 1 even when its score
                    // equals the starting value 0.0.
                    double tempScore = 0.0;
                    int tempOrder = 0;

                    for (int i = 0; i < bean.getQuery().size(); i++) {
                        double score = bean.getQuery().get(i).getScore();

                        if (score != tempScore || i == 0 ) {
                            tempOrder = i + 1;
                        }
                        tempScore = score;

                        bean.getQuery().get(i).setOrder(tempOrder);
                    }


                    // The whole response is kept in the view model because the search filter
                    // rebuilds mPlaceList from it.
                    viewModel.setPlaceTopBean(bean);
                    // Page 1 replaces the list, and later pages are appended.
                    if (mCurPage == 1) {
                        mPlaceList.clear();
                    }

                    mPlaceList.addAll(viewModel.getPlaceTopBean().getQuery());

                    mPlaceAdapter.notifyDataSetChanged();

                    // Resets the footer to Normal, then switches it to TheEnd once the loaded
                    // count equals the server's totalCount. Both calls are skipped while no footer
                    // holder has been created yet.
                    if (mPlaceAdapter.mFooterViewHolder != null) mPlaceAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Normal);
                    if (mPlaceList.size() == bean.getTotalCount()) {
                        if (mPlaceAdapter.mFooterViewHolder != null) mPlaceAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.TheEnd);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                LoadingDialog.close();
                mSwipeRefreshLayout.setRefreshing(false);
                if (mCurPage > 1) {
                    mPlaceAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.NetWorkError);
                }
            }
        });
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.place_top_menu, menu);

        MenuItem item = menu.findItem(R.id.search_year);
        Calendar mCalendar = Calendar.getInstance();
        int year = mCalendar.get(Calendar.YEAR);
        // Menu order values for the year entries start at 1000 and rise by one. The current year
        // gets 1000 and each earlier year down to 2017 gets the next value. Each entry's item id
        // is the year itself, and its title is the year followed by "年度".
        int yearSub = 1000;
        if (year > 2017) {
            for (int i = year; i >= 2017; i--) {
                item.getSubMenu().add(0, i, yearSub, i + "年度");
                yearSub++;
            }
        }

        MenuItem searchItem = menu.findItem(R.id.search);

        mSearchView = (SearchView) searchItem.getActionView();
        if (null != mSearchView) {
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Stores the keyword for the next server request. Returning false lets
                    // SearchView carry out its default submit handling.
                    mKeyword = s;

                    if (s.length() <= 0) {
                        MyLog.d(TAG, "已清空");
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    Log.d(TAG,  s + "============");

                    mKeyword = s;

                    // Filters the last response held in the view model, not the server, keeping
                    // places whose name contains the typed text. Empty text restores the full
                    // list. mKeyword is also updated, so a later reload, such as choosing a year,
                    // sends it to the server.
                    List<PlaceTopViewModel.PlaceTopBean.QueryBean> allList = viewModel.getPlaceTopBean().getQuery();

                    if (s.length() > 0) {
                        mPlaceList.clear();
                        for (PlaceTopViewModel.PlaceTopBean.QueryBean bean : allList) {
                            if (bean.getName().contains(s)) {
                                mPlaceList.add(bean);
                                System.out.println("对象:" + bean.getName());
                            }
                        }
                        mPlaceAdapter.notifyDataSetChanged();
                    }

                    if (s.length() == 0) {
                        mPlaceList.clear();
                        mPlaceList.addAll(allList);
                        mPlaceAdapter.notifyDataSetChanged();
                    }


                    return false;
                }
            });

            mSearchView.setSubmitButtonEnabled(false);
            mSearchView.setQueryHint("搜索阵地");
            mSearchView.setIconifiedByDefault(true);


            // Keeps the inner text field of the search view so that refresh can clear its text.
            mSearchAutoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);

        }

        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int order = item.getOrder();
        // Year entries are recognised by their menu order, so orders 1000 to 1100 cover at most
        // 101 years. The year is parsed from the title by stripping the "年度" suffix, and the range
        // becomes January 1 to December 31 of that year before a fresh first-page request.
        if (order >= 1000 && order <= 1100) {
            int year = Integer.valueOf(item.getTitle().toString().replace("年度", ""));
            mStartDate = year + "-01-01";
            mEndDate = year + "-12-31";

            mCurPage = 1;
            LoadingDialog.show(mContext, "");
            placeTopRequest();
            mToolbar.setTitle(year + "年度阵地排名");

            return true;
        }

        int id = item.getItemId();

        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
        }


        return super.onOptionsItemSelected(item);
    }


}
