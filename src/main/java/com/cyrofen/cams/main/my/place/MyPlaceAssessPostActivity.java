/*
 * Lets a user write a new assessment post for a place, or edit an existing one, then uploads any
 * attached media and submits the post. The user picks a root category and sub-categories, writes
 * text, and attaches up to nine images or one video. Starting values come from intent extras when
 * an assessId is passed, otherwise from a JSON draft in shared preferences, and saved instance
 * state overrides both after recreation. attemptPost shows a progress dialog driven by
 * ProgressThread and MyHandler, then batch-uploads images, publishes the video and registers it in
 * the album, or posts directly. Upload steps and the thread share progress through PROGRESS_VALUE
 * and PROGRESS_MSG, and a value of 101 makes the handler clear the draft and finish.
 */
package com.cyrofen.cams.main.my.place;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.AssessCategorySelectActivity;
import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.R;
import com.cyrofen.cams.ViewModel.MyPlaceAssessEditViewModel;
import com.cyrofen.cams.adapter.AddImageAdapter;
import com.cyrofen.cams.extended.OnRecyclerItemClickListener;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.FileUtils;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.MatisseGlideEngine;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.helper.TimeUtils;
import com.cyrofen.cams.helper.UnitConverterUtils;
import com.cyrofen.cams.main.common.PhotoViewActivity;
import com.cyrofen.cams.model.AssessCategoryModel;
import com.cyrofen.cams.model.ImageProfileModel;
import com.cyrofen.cams.model.ImageRespModel;
import com.cyrofen.cams.model.ImageUploadModels;
import com.cyrofen.cams.model.video.TCVideoInfo;
import com.cyrofen.cams.network.NetworkService;
import com.cyrofen.cams.network.UploadFileUtils;
import com.cyrofen.cams.video.SuperVideoPlayerActivity;
import com.cyrofen.cams.video.VideoManager;
import com.cyrofen.cams.video.VideoSoFileManager;
import com.cyrofen.cams.video.videoupload.TXUGCPublish;
import com.cyrofen.cams.video.videoupload.TXUGCPublishTypeDef;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.cos.xml.utils.StringUtils;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.liteav.demo.ugccommon.TCVideoEditUtil;
import com.tencent.liteav.demo.ugccommon.TCVideoFileInfo;
import com.tencent.liteav.demo.videoediter.ModuleCallback;
import com.tencent.liteav.demo.videoediter.TCVideoPreprocessActivity;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoInfoReader;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the back button, the send button and the root-category selector through
 * onClick. As the video publish listener, it receives onPublishProgress and onPublishComplete from
 * TXUGCPublish.
 */
public class MyPlaceAssessPostActivity extends BaseActivity implements View.OnClickListener, TXUGCPublishTypeDef.ITXVideoPublishListener {

    /**
     * Progressbar message update
     */
    private static final int CHANGE_PROGRESSBAR = 20;
    /**
     * Handler.
     */
    private MyHandler myHandler = new MyHandler(this);
    private static String TAG = "MyPlaceAssessPostActivity";
    private AddImageAdapter mImageAdapter;
    private GridLayoutManager mManager;
    private RecyclerView mRecyclerView;
    private Button mBackBtn;
    private Button mSendBtn;
    private EditText mContentEt;
    private CheckBox mMarkNewsCb;
    private CheckBox mSyncWeMediaCb;
    private Dialog mBottomRootMenuDialog;
    /**
     * Stays empty until a root category is picked from the bottom menu or marked selected in the
     * category response; the sub-category selector refuses to open while it is empty.
     */
    private String mCatRootId = "";
    private TextView mSelectCatRootTv;
    private TextView mSelectCatTv;
    private TextView mNoteTv;
    private String mPlaceId;
    private String mAssessId;
    /**
     * Holds the comma-separated ids of the selected sub-categories, for example "5,8". attemptPost
     * refuses to send while it is null or empty. It is also sent to the category request and
     * folded into getPageVer.
     */
    private String mCatIds = "";
    /**
     * Holds the comma-joined image URLs that the upload tasks build up. Each entry is appended
     * with a leading comma, and the first comma is stripped once the loop ends, so "a,b" rather
     * than ",a,b" reaches assessPostRequest.
     */
    private String mImageUrls = "";
    /**
     * Set when a send starts and cleared on every failure path and after the post request returns,
     * so extra taps on send are ignored while one is running.
     */
    private boolean mIsPostRequest;
    /**
     * Holds the server's message from a failed image upload; when it is null, onPostExecute shows
     * a default text instead.
     */
    private String mUpImgFailureMsg;
    /**
     * Backs the media grid and is shared by reference with AddImageAdapter. In image mode each
     * entry is either the http URL of an image already on the server or a local content URI. In
     * video mode it holds one entry: the picked video or its cover.
     */
    private ArrayList<Uri> mImageList;
    private boolean mIsMarkNews;
    private boolean mIsSycnWeMedia;
    private String mContents;
    /**
     * Image URLs passed in for editing; initLayout copies them into mImageList. The list is
     * cleared on recreation because the restored mImageList already contains them.
     */
    private ArrayList<String> mEditImageUrls;
    /**
     * Current progress value.
     */
    private int PROGRESS_VALUE = 0;
    /**
     * Current progress status.
     */
    private String PROGRESS_MSG = "";
    /**
     * use for choose images.当前最大支持照片选择数.
     */
    private int mImageMaxCount = 9;
    /**
     * Upload  image DialogProgressbar.
     */
    private AlertDialog mUploadDialog;
    /**
     * UI load progressbar.
     */
    private ProgressBar mProgressBar;
    /**
     * UI load progressbar message.
     */
    private TextView mProgressBarMsgTv;
    /**
     * When true, a successful post opens MyPlaceAssessListActivity for the place; otherwise it
     * returns RESULT_OK to the caller.
     */
    private boolean mFast;
    private ImageLoader mImageLoader;
    /**
     * Fingerprint of the form taken at the end of onCreate. The back button compares it with a
     * fresh getPageVer value to decide between a keep/discard draft dialog and a plain exit
     * confirmation.
     */
    private int mPageVar;
    /**
     * Level-0 categories from the category response. The list is shared with RootMenuAdapter, so
     * it is filled in place and followed by notifyDataSetChanged.
     */
    private List<MyPlaceAssessEditViewModel.CategoryBean.QueryBean> mRootCats;
    private RootMenuAdapter rootCarAdapter;
    private RecyclerView mRootCatRecyclerView;
    /**
     * Starts as the measured height of the empty bottom-menu layout. It grows by 56dp for each
     * root category before setDataDialogHeight applies it.
     */
    private int mDialogHeight;
    private String mVideoId;

    /**
     * Describes the attached video: its file id, path, name, cover path and duration. After a
     * successful publish, the path and cover are replaced by the remote URLs and the id by the new
     * video id.
     */
    private TCVideoFileInfo mVideoFileInfo;
    /**
     * Upload signature returned by the server. It is fetched before every video publish and passed
     * to TXUGCPublish.
     */
    private String mCosSignature;
    private static final int MY_PERMISSIONS_REQUEST = 20;
    /**
     * Request code for the Matisse picker, whose result onActivityResult turns into grid entries.
     */
    private static final int REQUEST_ADD_IMAGE = 2;
    private static final int REQUEST_RECORD_VIDEO = 3;
    /**
     * Media mode: 1 for images, 2 for video, and 3 as the starting value. Mode 3 is kept only
     * while video upload is enabled and nothing fixes another mode. AddImageAdapter reports the
     * chosen type back through onAddImage.
     */
    private int mCurAddMimeType = 3;

    /**
     * Request code for AssessCategorySelectActivity, whose JSON result fills mCatIds and the
     * category label.
     */
    private static final int GO_SELECT_REQUEST = 101;
    private static final int GO_PICTURE_VIEWER_REQUEST = 102;
    private static final int GO_VIDEO_EDITOR_REQUEST = 103;

    /**
     * Drag reordering for the media grid. Drags start only from onItemLongClick, not from the
     * helper's own long-press detection.
     */
    private ItemTouchHelper mItemTouchHelper;

    private Context mContext;

    /**
     * Main-thread handler. startVideoPublish uses it to set up the publisher on the UI thread,
     * whichever thread the signature callback arrives on.
     */
    private Handler mHandler = new Handler();

    /**
     * Created on the first publish and reused for later attempts in the same activity.
     */
    private TXUGCPublish mVideoPublish = null;
    /**
     * Registered on the application context while a video publish runs. It is unregistered when
     * the publish completes or the activity is destroyed.
     */
    private MyPlaceAssessPostActivity.NetchangeReceiver mNetchangeReceiver = null;
    /**
     * Volatile because ProgressThread reads it on its own thread to see whether it is still the
     * current one. Setting it to null or to a new thread ends the old loop at its next tick.
     */
    private volatile MyPlaceAssessPostActivity.ProgressThread mProgressThread = null;

