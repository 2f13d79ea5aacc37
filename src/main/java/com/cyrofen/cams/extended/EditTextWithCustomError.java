/*
 * A text field that shows an input error only as an icon and never shows the message.
 */
package com.cyrofen.cams.extended;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 自定义EditText的error
 */
public class EditTextWithCustomError extends EditText {
    public EditTextWithCustomError(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        // Only the right slot gets the icon and the left, top and bottom drawables are cleared.
        // The icon must already have bounds set, and a null icon clears the right slot too.
        setCompoundDrawables(null, null, icon, null);
    }
}
