package com.cyrofen.cams.main.article.viewmodels;

import com.cyrofen.cams.main.account.viewmodels.AgrViewModel;

/**
 * The article reader loads its detail exactly like the agreement screen: same endpoint, same model.
 */
public class ArticleDetailViewModel extends AgrViewModel {
}
