package com.cyrofen.cams.helper;

import android.content.Context;

public class UnitConverterUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
