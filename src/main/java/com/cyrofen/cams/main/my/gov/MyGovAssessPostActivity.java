/*
 * Drives a screen that composes a new assessment post or edits an existing one for one gov id: the
 * user picks a root category from a bottom dialog, picks sub-categories on another screen, types
 * text, and attaches up to nine images or one video. Starting state comes from intent extras in
 * edit mode, otherwise from a JSON draft kept in preferences, and saved instance state overrides
 * both; mImageList and mCurAddMimeType then feed the grid adapter. Sending opens a progress dialog
 * whose ProgressThread eases the bar toward PROGRESS_VALUE and reports through MyHandler on the
 * main thread, while BatchUploadImagesTask uploads images, or a signature request plus
 * TXUGCPublish uploads the video. Each successful branch ends in assessPostRequest, and its
 * view-model result sets PROGRESS_VALUE to 101, which lets the handler drop the draft and close
 * the screen; failures clear mIsPostRequest and cancel the dialog.
 */
package com.cyrofen.cams.main.my.gov;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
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
import android.support.annotation.Nullable;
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
import com.cyrofen.cams.main.common.PhotoViewActivity;
import com.cyrofen.cams.main.my.gov.viewmodels.MyGovAssessPostViewModel;
import com.cyrofen.cams.model.AssessCategoryModel;
import com.cyrofen.cams.model.ImageProfileModel;
import com.cyrofen.cams.model.ImageRespModel;
import com.cyrofen.cams.model.ImageUploadModels;
import com.cyrofen.cams.model.response.assess.GovPartConfigModel;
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
 * Handles clicks for the root-category label, the send button and the back button itself, and
 * receives video upload progress and completion from TXUGCPublish through the publish listener
 * methods further down.
 */
