package com.cyrofen.cams.main.article;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.R;
import com.cyrofen.cams.ViewModel.ArticleListPagerViewModel;

/**
 * The articles of one category (extras "title" and "catId") in a single ArticleListFragment.
 */
public class ArticleListActivity extends BaseActivity implements ArticleListFragment.OnListFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);

        String title = getIntent().getStringExtra("title");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            ArticleListPagerViewModel.ArticleChannelBean.QueryBean channel = new ArticleListPagerViewModel.ArticleChannelBean.QueryBean();
            channel.setTabTitle(title);
            channel.setColId(getIntent().getStringExtra("catId"));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_layout, ArticleListFragment.newInstance(1, channel)).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListFragmentInteraction(ArticleListPagerViewModel.ArticleBean.QueryBean article) {
        Intent intent = new Intent(this, ArticleDetailPagerActivity.class);
        intent.putExtra("articleId", article.getId());
        startActivity(intent);
    }
}
