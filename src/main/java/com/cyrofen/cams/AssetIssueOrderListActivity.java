/*
 * Shows the order records for one asset issue in a pull-to-refresh list, with an optional vote
 * summary header above it. onCreate reads the issue id and order type from the launching Intent,
 * builds the views, wires the listeners, then posts to the order-list endpoint. Each successful
 * response replaces the contents of mOrderList, which the adapter shares, and when voting applies
 * a null entry is put at index 0 and the vote model is handed to both the adapter and the header.
 * Voting needs a login token; without one LoginActivity is started for a result, and an OK result
 * reloads the list.
 */
package com.cyrofen.cams;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.ViewModel.AssetIssueOrderListViewModel;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.main.account.LoginActivity;
import com.cyrofen.cams.main.place.PlaceHomeActivity;
import com.cyrofen.cams.model.LoadingFooter;
import com.cyrofen.cams.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetIssueOrderListActivity extends BaseActivity {
    private final static String TAG = "AssetIssueOrderListActivity";
    /**
     * Request code that onActivityResult matches to recognise the return from LoginActivity.
     */
    private final static int GO_LOGIN_REQUEST = 1001;

    private SharedPreferences mPreferences;
    private Context mContext;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private AssetIssueOrderListViewOrderItemAdapter mOrderAdapter;
    private LinearLayout mVoteTopLayout;

    private List<AssetIssueOrderListViewModel.AssetIssueOrderBean.QueryBean> mOrderList;
    /**
     * Starts at 0, so the first load from onCreate takes the footer branch instead of the swipe
     * spinner; only refresh and a successful login set it to 1.
     */
    private int mCurPage;
    private String mIssueId;
    private boolean mIsRequestStop =false;
    private int mIssueOrderType;

    /**
     * Stays null until a response carries vote info; setVoteTopViewValue checks for null before
     * reading it.
     */
    private AssetIssueOrderListViewModel.AssetIssueOrderBean.VoteModelBean mVoteBean;
    //头部投票信息
    private TextView mVoteItemCountTv;
    private TextView mVoteTotalCountTv;
    private TextView mVoteHitsCountTv;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_asset_issue_order_list);
        mContext = this;

        Intent intent = getIntent();
        mIssueId = intent.getStringExtra("issueId");
        // Defaults to 0 when the extra is missing, which keeps the default toolbar title and
        // leaves voting to depend only on the response's start date.
        mIssueOrderType = intent.getIntExtra("issueOrderType",0);

        initLayout();
        initEvent();
        issueOrderListRequest();

    }

    private void initLayout(){
        //layout
        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar);
        String toolbarTitle ="文化点单记录";
        // Types 1 and 2 both choose the resource title; any other value keeps the default title.
        if (mIssueOrderType == 1){
            toolbarTitle ="文化资源点单记录";
        }else if (mIssueOrderType ==2){
            toolbarTitle ="文化资源点单记录";
        }
        mToolbar.setTitle(toolbarTitle);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //vote_top_layout
        mVoteTopLayout = (LinearLayout) findViewById(R.id.vote_top_layout);
        // Hidden until a response turns on vote mode in issueOrderListRequest.
        mVoteTopLayout.setVisibility(View.GONE);
        mVoteItemCountTv =(TextView)findViewById(R.id.vote_itemCount_valut_vt);
        mVoteTotalCountTv =(TextView)findViewById(R.id.vote_totalCount_value_tv);
        mVoteHitsCountTv =(TextView)findViewById(R.id.vote_hitsCount_value_tv);

        mSwipeRefreshLayout =(SwipeRefreshLayout)findViewById(R.id.swipe_refresh) ;
        mRecyclerView =(RecyclerView)findViewById(R.id.list_rv);

        // A span count of 1 lays the grid out as a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext,1));
        mOrderList = new ArrayList<>();
        // The adapter is given this same list instance, so later loads change it in place with
        // clear and addAll; assigning a new list to mOrderList would leave the adapter showing
        // stale data.
        mOrderAdapter = new AssetIssueOrderListViewOrderItemAdapter(mOrderList);

        mRecyclerView.addItemDecoration(new SpaceItemDecoration(8));
        mRecyclerView.setAdapter(mOrderAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);
    }

    private void initEvent(){
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mCurPage=1;
                issueOrderListRequest();
            }
        });
        mOrderAdapter.setOnListListener(new AssetIssueOrderListViewOrderItemAdapter.OnListListener() {
            @Override
            public void onListVoteInteraction(int itemPosition) {
                //未登陆，跳转到账户页面
                if (mUser.getToken() == null){
                    Intent intent = new Intent(mContext,LoginActivity.class);
                    intent.putExtra("QUESID",21);
                    startActivityForResult(intent,GO_LOGIN_REQUEST);
                }else {
                    addVoteRequest(itemPosition);
                }
            }

            @Override
            public void onListShowPlace(int index) {
                //查看场馆
                Intent intent =new Intent(mContext, PlaceHomeActivity.class);
                intent.putExtra("placeId",mOrderList.get(index).getPlaceId());
                intent.putExtra("placeName",mOrderList.get(index).getPlaceName());
                startActivity(intent);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GO_LOGIN_REQUEST:
                // -1 is Activity.RESULT_OK, so only a completed login reloads the list from page
                // 1.
                if (resultCode == -1) {
                    mCurPage=1;
                    issueOrderListRequest();
                }
                break;
            default:
                break;
        }
        System.out.println("default");
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.share:
                MMAlert.showAlert(mContext, "功能开发中……", "温馨提醒");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void issueOrderListRequest() {
        // Page 1 shows the swipe spinner and clears the stop flag; other pages show the footer's
        // loading state, but only once the adapter has created its footer holder.
        if (mCurPage == 1) {
            mIsRequestStop=false;
            mSwipeRefreshLayout.setRefreshing(true);
        } else if (mOrderAdapter != null && mOrderAdapter.mFooterViewHolder != null) {
            mOrderAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Loading);
        }

        String url = mServer + "/api/asset/order-list-by-issue";
        Map<String, Object> params = new HashMap<>();
        // Only the issue id is sent, so each response is the issue's whole order list rather than
        // a page of it.
        params.put("issueId", mIssueId);
        NetworkService.httpPostJsonObjectRequest(mContext, url, "AssetIssueOrderListActivity_order-list-by-issue", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                mSwipeRefreshLayout.setRefreshing(false);
                LoadingDialog.close();
                try {
                    String dataJsonStr = response.getString("data");

                    AssetIssueOrderListViewModel.AssetIssueOrderBean orderBean = (AssetIssueOrderListViewModel.AssetIssueOrderBean) JsonUtils.jsonToBean(dataJsonStr,AssetIssueOrderListViewModel.AssetIssueOrderBean.class);
                    //文化资源点单 || 有投票信息 ---》投票信息更新
                    if (mIssueOrderType == 2 || orderBean.getVoteModel().getStartDate() > 0){
                       // The null entry takes position 0 and is counted in the list size, which is
                       // why setVoteTopViewValue subtracts one.
                       orderBean.getQuery().add(0,null);

                        mVoteBean =orderBean.getVoteModel();
                        mOrderAdapter.setVoteOrderModel(mVoteBean);
                        mVoteTopLayout.setVisibility(View.VISIBLE);
                    }

                    // Clearing before addAll makes a refresh replace the rows instead of appending
                    // duplicates.
                    mOrderList.clear();
                    mOrderList.addAll(orderBean.getQuery());
                    mOrderAdapter.notifyDataSetChanged();
                    // The footer goes back to Normal after each load, then switches to Empty below
                    // if no rows arrived; with the placeholder added the size is never 0.
                    if (mOrderAdapter.mFooterViewHolder != null) mOrderAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Normal);

                    if (mOrderList.size() == 0) {
                        if (mOrderAdapter.mFooterViewHolder != null) mOrderAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Empty);
                    }

                    setVoteTopViewValue();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                // On failure only the spinners stop; the list keeps whatever it showed before.
                mSwipeRefreshLayout.setRefreshing(false);
                LoadingDialog.close();
            }
        });
    }

    //添加投票
    private void addVoteRequest(int index) {

        String url = mConfig.getServer() + "/api/vote/add-vote";

        Map<String, Object> params = new HashMap<>();
        params.put("themeId", mVoteBean.getThemeId());
        // The topic ids go as a one-element array holding the tapped order's id; the index is the
        // adapter position, which lines up with mOrderList, placeholder included.
        params.put("topicIds", new String[]{mOrderList.get(index).getId()});
        params.put("topicType", 3);
        NetworkService.httpPostJsonObjectRequest(mContext, url, "AssetIssueOrderListActivity_add-vote", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                LoadingDialog.close();
                MyLog.d(TAG, response.toString());
                try {
                    //更新数据
                    mOrderList.get(index).setVoteCount(mOrderList.get(index).getVoteCount()+1);
                    mOrderAdapter.notifyDataSetChanged();

                    // The theme total is raised with the item count so the header's cumulative
                    // figure stays consistent with the rows.
                    mVoteBean.setTotalCount(mVoteBean.getTotalCount()+1);
                    setVoteTopViewValue();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                LoadingDialog.close();
                // The refresh spinner is stopped here too, although the vote request itself never
                // started it.
                mSwipeRefreshLayout.setRefreshing(false);
                if (responseError != null) {
                    MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示");
                }
            }
        });

    }



    private void setVoteTopViewValue(){
        // Values are written only for a vote with a positive start date; a type-2 issue whose
        // start date is 0 shows the header but keeps its layout text.
        if (mVoteBean != null && mVoteBean.getStartDate() > 0){
            // One is subtracted for the null placeholder at index 0; for example, 5 returned
            // orders plus the placeholder give a size of 6 and display 5.
            int totalCount = mOrderList.size() -1;
            mVoteItemCountTv.setText(totalCount+"\n参与数");
            mVoteTotalCountTv.setText(mVoteBean.getTotalCount()+"\n投票累计");
            mVoteHitsCountTv.setText(mVoteBean.getThemeHits()+"\n访问人数");
        }
    }

}
