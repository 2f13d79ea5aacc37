package com.cyrofen.cams.helper;

import android.content.Context;

public class ScreenUtils {

    public static int dip2px(Context context, float dp) {
        return UnitConverterUtils.dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
