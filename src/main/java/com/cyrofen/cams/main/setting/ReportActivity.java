/*
 * Runs a screen where the user writes a report about a topic, attaches up to nine images, reorders
 * them by dragging, and sends it. The send button calls attemptPost, which shows a progress
 * dialog, starts a ProgressThread and runs an UploadImageTask. The task uploads each image in list
 * order and gathers the returned URLs, then mediaPostRequest posts the text and the URLs. The
 * bar's real progress lives in the static PROGRESS_VALUE, which the task and the request write and
 * the thread reads. MyHandler moves the bar on the main thread and shows the success alert once
 * the shown and real values both reach 100. The mIsPostRequest and mProgressThread fields let only
 * one attempt run at a time and stop the thread after a failure.
 */
package com.cyrofen.cams.main.setting;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.R;
import com.cyrofen.cams.adapter.AddImageAdapter;
import com.cyrofen.cams.extended.OnRecyclerItemClickListener;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.FileUtils;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.MatisseImageEngine;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.main.common.PhotoViewActivity;
import com.cyrofen.cams.model.ImageRespModel;
import com.cyrofen.cams.network.NetworkService;
import com.cyrofen.cams.network.UploadFileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报活动
 */
public class ReportActivity extends BaseActivity {
    /**
     * Used as the log tag and also as the name of the SharedPreferences file opened in onCreate.
     */
    private String TAG = "ReportActivity";

    private static final int CODE_CAMERA_OK_REQUEST = 1;

    /**
     * Message code that ProgressThread sends and MyHandler checks. It has the same value as
     * GRANTED_PERMISSIONS_REQUEST, but the two travel on different channels (handler messages and
     * permission results), so they never meet.
     */
    private static final int CHANGE_PROGRESSBAR = 20;

    private static final int GO_PICTURE_VIEWER_REQUEST = 1002;

    private static final int GO_SELECT_LOCATION_REQUEST = 101;

    /**
     * Request code for the Matisse picker, matched in onActivityResult to take the chosen images.
     */
    private static final int REQUEST_ADD_IMAGE = 2;

    // 对权限的申请的响应码
    private static final int GRANTED_PERMISSIONS_REQUEST = 20;

    private static final int LOCATION_PERMISSIONS_REQUEST = 30;

    // 进度条的值
    private static int PROGRESS_VALUE;

    private Context mContext;

    SharedPreferences mPreferences;

    /**
     * This and the next two fields come from the launching intent and are sent with the report in
     * mediaPostRequest. topicType defaults to 0 when the extra is missing.
     */
    private int mTopicType;

    private String mTopicId;

    private String mUserId;

    private AddImageAdapter mImageAdapter;

    /**
     * Images picked for the report, in the order they are shown and uploaded. The drag callback,
     * the delete and show handlers, the picker result and the upload task all read or change this
     * list. The code treats adapter position mImageList.size() as a cell past the last image, not
     * as an image.
     */
    private ArrayList<Uri> mImageList;

    private EditText mContentsEt;

    /**
     * Report text, read from the EditText when sending or restored from the saved state before the
     * layout is built.
     */
    private String mContents;

    private ProgressBar mUploadProgress;

    private AlertDialog mUploadDialog;

    private TextView mTitleTv;

    private Button mSendBtn;

    // 是否正在提交
    private boolean mIsPostRequest;

    private ImageLoader mImageLoader;

    // 更新进度条的Handler
    private MyHandler myHandler = new MyHandler(this);

    private RecyclerView mRecyclerView;

    private GridLayoutManager mManager;

    private ItemTouchHelper mItemTouchHelper;

    /**
     * Comma-joined URLs returned by the image uploads, sent as imageUrls. attemptPost resets it to
     * empty before each attempt.
     */
    private String mImageUrls = "";

    /**
     * The progress thread of the current attempt. ProgressThread keeps looping only while this
     * field still points to it, so clearing or replacing the field ends the old loop.
     */
    private ProgressThread mProgressThread;

    /**
     * Server message from a failed image upload, shown by onPostExecute. Nothing resets it, so it
     * keeps its value across attempts.
     */
    private String mUpImgFailureMsg;

