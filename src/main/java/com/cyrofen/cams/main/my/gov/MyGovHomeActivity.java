/*
 * Shows a summary page for the user's government account: logo, name, description, and an
 * assessment count with a total score. Data comes from the view model's live model; the page stays
 * invisible until the first response arrives. Pull-to-refresh and the first load both go through
 * govHomeRequest. The observer stores the returned govId, so later requests, and the jump to the
 * assessment list, carry that id.
 */
package com.cyrofen.cams.main.my.gov;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.R;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.main.my.gov.viewmodels.MyGovHomeViewModel;
import com.cyrofen.cams.model.response.my.gov.MyGovHomeModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class MyGovHomeActivity extends BaseActivity {

  private View mMainView;
  private MyGovHomeViewModel viewModel;
  private String mGovId;
  private Context mContext;
  public ImageLoader mImageLoader;
  private ImageView mLogoIv;
  private TextView mNameTv;
  private TextView mDescTv;
  private TextView mScoreValueTv;
  private TextView mAssessValueTv;
  private TextView mNewsValueTv;
  private TextView mHotsValueTv;
  private SwipeRefreshLayout mSwipeRefreshLayout;
  private static String TAG = "MyGovHomeActivity";


  /**
   * Handles both the first load and pull-to-refresh. It stops the refresh spinner, shows the page,
   * and closes the loading dialog that govHomeRequest opened.
   */
  private Observer<MyGovHomeModel> resGovHomeObserver = new Observer<MyGovHomeModel>() {
    @Override
    public void onChanged(@Nullable MyGovHomeModel data) {
      mSwipeRefreshLayout.setRefreshing(false);
      mMainView.setVisibility(View.VISIBLE);

      LoadingDialog.close();
      //获取上次返回数据
      mGovId = data.getGov().getGovId();
      // The logo is loaded only for URLs longer than 10 characters; a null, empty, or very short
      // value leaves the image view as it is.
      if (data.getGov().getLogoUrl() != null && data.getGov().getLogoUrl().length()>10) {
        mImageLoader.displayImage(data.getGov().getLogoUrl(), mLogoIv);
      }
      mNameTv.setText(data.getGov().getGovName());
      mDescTv.setText(data.getGov().getDescription());
      // Builds the summary text; for example, a count of 3 and a score of 12 gives "上报3条，共12分".
      mAssessValueTv.setText("上报" + data.getValues().getAssessCount() +"条，共" + data.getValues().getAssessScore() + "分");

    }
  };


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The layout is inflated by hand so the main layout can be made invisible before the view is
    // attached, which avoids showing empty fields.
    View myView = layoutInflater.inflate(R.layout.activity_my_gov_home, null, true);

    //get render view first
    mMainView=myView.findViewById(R.id.main_layout);
    mMainView.setVisibility(View.INVISIBLE);
    setContentView(myView);


    mContext = this;
    mImageLoader = ImageLoader.getInstance();

    viewModel = ViewModelProviders.of(this).get(MyGovHomeViewModel.class);
    viewModel.getMyGovHomeModel().observe(this, resGovHomeObserver);

    initLayout();
    initEvent();
    // The first request has no govId, because mGovId is still null.
    govHomeRequest();
  }

  private void initLayout() {

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    //设置顶部工具栏title居中 - 无图标
    String title = toolbar.getTitle().toString();
    setTitleCenter(toolbar);
    toolbar.setTitle(title);

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // 全局页面组件定义
    mLogoIv = (ImageView)findViewById(R.id.logo_iv);
    mNameTv = (TextView)findViewById(R.id.name_tv);
    mDescTv = (TextView)findViewById(R.id.desc_tv);
    mScoreValueTv = (TextView)findViewById(R.id.year_value_tv);
    mAssessValueTv = (TextView)findViewById(R.id.assess_value_tv);
    mNewsValueTv = (TextView)findViewById(R.id.news_value_tv);
    mHotsValueTv = (TextView)findViewById(R.id.hots_value_tv);
    mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
  }

  private void initEvent() {

    findViewById(R.id.assess_item_layout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // mGovId is null until the first response arrives, so a tap before then passes a null
        // govId.
        Intent intent = new Intent(mContext, MyGovAssessListActivity.class);
        intent.putExtra("govId",mGovId);
        startActivity(intent);
      }
    });

    findViewById(R.id.more_arrow_iv).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        MMAlert.showAlert(mContext,"尚在完善中，敬请期待。","温馨提示");
      }
    });

    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Each pull runs govHomeRequest, which also opens the loading dialog; the observer clears
        // both the spinner and the dialog.
        mSwipeRefreshLayout.setRefreshing(true);
        govHomeRequest();
      }
    });
  }

  private void govHomeRequest() {

    //加载框
    LoadingDialog.show(mContext,"");

    Map<String, Object> params = new HashMap<>();
    // The govId parameter is added only once a response has supplied it.
    if (mGovId != null) {
      params.put("govId", mGovId);
    }
    viewModel.homeRequest(mContext, params);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home){
      finish();
    }
    return super.onOptionsItemSelected(item);
  }


}
