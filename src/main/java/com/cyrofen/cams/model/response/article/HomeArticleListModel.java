package com.cyrofen.cams.model.response.article;

/** The home feed's article page has the same shape as a channel's (ArticleListModel). */
public class HomeArticleListModel extends ArticleListModel {
}
