/*
 * Builds a filter screen for assessment searches: a date range, a review status, and a category
 * name. The date range and status are returned to the calling activity as a result. On create it
 * reads any dates passed in, hides the main layout, and asks the view model for the filter
 * configuration. When the configuration arrives, the observer stores it and fires the page-init
 * listener. That listener builds the status and quick-date toggle buttons from the configuration,
 * wires the clicks, and then shows the layout. Dates picked by hand and quick-date tags both write
 * the shared start and end fields, which the confirm menu item validates and returns.
 */
package com.cyrofen.cams.main.my.gov;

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

public class MyGovAssessSearchActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Called by the configuration observer; it runs initLayout and initEvent only after mDataModel
   * is filled, because initLayout reads the status and date lists from it.
   */
  private OnPageInitListener mInitListener;
  private Context mContext;
  private View mMainView;
  private MyGovAssessSearchViewModel viewModel;
  private MyGovAssessSearchModel mDataModel;
  private TimePickerView tpv;
  private FlowLayout mQuickLayout;
  private FlowLayout mReviewStatusLayout;
  private TextView mStartDateTv;
  private TextView mEndDateTv;
  private EditText mCatNameEt;
  /**
   * Start and end are kept as a pair: both null means no date filter, and confirming with only one
   * of them set is rejected.
   */
  private Date mStartDate;
  private Date mEndDate;
  private String mCatName;
  /**
   * -1 with the text "全部" ("all") is what gets returned when no status tag is tapped.
   */
  private int mReviewStatus = -1;
  private String mReviewStatusText = "全部";

  /**
   * Closes the loading dialog opened by initRequest and hands the configuration to the page-init
   * listener, which builds the buttons from it.
   */
  private Observer<MyGovAssessSearchModel> resInitObserver = new Observer<MyGovAssessSearchModel>() {
    @Override
    public void onChanged(@Nullable MyGovAssessSearchModel data) {
      LoadingDialog.close();
      mDataModel = data;
      mInitListener.success();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_gov_assess_search);

    mContext = this;

    mMainView=findViewById(R.id.main_layout);
    // Kept hidden until the configuration has arrived and the toggle buttons exist, so the page
    // never shows half-built.
    mMainView.setVisibility(View.GONE);

    Intent intent=getIntent();
    // A missing extra reads as 0, so any value above 0 counts as a passed-in range; when the start
    // is 0 both dates stay null and the fields stay empty.
    long startDateLong = intent.getLongExtra("startDateLong",0);
    long endDateLong = intent.getLongExtra("endDateLong",0);
    if (startDateLong > 0) {
      mStartDate = new Date(startDateLong);
      mEndDate = new Date(endDateLong);
    }

    viewModel = ViewModelProviders.of(this).get(MyGovAssessSearchViewModel.class);
    viewModel.getSearchModel().observe(this, resInitObserver);
    initRequest();

    mInitListener = new OnPageInitListener() {
      @Override
      public void success() {

        initLayout();
        initEvent();

        //render end, show layout
        mMainView.setVisibility(View.VISIBLE);
      }
    };

  }

  public void initLayout() {

    //设置工具栏
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle("");
    setSupportActionBar(toolbar);
    //标题旁的返回按钮
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    mReviewStatusLayout = (FlowLayout) findViewById(R.id.reviewStatus_layout);
    mQuickLayout = (FlowLayout) findViewById(R.id.date_quick_layout);
    mStartDateTv = (TextView) findViewById(R.id.statDate_tv);
    mEndDateTv = (TextView) findViewById(R.id.endDate_tv);
    mCatNameEt = (EditText) findViewById(R.id.placeNameValue_et);

    //设置日期
    if (mStartDate != null) {
      mStartDateTv.setText(TimeUtils.formatDate(mStartDate));
    }
    if (mEndDate != null) {
      mEndDateTv.setText(TimeUtils.formatDate(mEndDate));
    }
    mCatNameEt.setText(mCatName);

    // 32dp converted to pixels, then applied to each toggle button. The height is set only when
    // addView has already given the button layout params.
    int btnHeight= ScreenUtils.dip2px(this, 32);

    // 设置审核状态
    List<MyGovAssessSearchModel.StatusListBean> statusList = mDataModel.getStatusList();
    for (int i = 0; i < statusList.size(); i++) {
      MyGovAssessSearchModel.StatusListBean data = statusList.get(i);
      ToggleButton dateBtn = new ToggleButton(this);
      mReviewStatusLayout.addView(dateBtn);
      dateBtn.setBackgroundResource(R.drawable.btn_tag_selector);
      dateBtn.setTextOff(data.getName());
      dateBtn.setTextOn(data.getName());
      dateBtn.setText(data.getName());
      // Each button carries two tags: the keyed tag says which group it belongs to ("status" or
      // "date") for onClick, and the plain tag holds the bean whose values a tap copies into the
      // fields.
      dateBtn.setTag(R.string.tag_key, "status");
      dateBtn.setTag(data);
      dateBtn.setOnClickListener(this);
      if (dateBtn.getLayoutParams() != null) {
        dateBtn.getLayoutParams().height = btnHeight;
      }
    }

    // 设置快捷日期
    List<MyGovAssessSearchModel.DateListBean> dateList = mDataModel.getDateList();
    for (int i = 0; i < dateList.size(); i++) {
      MyGovAssessSearchModel.DateListBean data = dateList.get(i);
      ToggleButton dateBtn = new ToggleButton(this);
      mQuickLayout.addView(dateBtn);
      dateBtn.setBackgroundResource(R.drawable.btn_tag_selector);
      dateBtn.setTextOff(data.getName());
      dateBtn.setTextOn(data.getName());
      dateBtn.setText(data.getName());
      dateBtn.setTag(R.string.tag_key, "date");
      dateBtn.setTag(data);
      dateBtn.setOnClickListener(this);
      if (dateBtn.getLayoutParams() != null) {
        dateBtn.getLayoutParams().height = btnHeight;
      }
    }

    initTimePicker();
  }

  public void initEvent () {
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
      case android.R.id.home:
        finish();
        break;
      case R.id.common_confirm_menu:
        // The category name is read from the edit text only here, at confirm time, not while the
        // user types.
        mCatName = mCatNameEt.getText().toString();

        // Both dates or neither must be set. A half-filled range shows an alert and leaves the
        // screen open, because the break skips setResult and finish.
        if (mStartDate != null && mEndDate==null) {
          MMAlert.showAlert(mContext,"请选择结束时间","温馨提示");
          break;
        }

        if (mStartDate == null && mEndDate!=null) {
          MMAlert.showAlert(mContext,"请选择开始时间","温馨提示");
          break;
        }

        //返回到上一个页面 activity
        Intent intent = new Intent();
        // Put extras into the intent as usual
        if (mStartDate != null) {
          intent.putExtra("startDateLong", mStartDate.getTime());
        }
        if (mEndDate != null) {
          intent.putExtra("endDateLong", mEndDate.getTime());
        }
        intent.putExtra("catName", mCatName);
        intent.putExtra("reviewStatusText", mReviewStatusText);
        intent.putExtra("reviewStatus", mReviewStatus);

        // Set the above intent as the return value
        // RESULT_OK is a field of the Activity and is an int value of -1
        setResult(RESULT_OK, intent);
        finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  private void initRequest () {
    LoadingDialog.show(mContext,"");
    // The request has no parameters. The response arrives through the observer registered in
    // onCreate.
    final String url = mConfig.getServer() + "/api/my/gov/assess-search-config";
    HashMap<String, Object> params = new HashMap<>();
    viewModel.initRequest(mContext, url, params);
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();

    // Both calendars are made on every click but are only used by the branch for their own date
    // field.
    Calendar currStartDate = Calendar.getInstance();
    Calendar currEndDate = Calendar.getInstance();

    // 返回按钮
    if (viewId == android.R.id.home){
      finish();
    }

    // 开始时间
    if (viewId == R.id.statDate_tv){
      // The field's view is passed to show, and the picker hands it back as v in onTimeSelect;
      // that is how one picker knows which date it is editing. With no start chosen, the start
      // picker opens on the first day of the current year.
      tpv.show(mStartDateTv);
      currStartDate.setTime(mStartDate == null ? TimeUtils.getCurrYearFirst() : mStartDate);
      tpv.setDate(currStartDate);
    }

    // 结束时间
    if (viewId == R.id.endDate_tv){
      tpv.show(mEndDateTv);
      currEndDate.setTime(mStartDate == null ? new Date() : mStartDate);
      tpv.setDate(currEndDate);
    }

    // 标签选择相关
    if(v.getTag(R.string.tag_key)!=null){
      // 快捷日期标签(align 日期)
      if(v.getTag(R.string.tag_key).equals("date")) {
        MyGovAssessSearchModel.DateListBean data = (MyGovAssessSearchModel.DateListBean)v.getTag();
        // Quick-date beans hold epoch milliseconds. Both bounds are replaced together, so a preset
        // always gives a complete range shown as yyyy-MM-dd.
        mStartDate = new Date(data.getStartDate());
        mEndDate = new Date(data.getEndDate());
        mStartDateTv.setText(TimeUtils.formatLong(data.getStartDate(),"yyyy-MM-dd"));
        mEndDateTv.setText(TimeUtils.formatLong(data.getEndDate(),"yyyy-MM-dd"));
        // 审核状态标签
      }else if (v.getTag(R.string.tag_key).equals("status")) {
        MyGovAssessSearchModel.StatusListBean data = (MyGovAssessSearchModel.StatusListBean)v.getTag();
        mReviewStatus = data.getValue();
        mReviewStatusText = data.getName();
      }
      // 同条目间只能选择一个 改为 互斥单选
      ((ToggleButton) v).setChecked(true);
      ViewGroup vg = (ViewGroup)v.getParent();
      for (int i=0;i<vg.getChildCount();i++) {
        View item = vg.getChildAt(i);
        if (item instanceof ToggleButton) {
          ToggleButton itemTB = (ToggleButton)item;
          if (!itemTB.getTag().equals(v.getTag())) {
            itemTB.setChecked(false);
          }
        }
      }
    }
  }

  /*
   * 初始化日期选择器（底部弹窗，只选年月日）
   */
  private void initTimePicker() {
    // The picker's selectable range runs from this fixed calendar value up to now. Calendar months
    // are zero-based, so month 1 is the second month.
    Calendar startDate = Calendar.getInstance();
    startDate.set(2014,1,1);
    Calendar endDate = Calendar.getInstance();

    //时间选择器adapter
    tpv = new TimePickerBuilder(this, new OnTimeSelectListener() {
      @Override
      public void onTimeSelect(Date date, View v) {//选中事件回调
        MyLog.i("pvTime","onTimeSelect");

        TextView tv = (TextView)v;
        String text = TimeUtils.formatDate(date);
        if (v.getId() == R.id.statDate_tv) {
          // Equal dates are accepted. Only a start later than the current end is rejected; it
          // shows an alert and returns, so the field and the old date stay unchanged.
          if (mEndDate != null && date.getTime() > mEndDate.getTime()) {
            MMAlert.showAlert(mContext,"开始时间不能大于结束时间，请重新选择","");
            return;
          }
          mStartDate = date;
        } else if (v.getId() == R.id.endDate_tv) {

          // An end earlier than the current start is rejected in the same way as the start check.
          if (mStartDate != null && date.getTime() < mStartDate.getTime()) {
            MMAlert.showAlert(mContext,"结束时间不能小于开始时间，请重新选择","");
            return;
          }
          mEndDate = date;
        }
        //更新日期
        tv.setText(text);

        //清空时间标签选择
        for (int i=0;i<mQuickLayout.getChildCount();i++) {
          View childView = mQuickLayout.getChildAt(i);
          if (childView instanceof ToggleButton) {
            ToggleButton dateBtn = (ToggleButton)childView;
            dateBtn.setChecked(false);
          }
        }

      }
    })
        .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
          @Override
          public void onTimeSelectChanged(Date date) {
            MyLog.i("pvTime","onTimeSelectChanged");
          }
        })
        .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
        .setRangDate(startDate,endDate)//起始终止年月日设定
        .isDialog(true)//是否显示为对话框样式
        .build();

    Dialog mDialog = tpv.getDialog();
    if (mDialog != null) {

      // The picker is built as a dialog. Its container is stretched to full width and pinned to
      // the bottom, and the window slides in from the bottom like a sheet.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT,
          Gravity.BOTTOM);

      params.leftMargin = 0;
      params.rightMargin = 0;
      tpv.getDialogContainerLayout().setLayoutParams(params);

      Window dialogWindow = mDialog.getWindow();
      if (dialogWindow != null) {
        dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
        dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
      }
    }
  }

  /**
   * Lets the configuration observer trigger layout building, which is defined in onCreate after
   * the request has been sent.
   */
  private interface OnPageInitListener {
    void success();
  }

}
