/*
 * Provides a search-filter screen for place assessments. It hides its content, fetches a filter
 * configuration from the server through the view model, and only then builds review-status and
 * quick-date toggle buttons from that configuration. Start date, end date and name can be preset
 * from the launching intent and are edited through toggles, a text field and a year-month-day
 * picker dialog. The click handler, the picker callback and the confirm menu item all share the
 * date and status fields. Confirm requires either both dates or neither, then returns the choices
 * to the caller in a RESULT_OK intent.
 */
package com.cyrofen.cams.main.my.place;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.R;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ScreenUtils;
import com.cyrofen.cams.helper.TimeUtils;
import com.cyrofen.cams.main.my.gov.viewmodels.MyGovAssessSearchViewModel;
import com.cyrofen.cams.model.response.my.gov.MyGovAssessSearchModel;
import com.nex3z.flowlayout.FlowLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyPlaceAssessSearchActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private View mMainView;
    private MyGovAssessSearchViewModel viewModel;
    private MyGovAssessSearchModel mDataModel;

    private EditText mCatNameEt;
    private FlowLayout mReviewStatusLayout, mQuickLayout;
    private TextView mStartDateTv, mEndDateTv;

    private Date mStartDate, mEndDate;
    private String mCatName;
    /**
     * If no status toggle is ever pressed, confirm returns this default status of -1 together with
     * the text 全部.
     */
    private int mReviewStatus = -1;
    private String  mReviewStatusText = "全部";
    /**
     * Lets the observer hand control back to the setup code written in onCreate once the
     * configuration model has arrived.
     */
    private interface OnPageInitListener{
        void success();
    }
    private OnPageInitListener mInitListener;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_gov_assess_search);
        mContext = this;
        mMainView = findViewById(R.id.main_layout);
        // Kept hidden until the configuration arrives, because the toggle lists are built from it.
        mMainView.setVisibility(View.GONE);
        Intent intent = getIntent();
        long startDateLong = intent.getLongExtra("startDateLong", 0);
        long endDateLong = intent.getLongExtra("endDateLong", 0);
        mCatName = intent.getStringExtra("catName");
        // Both dates are restored only when a positive start time was passed; the end date is then
        // taken from endDateLong as given.
        if (startDateLong > 0){
            mStartDate = new Date(startDateLong);
            mEndDate = new Date(endDateLong);
        }

        viewModel = ViewModelProviders.of(this).get(MyGovAssessSearchViewModel.class);
        // LiveData delivers to a lifecycle observer only once the activity is started, so
        // mInitListener, assigned below, is set before onChanged can call it.
        viewModel.getSearchModel().observe(this, resInitObserver);
        initRequest();


        // Runs setup in order: initLayout needs mDataModel, and initEvent needs the text views
        // that initLayout looks up.
        mInitListener = new OnPageInitListener() {
            @Override
            public void success() {
                initLayout();
                initEvent();
                mMainView.setVisibility(View.VISIBLE);
            }
        };

    }

    public void initLayout() {
        //设置toolbar的一些按钮
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mReviewStatusLayout = findViewById(R.id.reviewStatus_layout);
        mQuickLayout = findViewById(R.id.date_quick_layout);
        mStartDateTv = findViewById(R.id.statDate_tv);
        mEndDateTv = findViewById(R.id.endDate_tv);
        mCatNameEt = findViewById(R.id.placeNameValue_et);
        if (mStartDate != null) mStartDateTv.setText(TimeUtils.formatDate(mStartDate));
        if (mEndDate != null) mEndDateTv.setText(TimeUtils.formatDate(mEndDate));
        mCatNameEt.setText(mCatName);

        // 32 dp converted to pixels and applied as each toggle's height.
        int height = ScreenUtils.dip2px(this, 32);
        ToggleButton btn = null;
        // The status and date lists come from mDataModel, so this method may run only after the
        // observer has stored it.
        List<MyGovAssessSearchModel.StatusListBean> statusList = mDataModel.getStatusList();
        for (int i = 0; i < statusList.size(); i++) {
            MyGovAssessSearchModel.StatusListBean model = statusList.get(i);
            btn = new ToggleButton(this);
            mReviewStatusLayout.addView(btn);
            btn.setBackgroundResource(R.drawable.btn_tag_selector);
            btn.setTextOff(model.getName());
            btn.setTextOn(model.getName());
            btn.setText(model.getName());
            // Each toggle carries two tags: a keyed string naming its group, and the bean itself
            // as the plain tag that onClick reads back.
            btn.setTag(R.string.tag_key, "status");
            btn.setTag(model);
            btn.setOnClickListener(this);
            // A view gets default layout params when it is added to its parent, which is why
            // addView comes before the height is set.
            if (btn.getLayoutParams() != null) {
                btn.getLayoutParams().height = height;
            }
        }

        List<MyGovAssessSearchModel.DateListBean> dateList = mDataModel.getDateList();
        for (int i = 0; i < dateList.size(); i++) {
            MyGovAssessSearchModel.DateListBean model = dateList.get(i);
            btn = new ToggleButton(this);
            mQuickLayout.addView(btn);
            btn.setBackgroundResource(R.drawable.btn_tag_selector);
            btn.setTextOff(model.getName());
            btn.setTextOn(model.getName());
            btn.setText(model.getName());
            btn.setTag(R.string.tag_key, "date");
            btn.setTag(model);
            btn.setOnClickListener(this);
            if (btn.getLayoutParams() != null) {
                btn.getLayoutParams().height = height;
            }
        }

        //初始化时间选择器
        initTimePicker();
    }

    public void initEvent() {
        mStartDateTv.setOnClickListener(this);
        mEndDateTv.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_confirm_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.common_confirm_menu:{
                // The name is read from the field at confirm time, so typed text is picked up even
                // though nothing listens to the field.
                mCatName = mCatNameEt.getText().toString();
                // Either both dates or neither must be set; a lone date is refused with an alert
                // and the screen stays open.
                if (mStartDate != null && mEndDate == null){
                    MMAlert.showAlert(mContext, "请选择结束时间", "温馨提示");
                } else if(mStartDate == null && mEndDate != null){
                    MMAlert.showAlert(mContext, "请选择开始时间", "温馨提示");
                } else {
                    Intent intent = new Intent();
                    // Dates travel as epoch milliseconds, and dates and name use the same extra
                    // keys that onCreate reads, so the result can be passed back in to preset this
                    // screen.
                    if (mStartDate != null) intent.putExtra("startDateLong", mStartDate.getTime());
                    if (mEndDate != null) intent.putExtra("endDateLong", mEndDate.getTime());
                    intent.putExtra("catName", mCatName);
                    intent.putExtra("reviewStatusText", mReviewStatusText);
                    intent.putExtra("reviewStatus", mReviewStatus);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private Observer<MyGovAssessSearchModel> resInitObserver = new Observer<MyGovAssessSearchModel>() {
        @Override
        public void onChanged(@Nullable MyGovAssessSearchModel myGovAssessSearchModel) {
            // Closes the dialog opened in initRequest before the layout is built.
            LoadingDialog.close();
            mDataModel = myGovAssessSearchModel;
            mInitListener.success();
        }
    };

    private void initRequest() {
        LoadingDialog.show(mContext, "");
        String initUrl = mConfig.getServer() + "/api/my/place/assess-search-config";
        HashMap<String, Object> params = new HashMap<>();
        // An empty parameter map is sent; the reply reaches resInitObserver through the view
        // model's LiveData.
        viewModel.initRequest(mContext, initUrl, params);
    }

    @Override
    public void onClick(View v) {
        //对日期选择按钮的监听
        int id = v.getId();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        switch (id) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.statDate_tv: {
                // The clicked text view is passed to show, so onTimeSelect receives it and knows
                // which date to update.
                tpv.show(mStartDateTv);
                // The start picker opens on the stored start date or, if there is none, on the
                // date from TimeUtils.getCurrYearFirst().
                if (mStartDate == null) {
                    startDate.setTime(TimeUtils.getCurrYearFirst());
                } else {
                    startDate.setTime(mStartDate);
                }
                tpv.setDate(startDate);
                break;
            }
            case R.id.endDate_tv: {
                tpv.show(mEndDateTv);
                // The end picker opens on the stored start date when there is one, otherwise on
                // today.
                if (mStartDate == null) {
                    endDate.setTime(new Date());
                } else {
                    endDate.setTime(mStartDate);
                }
                tpv.setDate(endDate);
                break;
            }
        }

        // Toggles built in initLayout carry the keyed tag, and views without it skip this block.
        if (v.getTag(R.string.tag_key) != null) {
            if (v.getTag(R.string.tag_key).equals("date")) {
                MyGovAssessSearchModel.DateListBean model = (MyGovAssessSearchModel.DateListBean) v.getTag();
                // A quick-date toggle replaces both dates at once, and its bean's start and end
                // milliseconds are shown as yyyy-MM-dd in the two text views.
                mStartDate = new Date(model.getStartDate());
                mEndDate = new Date(model.getEndDate());
                mStartDateTv.setText(TimeUtils.formatLong(model.getStartDate(), "yyyy-MM-dd"));
                mEndDateTv.setText(TimeUtils.formatLong(model.getEndDate(), "yyyy-MM-dd"));
            } else if (v.getTag(R.string.tag_key).equals("status")) {
                MyGovAssessSearchModel.StatusListBean model = (MyGovAssessSearchModel.StatusListBean) v.getTag();
                // The bean's value and name become the status and text returned on confirm.
                mReviewStatus = model.getValue();
                mReviewStatusText = model.getName();
            }

            ((ToggleButton) v).setChecked(true);
            ViewGroup viewGroup = (ViewGroup) v.getParent();
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View view1 = viewGroup.getChildAt(i);
                if (view1 instanceof ToggleButton) {
                    ToggleButton btn = (ToggleButton) view1;
                    if (!btn.getTag().equals(v.getTag())) {
                        btn.setChecked(false);
                    }
                }
            }
        }
    }

    private TimePickerView tpv;
    private void initTimePicker() {


        //控制时间范围
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so the earliest selectable date is 1 February 2014; the
        // latest is the moment the picker is built.
        startDate.set(2014, 1, 1);
        Calendar endDate = Calendar.getInstance();
        //时间选择器
        tpv = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                MyLog.i("pvTime", "onTimeSelect");
                TextView tv = (TextView) v;
                String dateStr = TimeUtils.formatDate(date);
                if (v.getId() == R.id.statDate_tv) {
                    // A start later than the current end is refused with an alert, and the stored
                    // date and text stay unchanged; the end check below mirrors this.
                    if (mEndDate != null && date.getTime() > mEndDate.getTime()) {
                        MMAlert.showAlert(mContext, "开始时间不能大于结束时间，请重新选择", "");
                        return;
                    }
                    mStartDate = date;
                } else if (v.getId() == R.id.endDate_tv) {
                    if (mStartDate != null && date.getTime() < mStartDate.getTime()) {
                        MMAlert.showAlert(mContext, "结束时间不能小于开始时间，请重新选择", "");
                        return;
                    }
                    mEndDate = date;
                }
                tv.setText(dateStr);
                // A manually picked date no longer matches any quick range, so all quick-date
                // toggles are unchecked.
                for (int i = 0; i < mQuickLayout.getChildCount(); i++) {
                    View view1 = mQuickLayout.getChildAt(i);
                    if (view1 instanceof ToggleButton) {
                        ToggleButton btn = (ToggleButton) view1;
                        btn.setChecked(false);
                    }
                }
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                MyLog.i("pvTime", "onTimeSelectChanged");
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setRangDate(startDate, endDate)
                .isDialog(true)//是否显示为对话框样式
                .build();
        // The dialog content is stretched to full width and anchored at the bottom of the window,
        // with a slide animation.
        Dialog mDialog = tpv.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            tpv.getDialogContainerLayout().setLayoutParams(params);

            Window window = mDialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                window.setGravity(Gravity.BOTTOM);//显示在底部
            }
        }
    }



}
