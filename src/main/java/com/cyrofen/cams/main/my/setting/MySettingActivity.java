/*
 * Shows the settings menu and sends taps on its rows to other screens. initLayout sets up the
 * toolbar with an up arrow and fills an about label with the app name and the version from the
 * application config. initEvent connects the change-password row to ChangePasswordActivity, the
 * basic-info row to MySettingBasicActivity, and the exit row to an account sign-out. After
 * sign-out, whether or not it succeeds, the user goes to MainPagerActivity and this screen
 * finishes.
 */
package com.cyrofen.cams.main.my.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.MainPagerActivity;
import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.R;
import com.cyrofen.cams.helper.MyAccount;
import com.cyrofen.cams.model.GConfigModel;

public class MySettingActivity extends BaseActivity  {
    private String TAG = "MySettingActivity";
    private Context mContext;
    private Button mBackBtn;
    private Button mSendBtn;
    private View mChangePasswordLayout;
    private View mUserBasicLayout;
    private View mAboutLayout;
    private View mExitLayout;
    private TextView mAboutTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);
        mContext = MySettingActivity.this;
        initLayout();
        initEvent();
    }
    private void initLayout() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(null);
        // The toolbar's current title is read before setTitleCenter and set back afterwards.
        String title = toolbar.getTitle().toString();
        setTitleCenter(toolbar);
        toolbar.setTitle(title);
        toolbar.setSubtitle(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mChangePasswordLayout = findViewById(R.id.change_password_layout);
        mUserBasicLayout      = findViewById(R.id.user_basic_layout);
        mAboutLayout          = findViewById(R.id.abuot_layout);
        mExitLayout           = findViewById(R.id.exit_layout);
        mAboutTv              = (TextView) findViewById(R.id.about_key_tv);
        GConfigModel config   = MyApplication.getInstance().getConfig();
        String appName            = getString(R.string.app_name);
        // The label keeps its existing text and appends the app name, two spaces, "Version" and
        // the config's version name. For example, "About " with app "X" and version "2.1" becomes
        // "About X  Version 2.1".
        mAboutTv.setText(mAboutTv.getText()+appName+"  Version "+ config.getVersionName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // finish() handles the up arrow, and the default handling still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    private void initEvent() {
        mChangePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });
        mUserBasicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MySettingBasicActivity.class);
                startActivity(intent);
            }
        });
        mExitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closeAuth reports through a callback, and its status only changes which message
                // is logged.
                MyAccount.getInstance().closeAuth(mContext, new MyAccount.CloseAuthorizeCallback() {
                    @Override
                    public void onStatus(boolean status) {
                        if (status) {
                            MyLog.d(TAG,"退出账号成功");
                        } else {
                            MyLog.d(TAG,"退出账号失败");
                        }
                        //  打开首页
                        Intent intent = new Intent(mContext, MainPagerActivity.class);
                        // The home screen opens with QUESID set to 1000 and this activity
                        // finishes, whether or not sign-out succeeded.
                        intent.putExtra("QUESID", 1000);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
    }
}
