/*
 * Lets the user create a booking against a published asset issue, or edit an existing booking, by
 * choosing a start and end time within the issue's date range and entering a reason. onCreate
 * reads either an order id, or an issue id with place details, from the intent. It hides the form
 * and calls the pull endpoint, whose success callback copies the response bean into fields, fills
 * the views through setViewValue, builds the date pickers and then shows the form. The send button
 * validates the three inputs in attemptPost and posts them in orderPostRequest, which keeps the
 * returned order id so later sends refer to the same order. mGoType records a successful post so
 * closeActivity can report RESULT_OK to the caller.
 */
package com.cyrofen.cams;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.extended.CustomDatePicker;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.network.NetworkService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the background layout, the two time fields and both buttons.
 * The fields below carry state between the network callbacks, the pickers and the post request.
 */
public class AssetIssueOrderPostActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Prefix for the request tags passed to NetworkService, so each endpoint's request gets its
     * own tag.
     */
    private static final String TAG = "AssetIssueOrderPostActivity";

    private Context mContext;
    private View mMainView;
    private TextView mAssetNameTv;
    private TextView mIssueNotesTv;
    private TextView mPlaceNameTv;
    private TextView mIssueOrderTypeTv;
    private TextView mOrderStartTimeTv;
    private TextView mOrderEndTimeEt;
    private EditText mOderReasonEt;

    private Button mSendBtn;
    private Button mCancelBtn;

    private String mPlaceId;
    private String mPlaceName;
    private String mIssueId;
    /**
     * When non-null the screen edits an existing order: the pull response then supplies place and
     * order times, and the post sends it as "id". It is set after the first successful post, so a
     * second send refers to the returned order.
     */
    private String mOrderId;
    /**
     * Set to 1 after a successful post; closeActivity then returns RESULT_OK.
     */
    private int mGoType;
    /**
     * Start and end text in "yyyy-MM-dd HH:mm" form as shown in the views; orderPostRequest
     * appends seconds before sending.
     */
    private String mOrderStartTimeStr;
    private String mOrderEndTimeStr;
    private String mOrderReason;

    /**
     * endDatePicker is created only once a start time is shown or picked; the end-time click asks
     * for a start time first when both time texts are empty.
     */
    private CustomDatePicker startDatePicker, endDatePicker;

    /**
     * Blocks a second post while one is pending; set in orderPostRequest and cleared in both of
     * its callbacks.
     */
    private boolean mIsPostRequest;

    private String mAssetName;
    private String mIssueNotes;
    /**
     * Issue date range in epoch milliseconds from the pull response; initDatePicker formats it as
     * the bounds of both pickers.
     */
    private long mIssueStartDate;
    private long mIssueEndDate;
    private long mIssueOrderStartTime;
    private long mIssueOrderEndTime;
    /**
     * Existing order times in epoch milliseconds; the default 0 of a new order leaves the matching
     * text view empty in setViewValue.
     */
    private long mOrderStartTime;
    private long mOrderEndTime;
    /**
     * A value of 1 selects one order-type label in setViewValue; any other value selects the
     * other.
     */
    private int mIssueOrderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.activity_asset_issue_order_post, null, true);
        mMainView = rootView.findViewById(R.id.main_layout);
        // The form stays hidden until the pull request succeeds and has filled the fields, so the
        // user never edits an empty form.
        mMainView.setVisibility(View.GONE);
        setContentView(rootView);

        mContext = this;

        Intent intent = getIntent();
        // An order id means edit mode; only without one are issue and place read from the intent,
        // since in edit mode the pull response supplies them.
        mOrderId = intent.getStringExtra("orderId");
        if (mOrderId == null) {
            mIssueId = intent.getStringExtra("issueId");
            mPlaceId = intent.getStringExtra("placeId");
            mPlaceName = intent.getStringExtra("placeName");
        }

        // Closed again by the pull request's success or error callback.
        LoadingDialog.show(mContext, "");
        assetIssueOrderPullRequest();

        initLayout();
        // initEvent uses the view fields that initLayout looks up, so the two calls must keep this
        // order.
        initEvent();
        assetIssueOrderPullRequest();
    }

    private void initLayout() {
        // Replaces the default toolbar title with a centred custom title view added to the
        // toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);
        toolbar.setSubtitle(null);
        setSupportActionBar(toolbar);
        ViewGroup customActionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_common_actionbar, null);
        TextView titleText = (TextView) customActionBarLayout.findViewById(R.id.title_tv);
        titleText.setText("文化资源点单");

        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        params.setMargins(0, 0, 0, 0);
        customActionBarLayout.setLayoutParams(params);

        toolbar.addView(customActionBarLayout);
        // Shows the up arrow, whose android.R.id.home selection is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAssetNameTv = (TextView) findViewById(R.id.asset_name_value_tv);
        mIssueNotesTv = (TextView) findViewById(R.id.issue_notes_value_tv);
        mPlaceNameTv = (TextView) findViewById(R.id.order_place_value_tv);
        mIssueOrderTypeTv = (TextView) findViewById(R.id.order_orderType_value_tv);
        mOrderStartTimeTv = (TextView) findViewById(R.id.order_start_date_value_tv);
        mOrderEndTimeEt = (TextView) findViewById(R.id.order_end_date_value_tv);
        mOderReasonEt = (EditText) findViewById(R.id.order_reason_value_et);

        // For a new order this shows the place name from the intent; in edit mode setViewValue
        // overwrites it once the pull returns.
        mPlaceNameTv.setText(mPlaceName);

        mSendBtn = (Button) findViewById(R.id.send_btn);
        mSendBtn.setEnabled(true);
        mCancelBtn = (Button) findViewById(R.id.back_btn);
        // The cancel button starts hidden, though its confirm-and-finish case in onClick stays
        // wired.
        mCancelBtn.setVisibility(View.GONE);
    }

    public void initEvent() {
        // Tapping the background layout hides the soft keyboard, see onClick.
        findViewById(R.id.main_layout).setOnClickListener(this);
        mOrderStartTimeTv.setOnClickListener(this);
        mOrderEndTimeEt.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    /**
     * Copies the fields filled by the pull response into the views, then builds the date pickers.
     * It must run after those fields are set, since initDatePicker reads the issue range and the
     * start text written here.
     */
    public void setViewValue() {
        mAssetNameTv.setText(mAssetName);
        // Null or empty notes hide the notes view rather than showing a blank line.
        if (mIssueNotes != null && mIssueNotes.length() > 0) {
            mIssueNotesTv.setText(mIssueNotes);
            mIssueNotesTv.setVisibility(View.VISIBLE);
        } else {
            mIssueNotesTv.setVisibility(View.GONE);
        }
        mPlaceNameTv.setText(mPlaceName);
        if (mIssueOrderType == 1) {
            mIssueOrderTypeTv.setText("按需预约");
        } else {
            mIssueOrderTypeTv.setText("点赞抢单");
        }

        // Same pattern the pickers use, so the shown text can be parsed back in initDatePicker and
        // sent unchanged by orderPostRequest.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Only positive times are shown, so a new order keeps empty text and the start-time click
        // falls back to the current time.
        if (mOrderStartTime > 0)
            mOrderStartTimeTv.setText(sdf.format(new Date(mOrderStartTime)));

        if (mOrderEndTime > 0)
            mOrderEndTimeEt.setText(sdf.format(new Date(mOrderEndTime)));
        mOderReasonEt.setText(mOrderReason);

        // Pickers are built after the start text is set because initDatePicker decides from that
        // text whether to create the end picker now.
        initDatePicker();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up button asks for confirmation; only the positive choice finishes through
        // closeActivity, so RESULT_OK is still returned after a successful post.
        if (id == android.R.id.home) {
            // show the popbox to make sure to cancel the editing

            MMAlert.showAlert(mContext, "确定要取消本次编辑吗？", "温馨提示",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            closeActivity();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }

        // The super call runs whether or not the dialog was shown.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gets the same confirmation as the up button; not passing it to super keeps
        // the activity open while the dialog decides.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            MMAlert.showAlert(mContext, "确定要取消本次编辑吗？", "温馨提示",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            closeActivity();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * mGoType becomes 1 only after a successful post, so the caller gets RESULT_OK then; otherwise
     * no result is set here.
     */
    public void closeActivity() {
        if (mGoType == 1) {
            setResult(RESULT_OK);
        }

        finish();
    }

    /**
     * Sends issueId and orderId, whichever are non-null. In edit mode mIssueId is still null at
     * the first call, so that request carries only the order id.
     */
    private void assetIssueOrderPullRequest() {
        String url = mServer + "/api/asset/asset-issue-order-pull";
        Map<String, Object> params = new HashMap<>();
        if (mIssueId != null) {
            params.put("issueId", mIssueId);
        }
        if (mOrderId != null) {
            params.put("orderId", mOrderId);
        }

        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_asset-issue-order-pull", params,
                new ResponseJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The dialog closes before parsing, so a JSON failure leaves the form
                        // hidden with no loading indicator.
                        LoadingDialog.close();
                        try {
                            // The "data" value is read as a string and mapped onto IssueOrderBean;
                            // a missing "data" key throws JSONException, caught below.
                            IssueOrderBean issueOrderBean = (IssueOrderBean) JsonUtils.jsonToBean(response.getString("data"), IssueOrderBean.class);
                            mAssetName = issueOrderBean.getAsset_name();

                            // Taken from the response so edit mode, which started with only an
                            // order id, can send the issue id with the post.
                            mIssueId = issueOrderBean.issue_id;
                            mIssueStartDate = issueOrderBean.getIssue_startDate();
                            mIssueEndDate = issueOrderBean.getIssue_endDate();
                            mIssueOrderStartTime = issueOrderBean.getIssue_orderStartTime();
                            mIssueOrderEndTime = issueOrderBean.getIssue_orderEndTime();
                            mIssueNotes = issueOrderBean.getIssue_notes();
                            mIssueOrderType = issueOrderBean.getIssue_orderType();

                            // Place and order values are copied only in edit mode; a new order
                            // keeps the intent's place, times of 0 and a null reason.
                            if (mOrderId != null) {
                                mPlaceId = issueOrderBean.getOrder_placeId();
                                mPlaceName = issueOrderBean.getOrder_placeName();
                                mOrderStartTime = issueOrderBean.getOrder_startTime();
                                mOrderEndTime = issueOrderBean.getOrder_endTime();
                                mOrderReason = issueOrderBean.getOrder_reason();
                            }

                            setViewValue();
                            // The form is shown only after the views are filled and the pickers
                            // built.
                            mMainView.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error, ResponseError re) {
                        // On error the dialog closes but the form stays hidden.
                        LoadingDialog.close();
                    }
                });
    }

    /**
     * Holds the values parsed from the pull response's data object, read by the pull callback.
     */
    private class IssueOrderBean {
        private String asset_name;
        private long issue_startDate;
        private long issue_endDate;
        private long issue_orderStartTime;
        private long issue_orderEndTime;
        private String issue_notes;

        public String getAsset_name() {
            return asset_name;
        }

        public void setAsset_name(String asset_name) {
            this.asset_name = asset_name;
        }

        public String getIssue_id() {
            return issue_id;
        }

        public void setIssue_id(String issue_id) {
            this.issue_id = issue_id;
        }

        public int getIssue_orderType() {
            return issue_orderType;
        }

        public void setIssue_orderType(int issue_orderType) {
            this.issue_orderType = issue_orderType;
        }

        private int issue_orderType;
        /**
         * Read directly as a field by the pull callback, not through getIssue_id.
         */
        private String issue_id;
        private long order_startTime;
        private long order_endTime;
        private String order_reason;
        private String order_placeId;
        private String order_placeName;

        public long getIssue_startDate() {
            return issue_startDate;
        }

        public void setIssue_startDate(long issue_startDate) {
            this.issue_startDate = issue_startDate;
        }

        public long getIssue_endDate() {
            return issue_endDate;
        }

        public void setIssue_endDate(long issue_endDate) {
            this.issue_endDate = issue_endDate;
        }

        public long getIssue_orderStartTime() {
            return issue_orderStartTime;
        }

        public void setIssue_orderStartTime(long issue_orderStartTime) {
            this.issue_orderStartTime = issue_orderStartTime;
        }

        public long getIssue_orderEndTime() {
            return issue_orderEndTime;
        }

        public void setIssue_orderEndTime(long issue_orderEndTime) {
            this.issue_orderEndTime = issue_orderEndTime;
        }

        public String getIssue_notes() {
            return issue_notes;
        }

        public void setIssue_notes(String issue_notes) {
            this.issue_notes = issue_notes;
        }

        public long getOrder_startTime() {
            return order_startTime;
        }

        public void setOrder_startTime(long order_startTime) {
            this.order_startTime = order_startTime;
        }

        public long getOrder_endTime() {
            return order_endTime;
        }

        public void setOrder_endTime(long order_endTime) {
            this.order_endTime = order_endTime;
        }

        public String getOrder_placeId() {
            return order_placeId;
        }

        public void setOrder_placeId(String order_placeId) {
            this.order_placeId = order_placeId;
        }

        public String getOrder_reason() {
            return order_reason;
        }

        public void setOrder_reason(String order_reason) {
            this.order_reason = order_reason;
        }

        public String getOrder_placeName() {
            return order_placeName;
        }

        public void setOrder_placeName(String order_placeName) {
            this.order_placeName = order_placeName;
        }

    }

    /**
     * Builds pickers bounded by the issue's start and end dates. Each start pick writes the start
     * text, rebuilds the end picker with the picked start as its lower bound, and moves the end
     * time up to the start if it now falls earlier.
     */
    private void initDatePicker() {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        final String startDateString = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(mIssueStartDate));
        final String endDateString = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(mIssueEndDate));

        startDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                mOrderStartTimeTv.setText(time);
                // A new end picker per start pick keeps the end choices from starting before the
                // chosen start.
                endDatePicker = new CustomDatePicker(mContext, new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        mOrderEndTimeEt.setText(time);
                    }
                }, time, endDateString);
                endDatePicker.showSpecificTime(true);
                endDatePicker.setIsLoop(false);

                // If the start is set to 10:00 while the end reads 09:30 on the same day, the end
                // is reset to 10:00. When the end text is still empty, parsing it throws
                // ParseException, which is caught, so the start pick still stands.
                try {
                    Date startDate = sdf.parse(time);
                    Date endDate = sdf.parse(mOrderEndTimeEt.getText().toString());
                    if (startDate.getTime() > endDate.getTime()) {
                        mOrderEndTimeEt.setText(time);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, startDateString, endDateString);
        startDatePicker.showSpecificTime(true);
        startDatePicker.setIsLoop(false);

        // an existing order already has a start time, so the end picker is needed before the start picker is used
        String orderStartString = mOrderStartTimeTv.getText().toString();
        // Empty for a new order, in which case the end picker is created by the first start pick.
        if (orderStartString.length() > 0) {
            endDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
                @Override
                public void handle(String time) {
                    mOrderEndTimeEt.setText(time);
                }
            }, orderStartString, endDateString);
            endDatePicker.showSpecificTime(true);
            endDatePicker.setIsLoop(false);
        }
    }

    @Override
    public void onClick(View view) {
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        switch (view.getId()) {
            case R.id.main_layout:
                // Tapping outside the fields dismisses the keyboard.
                im.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            case R.id.back_btn:
                // Confirming sets RESULT_CANCELED and finishes directly, bypassing closeActivity.
                MMAlert.showAlert(mContext, "确定要取消发布吗？", "温馨提示", "确定", "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
            case R.id.order_start_date_value_tv: {
                String timeDefault = mOrderStartTimeTv.getText().toString();
                // With no start chosen yet, the picker opens at the current time.
                if (timeDefault.length() == 0) {
                    timeDefault = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
                }
                startDatePicker.show(timeDefault);
                break;
            }
            case R.id.order_end_date_value_tv: {
                String timeDefault = mOrderEndTimeEt.getText().toString();
                // Empty end text falls back to the start text; if both are empty, an alert asks
                // for a start time first and no picker is shown.
                if (timeDefault.length() == 0) {
                    timeDefault = mOrderStartTimeTv.getText().toString();
                    if (timeDefault.length() == 0) {
                        MMAlert.showAlert(mContext, "请先选择开始时间", "温馨提示");
                        return;
                    }
                }
                endDatePicker.show(timeDefault);
                break;
            }
            case R.id.send_btn:
                attemptPost();
                break;
        }
    }

    /**
     * Ignores taps while a post is pending, then checks start, end and reason in that order and
     * alerts on the first empty one. Times are not compared here; the pickers keep the end from
     * preceding the start.
     */
    private void attemptPost() {
        if (mIsPostRequest) return;

        mOrderStartTimeStr = mOrderStartTimeTv.getText().toString();
        mOrderEndTimeStr = mOrderEndTimeEt.getText().toString();

        // Stored in the same field that setViewValue shows, so the value survives into the post
        // request.
        mOrderReason = mOderReasonEt.getText().toString();

        if (mOrderStartTimeStr.length() == 0) {
            MMAlert.showAlert(mContext, "开始时间必需填写", "");
            return;
        }

        if (mOrderEndTimeStr.length() == 0) {
            MMAlert.showAlert(mContext, "结束时间必需填写", "");
            return;
        }

        if (mOrderReason.length() == 0) {
            MMAlert.showAlert(mContext, "申请理由必需填写", "");
            return;
        }

        orderPostRequest();
    }

    private void orderPostRequest() {
        // Set before sending and cleared in both callbacks, so attemptPost drops repeat taps until
        // the server answers.
        mIsPostRequest = true;

        String url = mServer + "/api/asset/asset-issue-order-post";
        Map<String, Object> params = new HashMap<>();
        // Sending id makes the post refer to the existing order; it is absent on the first post of
        // a new order.
        if (mOrderId != null)
            params.put("id", mOrderId);
        params.put("placeId", mPlaceId);
        params.put("issueId", mIssueId);
        // Picker text has minutes only; appending ":00" adds seconds, so 14:30 is sent as
        // 14:30:00.
        params.put("startTime", mOrderStartTimeStr + ":00");
        params.put("endTime", mOrderEndTimeStr + ":00");
        params.put("reason", mOrderReason);

        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_asset-issue-order-post", params,
                new ResponseJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        LoadingDialog.close();
                        mIsPostRequest = false;
                        // Marks success so closeActivity returns RESULT_OK.
                        mGoType = 1;
                        try {
                            JSONObject orderData = response.getJSONObject("data");
                            // Keeping the returned id switches the screen to edit mode, so a later
                            // send after choosing to edit again posts with that id.
                            mOrderId = orderData.getString("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The first choice leaves through closeActivity; the second only dismisses
                        // the dialog so the user can edit and send again.
                        MMAlert.showAlert(mContext, "数据提交成功！", "温馨提示",
                                "查看记录", "再次编辑", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        closeActivity();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }

                    @Override
                    public void onError(VolleyError error, ResponseError re) {
                        // Cleared so the user can retry; no message is shown.
                        mIsPostRequest = false;
                        LoadingDialog.close();
                    }
                });
    }
}
