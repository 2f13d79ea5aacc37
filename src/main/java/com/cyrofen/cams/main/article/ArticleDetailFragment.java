/*
 * Shows one article in a WebView inside this fragment. onCreate reads the article id and title
 * from the arguments and observes the ViewModel. onCreateView inflates the layout once, loads the
 * HTML template and starts the detail request. The observer fills the template's placeholders from
 * the returned model and loads the result with an asset base URL. Image tags in the page call back
 * through the "Android" JavaScript bridge to open PhotoViewActivity with the collected image list.
 * WebChromeClient progress goes through MyHandler to the progress bar. The host activity must
 * implement OnFragmentInteractionListener.
 */
package com.cyrofen.cams.main.article;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrofen.cams.BaseFragment;
import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.R;
import com.cyrofen.cams.extended.NestedWebView;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.ScreenUtils;
import com.cyrofen.cams.helper.TimeUtils;
import com.cyrofen.cams.main.article.viewmodels.ArticleDetailViewModel;
import com.cyrofen.cams.main.common.PhotoViewActivity;
import com.cyrofen.cams.model.response.article.ArticleDetailModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ArticleDetailFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ArticleDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ArticleDetailFragment extends BaseFragment {
    private static final String TAG = "ArticleDetailFragment";
    private static final String ARG_TAB_PAGE_FEATURE = "page-feature";
    private static final String ARG_TAB_PAGE_ID = "page-id";
    private static final String ARG_TAB_PAGE_TITLE = "page-title";

    private Toolbar mToolbar;
    private ImageButton mHeaderModelIb;
    private TextView mTitleTv;
    private AppBarLayout mAppbar;
    private NestedWebView mWebView;
    /**
     * Public because MyHandler reaches it through its weak fragment reference to show page-load
     * progress.
     */
    public ProgressBar mProgressbar;
    private MyWebViewClient mWebViewClient;

    /**
     * Holds the raw template until createHtmlPage replaces its placeholders in place; after that
     * it holds the finished page, not the template.
     */
    private String mHtmlString;
    /**
     * Latest WebView progress, 0 to 100, written by onProgressChanged.
     */
    private int REAL_PROGRESS_VALUE = 0;
    /**
     * The Message.what value MyHandler acts on; other codes are ignored.
     */
    private static final int CODE_CHANGE_PROGRESS_VALUE = 0x14;

    /**
     * Created during field initialisation, so it runs on the looper of the thread that constructs
     * the fragment.
     */
    private MyHandler myHandler = new MyHandler(this);

    private OnFragmentInteractionListener mListener;
    private JsListener mJsInteration;

    public String mArticleId;
    public String mTitle;
    /**
     * Filled from the page's <title> only when no title came in the arguments; shown in the
     * toolbar once the user scrolls past 130.
     */
    public String mWebTitle;
    public String mDefaultTitle;

    private ArticleDetailViewModel viewModel;
    /**
     * Image src values in the model's order, so index i here matches the i passed to openImage by
     * the generated img tags; null until a detail with images arrives.
     */
    private ArrayList<String> mImages;
    /**
     * Only set to true, in onReceivedError, so once set every later onPageFinished hides the
     * WebView.
     */
    private boolean isNetworkError;

    /**
     * The bundle should carry the "articleId" and "title" string keys that onCreate reads.
     */
    public static ArticleDetailFragment newInstance(Bundle bundle) {
        ArticleDetailFragment fragment = new ArticleDetailFragment();
        fragment.setArguments(bundle);

        return fragment;
    }
    public ArticleDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // viewModel and its observer exist only when arguments were given, and detailRequest in
        // onCreateView relies on viewModel.
        if (getArguments() != null) {
            mArticleId = getArguments().getString("articleId");
            mTitle = getArguments().getString("title");
            viewModel = ViewModelProviders.of(this).get(ArticleDetailViewModel.class);
            // Bound to the fragment's lifecycle, so onChanged runs only while the fragment is at
            // least started.
            viewModel.getListModel().observe(this, detailObserver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new bridge object is made on every call, but the WebView registers only the one
        // present during the first inflation.
        mJsInteration = new JsListener(mContext);
        // mView survives across onCreateView calls; later calls reuse it and just detach it from
        // its old parent, because a View can have only one parent and adding it to a new container
        // would throw.
        if (null == mView) {
            mView = inflater.inflate(R.layout.fragment_article_detail, container, false);
            // Closed by detailObserver on any emission, null included.
            LoadingDialog.show(mContext, "");
            initLayout();
            initEvent();
            detailRequest();
        }else{
            ViewGroup parent =(ViewGroup) mView.getParent();
            if(parent!=null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    private void initLayout() {
        mToolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTitleTv = (TextView) mView.findViewById(R.id.toolbar_title_tv);
        if (mTitle != null) {
            mTitleTv.setText(mTitle);
        }

        mHeaderModelIb = (ImageButton) mView.findViewById(R.id.headerMore_iv);
        mWebView = (NestedWebView) mView.findViewById(R.id.web_view);
        mProgressbar = (ProgressBar) mView.findViewById(R.id.web_pb);
        // Read from the classpath; new String decodes the bytes with the platform default charset.
        InputStream is = getClass().getResourceAsStream("/assets/html/article-detail-template.html");
        mHtmlString = new String(InputStreamToByte(is));

        mAppbar = (AppBarLayout) mView.findViewById(R.id.appbar);

        // Must run after mWebView and mJsInteration are set, since it configures the view and
        // registers the bridge.
        InitWebView();
    }

    private void initEvent() {
        // The scroll listener is only available on API 23 and up; below that the toolbar keeps its
        // initial title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mWebView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Rising scrollY past 130 shows the page title; falling scrollY below 130
                    // restores the argument title or hides it. For example, 120 to 140 shows
                    // mWebTitle, 140 to 100 shows mTitle, and 140 to 135 changes nothing.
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
                                mTitleTv.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            });
        }

        mHeaderModelIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 means the header button was tapped; no model is passed.
                mListener.onFragmentInteraction(null, 1);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.d(TAG, "onResume");

        } else {
            Log.d(TAG, "pause");
            if (null != mWebView) {
                // This calls Fragment.onPause, not the override below, so WebView.onPause is not
                // run here; the page is reloaded when the fragment stops being visible.
                super.onPause();
                mWebView.reload();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mWebView) {
            mWebView.onPause();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the WebView's native resources when the fragment leaves its host.
        mWebView.destroy();
    }

    private void detailRequest() {
        String url = mConfig.getServer() + "/api/article/article-detail";
        Map<String, Object> params = new HashMap<>();
        params.put("id", mArticleId);
        // The ViewModel posts the parsed ArticleDetailModel to the LiveData observed by
        // detailObserver.
        viewModel.detailRequest(mContext, url, params);
    }

    private Observer<ArticleDetailModel> detailObserver = new Observer<ArticleDetailModel>() {
        @Override
        public void onChanged(@Nullable ArticleDetailModel detailModel) {
            // Closed before the null check so a null result still dismisses the dialog.
            LoadingDialog.close();
            if (null != detailModel) {
                createHtmlPage(detailModel);

                if(null != detailModel.getImages()) {
                    // Rebuilt on each emission, replacing any earlier list.
                    mImages = new ArrayList<>();
                    for (int i = 0; i < detailModel.getImages().size(); i ++) {
                        mImages.add(detailModel.getImages().get(i).getSrc());
                    }
                }
            }
        }
    };

    @SuppressLint("JavascriptInterface")
    private void createHtmlPage(ArticleDetailModel detailModel) {
        // The host receives the model with code 0 before the page is built.
        mListener.onFragmentInteraction(detailModel, 0);
        mHtmlString = mHtmlString.replace("<!--tag:title-->", TextUtils.htmlEncode(detailModel.getTitle()));
        // Contents are inserted as raw HTML, while title and author are HTML-encoded.
        mHtmlString = mHtmlString.replace("<!--tag:contents-->", detailModel.getContents());
        // When the author is null or empty the placeholder stays; it is an HTML comment, so
        // nothing shows.
        if (detailModel.getAuthor() != null && detailModel.getAuthor().length() > 0) {
            mHtmlString = mHtmlString.replace("<!--tag:author-->", TextUtils.htmlEncode(detailModel.getAuthor()));
        }
        mHtmlString = mHtmlString.replace("<!--tag:hits-->", detailModel.getHits() + "");
        mHtmlString = mHtmlString.replace("<!--tag:created-->", TimeUtils.formatLong(detailModel.getCreated()) + "");
        if(null != detailModel.getImages()) {
            for (int i = 0; i < detailModel.getImages().size(); i ++) {
                ArticleDetailModel.ImagesBean imagesBean = detailModel.getImages().get(i);
                // Each image's tag is swapped for an img whose onclick passes its loop index; the
                // second image, for example, calls window.Android.openImage(this.src,1), matching
                // mImages.get(1).
                mHtmlString = mHtmlString.replace(imagesBean.getTag(), "<img src=\"" + TextUtils.htmlEncode(String.valueOf(imagesBean.getSrc())) + "\" alt=\"" + TextUtils.htmlEncode(String.valueOf(imagesBean.getAlt())) + "\" onclick=\"window.Android.openImage(this.src," + i + ")\" class=\"img-responsive center-block\">");
            }
        }

        mHtmlString = mHtmlString.replace("<!--tag:copyright-->", detailModel.getCopyright() + "");
        // The base URL lets relative links in the template resolve against assets/html.
        mWebView.loadDataWithBaseURL("file:///android_asset/html/", mHtmlString, "text/html", "utf-8", null);
    }

    /**
     * Copies the stream one byte at a time until read returns -1; on any exception it returns
     * null, and the stream is closed in every case.
     */
    private byte[] InputStreamToByte(InputStream is) {
        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            byte imgdata[] = bytestream.toByteArray();
            bytestream.close();
            return imgdata;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    public void InitWebView() {
        WebSettings mWebSettings = mWebView.getSettings();
        // JavaScript is needed for the img onclick handlers that call the bridge.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAllowFileAccess(true);
        // 添加js交互接口类，并起别名 Android
        mWebView.addJavascriptInterface(mJsInteration, "Android");
        // Kept in a field so onReceivedTitle can call its onReceivedError directly.
        mWebViewClient = new MyWebViewClient();
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                MyLog.d(TAG, "WebChromeClient --> onReceivedTitle");
                if(mTitle == null){
                    mWebTitle = title;
                }
                // A page title containing "Not Found" is treated as a load error with code -5 and
                // the article id as the failing URL, which blanks the page.
                if(title.contains("Not Found")){
                    mWebViewClient.onReceivedError(mWebView, -5, "404，你懂的！",  mArticleId);
                }
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 将当前进度值赋值给该变量
                REAL_PROGRESS_VALUE = newProgress;
                // The progress travels in arg1 to MyHandler, which updates the bar and hides it at
                // 100.
                myHandler.sendMessage(myHandler.obtainMessage(CODE_CHANGE_PROGRESS_VALUE, newProgress, 0));
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * True on API 21 and up.
     */
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the loading dialog, the JS bridge and the detail request; a host that does
        // not implement the listener throws here.
        mContext = context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public interface OnFragmentInteractionListener {
        /**
         * i is 0 when the detail has loaded, with the model, and 1 when the header button is
         * tapped, with null.
         */
        void onFragmentInteraction(ArticleDetailModel dataModel, int i);
    }

    /**
     * Holds the fragment weakly, so queued progress messages do not keep it strongly reachable.
     */
    static class MyHandler extends Handler {
        public final WeakReference<ArticleDetailFragment> mActivity;

        public MyHandler(ArticleDetailFragment activity) {
            mActivity = new WeakReference<ArticleDetailFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ArticleDetailFragment theActivity = mActivity.get();
            if (msg.what == CODE_CHANGE_PROGRESS_VALUE) {
                theActivity.mProgressbar.setProgress(msg.arg1);
                // At 100 the bar is set to GONE; no shown code makes it visible again.
                if (msg.arg1 == 100) {
                    theActivity.mProgressbar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * js 接口类，继承原生对象，写js调用的方法
     */
    public interface JavascriptCallback  {

    }

    public class JsListener implements JavascriptCallback {
        private Context mContext;

        public JsListener(Context mContext) {
            this.mContext = mContext;
        }

        @JavascriptInterface
        public void openImage(String src, int position) {
            Intent intent = new Intent(mContext, PhotoViewActivity.class);
            intent.putExtra("index", position);
            intent.putStringArrayListExtra("uris", mImages);
            //判断size
            ArrayList<Integer> xs = new ArrayList<Integer>();
            ArrayList<Integer> ys = new ArrayList<Integer>();
            int x = ScreenUtils.getScreenWidth(mContext);
            int y = ScreenUtils.getScreenHeight(mContext);
            for (int i = 0; i < mImages.size(); i ++) {
                xs.add(x);
                ys.add(y);
            }
            intent.putIntegerArrayListExtra("xs", xs);
            intent.putIntegerArrayListExtra("ys", ys);
            // Resolves to the fragment's startActivity, since JsListener is an inner class.
            startActivity(intent);
        }
    }

    /**
     * mWebView 的WebViewClient
     */
    public class MyWebViewClient extends WebViewClient {

        String cacheFirstLoadImageUrl = null;

        @Override
        public void onLoadResource(WebView view, String url) {
            MyLog.d(TAG, "MyWebViewClient --> onLoadResource");
            super.onLoadResource(view, url);
        }

        /**
         * 连接请求失败时调用此方法，在其中做错误处理
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            MyLog.d(TAG, "MyWebViewClient --> onReceivedError");
            // Blanking the page and clearing history keeps back navigation from returning to the
            // failed page; the flag then makes onPageFinished hide the view.
            view.loadUrl("about:blank");
            view.clearHistory();
            isNetworkError = true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            MyLog.d(TAG, "MyWebViewClient --> onPageFinished");
            // Once isNetworkError is set, even the about:blank load ends with the view hidden.
            if (!isNetworkError && view != null) {
                view.setVisibility(View.VISIBLE);
            }else{
                view.setVisibility(View.GONE);
            }

            super.onPageFinished(view, url);
        }

        @Override
        @SuppressLint("JavascriptInterface")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MyLog.d(TAG, "MyWebViewClient --> shouldOverrideUrlLoading");
            // Returning false lets the WebView load every URL itself.
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时取消加载
            handler.cancel();
        }

        // 判断是否为非 http/https 的自定义 scheme
        private boolean parseScheme(String url) {

            if (url.indexOf("http://") > -1 || url.indexOf("https://") > -1) {
                return false;
            } else if (url.indexOf("://") > -1) {
                return true;
            } else

                return false;

        }

    }

}
