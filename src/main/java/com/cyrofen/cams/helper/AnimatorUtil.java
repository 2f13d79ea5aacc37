/*
 * Animates a view's layout height between two values and changes its visibility around the
 * animation, for expanding and collapsing. The four-argument overload works out the heights. When
 * showing, it measures the view against the display size and expands from 0 to the measured
 * height. When hiding, it collapses from the current height to 0. It then passes these heights to
 * the five-argument overload, where a ValueAnimator writes each interpolated height into the
 * view's layout params.
 */
package com.cyrofen.cams.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class AnimatorUtil {

    /**
     *
     * @param v					目标控件
     * @param startHeight		开始高度
     * @param endHeight			结束高度
     * @param isAutoView		是否显示
     * @param time				动画时长
     */
    public static void animHeightToView(final View v, int startHeight, int endHeight, final boolean isAutoView, long time) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startHeight, endHeight);
        // The same LayoutParams object is changed and reapplied on every frame, so after the
        // animation the view keeps the last animated value, endHeight, as its fixed height.
        final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                layoutParams.height = value;
                v.setLayoutParams(layoutParams);
                v.requestLayout();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                //开始时  显示View
                if (isAutoView) {
                    // The view becomes visible at the start, and only when isAutoView is true, so
                    // it can be seen while it grows; when isAutoView is false, it is left as it is
                    // until the end.
                    v.setVisibility(View.VISIBLE);
                }
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //结束时  隐藏View
                if (!isAutoView) {
                    // The view is hidden only after the last frame, so a collapsing view stays on
                    // screen while its height shrinks to 0.
                    v.setVisibility(View.GONE);
                }
            }
        });
        valueAnimator.setDuration(time);
        valueAnimator.start();
    }

    /**
     *
     * @param mActivity			应用Activity
     * @param v					目标View
     * @param isShow			是否显示
     * @param time				动画时长
     */
    public static void animHeightToView(Activity mActivity, View v, boolean isShow, long time) {
        if (isShow) {
            WindowManager windowManager = mActivity.getWindowManager();
            Display d = windowManager.getDefaultDisplay();
            Point p = new Point();
            d.getSize(p);
            // An AT_MOST width of the display width together with an UNSPECIFIED height gives the
            // height the content wants at no more than full width, which becomes the target of the
            // expand.
            v.measure(View.MeasureSpec.makeMeasureSpec(p.x, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(p.y, View.MeasureSpec.UNSPECIFIED));
            int endHeight = v.getMeasuredHeight();
            animHeightToView(v, 0, endHeight, isShow, time);
        } else {
            // The layout params height is a pixel value only when a fixed height was set, for
            // example by an earlier expand; otherwise it is a negative layout constant.
            int startHeight = v.getLayoutParams().height;
            animHeightToView(v, startHeight, 0, isShow, time);
        }
    }
}
