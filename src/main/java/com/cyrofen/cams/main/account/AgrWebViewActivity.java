/*
 * Shows an article detail screen: onCreate reads an article id and an optional title from the
 * launching intent and asks AgrViewModel to fetch the detail from the server. When the observed
 * LiveData delivers a model, a bundled HTML template is filled with the title, contents, images
 * and app name and loaded into the web view. A JavaScript bridge registered as "Android" lets a
 * tapped image open PhotoViewActivity with the image list collected from the same model. Web view
 * progress goes through a handler to the progress bar, and scrolling swaps the toolbar text
 * between the passed title and the page's own title.
 */
package com.cyrofen.cams.main.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.R;
import com.cyrofen.cams.extended.NestedWebView;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.main.account.viewmodels.AgrViewModel;
import com.cyrofen.cams.main.common.PhotoViewActivity;
import com.cyrofen.cams.model.response.article.ArticleDetailModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AgrWebViewActivity extends BaseActivity {

    private static final String TAG = "AgrWebViewActivity";

    /**
     * Source URLs of the article's images in model order, rebuilt on every response; position i
     * matches the index baked into the i-th image's onclick in createHtmlPage, so the photo viewer
     * opens at the tapped image.
     */
    private ArrayList<String> mImages;
    /**
     * Raw template text read once in initLayout; each response replaces placeholders on a new
     * String, so the placeholders stay intact for later refreshes.
     */
    private String mHtmlString;
    private String mArticleId;
    /**
     * Title reported by the loaded page, recorded only when the intent gave no title; shown in the
     * toolbar once the page is scrolled down past 130.
     */
    private String mWebTitle;
    private String mTitle;
    private View mMainView;
    /**
     * Set by onReceivedError and cleared just before each load in createHtmlPage; onPageFinished
     * reads it to decide whether the web view is shown.
     */
    private boolean isNetworkError;
    private String mUrl;


    /**
     * Message code shared by the chrome client's progress updates and ProgressThread; the handler
     * only reacts to this code.
     */
    private static final int CODE_CHANGE_PROGRESS_VALUE = 20;
    /**
     * Latest progress reported by the web view, 0 to 100; ProgressThread treats it as the ceiling
     * once its simulated first 60 steps are done.
     */
    private int REAL_PROGRESS_VALUE = 0;

    private Context mContext;
    private NestedWebView mWebView;
    private MyWebViewClient mWebViewClient;
    private JsListener mJsInteration;

    private ProgressBar mProgressbar;
    private MyHandler myHandler = new MyHandler(this);

    /**
     * Draft comment HTML keyed by reply id as a decimal string; a second close for the same id
     * overwrites the first.
     */
    private Map<String, String> cmtTempMap = new ArrayMap<>();
    private AppBarLayout mAppbar;
    private Animation animation;
    private Toolbar mToolbar;
    private TextView mTitleTv;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private AgrViewModel viewModel;
    /**
     * Delivered on the main thread for each value the view model posts; it stops the refresh
     * spinner and the loading dialog, builds the page, then rebuilds mImages from the same model.
     * For a null model only the dialog is closed and the current page stays.
     */
    private Observer<ArticleDetailModel> detailObserver = new Observer<ArticleDetailModel>() {
        @Override
        public void onChanged(@Nullable ArticleDetailModel listModel) {
            mSwipeRefreshLayout.setRefreshing(false);
            LoadingDialog.close();
            if (null != listModel) {
                createHtmlPage(listModel);

                mImages = new ArrayList<>();
                for (int i = 0; i < listModel.getImages().size(); i++) {
                    mImages.add(listModel.getImages().get(i).getSrc());
                }
            } else {
                LoadingDialog.close();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With transparent false the status bar takes R.color.translucent, and lightColor true
        // requests dark status bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusColor(this, false, true, R.color.translucent);
        }
        setContentView(R.layout.activity_agr_web_view);
        mContext = this;

        Intent intent = getIntent();
        this.mArticleId = intent.getStringExtra("articleId");
        this.mTitle = intent.getStringExtra("title");

        // The view model is scoped to this activity, and observing with the activity as owner ties
        // delivery to its lifecycle.
        viewModel = ViewModelProviders.of(this).get(AgrViewModel.class);
        viewModel.getListModel().observe(this, detailObserver);
        // The dialog stays up until the observer or createHtmlPage closes it.
        LoadingDialog.show(mContext, "");

        // The bridge must exist before initLayout runs, because InitWebView registers it with the
        // web view.
        this.mJsInteration = new JsListener(this);
        this.animation = AnimationUtils.loadAnimation(this, R.anim.like_puls_one);

        this.initLayout();
        this.initEvent();
        detailRequest();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        // onPause of the web view pauses its processing while the activity is hidden; onResume
        // restores it.
        if (Build.VERSION.SDK_INT >= 11) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        mWebView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops any load, drops cached files and history, then destroys the web view so it
        // releases its resources with the activity.
        this.mWebView.stopLoading();
        this.mWebView.clearCache(true);
        this.mWebView.clearHistory();
        this.mWebView.destroy();
    }

    private void initLayout() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mTitleTv = findViewById(R.id.toolbar_title_tv);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        if (null != mTitle) {
            mTitleTv.setText(mTitle);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mWebView = findViewById(R.id.web_view);
        mProgressbar = findViewById(R.id.web_pb);

        // The template is read from the classpath path under assets, and the bytes are decoded
        // with the platform default charset.
        InputStream input = getClass().getResourceAsStream("/assets/html/agr-detail-template.html");
        mHtmlString = new String(InputStreamToByte(input));
        mAppbar = (AppBarLayout) findViewById(R.id.appbar);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        // Must run last here, since it configures mWebView, which was looked up above.
        this.InitWebView();
    }


    private void initEvent() {
        mAppbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mWebView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Scrolling down past 130 shows the page title, and scrolling up below 130
                    // restores the intent title or hides the text. For example, moving from 150 to
                    // 200 shows mWebTitle, moving from 120 to 100 shows mTitle, and movement
                    // between thresholds leaves the text alone.
                    if (scrollY > oldScrollY) {
                        MyLog.d(TAG, "向上滑动，scrollY:" + scrollY);
                        if (scrollY > 130) {
                            mTitleTv.setText(mWebTitle);
                            mTitleTv.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if (scrollY < 130) {
                            if (mTitle != null) {
                                mTitleTv.setText(mTitle);
                                mTitleTv.setVisibility(View.VISIBLE);
                            } else {
                                mTitleTv.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
        setRefreshListener();
    }

    /**
     * Keeps the unsent comment HTML for this reply so it can be looked up by id later.
     */
    public void onWriteCommentClose(int replyId, String html) {
        cmtTempMap.put("" + replyId, html);
    }

    public void onWriteCommentSuccess(int replyId, String name, String content, String date) {

    }

    private void setRefreshListener() {
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner is cleared by the observer when the new response arrives.
                        mSwipeRefreshLayout.setRefreshing(true);
                        detailRequest();
                    }
                }
        );
    }

    private void detailRequest() {
        // The article id from the intent is the only parameter; the result comes back through the
        // LiveData observer, not a return value.
        String url = mConfig.getServer() + "/api/article/article-detail";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", mArticleId);
        viewModel.detailRequest(mContext, url, params);
    }

    @SuppressLint("JavascriptInterface")
    private void createHtmlPage(ArticleDetailModel listModel) {

        // 将标题，内容进行替换
        String html = mHtmlString.replace("<!--tag:title-->", listModel.getTitle());
        html = html.replace("<!--tag:contents-->", listModel.getContents());

        // Each image's tag text is replaced by an img element whose onclick calls
        // window.Android.openImage with its src and its index. For example, the second image (i =
        // 1) yields openImage(this.src,1); String.replace swaps every occurrence of the tag.
        for (int i = 0; i < listModel.getImages().size(); i++) {
            ArticleDetailModel.ImagesBean image = listModel.getImages().get(i);
            String img = "<img src=\"" + image.getSrc() + "\" alt=\"" + image.getAlt()
                    + "\" onclick=\"window.Android.openImage(this.src," + i + ")\" class=\"img-responsive center-block\">";
            html = html.replace(image.getTag(), img);
        }
        html = html.replace("<!--tag:copyright-->", mContext.getResources().getString(R.string.app_name));

        MyLog.d(TAG, html);
        isNetworkError = false;
        // The asset base URL lets relative references inside the template resolve to files bundled
        // under assets/html.
        mWebView.loadDataWithBaseURL("file:///android_asset/html/", html, "text/html", "utf-8", null);
        LoadingDialog.close();
    }


    /**
     * Copies the stream one byte at a time until read returns -1, then closes it; any exception is
     * printed and null is returned.
     */
    private byte[] InputStreamToByte(InputStream is) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                byteStream.write(ch);
            }
            is.close();
            byte[] imgdata = byteStream.toByteArray();
            byteStream.close();
            return imgdata;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void InitWebView() {

        WebSettings mSettings = mWebView.getSettings();
        // JavaScript must be on for the image onclick handlers to reach the bridge.
        mSettings.setJavaScriptEnabled(true);
        mSettings.setSupportZoom(true);
        mSettings.setDisplayZoomControls(false);
        mSettings.setBuiltInZoomControls(true);
        //支持通过Javascript打开新的窗口
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持webview页面的缩放
        mSettings.setLoadWithOverviewMode(true);
        //支持自动加载图片
        mSettings.setLoadsImagesAutomatically(true);
        //支持本地缓存，若在 HTML 5.0 以上需要缓存则需要设置下面代码
        mSettings.setDomStorageEnabled(true);
        // 支持加载本地文件
        mSettings.setAllowFileAccess(true);

        // The name "Android" must match the window.Android calls written into the image tags.
        mWebView.addJavascriptInterface(mJsInteration, "Android");

        mWebViewClient = new MyWebViewClient();
        mWebView.setWebViewClient(mWebViewClient);

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                MyLog.d(TAG, "WebChromeClient --> onReceivedTitle");
                // The page title is only kept when no title came with the intent, so an explicit
                // title is never overwritten.
                if (null == mTitle) {
                    mWebTitle = title;
                }
                // A page whose title contains "Not Found" is handled like a load error with code
                // -5, which blanks the view and sets isNetworkError.
                if (title.contains("Not Found")) {
                    mWebViewClient.onReceivedError(mWebView, -5, "404，你懂的！", mArticleId);
                }

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                REAL_PROGRESS_VALUE = newProgress;
                // Progress is posted in arg1 so the handler updates the bar on the main thread and
                // hides it at 100.
                myHandler.sendMessage(myHandler.obtainMessage(CODE_CHANGE_PROGRESS_VALUE, newProgress, 0));
                super.onProgressChanged(view, newProgress);
            }

        });
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 设置状态栏颜色
     *
     * @param activity    需要设置的activity
     * @param lightColor  状态栏字体是深色系(支持6.0以上版本)
     * @param transparent 是否设置状态栏透明
     * @param color       状态栏颜色值 只支持取消沉浸式背景颜色 transparent 无效，默认是 Color.TRANSPARENT
     */
    public static void setStatusColor(Activity activity, boolean transparent, boolean lightColor, @ColorRes int color) {
        // Does nothing below Android M. lightColor adds the light status bar flag for dark icons;
        // transparent adds the fullscreen layout flag and uses Color.TRANSPARENT instead of the
        // given color resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            // 由窗口绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置字体颜色
            decorView.setSystemUiVisibility((lightColor ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0) | (transparent ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0));
            window.setStatusBarColor(transparent ? Color.TRANSPARENT : ContextCompat.getColor(activity, color));
        }
    }

    /**
     * Simulated progress: the constructor shows the bar, and run climbs by 1 every 20 ms to 60
     * (about 1.2 s). It then moves toward REAL_PROGRESS_VALUE in steps of 3, capped at it, every
     * 10 ms, or waits 50 ms. Each pass posts the value until it reaches 100; for example, from 60
     * with real progress 65 it posts 63, then 65.
     */
    class ProgressThread extends Thread {

        int progressValue = 0;

        public ProgressThread() {
            mProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        public void run() {

            do {
                Message msg = myHandler.obtainMessage();
                msg.what = CODE_CHANGE_PROGRESS_VALUE;

                if (progressValue < 60) {
                    progressValue++;
                    SystemClock.sleep(20);
                } else if (REAL_PROGRESS_VALUE > progressValue) {
                    progressValue += 3;
                    if (progressValue > REAL_PROGRESS_VALUE) progressValue = REAL_PROGRESS_VALUE;
                    SystemClock.sleep(10);
                } else {
                    SystemClock.sleep(50);
                }
                msg.arg1 = progressValue;
                myHandler.sendMessage(msg);

            } while (progressValue < 100);

        }
    }

    /**
     * Static, with a weak reference to the activity, so pending messages do not keep the activity
     * alive through the handler.
     */
    static class MyHandler extends Handler {
        public final WeakReference<AgrWebViewActivity> mActivity;

        public MyHandler(AgrWebViewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AgrWebViewActivity activity = mActivity.get();
            switch (msg.what) {
                case CODE_CHANGE_PROGRESS_VALUE:
                    activity.mProgressbar.setProgress(msg.arg1);
                    // Reaching exactly 100 hides the bar; any lower value only moves it.
                    if (msg.arg1 == 100) {
                        activity.mProgressbar.setVisibility(View.GONE);
                    }
                    break;
            }
        }

    }

    public interface JavascriptCallback {
    }

    /**
     * Methods marked JavascriptInterface are callable from page scripts through the "Android"
     * name.
     */
    public class JsListener implements JavascriptCallback {

        private Context mContext;

        public JsListener(Context context) {
            this.mContext = context;
        }

        @JavascriptInterface
        public void openImage(String url, int index) {
            Context mContext = this.mContext;
            Intent intent = new Intent(mContext, PhotoViewActivity.class);
            intent.putExtra("index", index);
            intent.putStringArrayListExtra("uris", mImages);

            ArrayList<Integer> xs = new ArrayList<>();
            ArrayList<Integer> ys = new ArrayList<>();
            for (int i = 0; i < mImages.size(); i++) {
                xs.add(0);
                ys.add(0);
            }
            intent.putIntegerArrayListExtra("xs", xs);
            intent.putIntegerArrayListExtra("ys", ys);
            startActivity(intent);
        }

    }

    /**
     * Handles the web view's page lifecycle and errors, and shares isNetworkError with the
     * activity.
     */
    public class MyWebViewClient extends WebViewClient {

        String cacheFirstLoadImageUrl = null;

        @Override
        public void onPageFinished(WebView view, String url) {
            MyLog.d(TAG, "MyWebViewClient --> onPageFinished");
            // The view is shown only when no error was flagged since the last load, otherwise it
            // is hidden.
            if (!isNetworkError && null != view) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            MyLog.d(TAG, "MyWebViewClient --> onReceivedError");
            // Replaces the failing page with a blank one and clears history so back navigation
            // cannot return to it.
            view.loadUrl("about:blank");
            view.clearHistory();
            isNetworkError = true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            MyLog.d(TAG, "MyWebViewClient --> onLoadResource");
            super.onLoadResource(view, url);
        }

        @SuppressLint("JavascriptInterface")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MyLog.d(TAG, "MyWebViewClient --> shouldOverrideUrlLoading");
            // Returning false lets the web view load every URL itself instead of handing it to the
            // app.
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts any load whose certificate check fails.
            handler.cancel();
        }

        private boolean parseScheme(String url) {
            if (url.indexOf("http://") > -1 || url.indexOf("https://") > -1) {
                return false;
            }
            if (url.indexOf("://") > -1) {
                return true;
            } else {
                return false;
            }
        }
    }
}
