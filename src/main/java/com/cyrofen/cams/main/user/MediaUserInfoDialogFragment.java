/*
 * Shows a centred, non-cancellable dialog with a user's account details fetched through
 * UserTopicInfoViewModel. newInstance packs the user id, face URL and flag into arguments, which
 * onCreate reads before it observes the view model and starts the request. A loading dialog opens
 * in onAttach while the inflated view stays hidden. The view becomes visible only when resObserver
 * has filled in the info rows; resErrorObserver just closes the loading dialog. The action buttons
 * report the clicked view id to an optional listener and then dismiss the dialog, and the flag
 * decides which of those buttons are shown.
 */
package com.cyrofen.cams.main.user;

import android.Manifest;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.R;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ScreenUtils;
import com.cyrofen.cams.main.user.viewmodel.UserTopicInfoViewModel;
import com.cyrofen.cams.model.response.user.UserTopicInfoModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaUserInfoDialogFragment extends DialogFragment implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    private final int REQUEST_EXTERNAL_STORAGE = 1;
    private String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private Context mContext;
    private ClipboardManager mClipboardManager;
    private AlertDialog mmAlert;
    private View mView;
    private LinearLayout mMailLayout;
    private ImageView mFaceIv;
    private TextView mUserNameTv, mNickNameTv, mRoleName;

    /**
     * mUserId, mFaceUrl and mFlag come from the arguments. mNickName is set only in resObserver,
     * and the view stays hidden until then.
     */
    private String mUserId;
    private String mFaceUrl;
    private String mNickName;
    private int mFlag;

    private UserTopicInfoViewModel viewModel;

    /**
     * The values go into the arguments Bundle so they are still present when the system rebuilds
     * the fragment. onCreate reads them back under the same keys.
     */
    public static MediaUserInfoDialogFragment newInstance(String userId, String faceUrl, int flag){
        MediaUserInfoDialogFragment dialogFragment = new MediaUserInfoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("faceUrl", faceUrl);
        bundle.putInt("flag", flag);
        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }

    private OnActionListener mListener;
    /**
     * Returns this for chaining. The listener is an ordinary field, not part of the arguments, so
     * a fragment rebuilt by the system has no listener and its buttons then only dismiss.
     */
    public MediaUserInfoDialogFragment setTaskData(OnActionListener listener){
        mListener = listener;
        return this;
    }
    public interface OnActionListener {
        /**
         * opt receives the view id of the clicked button: reportUser_btn, singleUser_btn or
         * filterUser_btn.
         */
        void onActionComplete(int opt, String userId, String nickName);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        // The loading dialog opened here is closed by resObserver or by resErrorObserver.
        LoadingDialog.show(mContext, "");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the strings stay null and mFlag stays 0, which shows all action
        // buttons.
        if(getArguments() != null){
            mUserId = getArguments().getString("userId");
            mFaceUrl = getArguments().getString("faceUrl");
            mFlag = getArguments().getInt("flag");
        }

        // Both observers are tied to this fragment's lifecycle, and the request is sent only when
        // no retained result exists yet.
        viewModel = ViewModelProviders.of(this).get(UserTopicInfoViewModel.class);
        viewModel.getModel().observe(this, resObserver);
        viewModel.getResponseError().observe(this, resErrorObserver);
        // A model retained by the view model is not requested again. LiveData hands the stored
        // value to the new observer once it is active, so the view is still filled in.
        if(viewModel.getModel().getValue() == null){
            mainRequest();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Neither the back key nor an outside touch closes the dialog, so only the buttons dismiss
        // it. The window is title-less, transparent and full width.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //Dialog 位置和大小
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout starts GONE so nothing appears until resObserver has data.
        mView = getActivity().getLayoutInflater().inflate(R.layout.layout_user_info_dialog, container, false);
        mView.setVisibility(View.GONE);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMailLayout = view.findViewById(R.id.main_layout);
        mFaceIv = view.findViewById(R.id.face_iv);
        mUserNameTv = view.findViewById(R.id.userName_tv);
        mNickNameTv = view.findViewById(R.id.nickName_tv);
        mRoleName = view.findViewById(R.id.roleName_tv);

        // A face URL passed in is loaded at once at size 128. Otherwise resObserver loads the face
        // from the response.
        if(mFaceUrl != null && mFaceUrl.length() > 0){
            DisplayImageOptions userOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(true)
                    .build();
            ImageLoader.getInstance().displayImage(ImageUtils.changeImageSizeUrl(mFaceUrl, 128, true), mFaceIv);
        }

        view.findViewById(R.id.close_btn).setOnClickListener(this);

        Button singleUserBtn = view.findViewById(R.id.singleUser_btn);
        singleUserBtn.setOnClickListener(this);

        Button filterUserBtn = view.findViewById(R.id.filterUser_btn);
        filterUserBtn.setOnClickListener(this);

        Button button = view.findViewById(R.id.reportUser_btn);
        button.setOnClickListener(this);

        // Flag 1 hides the whole action row. Flag 2 hides the single-user and filter buttons and
        // stretches the report button to full width. Any other value shows all three buttons.
        if(mFlag == 1){
            view.findViewById(R.id.action_layout).setVisibility(View.GONE);
        } else if(mFlag == 2){
            singleUserBtn.setVisibility(View.GONE);
            filterUserBtn.setVisibility(View.GONE);
            filterUserBtn.setText("不看他的评论");
            button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The close button dismisses without notifying the listener.
        if(v.getId() == R.id.close_btn){
            dismiss();
        }

        // The listener is called before the dialog closes, so it receives the id, user id and
        // nickname while the fragment is still attached.
        if(v.getId() == R.id.reportUser_btn || v.getId() == R.id.singleUser_btn || v.getId() == R.id.filterUser_btn){
            if(mListener != null){
                mListener.onActionComplete(v.getId(), mUserId, mNickName);
            }
            closeFragment();
        }
    }

    //账号基本信息 请求
    private void mainRequest(){
        // The server base comes from BaseActivity.mConfig. The request sends the user id and a
        // fixed topicType of 4.
        String url = BaseActivity.mConfig.getServer() + "/api/user/topic-info";
        Map<String, Object> params = new HashMap<>();
        params.put("userId", mUserId);
        params.put("topicType", 4);
        viewModel.mainRequest(mContext, url, params);
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

            }

            return false;
        }
    });

    /**
     * Returns true when at least one activity resolves the intent with MATCH_DEFAULT_ONLY, and
     * false for a null or empty result.
     */
    public static boolean isIntentActionAvailable(Context context, Intent intent) {
        final PackageManager mgr = context.getPackageManager();
        List<ResolveInfo> list = mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    public void closeFragment(){
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setOnActionListener(OnActionListener listener){
        this.mListener = listener;
    }

    private Observer<UserTopicInfoModel> resObserver = new Observer<UserTopicInfoModel>() {
        @Override
        public void onChanged(@Nullable final UserTopicInfoModel model) {
            // A 16dp side padding converted to pixels, used for every row and its labels.
            int padding = ScreenUtils.dip2px(mContext, 16);

            //设置头像 和 基本信息
            if(mFaceUrl == null || mFaceUrl.length() == 0){
                String faceUrl = ImageUtils.changeImageSizeUrl(model.getFaceUrl(), 128, true);
                ImageLoader.getInstance().displayImage(faceUrl, mFaceIv);
            }
            // The nickname falls back to the user name only when it is null, not when it is empty.
            // The nickname label still shows the raw model value.
            mNickName = model.getNickName();
            if(mNickName == null){
                mNickName = model.getUserName();
            }
            mUserNameTv.setText("账号：" + model.getUserName());
            mNickNameTv.setText("昵称：" + model.getNickName());
            mRoleName.setText(model.getRoleName());

            // One LayoutParams instance is shared by every row: 36dp high with a bottom margin of
            // 5 pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(mContext, 36));
            layoutParams.setMargins(0, 0, 0, 5);

            LinearLayout.LayoutParams markParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Weight 1 lets the value text take the width left over after the key label, which
            // pushes its right-aligned text to the row's end.
            contentParams.weight = 1;
            // Each item becomes a horizontal row with the key on the left and value plus unit on
            // the right. The row is inserted at index i+1, so with two items the first lands at
            // position 1 and the second at 2, after the layout's first child and in item order.
            for(int i = 0; i < model.getItems().size(); i++){
                UserTopicInfoModel.ItemsBean itemsBean = model.getItems().get(i);

                LinearLayout linearLayout = new LinearLayout(mContext);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setPadding(padding, 0, padding, 0);
                linearLayout.setLayoutParams(layoutParams);

                TextView markTv = new TextView(mContext);
                markTv.setText(itemsBean.getKey());
                markTv.setPadding(padding, 0, 0, 0);
                markTv.setGravity(Gravity.CENTER_VERTICAL);
                markTv.setLayoutParams(markParams);
                linearLayout.addView(markTv);

                TextView contentTv = new TextView(mContext);
                contentTv.setLayoutParams(contentParams);
                contentTv.setText(itemsBean.getValue() + itemsBean.getUnit());
                contentTv.setPadding(0, 0, padding, 0);
                contentTv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                linearLayout.addView(contentTv);

                mMailLayout.addView(linearLayout, i+1);
            }

            // Only after the rows are built is the loading dialog closed and the view shown. The
            // zoom animation runs for 500 ms, and setFillAfter keeps its final frame.
            LoadingDialog.close();
            mView.setVisibility(View.VISIBLE);
            Animation shake_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_animation);
            shake_anim.setFillAfter(true);
            shake_anim.setDuration(500);
            mView.startAnimation(shake_anim);
        }
    };

    private Observer<ResponseError> resErrorObserver = new Observer<ResponseError>() {
        @Override
        public void onChanged(@Nullable ResponseError responseError) {
            // A failed request only closes the loading dialog; the content view keeps its current
            // visibility.
            LoadingDialog.close();
        }
    };
}
