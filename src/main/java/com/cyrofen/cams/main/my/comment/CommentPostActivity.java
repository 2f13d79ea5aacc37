/*
 * Lets the user write a comment on a topic, or a reply to another comment, and posts it through
 * CommentPostViewModel. onCreate reads the target topic, quote and optional parent from the Intent
 * and registers the post observer. It then builds the views and wires the text watcher and submit
 * button. Typing updates a character counter, trims input beyond 720 characters and enables submit
 * at 3 or more characters. Submit shows a loading dialog and sends the request, and any value the
 * view model emits closes the dialog and finishes with RESULT_OK.
 */
package com.cyrofen.cams.main.my.comment;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.R;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.main.my.comment.viewmodels.CommentPostViewModel;

import java.util.HashMap;
import java.util.Map;

public class CommentPostActivity extends BaseActivity implements View.OnClickListener {

    // 获取Intent参数
    private CommentPostActivity mContext;
    /**
     * Defaults to 0 when the Intent has no topicType extra, and is sent as-is in the request.
     */
    private int mTopicType;
    private String mTopicId;
    private String mQuote;
    private String mQuoteTag;
    /**
     * Non-null means this is a reply: the title and hint change, and a non-empty value is sent as
     * parentId.
     */
    private String mParentId;
    private String mParentUserName;
    private CommentPostViewModel viewModel;

    // views
    private Toolbar mToolbar;
    private TextView mQuoteTv;
    private TextView mTextNumberTv;
    private EditText mMessageEt;
    private Button mSubmitBtn;
    /**
     * Upper bound on message length, enforced by the text watcher.
     */
    private int maxNum = 720;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_comment_post);

        mContext = CommentPostActivity.this;

        // 获取参数
        Intent intent = getIntent();
        mTopicType = intent.getIntExtra("topicType", 0);
        mTopicId = intent.getStringExtra("topicId");
        mQuote = intent.getStringExtra("quote");
        mQuoteTag = intent.getStringExtra("quoteTag");
        mParentId = intent.getStringExtra("parentId");
        mParentUserName = intent.getStringExtra("parentUserName");

        viewModel = ViewModelProviders.of(this).get(CommentPostViewModel.class);
        // Registered before the views exist, so it is in place before submit can be pressed.
        viewModel.getPostModel().observe(this, postObserver);

        initLayout();
        initEvent();
    }

    private void initLayout() {

        // Toolbar
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        TextView titleTv = (TextView)findViewById(R.id.toolbar_title);
        titleTv.setSelected(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mQuoteTv = (TextView)findViewById(R.id.quote_tv);

        // With a tag, the text is tag, then a space, then the quote, and only the tag range is
        // orange and 1.1x larger; for example, a 4-character tag styles indices 0 to 3 and leaves
        // the space plain.
        if (mQuoteTag!=null){
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.orange));
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.1f);
            int len = mQuoteTag.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(mQuoteTag+" "+mQuote);
            builder.setSpan(foregroundColorSpan, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(relativeSizeSpan, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mQuoteTv.setText(builder);
        } else {
            mQuoteTv.setText(mQuote);
        }

        mMessageEt = (EditText) findViewById(R.id.message_et);
        mTextNumberTv = (TextView) findViewById(R.id.num_tv);
        mSubmitBtn = (Button) findViewById(R.id.submit_btn);

        // The title and hint switch to reply wording only when a parent comment was passed.
        if (mParentId != null) {
            // 评论对别人的评论
            titleTv.setText("回复评论");
            mMessageEt.setHint("回复" + mParentUserName);
        }
    }

    private void initEvent() {

        mMessageEt.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                int number = s.length();
                mTextNumberTv.setText(number+"");

                selectionStart = mMessageEt.getSelectionStart();
                selectionEnd = mMessageEt.getSelectionEnd();
                // Drop the character just typed once the length limit is exceeded
                if (temp.length() > maxNum) {
                    int excess = temp.length() - maxNum;
                    int deleteStart = Math.max(0, selectionEnd - excess);
                    s.delete(deleteStart, deleteStart + excess);
                    int tempSelection = deleteStart;
                    // setText fires this watcher again with the trimmed text, which refreshes the
                    // counter and the button state. The selection is restored afterwards because
                    // setText resets the cursor.
                    mMessageEt.setText(s);
                    mMessageEt.setSelection(tempSelection);
                }

                // The button follows the same 3-character minimum that onClick checks again before
                // posting.
                if (number >= 3) {
                    mSubmitBtn.setEnabled(true);
                } else {
                    mSubmitBtn.setEnabled(false);
                }
            }
        });

        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            backMethod();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.submit_btn) {

            Editable editable = mMessageEt.getText();
            // Messages under 3 characters get an alert instead of being sent.
            if (editable.length()>=3){
                postRequest();
            } else {
                MMAlert.showAlert(mContext, "评论内容不得小于3个字符", "");
            }
        }
    }

    private void postRequest() {

        LoadingDialog.show(mContext, "");

        Map<String, Object> params = new HashMap<>();
        params.put("topicType", mTopicType);
        params.put("topicId", mTopicId);
        params.put("message", mMessageEt.getText().toString());
        // parentId is omitted when it is missing or empty, so only replies carry it.
        if (mParentId!=null && mParentId.length()>0) {
            params.put("parentId", mParentId);
        }
        // The URL is built from the inherited config at send time, and the loading dialog stays
        // open until postObserver runs.
        viewModel.postRequest(mContext, mConfig.getServer()+"/api/my/comment/comment-post", params);
    }

    /**
     * Ignores the emitted id: any change, including null, closes the loading dialog and returns
     * RESULT_OK to the caller.
     */
    private Observer<String> postObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String id) {
            LoadingDialog.close();
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is consumed. It finishes the Activity and returns false
        // without calling the default onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            backMethod();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void backMethod() {
        finish();
    }
}
