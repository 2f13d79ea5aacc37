/*
 * Shows a paged feed of media posts in a RecyclerView and lets the user like, comment on, delete,
 * report and filter them, sending each action to the server through NetworkService. weMediaRequest
 * walks the feed with the mBefore cursor. Setting mBefore to 0 (pull-to-refresh, returning from
 * posting, login or nickname setup, a changed login state, or picking a user filter) reloads and
 * replaces the list, while reaching the bottom appends the next page until the end flag is set.
 * mMediaList backs the adapter, and local edits change it first and then notify the adapter, so
 * positions coming from the adapter index straight into this list. Location updates run only while
 * the fragment is visible, and the latest fix is handed to the post screen.
 */
package com.cyrofen.cams.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.BaseFragment;
import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.R;
import com.cyrofen.cams.UserBasicSettingActivity;
import com.cyrofen.cams.ViewModel.WeMediaListViewModel;
import com.cyrofen.cams.extended.FloatingDraftButton;
import com.cyrofen.cams.extended.OnRcvScrollListener;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.helper.UnitConverterUtils;
import com.cyrofen.cams.location.LocationService;
import com.cyrofen.cams.main.account.LoginActivity;
import com.cyrofen.cams.main.setting.ReportActivity;
import com.cyrofen.cams.main.user.MediaUserInfoDialogFragment;
import com.cyrofen.cams.main.wemedia.WeMediaPostActivity;
import com.cyrofen.cams.manager.AccountManager;
import com.cyrofen.cams.model.ListFooterModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted by an activity that must implement OnListFragmentInteractionListener, checked in
 * onAttach. It relies on the inherited mView, mUser, mConfig and mBasePreferences from
 * BaseFragment.
 */
