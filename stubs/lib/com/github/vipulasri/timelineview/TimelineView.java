// Stand-in for the TimelineView library (com.github.vipulasri.timelineview), which no registry serves:
// a vertical line through the view with the marker drawn at its centre.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {
    /** Line types: NORMAL draws both halves, BEGIN drops the line above the marker, END the one below (ONLYONE, 3, both). */
    public static final int NORMAL = 0, BEGIN = 1, END = 2;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mMarker;
    private int mLineType = NORMAL;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mLinePaint.setColor(0xFF999999);
    }

    public void setMarker(Drawable marker) {
        mMarker = marker;
        invalidate();
    }

    public void setMarker(Drawable marker, int color) {
        marker.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        setMarker(marker);
    }

    public void setStartLine(int color, int viewType) {
        mLinePaint.setColor(color);
        mLineType = viewType;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x = getWidth() / 2, y = getHeight() / 2;
        int r = Math.min(x, y);
        if (mMarker != null && mMarker.getIntrinsicWidth() > 0) r = Math.min(r, mMarker.getIntrinsicWidth() / 2);
        if (mLineType == NORMAL || mLineType == END) canvas.drawLine(x, 0, x, y - r, mLinePaint);
        if (mLineType == NORMAL || mLineType == BEGIN) canvas.drawLine(x, y + r, x, getHeight(), mLinePaint);
        if (mMarker != null) {
            mMarker.setBounds(x - r, y - r, x + r, y + r);
            mMarker.draw(canvas);
        }
    }
}
