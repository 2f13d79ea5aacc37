/*
 * Shows a place's profile screen: its name, its logo, a blurred copy of the logo as the header
 * background, and counts for assessments, orders, articles and reactions. onCreate reads the place
 * id from the intent, binds a MyPlaceViewModel, registers resInfoObserver, wires the views and
 * click handlers, and then requests the place info. The observer fills the views when the model
 * arrives. The logo blur runs on a new thread and hands the bitmap back through a static Handler.
 * Two rows open the assessment list and the place order list with the place id and name, and the
 * toolbar switches its title and back icon as the app bar collapses.
 */
package com.cyrofen.cams.main.my.place;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.MyPlaceOrderListActivity;
import com.cyrofen.cams.R;
import com.cyrofen.cams.extended.BlurImageView;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.main.my.place.viewmodels.MyPlaceViewModel;
import com.cyrofen.cams.model.response.my.place.MyPlaceModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;

public class MyPlaceActivity extends BaseActivity {

    private static String TAG = MyPlaceActivity.class.getSimpleName();
    /**
     * Shared by all instances through runOnUIThread; a no-argument Handler binds to the looper of
     * the thread that creates it. setLogoBg relies on that being the main thread, because its
     * posted runnable changes a view.
     */
    private static Handler mHandler = new Handler();
    private MyPlaceViewModel viewModel;
    private Context mContext;
    public ImageLoader mImageLoader;
    private TextView mTitleTv, mNameTv, mScoreValueTv, mAssessValueTv, mHotsValueTv, mNewsValueTv, mPlaceOrderValueTv;
    private ImageView mLogoIv;
    /**
     * mPlaceId comes from the intent, while mLogoUrl and mPlaceName come from the loaded model.
     * The click handlers read them, so before the model arrives the name extra they send is null.
     */
    private String mPlaceId, mLogoUrl, mPlaceName;
    private Toolbar mToolbar;
    private AppBarLayout mAppbar;
    private AVLoadingIndicatorView mPhotoLoading;
    private RelativeLayout mLogoBgLayout;
    private ImageView mLogoBgIv;
    /**
     * Attached, compressed, to the assessment-list intent only when non-null.
     */
    private Bitmap mPlaceLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set here and cleared again by showStatusBar below, so the window ends with
        // the status bar visible, tinted with the primary color on Lollipop and later.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.primary));
        }
        showStatusBar();
        setContentView(R.layout.activity_my_place);
        mContext = MyPlaceActivity.this;

        // May be null when the extra is absent; then no request is sent and the views keep their
        // layout defaults.
        mPlaceId = getIntent().getStringExtra("placeId");
        mImageLoader = ImageLoader.getInstance();
        // ViewModelProviders keeps the same ViewModel across configuration changes, so after a
        // rotation the observer gets the last model again, while onCreate still sends a fresh
        // request.
        viewModel = ViewModelProviders.of(this).get(MyPlaceViewModel.class);
        // Registering before the request means no result is missed. LiveData delivers only while
        // the activity is started, and by then initLayout has bound the views the observer writes
        // to.
        viewModel.getInfoModel().observe(this, resInfoObserver);
        initLayout();
        initEvent();
        if (mPlaceId != null) {
            placeInfoRequest();
        }
    }

    private void initLayout() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_ui);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these two
        // calls must stay after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mLogoIv = (ImageView) findViewById(R.id.logo_iv);
        mNameTv = (TextView) findViewById(R.id.name_tv);
        // The score value is bound to the year_value_tv id.
        mScoreValueTv = (TextView) findViewById(R.id.year_value_tv);
        mAssessValueTv = (TextView) findViewById(R.id.assess_value_tv);
        mNewsValueTv = (TextView) findViewById(R.id.news_value_tv);
        mHotsValueTv = (TextView) findViewById(R.id.hots_value_tv);
        mPlaceOrderValueTv = (TextView) findViewById(R.id.place_order_value_tv);
        mAppbar = (AppBarLayout) findViewById(R.id.appbar);
        mPhotoLoading = (AVLoadingIndicatorView) findViewById(R.id.photo_loading);
        mLogoBgLayout = (RelativeLayout) findViewById(R.id.logoBg_layout);
        mLogoBgIv=(ImageView)findViewById(R.id.logoBg_iv);
    }

    private void initEvent() {
        findViewById(R.id.comment_item_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyPlaceActivity.this, MyPlaceAssessListActivity.class);
                intent.putExtra("placeId", mPlaceId);
                intent.putExtra("placeName", mPlaceName);
                // The logo goes through ImageUtils.sizeCompress with a size argument of 680 before
                // it is put into the intent, and it is left out when no bitmap is held.
                if (mPlaceLogo!=null){
                    intent.putExtra("placeBitmap", ImageUtils.sizeCompress(mPlaceLogo,680));
                }
                startActivity(intent);
            }
        });

        findViewById(R.id.place_order_item_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyPlaceActivity.this, MyPlaceOrderListActivity.class);
                intent.putExtra("placeId", mPlaceId);
                intent.putExtra("placeName", mPlaceName);
                startActivity(intent);
            }
        });

        mAppbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset grows negative while collapsing, hence the abs. The switch
                // happens at 1/1.2 of the scroll range: with a range of 600 px, the title and the
                // other back icon appear once the offset passes 500 px and revert at 500 px or
                // less.
                if (Math.abs(verticalOffset) > mAppbar.getTotalScrollRange() / 1.2) {
                    //折叠状态
                    mTitleTv.setVisibility(View.VISIBLE);
                    mToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
                } else {
                    //展开状态
                    mTitleTv.setVisibility(View.GONE);
                    mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_ui);
                }
            }
        });
    }

    private void showStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only the fullscreen bit and keeps all other window flags.
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    /**
     * On KitKat and later, makes the status bar translucent and sets the toolbar's top margin to
     * the system status bar height, read from the android dimen resource.
     */
    public static void setTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup statusLayout = (ViewGroup) activity.findViewById(R.id.appbar);
            int statusBarHeightResId = activity.getResources()
                    .getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = activity.getResources().getDimensionPixelSize(statusBarHeightResId);
            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            layoutParams.topMargin = statusBarHeight;
        }
    }

    /**
     * Builds a plain view as tall as the system status bar, filled with the given color and sized
     * for a LinearLayout parent.
     */
    private static View createStatusView(Activity activity, int color) {
        int statusBarHeightResId = activity.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(statusBarHeightResId);
        View statusView = new View(activity);
        statusView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
        statusView.setBackgroundColor(color);
        return statusView;
    }

    private Observer<MyPlaceModel> resInfoObserver = new Observer<MyPlaceModel>() {
        @Override
        public void onChanged(@Nullable MyPlaceModel model) {
            // A null model leaves every view unchanged.
            if (model == null) {
                return;
            }
            mNameTv.setText(model.getName());
            mPlaceName = model.getName();
            mLogoUrl = model.getLogoUrl();
            // The logo and blur are skipped for a null or empty URL, which leaves both image views
            // as laid out; mLogoUrl is still overwritten above.
            if (model.getLogoUrl() != null && model.getLogoUrl().length() > 0) {
                //显示快照
                ImageLoader.getInstance().displayImage(model.getLogoUrl(), mLogoIv);
                //模糊图片，并设置为背景
                setLogoBg(2);
            }
            // The model must carry a values object, because it is read without a check; each count
            // is concatenated into its label text.
            MyPlaceModel.ValuesBean valuesBean = model.getValues();
            mScoreValueTv.setText(valuesBean.getYearAssessScoreCount() + "分");
            mAssessValueTv.setText("上报" + valuesBean.getAssessCount() + "条，通过" + valuesBean.getAssessPassCount() + "条");
            mPlaceOrderValueTv.setText("预约" + valuesBean.getPlaceOrderCount() + "条，待审" + valuesBean.getPlaceOrderNewPostCount() + "条");
            mNewsValueTv.setText(valuesBean.getArticleCount() + "条");
            mHotsValueTv.setText("赞许" + valuesBean.getArticleLikeCount() + "，评论" + valuesBean.getArticleCommentCount());
        }
    };

    /**
     * Runs BlurImageView.GetUrlBitmap with the current mLogoUrl and the given pattern on a new
     * thread for each call. The bitmap is then posted back through mHandler so that the image view
     * is changed on the handler's thread. mLogoUrl is read when the thread runs, so it must be set
     * before this call, as the observer does.
     */
    private void setLogoBg(int pattern){
        new Thread(new Runnable() {
            public void run() {
                int pa=pattern;
                final Bitmap blurBitmap= BlurImageView.GetUrlBitmap(mLogoUrl,pa);
                runOnUIThread(new Runnable() {
                    public void run() {
                        mLogoBgIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mLogoBgIv.setImageBitmap(blurBitmap);
                    }
                });
            }
        }).start();
    }

    public static void runOnUIThread(Runnable runnable) {
        // post always queues the runnable, so it runs later even when called from the handler's
        // own thread.
        getMainHandler().post(runnable);
    }

    public static Handler getMainHandler() {
        return mHandler;
    }

    private void placeInfoRequest() {
        // mServer is not declared in this class; it supplies the base address for the place-info
        // endpoint.
        String server = mServer;
        String url = server + "/api/my/place/place-info";
        Map<String, Object> params = new HashMap<>();
        params.put("placeId", mPlaceId);
        // The result arrives asynchronously in resInfoObserver.
        viewModel.infoRequest(mContext, url, params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; super is still called afterwards and its
        // return value is used.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