    /**
     * Builds the starting state from intent extras, a stored draft or saved state, then builds the
     * views, wires events, registers the video editor callback and requests categories. mPageVar
     * is taken last, so it reflects the restored form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_place_assess_post);
        mContext = this;

        // The first-post flag is switched to false on the first open; nothing else in this class
        // reads it.
        if (mBasePreferences.getBoolean("ShareAssessFirstPost", true)) {
            SharedPreferences.Editor editor = mBasePreferences.edit();
            editor.putBoolean("ShareAssessFirstPost", false);
            editor.commit();

        }

        // UIL
        mImageLoader = ImageLoader.getInstance();
        // The lists and the empty video info are created before any source is read, so later steps
        // can add to them and getPageVer can hash them.
        mImageList = new ArrayList<>();
        mEditImageUrls = new ArrayList<>();
        mVideoFileInfo = new TCVideoFileInfo();

        // 获取列表跳转传递值
        Intent intent = getIntent();
        mPlaceId = intent.getStringExtra("placeId");
        mAssessId = intent.getStringExtra("assessId");
        mFast = intent.getBooleanExtra("fast", false);
        String draft = null;
        // Edit mode, chosen when an assessId is passed: fields come from extras and any stored
        // draft is not read.
        if (mAssessId != null) {
            mCatIds = intent.getStringExtra("catId");
            mContents = intent.getStringExtra("contents");
            mEditImageUrls = intent.getStringArrayListExtra("images");
            mVideoId = intent.getStringExtra("videoId");
            // A video id takes precedence over images. With a video id the mode is 2; with at
            // least one image URL it is 1; otherwise it stays 3.
            if (mVideoId != null) {
                mVideoFileInfo.setFileId(mVideoId);
                mCurAddMimeType = 2;
            } else if (mEditImageUrls != null && mEditImageUrls.size() > 0) {
                mCurAddMimeType = 1;
            }

            // Both flags default to true when the caller does not pass them.
            mIsMarkNews = intent.getBooleanExtra("isMarkNews", true);
            mIsSycnWeMedia = intent.getBooleanExtra("isSyncWeMedia", true);
        } else {
            // New post: restore the draft that the back button saves as JSON under
            // AssessPostDraft.
            draft = mBasePreferences.getString("AssessPostDraft", null);
            if (draft != null) {
                try {
                    // catId, contents, both flags, mimeType and images are required keys. A
                    // missing key throws JSONException and ends the restore, but fields read
                    // before it keep their values. For example, without mimeType the images are
                    // not restored.
                    JSONObject json = new JSONObject(draft);

                    mCatIds = json.getString("catId");
                    mContents = json.getString("contents");
                    mIsMarkNews = json.getBoolean("isMarkNews");
                    mIsSycnWeMedia = json.getBoolean("isSyncWeMedia");

                    // The video object is optional and so are its four string fields, but duration
                    // must be present or the restore stops here.
                    if (json.has("video")) {
                        JSONObject video = json.getJSONObject("video");
                        String fileId = null;
                        if (video.has("fileId")) {
                            fileId = video.getString("fileId");
                        }
                        String filePath = null;
                        if (video.has("filePath")) {
                            filePath = video.getString("filePath");
                        }
                        String fileName = null;
                        if (video.has("fileName")) {
                            fileName = video.getString("fileName");
                        }
                        String thumbPath = null;
                        if (video.has("thumbPath")) {
                            thumbPath = video.getString("thumbPath");
                        }
                        int duration = video.getInt("duration");
                        mVideoFileInfo = new TCVideoFileInfo(fileId, filePath, fileName, thumbPath, duration);
                        if (mVideoFileInfo != null) {
                            mVideoId = mVideoFileInfo.getFileId();
                        }
                    }

                    // mimeType is read after the video block, so a draft whose video block throws
                    // keeps the mode set earlier.
                    mCurAddMimeType = json.getInt("mimeType");
                    // The back button stores images as one comma-joined string. Splitting it on
                    // commas rebuilds the URIs, and an empty string adds nothing.
                    String images = json.getString("images");
                    if (!StringUtils.isEmpty(images)) {
                        String[] urls = images.split(",");
                        for (String str : urls) {
                            Uri img = Uri.parse(str);
                            mImageList.add(img);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // After recreation, saved state replaces whatever the intent or the draft supplied,
        // including the whole mImageList.
        if (savedInstanceState != null) {
            // Cleared because the restored mImageList already holds the edit URLs, and initLayout
            // would otherwise append them a second time.
            mEditImageUrls.clear();
            mImageList = (ArrayList<Uri>) savedInstanceState.getSerializable("images");
            mCatIds = savedInstanceState.getString("catId");
            mContents = savedInstanceState.getString("contents");
            mIsMarkNews = savedInstanceState.getBoolean("isMarkNews", true);
            mIsSycnWeMedia = savedInstanceState.getBoolean("isSyncWeMedia", true);
            mVideoFileInfo = (TCVideoFileInfo) savedInstanceState.getSerializable("video");
            if (mVideoFileInfo != null) {
                mVideoId = mVideoFileInfo.getFileId();
            }
            mCurAddMimeType = savedInstanceState.getInt("mimeType");
            MyLog.d(TAG, mImageList.size() + "");
        }

        // The grid limit follows the mode. Mode 3 is not listed, so it keeps the default of 9.
        if (mCurAddMimeType == 1) {
            mImageMaxCount = 9;
        } else if (mCurAddMimeType == 2) {
            mImageMaxCount = 1;
        }

        //判断是否开启视频上传功能
        if (!mConfig.isVideoEnable()) {
            // With video disabled, mode 3 becomes image mode, so the adapter never offers video.
            if (mCurAddMimeType == 3) {
                mCurAddMimeType = 1;
            }
            // A loading dialog covers the screen until rootCategoryRequest closes it, on success
            // or on error.
            LoadingDialog.show(mContext, "");
        } else{
            // Video is enabled but its SDK is not ready: VideoSoFileManager loads it, with an
            // empty listener, and no loading dialog is shown.
            if (!mConfig.isVideoSdkValid()) {
                VideoSoFileManager.getInstance().load(mContext, new VideoSoFileManager.OnLoadListener() {
                    @Override
                    public void onNavClick(VideoSoFileManager.OnNav on, Object ext) {

                    }
                });
            } else {
                LoadingDialog.show(mContext, "");
            }
        }

        // initLayout must run first, because initEvent attaches listeners to mImageAdapter,
        // rootCarAdapter and the views that initLayout creates.
        initLayout();
        initEvent();

        // 配置视频编辑保存成功获取的回调，视频链接和封面保存在这里
        doVideoEditorCompleteListener();

        // category request
        rootCategoryRequest();

        // Taken after initLayout has filled the content field, so an untouched form matches on
        // back and gets the plain exit confirmation.
        mPageVar = getPageVer();

    }


    /**
     * Saves the widget values and the media state; onCreate reads these keys back. Category labels
     * are not saved: the rootCategoryRequest response, which is sent with catId, sets them again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("images", mImageList);
        outState.putString("contents", mContentEt.getText().toString());
        outState.putString("catId", mCatIds);
        outState.putBoolean("isMarkNews", mMarkNewsCb.isChecked());
        outState.putBoolean("isSyncWeMedia", mSyncWeMediaCb.isChecked());
        outState.putSerializable("video", mVideoFileInfo);
        outState.putInt("mimeType", mCurAddMimeType);
    }

    /**
     * Handles three results: picked media, the selected sub-categories and the video editor. Each
     * branch also requires RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The picker result replaces nothing in image mode: the picked URIs are added to the
        // existing ones, which selectAlbumImage has limited to the remaining room.
        if (requestCode == REQUEST_ADD_IMAGE && resultCode == RESULT_OK) {
            String action = data.getStringExtra("action");
            // A record-video action only shows an alert and adds nothing.
            if ((action != null) && action.equals("callback_record_video")) {
                MMAlert.showAlert(mContext, "视频录制功能即将上线", "");
                return;
            }

            List<Uri> mSelectedData = Matisse.obtainResult(data);


            // Video mode: the list is emptied and the first picked path fills mVideoFileInfo. A
            // clip longer than 45000 ms, such as one of 60000 ms, goes to the preprocess editor
            // instead; the callback from doVideoEditorCompleteListener then fills the grid. A
            // 30000 ms clip gets its cover saved and is attached here.
            if (mCurAddMimeType == 2) {
                mImageList.clear();
                List<String> mSelOriData = Matisse.obtainPathResult(data);
                String filePath = mSelOriData.get(0);
                TXVideoEditConstants.TXVideoInfo txVideoInfo = TXVideoInfoReader.getInstance().getVideoFileInfo(filePath);
                File file = new File(filePath);
                String filename = file.getName();
                mVideoFileInfo.setFilePath(filePath);
                mVideoFileInfo.setFileName(filename);
                mVideoFileInfo.setFileType(0);
                mVideoFileInfo.setDuration(txVideoInfo.duration);
                if (txVideoInfo.duration > 45000) {
                    doVideoSelect();
                    return;
                }
                // The cover is written to a fixed file name, so each new pick overwrites the
                // previous cover.
                String thumb = bitmapToFile(txVideoInfo.coverImage, "video_thumb.jpg");
                mVideoFileInfo.setThumbPath(thumb);

                mImageMaxCount = 1;
            }

            // In video mode this adds the picked video's URI as the single grid entry.
            mImageList.addAll(mSelectedData);
            // The adapter is told the mode and limit before refreshing, so its add tile matches
            // the new contents.
            mImageAdapter.setMimeType(mCurAddMimeType).setMaxCount(mImageMaxCount);
            mImageAdapter.notifyDataSetChanged();

        }

        // The result is a JSON list of AssessCategoryModel, turned into ids, names and notes.
        if (requestCode == GO_SELECT_REQUEST && resultCode == RESULT_OK) {

            String results = data.getStringExtra("result");

            List<AssessCategoryModel> mCatList = (List<AssessCategoryModel>) JsonUtils.getList(results, AssessCategoryModel.class);

            // Each item appends one separator to each string, and the trailing one is dropped
            // afterwards. For example, ids 5 and 8 give "5,8," and then "5,8". An empty or null
            // list leaves all three strings empty.
            mCatIds = "";
            String mCatNames = "";
            String mCatNotes = "";
            for (int i = 0; mCatList != null && i < mCatList.size(); i++) {
                mCatNames += mCatList.get(i).getName() + "|";
                mCatIds += mCatList.get(i).getId() + ",";
                mCatNotes += mCatList.get(i).getNotes() + "|";
            }

            // Testing only mCatIds is enough, because every item adds a separator to all three
            // strings.
            if (mCatIds.length() > 0) {
                mCatIds = mCatIds.substring(0, mCatIds.length() - 1);
                mCatNames = mCatNames.substring(0, mCatNames.length() - 1);
                mCatNotes = mCatNotes.substring(0, mCatNotes.length() - 1);
            }

            mSelectCatTv.setText(mCatNames);
            mSelectCatTv.setTextColor(getResources().getColor(R.color.editText));

            mNoteTv.setText("项目说明：" + mCatNotes);
        } else if (requestCode == GO_VIDEO_EDITOR_REQUEST && resultCode == RESULT_OK) {
            // The editor's result is only logged; the edited file reaches this activity through
            // the ModuleCallback listener instead.
            String fileId = data.getStringExtra("fileId");
            String filePath = data.getStringExtra("path");
            MyLog.i(TAG, "video editor ActivityResult -->> fileId:" + fileId + ",filePath:" + filePath);

        }
    }

    /**
     * Reads the duration in milliseconds from the file's metadata. extractMetadata returns null
     * when the key is absent, and Long.parseLong then throws NumberFormatException.
     */
    private long getVideoDuration(String filePath) {
        long duration;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(filePath);

        duration = Long.parseLong(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        return duration;
    }

    /**
     * Opens the preprocess editor for the picked video after three checks: the info exists, the
     * file is not damaged and the file exists. A failed check shows a dialog or a log line and
     * returns without opening the editor.
     */
    public void doVideoSelect() {
        Intent intent = new Intent(mContext, TCVideoPreprocessActivity.class);
        TCVideoFileInfo fileInfo = mVideoFileInfo;
        if (fileInfo == null) {
            TXCLog.d(TAG, "select file null");
            return;
        }
        if (TCVideoEditUtil.isVideoDamaged(fileInfo)) {
            TCVideoEditUtil.showErrorDialog(mContext, "该视频文件已经损坏");
            return;
        }
        File inputFile = new File(fileInfo.getFilePath());
        if (!inputFile.exists()) {
            TCVideoEditUtil.showErrorDialog(mContext, "选择的文件不存在");
            return;
        }
        // The editor is started with startActivity, not for a result; its output comes back
        // through ModuleCallback.
        intent.putExtra("key_video_editer_import", false);
        intent.putExtra("key_video_editer_path", fileInfo.getFilePath());
        startActivity(intent);
    }

    /**
     * Registers the editor's completion callback with a 45000 ms limit, matching the limit checked
     * in onActivityResult. The callback replaces the grid with one cover image and points
     * mVideoFileInfo at the edited file.
     */
    private void doVideoEditorCompleteListener() {

        ModuleCallback.setOnEditorListener(new ModuleCallback.OnEditorListener() {
            @Override
            public void OnCompleteInteraction(String uri, String filePath) {


                mImageList.clear();
                // A null uri means the editor gave no cover, so the cover saved at pick time is
                // reused. Otherwise the cover path becomes a media content URI through
                // getImageContentUri, which adds a media store row if none exists.
                if (uri == null) {
                    // 上传视频截帧
                    uri = mVideoFileInfo.getThumbPath();
                    mImageList.add(Uri.parse(uri));

                } else {
                    //自定义复制到相册
                    Uri contentUri = getImageContentUri(mContext, uri);
                    mImageList.add(contentUri);
                }

                // The limit is set to 1 so the add tile disappears while a video is attached.
                mImageAdapter.setMaxCount(1).setMimeType(mCurAddMimeType);
                mImageAdapter.notifyDataSetChanged();

                // The thumb path is stored as the same string shown in the grid: either the
                // earlier cover path or the editor's cover path.
                mVideoFileInfo.setFilePath(filePath);
                mVideoFileInfo.setThumbPath(uri);
            }
        }, 45000);
    }

    /**
     * The root selector opens the bottom menu; send starts attemptPost; back asks before leaving.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_root_tv:
                mBottomRootMenuDialog.show();
                break;
            case R.id.back_btn:
                // A changed fingerprint offers to keep the edit. Its positive button writes the
                // draft that onCreate reads for new posts, and its negative button deletes any
                // stored draft. An unchanged form only asks for confirmation.
                if (getPageVer() != mPageVar) {
                    MMAlert.showAlert(mContext, "是否保留本次编辑？", "温馨提示", "保留", "不保留", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                SharedPreferences.Editor editor = mBasePreferences.edit();
                                JSONObject draft = new JSONObject();

                                // URIs are joined with a leading comma, which is then cut off. For
                                // example, two URIs a and b give ",a,b" and then "a,b". An empty
                                // list stores "".
                                String urls = "";
                                if (mImageList.size() > 0) {
                                    for (Uri uri : mImageList) {
                                        urls += "," + uri;
                                    }
                                    urls = urls.substring(1);
                                }
                                draft.put("images", urls);
                                draft.put("contents", mContentEt.getText().toString());
                                draft.put("catId", mCatIds);
                                draft.put("isMarkNews", mMarkNewsCb.isChecked());
                                draft.put("isSyncWeMedia", mSyncWeMediaCb.isChecked());

                                // The video block is saved only when a cover path is set, because
                                // that is when a video has been attached through the picker or
                                // editor.
                                if (mVideoFileInfo.getThumbPath() != null) {
                                    JSONObject videoObj = new JSONObject();
                                    videoObj.put("fileId", mVideoFileInfo.getFileId());
                                    videoObj.put("filePath", mVideoFileInfo.getFilePath());
                                    videoObj.put("fileName", mVideoFileInfo.getFileName());
                                    videoObj.put("thumbPath", mVideoFileInfo.getThumbPath());
                                    videoObj.put("duration", mVideoFileInfo.getDuration());

                                    draft.put("video", videoObj);

                                }

                                // Saved so onCreate restores the same mode, and with it the grid
                                // limit.
                                draft.put("mimeType", mCurAddMimeType);

                                editor.putString("AssessPostDraft", draft.toString());
                                editor.commit();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Discarding removes the draft, so the next new post starts blank.
                            SharedPreferences.Editor editor = mBasePreferences.edit();
                            editor.remove("AssessPostDraft");
                            editor.commit();
                            finish();
                        }
                    });
                } else {
                    // No changes: a plain confirmation, whose negative button only closes the
                    // dialog.
                    MMAlert.showAlert(mContext, "确定要退出本次编辑吗？", "温馨提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.send_btn:
                attemptPost();
                break;
        }
    }

    /**
     * Closes the progress dialog and unregisters the network receiver. The receiver is registered
     * on the application context, so it would otherwise stay registered after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mUploadDialog != null) {
            mUploadDialog.cancel();
            mUploadDialog.dismiss();
        }

        if (mNetchangeReceiver != null) {
            mContext.getApplicationContext().unregisterReceiver(mNetchangeReceiver);
            mNetchangeReceiver = null;
        }
    }

    /**
     * Builds the toolbar, the form fields, the 3-column media grid and the bottom root-category
     * menu. initBottomRootMenuDialog runs before initRootCatRecyclerView because it finds the
     * RecyclerView that the latter sets up.
     */
    private void initLayout() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);
        toolbar.setSubtitle(null);

