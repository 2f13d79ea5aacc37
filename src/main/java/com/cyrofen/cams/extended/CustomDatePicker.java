/*
 * Shows a bottom dialog of five NumberPicker wheels and keeps mSelected, a Calendar, as the single
 * record of the chosen moment. Any wheel change rebuilds mSelected from all the wheels, clamps it
 * between mStart and mEnd, and rewrites each wheel's range and value from it; show seeds mSelected
 * from a string the same way. Confirm formats mSelected, passes it to the handler and dismisses
 * the dialog.
 */
package com.cyrofen.cams.extended;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.cyrofen.cams.R;
import com.cyrofen.cams.helper.TimeUtils;

import java.util.Calendar;

/**
 * 日期时间选择对话框：年、月、日、时、分滚轮，限定在开始与结束时间之间，选中时间以 "yyyy-MM-dd HH:mm" 交给 ResultHandler
 */
public class CustomDatePicker {
    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    /**
     * FIELDS and WHEEL_IDS are parallel by index. Index 1 is the month, which Calendar counts from
     * 0.
     */
    private static final int[] WHEEL_IDS = {R.id.year_pv, R.id.month_pv, R.id.day_pv, R.id.hour_pv, R.id.minute_pv};

    public interface ResultHandler {
        void handle(String time);
    }

    private final Dialog mDialog;
    private final NumberPicker[] mWheels = new NumberPicker[5];
    private final Calendar mStart = Calendar.getInstance();
    private final Calendar mEnd = Calendar.getInstance();
    private final Calendar mSelected = Calendar.getInstance();

    public CustomDatePicker(Context context, final ResultHandler handler, String startDate, String endDate) {
        mStart.setTimeInMillis(TimeUtils.stringToLong(startDate, FORMAT));
        mEnd.setTimeInMillis(TimeUtils.stringToLong(endDate, FORMAT));
        mDialog = new Dialog(context, R.style.BottomMenuDialog);
        mDialog.setContentView(R.layout.custom_date_picker);
        for (int i = 0; i < mWheels.length; i++) {
            mWheels[i] = mDialog.findViewById(WHEEL_IDS[i]);
            mWheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    onWheelChanged();
                }
            });
        }
        mDialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.handle(TimeUtils.formatLong(mSelected.getTimeInMillis(), FORMAT));
                mDialog.dismiss();
            }
        });
    }

    /**
     * Indices 3 and 4 are the hour and minute wheels. Hiding them does not zero those fields in
     * mSelected.
     */
    public void showSpecificTime(boolean show) {
        mWheels[3].setVisibility(show ? View.VISIBLE : View.GONE);
        mWheels[4].setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setIsLoop(boolean isLoop) {
        for (NumberPicker wheel : mWheels) {
            wheel.setWrapSelectorWheel(isLoop);
        }
    }

    /** 打开对话框，滚轮停在 time（超出范围时停在最近的边界） */
    public void show(String time) {
        mSelected.setTimeInMillis(TimeUtils.stringToLong(time, FORMAT));
        clampAndRefresh();
        mDialog.show();
    }

    private void onWheelChanged() {
        // Day 1 is set first so that getActualMaximum reads the new month. For example, moving Jan
        // 31 to February in a non-leap year gives day 28 rather than rolling over into March.
        mSelected.set(mWheels[0].getValue(), mWheels[1].getValue() - 1, 1, mWheels[3].getValue(), mWheels[4].getValue(), 0);
        mSelected.set(Calendar.DAY_OF_MONTH, Math.min(mWheels[2].getValue(), mSelected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        clampAndRefresh();
    }

    private void clampAndRefresh() {
        // Zeroing seconds and milliseconds keeps leftover seconds from skewing comparisons with
        // the minute-precision start and end.
        mSelected.set(Calendar.SECOND, 0);
        mSelected.set(Calendar.MILLISECOND, 0);
        if (mSelected.before(mStart)) mSelected.setTimeInMillis(mStart.getTimeInMillis());
        if (mSelected.after(mEnd)) mSelected.setTimeInMillis(mEnd.getTimeInMillis());
        int[] min = {mStart.get(Calendar.YEAR), 1, 1, 0, 0};
        // Only the year wheel is bounded by the range. The month, day, hour and minute wheels span
        // full calendar ranges, and the clamp above pulls back any pick outside the range.
        int[] max = {mEnd.get(Calendar.YEAR), 12, mSelected.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59};
        for (int i = 0; i < mWheels.length; i++) {
            // Ranges are set before setValue because NumberPicker keeps the value within its
            // current range.
            mWheels[i].setMinValue(min[i]);
            mWheels[i].setMaxValue(max[i]);
            mWheels[i].setValue(mSelected.get(FIELDS[i]) + (i == 1 ? 1 : 0));
        }
    }
}
