package com.cyrofen.cams.extended;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

/**
 * 添加按钮
 */
public class FloatingDraftButton extends FloatingActionButton {

    public FloatingDraftButton(Context context) {
        super(context);
    }

    public FloatingDraftButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
