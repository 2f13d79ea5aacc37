/*
 * Lists the current user's orders for one issue and lets the user add, edit or delete them.
 * onCreate reads issueId, placeId and placeName from the intent, builds the list, wires the
 * events, and then loads. mOrderList is shared by reference with the adapter, so it is changed in
 * place and the adapter is notified. Adding and editing both open the post screen under one
 * request code. A RESULT_OK from that screen, or a successful delete, calls setChanged, and that
 * result stays set until the activity finishes.
 */
package com.cyrofen.cams;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.VolleyError;
import com.cyrofen.cams.ViewModel.MyAssetIssueOrderListViewModel;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.model.LoadingFooter;
import com.cyrofen.cams.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我在一个资源期次上的点单：编辑、删除、再点一单。有改动时返回 RESULT_OK 和 type=1，让资源列表重新加载。
 */
public class MyAssetIssueOrderListActivity extends BaseActivity {
    private static final String TAG = "MyAssetIssueOrderListActivity";
    /**
     * Shared by the add and edit paths, so onActivityResult handles both the same way.
     */
    private static final int GO_POST_ORDER_REQUEST = 101;

    /**
     * The activity itself, kept so the anonymous listeners and callbacks can use it as their
     * context.
     */
    private Context mContext;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Handed to the adapter in onCreate. It must be changed in place, with clear, addAll or
     * remove, because a new list object would not reach the adapter.
     */
    private List<MyAssetIssueOrderListViewModel.AssetIssueOrderBean.QueryBean> mOrderList;
    private MyAssetIssueOrderListViewOrderItemAdapter mOrderAdapter;

    private String mIssueId;
    private String mPlaceId;
    private String mPlaceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_asset_issue_order_list);
        mContext = this;

        Intent intent = getIntent();
        mIssueId = intent.getStringExtra("issueId");
        mPlaceId = intent.getStringExtra("placeId");
        mPlaceName = intent.getStringExtra("placeName");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("我的点单");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        RecyclerView recyclerView = findViewById(R.id.list_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
        mOrderList = new ArrayList<>();
        mOrderAdapter = new MyAssetIssueOrderListViewOrderItemAdapter(mOrderList);
        recyclerView.addItemDecoration(new SpaceItemDecoration(8));
        recyclerView.setAdapter(mOrderAdapter);

        initEvent();
        orderListRequest();
    }

    private void initEvent() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                orderListRequest();
            }
        });

        findViewById(R.id.add_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AssetIssueOrderPostActivity.class);
                intent.putExtra("issueId", mIssueId);
                intent.putExtra("placeId", mPlaceId);
                intent.putExtra("placeName", mPlaceName);
                // Only the add path sends the issue, the place and prePageCode 1.
                intent.putExtra("prePageCode", 1);
                startActivityForResult(intent, GO_POST_ORDER_REQUEST);
            }
        });

        mOrderAdapter.setOnListListener(new MyAssetIssueOrderListViewOrderItemAdapter.OnListListener() {
            @Override
            public void onDeleteInteraction(final int pos) {
                // The delete runs only from the confirm button, and the other button just
                // dismisses the dialog. pos is the row index at the time of the tap.
                MMAlert.showAlert(mContext, "确定要删除吗？不可恢复哦！", "温馨提示", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteOrderRequest(pos);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onEditInteraction(int pos) {
                Intent intent = new Intent(mContext, AssetIssueOrderPostActivity.class);
                // Editing sends only the order id; the post screen gets no issue or place extras
                // on this path.
                intent.putExtra("orderId", mOrderList.get(pos).getId());
                startActivityForResult(intent, GO_POST_ORDER_REQUEST);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed post leaves both the list and this activity's result unchanged.
        if (requestCode == GO_POST_ORDER_REQUEST && resultCode == RESULT_OK) {
            setChanged();
            orderListRequest();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, and the caller receives whatever result setChanged
        // last set.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /** 点单有增删改：告诉打开本页的资源列表重新加载 */
    private void setChanged() {
        // setResult may run several times and the last call wins. If it never runs, the caller
        // gets RESULT_CANCELED.
        Intent intent = new Intent();
        intent.putExtra("type", 1);
        setResult(RESULT_OK, intent);
    }

    private void orderListRequest() {
        // The spinner shows for both the first load and pull-to-refresh, and both callbacks turn
        // it off.
        mSwipeRefreshLayout.setRefreshing(true);

        String url = mServer + "/api/asset/my-order-list";
        Map<String, Object> params = new HashMap<>();
        params.put("issueId", mIssueId);

        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_my-order-list", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                mSwipeRefreshLayout.setRefreshing(false);
                try {
                    // The "data" string is mapped to the bean. A missing "data" key raises
                    // JSONException before the clear, so the old rows remain.
                    MyAssetIssueOrderListViewModel.AssetIssueOrderBean bean = (MyAssetIssueOrderListViewModel.AssetIssueOrderBean) JsonUtils.jsonToBean(response.getString("data"), MyAssetIssueOrderListViewModel.AssetIssueOrderBean.class);
                    mOrderList.clear();
                    mOrderList.addAll(bean.getQuery());
                    mOrderAdapter.notifyDataSetChanged();
                    // The footer holder is null until the adapter has created its footer row, so
                    // this step is skipped until then. An empty result shows Empty; otherwise the
                    // footer shows Normal.
                    if (mOrderAdapter.mFooterViewHolder != null) mOrderAdapter.mFooterViewHolder.setData(mOrderList.size() == 0 ? LoadingFooter.FooterState.Empty : LoadingFooter.FooterState.Normal);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void deleteOrderRequest(final int position) {
        String url = mServer + "/api/asset/delete-order";
        Map<String, Object> params = new HashMap<>();
        // The id is read at send time from the position chosen in the dialog.
        params.put("id", mOrderList.get(position).getId());

        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_delete-order", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Removes the row at the captured position, then notifies both the removal and a
                // range change from that index. This makes the rows after it rebind at their new
                // positions.
                mOrderList.remove(position);
                mOrderAdapter.notifyItemRemoved(position);
                mOrderAdapter.notifyItemRangeChanged(position, mOrderList.size());
                setChanged();
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                // A server error that carries a body shows its message; a failure without one is
                // silent.
                if (responseError != null) {
                    MMAlert.showAlert(mContext, responseError.getMsg(), "温馨提示");
                }
            }
        });
    }
}
