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

import com.android.volley.VolleyError;
import com.cyrofen.cams.ViewModel.ZoneViewModel;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.main.account.LoginActivity;
import com.cyrofen.cams.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZoneTopicActivity extends BaseActivity {
    private String TAG = "ZoneTopicActivity";
    private static final int GO_LOGIN_REQUEST = 1001;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GridLayoutManager mManager;

    private SharedPreferences mPreferences;
    private long mZoneTopicVer;
    private int mZoneVolunteerUpdateCount;
    private int mZoneOrgUpdateCount;
    private int mZoneAssetUpdateCount;
    private int mZoneBookUpdateCount;

    private List<ZoneViewModel.TopicsBean.QueryBean> mTopicList;
    private ZoneTopicRecyclerViewAdapter mTopicAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_topic);

        mContext = this;

        mPreferences = mContext.getSharedPreferences("Zone", Context.MODE_PRIVATE);
        mZoneTopicVer = mPreferences.getLong("ZoneTopicVer", 0L);
        mZoneVolunteerUpdateCount = mPreferences.getInt("ZoneVolunteerUpdateCount", 0);
        mZoneOrgUpdateCount = mPreferences.getInt("ZoneOrgUpdateCount", 0);
        mZoneBookUpdateCount = mPreferences.getInt("ZoneBookUpdateCount", 0);

        mTopicList = new ArrayList<>();

        initLayout();
        initEvent();

        zoneTopicRequest();
    }

    private void initLayout() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.list_rv);
        mManager = new GridLayoutManager(mContext, 1);
        mRecyclerView.setLayoutManager(mManager);

        mTopicAdapter = new ZoneTopicRecyclerViewAdapter(mTopicList);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(8));
        mRecyclerView.setAdapter(mTopicAdapter);
    }

    private void initEvent(){
        setRefreshListener();

        mTopicAdapter.setListListener(new ZoneTopicRecyclerViewAdapter.OnListListener() {
            @Override
            public void onListInteraction(int position) {
                ZoneViewModel.TopicsBean.QueryBean item = mTopicList.get(position);

                SharedPreferences.Editor editor = mPreferences.edit();
                if(item.getTopicType() == 1){    //志愿者
                    mZoneVolunteerUpdateCount = mZoneVolunteerUpdateCount - item.getUpdateCount();
                    editor.putInt("ZoneVolunteerUpdateCount", mZoneVolunteerUpdateCount);
                    editor.commit();
                    Intent intent = new Intent(mContext, ZoneVolunteerActivity.class);
                    startActivity(intent);
                }
                else if(item.getTopicType() == 2){    //组织
                    mZoneOrgUpdateCount = mZoneOrgUpdateCount - item.getUpdateCount();
                    editor.putInt("ZoneOrgUpdateCount", mZoneOrgUpdateCount);
                    editor.commit();
                    Intent intent = new Intent(mContext, ZoneOrgActivity.class);
                    startActivity(intent);
                }
                else if(item.getTopicType() == 3){    //资产
                    mZoneAssetUpdateCount = mZoneAssetUpdateCount - item.getUpdateCount();
                    editor.putInt("ZoneAssetUpdateCount", mZoneAssetUpdateCount);
                    editor.commit();
                    Intent intent = new Intent(mContext, AssetActivity.class);
                    startActivity(intent);
                }
                else if(item.getTopicType() == 4){
                    if(mUser.getToken() == null){
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.putExtra("QUESID", 3);
                        startActivityForResult(intent, GO_LOGIN_REQUEST);
                        return;
                    }
                    else {
                        Intent intent = new Intent(mContext, PlaceOrderHomeActivity.class);
                        startActivity(intent);
                    }
                }
                else if(item.getTopicType() == 9){
                    mZoneBookUpdateCount = mZoneBookUpdateCount - item.getUpdateCount();
                    editor.putInt("ZoneBookUpdateCount", mZoneBookUpdateCount);
                    editor.commit();
                    Intent intent = new Intent(mContext, ZoneBookActivity.class);
                    startActivity(intent);
                }
                else {
                    startActivity(new Intent(mContext, ZonePagerActivity.class));
                }

                item.setUpdateCount(0);
                mTopicAdapter.notifyItemChanged(position);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void setRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                zoneTopicRequest();
            }
        });
    }

    private void zoneTopicRequest(){
        swipeRefreshLayout.setRefreshing(true);

        String server = MyApplication.getInstance().getConfig().getServer();
        String url = server + "/api/zone/topics";
        Map<String, Object> jsonParam = new HashMap<>();
        jsonParam.put("ver", mZoneTopicVer);
        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_topics", jsonParam, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.close();
                MyLog.d(TAG, response.toString());
                swipeRefreshLayout.setRefreshing(false);
                try {
                    String data = response.getString("data");
                    ZoneViewModel.TopicsBean topicsBean = (ZoneViewModel.TopicsBean) JsonUtils.jsonToBean(data, ZoneViewModel.TopicsBean.class);

                    SharedPreferences.Editor editor = mPreferences.edit();
                    mZoneTopicVer = topicsBean.getVersion();
                    editor.putLong("ZoneTopicVer", mZoneTopicVer);

                    List<ZoneViewModel.TopicsBean.QueryBean> queryBeens = topicsBean.getQuery();

                    for (int i = 0; i < queryBeens.size(); i++) {
                        if (queryBeens.get(i).getTopicType() == 1) {    //志愿者
                            mZoneVolunteerUpdateCount = mZoneVolunteerUpdateCount + queryBeens.get(i).getUpdateCount();
                            queryBeens.get(i).setUpdateCount(mZoneVolunteerUpdateCount);
                        }
                        else if(queryBeens.get(i).getTopicType() == 2){ //组织
                            mZoneOrgUpdateCount = mZoneOrgUpdateCount + queryBeens.get(i).getUpdateCount();
                            queryBeens.get(i).setUpdateCount(mZoneOrgUpdateCount);
                        }
                        else if(queryBeens.get(i).getTopicType() == 9){
                            mZoneBookUpdateCount = mZoneBookUpdateCount + queryBeens.get(i).getUpdateCount();
                            queryBeens.get(i).setUpdateCount(mZoneBookUpdateCount);
                        }
                    }

                    editor.putInt("ZoneVolunteerUpdateCount", mZoneVolunteerUpdateCount);
                    editor.putInt("ZoneOrgUpdateCount", mZoneOrgUpdateCount);
                    editor.putInt("ZoneBookUpdateCount", mZoneBookUpdateCount);
                    editor.commit();

                    mTopicList.clear();
                    mTopicList.addAll(topicsBean.getQuery());
                    mTopicAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError errorResponse) {
                LoadingDialog.close();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
