package com.cyrofen.cams.main.my.place;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cyrofen.cams.R;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.main.my.AssessListActivity;
import com.cyrofen.cams.main.my.place.viewmodels.MyPlaceAssessListViewModel;
import com.cyrofen.cams.model.ListFooterModel;
import com.cyrofen.cams.model.response.my.place.MyPlaceAssessListModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的阵地测评列表：编辑、删除、同步到随手拍、前台展示。extra：placeId，可选 placeName、placeBitmap（阵地图片）
 */
public class MyPlaceAssessListActivity extends AssessListActivity<MyPlaceAssessListModel.QueryBean> implements MyPlaceAssessListAdapter.OnListListener {
    private String mPlaceId;
    private MyPlaceAssessListAdapter mAdapter;
    private MyPlaceAssessListViewModel viewModel;
    private boolean mMarkNewsPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPlaceId = getIntent().getStringExtra("placeId");
        super.onCreate(savedInstanceState);
        String placeName = getIntent().getStringExtra("placeName");
        if (placeName != null) {
            getSupportActionBar().setTitle(placeName + "测评");
        }
        byte[] placeBitmap = getIntent().getByteArrayExtra("placeBitmap");
        if (placeBitmap != null) {
            ((ImageView) findViewById(R.id.logo_iv)).setImageBitmap(ImageUtils.BytesToBitmap(placeBitmap));
        }

        viewModel = ViewModelProviders.of(this).get(MyPlaceAssessListViewModel.class);
        viewModel.getMyGovAssessListModel().observe(this, new Observer<MyPlaceAssessListModel>() {
            @Override
            public void onChanged(@Nullable MyPlaceAssessListModel model) {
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
                mAssessList.get(mCurPosition).setIsSync(success);
                mAdapter.notifyItemChanged(mCurPosition);
            }
        });
        viewModel.getMarkNewsStatue().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean success) {
                if (!mMarkNewsPending) {
                    return;
                }
                mMarkNewsPending = false;
                MyPlaceAssessListModel.QueryBean item = mAssessList.get(mCurPosition);
                if (success) {
                    item.setIsNews(!item.isIsNews());
                }
                mAdapter.notifyItemChanged(mCurPosition);
            }
        });
        assessListRequest(1);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        mAdapter = new MyPlaceAssessListAdapter(mAssessList, this);
        return mAdapter;
    }

    @Override
    protected void setFooterState(ListFooterModel.FooterState state) {
        mAdapter.setFooterState(state);
    }

    @Override
    protected void listRequest(Map<String, Object> params) {
        params.put("placeId", mPlaceId);
        viewModel.assessListRequest(mContext, mServer + "/api/my/place/assess-list", params);
    }

    @Override
    protected Intent postIntent() {
        return new Intent(mContext, MyPlaceAssessPostActivity.class).putExtra("placeId", mPlaceId);
    }

    @Override
    protected void deleteRequest(Map<String, Object> params) {
        viewModel.deleteAssessRequest(mContext, mServer + "/api/my/place/delete-assess", params);
    }

    @Override
    protected Class<?> searchClass() {
        return MyPlaceAssessSearchActivity.class;
    }

    @Override
    public void onAssessListInteraction(MyPlaceAssessListModel.QueryBean item, int position, int actionType) {
        if (actionType == 1) {
            confirmDelete(position, item.getId());
        } else if (actionType == 2) {
            edit(item.getId(), item.getCatId(), item.getContents(), item.getImageUrls(),
                    item.getVideo() == null ? null : item.getVideo().getFileId(), item.isIsNews(), item.isIsSync());
        }
    }

    @Override
    public void onListSyncWeMediaInteraction(int position) {
        mCurPosition = position;
        Map<String, Object> params = new HashMap<>();
        params.put("id", mAssessList.get(position).getId());
        viewModel.syncWeMediaRequest(mContext, mServer + "/api/my/place/assess-sync-wemedia", params);
    }

    @Override
    public void onListSetNewsInteraction(View view, int position) {
        mCurPosition = position;
        view.setEnabled(false);
        Map<String, Object> params = new HashMap<>();
        params.put("id", mAssessList.get(position).getId());
        params.put("isNews", !mAssessList.get(position).isIsNews());
        mMarkNewsPending = true;
        viewModel.syncMarkNewsRequest(mContext, mServer + "/api/my/place/assess-mark-news", params);
    }
}
