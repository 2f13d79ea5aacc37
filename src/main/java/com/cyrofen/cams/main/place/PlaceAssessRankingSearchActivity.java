/*
 * Lets the user choose a date range and a place name for the ranking search, then returns them to
 * the calling activity. The "startDate" and "endDate" extras are parsed as yyyy-MM-dd into
 * mStartDate and mEndDate. These are shown in two text views and can be changed through
 * quick-range buttons or one shared date-picker dialog. The submit menu item puts the formatted
 * dates and the typed name into a RESULT_OK intent and finishes. initLayout builds the picker
 * before initEvent registers the date-view clicks, so tpv exists before any click can reach it.
 */
package com.cyrofen.cams.main.place;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

public class PlaceAssessRankingSearchActivity extends BaseActivity implements View.OnClickListener {

    private String mPlaceName;

    private Date mStartDate, mEndDate;

    private Context mContext;

    private FlowLayout mQuickLayout;

    private TextView mStartDateTv, mEndDateTv;

    private EditText mPlaceNameEt;

    private List<QuickDateBean> quickDateList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_assess_ranking_search);
        mContext = this;
        quickDateList = new ArrayList<>();
        Intent intent = getIntent();
        String dateStr1 = intent.getStringExtra("startDate");
        String dateStr2 = intent.getStringExtra("endDate");
        mStartDate = TimeUtils.getDate(dateStr1, "yyyy-MM-dd");
        mEndDate = TimeUtils.getDate(dateStr2, "yyyy-MM-dd");
        initLayout();
        initEvent();
    }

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
        // The quick ranges must be in quickDateList before the loop below creates one button for
        // each, in list order.
        setQuickDateList();
        // 38 dp is converted to pixels once and applied to every quick button.
        final int buttonHeight = ScreenUtils.dip2px(PlaceAssessRankingSearchActivity.this, 38);
        for (int i = 0; i < quickDateList.size(); i++) {
            final QuickDateBean item = quickDateList.get(i);
            Button tagButton = new Button(this);
            // The button is added before its layout params are read, because addView gives it
            // default layout params from the FlowLayout. That is why the height can be set below.
            mQuickLayout.addView(tagButton);
            tagButton.setTextAppearance(this, R.style.TagButton);
            tagButton.setBackgroundResource(R.drawable.btn_tag_selector);
            tagButton.setText(item.name);
            // Each tag carries the list index, so the third button is tagged "quick_btn_index_2".
            tagButton.setTag("quick_btn_index_" + i);
            tagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both ends are replaced together from the same range, and both text views are
                    // updated to match.
                    mStartDate = item.startDate;
                    mEndDate = item.endDate;
                    mStartDateTv.setText(TimeUtils.formatDate(item.startDate));
                    mEndDateTv.setText(TimeUtils.formatDate(item.endDate));
                }
            });
            if (tagButton.getLayoutParams() != null) tagButton.getLayoutParams().height = buttonHeight;
        }
        initTimePicker();
    }

    public void setQuickDateList() {
        // A single Calendar is never modified, so every open-ended range (whole year, this
        // quarter, this month) ends at the same moment, captured when the list is built.
        Calendar cal = Calendar.getInstance();
        QuickDateBean quickDate = new QuickDateBean();
        quickDate.name = "全年";
        quickDate.startDate = TimeUtils.getCurrYearFirst();
        quickDate.endDate = cal.getTime();
        quickDateList.add(quickDate);

        quickDate = new QuickDateBean();
        quickDate.name = "本季度";
        quickDate.startDate = TimeUtils.getCurrentQuarterStart();
        quickDate.endDate = cal.getTime();
        quickDateList.add(quickDate);
        quickDate = new QuickDateBean();
        quickDate.name = "上季度";
        quickDate.startDate = TimeUtils.getPerQuarterStart(1);
        quickDate.endDate = TimeUtils.getPerQuarterEnd(1);
        quickDateList.add(quickDate);

        quickDate = new QuickDateBean();
        quickDate.name = "本月";
        quickDate.startDate = TimeUtils.getCurrentMonthStart();
        quickDate.endDate = cal.getTime();
        quickDateList.add(quickDate);
        quickDate = new QuickDateBean();
        quickDate.name = "上月";
        quickDate.startDate = TimeUtils.getPerMonthStart(1);
        quickDate.endDate = TimeUtils.getPerMonthEnd(1);
        quickDateList.add(quickDate);
    }

    public void initEvent() {
        mStartDateTv.setOnClickListener(this);
        mEndDateTv.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //加载菜单文件
        getMenuInflater().inflate(R.menu.place_assess_ranking_search_submit_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing here sets no result, so the caller receives the default
                // RESULT_CANCELED.
                finish();
                break;
            case R.id.place_assess_ranking_search_submit:
                // The name is sent as typed and may be an empty string.
                mPlaceName = mPlaceNameEt.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("startDate", TimeUtils.formatDate(mStartDate));
                intent.putExtra("endDate", TimeUtils.formatDate(mEndDate));
                intent.putExtra("placeName", mPlaceName);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // One Calendar is prepared for each branch, and each click uses only one of them.
        Calendar selectDate = Calendar.getInstance();
        Calendar usedDate = Calendar.getInstance();
        switch (vId) {
            case android.R.id.home:
                finish();
                break;
            case R.id.statDate_tv:
                // The clicked text view is passed to show and comes back as v in onTimeSelect,
                // which is how the callback knows which date is being edited. setDate then
                // preselects that field's current date.
                tpv.show(mStartDateTv);
                selectDate.setTime(mStartDate);
                tpv.setDate(selectDate);
                break;
            case R.id.endDate_tv:
                tpv.show(mEndDateTv);
                usedDate.setTime(mEndDate);
                tpv.setDate(usedDate);
                break;
        }
    }

    private TimePickerView tpv;

    /**
     * 初始化时间选择器
     */
    private void initTimePicker() {
//控制时间范围(如果不设置范围，则使用默认时间1900-2100年，此处也可以自定义时间范围)
//因为系统Calendar的月份是从0-11的,所以如果是调用Calendar的set方法来设置时间,月份的范围也要是从0-11
        Calendar startDate = Calendar.getInstance();
        // Calendar months are 0-based, so month 1 is February. Days can be picked from 2014-02-01
        // up to the moment the picker is built.
        startDate.set(2014, 1, 1);
        Calendar endDate = Calendar.getInstance();
        //注意：传入的Calendar对象的月份是实际月份-1,即12月表示为11
        tpv = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                MyLog.i("pvTime", "onTimeSelect");
                // v is the text view that was passed to tpv.show, so the cast matches what onClick
                // supplies.
                TextView tv = (TextView) v;
                String timeStr = TimeUtils.formatDate(date);
                if (v.getId() == R.id.statDate_tv) {
                    // A start later than the current end is rejected, and both the date and the
                    // text stay unchanged. A start equal to the end is accepted.
                    if (date.getTime() > mEndDate.getTime()) {
                        MMAlert.showAlert(mContext, "开始时间不能大于结束时间，请重新选择", "");
                        return;
                    }
                    mStartDate = date;
                } else if (v.getId() == R.id.endDate_tv) {
                    // A later-than-start check also runs for the end date, so an end earlier than
                    // the start is rejected, while an end equal to the start is accepted.
                    if (date.getTime() < mStartDate.getTime()) {
                        MMAlert.showAlert(mContext, "结束时间不能小于开始时间，请重新选择", "");
                        return;
                    }
                    mEndDate = date;
                }
                // The text is only updated after the chosen date passes the check above.
                tv.setText(timeStr);
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        MyLog.i("pvTime", "onTimeSelectChanged");
                    }
                })/*年月日时分秒 的显示与否，不设置则默认全部显示*/
                .setType(new boolean[]{true, true, true, false, false, false}).setRangDate(startDate, endDate)
                .isDialog(true)
                .build();

        // The picker runs as a dialog. Its container is stretched to full width with no side
        // margins and anchored to the bottom, and its window slides in from the bottom.
        Dialog mDialog = tpv.getDialog();
        if (mDialog != null) {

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
     * Holds one quick-range button's label and dates. As an inner class, its private fields can
     * still be read by the enclosing activity's click listeners.
     */
    public class QuickDateBean {
        public String name;

        private Date startDate;

        private Date endDate;
    }
}