        setSupportActionBar(toolbar);

        ViewGroup actionbarView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_assess_edit_actionbar, null);

        // The custom action bar view fills the toolbar and is centered.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams( //Center the textview in the ActionBar !
                Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);


        params.setMargins(0, 0, 0, 0);

        actionbarView.setLayoutParams(params);
        toolbar.addView(actionbarView);

        TextView mTitleTV = (TextView) findViewById(R.id.title_tv);
        if (mAssessId != null) {
            mTitleTV.setText("编辑测评");
        } else {
            mTitleTV.setText("发布测评");
        }
        mSelectCatRootTv = (TextView) findViewById(R.id.select_root_tv);
        mSelectCatTv = (TextView) findViewById(R.id.select_cat_tv);
        mContentEt = (EditText) findViewById(R.id.content_ev);
        mNoteTv = (TextView) findViewById(R.id.notes_tv);
        mBackBtn = (Button) findViewById(R.id.back_btn);
        mBackBtn.setVisibility(View.VISIBLE);
        mMarkNewsCb = (CheckBox) findViewById(R.id.mark_news_cb);
        mSyncWeMediaCb = (CheckBox) findViewById(R.id.sync_wemedia_cb);

        // In edit mode the passed image URLs are appended to mImageList as URIs, and the
        // checkboxes show the stored flags.
        if (mAssessId != null) {

            if (mEditImageUrls.size() > 0) {
                for (int i = 0; i < mEditImageUrls.size(); i++) {
                    String url = mEditImageUrls.get(i);
                    Uri img = Uri.parse(url);
                    mImageList.add(img);
                }
            }

            mMarkNewsCb.setChecked(mIsMarkNews);
            mSyncWeMediaCb.setChecked(mIsSycnWeMedia);
            // A post that is already synced cannot have syncing turned off.
            if (mIsSycnWeMedia) {
                mSyncWeMediaCb.setEnabled(false);
            }
        }

        mContentEt.setText(mContents);

        mRecyclerView = (RecyclerView) findViewById(R.id.list_rv);

        mManager = new GridLayoutManager(mContext, 3);


        mRecyclerView.setLayoutManager(mManager);

        // The adapter shares mImageList itself, so each list change followed by a notify call
        // updates the grid.
        mImageAdapter = new AddImageAdapter(mImageList).setMaxCount(mImageMaxCount).setMimeType(mCurAddMimeType);


        mRecyclerView.addItemDecoration(new SpaceItemDecoration(4));

        mRecyclerView.setAdapter(mImageAdapter);

        // Root muenu
        initBottomRootMenuDialog();

        // RecycleView
        initRootCatRecyclerView();
    }

    /**
     * Wires the category selectors, the grid's tap, long-press and drag behavior, the adapter's
     * delete, show and add callbacks, and the send and back buttons.
     */
    private void initEvent() {

        getResources().getColor(R.color.editTextHint);

        mSelectCatRootTv.setOnClickListener(this);
        // Sub-categories depend on the root, so the selector only opens once mCatRootId is set,
        // passing it as parId.
        mSelectCatTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCatRootId == null || mCatRootId.isEmpty()) {
                    MMAlert.showAlert(mContext, "请先选择测评领域", "温馨提示");
                } else {
                    Intent intent = new Intent(mContext, AssessCategorySelectActivity.class);
                    intent.putExtra("parId", mCatRootId);
                    startActivityForResult(intent, GO_SELECT_REQUEST);

                }

            }
        });

        // Runs when a root row is tapped in the bottom menu.
        rootCarAdapter.setOnListListener(new OnListListener() {
            @Override
            public void onCategoryListInteraction(MyPlaceAssessEditViewModel.CategoryBean.QueryBean item) {
                // Switching the root clears the sub-category ids and resets their label to the
                // hint color, because sub-categories belong to one root.
                mSelectCatRootTv.setText(item.getName());
                mSelectCatRootTv.setTextColor(getResources().getColor(R.color.editText));
                // 选择分类更改状态
                if (item.getId() != mCatRootId) {
                    mCatIds = "";
                    mSelectCatTv.setText("请选择测评项目");
                    mSelectCatTv.setTextColor(getResources().getColor(R.color.editTextHint));
                }
                // 归档选框

                if (mAssessId == null) {
                    // New posts only: the two root names listed uncheck both flags, and any other
                    // root checks both. In edit mode the stored flags stay as they are.
                    if (item.getName().equals("建设指数") || item.getName().equals("管理指数")) {
                        mSyncWeMediaCb.setChecked(false);
                        mMarkNewsCb.setChecked(false);
                    } else {
                        mSyncWeMediaCb.setChecked(true);
                        mMarkNewsCb.setChecked(true);
                    }
                }
                // Updated after the comparison, so the check above compares with the previous
                // root.
                mCatRootId = item.getId();
                mBottomRootMenuDialog.cancel();
            }
        });

        // The tile at position mImageList.size() is the adapter's add tile. Taps on it are left to
        // the adapter, and long presses on it never start a drag.
        mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                if (vh.getAdapterPosition() == mImageList.size()) {
                    return;
                }

            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {

                if (vh.getAdapterPosition() != mImageList.size()) {
                    mItemTouchHelper.startDrag(vh);
                    Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                }
            }
        });

        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                // Off, so the drag starts only from onItemLongClick, which skips the add tile.
                return false;
            }

            // In a grid an item can be dragged in all four directions; in any other layout only up
            // and down. Swiping is disabled in both cases.
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {

                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                } else {
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Dropping onto the add tile is refused. Otherwise the item is moved one step at a
                // time so everything between shifts by one. For example, moving 0 to 2 in [a,b,c]
                // swaps 0 and 1 to give [b,a,c], then 1 and 2 to give [b,c,a].
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                if (toPosition == mImageList.size()) {
                    return false;
                }
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(mImageList, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(mImageList, i, i - 1);
                    }
                }
                mImageAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // The dragged tile turns light gray; clearView resets the color when the drag
                // ends.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            // After a drag, every tile is rebound so each shows its new position. Change
            // animations are turned off first so that rebinding does not cross-fade.
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setBackgroundColor(0);

                Log.d(TAG, "手指松开的时重新排序");

                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                mImageAdapter.notifyItemRangeChanged(0, mImageList.size());
            }
        });

        mItemTouchHelper.attachToRecyclerView(mRecyclerView);


        // Callbacks from the media grid: delete a tile, open a tile, or add media of a given type.
        mImageAdapter.setOnListListener(new AddImageAdapter.OnItemClickListener() {

            @Override
            public void onDeleteImage(int position) {
                // Removing the last entry resets the video id, the video info and the mode. The
                // mode becomes 3 if video is enabled and 1 if not, and the limit goes back to 9.
                // Otherwise only the removed tile and those after it are rebound; the extra 1
                // covers the add tile.
                mImageList.remove(position);
                if (mImageList.size() == 0) {
                    mVideoId = null;
                    mVideoFileInfo = new TCVideoFileInfo();

                    if (mConfig.isVideoEnable()) {
                        mCurAddMimeType = 3;
                    } else {
                        mCurAddMimeType = 1;
                    }
                    mImageAdapter.setMaxCount(9).setMimeType(mCurAddMimeType);
                    mImageAdapter.notifyDataSetChanged();

                } else {
                    mImageAdapter.notifyItemRemoved(position);
                    mImageAdapter.notifyItemRangeChanged(position, mImageList.size() + 1);
                }

            }

            @Override
            public void onShowImage(View view, int position) {

                // Image mode opens PhotoViewActivity with every URI, the tapped index and size,
                // and the screen positions of the laid-out tiles. overridePendingTransition(0, 0)
                // turns off the window animation.
                if (mCurAddMimeType == 1) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (int i = 0; i < mImageList.size(); i++) {
                        arrayList.add(mImageList.get(i).toString());
                    }

                    Intent intent = new Intent(mContext, PhotoViewActivity.class);

                    // 获取当前View高度宽度
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    intent.putExtra("height", view.getHeight());
                    intent.putExtra("width", view.getWidth());

                    intent.putExtra("index", position);
                    intent.putStringArrayListExtra("uris", arrayList);

                    // 获取全部可视View，并且获取可视View的x，y坐标
                    ArrayList<Integer> xs = new ArrayList<>();
                    ArrayList<Integer> ys = new ArrayList<>();
                    for (int i = 0; i < mImageList.size(); i++) {
                        // Collects the screen coordinates of each tile's image for the viewer's
                        // opening transition. Only laid-out tiles whose first child is an ImageView
                        // are recorded, so xs and ys can be shorter than uris.
                        ViewGroup iv = (ViewGroup) mManager.findViewByPosition(i);
                        View vv = iv == null ? null : iv.getChildAt(0);
                        if (vv instanceof ImageView) {
                            int[] lt = new int[2];
                            vv.getLocationOnScreen(lt);
                            xs.add(lt[0]);
                            ys.add(lt[1]);
                        }
                    }

                    intent.putIntegerArrayListExtra("xs", xs);
                    intent.putIntegerArrayListExtra("ys", ys);

                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else if (mCurAddMimeType == 2) {
                    // Video mode plays the uploaded video by file id when one exists, otherwise
                    // the local file by path.
                    TCVideoInfo video = new TCVideoInfo();
                    if (mVideoFileInfo.getFileId() != null) {
                        video.fileid = mVideoFileInfo.getFileId();
                    } else {
                        video.playurl = mVideoFileInfo.getFilePath();
                    }
                    video.review_status = 1;

                    Intent intent = new Intent(mContext, SuperVideoPlayerActivity.class);
                    intent.putExtra("video", video);
                    startActivity(intent);
                }
            }

            @Override
            public void onAddImage(int type) {
                // The mode is set before the picker opens, so selectAlbumImage picks the matching
                // media types and onActivityResult handles the result in the same mode.
                mCurAddMimeType = type;
                selectAlbumImage();
            }
        });

        mSendBtn = (Button) findViewById(R.id.send_btn);
        mSendBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
    }

    /**
     * Returns a hash of the place and assess ids, category ids, text, the image list's hashCode
     * and the video info's hashCode. The checkbox states are not part of it, so toggling them
     * alone does not count as a change.
     */
    private int getPageVer() {
        String str = mAssessId + mPlaceId + mCatIds + mContentEt.getText() + mImageList.hashCode() + mVideoFileInfo.hashCode();
        MyLog.d(TAG, "PATH VER:" + str);

        return str.hashCode();
    }

    private boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Request upload data photo.
     */
    private void selectAlbumImage() {
        // Needs both the camera and write-storage permissions. The picker's limit is the room
        // left, for example 9 - 4 = 5 images. Any mode other than 1 picks video, with room 1 -
        // size, which is 0 once an entry exists.
        int hasCameraPermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        int hasExPermission = ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED && hasExPermission == PackageManager.PERMISSION_GRANTED) {
            Set<MimeType> mimeType;
            int maxSelectable = 0;
            if (mCurAddMimeType == 1) {
                mimeType = MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF, MimeType.BMP);
                maxSelectable = 9 - mImageList.size();
            } else {
                mimeType = MimeType.of(MimeType.AVI, MimeType.MP4, MimeType.MPEG);
                maxSelectable = 1 - mImageList.size();
            }

            // A negative room, possible if the list is over the limit, is raised to 0 before it
            // reaches the picker.
            if (maxSelectable < 0) {
                maxSelectable = 0;
            }
            // Single media type, with capture through the FileProvider at packageName.provider.
            // handleImage maps that authority back to the public Pictures directory.
            Matisse.from(this).choose(mimeType).showSingleMediaType(true)
                    .theme(R.style.CustomMatisseTheme)
                    .countable(true).capture(true)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR)
                    .captureStrategy(new CaptureStrategy(true, mContext.getPackageName() + ".provider"))
                    .maxSelectable(maxSelectable)
                    .thumbnailScale(0.85f)
                    .imageEngine(new MatisseGlideEngine())
                    .forResult(REQUEST_ADD_IMAGE);
        } else {
            // If the user has already refused once, an alert offers the system settings. Otherwise
            // all three permissions are requested and onRequestPermissionsResult retries.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                MMAlert.showAlert(mContext, "请授权调用摄像头等权限，否则无法使用拍照功能", "温馨提示", "请往设置", "取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                mContext.startActivity(intent);
                                dialog.dismiss();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();

                            }
                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST);
            }
        }
    }


    /**
     * The toolbar home item confirms before finishing, and assess_send only shows an alert. Every
     * item is still passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                MMAlert.showAlert(mContext, "确定要取消发布吗？", "温馨提示", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                break;
            case R.id.assess_send:
                MMAlert.showAlert(mContext, "您选择的是发布", "温馨提示");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_PERMISSIONS_REQUEST) {
            // If request is cancelled, the result arrays are empty.
            // CAMERA is asked first and WRITE_EXTERNAL_STORAGE last; the picker needs both, else it asks again.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
                // selectAlbumImage checks camera and write storage again before opening the
                // picker.
                selectAlbumImage();
            } else {
                // A refusal shows an alert that links to the system settings.
                MMAlert.showAlert(mContext, "请授权调用摄像头等权限，否则无法使用拍照功能", "温馨提示", "请往设置", "暂不使用",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                mContext.startActivity(intent);
                                dialog.dismiss();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();

                            }
                        });
            }
        }
    }

    /**
     * Builds the bottom menu dialog and records its natural height before any rows exist.
     */
    private void initBottomRootMenuDialog() {
        mBottomRootMenuDialog = new Dialog(this, R.style.BottomMenuDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.layout_bottom_data_menu_dialog, null);
        mRootCatRecyclerView = (RecyclerView) root.findViewById(R.id.list_rv);

        TextView tv = (TextView) root.findViewById(R.id.dialog_title_tv);
        tv.setText("请选择测评领域");

        mBottomRootMenuDialog.setContentView(root);

        // Measure specs of 0 are UNSPECIFIED, so this gives the layout's own height with an empty
        // list.
        root.measure(0, 0);

        mDialogHeight = root.getMeasuredHeight();

    }

    /**
     * Set data dialog height.
     */
    private void setDataDialogHeight() {
        // Pins the menu to the bottom at full screen width.
        Window dialogWindow = mBottomRootMenuDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // set x location
        lp.y = 0; // set y location
        lp.width = getResources().getDisplayMetrics().widthPixels; // set width
        // The height is capped at the screen height minus 100 px. For example, on a 1920 px screen
        // a height of 2000 becomes 1820, while 800 stays 800.
        lp.height = mDialogHeight > (getResources().getDisplayMetrics().heightPixels - 100)
                ? (getResources().getDisplayMetrics().heightPixels - 100) : mDialogHeight;
        lp.alpha = 9.0f;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Initialize property recycleview.
     */
    private void initRootCatRecyclerView() {

        // The list and adapter start empty; rootCategoryRequest fills the list in place.
        mRootCats = new ArrayList<>();

        mRootCatRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRootCatRecyclerView.addItemDecoration(new SpaceItemDecoration(8));
        rootCarAdapter = new RootMenuAdapter(mRootCats);
        mRootCatRecyclerView.setAdapter(rootCarAdapter);

    }

    /**
     * Load setting category data.
     */
    private void rootCategoryRequest() {
        // Asks the server for the category tree around the current mCatIds. The map is passed in
        // the argument slot that other requests use for post parameters.
        final String url = mServer + "/api/assess/current-category";
        Map<String, Object> headers = new HashMap<>();

        if (mCatIds != null) {
            headers.put("catId", mCatIds);
        }


        NetworkService.httpPostJsonObjectRequest(this, url, TAG + "_current-category", headers, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Closes the loading dialog from onCreate on success and on error.
                LoadingDialog.close();
                Log.i(TAG, response.toString());
                try {
                    MyPlaceAssessEditViewModel.CategoryBean result = (MyPlaceAssessEditViewModel.CategoryBean) JsonUtils.jsonToBean(response.getString("data"), MyPlaceAssessEditViewModel.CategoryBean.class);

                    // Level-0 entries fill the root menu, and the one marked selected becomes the
                    // current root and its label. Each other entry overwrites the sub-category
                    // label, so the last one in the response is shown.
                    for (int i = 0; i < result.getQuery().size(); i++) {
                        MyPlaceAssessEditViewModel.CategoryBean.QueryBean q = (MyPlaceAssessEditViewModel.CategoryBean.QueryBean) result.getQuery().get(i);


                        if (q.getLvl() == 0) {
                            mRootCats.add(q);
                            if (q.isSelected()) {
                                mCatRootId = q.getId();

                                mSelectCatRootTv.setText(q.getName());
                                mSelectCatRootTv.setTextColor(getResources().getColor(R.color.editText));
                            }
                        } else {
                            mSelectCatTv.setText(q.getName());
                            mSelectCatTv.setTextColor(getResources().getColor(R.color.editText));
                        }

                    }

                    // The dialog grows 56dp per root row. For example, 4 roots add 224dp to the
                    // measured height before the cap in setDataDialogHeight.
                    rootCarAdapter.notifyDataSetChanged();

                    float h = mRootCats.size() * 56;
                    mDialogHeight = mDialogHeight + UnitConverterUtils.dip2px(mContext, h);
                    setDataDialogHeight();

                } catch (Exception e) {
                    // A parse error leaves the menu with whatever was added before it.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                LoadingDialog.close();
            }
        });
    }

    /**
     * 发布
     */
    public void attemptPost() {

        // 判断是否已经有请求,取消重复点击提交
        if (mIsPostRequest) {
            return;
        }

        // The text is read now, because the upload steps and assessPostRequest use mContents
        // rather than the field.
        mContents = mContentEt.getText().toString();

        // No sub-category: an alert, and nothing is sent.
        if (mCatIds == null || mCatIds.length() == 0) {
            MMAlert.showAlert(mContext, "测评分类必需选择", "温馨提示");
        } else {

            // 发布
            mIsPostRequest = true;
            showDownloadDialog();
            // The path depends on the mode. Images with at least one entry go through
            // BatchUploadImagesTask, which uploads the local ones. Video with a local path is
            // published first. Video without a path, such as an edit holding only an id, and every
            // other case post directly.
            if (mCurAddMimeType == 1 && mImageList.size() > 0) {
                new MyPlaceAssessPostActivity.BatchUploadImagesTask(mImageList).execute();
            } else if (mCurAddMimeType == 2) {
                // 上传视频
                if (mVideoFileInfo.getFilePath() != null) {
                    // 上传视频
                    StartUploadVideo();
                } else {
                    // Direct posts jump the target to 99, so the bar climbs toward it while the
                    // request runs.
                    PROGRESS_MSG = "数据处理中……";
                    PROGRESS_VALUE = 99;
                    // 上传文章
                    assessPostRequest();
                }

            } else {
                // Cleared so URLs left over from a failed attempt are not sent.
                mImageUrls = "";
                PROGRESS_MSG = "数据处理中……";
                PROGRESS_VALUE = 99;
                // 上传文章
                assessPostRequest();
            }
        }
    }

    /**
     * Show downloading dialog.
     */
    private void showDownloadDialog() {

        // Builds the progress dialog and starts a new ProgressThread. Assigning mProgressThread
        // ends any earlier thread at its next tick.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(true);
        builder.setTitle(null);

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.post_info_progress, null, false);

        mProgressBar = (ProgressBar) v.findViewById(R.id.update_progress);
        mProgressBarMsgTv = (TextView) v.findViewById(R.id.msg_tv);

        final AlertDialog dialog = builder.create();
        // Touching outside does not close the dialog, but the back key can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setTitle(null);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // The content view is set after show.
        dialog.setContentView(v);

        mUploadDialog = dialog;
        mProgressThread = new MyPlaceAssessPostActivity.ProgressThread();
        mProgressThread.start();

    }

    /**
     * Video upload starts with a signature request; startVideoPublish runs only after it succeeds.
     */
    private void StartUploadVideo() {
        PROGRESS_MSG = "视频上传准备中……";

        videoSignatureRequest();

    }

    /**
     * Clears the send guard and stops the progress loop, since the thread sees it is no longer
     * current. It also closes the dialog.
     */
    private void cancelPostProgress() {
        mIsPostRequest = false;
        mProgressThread = null;
        if (mUploadDialog != null) {
            mUploadDialog.cancel();
        }
    }

    /**
     * Fetches the upload signature with no parameters. A parse error or a request error ends the
     * send; a request error also shows the server's message when one exists.
     */
    private void videoSignatureRequest() {
        Map<String, Object> postParams = new HashMap<String, Object>();
        VideoManager.getInstance().getVideoUploadSignature(mContext, postParams, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                try {
                    JSONObject data = response.getJSONObject("data");
                    mCosSignature = data.getString("signature");
                    PROGRESS_MSG = "视频上传中……";
                    startVideoPublish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    cancelPostProgress();
                }

            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                cancelPostProgress();
                if (responseError != null) {
                    MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示");
                }

            }
        });
    }

    private void startVideoPublish() {
        // The publisher is created or reused on the main thread, and this activity is set as its
        // listener before publishing. The network receiver is registered afterwards, so a lost
        // connection shows an alert during the upload.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mVideoPublish == null) {
                    mVideoPublish = new TXUGCPublish(mContext.getApplicationContext(), mUser.getUserId());
                }

                // Set up callback.
                mVideoPublish.setListener(MyPlaceAssessPostActivity.this);

                TXUGCPublishTypeDef.TXPublishParam videoPublishParams = new TXUGCPublishTypeDef.TXPublishParam();

                videoPublishParams.signature = mCosSignature;
                videoPublishParams.videoPath = mVideoFileInfo.getFilePath();
                videoPublishParams.coverPath = mVideoFileInfo.getThumbPath();

                mVideoPublish.publishVideo(videoPublishParams);

                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                if (mNetchangeReceiver == null) {
                    mNetchangeReceiver = new MyPlaceAssessPostActivity.NetchangeReceiver();
                }
                mContext.getApplicationContext().registerReceiver(mNetchangeReceiver, filter);
            }
        });
    }

    @Override
    public void onPublishProgress(long uploadBytes, long totalBytes) {
        // Maps upload percent into 10 to 90. For example, 50 of 200 bytes is 25 percent, and 25 *
        // 0.8 + 10 = 30.
        float f1 = uploadBytes * 100 / (totalBytes * 1.0f);
        int k = (int) (f1 * 0.8 + 10);
        // The target only moves up, so an out-of-order report cannot pull the bar back.
        if (k > PROGRESS_VALUE) {
            PROGRESS_VALUE = k;
        }

        Log.d(TAG, "onPublishProgress:" + PROGRESS_VALUE);
    }

    /**
     * The receiver is removed first, whatever the outcome. On success the remote id and URLs
     * replace the local ones, and the video is registered in the album before the post is sent.
     * Failure shows a message and ends the send.
     */
    @Override
    public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
        Log.d(TAG, "onPublishComplete:" + result.retCode);
        if (mNetchangeReceiver != null) {
            mContext.getApplicationContext().unregisterReceiver(mNetchangeReceiver);
            mNetchangeReceiver = null;
        }

        if (result.retCode == 0) {
            mVideoId = result.videoId;
            mVideoFileInfo.setFilePath(result.videoURL);
            mVideoFileInfo.setThumbPath(result.coverURL);
            mVideoFileInfo.setFileId(result.videoId);
            // 添加到相册视频记录
            addAlbumVideo(new ResponseJsonCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        JSONObject data = response.getJSONObject("data");
                        MyLog.d(TAG, "视频已添加到相册系统：" + data.getString("id"));
                        // The post goes out only after the album call succeeds, so mVideoId is the
                        // published id.
                        assessPostRequest();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        cancelPostProgress();
                    }
                }

                @Override
                public void onError(VolleyError error, ResponseError responseError) {
                    MyLog.e(TAG, "视频已添加到相册出错");
                    cancelPostProgress();
                    MMAlert.showAlert(mContext, "视频已添加到相册系统时出错！建议再试一次。", "温馨提示");
                }
            });

        } else {
            // Connection errors are matched by exception name in descMsg and get the
            // network-disconnected text. Any other failure shows descMsg as it is.
            if (result.descMsg.contains("java.net.UnknownHostException")
                    || result.descMsg.contains("java.net.ConnectException")) {
                String tip = getResources().getString(R.string.tc_video_publisher_activity_network_connection_is_disconnected_video_upload_failed);
                MMAlert.showAlert(mContext, tip, "温馨提示");
            } else {
                MMAlert.showAlert(mContext, result.descMsg, "温馨提示");
            }
            Log.e(TAG, result.descMsg);
            cancelPostProgress();
        }

    }

    /**
     * Registers the published video in the album. It uses the remote id and URLs set in
     * onPublishComplete, the file name as title and the post text as description.
     */
    private void addAlbumVideo(ResponseJsonCallback callback) {

        final String url = mServer + "/api/video/add-album-video";
        Map<String, Object> postParams = new HashMap<String, Object>();
        postParams.put("fileId", mVideoFileInfo.getFileId());
        postParams.put("fileUrl", mVideoFileInfo.getFilePath());
        postParams.put("coverUrl", mVideoFileInfo.getThumbPath());
        postParams.put("title", mVideoFileInfo.getFileName());
        postParams.put("desc", mContents);

        NetworkService.httpPostJsonObjectRequest(mContext, url, url, postParams, callback);
    }

    /**
     * Turns a picked content URI into a file path, or returns null for URIs it does not handle.
     * These include file URIs on API 19 and up, and document URIs from unknown providers.
     */
    private String handleImage(Uri contentUri) {
        String imagePath = null;
        if (Build.VERSION.SDK_INT >= 19) {
            if (DocumentsContract.isDocumentUri(mContext, contentUri)) {
                String docId = DocumentsContract.getDocumentId(contentUri);
                if ("com.android.providers.media.documents".equals(contentUri.getAuthority())) {
                    // Media document ids have the form type:number, so splitting on ":" and taking
                    // index 1 gives the row id used in the _ID selection.
                    String id = docId.split(":")[1];
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(contentUri.getAuthority())) {
                    // Downloads document ids are parsed as a long and appended to the public
                    // downloads URI.
                    Uri contentUri1 = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = getImagePath(contentUri1, null);
                }
            } else if ("content".equals(contentUri.getScheme())) {
                if ((mContext.getPackageName() + ".provider").equals(contentUri.getAuthority())) {
                    imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + contentUri.getEncodedPath();
                } else {
                    imagePath = getImagePath(contentUri, null);
                }
            }
        } else {
            // Below API 19 the DATA column is read directly from the URI.
            imagePath = getImagePath(contentUri, null);
        }
        return imagePath;
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor or no rows.
     * The cursor is closed in both cases.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    private static Uri getImageContentUri(Context context, String imagePath) {
        File imageFile = new File(imagePath);
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named s in the external files directory when storage
     * is mounted, else in internal files. Any earlier file of that name is deleted first. Returns
     * the absolute path, or null if writing throws IOException.
     */
    public static String bitmapToFile(Bitmap bitmap, String s) {


        String path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = MyApplication.getInstance().getExternalFilesDir((String) null).getAbsolutePath();
        } else {
            path = MyApplication.getInstance().getFilesDir().getAbsolutePath();
        }

        File file = new File(path, s);
        if (file.exists()) {
            file.delete();
        }


        try {
            FileOutputStream ot = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ot);
            ot.flush();
            ot.close();
        } catch (IOException e) {
            return null;
        }

        return file.getAbsolutePath();
    }

    /**
     * Sends the post. The id is included only when editing. imageUrls is sent in mode 1 and
     * videoId in mode 2 when set, so mode 3 sends neither. The flags come from the checkboxes as
     * they stand now.
     */
    private void assessPostRequest() {
        final String url = mServer + "/api/my/place/assess-post";
        Map<String, Object> postParams = new HashMap<String, Object>();

        if (mAssessId != null) {
            postParams.put("id", mAssessId);
        }
        postParams.put("placeId", mPlaceId);
        postParams.put("catId", mCatIds);
        postParams.put("contents", mContents);
        if (mCurAddMimeType == 1) {
            postParams.put("imageUrls", mImageUrls);
        } else if (mCurAddMimeType == 2 && mVideoId != null) {
            postParams.put("videoId", mVideoId);
        }

        postParams.put("markNews", mMarkNewsCb.isChecked());
        postParams.put("syncWeMedia", mSyncWeMediaCb.isChecked());


        // The request URL also serves as the request tag.
        NetworkService.httpPostJsonObjectRequest(this, url, url, postParams, new ResponseJsonCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.close();
                mIsPostRequest = false;

                Log.i(TAG, response.toString());
                // 101 completes the progress loop. On error, the progress loop is stopped and
                // the dialog closed instead.
                PROGRESS_VALUE = 101;
                MyLog.d(TAG, "任务全部处理完毕：" + PROGRESS_VALUE);

            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                LoadingDialog.close();
                mIsPostRequest = false;
                // Errors stop the progress loop and close the dialog, and show the server message
                // when one exists.
                cancelPostProgress();
                if (responseError != null) {
                    MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

    }

    /**
     * Back-key presses go through the back button's dialogs. Because super.onKeyDown is not called
     * for them, the default back handling does not start from this key-down.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == event.KEYCODE_BACK && event.getAction() == event.ACTION_DOWN) {

            mBackBtn.performClick();

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Lets RootMenuAdapter report a tapped root row to the activity.
     */
    public interface OnListListener {
        void onCategoryListInteraction(MyPlaceAssessEditViewModel.CategoryBean.QueryBean item);
    }

    /**
     * Inner adapter for the bottom root-category menu. It inflates rows with the activity's
     * context and shows each category's name and score.
     */
    public class RootMenuAdapter extends RecyclerView.Adapter<RootMenuAdapter.RootMenuViewHolder> {
        private OnListListener mListener;

        private List<MyPlaceAssessEditViewModel.CategoryBean.QueryBean> mValues;

        /**
         * Keeps the list it is given, so rows added to mRootCats appear after
         * notifyDataSetChanged.
         */
        public RootMenuAdapter(List<MyPlaceAssessEditViewModel.CategoryBean.QueryBean> items) {
            mValues = items;
        }

        public void setOnListListener(OnListListener listener) {
            this.mListener = listener;
        }

        @Override
        public RootMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_bottom_menu_data_item, parent, false);
            return new RootMenuViewHolder(view);
        }

        /**
         * The click listener captures the bound position. rootCategoryRequest only appends rows
         * and then refreshes, so that index still points at the same row.
         */
        @Override
        public void onBindViewHolder(final RootMenuViewHolder holder, final int position) {

            holder.nameTv.setText(mValues.get(position).getName());
            holder.valueTv.setText(mValues.get(position).getScore() + "分");


            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onCategoryListInteraction(mValues.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        class RootMenuViewHolder extends RecyclerView.ViewHolder {
            final View mView;
            final ImageView icIv;
            final TextView nameTv;
            final TextView valueTv;

            public RootMenuViewHolder(View v) {
                super(v);
                mView = v;

                icIv = (ImageView) v.findViewById(R.id.item_ic_iv);
                nameTv = (TextView) v.findViewById(R.id.item_name_tv);
                valueTv = (TextView) v.findViewById(R.id.item_value_tv);
            }
        }
    }

    /**
     * Progress Thread.
     */
    class ProgressThread extends Thread {

        /**
         * The value currently shown on the bar, starting at 0 for each new thread and only ever
         * increased.
         */
        int progressValue = 0;

        public ProgressThread() {

        }

        @Override
        public void run() {

            // Ticks every 50 ms. The shown value climbs one step per tick toward PROGRESS_VALUE.
            // Once it has caught up, it still creeps on its own up to 11, with an extra 150 ms
            // pause per step, so the bar moves before any upload reports. Above that it waits
            // without sending a message. The loop ends when PROGRESS_VALUE is 101 and the
            // shown value has reached at least 100, or when this thread is no longer current.
            while (true) {

                // The message is obtained before the sleep, so a thread that exits on the check
                // below never sends it.
                Message msg = myHandler.obtainMessage();
                msg.what = CHANGE_PROGRESSBAR;
                SystemClock.sleep(50);
                if (mProgressThread != this) {
                    break;
                }

                // Catching up: one step per 50 ms tick. For example, a target jump from 40 to 101
                // needs 60 ticks, about 3 s, to reach 100.
                if (PROGRESS_VALUE > progressValue) {
                    progressValue++;

                    if (progressValue > PROGRESS_VALUE) {
                        progressValue = PROGRESS_VALUE;
                    }

                } else if (progressValue < 100) {

                    if (progressValue <= 10) {
                        SystemClock.sleep(150);
                        progressValue++;
                    } else {
                        continue;
                    }
                }

                msg.arg1 = progressValue;
                msg.arg2 = PROGRESS_VALUE;
                msg.obj = PROGRESS_MSG;
                // Above 90 the label is forced to a fixed processing text, whatever PROGRESS_MSG
                // holds.
                if (progressValue > 90) {
                    msg.obj = "数据处理中……";
                }
                myHandler.sendMessage(msg);

                // The last message sent carries arg2 = 101 and arg1 >= 100, which is the condition
                // MyHandler finishes on.
                if (PROGRESS_VALUE == 101) {
                    if (progressValue >= 100) {
                        break;
                    }
                }

            }
        }
    }


    /**
     * Static, with a weak reference, so queued progress messages do not keep the activity alive.
     * Each message updates the bar and label. The final one clears the draft and either opens the
     * list for the place or returns RESULT_OK, then finishes.
     */
    static class MyHandler extends Handler {
        public final WeakReference<MyPlaceAssessPostActivity> mActivity;

        public MyHandler(MyPlaceAssessPostActivity activity) {

            mActivity = new WeakReference<MyPlaceAssessPostActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyPlaceAssessPostActivity activity = mActivity.get();
            switch (msg.what) {
                case CHANGE_PROGRESSBAR:
                    activity.mProgressBar.setProgress(msg.arg1);
                    activity.mProgressBarMsgTv.setText(msg.obj + "");
                    // Matches the loop's exit condition, so this branch runs once per progress
                    // thread.
                    if (msg.arg2 >= 101) {
                        if (msg.arg1 >= 100) {
                            SharedPreferences.Editor editor = activity.mBasePreferences.edit();
                            editor.remove("AssessPostDraft");
                            editor.commit();

                            MyLog.d(TAG, "开始跳转到列表页：PROGRESS_VALUE:" + msg.arg2 + ",arg1:" + msg.arg1);

                            if (activity.mFast) {
                                Intent intent1 = new Intent(activity.mContext, MyPlaceAssessListActivity.class);
                                intent1.putExtra("placeId", activity.mPlaceId);
                                activity.startActivity(intent1);
                                activity.finish();
                            } else {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uploads the activity's mImageList one image per request to upload-image, adding each
     * returned URL to mImageUrls, then sends the post on success.
     */
    public class LoopUploadImagesTask extends AsyncTask<Void, Integer, Boolean> {

        int current = 0;
        private final ArrayList<Uri> mImages;


        LoopUploadImagesTask(ArrayList<Uri> images) {
            mImages = images;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            current++;

            final String url = mServer + "/api/media/upload-image";

            Map<String, Object> postParams = new HashMap<>();
            postParams.put("param-token", System.currentTimeMillis());

            // Each step adds 1 / (count + 1) of the bar, which leaves the last share for the post.
            // For example, with 3 images avg is 0.25, and the target goes to 25, 50 and 75.
            int count = mImageList.size();

            try {
                float avg = 1.0f / (count + 1);
                for (int i = 0; i < count; i++) {
                    Uri file = mImageList.get(i);
                    // Images already on the server are not uploaded again; their URL is resized
                    // through ImageUtils and added.
                    if (file.toString().indexOf("http") == 0) {
                        mImageUrls += "," + ImageUtils.changeImageSizeUrl(file.toString(), 0, true);
                        continue;
                    }

                    String filePath = handleImage(file);
                    File f = new File(filePath);
                    postParams.put("name", new File(f.getName()).getName());

                    try {

                        // The image is compressed by ImageUtils.sizeCompress, and the MD5 of the
                        // result is sent as its feature.
                        byte[] bytes = ImageUtils.sizeCompress(MediaStore.Images.Media.getBitmap(getContentResolver(), file), 128 * 1024);

                        String feature = FileUtils.bytesToMD5(bytes);
                        postParams.put("feature", feature);

                        // The EXIF DateTime is sent both as profile.dateTime and as photoTime, and
                        // only when present.
                        ExifInterface exif = null;
                        exif = new ExifInterface(filePath);
                        String datetime = exif.getAttribute(ExifInterface.TAG_DATETIME);
                        if (datetime != null) {
                            JSONObject profile = new JSONObject();
                            profile.put("dateTime", datetime);
                            postParams.put("profile", profile);
                            postParams.put("photoTime", datetime);
                        }

                        // 更新图片上传进度
                        publishProgress(current);
                        // A null response or a nonzero code stops the task with false; a nonzero
                        // code also keeps the server message for onPostExecute.
                        String upResult = UploadFileUtils.uploadImage(url, postParams, bytes);
                        if (upResult == null) {
                            return false;
                        } else {
                            JSONObject result = new JSONObject(upResult);
                            int code = result.getInt("code");
                            if (code != 0) {
                                mUpImgFailureMsg = result.getString("msg");
                                return false;
                            }

                            ImageRespModel res = (ImageRespModel) JsonUtils.jsonToBean(new JSONObject(upResult).getString("data"), ImageRespModel.class);

                            mImageUrls += "," + res.getUrl();
                            MyLog.d(TAG, "upResult:" + upResult);
                            PROGRESS_VALUE = (int) ((i + 1) * avg * 100.0f);
                            MyLog.d(TAG, "进度条刻度：" + PROGRESS_VALUE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }

                }

                // Drops the leading comma that every append adds.
                if (mImageUrls.indexOf(",") == 0) {
                    mImageUrls = mImageUrls.substring(1);
                }

            } catch (Exception e) {
                Log.e(TAG, e.getStackTrace().toString());
                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.d("updateThread", "id:" + Thread.currentThread().getId() + " name:" + Thread.currentThread().getName());
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                // 上传文章
                assessPostRequest();

            } else {
                // Failure clears the send guard, closes the dialog and shows the stored message or
                // the default text.
                mIsPostRequest = false;
                mUploadDialog.cancel();
                if (mUpImgFailureMsg == null) {
                    mUpImgFailureMsg = "图片上传失败，请再试一次";
                }
                MMAlert.showAlert(mContext, mUpImgFailureMsg, "温馨提示");
            }
        }

        @Override
        protected void onCancelled() {
            mUploadDialog.cancel();
        }
    }

    /**
     * Shows an alert on a connectivity change that leaves no network; it does nothing else.
     */
    public class NetchangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

                boolean isNetworkAvailable = VideoManager.isNetworkAvailable(mContext);
                if (!isNetworkAvailable) {
                    String tip = getResources().getString(R.string.tc_video_publisher_activity_network_connection_is_disconnected_video_upload_failed);
                    MMAlert.showAlert(mContext, tip, "温馨提示");
                }
            }
        }
    }

    /**
     * Compresses every local image, uploads them together to upload-multiple-image with one
     * profile per image, and adds the returned URLs to mImageUrls. Entries that are already remote
     * URLs are passed through. The post is sent when the task succeeds.
     */
    public class BatchUploadImagesTask extends AsyncTask<Void, Integer, Boolean> {

        int current = 0;

        /**
         * Runs on the calling thread before execute, so URLs from an earlier attempt are cleared
         * before the loop appends.
         */
        BatchUploadImagesTask(ArrayList<Uri> images) {
            mImageUrls = "";
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            current++;

            final String url = mServer + "/api/media/upload-multiple-image";

            Map<String, Object> postParams = new HashMap<>();
            postParams.put("param-token", System.currentTimeMillis());

            int count = mImageList.size();
            List<byte[]> data = new ArrayList<>();
            List<ImageProfileModel> profiles = new ArrayList<>();
            // The label starts at (1/count) before the first image is processed.
            if(count > 0){
                PROGRESS_MSG = "图片处理中……(1/" + count + ")";
            }
            for (int i = 0; i < count; i++) {
                Uri file = mImageList.get(i);
                // A remote image adds its resized URL and no bytes, so it is absent from data and
                // profiles.
                if (file.toString().indexOf("http") == 0) {
                    mImageUrls += "," + ImageUtils.changeImageSizeUrl(file.toString(), 0, true);

                } else {
                    ImageProfileModel profile = new ImageProfileModel();
                    String filePath = handleImage(file);
                    // A local image whose path cannot be resolved ends the batch with false.
                    if (filePath == null) {
                        return false;
                    }

                    File f = new File(filePath);
                    String name = new File(f.getName()).getName();

                    try {
                        // The compressed bytes are uploaded, and their MD5 is the feature stored
                        // in the profile.
                        byte[] bytes = ImageUtils.sizeCompress(MediaStore.Images.Media.getBitmap(getContentResolver(), file), 2048, 256 * 1024);

                        String feature = FileUtils.bytesToMD5(bytes);


                        // Images whose path contains external_files/Pictures/ come from the app's
                        // camera provider and get the current time. Others use the EXIF DateTime
                        // parsed as yyyy:MM:dd HH:mm:ss, or 0 when it is absent or the file cannot
                        // be read.
                        long photoTime;
                        // 通过url判断是拍摄图片还是选择图片
                        if (filePath.indexOf("external_files/Pictures/") > -1) {// 拍摄图片
                            Calendar calendar = Calendar.getInstance();
                            photoTime = calendar.getTimeInMillis();
                        } else {
                            ExifInterface exif = null;
                            photoTime = 0l;
                            try {
                                exif = new ExifInterface(filePath);
                                String datetime = exif.getAttribute(ExifInterface.TAG_DATETIME);
                                if (datetime != null) {
                                    photoTime = TimeUtils.stringToLong(datetime, "yyyy:MM:dd HH:mm:ss");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // The profile is added in the same order as its bytes, so profiles and
                        // data line up by index.
                        profile.setFeature(feature);
                        profile.setName(name);
                        profile.setPhotoTime(photoTime);
                        profiles.add(profile);
                        data.add(bytes);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure on a single local image aborts the whole batch with false.
                        // This includes a decode error or a compression error.
                        return false;
                    }
                }

                float total = count;
                // Called directly on the background thread, not through publishProgress, so it
                // sets the target at once. The target is (i + 1) / count * 30 + 10; with 3 images
                // it becomes 20, 30 and 40. Remote entries advance it too.
                onProgressUpdate(1, count, i, (int) ((i + 1) / total * 100.0f * 0.3f) + 10);
            }

            // 批量上传
            final boolean[] success = new boolean[1];
            // An array holds the listener's result. What is returned below is whatever the
            // listener has stored by the time multipleUploadImage returns, and it starts as false.
            if(data.size()>0){

                try {
                    // The profile list goes out as JSON alongside the image bytes.
                    postParams.put("profile", JsonUtils.objectToJson(profiles));
                    UploadFileUtils.multipleUploadImage(url, postParams, data, new UploadFileUtils.MultipleImageUploadListener() {
                        @Override
                        public void onUploadProgress(int progress) {

                            PROGRESS_MSG = "图片上传中……";
                            // Upload progress p maps to (40 + p) * 0.5, so p = 0 gives 20 and p =
                            // 100 gives 70. A value below the one reached during compression does
                            // not move the bar back, because ProgressThread only steps upward.
                            PROGRESS_VALUE = (int) ((40 + progress) * 0.50);
                        }

                        @Override
                        public void onUploadComplete(ImageUploadModels.MultipleImageRes res) {
                            // Set to 100 even when the response code is nonzero; success[0] still
                            // decides what happens next.
                            PROGRESS_VALUE = 100;

                            if (res.getCode() != 0) {
                                mUpImgFailureMsg = res.getMsg();
                                success[0] = false;
                                return;
                            }
                            // URLs are appended in the order the response lists them.
                            for (ImageUploadModels.ImageRes resD : res.getData()) {
                                mImageUrls += "," + resD.getUrl();
                            }
                            success[0] = true;
                        }
                    });

                } catch (Exception e) {
                    // An exception is only printed, and success[0] keeps whatever it held.
                    e.printStackTrace();
                }

                if (mImageUrls.indexOf(",") == 0) {
                    mImageUrls = mImageUrls.substring(1);
                }
                return success[0];
            }else{
                // Only remote images: nothing is uploaded, the target goes to 100 and the task
                // succeeds with the passed-through URLs.
                PROGRESS_VALUE = 100;
                if (mImageUrls.indexOf(",") == 0) mImageUrls = mImageUrls.substring(1);
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.d("updateThread", "id:" + Thread.currentThread().getId() + " name:" + Thread.currentThread().getName() + "values:" + values[0]);

            // Type 1 is the compression update: values[1] is the count, values[2] the index and
            // values[3] the new target.
            if (values[0] == 1) {
                PROGRESS_VALUE = values[3];
                PROGRESS_MSG = "图片压缩中……(" + (values[2] + 1) + "/" + values[1] + ")";

            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                // 上传文章
                assessPostRequest();

            } else {
                // Failure clears the send guard and ends the progress thread by nulling it. It
                // then closes the dialog and shows the server message or the default text.
                mIsPostRequest = false;
                mProgressThread = null;
                mUploadDialog.cancel();
                if (mUpImgFailureMsg == null) {
                    mUpImgFailureMsg = "图片上传失败，请再试一次";
                }
                MMAlert.showAlert(mContext, mUpImgFailureMsg, "温馨提示");
            }
        }

        @Override
        protected void onCancelled() {
            mUploadDialog.cancel();
        }
    }


}