public class MyGovAssessPostActivity extends BaseActivity implements View.OnClickListener,
        TXUGCPublishTypeDef.ITXVideoPublishListener {
    /**
     * Points at this activity; inner classes and callbacks use it as the context for dialogs,
     * intents and requests.
     */
    private Context mContext;

    private EditText mContentEt;
    private TextView mSelectCatRootTv;
    private TextView mSelectCatTv, mNoteTv;
    private Button mBackBtn;
    private Button mSendBtn;
    private RecyclerView mRootCatRecyclerView;
    private CheckBox mMarkNewsCb;
    private CheckBox mSyncWeMediaCb;
    /**
     * Gov id from the intent; sent with the config request and the post, and passed to the list
     * screen opened after a fast post.
     */
    private String mGovId;
    /**
     * Non-null only when editing an existing post: it switches the title, loads fields from extras
     * instead of the draft, and adds an id parameter to the post.
     */
    private String mAssessId;
    /**
     * Server file id of the attached video; set from extras, the draft, saved state or a finished
     * publish, and sent as videoId only in video mode.
     */
    private String mVideoId;
    /**
     * Local path, file name, thumbnail path, duration and server id of the attached video. It is
     * replaced with an empty instance when the last grid item is deleted, and its thumbnail path
     * decides whether the saved draft gets a video object.
     */
    private TCVideoFileInfo mVideoFileInfo;
    /**
     * Cap handed to the grid adapter: 9 in image mode, 1 in video mode.
     */
    private int mImageMaxCount = 9;

    private Dialog mBottomRootMenuDialog;
    /**
     * Natural height of the root-category dialog content, measured once in
     * initBottomRootMenuDialog and clamped in setDataDialogHeight.
     */
    private int mDialogHeight;
    private RootMenuAdapter rootCarAdapter;
    private ImageLoader mImageLoader;

    private RecyclerView mRecyclerView;
    private AddImageAdapter mImageAdapter;
    private GridLayoutManager mManager;
    private ItemTouchHelper mItemTouchHelper;
    private boolean mIsMarkNews;
    private boolean mIsSycnWeMedia;
    /**
     * True from the moment a send starts until it fails or the post answers; it blocks a second
     * send and keeps ProgressThread looping even if the dialog has been dismissed.
     */
    private boolean mIsPostRequest;
    /**
     * Level-0 categories from the config response; the same list instance backs rootCarAdapter, so
     * appending to it and calling notifyDataSetChanged is enough to refresh the dialog.
     */
    private List<GovPartConfigModel.CategorysBean> mRootCats;
    /**
     * Items shown in the grid, in upload order. In image mode each Uri is a picked image or the
     * http URL of an already uploaded one; in video mode it holds a single Uri for the video or
     * its thumbnail.
     */
    private ArrayList<Uri> mImageList;
    /**
     * Image URLs passed in edit mode; initLayout copies them into mImageList as Uris.
     */
    private ArrayList<String> mEditImageUrls;
    private AlertDialog mUploadDialog;

    /**
     * Empty until a root category is chosen or the config response supplies one; the sub-category
     * picker refuses to open while it is empty.
     */
    private String mCatRootId = "";
    /**
     * Comma-joined sub-category ids, for example "5,7"; an empty value blocks sending.
     */
    private String mCatIds = "";
    private String mContents;
    /**
     * Comma-joined URLs collected by the upload tasks; each entry is appended with a leading comma
     * and the first comma is stripped when the task ends.
     */
    private String mImageUrls = "";
    /**
     * Server message from a failed image upload; while it is still null the tasks show a generic
     * failure text instead.
     */
    private String mUpImgFailureMsg;


    private static String TAG = "MyGovAssessPostActivity";
    /**
     * Permission request code; it shares the value 20 with CHANGE_PROGRESSBAR, but one is only
     * used as a permission request code and the other only as a handler message type, so they
     * never meet.
     */
    private static final int MY_PERMISSIONS_REQUEST = 20;
    private static final int REQUEST_ADD_IMAGE = 2;
    private static final int REQUEST_RECORD_VIDEO = 3;

    private static final int CHANGE_PROGRESSBAR = 20;
    private ProgressBar mProgressBar;
    private TextView mProgressBarMsgTv;
    /**
     * Target percent written by the upload callbacks and the post observer: 10 to 90 during video
     * upload, up to 100 after images, 99 when there is nothing to upload, and 101 once the post
     * has succeeded. ProgressThread reads it from its own thread and moves the visible bar toward
     * it.
     */
    private int PROGRESS_VALUE = 0;
    /**
     * Status text shown under the bar; ProgressThread copies it into each message unless the bar
     * is past 90.
     */
    private String PROGRESS_MSG = "";
    /**
     * When true, a successful post opens MyGovAssessListActivity for the gov id; otherwise the
     * screen returns RESULT_OK to its caller.
     */
    private boolean mFast;
    private static final int GO_SELECT_REQUEST = 101;
    private static final int GO_PICTURE_VIEWER_REQUEST = 102;
    private static final int GO_VIDEO_EDITOR_REQUEST = 103;
    // 1：图片，2：视频，3：尚未选择
    private int mCurAddMimeType = 3;
    /**
     * Hash of the edit state taken at the end of onCreate; the back button compares it with a
     * fresh getPageVer to choose between offering to keep a draft and a plain exit prompt.
     */
    private int mPageVar;

    /**
     * Created during field initialisation on the main thread, so its messages are handled there,
     * and it holds the activity only through a weak reference.
     */
    private MyHandler myHandler=new MyHandler(this);

    private MyGovAssessPostViewModel viewModel;
    /**
     * Fills the root-category list from the config response. Every level-0 entry is added to
     * mRootCats and the one flagged selected is shown; any other entry writes its name into the
     * sub-category label, so with several such entries the last one stays. After the loop the
     * first root entry is shown and taken as mCatRootId, replacing the selection made inside the
     * loop. The spinner shown in onCreate is closed first.
     */
    private Observer<GovPartConfigModel> resGovPartConfigObserver = new Observer<GovPartConfigModel>() {
        @Override
        public void onChanged(@Nullable GovPartConfigModel model) {
            LoadingDialog.close();
            List<GovPartConfigModel.CategorysBean> categorys = model.getCategorys();
            for (int i = 0; i < categorys.size(); i++) {
                GovPartConfigModel.CategorysBean catModel = categorys.get(i);
                if (catModel.getLvl() == 0) {
                    mRootCats.add(catModel);
                    if (catModel.isSelected()) {
                        mCatRootId = catModel.getId();
                        mSelectCatRootTv.setText(catModel.getName());
                        mSelectCatRootTv.setTextColor(getResources().getColor(R.color.editText));
                    }
                } else {
                    mSelectCatTv.setText(catModel.getName());
                    mSelectCatTv.setTextColor(getResources().getColor(R.color.editText));
                }
            }

            rootCarAdapter.notifyDataSetChanged();
            GovPartConfigModel.CategorysBean catRootModel = mRootCats.get(0);
            mSelectCatRootTv.setText(catRootModel.getName());
            mSelectCatRootTv.setTextColor(getResources().getColor(R.color.editText));
            mCatRootId = catRootModel.getId();
        }
    };

    /**
     * Setup order matters: the observers are registered before pratConfigRequest fires, state is
     * restored before initLayout builds views from it, and initEvent needs the adapters that
     * initLayout creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gov_assess_post);
        this.mContext = this;
        viewModel = ViewModelProviders.of(this).get(MyGovAssessPostViewModel.class);
        viewModel.getGovPartConfigModel().observe(this, resGovPartConfigObserver);
        viewModel.getAssessPostResult().observe(this, resAssessPostResultObserver);

        // Clears the first-post flag in preferences on the first visit; commit writes
        // synchronously.
        boolean isFirstPost = mBasePreferences.getBoolean("ShareAssessFirstPost", true);
        if (isFirstPost) {
            //持久化存储
            SharedPreferences.Editor editor = mBasePreferences.edit();
            editor.putBoolean("ShareAssessFirstPost", false);
            editor.commit();
        }
        mImageLoader = ImageLoader.getInstance();
        mImageList = new ArrayList<>();
        mEditImageUrls = new ArrayList<>();

        mVideoFileInfo = new TCVideoFileInfo();
        Intent intent = getIntent();
        mGovId = intent.getStringExtra("govId");
        mAssessId = intent.getStringExtra("assessId");
        mFast = intent.getBooleanExtra("fast",false);
        // Edit mode reads everything from extras; a video id wins over images when choosing the
        // media type, and with neither the type stays 3 (nothing chosen).
        if (mAssessId != null) {
            mCatIds = intent.getStringExtra("catId");
            mContents = intent.getStringExtra("contents");
            mEditImageUrls = intent.getStringArrayListExtra("images");
            mVideoId = intent.getStringExtra("videoId");
            if (mVideoId != null) {
                mVideoFileInfo.setFileId(mVideoId);
                mCurAddMimeType = 2;
            } else if (mEditImageUrls != null && mEditImageUrls.size() > 0) {
                mCurAddMimeType = 1;
            }
            // Both checkboxes default to checked when the extras are missing.
            mIsMarkNews = intent.getBooleanExtra("isMarkNews", true);
            mIsSycnWeMedia = intent.getBooleanExtra("isSyncWeMedia", true);
        } else {

            //从偏好设置中读取草稿数据
            String postDraft = mBasePreferences.getString("AssessPostDraft", null);
            // Draft JSON written by the keep branch of the back button: images as one comma-joined
            // Uri string, an optional video object, the mime type and the two checkbox states. A
            // JSONException stops reading at the failing key and leaves the fields already read in
            // place.
            if (postDraft != null) {
                JSONObject objDraft = null;
                try {
                    objDraft = new JSONObject(postDraft);
                    mCatIds = objDraft.getString("catId");
                    mContents = objDraft.getString("contents");
                    mIsMarkNews = objDraft.getBoolean("isMarkNews");
                    mIsSycnWeMedia = objDraft.getBoolean("isSyncWeMedia");
                    if (objDraft.has("video")) {
                        JSONObject videoObj = objDraft.getJSONObject("video");
                        // fileId, filePath, fileName and thumbPath are optional and become null,
                        // but duration is required, so a video object without it ends the restore
                        // here.
                        String fileId = videoObj.has("fileId") ? videoObj.getString("fileId") : null;
                        String filePath = videoObj.has("filePath") ? videoObj.getString("filePath") : null;
                        String fileName = videoObj.has("fileName") ? videoObj.getString("fileName") : null;
                        String thumbPath = videoObj.has("thumbPath") ? videoObj.getString("thumbPath") : null;
                        int duration = videoObj.getInt("duration");
                        mVideoFileInfo = new TCVideoFileInfo(fileId, filePath, fileName, thumbPath, duration);
                        if (mVideoFileInfo != null) {
                            mVideoId = mVideoFileInfo.getFileId();
                        }
                    }

                    mCurAddMimeType = objDraft.getInt("mimeType");

                    String images = objDraft.getString("images");
                    if (!StringUtils.isEmpty(images)) {
                        String[] uris = images.split(",");
                        for (String uri : uris) {
                            Uri imagePath = Uri.parse(uri);
                            mImageList.add(imagePath);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Saved instance state overrides both the extras and the draft. mEditImageUrls is cleared
        // so initLayout does not append the edit URLs a second time on top of the restored
        // mImageList.
        if (savedInstanceState != null) {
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
            // Always present when the bundle came from onSaveInstanceState below.
            mCurAddMimeType = savedInstanceState.getInt("mimeType");
            MyLog.d(TAG, mImageList.size() + "");
        }
        // Type 3 (nothing chosen yet) keeps the default cap of 9.
        if (mCurAddMimeType == 1) {
            mImageMaxCount = 9;
        } else if (mCurAddMimeType == 2) {
            mImageMaxCount = 1;
        }

        // With video disabled an unchosen type falls back to images and the loading spinner is
        // shown until the config observer closes it. With video enabled the spinner is shown only
        // when the video SDK is already valid; otherwise the SDK load is started with a listener
        // that does nothing.
        if (!mConfig.isVideoEnable()) {
            if (mCurAddMimeType == 3) {
                mCurAddMimeType = 1;
            }
            LoadingDialog.show(mContext, "");
        } else {
            //检测视频接口是否已加载完成
            if (!mConfig.isVideoSdkValid()) {
                //尝试加载视频接口
                VideoSoFileManager.getInstance()
                        .load(mContext, new VideoSoFileManager.OnLoadListener() {
                            @Override
                            public void onNavClick(VideoSoFileManager.OnNav onNav, Object o) {

                            }
                        });
            } else {
                LoadingDialog.show(mContext, "");
            }
        }

        // initLayout must run first because initEvent uses rootCarAdapter and mRecyclerView, which
        // it creates.
        initLayout();
        initEvent();
        doVideoEditorCompleteListener();
        pratConfigRequest();
        // Taken last, after the text and images are in place, so an untouched screen compares
        // equal when the user goes back.
        mPageVar = getPageVer();
    }

    /**
     * Reads the text and checkboxes from the views rather than from the fields, so unsent edits
     * survive recreation.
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
     * Three results are handled: media from the picker, sub-categories from
     * AssessCategorySelectActivity, and the video editor, which is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ADD_IMAGE && resultCode == RESULT_OK) {
            String action = data.getStringExtra("action");
            // A record-video action from the picker only shows a notice and adds nothing to the
            // grid.
            if (action != null && action.equals("callback_record_video")) {
                MMAlert.showAlert(mContext, "视频录制功能即将上线", "");
                return;
            }
            List<Uri> uris = Matisse.obtainResult(data);

            // Video mode replaces whatever was in the grid. Only the first picked path is used,
            // and its info fills mVideoFileInfo before the length check, so a clip that is too
            // long still leaves its path there for doVideoSelect to open.
            if (mCurAddMimeType == 2) {
                mImageList.clear();
                List<String> paths = Matisse.obtainPathResult(data);
                String filePath = paths.get(0);
                TXVideoEditConstants.TXVideoInfo videoInfo = TXVideoInfoReader.getInstance().getVideoFileInfo(filePath);
                File file = new File(filePath);
                String fileName = file.getName();
                mVideoFileInfo.setFilePath(filePath);
                mVideoFileInfo.setFileName(fileName);
                mVideoFileInfo.setFileType(0);
                mVideoFileInfo.setDuration(videoInfo.duration);

                // Durations are in milliseconds; anything over 45000 (45 s) goes to the trimming
                // screen through doVideoSelect and returns without adding to the grid. The trimmed
                // result arrives later through the ModuleCallback listener, which is registered
                // with the same 45000 limit.
                if (videoInfo.duration > 45000L) {
                    doVideoSelect();
                    return;
                }

                // The cover frame is written under a fixed file name, so each pick overwrites the
                // previous thumbnail.
                String imgPath = bitmapToFile(videoInfo.coverImage, "video_thumb.jpg");
                mVideoFileInfo.setThumbPath(imgPath);
                mImageMaxCount = 1;
            }
            // Images are appended to the existing items; the picker's maxSelectable already kept
            // the total within nine.
            mImageList.addAll(uris);
            mImageAdapter.setMimeType(mCurAddMimeType).setMaxCount(mImageMaxCount);
            mImageAdapter.notifyDataSetChanged();
        } else if (requestCode == GO_SELECT_REQUEST && resultCode == RESULT_OK) {
            // 将Json数据转换成集合
            String jsonText = data.getStringExtra("result");
            // Builds three parallel strings from the chosen items. For example ids 5 and 7 named A
            // and B with notes x and y give mCatIds "5,7", labels "A|B" and notes "x|y". A null
            // list leaves all three empty, and the trailing separators are cut only when something
            // was added.
            List<AssessCategoryModel> selectResults = (List<AssessCategoryModel>) JsonUtils.getList(jsonText, AssessCategoryModel.class);
            mCatIds = "";
            String catNames = "";
            String notes = "";
            for (int i = 0; selectResults != null && i < selectResults.size(); i++) {
                catNames += selectResults.get(i).getName() + "|";
                mCatIds += selectResults.get(i).getId() + ",";
                notes += selectResults.get(i).getNotes() + "|";
            }
            if (mCatIds.length() > 0) {
                mCatIds = mCatIds.substring(0, mCatIds.length() - 1);
                catNames = catNames.substring(0, catNames.length() - 1);
                notes = notes.substring(0, notes.length() - 1);
            }
            mSelectCatTv.setText(catNames);
            mSelectCatTv.setTextColor(getResources().getColor(R.color.editText));
            mNoteTv.setText("项目说明：" + notes);
        } else if (requestCode == GO_VIDEO_EDITOR_REQUEST && resultCode == RESULT_OK) {
            String fileId = data.getStringExtra("fileId");
            String coverPath = data.getStringExtra("path");
            MyLog.i(TAG, "video editor ActivityResult -->> fileId:" + fileId + ",filePath:" + fileId);
        }
    }

    /**
     * Reads the duration in milliseconds from the file metadata; Long.parseLong throws
     * NumberFormatException if the duration key is absent.
     */
    private long getVideoDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        return Long.parseLong(duration);
    }

    /**
     * Checks run in order: no info, damaged file, missing file, and each failure logs or shows a
     * dialog and stops. The preprocess screen is started without a request code, so its outcome
     * comes back through the listener set in doVideoEditorCompleteListener.
     */
    public void doVideoSelect() {
        Intent intent = new Intent(mContext, TCVideoPreprocessActivity.class);

        TCVideoFileInfo videoInfo = mVideoFileInfo;
        if (videoInfo == null) {
            TXCLog.d(TAG, "select file null");
            return;
        } else if (TCVideoEditUtil.isVideoDamaged(videoInfo)) {
            TCVideoEditUtil.showErrorDialog(mContext, "该视频文件已经损坏");
            return;
        } else {
            File file = new File(mVideoFileInfo.getFilePath());
            if (!file.exists()) {
                TCVideoEditUtil.showErrorDialog(mContext, "选择的文件不存在");
                return;
            }
            intent.putExtra("key_video_editer_import", false);
            intent.putExtra("key_video_editer_path", mVideoFileInfo.getFilePath());
            startActivity(intent);
        }
    }

    /**
     * Registers the callback the trimming screen calls when it finishes, with a 45000 ms limit. It
     * rebuilds the grid as a single item: a null cover path reuses the current thumbnail,
     * otherwise the cover file is turned into a MediaStore content Uri. The edited file path and
     * cover then replace those in mVideoFileInfo, so the upload sends the trimmed clip.
     */
    private void doVideoEditorCompleteListener() {
        ModuleCallback.setOnEditorListener(new ModuleCallback.OnEditorListener() {
            @Override
            public void OnCompleteInteraction(String path, String filePath) {
                mImageList.clear();
                if (path == null) {
                    path = mVideoFileInfo.getThumbPath();
                    mImageList.add(Uri.parse(path));
                } else {
                    Uri uriPath = getImageContentUri(mContext, path);
                    mImageList.add(uriPath);
                }
                mImageAdapter.setMaxCount(1).setMimeType(mCurAddMimeType);
                mImageAdapter.notifyDataSetChanged();

                mVideoFileInfo.setFilePath(filePath);
                mVideoFileInfo.setThumbPath(path);
            }
        }, 45000L);
    }

    /**
     * Dispatches the root-category label, the send button and the back button. Back compares
     * getPageVer with the snapshot from onCreate: if the state changed, keeping writes the draft
     * JSON that onCreate reads back and discarding removes it, both then finishing; if nothing
     * changed, only an exit confirmation is shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_root_tv:
                mBottomRootMenuDialog.show();
                break;
            case R.id.send_btn:
                attemptPost();
                break;
            case R.id.back_btn:
                if (getPageVer() != mPageVar) {
                    MMAlert.showAlert(
                            mContext,
                            "是否保留本次编辑？",
                            "温馨提示",
                            "保留",
                            "不保留",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    //保留在偏好设置中
                                    try {
                                        SharedPreferences.Editor editor = mBasePreferences.edit();
                                        JSONObject json = new JSONObject();
                                        String images = "";
                                        // Joins the Uris with a leading comma and then drops the
                                        // first character, so [u1, u2] becomes "u1,u2"; an empty
                                        // list stores an empty string.
                                        if (mImageList.size() > 0) {
                                            for (Uri uri : mImageList) {
                                                images += "," + uri;
                                            }
                                            images = images.substring(1);
                                        }
                                        json.put("images", images);
                                        json.put("contents", mContentEt.getText().toString());
                                        json.put("catId", mCatIds);
                                        json.put("isMarkNews", mMarkNewsCb.isChecked());
                                        json.put("isSyncWeMedia", mSyncWeMediaCb.isChecked());

                                        // A video object is stored only when a thumbnail path is
                                        // set, which happens after a video was picked, trimmed or
                                        // published.
                                        if (mVideoFileInfo.getThumbPath() != null) {
                                            JSONObject videoObj = new JSONObject();
                                            videoObj.put("fileId", mVideoFileInfo.getFileId());
                                            videoObj.put("filePath", mVideoFileInfo.getFilePath());
                                            videoObj.put("fileName", mVideoFileInfo.getFileName());
                                            videoObj.put("thumbPath", mVideoFileInfo.getThumbPath());
                                            videoObj.put("duration", mVideoFileInfo.getDuration());
                                            json.put("video", videoObj);
                                        }
                                        // Stored so that the restore sets the grid mode directly
                                        // instead of inferring it from the items.
                                        json.put("mimeType", mCurAddMimeType);
                                        editor.putString("AssessPostDraft", json.toString());
                                        editor.commit();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    finish();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    //在偏好设置中删除草稿
                                    SharedPreferences.Editor editor = mBasePreferences.edit();  //获取编辑器
                                    // commit writes synchronously before finish, so the next open
                                    // finds no draft.
                                    editor.remove("AssessPostDraft");
                                    editor.commit();
                                    finish();
                                }
                            }
                    );
                } else {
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
        }
    }

    /**
     * The upload dialog is cancelled so its window does not outlive the activity. The receiver is
     * unregistered from the application context because startVideoPublish registered it there, and
     * the field is set to null so the same receiver is not unregistered twice.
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

    private void initLayout() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);
        toolbar.setSubtitle(null);
        setSupportActionBar(toolbar);
        // A custom action bar layout fills the toolbar; the default title, navigation icon and
        // subtitle are cleared first so only this layout shows.
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_assess_edit_actionbar, null);

        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        layoutParams.setMargins(0, 0, 0, 0);
        actionBarLayout.setLayoutParams(layoutParams);

        toolbar.addView(actionBarLayout);

        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        if (mAssessId != null) {
            titleTv.setText("编辑测评");
        } else {
            titleTv.setText("发布测评");
        }
        mSelectCatRootTv = (TextView) findViewById(R.id.select_root_tv);
        mSelectCatTv = (TextView) findViewById(R.id.select_cat_tv);
        mContentEt = (EditText) findViewById(R.id.content_ev);
        mNoteTv = (TextView) findViewById(R.id.notes_tv);
        mBackBtn = (Button) findViewById(R.id.back_btn);
        mBackBtn.setVisibility(View.VISIBLE);
        mMarkNewsCb = (CheckBox) findViewById(R.id.mark_news_cb);
        mSyncWeMediaCb = (CheckBox) findViewById(R.id.sync_wemedia_cb);

        // In edit mode the passed URLs become grid items, and a post that already syncs keeps its
        // sync box checked and disabled.
        if (mAssessId != null) {
            if (mEditImageUrls.size() > 0) {
                for (int i = 0; i < mEditImageUrls.size(); i++) {
                    String param = mEditImageUrls.get(i);
                    mImageList.add(Uri.parse(param));
                }
            }
            mMarkNewsCb.setChecked(mIsMarkNews);
            mSyncWeMediaCb.setChecked(mIsSycnWeMedia);
            if (mIsSycnWeMedia) {
                mSyncWeMediaCb.setEnabled(false);
            }
        }

        mContentEt.setText(mContents);

        mRecyclerView = (RecyclerView) findViewById(R.id.list_rv);
        // Three columns; the adapter receives mImageList itself, plus the current cap and mode.
        mManager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(mManager);
        mImageAdapter = new AddImageAdapter(mImageList)
                .setMaxCount(mImageMaxCount)
                .setMimeType(mCurAddMimeType);

        mRecyclerView.addItemDecoration(new SpaceItemDecoration(4));
        mRecyclerView.setAdapter(mImageAdapter);

        // The dialog must exist before initRootCatRecyclerView, which configures the list found
        // inside the dialog layout.
        initBottomRootMenuDialog();
        initRootCatRecyclerView();
    }

    private void initEvent() {
        int color = getResources().getColor(R.color.editTextHint);
        mSelectCatRootTv.setOnClickListener(this);
        // Sub-categories depend on the chosen root, so the picker gets mCatRootId as the parent id
        // and answers through GO_SELECT_REQUEST.
        mSelectCatTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCatRootId == null || mCatRootId.isEmpty()) {
                    MMAlert.showAlert(mContext, "请先选择测评领域", "温馨提示");
                    return;
                }

                Intent intent = new Intent(mContext, AssessCategorySelectActivity.class);
                intent.putExtra("parId", mCatRootId);
                startActivityForResult(intent, GO_SELECT_REQUEST);
            }
        });
        // Applies a root choice from the bottom dialog, then closes the dialog.
        rootCarAdapter.setOnListListener(new OnListListener() {
            @Override
            public void onCategoryListInteraction(GovPartConfigModel.CategorysBean item) {
                mSelectCatRootTv.setText(item.getName());
                mSelectCatRootTv.setTextColor(getResources().getColor(R.color.editText));
                if (item.getId() != mCatRootId) {
                    mCatIds = "";
                    mSelectCatTv.setText("请选择测评项目");
                    mSelectCatTv.setTextColor(getResources().getColor(R.color.editTextHint));
                }
                // Only for new posts: two specific root names switch both checkboxes off and any
                // other root switches them on. Edit mode keeps the stored choices.
                if (mAssessId == null) {
                    if (item.getName().equals("建设指数") || item.getName().equals("管理指数")) {
                        mSyncWeMediaCb.setChecked(false);
                        mMarkNewsCb.setChecked(false);
                    } else {
                        mSyncWeMediaCb.setChecked(true);
                        mMarkNewsCb.setChecked(true);
                    }
                }
                mCatRootId = item.getId();
                mBottomRootMenuDialog.cancel();
            }
        });
        mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView) {

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // The adapter shows one more cell than mImageList holds, the add button, at
                // position mImageList.size(); taps and long presses on it are ignored.
                if (vh.getAdapterPosition() == mImageList.size()) {
                    return;
                }

            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // Long press starts the drag by hand because the callback below turns automatic
                // long-press dragging off.
                if (vh.getAdapterPosition() == mImageList.size()) {
                    return;
                }

                //开始拖拽
                mItemTouchHelper.startDrag(vh);
                Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            }
        });

        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                // 是否开启长按拖拽
                return false;
            }

            /** 设置拖拽和滑动的标志 */
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Grids allow dragging in all four directions; the swipe flags are 0, so items
                // cannot be swiped away.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    // 网格：上下左右均可拖拽
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
                } else {
                    // 列表：只允许上下拖拽
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // 滑动事件
            }

            /**第一个viewHolder为拖拽的那个item，第二个viewHolder为放置时，其所在位置的viewHolder */
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // 移动过程中移动的代理方法。
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                //不对+按钮进行移动
                if (toPosition == mImageList.size()) {
                    return false;
                }
                // Shifts the item one step at a time so the others keep their relative order.
                // Moving from 0 to 2 swaps (0,1) then (1,2): [a,b,c] becomes [b,c,a]. mImageList
                // order is the upload and post order, so it has to match what the user sees.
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

            // The dragged item gets a grey background while active; clearView resets it to
            // transparent.
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // 侧滑或者拖动结束的代理方法，在这里处理样式上的变化。
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                viewHolder.itemView.setBackgroundColor(0);

                // 拖拽结束后重新排序
                Log.d(TAG, "手指松开的时重新排序");
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                // After a drop every position is rebound with change animations off, so cells that
                // depend on their index refresh without flicker.
                mImageAdapter.notifyItemRangeChanged(0, mImageList.size());
            }
        };

        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        mImageAdapter.setOnListListener(new AddImageAdapter.OnItemClickListener() {
            @Override
            public void onShowImage(View view, int index) {
                // Image preview passes every Uri as a string plus the clicked view's size and
                // index. Screen positions are gathered only for rows the layout manager currently
                // holds, so xs and ys can be shorter than uris when part of the grid is off
                // screen.
                if (mCurAddMimeType == 1) {
                    ArrayList<String> uris = new ArrayList();

                    for (int i = 0; i < mImageList.size(); i++) {
                        uris.add(mImageList.get(i).toString());
                    }
                    Intent intent = new Intent(mContext, PhotoViewActivity.class);
                    //获取点击视图的位置和宽高信息
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    intent.putExtra("height", view.getHeight());
                    intent.putExtra("width", view.getWidth());

                    intent.putExtra("index", index);
                    intent.putStringArrayListExtra("uris", uris);

                    ArrayList<Integer> xs = new ArrayList<>();
                    ArrayList<Integer> ys = new ArrayList<>();

                    //计算出列表中所有可见ImageView的位置信息
                    for (int i = 0; i < mImageList.size(); i++) {
                        View rvView = mManager.findViewByPosition(i);
                        ViewGroup vitemView = (ViewGroup) rvView;
                        View iv = vitemView == null ? null : vitemView.getChildAt(0);
                        if (iv instanceof ImageView) {
                            int[] itemLocation = new int[2];
                            iv.getLocationOnScreen(itemLocation);
                            xs.add(itemLocation[0]);
                            ys.add(itemLocation[1]);
                        }
                    }
                    intent.putIntegerArrayListExtra("xs", xs);
                    intent.putIntegerArrayListExtra("ys", ys);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else if (mCurAddMimeType == 2) {
                    // Plays from the server file id once the video is uploaded, otherwise from the
                    // local path.
                    TCVideoInfo videoInfo = new TCVideoInfo();
                    if (mVideoFileInfo.getFileId() != null) {
                        videoInfo.fileid = mVideoFileInfo.getFileId();
                    } else {
                        videoInfo.playurl = mVideoFileInfo.getFilePath();
                    }
                    videoInfo.review_status = 1;

                    Intent intent = new Intent(mContext, SuperVideoPlayerActivity.class);
                    intent.putExtra("video", videoInfo);
                    startActivity(intent);
                }
            }

            @Override
            public void onDeleteImage(int index) {
                // Removing the last item resets the mode to unchosen (or to images when video is
                // off), drops the video and restores the cap of 9. Otherwise the removal is
                // animated and the following cells, including the add cell (hence the +1), are
                // rebound so their positions stay right.
                mImageList.remove(index);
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
                    mImageAdapter.notifyItemRemoved(index);
                    mImageAdapter.notifyItemRangeChanged(index, mImageList.size() + 1);
                }
            }

            // The adapter reports which media type the user picked for an empty grid; it becomes
            // the mode before the picker opens.
            @Override
            public void onAddImage(int mimeType) {
                mCurAddMimeType = mimeType;
                selectAlbumImage();
            }
        });

        mSendBtn = (Button) findViewById(R.id.send_btn);
        mSendBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
    }

    private int getPageVer() {
        // Concatenates the ids, the text and hashes of the image list and video info, then hashes
        // the whole string. Changing the text, the categories or the list almost always yields a
        // different number; a null field is rendered as "null".
        String str = mAssessId + mGovId + mCatIds + mContentEt.getText() + mImageList.hashCode() + mVideoFileInfo.hashCode();
        MyLog.d(TAG, "PATH VER:" + str);
        return str.hashCode();
    }

    private boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Needs both CAMERA and WRITE_EXTERNAL_STORAGE. When either is denied and the system advises a
     * rationale for storage, the user is pointed to settings; otherwise all three permissions are
     * requested and onRequestPermissionsResult calls this method again on success.
     */
    private void selectAlbumImage() {
        int rw_code = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int camera_code = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        if (camera_code == PackageManager.PERMISSION_DENIED || rw_code == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                MMAlert.showAlert(mContext, "请授权调用摄像头等权限，否则无法使用拍照功能", "温馨提示", "请往设置", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        mContext.startActivity(intent);
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });

            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST
                );
            }
        } else {
            Set<MimeType> imageMimeTypes;
            int mCurMaxCount;
            // Remaining slots: images allow 9 minus the current count, so 7 items leave 2; video
            // allows 1 minus the count, so an existing item leaves 0 after the clamp.
            if (mCurAddMimeType == 1) {
                imageMimeTypes = MimeType.of(MimeType.JPEG, MimeType.PNG,
                        MimeType.GIF, MimeType.BMP);
                mCurMaxCount = 9 - mImageList.size();
            } else {
                imageMimeTypes = MimeType.of(MimeType.AVI, MimeType.MP4, MimeType.MPEG);
                mCurMaxCount = 1 - mImageList.size();
            }
            if (mCurMaxCount < 0) mCurMaxCount = 0;

            // Capture saves through the FileProvider authority packageName + ".provider", the same
            // authority that handleImage maps to the public Pictures directory.
            Matisse.from(this)
                    .choose(imageMimeTypes)
                    .showSingleMediaType(true)
                    .theme(R.style.CustomMatisseTheme)
                    .countable(true)
                    .capture(true)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR)
                    .captureStrategy(
                            new CaptureStrategy(true, mContext.getPackageName() + ".provider"))
                    .maxSelectable(mCurMaxCount)
                    .thumbnailScale(0.85f)
                    .imageEngine(new MatisseGlideEngine())  // for glide
                    .forResult(REQUEST_ADD_IMAGE);
        }
    }

    /**
     * Toolbar menu items: the send item only shows a notice, and the home item asks before
     * finishing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.assess_send:
                MMAlert.showAlert(mContext, "您选择的是发布", "温馨提示");
                break;
            case android.R.id.home:
                MMAlert.showAlert(mContext, "确定要取消发布吗？", "温馨提示", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                // CAMERA is asked first and WRITE_EXTERNAL_STORAGE last; the picker needs both, else it asks again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
                    // Calling back in rechecks the permissions and then opens the picker.
                    selectAlbumImage();
                } else {
                    MMAlert.showAlert(mContext, "请授权调用摄像头等权限，否则无法使用拍照功能", "温馨提示", "请往设置", "暂不使用", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            mContext.startActivity(intent);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                return;
            }
        }
    }

    /**
     * Builds the bottom dialog for root categories and measures its layout with unspecified size,
     * so mDialogHeight holds the natural content height.
     */
    private void initBottomRootMenuDialog() {
        //使用dialog展示需要改变的内容

        mBottomRootMenuDialog = new Dialog(this, R.style.BottomMenuDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_bottom_data_menu_dialog, null);
        mRootCatRecyclerView = (RecyclerView) root.findViewById(R.id.list_rv);
        TextView titleTv = (TextView) root.findViewById(R.id.dialog_title_tv);
        titleTv.setText("请选择测评领域");

        //初始化dialog布局
        mBottomRootMenuDialog.setContentView(root);

        //获取dialog的height属性，为限制菜单最大高度作准备
        LinearLayout mContentView = root;
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mContentView.measure(w, h);
        mDialogHeight = mContentView.getMeasuredHeight();
    }

    /**
     * Pins the dialog to the bottom at full screen width and caps its height at the screen height
     * minus 100 px: content 2000 px tall on a 1920 px screen gets 1820 px.
     */
    private void setDataDialogHeight() {
        //获取Dialog的Window
        Window window = mBottomRootMenuDialog.getWindow();
        //设置Dilog从窗体底部弹出
        window.setGravity(Gravity.BOTTOM);
        //获得窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置窗口宽度为充满全屏
        lp.x = 0;
        lp.y = 0;
        int width = getResources().getDisplayMetrics().widthPixels;
        lp.width = width;
        //设置窗口高度，不超过屏幕高度减100
        int mMaxHeight = getResources().getDisplayMetrics().heightPixels - 100;
        lp.height = mDialogHeight <= mMaxHeight ? mDialogHeight : mMaxHeight;
        //设置窗口背景透明度
        lp.alpha = 9f;
        //将属性设置给窗体
        window.setAttributes(lp);
    }

    /**
     * Creates mRootCats and the adapter over it; the config observer fills the list later.
     */
    private void initRootCatRecyclerView() {
        mRootCats = new ArrayList<>();
        mRootCatRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRootCatRecyclerView.addItemDecoration(new SpaceItemDecoration(8));
        rootCarAdapter = new RootMenuAdapter(mRootCats);
        mRootCatRecyclerView.setAdapter(rootCarAdapter);
    }

    /**
     * Sends the gov id and the category ids; a new post without a draft sends catId as an empty
     * string. The answer arrives in resGovPartConfigObserver.
     */
    private void pratConfigRequest() {
        Map<String, Object> params = new HashMap<>();
        params.put("govId", mGovId);
        if (mCatIds != null) {
            params.put("catId", mCatIds);
        }

        viewModel.partConfigRequest(mContext, params);
    }

    /**
     * 分类适配器
     */
    public class RootMenuAdapter extends RecyclerView.Adapter<RootMenuAdapter.RootMenuViewHolder> {

        /**
         * The same list instance as mRootCats, not a copy.
         */
        private List<GovPartConfigModel.CategorysBean> mValues;

        private OnListListener mListener;

        public RootMenuAdapter(List<GovPartConfigModel.CategorysBean> items) {
            mValues = items;
        }

        public void setOnListListener(OnListListener listener) {
            mListener = listener;
        }

        @Override
        public RootMenuAdapter.RootMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RootMenuAdapter.RootMenuViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_bottom_menu_data_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final RootMenuAdapter.RootMenuViewHolder holder, final int position) {
            holder.nameTv.setText(mValues.get(position).getName());
            // Shows each root category's score followed by a fixed suffix.
            holder.valueTv.setText(mValues.get(position).getScore() + "分");

            // The click passes the item at the position bound here; mRootCats is only appended to,
            // so that position keeps pointing at the same item.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

            public RootMenuViewHolder(View view) {
                super(view);
                mView = view;
                icIv = (ImageView) view.findViewById(R.id.item_ic_iv);
                nameTv = (TextView) view.findViewById(R.id.item_name_tv);
                valueTv = (TextView) view.findViewById(R.id.item_value_tv);
            }
        }
    }

    //菜单列表接口
    public interface OnListListener {
        /**
         * Receives the root category tapped in the bottom dialog.
         */
        void onCategoryListInteraction(GovPartConfigModel.CategorysBean item);
    }

    /**
     * Eases the progress bar toward PROGRESS_VALUE on a background thread, sending
     * CHANGE_PROGRESSBAR messages to myHandler about every 50 ms.
     */
    class ProgressThread extends Thread {
        int progressValue = 0;//记录进度条数值
        /**
         * Captured at construction, so mUploadDialog must already be assigned when the thread is
         * created, as showDownloadDialog ensures.
         */
        private final AlertDialog mDialog = mUploadDialog;

        public ProgressThread() {
        }

        @Override
        public void run() {
            while (true) {
                // All three conditions must hold to leave here, so a dismissed dialog alone does
                // not stop the loop while a send is in flight or after it succeeded.
                if (!mDialog.isShowing() && !mIsPostRequest && PROGRESS_VALUE != 101) {
                    break;
                }
                Message msg = myHandler.obtainMessage();
                msg.what = CHANGE_PROGRESSBAR;
                SystemClock.sleep(50);//休眠

                // When behind the target the bar climbs one point per tick, about 20 points a
                // second. At or past the target it creeps with an extra 150 ms per point up to 11
                // and then waits without sending, so a stalled upload never shows more than 11 on
                // its own.
                if (PROGRESS_VALUE > progressValue) {
                    progressValue++;
                    if (progressValue > PROGRESS_VALUE) {
                        progressValue = PROGRESS_VALUE;
                    }
                } else if (progressValue < 100) {
                    if (progressValue > 10) {
                        continue;
                    }
                    SystemClock.sleep(150);
                    progressValue++;
                }

                msg.arg1 = progressValue;
                msg.arg2 = PROGRESS_VALUE;
                msg.obj = PROGRESS_MSG;
                // Past 90 the text switches to a fixed processing message whatever PROGRESS_MSG
                // says.
                if (progressValue > 90) {
                    msg.obj = "数据处理中……";
                }
                myHandler.sendMessage(msg);

                // 101 is the signal that the post request has answered. The loop ends after that
                // once the bar has reached 100, so the last message carries arg2 of 101. It also
                // ends early when the post stopped without success and the dialog is gone.
                if (PROGRESS_VALUE == 101 && progressValue >= 100) {
                    break;
                }
            }
        }
    }

    /**
     * Registered during video publish; it shows a warning when connectivity drops while the upload
     * runs.
     */
    public class NetchangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (!VideoManager.isNetworkAvailable(mContext)) {
                    String str = getResources().getString(R.string.tc_video_publisher_activity_network_connection_is_disconnected_video_upload_failed);
                    MMAlert.showAlert(mContext, str, "温馨提示");
                }
            }
        }
    }

    @Override
    public void onPublishProgress(long l, long l1) {
        // Maps the uploaded fraction into 10 to 90: 50 of 100 bytes gives 10 + 50 × 0.8 = 50. The
        // target only rises, so a lower report cannot pull it back.
        int value = (int) (10 + ((l * 100 / (1.0f * l1)) * 0.8));
        if (value > PROGRESS_VALUE) PROGRESS_VALUE = value;
        Log.d(TAG, "onPublishProgress:" + PROGRESS_VALUE);
    }

    @Override
    public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {

        Log.d(TAG, "onPublishComplete:" + result.retCode);

        // retCode 0 means the file is uploaded: its id, URL and cover URL replace the local
        // values, the video is registered with the server's album, and only then is the post sent.
        // Each failure below clears mIsPostRequest and cancels the dialog, which lets
        // ProgressThread exit.
        if (result.retCode == 0) {
            //上传成功，调后台接口，完成消息发布操作
            mVideoId = result.videoId;
            mVideoFileInfo.setFilePath(result.videoURL);
            mVideoFileInfo.setThumbPath(result.coverURL);
            mVideoFileInfo.setFileId(result.videoId);
            addAlbumVideo(new ResponseJsonCallback() {
                @Override
                public void onSuccess(JSONObject rspObject) {
                    try {
                        JSONObject dataObj = rspObject.getJSONObject("data");

                        MyLog.d(TAG, "视频已添加到相册系统：" + dataObj.getString("id"));

                        assessPostRequest();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mIsPostRequest = false;
                        mUploadDialog.cancel();
                    }
                }

                @Override
                public void onError(VolleyError error, ResponseError respError) {
                    MyLog.e(TAG, "视频已添加到相册出错");
                    MMAlert.showAlert(mContext, "视频已添加到相册系统时出错！建议再试一次。", "温馨提示");
                    mIsPostRequest = false;
                    mUploadDialog.cancel();
                }
            });
        } else {
            String str = result.descMsg;
            // Connection and host lookup errors in the message are shown as the localised
            // network-failure string; other messages are shown as given.
            if (result.descMsg.contains("java.net.UnknownHostException") || result.descMsg.contains("java.net.ConnectException")) {
                str = getResources().getString(R.string.tc_video_publisher_activity_network_connection_is_disconnected_video_upload_failed);
            }
            MMAlert.showAlert(mContext, str, "温馨提示");
            Log.e(TAG, result.descMsg);
            mIsPostRequest = false;
            mUploadDialog.cancel();
        }

    }

    /**
     * Sends the uploaded file id, URL, cover URL, file name and the post text (mContents, set by
     * attemptPost) to the album endpoint; the same URL string is passed as both of the first two
     * string arguments.
     */
    private void addAlbumVideo(ResponseJsonCallback callback) {
        String httpUrl = mServer + "/api/video/add-album-video";
        Map<String, Object> params = new HashMap<>();

        params.put("fileId", mVideoFileInfo.getFileId());
        params.put("fileUrl", mVideoFileInfo.getFilePath());
        params.put("coverUrl", mVideoFileInfo.getThumbPath());
        params.put("title", mVideoFileInfo.getFileName());
        params.put("desc", mContents);

        NetworkService.httpPostJsonObjectRequest(mContext, httpUrl, httpUrl, params, callback);
    }

    /**
     * Turns a picked Uri into a file path for reading EXIF. Media document Uris are looked up by
     * the part after ":" (document id "image:42" gives selection "_id=42"); download documents use
     * the whole id as a row id under public_downloads; this app's own provider Uris map into the
     * public Pictures directory; other content Uris read the DATA column. Any other scheme on
     * KitKat and later gives null.
     */
    private String handleImage(Uri uri) {
        String imagePath = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 如果是document类型的Uri，则通过document id处理

            if (DocumentsContract.isDocumentUri(mContext, uri)) {

                String docId = DocumentsContract.getDocumentId(uri);

                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {

                    String id = docId.split(":")[1]; // 解析出数字格式的id

                    String selection = MediaStore.Images.Media._ID + "=" + id;

                    imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);

                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {

                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));

                    imagePath = getImagePath(contentUri, null);

                }

            } else if ("content".equals(uri.getScheme())) {

                if ((mContext.getPackageName() + ".provider").equals(uri.getAuthority())) {

                    imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + uri.getEncodedPath();

                } else {

                    // 如果是content类型的Uri，则使用普通方式处理

                    imagePath = getImagePath(uri, null);

                }
            }
        } else {

            // 如果是content类型的Uri，则使用普通方式处理

            imagePath = getImagePath(uri, null);

        }

        return imagePath;

    }

    /**
     * Returns the DATA column of the first matching row, or null when the query gives no cursor or
     * no rows; the cursor is closed either way.
     */
    private String getImagePath(Uri uri, String selection) {

        String path = null;

        // 通过Uri和selection来获取真实的图片路径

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
        File file = new File(imagePath);
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into app-specific external storage when it is
     * mounted, otherwise internal storage, replacing any file of the same name. Returns the
     * absolute path, or null when writing throws IOException.
     */
    public static String bitmapToFile(Bitmap bitmap, String fileName) {
        String rootAddr = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                MyApplication.getInstance().getExternalFilesDir(null).getAbsolutePath() :
                MyApplication.getInstance().getFilesDir().getAbsolutePath();

        File file = new File(rootAddr, fileName);
        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            // 格式为 JPEG
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            return null;
        }

        return file.getAbsolutePath();
    }

    /**
     * Static with a weak reference so queued progress messages do not keep a finished activity
     * alive.
     */
    static class MyHandler extends Handler {
        public final WeakReference<MyGovAssessPostActivity> mActivity;
        public MyHandler(MyGovAssessPostActivity activity){
            this.mActivity=new WeakReference<MyGovAssessPostActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            MyGovAssessPostActivity activity=mActivity.get();
            switch (msg.what) {
                case CHANGE_PROGRESSBAR:
                    activity.mProgressBar.setProgress(msg.arg1);
                    activity.mProgressBarMsgTv.setText("" + msg.obj);
                    // Completion removes the draft, since it has now been posted, and then either
                    // opens the list screen for fast posts or returns RESULT_OK.
                    if (msg.arg2 >= 101 && msg.arg1 >= 100) {
                        SharedPreferences.Editor editor = activity.mBasePreferences.edit();
                        editor.remove("AssessPostDraft");
                        editor.commit();

                        MyLog.d(TAG, "开始跳转到列表页：PROGRESS_VALUE:" + msg.arg2 + ",arg1:" + msg.arg1);
                        if (activity.mFast) {
                            Intent intent = new Intent(activity.mContext, MyGovAssessListActivity.class);
                            intent.putExtra("govId", activity.mGovId);
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            activity.setResult(RESULT_OK);
                            activity.finish();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Main-thread handler used to run the publish setup.
     */
    private Handler mHandler = new Handler();
    /**
     * Created on the first publish and reused for later attempts.
     */
    private TXUGCPublish mVideoPublish = null;
    /**
     * Upload signature fetched by videoSignatureRequest and handed to the publish parameters.
     */
    private String mCosSignature;
    private NetchangeReceiver mNetchangeReceiver = null;


    /**
     * Shows a progress dialog that ignores outside touches and starts a ProgressThread for it. The
     * back key can still cancel the dialog, but the thread keeps running while mIsPostRequest is
     * true.
     */
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
        builder.setCancelable(true);
        builder.setTitle(null);

        LayoutInflater inflater = LayoutInflater.from(this);
        View updateLayout = inflater.inflate(R.layout.post_info_progress, null, false);
        mProgressBar = (ProgressBar) updateLayout.findViewById(R.id.update_progress);
        mProgressBarMsgTv = (TextView) updateLayout.findViewById(R.id.msg_tv);

        final AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setTitle(null);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.setContentView(updateLayout);

        // Assigned before the thread below is built, since ProgressThread copies mUploadDialog
        // into its own field.
        mUploadDialog = dialog;

        //创建一个新的进度条线程
        new ProgressThread().start();
    }

    /**
     * Video branch of a send: fetch a signature first, then publish.
     */
    private void StartUploadVideo() {
        PROGRESS_MSG = "视频上传准备中……";
        videoSignatureRequest();
    }

    /**
     * On success stores data.signature and starts the publish; a missing key or a request error
     * ends the send and cancels the dialog, showing the server message when there is one.
     */
    private void videoSignatureRequest() {
        HashMap<String, Object> params = new HashMap();
        VideoManager.getInstance().getVideoUploadSignature(mContext, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject rspObject) {
                try {
                    JSONObject infos = rspObject.getJSONObject("data");
                    mCosSignature = infos.getString("signature");

                    PROGRESS_MSG = "视频上传中……";
                    startVideoPublish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mIsPostRequest = false;
                    mUploadDialog.cancel();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError respError) {
                if (respError != null) {
                    MMAlert.showAlert(mContext, respError.getMsg(), "温馨提示");
                }
                mIsPostRequest = false;
                mUploadDialog.cancel();
            }
        });
    }

    /**
     * Builds the publish parameters from the signature and the local video and cover paths with
     * this activity as listener, then registers the connectivity receiver on the application
     * context, where onDestroy unregisters it.
     */
    private void startVideoPublish() {
        //进行视频上传
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mVideoPublish == null) {
                    mVideoPublish = new TXUGCPublish(mContext.getApplicationContext(), mUser.getUserId());
                }
                mVideoPublish.setListener(MyGovAssessPostActivity.this);
                //设置视频发布上传等相关设置接口。
                TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
                param.signature = mCosSignature;
                //上传的视频文件地址
                param.videoPath = mVideoFileInfo.getFilePath();
                //传入视频封面
                param.coverPath = mVideoFileInfo.getThumbPath();;
                mVideoPublish.publishVideo(param);

                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

                if (mNetchangeReceiver == null) {
                    mNetchangeReceiver = new NetchangeReceiver();
                }
                mContext.getApplicationContext().registerReceiver(mNetchangeReceiver, filter);
            }
        });
    }

    /**
     * Uploads every local image of mImageList in one multipart request and collects the returned
     * URLs in mImageUrls; http entries are kept as existing URLs. The constructor clears
     * mImageUrls so a retry starts fresh.
     */
    public class BatchUploadImagesTask extends AsyncTask<Void, Integer, Boolean> {
        int current = 0;

        BatchUploadImagesTask(ArrayList<Uri> images) {
            mImageUrls = "";
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            current++;
            String httpUrl = mServer + "/api/media/upload-multiple-image";
            final Map<String, Object> urlParams = new HashMap<>();
            urlParams.put("param-token", System.currentTimeMillis());

            int count = mImageList.size();
            final List<byte[]> imageBytes = new ArrayList<>();
            final List<ImageProfileModel> profiles = new ArrayList<>();

            // Per-image progress runs from 10 to 40: with 3 images the target becomes 20, 30 and
            // 40 after each one.
            if (count > 0) PROGRESS_MSG = "图片处理中……(1/" + count + ")";

            ExifInterface exifInterface;
            for (int i = 0; i < count; i++) {
                Uri uri = mImageList.get(i);
                String imageUri = uri.toString();
                //网络图片，传已有imageUrl
                if (imageUri.indexOf("http") == 0) {
                    // Already uploaded images are reused by URL after ImageUtils adjusts it; they
                    // are not sent again.
                    mImageUrls += "," + ImageUtils.changeImageSizeUrl(imageUri, 0, true);
                } else {
                    ImageProfileModel profile = new ImageProfileModel();
                    String imagePath = handleImage(uri);
                    // A Uri that resolves to no path fails the whole batch.
                    if (imagePath == null) {
                        return false;
                    }
                    File imageFile = new File(imagePath);
                    // Only the file name part of the path goes into the profile.
                    File tempFile = new File(imageFile.getName());
                    String fileName = tempFile.getName();
                    try {
                        Bitmap imageCompress = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        byte[] bitmapByte = ImageUtils.sizeCompress(imageCompress, 2048, 256 * 1024);
                        //取图片MD5值
                        String fileFeature = FileUtils.bytesToMD5(bitmapByte);
                        long photoTime = 0;
                        // For paths under external_files/Pictures/ the current time is used as the
                        // photo time; other images use the EXIF DATETIME parsed with the pattern
                        // "yyyy:MM:dd HH:mm:ss", and keep 0 when the tag is missing or the file
                        // cannot be read.
                        if (imagePath.indexOf("external_files/Pictures/") > -1) {
                            //来源于摄像头拍照
                            photoTime = Calendar.getInstance().getTimeInMillis();
                        } else {
                            try {
                                //取图片拍照时间，文件修改时间非拍照时间
                                exifInterface = new ExifInterface(imagePath);
                                String dt = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                                if (dt != null) {
                                    photoTime = TimeUtils.stringToLong(dt, "yyyy:MM:dd HH:mm:ss");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        profile.setFeature(fileFeature);
                        profile.setName(fileName);
                        profile.setPhotoTime(photoTime);
                        profiles.add(profile);

                        imageBytes.add(bitmapByte);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                // onProgressUpdate is called directly here, not through publishProgress, so it
                // runs on this worker thread and only sets the shared progress fields.
                onProgressUpdate(1, count, i, (int) (((i + 1) / (float) count * 100.0f * 0.3f) + 10));
            }
            final boolean[] result = new boolean[1];
            // One request carries every compressed image, with a profile list in the same order.
            if (imageBytes.size() > 0) {
                try {
                    urlParams.put("profile", JsonUtils.objectToJson(profiles));
                    UploadFileUtils.multipleUploadImage(httpUrl, urlParams, imageBytes,
                            new UploadFileUtils.MultipleImageUploadListener() {
                                @Override
                                public void onUploadProgress(int process) {
                                    PROGRESS_MSG = "图片上传中……";
                                    // Upload progress maps 0–100 to 20–70; ProgressThread does not
                                    // move the bar down, so values below the current bar only hold
                                    // it in place.
                                    PROGRESS_VALUE = (int) ((40 + process) * 0.5);
                                }

                                @Override
                                public void onUploadComplete(ImageUploadModels.MultipleImageRes imagesUploadBean) {
                                    // A non-zero code keeps the server message for onPostExecute;
                                    // otherwise every returned URL is appended in the order given.
                                    PROGRESS_VALUE = 100;
                                    if (imagesUploadBean.getCode() != 0) {
                                        mUpImgFailureMsg = imagesUploadBean.getMsg();
                                        result[0] = false;
                                    } else {
                                        for (ImageUploadModels.ImageRes imageRespModel : imagesUploadBean.getData()) {
                                            mImageUrls += "," + imageRespModel.getUrl();
                                        }
                                        result[0] = true;
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mImageUrls.indexOf(",") == 0) {
                    mImageUrls = mImageUrls.substring(1);
                }
                // result[0] stays false unless onUploadComplete set it to true by the time
                // multipleUploadImage returned, so an exception or a missing callback counts as
                // failure.
                return result[0];
            } else {
                // Only remote URLs are present, so nothing is uploaded and the bar target goes
                // straight to 100.
                PROGRESS_VALUE = 100;
                if (mImageUrls.indexOf(",") == 0) mImageUrls = mImageUrls.substring(1);
                return true;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.d("updateThread", "id:" + Thread.currentThread().getId() + " name:" + Thread.currentThread().getName() + "values:" + values[0]);
            if (values[0] == 1) {
                PROGRESS_VALUE = values[3];
                PROGRESS_MSG = "图片压缩中……(" + (values[2] + 1) + "/" + values[1] + ")";
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the main thread: success continues to the post, failure ends the send and
            // shows the server message or a generic one.
            if (success) {
                assessPostRequest();
            } else {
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
     * Uploads local images one request each, with a progress step of 1/(count+1): 3 images give
     * targets of 25, 50 and 75. URLs are collected into mImageUrls the same way as in the batch
     * task.
     */
    public class LoopUploadImagesTask extends AsyncTask<Void, Integer, Boolean> {
        int current = 0;
        private final ArrayList<Uri> mImages;

        LoopUploadImagesTask(ArrayList<Uri> images) {
            this.mImages = images;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            current++;
            String httpUrl = mServer + "/api/media/upload-image";
            final Map<String, Object> urlParams = new HashMap<>();
            urlParams.put("param-token", System.currentTimeMillis());
            try {
                int count = mImageList.size();
                final float step = 1.0f / (count + 1);
                for (int i = 0; i < count; i++) {
                    Uri uri = mImageList.get(i);
                    String imageUri = uri.toString();
                    if (imageUri.indexOf("http") == 0) {
                        //网络图片，传已有imageUrl
                        mImageUrls += "," + ImageUtils.changeImageSizeUrl(imageUri, 0, true);
                    } else {
                        String imagePath = handleImage(uri);
                        File imageFile = new File(imagePath);
                        File tempFile = new File(imageFile.getName());
                        String fileName = tempFile.getName();

                        // urlParams is shared across iterations, so each image's name, feature and
                        // photo entries overwrite those of the previous image.
                        urlParams.put("name", fileName);
                        try {
                            Bitmap imageCompress = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            byte[] bitmapByte = ImageUtils.sizeCompress(imageCompress, 128 * 1024);
                            //取图片MD5值
                            String fileFeature = FileUtils.bytesToMD5(bitmapByte);
                            urlParams.put("feature", fileFeature);
                            //取图片拍照时间，文件修改时间非拍照时间
                            ExifInterface exifInterface = new ExifInterface(imagePath);
                            String dt = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                            if (dt != null) {
                                JSONObject objProfile = new JSONObject();
                                objProfile.put("dateTime", dt);
                                urlParams.put("profile", objProfile);
                                urlParams.put("photoTime", dt);
                            }

                            publishProgress(current);
                            final String upResult = UploadFileUtils.uploadImage(httpUrl, urlParams, bitmapByte);
                            // A null response or a non-zero code stops at that image; URLs
                            // gathered so far stay in mImageUrls.
                            if (upResult == null) {
                                return false;
                            }
                            JSONObject upObj = new JSONObject(upResult);
                            if (upObj.getInt("code") != 0) {
                                mUpImgFailureMsg = upObj.getString("msg");
                                return false;
                            }
                            ImageRespModel imageRespModel = (ImageRespModel) JsonUtils.jsonToBean(new JSONObject(upResult).getString("data"), ImageRespModel.class);

                            mImageUrls += "," + imageRespModel.getUrl();

                            MyLog.d(TAG, "upResult:" + upResult);
                            PROGRESS_VALUE = (int) (step * (i + 1) * 100);
                            MyLog.d(TAG, "进度条刻度：" + PROGRESS_VALUE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                }
                if (mImageUrls.indexOf(",") == 0) {
                    mImageUrls = mImageUrls.substring(1);
                }
                return true;
            } catch (Exception e) {
                Log.e(TAG, e.getStackTrace().toString());
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.d("updateThread", "id:" + Thread.currentThread().getId() + " name:" + Thread.currentThread().getName());
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                assessPostRequest();
            } else {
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
     * Entry point of the send button. It refuses while a send runs or when no sub-category is set,
     * then raises the flag, shows the progress dialog and picks a branch: local images upload
     * first; a video with a local path uploads first; a video known only by its server id, as in
     * edit mode, and posts without media go straight to assessPostRequest with the bar target at
     * 99.
     */
    public void attemptPost() {
        if (mIsPostRequest) return;

        mContents = mContentEt.getText().toString();
        if (mCatIds == null || mCatIds.length() == 0) {
            MMAlert.showAlert(mContext, "测评分类必需选择", "温馨提示");
            return;
        }
        mIsPostRequest = true;
        showDownloadDialog();
        if (mCurAddMimeType == 1 && mImageList.size() > 0) {
            new BatchUploadImagesTask(mImageList).execute();
        } else if (mCurAddMimeType == 2) {
            if (mVideoFileInfo.getFilePath() != null) {
                StartUploadVideo();
            } else {
                PROGRESS_MSG = "数据处理中……";
                PROGRESS_VALUE = 99;
                assessPostRequest();
            }
        } else {
            mImageUrls = "";
            PROGRESS_MSG = "数据处理中……";
            PROGRESS_VALUE = 99;
            assessPostRequest();
        }
    }

    /**
     * Builds the post: id only when editing, imageUrls only in image mode, videoId only in video
     * mode with an id, plus the two checkbox states read at send time. The answer arrives in
     * resAssessPostResultObserver.
     */
    private void assessPostRequest() {
        String httpUrl = mServer + "/api/my/gov/assess-post";
        Map<String, Object> params = new HashMap<>();
        if (mAssessId != null) {
            params.put("id", mAssessId);
        }

        params.put("govId", mGovId);
        params.put("catId", mCatIds);
        params.put("contents", mContents);
        if (mCurAddMimeType == 1) {
            params.put("imageUrls", mImageUrls);
        } else if (mCurAddMimeType == 2 && mVideoId != null) {
            params.put("videoId", mVideoId);
        }

        params.put("markNews", mMarkNewsCb.isChecked());
        params.put("syncWeMedia", mSyncWeMediaCb.isChecked());

        viewModel.assessPostRequest(mContext, params);
    }

    /**
     * On success sets the target to 101 and clears the flag; ProgressThread then runs the bar to
     * 100 and MyHandler closes the screen. On failure the flag is cleared and the dialog
     * cancelled, which ends the thread.
     */
    private Observer<Boolean> resAssessPostResultObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean success) {
            if (success) {
                LoadingDialog.close();

                PROGRESS_VALUE = 101;
                mIsPostRequest = false;
                MyLog.d(TAG, "任务全部处理完毕：" + PROGRESS_VALUE);
            } else {
                mIsPostRequest = false;
                if (mUploadDialog != null) mUploadDialog.cancel();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the hardware back key to the back button, so the draft prompt appears for both;
        // the down event is not passed on to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            mBackBtn.performClick();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
