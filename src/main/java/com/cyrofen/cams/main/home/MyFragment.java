package com.cyrofen.cams.main.home;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrofen.cams.BaseFragment;
import com.cyrofen.cams.PlaceOrderHomeActivity;
import com.cyrofen.cams.R;
import com.cyrofen.cams.main.home.viewmodels.MyFragmentViewModel;
import com.cyrofen.cams.main.my.gov.MyGovHomeActivity;
import com.cyrofen.cams.main.my.place.MyPlaceActivity;
import com.cyrofen.cams.main.my.setting.MySettingActivity;
import com.cyrofen.cams.main.work.WorkHomeActivity;
import com.cyrofen.cams.manager.AccountManager;
import com.cyrofen.cams.model.response.my.MyInfoModel;

import java.util.HashMap;

/**
 * 我的：账号信息，以及进入设置、我的阵地、我的单位等页面
 */
public class MyFragment extends BaseFragment {
    public static final int PAGE_INDEX = 3;

    private MyFragmentViewModel mViewModel;
    private TextView mNameTv;
    private TextView mInfoTv;
    private TextView mGovTv;
    private TextView mPlaceTv;
    private TextView mWorkTv;
    private String mPlaceId;

    public static MyFragment newInstance() {
        return new MyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my, container, false);
        mNameTv = (TextView) mView.findViewById(R.id.name_tv);
        mInfoTv = (TextView) mView.findViewById(R.id.info_tv);
        mGovTv = (TextView) mView.findViewById(R.id.my_gov_tv);
        mPlaceTv = (TextView) mView.findViewById(R.id.my_place_tv);
        mWorkTv = (TextView) mView.findViewById(R.id.my_work_tv);
        mWorkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, WorkHomeActivity.class));
            }
        });
        mGovTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, MyGovHomeActivity.class));
            }
        });
        mPlaceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, MyPlaceActivity.class).putExtra("placeId", mPlaceId));
            }
        });
        mNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager.getInstance().checkLogon(mContext, false, true)) {
                    startActivity(new Intent(mContext, MySettingActivity.class));
                }
            }
        });
        mView.findViewById(R.id.my_order_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 我的场地预约记录，未登录时先登录
                if (AccountManager.getInstance().checkLogon(mContext, false, true)) {
                    startActivity(new Intent(mContext, PlaceOrderHomeActivity.class));
                }
            }
        });
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(this).get(MyFragmentViewModel.class);
        mViewModel.getMyInfoModel().observe(this, new Observer<MyInfoModel>() {
            @Override
            public void onChanged(@Nullable MyInfoModel model) {
                showMyInfo(model);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 审核员（admin、level_40）可进入审核工作
        mWorkTv.setVisibility(mUser.getToken() != null && (mUser.isRole("admin") || mUser.isRole("level_40")) ? View.VISIBLE : View.GONE);
        if (mUser.getToken() == null) {
            mNameTv.setText("点击登录");
            mInfoTv.setText("");
            mGovTv.setVisibility(View.GONE);
            mPlaceTv.setVisibility(View.GONE);
        } else {
            mNameTv.setText(TextUtils.isEmpty(mUser.getNickName()) ? mUser.getUserName() : mUser.getNickName());
            mViewModel.myInfoRequest(mContext, mConfig.getServer() + "/api/my/my-info", new HashMap<String, Object>());
        }
    }

    private void showMyInfo(MyInfoModel model) {
        mNameTv.setText(TextUtils.isEmpty(model.getNickName()) ? mUser.getUserName() : model.getNickName());
        mInfoTv.setText(model.getRealName());
        mPlaceId = model.getPlaceId();
        mGovTv.setText("我的单位：" + model.getGovName());
        mGovTv.setVisibility(model.getGovId() == null ? View.GONE : View.VISIBLE);
        mPlaceTv.setText("我的阵地：" + model.getPlaceName());
        mPlaceTv.setVisibility(mPlaceId == null ? View.GONE : View.VISIBLE);
        // 我的阵地，供资产等页面读取
        mBasePreferences.edit().putString("placeId", model.getPlaceId())
                .putString("placeName", model.getPlaceName()).apply();
    }
}
