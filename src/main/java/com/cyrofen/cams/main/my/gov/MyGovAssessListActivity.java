package com.cyrofen.cams.main.my.gov;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.main.my.AssessListActivity;
import com.cyrofen.cams.main.my.gov.viewmodels.MyGovAssessListViewModel;
import com.cyrofen.cams.model.ListFooterModel;
import com.cyrofen.cams.model.response.my.gov.MyGovAssessListModel;
import com.cyrofen.cams.network.NetworkService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的单位测评列表：编辑、删除、同步到随手拍、前台展示。extra：govId
 */
public class MyGovAssessListActivity extends AssessListActivity<MyGovAssessListModel.QueryBean> implements MyGovAssessListAdapter.OnListListener {
    private String mGovId;
    private MyGovAssessListAdapter mAdapter;
    private MyGovAssessListViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mGovId = getIntent().getStringExtra("govId");
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(MyGovAssessListViewModel.class);
        viewModel.getMyGovAssessListModel().observe(this, new Observer<MyGovAssessListModel>() {
            @Override
            public void onChanged(@Nullable MyGovAssessListModel model) {
                showPage(model.getQuery());
            }
        });
        viewModel.getDeleteStatue().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean success) {
                onDeleted(success);
            }
        });
        viewModel.getSyncWeMediaStatue().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean success) {
                if (mCurPosition < 0 || mCurPosition >= mAssessList.size()) {
                    return;
                }
                mAssessList.get(mCurPosition).setSync(success);
                mAdapter.notifyItemChanged(mCurPosition);
            }
        });
        assessListRequest(1);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        mAdapter = new MyGovAssessListAdapter(mAssessList);
        mAdapter.setOnListListener(this);
        return mAdapter;
    }

    @Override
    protected void setFooterState(ListFooterModel.FooterState state) {
        mAdapter.setFooterState(state);
    }

    @Override
    protected void listRequest(Map<String, Object> params) {
        params.put("govId", mGovId);
        viewModel.assessListRequest(mContext, params);
    }

    @Override
    protected Intent postIntent() {
        return new Intent(mContext, MyGovAssessPostActivity.class).putExtra("govId", mGovId);
    }

    @Override
    protected void deleteRequest(Map<String, Object> params) {
        viewModel.deleteAssessRequest(mContext, params);
    }

    @Override
    protected Class<?> searchClass() {
        return MyGovAssessSearchActivity.class;
    }

    @Override
    public void onAssessListInteraction(MyGovAssessListModel.QueryBean item, int position, int actionType) {
        if (actionType == 1) {
            confirmDelete(position, item.getId());
        } else if (actionType == 2) {
            edit(item.getId(), item.getCatId(), item.getContents(), item.getImageUrls(),
                    item.getVideo() == null ? null : item.getVideo().getFileId(), item.isNews(), item.isSync());
        }
    }

    @Override
    public void onListSyncWeMediaInteraction(int position) {
        mCurPosition = position;
        Map<String, Object> params = new HashMap<>();
        params.put("id", mAssessList.get(position).getId());
        viewModel.syncWeMediaRequest(mContext, params);
    }

    /**
     * MyGovAssessListViewModel has no request for this, so it is posted here.
     */
    @Override
    public void onListSetNewsInteraction(View view, final int position) {
        final MyGovAssessListModel.QueryBean item = mAssessList.get(position);
        view.setEnabled(false);
        String url = mServer + "/api/my/gov/assess-mark-news";
        Map<String, Object> params = new HashMap<>();
        params.put("id", item.getId());
        params.put("isNews", !item.isNews());
        NetworkService.httpPostJsonObjectRequest(mContext, url, url, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                item.setNews(!item.isNews());
                mAdapter.notifyItemChanged(position);
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                if (responseError != null) {
                    MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示");
                }
                mAdapter.notifyItemChanged(position);
            }
        });
    }
}