public class WeMediaFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "WeMediaFragment";
    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final int PAGE_INDEX = 2; // 此模块的page_Index
    private static final int GO_LOGIN_REQUEST = 1001; // 跳转到登录注册页面
    /**
     * Request codes passed to startActivityForResult; each one is routed to its own branch in
     * onActivityResult.
     */
    private static final int GO_POST_MEDIA_REQUEST = 101;
    private static final int GO_PICTURE_VIEWER_REQUEST = 102;
    private static final int GO_USER_BASIC_REQUEST = 103;
    private Context mContext;
    private SharedPreferences mPreferences;
    private int mColumnCount = 1;
    /**
     * Set in onAttach from the host activity and cleared in onDetach, so it is non-null only while
     * attached.
     */
    private OnListFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private FragmentManager fragmentManager;
    private WeMediaWriteCommentFragment mCommentFragment;
    private MediaUserInfoDialogFragment mUserInfoDialogFragment;

    /**
     * Adapter row state and paging flags follow; mListRequest and mListRequestEnd together decide
     * whether a scroll to the bottom may start another page request.
     */
    private int lastVisibleItem;
    private FloatingDraftButton mFabBtn;
    private ImageButton mAddWeMediaBtn;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int townId = 0;
    private CoordinatorLayout coordinatorLayout;
    private GridLayoutManager mManager;
    private Animation animation;
    private List<WeMediaListViewModel.MediaListBean.QueryBean> mMediaList;
    private WeMediaListAdapter mMediaAdapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * True from the start of weMediaRequest until its success or error callback runs; it keeps two
     * list requests from overlapping.
     */
    private boolean mListRequest;
    /**
     * Set once a page shows the feed is exhausted, and cleared at the start of every list request,
     * so a refresh re-enables paging.
     */
    private boolean mListRequestEnd;
    /**
     * Mirrors the last setUserVisibleHint value; onDestroy uses it to decide whether location
     * updates are still running.
     */
    private boolean mIsViewVisible;
    /**
     * Paging cursor sent as "before". 0 means "start from the newest and replace the list"; after
     * each page it takes the server's returned before value, and -1 from the server marks the end.
     */
    private long mBefore;
    private long mCursorLast;
    /**
     * Sent as "size" only when positive; while it stays 0 the server chooses the page size and
     * reports it as pageSize.
     */
    private long mSize;
    /**
     * Unsent comment drafts, keyed by the list position as a string (position 3 is stored under
     * "3"), filled by onWriteCommentClose and read back by showCommentDialog.
     */
    private Map<String, String> cmtTempMap;

    /**
     * Last coordinate string from LocationService, or null after a location error; passed to the
     * post screen as "location".
     */
    private String mLocation;

    /**
     * At most one of these two filters is set at a time, because the user dialog clears the other
     * before setting one; weMediaRequest sends singleUserId first if both were ever present.
     */
    private String mSingleUserId; // 只看该用户的消息
    private String mFilterUserId; // 不看该用户的消息



    /**
     * Stores the column count in the fragment arguments so it survives the fragment being
     * recreated by the system.
     */
    public static WeMediaFragment newInstance(int columnCount) {
        WeMediaFragment fragment = new WeMediaFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The draft map is created here so it exists before onCreate and outlives view recreation.
     */
    public WeMediaFragment() {
        this.cmtTempMap = new ArrayMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mContext is already set because onAttach runs before onCreate; the "WeMedia"
        // preferences, the like animation and the empty list all rely on it.
        super.onCreate(savedInstanceState);
        this.fragmentManager = this.getFragmentManager();
        this.mPreferences = mContext.getSharedPreferences("WeMedia", Context.MODE_PRIVATE);
        this.animation = AnimationUtils.loadAnimation(this.mContext, R.anim.like_puls_one);
        // The list is created once per fragment instance and handed to the adapter in initLayout,
        // so later clear/addAll calls change the adapter's data in place.
        this.mMediaList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the fragment's view is recreated, so the
        // layout, listeners and first request run only once per fragment instance.
        if (this.mView == null) {
            this.mView = inflater.inflate(R.layout.fragment_wemedia, container, false);
            this.initLayout();
            this.initEvent();
            this.weMediaRequest(); // 初始化请求数据
        } else {
            // A reused view may still be attached to the previous container; it is detached first
            // because Android rejects adding a view that already has a parent.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return this.mView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result returns before the switch and before super, so cancelling any
        // launched screen, including nickname setup, causes no reload.
        if (resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG,"取消选择!");
            return;
        }else {
            switch (requestCode) {
                case GO_POST_MEDIA_REQUEST:
                    // After a successful post the list is reloaded from the start; if the user has
                    // no nickname they are first asked to set one, and either button still leads
                    // to a reload.
                    if (resultCode == Activity.RESULT_OK) {
                        if(mUser.getNickName() ==null ||mUser.getNickName().length()==0){
                            MMAlert.showAlert(mContext, "建议您设置一个响亮的昵称，请大家都记住你", "温馨提示", "前往设置", "以后再说", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(mContext, UserBasicSettingActivity.class);
                                    intent.putExtra("from_in", "we_media_list");
                                    // The reload for this path happens when the settings screen
                                    // returns, in the GO_USER_BASIC_REQUEST case.
                                    startActivityForResult(intent, GO_USER_BASIC_REQUEST);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mBefore = 0;
                                    weMediaRequest();
                                }
                            });

                        }else {
                            mBefore = 0;
                            weMediaRequest();
                        }
                    }
                    break;
                case GO_USER_BASIC_REQUEST: // 从设置昵称的界面返回
                    // Any non-cancelled result from nickname setup reloads from the newest page so
                    // the new nickname shows on the user's posts.
                    mBefore = 0;
                    weMediaRequest();
                    break;

                case GO_LOGIN_REQUEST:  // 从登陆和注册界面返回
                    // Only a successful login reloads; the case then falls through into default,
                    // which just prints.
                    if (resultCode == Activity.RESULT_OK) {
                        mBefore = 0;
                        weMediaRequest();
                    }
                    // 继续执行 default

                case GO_PICTURE_VIEWER_REQUEST:
                default:
                    System.out.println("default");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Called by a paging container when this page gains or loses visibility, which may happen
        // before the view exists.
        super.setUserVisibleHint(isVisibleToUser);

        LocationService locationService = MyApplication.getInstance().locationService;

        this.mIsViewVisible = isVisibleToUser;
        if (isVisibleToUser) {  // 页面可见时回调
            Log.d(TAG, "onResume");
            // A login or logout since the last visit makes the current list stale, so it is
            // reloaded from the start.
            if (this.mHasLoginStatusChanged()) {
                this.mBefore = 0;
                this.weMediaRequest();
            }
            // The callback stores each result both in the shared config and in mLocation; on error
            // both are cleared to null so an old coordinate is not sent.
            locationService.getCoordinate(new LocationService.CoordinateCallback() {
                @Override
                public void onSuccess(String response) {
                    MyLog.d(TAG, response);
                    mConfig.setLocation(response);
                    mLocation = response;
                }

                @Override
                public void onError(String errorMsg) {
                    MyLog.d(TAG, errorMsg);
                    mConfig.setLocation(null);
                    mLocation = null;
                }
            });
            // Location runs only while visible and is stopped on the hidden branch below, keeping
            // updates limited to this page.
            locationService.start();

        } else {  // 页面不可见时回调
            Log.d(TAG, "pause");
            locationService.stop();
        }
    }

    private void initLayout() {

        Toolbar toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle("");

        this.mRecyclerView = mView.findViewById( R.id.list_rv);

        // A single-span GridLayoutManager lays items out as a one-column list; as a subclass of
        // LinearLayoutManager it also allows the scroll cast in showCommentDialog.
        this.mManager = new GridLayoutManager(mContext, 1);
        this.mRecyclerView.setLayoutManager(this.mManager);
        this.mRecyclerView.addItemDecoration(new SpaceItemDecoration(1));

        // The adapter shares mMediaList directly, so changes to the list only appear after an
        // adapter notify call.
        this.mMediaAdapter = new WeMediaListAdapter(mMediaList);
        this.mRecyclerView.setAdapter(this.mMediaAdapter);
        this.mSwipeRefreshLayout = mView.findViewById(R.id.swipe_refresh);
        this.mFabBtn = mView.findViewById(R.id.add_webedia_fab);
        this.mAddWeMediaBtn = mView.findViewById(R.id.we_media_add);

    }
    public void initEvent(){
        // Loads the next page when the list is scrolled to the bottom, unless a request is running
        // or the last page was already reached; the footer shows a loading state until the
        // response replaces it.
        this.mRecyclerView.addOnScrollListener(new OnRcvScrollListener(){
            @Override
            public void onBottom() {
                super.onBottom();
                if (!mListRequest && !mListRequestEnd) {
                    MyLog.d(TAG,"loading old data");
                    mMediaAdapter.setFooterState(ListFooterModel.FooterState.Loading);
                    weMediaRequest();
                }
            }

        });
        this.mMediaAdapter.setListInteractionListener(new WeMediaListAdapter.OnListInteractionListener() {

            // Holds the post being liked so the helper steps in onListLikeInteraction share it.
            public WeMediaListViewModel.MediaListBean.QueryBean mediaItem;

            // 删除媒体文件调用
            @Override
            public void onListDeleteInteraction(final int position) {
                // The post is deleted only after the user confirms; both buttons dismiss the
                // dialog.
                MMAlert.showAlert(mContext, "确定要删除吗？无法恢复哦", "温馨提示", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMediaRequest(position);
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            // 点赞调用
            @Override
            public void onListLikeInteraction(final View view, final TextView textView, final int position, final int likeCount) {
                // Liking needs a nickname; checkNickname returns false when it is missing and the
                // like is dropped.
                if (!AccountManager.getInstance().checkNickname(mContext, true)) {
                    return;
                }
                this.mediaItem = mMediaList.get(position);
                CheckedTextView likeCheckedView = (CheckedTextView) view;
                // The view's checked state is read as "currently liked"; a checked view is treated
                // as an unlike. For example, checked with likeCount 5 shows "-1" and stores 4,
                // while unchecked with 5 shows "+1" and stores 6.
                boolean isLiked = likeCheckedView.isChecked();

                int temp = 0;
                if (isLiked) {
                    textView.setText("-1");
                    temp = likeCount - 1;
                    this.mediaItem.setMyLike(false);
                } else {
                    textView.setText("+1");
                    temp = likeCount + 1;
                    this.mediaItem.setMyLike(true);
                }
                this.mediaItem.setLikeCount(temp);

                // The same checked state keeps the list of likers in step: on unlike the current
                // user's entry is removed, on like a new entry with their nickname and id is
                // appended.
                if (likeCheckedView.isChecked()) {
                    int indexJ = -1;
                    // The loop keeps the last matching index; -1 means the user was not in the
                    // list and nothing is removed.
                    for (int j = 0; j < this.mediaItem.getLikeQuery().size(); j++) {
                        WeMediaListViewModel.MediaListBean.QueryBean.LikeQueryBean likeItem = this.mediaItem.getLikeQuery().get(j);
                        if (mUser.getUserId().equals(likeItem.getUserId())) {
                            indexJ = j;
                        }
                    }
                    if (indexJ > -1) {
                        this.mediaItem.getLikeQuery().remove(indexJ);
                    }
                } else {
                    WeMediaListViewModel.MediaListBean.QueryBean.LikeQueryBean likeItem = new WeMediaListViewModel.MediaListBean.QueryBean.LikeQueryBean();
                    likeItem.setNickName(mUser.getNickName());
                    likeItem.setUserId(mUser.getUserId());
                    this.mediaItem.getLikeQuery().add(likeItem);
                }

                // The local item is already updated before the server call, and the same request
                // is sent for like and unlike; only the changed row is rebound.
                likeRequest(this.mediaItem.getId()); // 点赞请求
                mMediaAdapter.notifyItemChanged(position);
            }

            /**
             * 用户对评论进行的互动,根据不同的类型执行显示不同的预设
             * @param position
             * @param parentId 被评论Id
             * @param parentUser 被评论人昵称
             * @param type
             */
            @Override
            public void onListCommentInteraction(int position, String parentId, String parentUser, int type) {
                if (!AccountManager.getInstance().checkNickname(mContext, true)) {
                    return;
                }
                // Types 0 and 2 open the comment editor directly; types 1 and 4 open the action
                // menu, which for type 4 also offers a reply; any other type does nothing.
                if (type == 0 || type == 2) {
                    showCommentDialog(position, parentId, parentUser);
                } else if (type == 1) {
                    cmtActionDialog(position, parentId, parentUser, type);
                } else if (type == 4) {
                    cmtActionDialog(position, parentId, parentUser, type);
                }
            }

            // 举报
            @Override
            public void onListReportInteraction(int position) {
                // Report uses topicType 4, the same value the like request sends, together with
                // the post id and author id.
                WeMediaListViewModel.MediaListBean.QueryBean mediaItem = mMediaList.get(position);
                Intent intent = new Intent(mContext, ReportActivity.class);
                intent.putExtra("topicType", 4);
                intent.putExtra("topicId", mediaItem.getId() );
                intent.putExtra("userId", mediaItem.getUserId() );
                startActivity(intent);
            }

            /**
             * 此为用户点击头像的操作,根据不同的类型执行显示不同的预设
             * @param position
             * @param userId
             * @param fromType
             */
            @Override
            public void onListTopicUserInfoInteraction(int position, String userId, final int fromType) {
                // Without a token the user is sent to login, and the result comes back through
                // GO_LOGIN_REQUEST; otherwise the user dialog opens.
                if (mUser.getToken() == null) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("QUESID", 21);
                    startActivityForResult(intent, GO_LOGIN_REQUEST);
                } else {
                    final WeMediaListViewModel.MediaListBean.QueryBean item = mMediaList.get(position);
                    // When no userId is passed, the post's own author id and face are used; with
                    // an explicit userId the face argument is null.
                    mUserInfoDialogFragment = MediaUserInfoDialogFragment.newInstance(userId != null ? userId : item.getUserId(), userId != null ? null : item.getUserFace(), fromType);
                    mUserInfoDialogFragment.setOnActionListener(new MediaUserInfoDialogFragment.OnActionListener() {
                        /**
                         * @param eventId
                         * @param targetUserId
                         * @param nickName
                         */
                        @Override
                        public void onActionComplete(int eventId, String targetUserId, String nickName) {
                            // fromType 0 offers post-level actions: hiding or isolating a user's
                            // posts resets the cursor and reloads, and reporting opens
                            // ReportActivity for the post.
                            if (fromType == 0) {
                                switch (eventId) {
                                    case R.id.filterUser_btn: // 不看他的
                                        // Only one filter is active at a time: hiding a user
                                        // clears any "only this user" filter, and the next case
                                        // does the reverse.
                                        mSingleUserId = null;
                                        mFilterUserId = targetUserId;
                                        mBefore = 0;
                                        weMediaRequest();
                                        break;
                                    case R.id.singleUser_btn: // 只看他的
                                        mFilterUserId = null;
                                        mSingleUserId = targetUserId;
                                        mBefore = 0;
                                        weMediaRequest();
                                        break;
                                    case R.id.reportUser_btn:  // 举报
                                        Intent intent = new Intent(mContext, ReportActivity.class);
                                        intent.putExtra("topicType", 4);
                                        intent.putExtra("topicId", item.getId() );
                                        intent.putExtra("userId", item.getUserId() );
                                        startActivity(intent);
                                        break;
                                }
                            }else if(fromType==2) {
                                SharedPreferences.Editor editor = mBasePreferences.edit();
                                switch (eventId) {
                                    case R.id.filterUser_btn:  // 不查看他
                                        editor = mBasePreferences.edit();
                                        // Hidden commenters are stored as a JSON object mapping
                                        // user id to nickname under MEDIA_COMMENT_FILTER_USERS;
                                        // "{}" starts an empty map the first time, and putting the
                                        // same id again just replaces the nickname.
                                        String filterUsersJsonStr = mBasePreferences.getString("MEDIA_COMMENT_FILTER_USERS", "{}");
                                        try {
                                            JSONObject obj = new JSONObject(filterUsersJsonStr);
                                            obj.put(targetUserId, nickName);
                                            editor.putString("MEDIA_COMMENT_FILTER_USERS", obj.toString());
                                            editor.apply();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Rebinds all rows after the preference change, so no
                                        // server round trip is needed.
                                        mMediaAdapter.notifyDataSetChanged();
                                        break;
                                    case R.id.reportUser_btn:
                                        Intent intent = new Intent(mContext, ReportActivity.class);
                                        intent.putExtra("topicType", 4);
                                        // Unlike the post report, this report carries only the
                                        // user id, with no topicId.
                                        intent.putExtra("userId", targetUserId);
                                        startActivity(intent);
                                        break;
                                }

                            }
                        }
                    });
                    mUserInfoDialogFragment.show(fragmentManager, "userInfoDialogFragment");
                }
            }
            @Override
            public void onListShowImageInteraction(View view, final int position, final ArrayList<String> imageSet) {


            }
        });
        // The refresh and button listeners are attached last, once the views from initLayout
        // exist.
        this.setRefreshListener();
        this.mFabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting first needs a nickname and then isRoleLevel(20); failing the role check
                // only shows an alert.
                if (!AccountManager.getInstance().checkNickname(mContext, true)) {
                    return;
                }
                if (!mUser.isRoleLevel(20)) {
                    MMAlert.showAlert(mContext, "暂不对普通会员开放", "温馨提示");
                    return;
                }
                Intent intent = new Intent(mContext, WeMediaPostActivity.class);
                // An empty "id" and the latest location open the post screen; its OK result
                // triggers the reload in onActivityResult.
                intent.putExtra("id", "");
                intent.putExtra("location", mLocation);
                startActivityForResult(intent, GO_POST_MEDIA_REQUEST);

            }
        });

        this.mAddWeMediaBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The nickname check runs before the view id is looked at, so every button routed here
        // needs a nickname.
        if (!AccountManager.getInstance().checkNickname(mContext, true)) {
            return;
        }
        switch (v.getId()) {
            case R.id.we_media_add:
                // Same role gate and launch as the floating button, so both entry points behave
                // alike.
                if (!mUser.isRoleLevel(20)) {
                    MMAlert.showAlert(mContext, "暂不对普通会员开放", "温馨提示");
                } else {
                    Intent intent = new Intent(mContext, WeMediaPostActivity.class);
                    intent.putExtra("id", "");
                    intent.putExtra("location", mLocation);
                    startActivityForResult(intent, GO_POST_MEDIA_REQUEST);
                }
                break;

        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast if the host does not implement the listener interface; mContext is only set
        // once that check passes.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
        this.mContext = context;


    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        // Location only runs while visible, since the hidden branch of setUserVisibleHint already
        // stopped it.
        if (this.mIsViewVisible) {
            MyApplication.getInstance().locationService.stop();
        }
        super.onDestroy();
    }

    /**
     * API level 21 is Android Lollipop; true on that release or newer.
     */
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= 21;
    }


    private void setRefreshListener() {
        this.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a running request is ignored, and weMediaRequest's own clearing of
                // the spinner handles the running request.
                if (mListRequest) return;
                // Resetting the cursor makes the next response replace the list instead of
                // appending to it.
                mBefore = 0;
                weMediaRequest();
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * 请求消息列表
     */
    private void weMediaRequest() {
        // Guard against overlapping requests; the flag is cleared in both callbacks, so a failed
        // request does not block later ones.
        if (this.mListRequest) return;
        this.mListRequest = true;
        // Cleared before every request, so a reload after reaching the end lets paging continue.
        this.mListRequestEnd = false; // 设置 尾部未出现

        final String requestId = TAG + "_media-list";
        String url = mConfig.getServer() + "/api/we-media/media-list";
        Map<String, Object> param = new HashMap<>();
        // The cursor is sent as is; 0 asks for the newest page.
        param.put("before", this.mBefore);
        if(this.mSize>0){
            param.put("size", this.mSize);
        }
        // Only one filter parameter is sent, with singleUserId taking priority.
        if (mSingleUserId != null) {
            param.put("singleUserId", this.mSingleUserId);  // userId 的消息
        } else if (mFilterUserId != null) {
            param.put("filterUserId", this.mFilterUserId); // 不选择的消息
        }

        NetworkService.httpPostJsonObjectRequest(mContext, url, requestId, param, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Spinner, loading dialog and request flag are reset before parsing, so a parse
                // failure still leaves the list able to request again.
                mSwipeRefreshLayout.setRefreshing(false);
                LoadingDialog.close();
                mListRequest = false;

                try {
                    WeMediaListViewModel.MediaListBean obj = (WeMediaListViewModel.MediaListBean) JsonUtils.jsonToBean(response.getString("data"), WeMediaListViewModel.MediaListBean.class);
                    // Count of items in this page alone, used below to detect the final page.
                    int currentQueryLength = obj.getQuery().size(); // 记录当前返回的长度等于size就更新
                    // 处理最新请求数据
                    if (mBefore == 0) {
                        // A first-page response replaces the list; later pages are appended below
                        // the existing items.
                        mMediaList.clear();
                    }
                    mMediaList.addAll(obj.getQuery());
                    mBefore = obj.getBefore();

                    // Footer choice: no items at all shows the empty state; a page shorter than
                    // pageSize or a cursor of -1 marks the end. For example, with pageSize 10 a
                    // page of 7 items ends paging, while a full page of 10 keeps the footer
                    // normal.
                    if (mMediaList.size() == 0) {
                        mMediaAdapter.setFooterState(ListFooterModel.FooterState.Empty).setMessage("可尝试下拉刷新");
                    } else if (currentQueryLength < obj.getPageSize() || obj.getBefore() == -1) {
                        mMediaAdapter.setFooterState(ListFooterModel.FooterState.TheEnd);
                        // Once this is true, onBottom stops requesting until a reload clears it.
                        mListRequestEnd = true;  // 如果current查询小于size或者before==-1就说明尾部
                    } else {
                        mMediaAdapter.setFooterState(ListFooterModel.FooterState.Normal);
                    }
                    mMediaAdapter.notifyDataSetChanged();
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                // On failure the list is left as it was and the cursor is unchanged, so the same
                // page is requested again on the next bottom scroll or refresh.
                mListRequest = false;
                LoadingDialog.close();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    // 删除当前媒体消息
    private void deleteMediaRequest(final int position) {
        // The id is read before the item is removed from the list.
        String id = this.mMediaList.get(position).getId();

        // The row is removed locally before the server answers; for example, removing position 2
        // from 10 items leaves 8 rows from position 2 that are rebound so their stored positions
        // match the list again.
        mMediaList.remove(position);
        mMediaAdapter.notifyItemRemoved(position);
        mMediaAdapter.notifyItemRangeChanged(position, mMediaList.size());

        final String requestId = TAG + "_delete-media";
        String url = mConfig.getServer() + "/api/we-media/delete-media";
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        NetworkService.httpPostJsonObjectRequest(mContext, url, requestId, param, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.close();
                MyLog.d(TAG, response.toString());
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                LoadingDialog.close();
                mSwipeRefreshLayout.setRefreshing(false);
                // A server-side error message is shown when present; a network failure without one
                // shows nothing.
                if (responseError != null) {
                    MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示");
                }
            }
        });
    }

    // 当前媒体喜欢调用
    private void likeRequest(String topicId) {
        String url = mConfig.getServer() + "/api/user/like";
        Map<String, Object> param = new HashMap<>();
        param.put("topicId", topicId);
        // The like request sends the post id with topicType 4 and no direction flag; the direction
        // is tracked only in the local item.
        param.put("topicType", 4);
        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_like", param, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {  // 处理请求到的数据
                LoadingDialog.close();
                MyLog.d(TAG, response.toString());
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                LoadingDialog.close();
                mSwipeRefreshLayout.setRefreshing(false);
                if (responseError != null) {
                    MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示");
                }
            }
        });
    }


    /**
     * 点击评论后弹出评论框
     *
     * @param position
     * @param parentId
     * @param parentUser
     */
    public void showCommentDialog(int position, String parentId, String parentUser) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A draft saved for this position is handed to the editor, so closing and reopening it
        // keeps unsent text.
        String draft = this.cmtTempMap.get("" + position);
        this.mCommentFragment = WeMediaWriteCommentFragment.newInstance(position, this.mMediaList.get(position).getId(), parentId, parentUser, draft);
        this.mCommentFragment.setOnWriteListener(new WeMediaWriteCommentFragment.OnWriteCommentListener() {
            @Override
            public void onSuccess(int position, String messageId, String replyCmtString, String parentNickName) {
                onWriteCommentSuccess(position, messageId, replyCmtString, parentNickName);
            }

            @Override
            public void onClose(int position, String draft) {
                onWriteCommentClose(position, draft);
            }
        });
        // The editor is added as a fragment without a container, and its callbacks route back to
        // onWriteCommentSuccess and onWriteCommentClose.
        transaction.add(this.mCommentFragment, "commentFragment").commit();
        // scroll position to top , because we need display the editable comment area
        ((LinearLayoutManager) this.mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
    }

    /**
     * Adds the posted comment locally instead of reloading: it is inserted first in the post's
     * comment list, the count goes up by one and only that row is rebound.
     */
    public void onWriteCommentSuccess(int position, String cmtId, String replyCmtString, String parentNickName) {
        WeMediaListViewModel.MediaListBean.QueryBean item = mMediaList.get(position);
        WeMediaListViewModel.MediaListBean.QueryBean.CmtQueryBean newCmt = new WeMediaListViewModel.MediaListBean.QueryBean.CmtQueryBean();
        newCmt.setMessage(replyCmtString);
        String nickName = mUser.getNickName();
        // A missing nickname falls back to the user name, so the comment still shows an author.
        if (nickName == null || nickName.length() == 0) {
            nickName = mUser.getUserName();
        }
        newCmt.setId(cmtId);
        newCmt.setNickName(nickName);
        newCmt.setUserId(mUser.getUserId());
        // A non-null parent nickname marks a reply, stored as a parent entry so the row can show
        // whom it answers.
        if (parentNickName != null) {
            WeMediaListViewModel.MediaListBean.QueryBean.CmtQueryBean.ParentsBean parent = new WeMediaListViewModel.MediaListBean.QueryBean.CmtQueryBean.ParentsBean();
            parent.setNickName(parentNickName);
            newCmt.setParents(parent);
        }
        item.getCmtQuery().add(0, newCmt);
        item.setCmtCount(item.getCmtCount() + 1);
        mMediaAdapter.notifyItemChanged(position);
    }

    // 保存未发送的评论草稿
    public void onWriteCommentClose(int position, String draft) {
        // Keyed by position string; a later draft for the same position overwrites the earlier
        // one.
        this.cmtTempMap.put("" + position, draft);
    }



    private void cmtActionDialog(final int position, final String parentId, final String parentUser, int type) {
        CharSequence[] cs = null;
        String str = "删除";
        // Type 4 gives two menu items, delete and reply; other types give delete only. The index
        // checks below follow this order.
        if (type == 4) {
            str += ",回复";
        }

        cs = str.split(",");
        AlertDialog.Builder listDialog = new AlertDialog.Builder(this.mContext);
        listDialog.setItems(cs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 deletes the comment whose id was passed as parentId; item 1 opens the
                // editor as a reply to it.
                if (which == 0) {  // 删除当前评论
                    deleteCommentRequest(position, parentId);
                } else if (which == 1) {  // 跟帖当前评论
                    showCommentDialog(position, parentId, parentUser);
                }
            }
        });
        AlertDialog dialog = listDialog.create();
        dialog.show();
        // The width is set after show(), once the dialog window exists, fixing it at 180 dp
        // converted to pixels.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = UnitConverterUtils.dip2px(mContext, 180);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Unlike post deletion, the comment is removed from the local list only after the server
     * reports success.
     */
    private void deleteCommentRequest(final int position, final String cmtId) {
        final String requestId = TAG + "_delete-comment";
        String url = mConfig.getServer() + "/api/user/delete-comment";
        Map<String, Object> params = new HashMap<>();
        params.put("id", cmtId);
        NetworkService.httpPostJsonObjectRequest(mContext, url, requestId, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.close();
                MyLog.d(TAG, response.toString());
                // This assumes position still names the same post when the response arrives. The
                // post's total comment count is lowered by one after removal.
                int length = mMediaList.get(position).getCmtQuery().size();
                // The loop keeps the last comment with a matching id; -1 means it is no longer in
                // the local list, and then nothing changes.
                int index = -1;
                for (int j = 0; j < length; j++) {
                    if (mMediaList.get(position).getCmtQuery().get(j).getId().equals(cmtId)) {
                        index = j;
                    }
                }
                if (index > -1) {
                    mMediaList.get(position).getCmtQuery().remove(index);
                    mMediaList.get(position).setCmtCount((mMediaList.get(position).getCmtCount() - 1));
                    mMediaAdapter.notifyItemChanged(position);
                }

            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                LoadingDialog.close();
                mSwipeRefreshLayout.setRefreshing(false);
                if (responseError != null) {
                    MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示");
                }
            }
        });
    }


    /**
     * Builds the same comma-split menu as cmtActionDialog: one item, or two when type is 4, shown
     * at the same 180 dp width.
     */
    private void faceActionDialog(final int position, int type) {
        CharSequence[] cs = null;
        String str = "不看他的";
        if (type == 4) {
            str += ",只看他的";
        }

        cs = str.split(",");
        AlertDialog.Builder listDialog = new AlertDialog.Builder(this.mContext);
        listDialog.setItems(cs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = listDialog.create();
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = UnitConverterUtils.dip2px(mContext, 180);
        dialog.getWindow().setAttributes(lp);
    }

    private void filterUserRequest(final int position) {
        final String requestId = TAG + "_delete-comment";
        String url = mConfig.getServer() + "/api/user/delete-comment";
        HashMap<String, Object> params = new HashMap<>();
        NetworkService.httpPostJsonObjectRequest(mContext, url, requestId, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                LoadingDialog.close();

            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                LoadingDialog.close();
                mSwipeRefreshLayout.setRefreshing(false);
                if (responseError != null) {
                    MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示");
                }
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Implemented by the host activity and cast in onAttach.
         */
        public void OnWeMediaRedNotInteraction(int position);

    }


}
