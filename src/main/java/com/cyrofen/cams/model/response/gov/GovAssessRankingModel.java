package com.cyrofen.cams.model.response.gov;

public class GovAssessRankingModel {
}
