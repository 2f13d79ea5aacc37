package com.cyrofen.cams.main.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.cams.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen image viewer. Extras: "uris" (http URLs or content/file Uri strings), "index" (page to
 * open), optional "xs"/"ys" (screen position of each thumbnail) with "width" (thumbnail width) for
 * the zoom-in, and "isCache" (keep the images on disk). A tap closes it.
 */
public class PhotoViewActivity extends AppCompatActivity {

    private ArrayList<String> mUris;
    private TextView mIndexTv;
    private DisplayImageOptions mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        Intent intent = getIntent();
        mUris = intent.getStringArrayListExtra("uris");
        if (mUris == null) {
            mUris = new ArrayList<>();
        }
        int index = intent.getIntExtra("index", 0);
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(intent.getBooleanExtra("isCache", false))
                .build();

        mIndexTv = (TextView) findViewById(R.id.photo_index_tv);
        ViewPager pager = (ViewPager) findViewById(R.id.photo_vp);
        pager.setAdapter(new PhotoPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        pager.setCurrentItem(index);
        showIndex(index);

        // Callers turn the window animation off, so the page grows out of the tapped thumbnail.
        ArrayList<Integer> xs = intent.getIntegerArrayListExtra("xs");
        ArrayList<Integer> ys = intent.getIntegerArrayListExtra("ys");
        if (xs != null && ys != null && index < xs.size() && index < ys.size()) {
            int width = intent.getIntExtra("width", 0);
            float from = width > 0 ? Math.min(1f, (float) width / getResources().getDisplayMetrics().widthPixels) : 0.2f;
            ScaleAnimation zoomIn = new ScaleAnimation(from, 1f, from, 1f,
                    Animation.ABSOLUTE, xs.get(index), Animation.ABSOLUTE, ys.get(index));
            zoomIn.setDuration(200);
            pager.startAnimation(zoomIn);
        }
    }

    private void showIndex(int position) {
        mIndexTv.setText((position + 1) + "/" + mUris.size());
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mUris.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ImageLoader.getInstance().displayImage(mUris.get(position), imageView, mOptions);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
