/*
 * Shows the user's basic profile fields as a one-column list and lets the user edit one field at a
 * time in a centered dialog. onCreate attaches mainObserver to the ViewModel's LiveData before
 * initLayout sends the first request. Each result replaces the list contents, stops the refresh
 * spinner, closes the loading dialog and clears mIsRequest. Tapping an editable row fills the
 * dialog and records selectedItem and selectedPosition. OK posts that key and value, and on
 * success updates the row and AccountManager. Leaving by toolbar Up or the back key sets RESULT_OK
 * only when a "from" extra was passed in.
 */
package com.cyrofen.cams.main.my.setting;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.R;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.helper.ScreenUtils;
import com.cyrofen.cams.main.my.setting.viewmodels.MyBasicViewModel;
import com.cyrofen.cams.manager.AccountManager;
import com.cyrofen.cams.model.response.my.MyBasicModel;
import com.cyrofen.cams.network.NetworkService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MySettingBasicActivity extends BaseActivity {

    private Context mContext;

    // 存储数据
    private List<MyBasicModel.QueryBean> mBasicList;


    // 消息
    private TextView mTipsTv;

    // 列表
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private MySettingBasicViewAdapter mAdapter;
    private GridLayoutManager mGridLayoutManager; // 布局管理器。
    /**
     * True from the moment myBasicRequest starts until mainObserver receives a result.
     * Pull-to-refresh and the scroll-to-end trigger both check it, so a second request is not sent
     * while one is in flight.
     */
    private boolean mIsRequest; // 列表请求标记。

    private LoadingDialog mLoadingDialog;

    private MyBasicViewModel viewModel;

    //弹出层
    private OptionsPickerView<Object> pvCustomOptions;
    private EditText mDialogValueEt;
    private TextView mDialogTitleTv;
    // 被选元素存储
    private MyBasicModel.QueryBean selectedItem;
    /**
     * Adapter position of the row being edited, kept so the OK handler can rebind just that row
     * after a successful save.
     */
    private int selectedPosition;

    /**
     * The "from" extra. When it is non-null, exit reports RESULT_OK to the caller; otherwise no
     * result is set.
     */
    private String mFromInName;
    private String mTips;

    /**
     * Receives every list result from the ViewModel, whether it came from the first load,
     * pull-to-refresh or the scroll-to-end trigger. It resets all loading indicators and the
     * request flag in one place.
     */
    private final Observer<MyBasicModel> mainObserver = new Observer<MyBasicModel>() {
        @Override
        public void onChanged(@Nullable MyBasicModel myBasicModel) {
            // 下拉刷新状态
            mSwipeRefreshLayout.setRefreshing(false);
            // 列表是否刷新的标记。
            mIsRequest = false;

            // 加载信息控件关闭
            mLoadingDialog.close();

            // 刷新列表
            mBasicList.clear();
            // The list is cleared before adding, because every request returns the whole list.
            // Repeated loads from refresh or scrolling would otherwise duplicate rows.
            mBasicList.addAll(myBasicModel.getQuery());
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call
        // cannot move below the next line.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_my_setting_basic);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(new Fade().setDuration(100));
            getWindow().setExitTransition(new Fade().setDuration(100));
        }

        mContext = this;

        // 创建加载信息控件
        mLoadingDialog = new LoadingDialog();

        // 派发 Intent
        Intent intent = getIntent();
        mFromInName = intent.getStringExtra("from");
        mTips = intent.getStringExtra("tips");

        // 列表的集合
        mBasicList = new ArrayList<>();

        // 初始化 ViewModel,相当于初始化一级缓存。
        viewModel = ViewModelProviders.of(MySettingBasicActivity.this).get(MyBasicViewModel.class);
        // 为数据关联监听者
        viewModel.getFindListModel().observe(MySettingBasicActivity.this, mainObserver);

        // Order matters: initEvent attaches listeners to mAdapter, mSwipeRefreshLayout and
        // mRecyclerView, which initLayout creates. initCustomOptionPicker builds the dialog whose
        // title and EditText the row-click handler fills.
        initLayout();
        initEvent();
        initCustomOptionPicker();
    }

    /**
     * 初始化控件。
     */
    public void initLayout() {
        // Toolbar。
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 消息显示
        mTipsTv = (TextView) findViewById(R.id.tips_tv);
        // The optional "tips" extra is shown above the list; without it, the message view takes no
        // space.
        if (mTips!=null){
            mTipsTv.setText(mTips);
            mTipsTv.setVisibility(View.VISIBLE);
        }else {
            mTipsTv.setVisibility(View.GONE);
        }


        // 下拉刷新
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);

        // RecyclerView 列表
        mRecyclerView = (RecyclerView) findViewById(R.id.list_rv);
        // A span count of 1 makes the grid a plain vertical list. The scroll listener reads
        // visible positions from this same manager.
        mGridLayoutManager = new GridLayoutManager(mContext, 1);
        mRecyclerView.setLayoutManager(mGridLayoutManager); // 设置 Item 排列方式，及边框样式。
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dip2px(mContext, 8F)));
        mAdapter = new MySettingBasicViewAdapter(mBasicList);
        mRecyclerView.setAdapter(mAdapter);

        // Only the first load shows the modal loading dialog. mainObserver closes it, and
        // refreshes use the swipe spinner instead.
        mLoadingDialog.show(mContext,"");

        // 列表数据请求
        myBasicRequest();
    }

    /**
     * 事件绑定。
     */
    public void initEvent() {
        // ViewHolder 事件
        mAdapter.setInteractionListener(new MySettingBasicViewAdapter.OnInteractionListener() {

            @Override
            public void onListEditInteraction(int position) {
                // The position comes from the adapter's bind. Rows marked disabled show an alert
                // telling the user to contact an administrator, and never open the dialog.
                MyBasicModel.QueryBean listItem = mBasicList.get(position);

                if (listItem.isDisable()) {
                    MMAlert.showAlert(mContext, "请联系管理员修改", "温馨提示");
                    return;
                }

                mDialogTitleTv.setText("设置 " + listItem.getText());
                String value = listItem.getValue();
                // The dialog views are reused for every row, so a null or empty value must clear
                // the EditText. Otherwise the previous row's text would stay there.
                if (value != null && listItem.getValue().length() > 0) {
                    mDialogValueEt.setText(value);
                    // Places the cursor at the end of the existing text so the user can append to
                    // it or delete from the end.
                    mDialogValueEt.setSelection(value.length());
                } else {
                    // 清除上一次编辑留下的内容
                    mDialogValueEt.setText("");
                }

                pvCustomOptions.show();

                // These two fields are the only link between the tapped row and the OK handler.
                // They must be set for each tap before OK can be pressed.
                selectedPosition = position;
                selectedItem = mBasicList.get(position);

                // 实时取到焦点。
                mDialogValueEt.requestFocus();
            }
        });

        // 下拉刷新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                myBasicRequest();
            }
        });

        // 上拉加载
        // 列表滚动到尾部时候，自动执行加载更多。
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls (dy > 0) can trigger a load; upward scrolls and layout
                // passes with dy 0 are ignored.
                if (dy > 0) {
                    int childCount = mGridLayoutManager.getChildCount();
                    int itemCount = mGridLayoutManager.getItemCount();
                    int firstVisibleItem = mGridLayoutManager.findFirstVisibleItemPosition();

                    //加载更多功能的代码
                    if (!mIsRequest && (childCount + firstVisibleItem) >= itemCount) {
                        myBasicRequest();
                    }
                }
            }
        });

    }

    /**
     * Up navigation goes through exit so the result code is set the same way as with the back key;
     * the item is still passed on to super.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            exit();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the list request with an empty parameter map. The reply comes back only through
     * viewModel's LiveData to mainObserver, not through a return value.
     */
    private void myBasicRequest() {
        // 如果是正在请求中。
        if (mIsRequest) return;
        // 请求中标记开启
        mIsRequest = true;

        String url = mConfig.getServer() + "/api/my/my-basic";
        ArrayMap<String, String> map = new ArrayMap<>();

        viewModel.mainRequest(mContext,url, map);
    }

    //
    // Picker 初始化
    //
    private void initCustomOptionPicker() {
        OnOptionsSelectListener optionsSelectListener = new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
            }
        };
        // The options picker serves only as a dialog shell for the custom value layout. Its select
        // listener is empty, and OK and Cancel are wired inside customLayout.
        pvCustomOptions = new OptionsPickerBuilder(this, optionsSelectListener)
                .setLayoutRes(R.layout.layout_value, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final Button okBtn = (Button) v.findViewById(R.id.ok_btn);
                        Button cancelBtn = (Button) v.findViewById(R.id.cancel_btn);
                        mDialogTitleTv = (TextView) v.findViewById(R.id.title_tv);
                        mDialogValueEt = (EditText) v.findViewById(R.id.value_et);

                        // ok 提交
                        okBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final String value = mDialogValueEt.getText().toString();

                                // An unchanged value just closes the dialog with no request. A
                                // null stored value with an empty entry still counts as a change,
                                // because "" does not equal null.
                                if (!value.equals(selectedItem.getValue())) {
                                    mLoadingDialog.show(mContext, "");

                                    setMyBasicRequest(selectedItem.getKey(), value, new ResponseJsonCallback() {
                                        @Override
                                        public void onSuccess(JSONObject jsonObject) {
                                            mLoadingDialog.close();

                                            // 更新本地 List
                                            selectedItem.setValue(value);
                                            // Only the edited row is rebound, using the position
                                            // stored when it was tapped; the rest of the list
                                            // keeps its state.
                                            mAdapter.notifyItemChanged(selectedPosition);

                                            // 关闭 picker
                                            pvCustomOptions.dismiss();

                                            Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();

                                            // 更新保存在 AccountManager 的信息。
                                            AccountManager.getInstance().setMyInfo(selectedItem.getKey(),value);
                                        }

                                        @Override
                                        public void onError(VolleyError error, ResponseError errorObj) {
                                            mLoadingDialog.close();
                                            // When there is no parsed error object, only the
                                            // loading dialog is closed. No message appears, and
                                            // the edit dialog stays open for another try.
                                            if (errorObj != null) {
                                                MMAlert.showAlert(mContext, errorObj.getMsg(), "温馨提示");
                                            }
                                        }
                                    });
                                } else {
                                    pvCustomOptions.dismiss();
                                }

                            }
                        });

                        // Cancel 取消
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomOptions.dismiss();
                            }
                        });
                    }
                })
                .isDialog(true)
                .build();

        // 设置对话框的位置和宽度
        Window dialogWindow = pvCustomOptions.getDialog().getWindow();
        // These attributes can only be set after build() has created the dialog. The width is made
        // to fill the screen and the dialog is centered.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;

        // 根据屏幕的展示来设置
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialogWindow.setAttributes(lp);
    }

    /**
     * Posts one field change as a key and value. The URL is also passed as the cache key, so every
     * field edit uses the same key.
     */
    private void setMyBasicRequest(String key, String value, ResponseJsonCallback callback) {
        String url = mConfig.getServer() + "/api/my/my-basic-post";
        String cacheKey = mConfig.getServer() + "/api/my/my-basic-post";
        Map<String, Object> params = new ArrayMap<>();
        params.put("key", key);
        params.put("value",value);
        NetworkService.httpPostJsonObjectRequest(mContext,
                url,
                cacheKey,
                params,
                callback);
    }

    /**
     * 键盘按下触发事件。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false after exit stops the back press from reaching super, so finish happens
        // only through exit with the result code applied.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出方法执行
     */
    private void exit() {

        // 设置 Result
        if (mFromInName != null) {
            // When "from" is null, no result is set, so the caller gets the activity's default
            // result.
            setResult(Activity.RESULT_OK);
        }

        // 退出
        this.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
