package com.cyrofen.cams.extended;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的间距（像素）
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mRight;
    private final int mBottom;
    private final int mLeft;
    private final int mTop;

    public SpaceItemDecoration(int space) {
        this(space, space, 0, 0);
    }

    public SpaceItemDecoration(int right, int bottom, int left, int top) {
        mRight = right;
        mBottom = bottom;
        mLeft = left;
        mTop = top;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(mLeft, mTop, mRight, mBottom);
    }
}
