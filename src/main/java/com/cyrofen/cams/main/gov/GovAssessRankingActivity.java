package com.cyrofen.cams.main.gov;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cyrofen.cams.R;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.main.gov.viewmodels.GovAssessRankingViewModel;
import com.cyrofen.cams.main.place.PlaceAssessRankingActivity;
import com.cyrofen.cams.main.place.PlaceAssessRankingAdapter;
import com.cyrofen.cams.model.ListFooterModel;
import com.cyrofen.cams.model.response.gov.GovAssessRankingModel;
import com.cyrofen.cams.model.response.place.PlaceAssessRankingModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Assessment ranking of the government units (extra title) in one list, with the period and name
 * filter of the place ranking; a row opens that unit's GovHomeActivity.
 */
public class GovAssessRankingActivity extends PlaceAssessRankingActivity {
    private List<PlaceAssessRankingModel.QueryBean> mGovList = new ArrayList<>();
    private PlaceAssessRankingAdapter mAdapter;
    private GovAssessRankingViewModel viewModel;

    private Observer<GovAssessRankingModel> rankingObserver = new Observer<GovAssessRankingModel>() {
        @Override
        public void onChanged(@Nullable GovAssessRankingModel model) {
            LoadingDialog.close();
            if (model == null) {
                return;
            }
            mGovList.clear();
            mGovList.addAll(model.getQuery());
            mAdapter.setFooterState(mGovList.isEmpty() ? ListFooterModel.FooterState.Empty : ListFooterModel.FooterState.TheEnd);
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_gov_assess_ranking);
        findViewById(R.id.swipe_refresh).setEnabled(false); // the shared layout's pull-to-refresh is not used here
        RecyclerView recyclerView = findViewById(R.id.list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PlaceAssessRankingAdapter(mGovList);
        mAdapter.setOnListListener(new PlaceAssessRankingAdapter.OnListListener() {
            @Override
            public void onPlaceListInteraction(PlaceAssessRankingModel.QueryBean item) {
                Intent intent = new Intent(GovAssessRankingActivity.this, GovHomeActivity.class);
                intent.putExtra("govId", item.getId());
                intent.putExtra("govName", item.getName());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(mAdapter);
        viewModel = ViewModelProviders.of(this).get(GovAssessRankingViewModel.class);
        viewModel.getGovAssessRankingModel().observe(this, rankingObserver);
    }

    @Override
    protected void request() {
        viewModel.assessRankingRequest(this, mParams);
    }

    @Override
    protected Class<?> searchActivity() {
        return GovAssessRankingSearchActivity.class;
    }
}
