/*
 * Lets the user pick a date range and a place name for the assessment ranking search and returns
 * them to the calling screen. The incoming startDate and endDate extras, in yyyy-MM-dd form, seed
 * mStartDate and mEndDate. The quick-range buttons built from setQuickDateList and the shared date
 * picker both overwrite those two fields and their text views. Confirming from the toolbar menu
 * formats the current pair back to strings and returns them with the typed place name as an OK
 * result. The back arrow finishes with no result set.
 */
package com.cyrofen.cams.main.gov;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.R;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ScreenUtils;
import com.cyrofen.cams.helper.TimeUtils;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GovAssessRankingSearchActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private FlowLayout mQuickLayout;
    private List<QuickDateBean> quickDateList;
    /**
     * Holds one quick-range button: its label and the start and end dates that are copied into
     * mStartDate and mEndDate when the button is tapped.
     */
    public class QuickDateBean {
        public String name;
        private Date startDate;
        private Date endDate;
    }

    private TextView mStartDateTv;
    private TextView mEndDateTv;
    private Date mStartDate;
    private Date mEndDate;
    private EditText mPlaceNameEt;
    private String mPlaceName;
    /**
     * One picker serves both date fields; the view passed to show() comes back as v in
     * onTimeSelect and decides which field is updated.
     */
    private TimePickerView tpv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gov_assess_ranking_search);
        mContext = this;

        quickDateList = new ArrayList<>();
        Intent intent = getIntent();
        String oldStartDateString = intent.getStringExtra("startDate");
        String oldEndDateString = intent.getStringExtra("endDate");
        // Parsed before initLayout runs, because initLayout fills the two text views from these
        // values.
        mStartDate = TimeUtils.getDate(oldStartDateString, "yyyy-MM-dd");
        mEndDate = TimeUtils.getDate(oldEndDateString, "yyyy-MM-dd");
        initLayout();
        initEvent();
    }

    /**
     * 初始化View
     */
    public void initLayout() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mQuickLayout = findViewById(R.id.date_quick_layout);
        mStartDateTv = findViewById(R.id.statDate_tv);
        mEndDateTv = findViewById(R.id.endDate_tv);
        mPlaceNameEt = findViewById(R.id.placeNameValue_et);

        mStartDateTv.setText(TimeUtils.formatDate(mStartDate));
        mEndDateTv.setText(TimeUtils.formatDate(mEndDate));

        // Must run before the loop, which creates one button per list entry in list order.
        setQuickDateList();

        // 38dp converted to pixels for the current screen density, used as each quick button's
        // fixed height.
        int height = ScreenUtils.dip2px(this, 38f);
        for (int i = 0; i < quickDateList.size(); i++) {
            final QuickDateBean item = quickDateList.get(i);
            Button tagBtn = new Button(this);
            // The button is added to the layout first because ViewGroup.addView assigns default
            // layout params, and the height check below needs them.
            mQuickLayout.addView(tagBtn);
            tagBtn.setTextAppearance(this, R.style.TagButton);
            tagBtn.setBackgroundResource(R.drawable.btn_tag_selector);
            tagBtn.setText(item.name);
            tagBtn.setTag("quick_btn_index_" + i);
            tagBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the captured item's dates into the fields without opening the picker
                    // and without comparing start against end.
                    mStartDate = item.startDate;
                    mEndDate = item.endDate;
                    mStartDateTv.setText(TimeUtils.formatDate(item.startDate));
                    mEndDateTv.setText(TimeUtils.formatDate(item.endDate));
                }
            });

            if (tagBtn.getLayoutParams() != null) {
                tagBtn.getLayoutParams().height = height;
            }

        }

        initTimePicker();
    }

    public void setQuickDateList() {
        // Read only once, so every range that ends "now" shares the instant the list was built,
        // not the moment the button is pressed. Entries 1, 2 and 4 end at that instant, while the
        // previous-quarter and previous-month entries take both ends from TimeUtils with an offset
        // of 1.
        Calendar calendar = Calendar.getInstance();

        {
            QuickDateBean quickDate = new QuickDateBean();
            quickDate.name = "全年";
            quickDate.startDate = TimeUtils.getCurrYearFirst();
            quickDate.endDate = calendar.getTime();
            quickDateList.add(quickDate);
        }

        {
            QuickDateBean quickDate = new QuickDateBean();
            quickDate.name = "本季度";
            quickDate.startDate = TimeUtils.getCurrentQuarterStart();
            quickDate.endDate = calendar.getTime();
            quickDateList.add(quickDate);
        }

        {
            QuickDateBean quickDate = new QuickDateBean();
            quickDate.name = "上季度";
            quickDate.startDate = TimeUtils.getPerQuarterStart(1);
            quickDate.endDate = TimeUtils.getPerQuarterEnd(1);
            quickDateList.add(quickDate);
        }

        {
            QuickDateBean quickDate = new QuickDateBean();
            quickDate.name = "本月";
            quickDate.startDate = TimeUtils.getCurrentMonthStart();
            quickDate.endDate = calendar.getTime();
            quickDateList.add(quickDate);
        }

        {
            QuickDateBean quickDate = new QuickDateBean();
            quickDate.name = "上月";
            quickDate.startDate = TimeUtils.getPerMonthStart(1);
            quickDate.endDate = TimeUtils.getPerMonthEnd(1);
            quickDateList.add(quickDate);
        }
    }

    /**
     * Tapping either date text view is routed to onClick below, which opens the picker for that
     * field.
     */
    public void initEvent() {
        mStartDateTv.setOnClickListener(this);
        mEndDateTv.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 加载主页右上角menu
        getMenuInflater().inflate(R.menu.common_confirm_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // 右上角按钮操作
        switch (id) {
            case android.R.id.home : // 返回键，退出此页，NOT SAVE
                finish();
                break;
            case R.id.common_confirm_menu : // 确认
                // The place name is read only at confirm time. Both dates are sent through
                // TimeUtils.formatDate, so the caller receives the range shown on screen, whether
                // it came from the picker or a quick button.
                mPlaceName = mPlaceNameEt.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("startDate", TimeUtils.formatDate(mStartDate));
                intent.putExtra("endDate", TimeUtils.formatDate(mEndDate));
                intent.putExtra("placeName", mPlaceName);

                setResult(RESULT_OK, intent);
                finish();
                break;
        }
        // Runs after finish() in both cases, so the item is still passed to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Calendar calendar = Calendar.getInstance();;
        Calendar tmpCalendar = Calendar.getInstance();;
        switch (id) {
            case android.R.id.home :
                finish();
                break;
            case R.id.statDate_tv :
                // show() receives the tapped text view so the select callback can tell start from
                // end; setDate then moves the wheels to the field's current value.
                tpv.show(mStartDateTv);
                calendar.setTime(mStartDate);
                tpv.setDate(calendar);
                break;
            case R.id.endDate_tv :
                tpv.show(mEndDateTv);
                tmpCalendar.setTime(mEndDate);
                tpv.setDate(tmpCalendar);
                break;

        }
    }

    private void initTimePicker() {
        // 开始时间选择器
        // 结束时间与开始时间处理
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so the earliest selectable day is 1 February 2014. The
        // latest is today, taken from the second Calendar.getInstance.
        startDate.set(2014,1,1);
        Calendar endDate = Calendar.getInstance();
        tpv = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                MyLog.i("pvTime", "onTimeSelect");

                TextView dateTv = (TextView) v;
                String dateString = TimeUtils.formatDate(date);

                if (v.getId() == R.id.statDate_tv) {
                    // A start later than the current end is rejected with an alert, and neither
                    // the field nor the text changes; an equal date is accepted.
                    if (date.getTime() > mEndDate.getTime()) {
                        MMAlert.showAlert(mContext, "开始时间不能大于结束时间，请重新选择", "");
                        return;
                    } else {
                        mStartDate = date;
                    }

                } else if (v.getId() == R.id.endDate_tv) {
                    // Mirrors the start check: an end earlier than the current start is rejected,
                    // and an equal date is accepted.
                    if (date.getTime() < mStartDate.getTime()) {
                        MMAlert.showAlert(mContext, "结束时间不能小于开始时间，请重新选择", "");
                        return;
                    } else {
                        mEndDate = date;
                    }
                }

                // Reached only for accepted dates, so the text always matches the stored field.
                dateTv.setText(dateString);
            }
        })
        .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                MyLog.i("pvTime", "onTimeSelectChanged");
            }
        })
        .setType(new boolean[]{true, true, true, false, false, false}) //分别对应年月日时分秒，默认全部显示
        .setRangDate(startDate, endDate)
        .isDialog(true)//默认非Dialog模式
        .build();

        // The dialog exists because isDialog(true) was set. Its container is stretched to full
        // width at the bottom with no side margins, and it slides in from below.
        Dialog mDialog = tpv.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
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

}
