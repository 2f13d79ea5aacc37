// Stand-in for the Banner 1.4 library (com.youth.banner), which no registry serves: a looping, swipeable
// image carousel with a title and dot indicator, auto-play and a click callback with the page index.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, whose setters return the banner for chaining and whose pages wrap endlessly
 * and pause on touch, this stub's setters return nothing, swipes stop at the ends, and auto-play
 * keeps running and scrolls back from the last page to the first.
 */
public class Banner extends FrameLayout {
    private final ViewPager mPager;
    private final TextView mTitle;
    private final TextView mDots;
    private ImageLoader mImageLoader;
    private List<?> mImages = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();
    private OnBannerListener mListener;
    private int mDelayTime = 2000;
    private boolean mAutoPlay = true;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mImages.size());
            postDelayed(this, mDelayTime);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDots = new TextView(context);
        mDots.setBackgroundColor(0x66000000);
        mDots.setTextColor(Color.WHITE);
        mDots.setPadding(16, 8, 16, 8);
        addView(mDots, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setPadding(16, 8, 16, 8);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    // 0 no indicator, 3 title only, 5 dots + title inside
    public void setBannerStyle(int style) {
        // The library shows a page number for style 2 and a number beside the title for style 3;
        // this stub shows dots for 2 and only the title for 3.
        mTitle.setVisibility(style >= 3 ? VISIBLE : GONE);
        mDots.setTextColor(style == 0 || style == 3 ? Color.TRANSPARENT : Color.WHITE);
    }

    // 5 left, 6 center, 7 right
    public void setIndicatorGravity(int gravity) {
        mDots.setGravity(gravity == 5 ? Gravity.START : gravity == 6 ? Gravity.CENTER : Gravity.END);
    }

    public void setDelayTime(int delayTime) {
        mDelayTime = delayTime;
    }

    public void setBannerTitles(List<String> titles) {
        mTitles = titles;
    }

    public void setImages(List<?> images) {
        mImages = images;
    }

    public void isAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
    }

    public void start() {
        removeCallbacks(mTurn);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView view = mImageLoader.createImageView(getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageLoader.displayImage(getContext(), mImages.get(position), view);
                view.setOnClickListener(v -> {
                    if (mListener != null) mListener.OnBannerClick(position);
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        showPage(0);
        if (mAutoPlay && mImages.size() > 1) postDelayed(mTurn, mDelayTime);
    }

    private void showPage(int position) {
        mTitle.setText(position < mTitles.size() ? mTitles.get(position) : "");
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < mImages.size(); i++) dots.append(i == position ? '●' : '○');
        mDots.setText(dots);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }
}