    /**
     * The "msg" text from a successful report response, shown as the body of the success alert.
     */
    private String successMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_post);

        mContext = this;
        Intent intent = getIntent();
        mTopicType = intent.getIntExtra("topicType", 0);
        mTopicId = intent.getStringExtra("topicId");
        mUserId = intent.getStringExtra("userId");

        mPreferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        mImageLoader = ImageLoader.getInstance();
        mImageList = new ArrayList<>();

        // The saved list replaces the new empty one. This must happen before initLayout, because
        // the adapter is built on mImageList there.
        if (savedInstanceState != null) {
            mImageList = (ArrayList<Uri>)savedInstanceState.getSerializable("images");
            mContents = savedInstanceState.getString("contents");
            MyLog.d(TAG, mImageList.size() + "");
        }

        initLayout();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets a toolbar with a custom centred title layout and an up button, fills in any restored
     * text, and builds a three-column image grid whose adapter is given mImageList.
     */
    private void initLayout() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);
        toolbar.setSubtitle(null);
        setSupportActionBar(toolbar);

        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_common_actionbar, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        layoutParams.setMargins(0, 0, 0, 0);
        actionBarLayout.setLayoutParams(layoutParams);
        toolbar.addView(actionBarLayout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSendBtn = (Button) findViewById(R.id.send_btn);
        mSendBtn.setEnabled(true);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText("举报不良");

        mContentsEt = (EditText) findViewById(R.id.content_ev);
        if (mContents != null && mContents.length() > 0) {
            mContentsEt.setText(mContents);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.list_rv);
        // Three cells per row. The drag callback checks for this GridLayoutManager to allow drags
        // in four directions.
        mManager = new GridLayoutManager(mContext , 3);
        mRecyclerView.setLayoutManager(mManager);
        mImageAdapter = new AddImageAdapter(mImageList);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(4));
        mRecyclerView.setAdapter(mImageAdapter);
    }

    /**
     * Wires touch handling on the grid, drag reordering, the adapter's add, show and delete
     * callbacks, and the send button.
     */
    public void initEvent() {
        mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // A tap on the cell past the last image does nothing here; the add action comes
                // through the adapter's onAddImage instead.
                if (vh.getAdapterPosition() == mImageList.size()) {
                    return;
                }
            }


            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // Long press starts the drag by hand, because isLongPressDragEnabled returns
                // false. This way the cell past the images can never be picked up.
                if (vh.getAdapterPosition() != mImageList.size()) {
                    mItemTouchHelper.startDrag(vh);
                    //获取系统震动服务
                    Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                }
            }
        });

        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                final int dragFlags;
                // In a grid an image can move in all four directions; with any other layout
                // manager it moves only up and down. The swipe flags are 0, so onSwiped is never
                // triggered.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
                } else {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                }
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Dropping onto the cell past the last image is refused, so that cell stays at the
                // end.
                if (toPosition == mImageList.size()) {
                    return false;
                }
                // Swapping neighbours one step at a time shifts every item in between by one
                // place. For example, moving from 0 to 2 in [A,B,C] swaps (0,1) to give [B,A,C],
                // then (1,2) to give [B,C,A].
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(mImageList, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(mImageList, i, i - 1);
                    }
                }
                // Tells the adapter about the move only after the list has been reordered, so the
                // data and the views agree.
                mImageAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            }

            @Override
            public void onSelectedChanged (RecyclerView.ViewHolder viewHolder, int actionState) {
                // Greys the lifted cell while it is being dragged; clearView sets the background
                // back to 0, which is transparent.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setBackgroundColor(0);
                Log.d(TAG, "手指松开的时重新排序");
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations (false);
                mImageAdapter.notifyItemRangeChanged(0,mImageList.size());
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }
        });

        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        mImageAdapter.setOnListListener(new AddImageAdapter.OnItemClickListener() {
            @Override
            public void onDeleteImage(int position) {
                // Removes the image and then rebinds the cells from the removed position onwards,
                // so the cells after it pick up their new positions. The count passed is the new
                // size plus one.
                mImageList.remove(position);
                mImageAdapter.notifyItemRemoved(position);
                mImageAdapter.notifyItemRangeChanged(position, mImageList.size() + 1);
            }

            @Override
            public void onShowImage(View view,int position) {
                // Passes PhotoViewActivity the image URIs as strings, the tapped index, the tapped
                // cell's size, and the on-screen x and y of each laid-out cell's first child.
                ArrayList<String> urls = new ArrayList<>();
                for (int i = 0;i < mImageList.size();i++) {
                    urls.add(mImageList.get(i).toString());
                }
                Intent intent = new Intent(mContext, PhotoViewActivity.class);
                int location[] = new int[2];
                view.getLocationOnScreen(location);
                intent.putExtra("height",view.getHeight());
                intent.putExtra("width",view.getWidth());
                intent.putExtra("index", position);
                intent.putStringArrayListExtra("uris", urls);

                List<Integer> listX = new ArrayList();
                List<Integer> listY = new ArrayList();
                for (int i = 0;i < mImageList.size();i++) {
                    // Only cells whose first child is an ImageView add coordinates, so xs and ys
                    // can hold fewer entries than uris.
                    View v = mManager.findViewByPosition(i);
                    // A cell scrolled out of the list has no view and is skipped.
                    View iv = v == null ? null : ((ViewGroup) v).getChildAt(0);
                    if(iv instanceof ImageView){
                        int[] location1 = new int[2];
                        iv.getLocationOnScreen(location1);
                        listX.add(location1[0]);
                        listY.add(location1[1]);
                    }
                }
                intent.putIntegerArrayListExtra("xs", (ArrayList<Integer>) listX);
                intent.putIntegerArrayListExtra("ys", (ArrayList<Integer>) listY);

                startActivity(intent);
                // Turns off the default window transition when opening the viewer.
                overridePendingTransition(0,0);
            }

            @Override
            public void onAddImage(int position) {
                // Goes through addImage, which checks permissions before it opens the picker.
                ReportActivity.this.addImage();
            }
        });

        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入上传图片调用的门户
                attemptPost();
            }

        });
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate() if the process is killed and restarted.
        outState.putSerializable("images", mImageList);
        // Saved under "contents" and read back into mContents in onCreate, which puts it back into
        // the EditText.
        outState.putString("contents", mContentsEt.getText().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Appends the picked images after the existing ones. The picker's maxSelectable keeps the
        // total at nine or fewer.
        if (requestCode == REQUEST_ADD_IMAGE && resultCode == RESULT_OK) {
            List<Uri> mSelected = Matisse.obtainResult(data);
            mImageList.addAll(mSelected);
            mImageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == GRANTED_PERMISSIONS_REQUEST) {
            //判断是否有允许的权限，如果有则开启Camera intent；
            // CAMERA is asked first and WRITE_EXTERNAL_STORAGE last; the picker needs both, else it asks again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
                //需要跳转到系统的拍照界面
                addImage();
            } else {
                // When permission is refused, offers to open the system settings or to close the
                // alert; nothing else is done.
                MMAlert.showAlert(mContext, "请授权调用摄像头等权限，否则无法使用拍照功能", "温馨提示", "请往设置",
                        "暂不使用",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                mContext.startActivity(intent);
                                dialog.dismiss();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up button asks the user to confirm leaving. Only the confirm button finishes the
        // activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                MMAlert.showAlert(mContext, "确定要取消本次编辑吗？", "温馨提示", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True on API level 21 and above.
     */
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 处理对摄像头权限的申请
     */
    private boolean checkCameraPermissions() {
        // Returns true only when both CAMERA and WRITE_EXTERNAL_STORAGE are granted. Otherwise it
        // returns false, after either showing a rationale alert that points to settings or
        // requesting CAMERA, READ and WRITE storage. A request's answer arrives in
        // onRequestPermissionsResult, which calls addImage again.
        int cameraPermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        int saveImagePermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if ((cameraPermission != PackageManager.PERMISSION_GRANTED) || (saveImagePermission != PackageManager.PERMISSION_GRANTED)) {
            // Only the storage permission decides whether the rationale alert is shown instead of
            // a new request.
            boolean isMicroRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (isMicroRequest) {
                MMAlert.showAlert(mContext, "请授权调用摄像头等权限，否则无法使用拍照功能", "温馨提示", "请往设置",
                        "取消",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                mContext.startActivity(intent);
                                dialog.dismiss();
                            }
                        },
                        new DialogInterface.OnClickListener() {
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
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        GRANTED_PERMISSIONS_REQUEST);
            }
            return false;
        } else {
                return true;
        }
    }

    /**
     * 添加图片，调用Matisse
     */
    private void addImage() {
        if (checkCameraPermissions()) {
            // Opens the picker for JPEG, PNG and GIF with camera capture. Captured photos go
            // through the package name plus ".provider" authority, which handleImage maps to the
            // public Pictures folder. maxSelectable is nine minus the images already chosen, so
            // with 4 images up to 5 more can be picked.
            Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
                .theme(R.style.CustomMatisseTheme)
                .countable(true)// true:选中后显示数字;false:选中后显示对号
                .capture(true)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR)
                .captureStrategy(new CaptureStrategy(true, mContext.getPackageName() + ".provider"))
                .maxSelectable(9 - mImageList.size())// 最大选择数量为9
                .thumbnailScale(0.85f)// 缩放比例
                .imageEngine(new MatisseImageEngine())
                .forResult(REQUEST_ADD_IMAGE);
        }
    }

    /**
     * 内容以及图片上传检测
     * 评论处理的方法
     */
    public void attemptPost() {
        // While an attempt is running, further taps on send are ignored.
        if (mIsPostRequest) {
            return;
        }
        mContents = mContentsEt.getText().toString();
        // Empty text only shows an alert, and nothing is sent.
        if (mContents == null || (mContents.length() == 0)) {
            MMAlert.showAlert(mContext, "请填写此该你的心得", "温馨提示");
        } else {
            mIsPostRequest = true;
            // PROGRESS_VALUE is static and shared, so it is reset before the progress thread
            // starts reading it. The URLs of an earlier, failed attempt are dropped.
            PROGRESS_VALUE = 0;
            mImageUrls = "";
            // The dialog is built before the task starts, so mUploadDialog exists when the task or
            // the request ends and closes it.
            showDownloadDialog();
            // 开始上传图片
            new UploadImageTask(mImageList).execute();
        }
    }

    /**
     * 属性图片上传的进度条
     */
    private void showDownloadDialog() {

        // Builds the upload dialog. The back key can close it, but a touch outside cannot.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(true);
        builder.setTitle(R.string.soft_updating);
        View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null, false);
        mUploadProgress = (ProgressBar) v.findViewById(R.id.update_progress);

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(true);
        alertDialog.setTitle(null);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        alertDialog.show();
        // The progress layout is set as the content only after show(). mUploadProgress points into
        // this view, and MyHandler updates it.
        alertDialog.setContentView(v);
        mUploadDialog = alertDialog;

        //启动进度小窗口
        mProgressThread = new ProgressThread();
        // The new thread is stored in mProgressThread before it starts, so the loop of any older
        // thread ends.
        mProgressThread.start();

    }

    /**
     * 处理图片地址
     */
    private String handleImage(Uri uri) {
        // Turns an image Uri into a file path. A null result makes the upload task fail. On KitKat
        // and above, a Uri that is neither a document nor a content Uri stays null.
        String imagePath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (DocumentsContract.isDocumentUri(mContext, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // The document id has the form type:id, and the part after the colon is the
                    // media row id. For example, "image:42" gives the selection "_id=42".
                    String id = docId.split(":")[1];
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // For the downloads provider, the whole document id is parsed as a number and
                    // appended to the public downloads Uri.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    imagePath = getImagePath(contentUri, null);
                }
            } else if ("content".equals(uri.getScheme())) {

                // 如果是content类型的Uri
                String apkFileName = mContext.getPackageName() + ".provider";
                // Photos from this app's own provider are mapped to the public Pictures folder
                // followed by the Uri's encoded path, with no query.
                if (apkFileName.equals(uri.getAuthority())) {
                    imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +
                            uri.getEncodedPath();
                }
                else {
                    imagePath = getImagePath(uri, null);
                }
            }
        } else {
            // Below KitKat, the Uri is queried directly.
            imagePath = getImagePath(uri, null);
        }

        return imagePath;
    }


    /**
     * 根据Uri和查询条件获取图片的路径
     */
    private String getImagePath(Uri externalContentUri, String selection) {
        // Returns the DATA column of the first matching row, or null when the query returns no
        // cursor or no rows. The cursor is closed in both cases.
        String path = null;
        Cursor cursor = getContentResolver().query(externalContentUri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }

        return path;
    }

    private void mediaPostRequest() {
        String actionUrl;

        // mServer and mConfig are not declared in this class, so they come from BaseActivity.
        actionUrl = mServer + "/api/setting/report-post";

        final String url = actionUrl;
        Map<String, Object> params = new HashMap<>();
        params.put("gid",mConfig.getGid());
        params.put("contents",mContents);
        params.put("imageUrls", mImageUrls);
        params.put("topicType", mTopicType);
        params.put("topicId", mTopicId);
        // userId is sent only when the launching intent carried it; the other fields are always
        // sent, even when null.
        if (mUserId != null) {
            params.put("userId", mUserId);
        }

        NetworkService.httpPostJsonObjectRequest(this, actionUrl, url, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Clears the busy flag and sets the real progress to 100, so ProgressThread can
                // finish and MyHandler can show the success alert. If "msg" is missing, successMsg
                // keeps its earlier value.
                mIsPostRequest = false;
                //完成进度条信息，不影响弹框
                PROGRESS_VALUE = 100;
                try {
                    successMsg = response.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {

                // Clearing mProgressThread ends the progress loop, and the dialog is cancelled.
                // The user is alerted only when a parsed responseError is present.
                mIsPostRequest = false;
                mProgressThread = null;
                mUploadDialog.cancel();
                if (responseError != null) {
                    MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示");
                }
            }
        });
    }



    class ProgressThread extends Thread {

        /**
         * The value shown on the bar. It climbs on its own to 30, then follows PROGRESS_VALUE one
         * step at a time.
         */
        int progressValue = 0;

        public ProgressThread () {
        }

        @Override
        public void run() {
            // The bar has two counters: progressValue is what is shown, and PROGRESS_VALUE is the
            // real progress set by the upload task and the report request. The loop ends when both
            // reach 100, or when a failed attempt clears mProgressThread. After the first 30 steps,
            // the shown value may not pass the real value, so the bar waits at the last finished
            // image.
            while ((progressValue < 100 || PROGRESS_VALUE < 100) && mProgressThread == this) {
                Message msg = myHandler.obtainMessage();
                msg.what = CHANGE_PROGRESSBAR;
                //初始刷新条
                if (progressValue < 30) {
                    // The first 30 steps take 30 ms each, about 0.9 s in all. After that each step
                    // waits 50 ms.
                    SystemClock.sleep(30);
                    progressValue++;
                } else {
                    SystemClock.sleep(50);
                    //解决拖动进度条问题
                    if (PROGRESS_VALUE < progressValue) {
                        //为刷新条预留一定位置,都到100时让它尽快到100,
                        if (progressValue < 101) {
                            // Skips this step without sending a message, so the bar holds still
                            // until the real progress catches up.
                            continue;
                        }
                    } else {
                        progressValue++;
                    }
                }

                // arg1 carries the shown value to the main thread, where MyHandler sets it on the
                // bar.
                msg.arg1 = progressValue;
                myHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Static, holding the activity through a WeakReference, so queued messages do not keep a
     * finished activity in memory.
     */
    static class MyHandler extends Handler {

        public final WeakReference<ReportActivity> mActivity;

        public MyHandler (ReportActivity activity) {
            mActivity= new WeakReference<ReportActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ReportActivity activity = mActivity.get();
            if (msg.what == CHANGE_PROGRESSBAR) {
                // 进度条
                activity.mUploadProgress.setProgress(msg.arg1);
                // Closes the dialog and shows the success alert only when a message carries 100
                // and the real progress is also 100. Its button sets RESULT_OK and finishes.
                if (PROGRESS_VALUE >= 100 && (msg.arg1 >= 100)) {
                    activity.mUploadDialog.cancel();
                    activity.mUploadDialog.dismiss();
                    MMAlert.showAlert(activity,activity.successMsg, "举报成功",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.setResult(RESULT_OK);
                                    activity.finish();
                                }
                            });
                }
            }
        }
    }

    /**
     * UploadImageTask
     *
     * 逐张上传图片列表中的图片
     */
    public class UploadImageTask extends AsyncTask<Void, Integer, Boolean> {
        private final ArrayList<Uri> mImages;
        /**
         * Incremented once at the start of doInBackground and never again, so every
         * publishProgress call passes 1. onProgressUpdate only logs.
         */
        int currentIndex = 0;

        UploadImageTask (ArrayList<Uri> images) {
            mImages = images;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            currentIndex++;
            String actionUrl;

            actionUrl = mServer + "/api/media/upload-image";
            // Without a token the upload goes to the "-temp" endpoint.
            if (mToken == null) {
                actionUrl += "-temp";
            }
            String url = actionUrl;

            String fileName;
            Bitmap bitmap;
            byte[] fileBinaries;
            String fileFeature;
            Uri uri;
            Map<String, Object> params = new HashMap<>();
            // The timestamp is set once per task, so every image in this run is sent with the same
            // param-token.
            params.put("param-token", System.currentTimeMillis());
            int size = mImageList.size();
            // Each uploaded image adds 1/(size+1) of the bar, and the last share is left for the
            // report request. With 2 images, the interval is 1/3, so PROGRESS_VALUE becomes 33
            // after the first image and 66 after the second.
            float progressInterval = 1.0f / (size + 1);

            // The loop reads the activity's mImageList, not mImages.
            for (int i = 0; i < size; i++) {
                uri = mImageList.get(i);
                String imagePath = handleImage(uri);
                // The path is used only for the file name sent as "name". A Uri that cannot be
                // resolved fails the whole task.
                if (imagePath == null) {
                    return false;
                }
                fileName = new File(imagePath).getName();
                params.put("name", fileName);
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    // The bitmap is compressed with a limit of 128*1024 = 131072 bytes. The MD5 of
                    // the compressed bytes is then sent as "feature".
                    fileBinaries = ImageUtils.sizeCompress(bitmap, 128*1024);
                    fileFeature = FileUtils.bytesToMD5(fileBinaries);
                    params.put("feature", fileFeature);

                    // 刷新进度条上传第几张
                    publishProgress(currentIndex);
                    // 获取上传图片的有效地址
                    String content = UploadFileUtils.uploadImage(url, params, fileBinaries);
                    MyLog.d(TAG, content);
                    // A null response fails the task. A non-zero code also fails it and keeps the
                    // server's msg for the alert.
                    if (content != null) {
                        JSONObject item = new JSONObject(content);
                        int err = item.getInt("code");
                        if (err != 0) {
                            mUpImgFailureMsg = item.getString("msg");
                            return false;
                        } else {
                            String dataString = new JSONObject(content).getString("data");
                            ImageRespModel imgResp = (ImageRespModel) JsonUtils.jsonToBean(dataString, ImageRespModel.class);
                            // Each URL is added with a leading comma, for example ",u1,u2". The
                            // comma at the start is removed after the loop.
                            mImageUrls = mImageUrls + "," +imgResp.getUrl();

                            // 进度条的显示
                            PROGRESS_VALUE = (int) ((i + 1) * progressInterval * 100);
                            Log.d(TAG, "进度条刻度：" + PROGRESS_VALUE);
                        }
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            // With no images, mImageUrls stays empty and indexOf returns -1, so nothing is cut.
            if (mImageUrls.indexOf(",") == 0 ) {
                mImageUrls = mImageUrls.substring(1);
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            MyLog.d("updateThread", "id:" + Thread.currentThread().getId() + " name:" + Thread.currentThread().getName());

        }

        @Override
        protected void onPostExecute(final Boolean isSuccess) {
            // Success moves on to posting the report. Failure resets the busy flag, ends the
            // progress thread, closes the dialog and shows the server message or a default one.
            if (isSuccess) {
                // 上传信息
               mediaPostRequest();

            } else {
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
            // Only closes the dialog; the busy flag and the progress thread are not reset here.
            mUploadDialog.cancel();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

}
