/*
 * Shows a work dashboard with three counts (assessments awaiting review, places and articles), all
 * fetched from one server endpoint, and routes taps to related screens. onCreate looks up the
 * views, attaches listeners, then shows a loading dialog and sends the first request. A
 * pull-to-refresh gesture reruns the same request. Both request callbacks close the dialog and
 * stop the refresh spinner, so neither stays on screen however the request ends.
 */
package com.cyrofen.cams.main.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.R;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.network.NetworkService;

import java.util.HashMap;

import org.json.JSONObject;

public class WorkHomeActivity extends BaseActivity {
    private static String TAG = "WorkHomeActivity";

    private Context mContext;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private TextView mAssessKeyTv, mAssessValueTv, mPlaceValueTv, mArticleValueTv;

    private LinearLayout mAssessLayout, mPlaceLayout;
    private LinearLayout mArticleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_home);

        // The activity itself is kept as the context used by the click listeners and the request
        // callbacks.
        mContext = this;

        // initLayout must run before initEvent, because initEvent attaches listeners to the views
        // found here and would dereference null fields otherwise.
        initLayout();

        initEvent();

        // The loading dialog is shown only for this first load; later refreshes rely on the swipe
        // spinner instead.
        LoadingDialog.show(this.mContext, "");
        workHomeRequest();
    }

    protected void initLayout() {
        mAssessLayout = (LinearLayout)this.findViewById(R.id.assess_item_layout);
        mPlaceLayout = (LinearLayout)this.findViewById(R.id.place_item_layout);
        mArticleLayout = (LinearLayout)this.findViewById(R.id.article_item_layout);

        mSwipeRefreshLayout  = (SwipeRefreshLayout)this.findViewById(R.id.swipe_refresh);

        mAssessKeyTv = (TextView)this.findViewById(R.id.assess_key_tv);
        mAssessValueTv = (TextView)this.findViewById(R.id.assess_value_tv);
        mPlaceValueTv = (TextView)this.findViewById(R.id.place_value_tv);
        mArticleValueTv = (TextView)this.findViewById(R.id.article_value_tv);
    }

    protected void initEvent() {
        mAssessKeyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WorkPlaceAssessListReviewActivity.class);
                // Tapping the label passes an empty status array, while tapping the count passes a
                // filled one.
                intent.putExtra("status", new int[]{});
                startActivity(intent);
            }
        });

        mAssessValueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WorkPlaceAssessListReviewActivity.class);
                // Admins get the statuses 0 and 10, and every other user gets only 0.
                if(mUser.isRole("admin")){
                    intent.putExtra("status", new int[]{0, 10});
                } else {
                    intent.putExtra("status", new int[]{0});
                }

                startActivity(intent);
            }
        });

        mPlaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WorkPlacesActivity.class);
                startActivity(intent);
            }
        });

        mArticleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This shows a fixed notice dialog instead of opening any screen.
                MMAlert.showAlert(mContext, "功能正在开发中……", "温馨提示");
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                workHomeRequest();
            }
        });
    }

    public void workHomeRequest() {
        String url = mServer + "/api/work/work-home";

        // The request is sent with an empty parameter map.
        HashMap<String, Object> map = new HashMap<>();

        NetworkService.httpPostJsonObjectRequest(mContext, url, url, map, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonRoot) {
                // The dialog and spinner are cleared before parsing, so they disappear even if
                // parsing throws below.
                LoadingDialog.close();
                mSwipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject jsonData = jsonRoot.getJSONObject("data");

                    // For example, a count of 3 produces the text 待审, then 3 in red markup
                    // rendered by Html.fromHtml, then 条. A count of 0 skips the markup and is set
                    // as plain text.
                    if(jsonData.getInt("assess_ing_count") > 0) {
                        String assessValue = "待审<font color='#FF0000'>" + jsonData.getInt("assess_ing_count") + "</font>条";
                        mAssessValueTv.setText(Html.fromHtml(assessValue));
                    } else {
                        String assessValue = "待审" + jsonData.getInt("assess_ing_count") + "条";
                        mAssessValueTv.setText(assessValue);
                    }

                    String placeValue = "共" + jsonData.getInt("place_count") + "所";
                    mPlaceValueTv.setText(placeValue);

                    String articleValue = "共" + jsonData.getInt("article_count") + "条";
                    mArticleValueTv.setText(articleValue);

                } catch (Exception e) {
                    // A missing or non-integer key stops parsing at that point. Views set before
                    // it keep their new text, and the later ones keep whatever they showed before.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError res) {
                // On error no text is changed, so the screen keeps the last counts it showed, or
                // the layout defaults.
                LoadingDialog.close();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
