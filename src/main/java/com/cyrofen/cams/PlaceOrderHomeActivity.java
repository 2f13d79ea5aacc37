/*
 * Lists the user's place orders in a single-column RecyclerView with pull-to-refresh and lets the
 * user add, edit or delete them. The list can be limited to one place by the placeId extra.
 * placeOrderListRequest reads mCurPage: a request for page 1 refreshes the list, while later pages
 * add to it, and the adapter's footer shows whether loading is in progress, finished or empty. The
 * add button and the edit action both open PlaceOrderPostActivity for a result, and a RESULT_OK
 * return reloads page 1. Deletion asks for confirmation, posts the order id, and removes the row
 * locally only once the server succeeds. The server address and login token come from the
 * inherited mServer and mToken.
 */
package com.cyrofen.cams;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.VolleyError;
import com.cyrofen.cams.ViewModel.PlaceOrderHomeViewModel;
import com.cyrofen.cams.extended.FloatingDraftButton;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.main.account.LoginActivity;
import com.cyrofen.cams.model.LoadingFooter;
import com.cyrofen.cams.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceOrderHomeActivity extends BaseActivity implements View.OnClickListener {
  private static final String TAG = "PlaceOrderHomeActivity";
  /**
   * Request codes let onActivityResult tell returns apart; only GO_ORDER_POST_REQUEST causes a
   * reload here.
   */
  private static final int GO_ORDER_POST_REQUEST = 101;
  private static final int GO_LOGIN_REQUEST = 1001;

  private SharedPreferences mPreferences;

  private Context mContext;
  private int mCurPage;
  /**
   * Set true once a page after the first comes back empty; reset to false by every page-1 request.
   */
  private boolean mIsRequestStop = false;

  private FloatingDraftButton mAddFdBtn;

  private SwipeRefreshLayout mSwipeRefreshLayout;
  private RecyclerView mRecyclerView;
  private PlaceOrderHomeViewOrderItemAdapter mOrderAdapter;
  private List<PlaceOrderHomeViewModel.PlaceOrderBean.QueryBean> mOrderList;

  private String mPlaceId;
  private String mPlaceName;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_place_order_home);
    mContext = this;

    Intent intent = getIntent();
    // Either extra may be null. A null placeId leaves the placeId parameter out of the list
    // request, and a null placeName selects the generic title.
    mPlaceId = intent.getStringExtra("placeId");
    mPlaceName = intent.getStringExtra("placeName");

    initLayout();
    initEvent();
    // mCurPage must be set before the request, which reads it. The loading dialog is closed by
    // either request callback.
    mCurPage = 1;
    placeOrderListRequest();
    LoadingDialog.show(mContext, "");
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == GO_ORDER_POST_REQUEST && resultCode == Activity.RESULT_OK) {
      mCurPage = 1;
      placeOrderListRequest();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void initLayout() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    if (mPlaceName != null) {
      toolbar.setTitle(mPlaceName + "预约记录");
    } else {
      toolbar.setTitle("我的预约记录");
    }
    setSupportActionBar(toolbar);
    final ActionBar ab = getSupportActionBar();
    ab.setDisplayHomeAsUpEnabled(true);

    mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);

    mRecyclerView = (RecyclerView)findViewById(R.id.list_rv);

    // A GridLayoutManager with a span count of 1 lays the rows out in one column. It fits the
    // LinearLayoutManager type because it extends that class.
    LinearLayoutManager layoutManager = new GridLayoutManager(mContext, 1);
    mRecyclerView.setLayoutManager(layoutManager);
    // The adapter holds this same list, so every change below is made to mOrderList and then
    // announced to the adapter.
    mOrderList = new ArrayList<PlaceOrderHomeViewModel.PlaceOrderBean.QueryBean>();
    mOrderAdapter = new PlaceOrderHomeViewOrderItemAdapter(mOrderList);
    mRecyclerView.addItemDecoration(new SpaceItemDecoration(8));
    mRecyclerView.setAdapter(mOrderAdapter);
    mRecyclerView.setNestedScrollingEnabled(false);

    mAddFdBtn = (FloatingDraftButton) findViewById(R.id.add_fab);
  }


  private void initEvent() {
    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        mCurPage = 1;
        placeOrderListRequest();
      }
    });

    mAddFdBtn.setOnClickListener(this);

    mOrderAdapter.setOnListListener(new PlaceOrderHomeViewOrderItemAdapter.OnListListener() {
      @Override
      public void onListInteraction(PlaceOrderHomeViewModel.PlaceOrderBean.QueryBean queryBean) {
      }

      @Override
      public void onEditInteraction(int position) {
        Intent intent = new Intent(mContext, PlaceOrderPostActivity.class);
        // The adapter position is used directly as an index into mOrderList, so the two must stay
        // in step.
        PlaceOrderHomeViewModel.PlaceOrderBean.QueryBean order = mOrderList.get(position);
        intent.putExtra("orderId", order.getId());
        intent.putExtra("placeId", mPlaceId);
        startActivityForResult(intent, GO_ORDER_POST_REQUEST);
      }

      @Override
      public void onDeleteInteraction(final int position) {
        // The first listener deletes; the second only closes the confirmation.
        MMAlert.showAlert(mContext, "确定要删除吗？不可恢复哦！", "温馨提示", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            deleteOrderRequest(position);
          }
        }, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
      }
    });
  }

  private void placeOrderListRequest() {
    // Page 1 shows the pull-to-refresh spinner. Later pages switch the footer to Loading, and the
    // footer holder can be null until the adapter has created it.
    if (mCurPage == 1) {
      mIsRequestStop = false;
      mSwipeRefreshLayout.setRefreshing(true);
    } else {
      if (mOrderAdapter != null && mOrderAdapter.mFooterViewHolder != null) {
        mOrderAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Loading);
      }
    }

    // 发送请求
    String url = mServer + "/api/user/place-order-list";

    // Post params to be sent to the server
    Map<String, Object> rawParams = new HashMap<String, Object>();
    rawParams.put("page", mCurPage);
    if (mPlaceId != null) {
      rawParams.put("placeId", mPlaceId);
    }

    NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_place-order-list", rawParams, new ResponseJsonCallback() {
      @Override
      public void onSuccess(JSONObject jsonObject) {
        // Both callbacks stop the spinner and close the loading dialog, so a failed or unreadable
        // response does not leave them showing.
        mSwipeRefreshLayout.setRefreshing(false);
        LoadingDialog.close();
        try {
          String data = jsonObject.getString("data");
          PlaceOrderHomeViewModel.PlaceOrderBean placeOrderBean = (PlaceOrderHomeViewModel.PlaceOrderBean)JsonUtils.jsonToBean(data, PlaceOrderHomeViewModel.PlaceOrderBean.class);
          int nextPageCount = placeOrderBean.getQuery().size();
          // Rows from page 1 replace the list, and rows from later pages are appended. For
          // example, a non-empty page 2 adds its rows after the existing page-1 rows.
          if (mCurPage == 1 && nextPageCount > 0) {
            mOrderList.clear();
            mOrderList.addAll(placeOrderBean.getQuery());
          } else {
            mOrderList.addAll(placeOrderBean.getQuery());
          }
          // 最重要的方法，一定要有
          mOrderAdapter.notifyDataSetChanged();
          // The footer returns to Normal after every load; the empty-page branch below may then
          // override it.
          if (mOrderAdapter.mFooterViewHolder != null) mOrderAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Normal);
          // 没有新数据要请求了
          if (nextPageCount == 0) {
            if (mCurPage > 1) {
              if (mOrderAdapter.mFooterViewHolder != null) mOrderAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.TheEnd);
              mIsRequestStop = true;
            } else {
              if (mOrderList.size() == 0) {
                // 啥数据也没有
                findViewById(R.id.add_fab).performClick();
                if (mOrderAdapter.mFooterViewHolder != null) mOrderAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Empty);
              }
            }
          }

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onError(VolleyError volleyError, ResponseError error) {
        mSwipeRefreshLayout.setRefreshing(false);
        LoadingDialog.close();
      }
    });
  }

  private void deleteOrderRequest(final int position) {
    // The id is read before the request, while position is kept final for the callback, which uses
    // it to remove the row.
    String orderId = mOrderList.get(position).getId();

    // 发送请求
    String url = mServer + "/api/user/delete-place-order";
    // Post params to be sent to the server
    Map<String, Object> rawParams = new HashMap<String, Object>();
    rawParams.put("id", orderId);

    NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_delete-place-order", rawParams, new ResponseJsonCallback() {
      @Override
      public void onSuccess(JSONObject jsonObject) {
        // notifyItemRemoved animates the removal, and notifyItemRangeChanged rebinds the rows from
        // that index onward. For example, removing index 2 of 6 leaves 5 rows, and those from
        // index 2 on are rebound with their new positions.
        mOrderList.remove(position);
        mOrderAdapter.notifyItemRemoved(position);
        mOrderAdapter.notifyItemRangeChanged(position, mOrderList.size());
      }

      @Override
      public void onError(VolleyError volleyError, ResponseError error) {

      }
    });
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow turned on by setDisplayHomeAsUpEnabled closes this screen.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.add_fab:
        // With no token the login screen opens first, with QUESID set to 41; otherwise the post
        // screen opens with the current place.
        if (mToken == null) {
          Intent intent = new Intent(mContext, LoginActivity.class);
          intent.putExtra("QUESID", 41);
          startActivityForResult(intent, GO_LOGIN_REQUEST);
        } else {
          Intent intent = new Intent(mContext, PlaceOrderPostActivity.class);
          intent.putExtra("placeId", mPlaceId);
          intent.putExtra("placeName", mPlaceName);
          startActivityForResult(intent, GO_ORDER_POST_REQUEST);
        }
        break;
    }
  }

}
