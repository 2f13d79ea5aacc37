package com.cyrofen.cams.model.response.gov;

import com.cyrofen.cams.model.response.place.PlaceAssessRankingModel;

import java.util.List;

public class GovAssessRankingModel {

    private List<PlaceAssessRankingModel.QueryBean> query; // rows {id, name, score, order} as in the place ranking

    public List<PlaceAssessRankingModel.QueryBean> getQuery() {
        return query;
    }

    public void setQuery(List<PlaceAssessRankingModel.QueryBean> query) {
        this.query = query;
    }
}
