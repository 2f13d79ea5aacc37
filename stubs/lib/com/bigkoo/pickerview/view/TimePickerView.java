// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview), which no registry serves:
// a platform DatePicker (year, month, day) limited to the range.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.DatePicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

/**
 * Unlike the library, which shows the fields chosen in the options' type, this stub picks only
 * year, month and day; the time of day stays as it was last set.
 */
public class TimePickerView extends BasePickerView {
    private final DatePicker datePicker;
    /** The picked day, with the time of day of the last setDate. */
    private final Calendar date = Calendar.getInstance();

    public TimePickerView(final PickerOptions options) {
        super(options);
        datePicker = new DatePicker(options.context);
        if (options.startDate != null) datePicker.setMinDate(options.startDate.getTimeInMillis());
        if (options.endDate != null) datePicker.setMaxDate(options.endDate.getTimeInMillis());
        datePicker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH),
                (view, year, month, day) -> {
                    date.set(year, month, day);
                    if (options.timeSelectChangeListener != null) {
                        options.timeSelectChangeListener.onTimeSelectChanged(date.getTime());
                    }
                });
        contentContainer.addView(datePicker);
    }

    public void setDate(Calendar calendar) {
        date.setTimeInMillis(calendar.getTimeInMillis());
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onSubmit(View clickView) {
        date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        options.timeSelectListener.onTimeSelect(date.getTime(), clickView);
    }
}
