package com.cyrofen.cams.main.article;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.Constants;
import com.cyrofen.cams.R;
import com.cyrofen.cams.helper.ShareDialog;
import com.cyrofen.cams.helper.WxShareUtils;
import com.cyrofen.cams.main.my.comment.CommentPostActivity;
import com.cyrofen.cams.manager.AccountManager;
import com.cyrofen.cams.model.response.article.ArticleDetailModel;

import java.util.Arrays;
import java.util.List;

/**
 * Reads one article (extra "articleId"): page 0 is the text, page 1 its comments. Writing a comment or a
 * reply goes to CommentPostActivity; the "more" button shares the article.
 */
public class ArticleDetailPagerActivity extends BaseActivity implements ArticleDetailFragment.OnFragmentInteractionListener,
        ArticleCommentListFragment.OnFragmentInteractionListener {
    private static final int COMMENT_POST_REQUEST = 1;

    private String mArticleId;
    private String mTitle;
    private ViewPager mViewPager;
    private ArticleCommentListFragment mCommentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail_pager);

        mArticleId = getIntent().getStringExtra("articleId");
        Bundle bundle = new Bundle();
        bundle.putString("articleId", mArticleId);
        mCommentFragment = ArticleCommentListFragment.newInstance(bundle);
        List<Fragment> fragments = Arrays.asList(ArticleDetailFragment.newInstance(bundle), mCommentFragment);

        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(new ArticleListPagerAdapter(getSupportFragmentManager(), fragments));

        findViewById(R.id.write_comment_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager.getInstance().checkLogon(ArticleDetailPagerActivity.this, false, true)) {
                    onWriteCommentInteraction(null, null);
                }
            }
        });
    }

    @Override
    public void onFragmentInteraction(ArticleDetailModel dataModel, int i) {
        if (i == 0) {
            mTitle = dataModel.getTitle();
            mCommentFragment.setTitle(mTitle);
            Constants.Config.setWxShare(new Constants.WxShareModel(shareUrl(), mTitle, dataModel.getAuthor(), null));
        } else {
            ShareDialog.getInstance().show(this, new ShareDialog.OnInteractionListener() {
                @Override
                public void onInteraction(int type) {
                    if (type == 9) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText(mTitle, shareUrl()));
                        Toast.makeText(ArticleDetailPagerActivity.this, "链接已复制", Toast.LENGTH_SHORT).show();
                    } else {
                        new WxShareUtils(ArticleDetailPagerActivity.this).start(type);
                    }
                }
            });
        }
    }

    private String shareUrl() {
        return mServer + "/article/" + mArticleId;
    }

    @Override
    public void onWriteCommentInteraction(String parentId, String replyNickname) {
        // The comment list has already sent a logged-out user to the login screen.
        if (mUser.getToken() == null || !AccountManager.getInstance().checkNickname(this, true)) {
            return;
        }
        Intent intent = new Intent(this, CommentPostActivity.class);
        intent.putExtra("topicType", 1);
        intent.putExtra("topicId", mArticleId);
        intent.putExtra("quote", mTitle);
        intent.putExtra("parentId", parentId);
        intent.putExtra("parentUserName", replyNickname);
        startActivityForResult(intent, COMMENT_POST_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COMMENT_POST_REQUEST && resultCode == Activity.RESULT_OK) {
            mViewPager.setCurrentItem(1);
            mCommentFragment.afterCommentRequest();
        }
    }

    @Override
    protected void onDestroy() {
        // The shared sheet holds this screen's context; the next screen builds its own.
        ShareDialog.getInstance().close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
