/*
 * Same list as WorkPlaceAssessListActivity, but across places and filtered by status, with its own
 * adapter and a footer that marks an empty result.
 */
package com.cyrofen.cams.main.work;

import android.support.v7.widget.RecyclerView;

import com.cyrofen.cams.model.ListFooterModel;

import java.util.Map;

/**
 * 审核员：各阵地待审核等测评列表，按 extra status（int[]，空为全部）筛选
 */
public class WorkPlaceAssessListReviewActivity extends WorkPlaceAssessListActivity implements WorkPlaceAssessListReviewViewAdapter.OnListListener {

    @Override
    protected String listTitle() {
        return "测评审核";
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new WorkPlaceAssessListReviewViewAdapter(mAssessList, this);
    }

    @Override
    protected String listPath(Map<String, Object> params) {
        // The int array goes into the request map as it is; getIntArrayExtra puts null there when
        // the extra is missing.
        params.put("status", getIntent().getIntArrayExtra("status"));
        return "/api/work/assess-list";
    }

    @Override
    protected void setFooterEnd(boolean isEnd) {
        WorkPlaceAssessListReviewViewAdapter adapter = (WorkPlaceAssessListReviewViewAdapter) mAdapter;
        // An empty list shows the Empty footer with "暂无测评" whatever isEnd is; otherwise the footer
        // is TheEnd or Normal, as in the base class.
        if (mAssessList.size() == 0) {
            adapter.setFooterState(ListFooterModel.FooterState.Empty, "暂无测评");
        } else {
            adapter.setFooterState(isEnd ? ListFooterModel.FooterState.TheEnd : ListFooterModel.FooterState.Normal);
        }
    }
}
