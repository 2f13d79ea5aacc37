/*
 * Lets the user write a short post with text, images chosen or captured through the Matisse picker
 * (at most nine in total per picker call) and an optional location, then uploads the images and
 * submits the post. Location comes as a coordinate from the application's LocationService, is
 * turned into a readable address by a reverse-geocode request, and can be refined in
 * LocationSearchActivity. On send, attemptPost starts BatchUploadImagesTask, which compresses
 * local images, uploads them in one multipart call and gathers their URLs; mediaPostRequest then
 * posts text, URLs and location. Progress is shared through the static PROGRESS_VALUE and the
 * PROGRESS_MSG field: the task and network callbacks raise the target, ProgressThread moves the
 * shown value toward it, and MyHandler updates the dialog on the main thread and finishes the
 * screen at 100.
 */
package com.cyrofen.cams.main.wemedia;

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
import android.media.ExifInterface;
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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.LocationSearchActivity;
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
import com.cyrofen.cams.helper.MatisseImageEngine;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.helper.TimeUtils;
import com.cyrofen.cams.location.LocationService;
import com.cyrofen.cams.main.common.PhotoViewActivity;
import com.cyrofen.cams.model.ImageProfileModel;
import com.cyrofen.cams.model.ImageUploadModels;
import com.cyrofen.cams.network.NetworkService;
import com.cyrofen.cams.network.UploadFileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeMediaPostActivity extends BaseActivity {

    private TextView mTitleTv;
    private EditText mContentsEt;
    private Button mSendBtn;
    private TextView mLocationTv;
    private ProgressBar mProgressBar;
    private Switch mSwitch;
    /**
     * Last coordinate sent for reverse geocoding; startLocation compares each new fix against it
     * so an unchanged position does not trigger another address request.
     */
    private String mCurrentLocation;
    /**
     * Coordinate as a "longitude,latitude" string, from the launching intent, the location service
     * or LocationSearchActivity; mediaPostRequest splits it on the comma.
     */
    private String mLocation;
    /**
     * Readable address shown in mLocationTv and sent with the post; it stays null until a
     * reverse-geocode or location-search result arrives, and the location label only opens
     * LocationSearchActivity once it is set.
     */
    private String mAddress;
    private String mAddrPrefix;
    private String mAddrSuffix;

    /**
     * True once both coarse and fine location permissions are granted; when false, tapping the
     * location label with the switch off opens system settings.
     */
    private boolean mIsAllowLocation;
    /**
     * Whether the user wants the address shown, persisted under "allowLocation" in mPreferences
     * and defaulting to true on first use.
     */
    private boolean mIsDisplayLocation;
    /**
     * Set for the whole send, from attemptPost until the post succeeds or any step fails, so a
     * second tap on send is ignored while one is running.
     */
    private boolean mIsPostRequest;

    SharedPreferences mPreferences;    // save the allow location state

    private Context mContext;

    private String TAG = "WeMediaPostActivity";
    private TextView mLocationResultTv;
    private LocationService locationService;      //定位服务


    private final static int LOCATION_PERMISSIONS_REQUEST = 30;

    /**
     * Makes onResume check location permission only on the first resume, or again after the user
     * was sent to system settings from the location label.
     */
    private boolean isNeedLocationCheck = true;

    /**
     * Shares the value 20 with CHANGE_PROGRESSBAR, but the two never meet: this one is a
     * permission request code and the other a Handler message code.
     */
    private static final int GRANTED_PERMISSIONS_REQUEST = 20;
    private static final int CHANGE_PROGRESSBAR = 20;
    private static final int REQUEST_ADD_IMAGE = 2;
    private static final int GO_SELECT_LOCATION_REQUEST = 101;
    private static final int GO_PICTURE_VIEWER_REQUEST = 1002;

    private String mContents;
    /**
     * Comma-separated URLs of the uploaded images, built during BatchUploadImagesTask and sent as
     * "imageUrls"; it is emptied before each send.
     */
    private String mImageUrls = "";

    private ItemTouchHelper mItemTouchHelper;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mManager;
    private ArrayList<Uri> mImageList;
    private AddImageAdapter mImageAdapter;

    /**
     * Server message from a rejected upload; onPostExecute falls back to a default text when it is
     * still null.
     */
    private String mUpImgFailureMsg;

    private AlertDialog mUploadDialog;
    /**
     * Target progress from 0 to 100, written by the upload task, upload callbacks and post
     * callbacks and read by ProgressThread and MyHandler; 100 is set only when the post succeeds.
     */
    private static int PROGRESS_VALUE;
    /**
     * Label shown under the progress bar, updated alongside PROGRESS_VALUE by the upload steps.
     */
    private String PROGRESS_MSG = "";
    /**
     * Created with the activity, so every progress message from ProgressThread is delivered on the
     * main thread that owns the views.
     */
    private MyHandler myHandler = new MyHandler(WeMediaPostActivity.this);
    private TextView mProgressBarMsgTv;
    private ImageLoader mImageLoader;

    /**
     * Holds the activity weakly, so a queued progress message does not keep a finished activity in
     * memory.
     */
    static class MyHandler extends Handler {
        public final WeakReference<WeMediaPostActivity> mActivity;

        public MyHandler(WeMediaPostActivity activity) {
            mActivity = new WeakReference<WeMediaPostActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            WeMediaPostActivity activity = mActivity.get();

            // Shows the smoothed value in msg.arg1; the screen closes with RESULT_OK only when
            // both the target and the shown value have reached 100, which happens after a
            // successful post.
            if (msg.what == CHANGE_PROGRESSBAR) {
                activity.mProgressBar.setProgress(msg.arg1);
                activity.mProgressBarMsgTv.setText("" + msg.obj);
                if (PROGRESS_VALUE >= 100) {
                    if (msg.arg1 >= 100) {
                        activity.setResult(RESULT_OK);
                        activity.finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_media_post);

        mContext = this;

        Intent intent = getIntent();
        mLocation = intent.getStringExtra("location");

        // Preferences file named after TAG; it holds only the "allowLocation" switch state.
        mPreferences = this.getSharedPreferences(TAG, MODE_PRIVATE);
        mImageLoader = ImageLoader.getInstance();
        mImageList = new ArrayList<>();
        // After recreation, the picked images and typed text come back from onSaveInstanceState;
        // initLayout, called next, hands mImageList to the adapter and refills the text box.
        if (savedInstanceState != null) {
            mImageList = (ArrayList<Uri>) savedInstanceState.getSerializable("images");
            mContents = savedInstanceState.getString("contents");
            MyLog.d(TAG, "" + mImageList.size());
        }
        initLayout();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location start-up runs in onResume rather than onCreate so that returning from system
        // settings with newly granted permission is picked up.
        if (isNeedLocationCheck) {
            isNeedLocationCheck = false;
            mIsAllowLocation = checkLocationPermissions();
            if (mIsAllowLocation) {
                mSwitch.setEnabled(true);
                startLocation();
                // mLocation here can only have come from the launching intent, so its address is
                // requested at once instead of waiting for the first fix from the location
                // service.
                if (mIsDisplayLocation) {
                    mSwitch.setChecked(mIsDisplayLocation);
                    mLocationTv.setText("位置获取中……");
                    if (mLocation != null) {
                        mCurrentLocation = mLocation;
                        currentLocationRequest();
                    }
                } else {
                    mSwitch.setChecked(mIsDisplayLocation);
                    mLocationTv.setText("你已主动关闭了位置信息，可点击图标开启");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog belongs to this window, so it is closed here to avoid showing it after the
        // activity is gone.
        if (mUploadDialog != null) {
            mUploadDialog.cancel();
            mUploadDialog.dismiss();
        }
    }

    private void initLayout() {
        //默认没有Title
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);
        toolbar.setSubtitle(null);
        setSupportActionBar(toolbar);
        // Inflates the shared action bar layout and stretches it over the toolbar, centred, so the
        // custom title view replaces the default title.
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_common_actionbar, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        params.setMargins(0, 0, 0, 0);
        viewGroup.setLayoutParams(params);
        toolbar.addView(viewGroup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSendBtn = findViewById(R.id.send_btn);
        mSendBtn.setEnabled(true);
        mTitleTv = findViewById(R.id.title_tv);
        mTitleTv.setText("编辑随手拍");
        mContentsEt = findViewById(R.id.content_ev);
        mLocationTv = findViewById(R.id.location_tv);
        mSwitch = findViewById(R.id.location_switch);
        // The switch state is read before initEvent installs its listener, so this setChecked does
        // not write the preference back or start location.
        mIsDisplayLocation = mPreferences.getBoolean("allowLocation", true);
        mSwitch.setChecked(mIsDisplayLocation);
        if (!mIsDisplayLocation) {
            mLocationTv.setText("不显示位置");
        } else {
            mLocationTv.setText("正在获取位置…");
        }
        if (mContents != null && mContents.length() > 0) {
            mContentsEt.setText(mContents);
        }

        mLocationResultTv = findViewById(R.id.LocationResult_tv);
        mLocationResultTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        mRecyclerView = findViewById(R.id.list_rv);
        // Three columns of image cells; the adapter receives the same mImageList object that the
        // drag, delete and picker code change in place.
        mManager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(mManager);

        mImageAdapter = new AddImageAdapter(mImageList);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(4));
        mRecyclerView.setAdapter(mImageAdapter);
    }

    public void initEvent() {
        mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // A position equal to mImageList.size() lies past the last image, so a tap there
                // is ignored.
                int position = vh.getAdapterPosition();
                if (position == mImageList.size()) {
                    return;
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                //进入图片编辑状态
                if (vh.getAdapterPosition() != mImageList.size()) {
                    // Dragging starts only from a long press on a real image, because
                    // isLongPressDragEnabled returns false; the cell past the last image cannot be
                    // dragged.
                    mItemTouchHelper.startDrag(vh);
                    // 获取系统震动服务
                    Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                }
            }
        });

        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            //ItemTouchHelper enables touch behavior (like swipe and move) on each ViewHolder,
            // and uses callbacks to signal when a user is performing these actions.
            @Override
            public boolean isLongPressDragEnabled() {
                // Returning false leaves drags to be started explicitly from onItemLongClick,
                // where the cell past the last image is filtered out.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            // In a grid the four drag directions are allowed, in a list only up and down; swipe
            // flags of 0 turn swipe-to-dismiss off.
            @Override
            public int getMovementFlags(RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder) {
                //首先回调的方法 返回int表示是否监听该方向
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                            | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    final int swipeFlags = 0;
                    //将方向参数设置进去
                    return makeMovementFlags(dragFlags, swipeFlags);
                } else {
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                //滑动事件
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // A drop onto the cell past the last image is refused, so that cell stays last and
                // no index beyond the list is used.
                if (toPosition == mImageList.size()) {
                    return false;
                }
                // Moves the item one step at a time by adjacent swaps so the items between shift
                // by one; moving from 0 to 2 swaps 0 with 1, then 1 with 2.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; ) {
                        // Arguments are evaluated left to right, so this swaps i with i+1 and then
                        // leaves i advanced by one, ending the loop at toPosition.
                        Collections.swap(mImageList, i, ++i);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(mImageList, i, i - 1);
                    }
                }
                // Only the move is announced here; the other cells are rebound once the finger
                // lifts, in clearView.
                mImageAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // The grey highlight marks the cell while it is dragged; clearView sets the
                // background back to 0.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) { // 闲置状态
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setBackgroundColor(0);
                Log.d(TAG, "手指松开的时重新排序");
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                // Change animations are turned off so rebinding every cell after a reorder does
                // not flash; rebinding refreshes cells whose position changed during the drag.
                mImageAdapter.notifyItemRangeChanged(0, mImageList.size());
            }
        });
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        mImageAdapter.setOnListListener(new AddImageAdapter.OnItemClickListener() {
            @Override
            public void onDeleteImage(int index) {
                // The list is shared with the adapter, so removing here is what deletes the image;
                // the range refresh that follows rebinds the cells after it so their indices stay
                // correct.
                mImageList.remove(index);
                mImageAdapter.notifyItemRemoved(index);
                mImageAdapter.notifyItemRangeChanged(index, mImageList.size() + 1);
            }

            @Override
            public void onShowImage(View view, int index) {
                // Each image Uri is passed as a string so PhotoViewActivity can open the whole set
                // at the tapped index.
                ArrayList<String> imgUris = new ArrayList<>();
                for (int i = 0; i < mImageList.size(); i++) {
                    imgUris.add(mImageList.get(i).toString());
                }
                // Size of the tapped view, index and per-image screen positions go to the viewer,
                // presumably for an opening animation; the default transition is turned off right
                // after starting it.
                Intent intent = new Intent(mContext, PhotoViewActivity.class);
                int[] loc = new int[2];
                view.getLocationOnScreen(loc);
                intent.putExtra("height", view.getHeight());
                intent.putExtra("width", view.getWidth());
                intent.putExtra("index", index);
                intent.putStringArrayListExtra("uris", imgUris);
                ArrayList<Integer> xs = new ArrayList<>();
                ArrayList<Integer> ys = new ArrayList<>();
                // Screen positions are collected in list order. A cell scrolled out of the list, or
                // whose first child is not an ImageView, is skipped, so xs and ys can be shorter
                // than uris.
                for (int i = 0; i < mImageList.size(); i++) {
                    ViewGroup imageViewContainer = (ViewGroup) mManager.findViewByPosition(i);
                    View view1 = imageViewContainer == null ? null : imageViewContainer.getChildAt(0);
                    if (view1 instanceof ImageView) {
                        int[] loc1 = new int[2];
                        view1.getLocationOnScreen(loc1);
                        xs.add(loc1[0]);
                        ys.add(loc1[1]);
                    }
                }
                intent.putIntegerArrayListExtra("xs", xs);
                intent.putIntegerArrayListExtra("ys", ys);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAddImage(int currentSize) {
                // currentSize is not used; addImage works out the remaining slots from mImageList
                // itself.
                addImage();
            }
        });

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so the stored choice is in place before location
                // starts.
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean("allowLocation", isChecked);
                editor.commit();
                mIsDisplayLocation = isChecked;
                if (isChecked) {
                    mLocationTv.setText("正在获取位置……");
                    startLocation();
                } else {
                    mLocationTv.setText("不显示位置");
                }
            }
        });

        mLocationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the switch on, the label opens the address search only once an address is
                // known; with it off and permission missing, it opens system settings and flags
                // onResume to check again.
                if (mSwitch.isChecked()) {
                    if (mAddress != null) {
                        Intent intent = new Intent(mContext, LocationSearchActivity.class);
                        intent.putExtra("location", mCurrentLocation);
                        startActivityForResult(intent, GO_SELECT_LOCATION_REQUEST);
                    }
                } else {
                    if (!mIsAllowLocation) {
                        isNeedLocationCheck = true;
                        //此处调起系统定位权限
                        Intent intentLocation = new Intent(Settings.ACTION_SETTINGS);
                        mContext.startActivity(intentLocation);
                    }

                }
            }
        });
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptPost();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the current image list and text so onCreate can restore them after recreation.
        savedInstanceState.putSerializable("images", mImageList);
        savedInstanceState.putString("contents", mContentsEt.getText().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_IMAGE && resultCode == RESULT_OK) {
            // New picks are appended after the existing images; the picker was limited to 9 minus
            // the current count.
            mImageList.addAll(Matisse.obtainResult(data));
            mImageAdapter.notifyDataSetChanged();
        } else if (requestCode == GO_SELECT_LOCATION_REQUEST && resultCode == RESULT_OK) {
            // The search screen returns both a new coordinate and its address, which replace the
            // reverse-geocoded ones and are sent with the post.
            mLocation = data.getStringExtra("location");
            mAddress = data.getStringExtra("address");
            mLocationTv.setText(mAddress);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On success the picker is opened again directly; on refusal a dialog offers a jump to
        // system settings.
        if (requestCode == GRANTED_PERMISSIONS_REQUEST) {
            // Request for camera permission.
            // CAMERA is asked first and WRITE_EXTERNAL_STORAGE last; the picker needs both, else it asks again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted.
                addImage();
            } else {
                MMAlert.showAlert(mContext, "请授权调用摄像头等权限，否则无法使用拍照功能",
                        "温馨提示", "请往设置", "暂不使用", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                mContext.startActivity(intent);
                                dialogInterface.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
            }
        } else {
            // grantResults[0] is the coarse location result, the first permission requested in
            // checkLocationPermissions.
            if (requestCode == LOCATION_PERMISSIONS_REQUEST) {
                // Request for location permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Location is enabled here without onResume's display handling; the coordinate
                    // callback in startLocation then fetches the address.
                    mIsAllowLocation = true;
                    mSwitch.setEnabled(true);
                    startLocation();
                } else {
                    setLocationPermissionRationale();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            // Leaving through the up button asks for confirmation first, since the typed text and
            // picked images are not saved anywhere.
            MMAlert.showAlert(mContext, "确定要取消本次编辑吗？", "温馨提示",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 检查sdk版本
     */
    public static boolean isLollipop() {
        // True on API level 21 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 检查CAMERA WRITE_EXTERNAL_STORAGE权限（动态权限）
     */
    private boolean checkCameraPermissions() {

        int cameraPermissionState = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        int writeStoragePermissionState = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Both camera and storage write must be granted before the picker, which can capture
        // photos, may open.
        final boolean grantedPermissions = (cameraPermissionState == PackageManager.PERMISSION_GRANTED && writeStoragePermissionState == PackageManager.PERMISSION_GRANTED);

        if (!grantedPermissions) {
            // Permissions have not been granted.

            final boolean provideRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            );

            // The rationale check looks only at storage write; when it is true a dialog points to
            // system settings instead of asking again.
            if (provideRationale) {
                MMAlert.showAlert(mContext, "请授权调用摄像头等权限，否则无法使用拍照功能",
                        "温馨提示", "请往设置", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                mContext.startActivity(intent);
                                dialogInterface.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                });

            } else {
                // Camera, read storage and write storage are requested together;
                // onRequestPermissionsResult checks the first and last results, which are camera
                // and write.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        GRANTED_PERMISSIONS_REQUEST);
            }
            // false means the picker must not open yet; it is opened later from
            // onRequestPermissionsResult if the request succeeds.
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检查位置权限（动态权限）
     */
    public boolean checkLocationPermissions() {
        // Returns true only when coarse and fine location are both granted; otherwise it shows the
        // rationale state or starts a request and returns false.
        boolean locationPermission = false;
        int accessCoarseLocationPermissionState = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
        int accessFineLocationPermissionState = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
        locationPermission = (accessCoarseLocationPermissionState == PackageManager.PERMISSION_GRANTED
                && accessFineLocationPermissionState == PackageManager.PERMISSION_GRANTED);
        if (!locationPermission) {
            // Permissions have not been granted.
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            final boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);

            // After an earlier refusal the switch is disabled and a hint shown instead of asking
            // again.
            if (showRationale) {
                setLocationPermissionRationale();
            } else {
                // Request location permission. Once granted or denied, the results are passed
                // to the callback, onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_PERMISSIONS_REQUEST);
            }
        } else {
            // Location Permission has been checked.
            return true;
        }
        return false;
    }

    /**
     * 当用户拒绝定位权限后
     */
    private void setLocationPermissionRationale() {
        // Switching off first, then disabling, leaves the user unable to turn location on until
        // permission changes; the label text guides them to settings.
        mSwitch.setChecked(false);
        mSwitch.setEnabled(false);
        mIsAllowLocation = false;
        mLocationTv.setText("您已禁用位置权限，无法共享位置，点击设置启用");
    }

    /**
     * 从相册中选择图片
     */
    private void addImage() {
        // Returns false while asking for permission. The picker is reopened from
        // onRequestPermissionsResult once CAMERA and WRITE_EXTERNAL_STORAGE are granted.
        if (checkCameraPermissions()) {
            // Allows JPEG, PNG and GIF, camera capture through the app's FileProvider authority,
            // and at most 9 minus the images already picked, so with 4 images 5 more can be
            // chosen.
            Matisse.from(WeMediaPostActivity.this)
                    .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
                    .theme(R.style.CustomMatisseTheme)
                    .countable(true)
                    .capture(true)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR)
                    .captureStrategy(new CaptureStrategy(true, mContext.getPackageName() + ".provider"))
                    .maxSelectable(9 - mImageList.size())
                    .thumbnailScale(0.85f)
                    .imageEngine(new MatisseImageEngine())
                    .forResult(REQUEST_ADD_IMAGE);
        }
    }

    /**
     * 请求前的打开和检查
     */
    public void attemptPost() {
        // Ignores the tap while a send is running; mIsPostRequest is cleared again by the post
        // callbacks or by a failed upload.
        if (mIsPostRequest) {
            return;
        }
        mContents = mContentsEt.getText().toString();
        // Text is required; images and location are optional.
        if (mContents == null || mContents.length() == 0) {
            MMAlert.showAlert(mContext, "请填写此该你的心得", "温馨提示");
            return;
        }
        mIsPostRequest = true;
        PROGRESS_VALUE = 0;

        // With images the upload task drives progress; without them the target goes straight to 99
        // and only the post is sent, whose success sets 100.
        if (mImageList.size() > 0) {
            showDownloadDialog();
            new BatchUploadImagesTask(mImageList).execute();
        } else {
            mImageUrls = "";
            PROGRESS_MSG = "数据处理中……";
            PROGRESS_VALUE = 99;
            showDownloadDialog();
            mediaPostRequest();
        }

    }

    /**
     * 出现进度条
     */
    private void showDownloadDialog() {
        // The dialog's content view is set only after show; the progress bar and label fields are
        // re-pointed to this new view on each send.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
                3);
        builder.setCancelable(true);
        builder.setTitle(R.string.soft_updating);
        View view = LayoutInflater.from(mContext).inflate(R.layout.post_info_progress, null, false);
        mProgressBar = view.findViewById(R.id.update_progress);
        mProgressBarMsgTv = view.findViewById(R.id.msg_tv);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);//如果设置true,外部点击消失
        dialog.setCancelable(true);
        dialog.setTitle(null);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.setContentView(view);
        mUploadDialog = dialog;
        // A new ProgressThread per dialog; it keeps a reference to the dialog that was just stored
        // in mUploadDialog.
        new ProgressThread().start();
    }

    /**
     * Worker that sends a progress message roughly every 50 ms, so the bar moves smoothly even
     * when the real progress jumps.
     */
    class ProgressThread extends Thread {
        int progressValue = 0;
        /**
         * Captured at construction, so the thread watches the dialog of its own send even if a
         * later send replaces mUploadDialog.
         */
        private final AlertDialog mDialog = mUploadDialog;

        public ProgressThread() {

        }

        @Override
        public void run() {
            // Advances the shown value by 1 every 50 ms until it reaches PROGRESS_VALUE. Once
            // caught up and below 100, it waits silently above 10, and creeps by 1 every 200 ms at
            // or below 10. The loop exits once PROGRESS_VALUE and the shown value have both
            // reached 100, or once a failed post has closed this thread's dialog.
            while (true) {
                // A dialog hidden by the back key alone does not stop the thread while
                // mIsPostRequest is still true, so the screen can still close on success.
                if (!mDialog.isShowing() && !mIsPostRequest && PROGRESS_VALUE < 100) {
                    break;
                }
                Message msg = myHandler.obtainMessage();
                msg.what = CHANGE_PROGRESSBAR;
                SystemClock.sleep(50);
                // The shown value climbs by one per step and is clamped to the target; with target
                // 27 and shown 25 it becomes 26.
                if (PROGRESS_VALUE > progressValue) {
                    progressValue++;
                    if (progressValue > PROGRESS_VALUE) {
                        progressValue = PROGRESS_VALUE;
                    }
                } else {
                    // At or above 100 the shown value stays put and the message is still sent, so
                    // the handler can finish once the target is 100.
                    if (progressValue < 100) {
                        if (progressValue > 10) {
                            // wait for the real progress without sending an update
                            continue;
                        } else {
                            SystemClock.sleep(150);
                            progressValue++;
                        }
                    }
                }
                msg.arg1 = progressValue;
                msg.arg2 = PROGRESS_VALUE;
                msg.obj = PROGRESS_MSG;
                // Above 90 the label switches to the processing text regardless of PROGRESS_MSG.
                if (progressValue > 90) msg.obj = "数据处理中……";
                myHandler.sendMessage(msg);
                // The loop ends only after sending a message with both values at 100, which is the
                // message that makes MyHandler finish the screen.
                if (PROGRESS_VALUE >= 100) {
                    if (progressValue >= 100) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Turns a picked image Uri into a file path for EXIF reading and naming; returns null when the
     * Uri form is not handled or the lookup finds nothing.
     */
    private String handleImage(Uri uri) {

        String imagePath = null;
        // 如果是document类型的Uri,则通过document id处理

        if (Build.VERSION.SDK_INT >= 19) {
            if (DocumentsContract.isDocumentUri(mContext, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);

                // A media document id has the form type:number, for example image:42, and the
                // number after the colon is the MediaStore row id.
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    String id = docId.split(":")[1]; // 解析出数字格式的id
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // Download documents carry a numeric id, which is appended to the public
                    // downloads content Uri and looked up there.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = getImagePath(contentUri, null);
                }
            } else if ("content".equals(uri.getScheme())) {

                // Uris from the app's own FileProvider come from camera capture; the path is
                // rebuilt from the public Pictures directory plus the Uri's encoded path.
                if ((mContext.getPackageName() + ".provider").equals(uri.getAuthority())) {
                    // uri.getPath() /external_files/Pictures/...
                    imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            + uri.getEncodedPath();
                } else {
                    // content://media/external/images/media
                    imagePath = getImagePath(uri, null);
                }
            }
        } else {
            // Below API level 19 a content Uri is queried directly for its data column.
            imagePath = getImagePath(uri, null);
        }

        return imagePath;
    }

    /**
     * Returns the data column of the first matching row, or null when the query returns no cursor
     * or no rows; the cursor is closed in both cases.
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

    /**
     * 上传图片
     */
    public class BatchUploadImagesTask extends AsyncTask<Void, Integer, Boolean> {
        int current = 0;

        BatchUploadImagesTask(ArrayList<Uri> mImageList) {
            // Clears URLs from any earlier attempt; doInBackground reads the activity's mImageList
            // rather than this parameter.
            mImageUrls = "";
        }

        @Override
        protected Boolean doInBackground(Void... params) { // 子线程

            ++current;

            // mServer is taken from the BaseActivity superclass; it is the same base used by the
            // post and geocode requests.
            String url = mServer + "/api/media/upload-multiple-image";

            //For Parameters
            Map<String, Object> uploadParameters = new HashMap<>();

            // The current time in milliseconds is sent as "param-token".
            uploadParameters.put("param-token", System.currentTimeMillis());

            int totalImgSize = mImageList.size();
            List<byte[]> imgBytesList = new ArrayList<>();
            List<ImageProfileModel> files = new ArrayList<>();
            Uri imageFileUri;

            // The first label is set before compression starts, so the dialog shows 1 of N right
            // away.
            if (totalImgSize > 0) PROGRESS_MSG = "图片压缩中……(" + (1) + "/" + totalImgSize + ")";

            for (int i = 0; i < totalImgSize; ++i) {
                imageFileUri = mImageList.get(i);
                // Images that are already remote URLs are not uploaded again; their URL, passed
                // through ImageUtils.changeImageSizeUrl, is appended directly.
                if (imageFileUri.toString().indexOf("http") == 0) {
                    mImageUrls += "," + ImageUtils.changeImageSizeUrl(imageFileUri.toString(), 0, true);
                } else {
                    ImageProfileModel fileInfo = new ImageProfileModel();
                    // A local image whose path cannot be resolved fails the whole upload, and
                    // onPostExecute then shows the failure message.
                    String imagePath = handleImage(imageFileUri);
                    if (imagePath == null) {
                        return false;
                    }
                    File file = new File(imagePath);
                    // Only the last path segment is kept as the file name sent in the profile.
                    String fileName = new File(file.getName()).getName();
                    try {
                        Bitmap imgBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageFileUri);
                        // The bitmap is compressed in memory and the hash of the compressed bytes
                        // is used as the image's feature value.
                        byte[] imgBytes = ImageUtils.sizeCompress(imgBitmap, 2048, 262144);

                        String metaMD5 = FileUtils.bytesToMD5(imgBytes);

                        // EXIF is read from the original file path, not from the compressed bytes,
                        // to get the capture time.
                        ExifInterface exifInterface = new ExifInterface(imagePath);
                        long taken = 0;
                        String exif_datetime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                        if (exif_datetime != null) {
                            // EXIF date text such as 2019:05:01 08:30:00 is parsed to
                            // milliseconds; camera captures without EXIF date get the current
                            // time, and other images keep 0.
                            taken = TimeUtils.stringToLong(exif_datetime, "yyyy:MM:dd HH:mm:ss");
                        } else {
                            if (imagePath.indexOf("external_files/Pictures/") > -1) {
                                // if it is a picture captured by camera, use current timestamp
                                taken = Calendar.getInstance().getTimeInMillis();
                            }
                        }

                        fileInfo.setFeature(metaMD5);
                        fileInfo.setName(fileName);
                        fileInfo.setPhotoTime(taken);
                        files.add(fileInfo);
                        imgBytesList.add(imgBytes);

                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                // Compression covers 10 to 40 percent: with 3 images the target after each is 20,
                // 30, then 40. Remote-URL images also advance it.
                onProgressUpdate(1, totalImgSize, i, (int) ((10 + (i + 1) / new Long(totalImgSize).floatValue() * 100 * 0.3f)));
            }

            // A one-element array so the anonymous listener can write the result that this method
            // returns.
            final boolean[] uploaded = new boolean[1];

            if (imgBytesList.size() > 0) {

                try {

                    // The profile list and imgBytesList are filled in the same order, so the
                    // server can pair each profile entry with its bytes by position.
                    uploadParameters.put("profile", JsonUtils.objectToJson(files));
                    UploadFileUtils.multipleUploadImage(url,
                            uploadParameters,
                            imgBytesList,
                            new UploadFileUtils.MultipleImageUploadListener() {
                                @Override
                                public void onUploadProgress(int progress) {
                                    PROGRESS_MSG = "图片上传中……";
                                    // Maps upload progress 0..100 to 20..70, truncated; progress
                                    // 15 gives (40+15)*0.5 = 27.5, shown as 27.
                                    PROGRESS_VALUE = (int) (((40 + progress) * 0.5));
                                }

                                @Override
                                public void onUploadComplete(ImageUploadModels.MultipleImageRes response) {

                                    // 100 is left to the post's answer, which closes the screen.
                                    PROGRESS_VALUE = 99;

                                    // A non-zero code is a server-side refusal; its message is
                                    // kept for the alert in onPostExecute.
                                    if (!(response.getCode() == 0)) {
                                        mUpImgFailureMsg = response.getMsg();
                                        uploaded[0] = false;
                                    } else {
                                        for (ImageUploadModels.ImageRes s : response.getData()) {
                                            mImageUrls += "," + s.getUrl();
                                        }
                                        uploaded[0] = true;
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // URLs are appended with a leading comma, so one leading comma is stripped: ",a,b"
                // becomes "a,b".
                if (mImageUrls.indexOf(",") == 0) {
                    mImageUrls = mImageUrls.substring(1);
                }

                // Returns whatever the listener stored by the time multipleUploadImage returns; if
                // it has not called back, the default false stands.
                return uploaded[0];
            } else {
                // No local bytes to upload, only remote URLs or nothing, so the post can go ahead
                // with 99 as the target.
                PROGRESS_VALUE = 99;
                return true;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);

            String threadId = "id:" + Thread.currentThread().getId();
            String threadName = "name:" + Thread.currentThread().getName();

            Log.d("updateThread", threadId + " " + threadName + "values:" + values[0]);

            // Phase 1 is compression: values hold the phase, total count, zero-based index and
            // target percentage, in that order.
            if (values[0] == 1) {

                PROGRESS_VALUE = values[3];
                PROGRESS_MSG = "图片压缩中……(" + (values[2] + 1) + "/" + values[1] + ")";

            }
        }

        @Override
        protected void onPostExecute(Boolean uploaded) {
            // A successful upload chains straight into the post; the dialog and ProgressThread
            // keep running until the post answers.
            if (uploaded) {
                mediaPostRequest();
            } else {
                // Clearing mIsPostRequest before cancelling the dialog lets ProgressThread see
                // both conditions and exit, and lets the user send again.
                mIsPostRequest = false;
                mUploadDialog.cancel();
                if (mUpImgFailureMsg == null) mUpImgFailureMsg = "图片上传失败，请再试一次";
                MMAlert.showAlert(mContext, mUpImgFailureMsg, "温馨提示");
            }
        }

        @Override
        protected void onCancelled() {
            mUploadDialog.cancel();
        }
    }

    /**
     * Sends text, joined image URLs, address and display flag; the coordinate is added only when
     * mLocation is non-empty, tagged as GCJ02.
     */
    private void mediaPostRequest() {
        String url = mServer + "/api/we-media/media-post";
        Map<String, Object> params = new HashMap<>();
        params.put("contents", mContents);
        params.put("imageUrls", mImageUrls);
        params.put("address", mAddress);
        params.put("isShowAddress", mIsDisplayLocation);
        params.put("csys", "GCJ02");
        // mLocation is "longitude,latitude", so "116.40,39.90" sends longitude 116.40 and latitude
        // 39.90.
        if (mLocation != null && mLocation.length() > 0) {
            String[] loc = mLocation.split(",");
            params.put("longitude", loc[0]);
            params.put("latitude", loc[1]);
        }
        // The tag combines TAG and the endpoint name, so this request can be told apart from the
        // geocode request.
        NetworkService.httpPostJsonObjectRequest(this, url, TAG + "_media-post", params, new ResponseJsonCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                mIsPostRequest = false;
                MyLog.d(TAG, response.toString());
                // Setting 100 is what ends the flow: ProgressThread climbs to 100 and MyHandler
                // then finishes the screen with RESULT_OK.
                PROGRESS_VALUE = 100;
            }

            @Override
            public void onError(VolleyError error, ResponseError message) {
                mIsPostRequest = false;
                // On failure the dialog is closed and the server's message shown; the typed text
                // and images stay so the user can retry.
                mUploadDialog.cancel();
                if (message != null) MMAlert.showAlert(mContext, message.getMsg(), "温馨提示");
            }
        });
    }

    /**
     * Reverse-geocodes mLocation on the server into address parts and shows the result in the
     * location label.
     */
    private void currentLocationRequest() {
        String url = mServer + "/api/location/current-regeo";
        Map<String, Object> params = new HashMap<>();
        params.put("location", mLocation);

        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_current-regeo", params, new ResponseJsonCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                Log.i(TAG, response.toString());
                try {
                    // The address parts are read from the "data" field of the response; a missing
                    // field throws JSONException and the label keeps its previous text.
                    RegeoBean rb = (RegeoBean) JsonUtils.jsonToBean(response.getString("data"), RegeoBean.class);
                    mAddrPrefix = rb.getAddrPrefix();
                    mAddrSuffix = rb.getAddrSuffix();
                    // Prefix and suffix are joined with a dot, so "A" and "B" give "A.B"; a null
                    // part appears as the text null.
                    mAddress = mAddrPrefix + "" + "." + mAddrSuffix;
                    locationMsg(mAddress);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error, ResponseError message) {
                LoadingDialog.close();
                if (message != null) {
                    // The error text replaces the label only while the address is being shown, and
                    // mAddress is cleared so the label no longer opens the search screen.
                    if (mIsDisplayLocation) {
                        mLocationTv.setText(message.getMsg());
                        mAddress = null;
                    }
                }
            }
        });
    }

    /**
     * Shows mAddress in the label and turns the switch on, but only while the display flag is set;
     * the view update is posted back to the main thread.
     */
    public void locationMsg(final String address) {
        try {
            if (mLocationTv != null && mIsDisplayLocation) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mLocationTv.post(new Runnable() {
                            @Override
                            public void run() {
                                int length = 0;
                                if (address != null) {
                                    length = address.length();
                                }
                                // The text comes from the mAddress field, not the parameter; the
                                // two are the same when called from currentLocationRequest.
                                mLocationTv.setText(mAddress);
                                mSwitch.setChecked(true);
                            }
                        });
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bean for the "data" object of the reverse-geocode response; only addrPrefix and addrSuffix
     * are read in this class.
     */
    private static class RegeoBean {
        private String city;
        private String district;
        private String township;
        private String address;
        private String addrPrefix;
        private String addrSuffix;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getTownship() {
            return township;
        }

        public void setTownship(String township) {
            this.township = township;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddrPrefix() {
            return addrPrefix;
        }

        public void setAddrPrefix(String addrPrefix) {
            this.addrPrefix = addrPrefix;
        }

        public String getAddrSuffix() {
            return addrSuffix;
        }

        public void setAddrSuffix(String addrSuffix) {
            this.addrSuffix = addrSuffix;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // locationService is set only by startLocation, so it is null when location was never
        // started.
        if (locationService != null) {
            //停止定位服务
            locationService.stop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Registers the coordinate callback before starting the shared service from MyApplication;
     * each new fix that differs from mCurrentLocation triggers a reverse-geocode request.
     */
    private void startLocation() {
        locationService = ((MyApplication) getApplication()).locationService;
        locationService.getCoordinate(new LocationService.CoordinateCallback() {
            @Override
            public void onSuccess(String coordinate) {
                MyLog.d(TAG, coordinate);
                mLocation = coordinate;
                // An unchanged coordinate skips the request, so repeated fixes at the same place
                // do not refetch the address.
                if (!mLocation.equals(mCurrentLocation)) {
                    mCurrentLocation = mLocation;
                    currentLocationRequest();
                }
            }

            @Override
            public void onError(String error) {
                MyLog.d(TAG, error);
                // A failed fix clears mLocation, so a later post omits longitude and latitude.
                mLocation = null;
            }
        });
        locationService.start();
    }


    /**
     * Maps GPS status codes 0 to 4 to user messages; any other code gives an empty string.
     */
    private String getGPSStatusString(int statusCode) {
        String str = "";
        switch (statusCode) {
            case 0:
                str = "GPS状态正常";
                break;
            case 1:
                str = "手机中没有GPS Provider，无法进行GPS定位";
                break;
            case 2:
                str = "GPS关闭，建议开启GPS，提高定位质量";
                break;
            case 3:
                str = "选择的定位模式中不包含GPS定位，建议选择包含GPS定位的模式，提高定位质量";
                break;
            case 4:
                str = "没有GPS定位权限，建议开启gps定位权限";
                break;
        }
        return str;
    }

}
