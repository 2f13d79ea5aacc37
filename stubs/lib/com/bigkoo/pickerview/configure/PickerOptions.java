// Stand-in for Android-PickerView's PickerOptions (com.bigkoo.pickerview), which no registry serves:
// what a builder collects for its picker view.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public boolean isDialog;
    public String textSubmit = "确定";
    public String textCancel = "取消";
    public String textTitle = "";
    public int colorSubmit = Color.BLUE;
    public int colorCancel = Color.BLUE;

    public OnOptionsSelectListener optionsSelectListener;
    public int option1;
    public int option2;
    public int layoutRes;
    public CustomListener customListener;

    public OnTimeSelectListener timeSelectListener;
    public OnTimeSelectChangeListener timeSelectChangeListener;
    public Calendar startDate;
    public Calendar endDate;

    /**
     * The library's constructor takes the picker's build type instead of a context, and its
     * builders set the context afterwards.
     */
    public PickerOptions(Context context) {
        this.context = context;
    }
}
