/*
 * Shows the booking orders of one place, named by the intent extras, in a swipe-to-refresh list
 * and lets the owner delete, pass or reject each order. placeOrderListRequest posts the place id
 * with cursor values and merges the returned page into mOrderList. The adapter renders that same
 * list object, so every change to it is followed by a notify call. Delete and pass send the order
 * id and update the row only when the server answers with success. Rejection opens a comment
 * fragment; its result comes back through onWriteCommentSuccess, and an unsent draft comes back
 * through onWriteCommentClose.
 */
package com.cyrofen.cams;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.android.volley.VolleyError;
import com.cyrofen.cams.ViewModel.MyPlaceOrderListViewModel;
import com.cyrofen.cams.extended.FloatingDraftButton;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.LoadingDialog;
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

public class MyPlaceOrderListActivity extends BaseActivity {
    private static final String TAG = "MyPlaceOrderListActivity";
    private Context mContext;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;


    /**
     * Page flag: 1 means a reload from the start, which resets the before cursor and the stop
     * flag, shows the refresh spinner and replaces the list on success; any other value appends.
     */
    private int mCurPage;
    private long mCursorLast;
    private long mCursorAfter;
    /**
     * Sent as "before" and replaced by each response's before value, so each request continues
     * from where the last page ended; reset to 0 on a page-1 reload.
     */
    private long mCursorBefore;
    /**
     * Set once a later page comes back empty, and cleared again by a page-1 reload.
     */
    private boolean mIsRequestStop = false;

    private String mPlaceId;
    private String mPlaceName;

    /**
     * Shared with mOrderAdapter, which reads it directly; it must only be changed together with a
     * matching notify call.
     */
    private List<MyPlaceOrderListViewModel.PlaceOrderBean.QueryBean> mOrderList;
    private MyPlaceOrderListViewOrderItemAdapter mOrderAdapter;
    /**
     * Unsent rejection drafts, keyed by order id.
     */
    private Map<String, String> cmtTempMap = new ArrayMap<String, String>();
    private FragmentManager fragmentManager;
    /**
     * Holds the most recently opened comment fragment; it is replaced each time showCommentDialog
     * runs.
     */
    private MyPlaceOrderReviewWriteCommentFragment mCommentFragment;
    private SharedPreferences mPreferences;
    private FloatingDraftButton mAddFdBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_place_order_list);

        mContext = this;

        Intent intent = getIntent();
        // Read before initLayout, because the toolbar title is built from mPlaceName.
        mPlaceId = intent.getStringExtra("placeId");
        mPlaceName = intent.getStringExtra("placeName");
        fragmentManager = getSupportFragmentManager();

        initLayout();
        // Must follow initLayout, because it attaches listeners to the refresh view and the
        // adapter created there.
        initEvent();

        placeOrderListRequest();
    }

    private void initLayout() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(mPlaceName + "预约记录");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);

        mRecyclerView = findViewById(R.id.list_rv);
        // A span of 1 gives a single column; GridLayoutManager extends LinearLayoutManager, which
        // is what lets showCommentDialog cast it.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
        mOrderList = new ArrayList<>();
        mOrderAdapter = new MyPlaceOrderListViewOrderItemAdapter(mOrderList);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(8));
        mRecyclerView.setAdapter(mOrderAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);

    }

    private void initEvent() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Sets the page flag so the request takes the reset path and the response replaces
                // the list instead of appending.
                mCurPage = 1;
                placeOrderListRequest();
            }
        });

        mOrderAdapter.setOnListListener(new MyPlaceOrderListViewOrderItemAdapter.OnListListener() {
            @Override
            public void onListInteraction(MyPlaceOrderListViewModel.PlaceOrderBean.QueryBean item) {
            }

            @Override
            public void onDeleteInteraction(final int position) {
                // Deletion runs only from the positive button; the negative button just dismisses
                // the alert.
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

            @Override
            public void onPassInteraction(int position) {
                reviewPassRequest(position);
            }

            @Override
            public void onNotPassInteraction(int position) {
                // Rejection needs a message, so it opens the comment dialog, and its result
                // arrives later through onWriteCommentSuccess.
                showCommentDialog(position);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.share:
                MMAlert.showAlert(mContext, "功能开发中……", "温馨提醒");
                break;
        }
        // The superclass result is returned even for the cases handled above.
        return super.onOptionsItemSelected(item);
    }

    private void placeOrderListRequest() {

        if (mCurPage == 1) {
            mCursorBefore = 0;
            mIsRequestStop = false;
            mSwipeRefreshLayout.setRefreshing(true);
        } else {
            // For later pages the footer shows Loading, but only if the adapter has already
            // created its footer holder.
            if (mOrderAdapter != null && mOrderAdapter.mFooterViewHolder != null) {
                mOrderAdapter.mFooterViewHolder.setData(LoadingFooter.FooterState.Loading);
            }
        }

        String url = mServer + "/api/place/place-order-list";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("placeId", mPlaceId);
        params.put("last", mCursorLast);
        params.put("before", mCursorBefore);

        // The tag is built from TAG plus the endpoint name, so each kind of request carries its
        // own tag.
        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_place-order-list", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The spinner and the loading dialog are closed on both success and error, so
                // neither stays on screen after a reply.
                mSwipeRefreshLayout.setRefreshing(false);
                LoadingDialog.close();
                try {
                    // The page is parsed from the "data" field; a JSONException is caught and
                    // logged, and the list is then left as it was.
                    MyPlaceOrderListViewModel.PlaceOrderBean placeOrderBean = (MyPlaceOrderListViewModel.PlaceOrderBean) JsonUtils.jsonToBean(response.getString("data"), MyPlaceOrderListViewModel.PlaceOrderBean.class);
                    int totalInPage = placeOrderBean.getQuery().size();
                    // The first page replaces the rows already shown, even when it is empty.
                    if (mCurPage == 1) {
                        mOrderList.clear();
                        mOrderList.addAll(placeOrderBean.getQuery());
                    } else {
                        mOrderList.addAll(placeOrderBean.getQuery());
                    }

                    // Both cursors come from the response; only mCursorBefore is sent with the
                    // next request.
                    mCursorBefore = placeOrderBean.getBefore();
                    mCursorAfter = placeOrderBean.getAfter();

                    mOrderAdapter.notifyDataSetChanged();

                    // The footer is reset to Normal first and then overridden. For example, page 2
                    // with 0 rows shows TheEnd and sets the stop flag, page 1 with 0 rows has just
                    // cleared the list and shows Empty, and any page with rows stays Normal.
                    setFooterState(LoadingFooter.FooterState.Normal);
                    if (totalInPage == 0) {
                        if (mCurPage > 1) {
                            setFooterState(LoadingFooter.FooterState.TheEnd);
                            mIsRequestStop = true;
                        } else if (mOrderList.size() == 0) {
                            setFooterState(LoadingFooter.FooterState.Empty);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
                mSwipeRefreshLayout.setRefreshing(false);
                LoadingDialog.close();
            }
        });
    }

    /**
     * Does nothing until the adapter has created the footer holder, because it would otherwise
     * dereference null.
     */
    private void setFooterState(LoadingFooter.FooterState state) {
        if (mOrderAdapter.mFooterViewHolder != null) {
            mOrderAdapter.mFooterViewHolder.setData(state);
        }
    }

    private void deleteOrderRequest(final int position) {
        // The id is read before the request, from the position the row was bound with.
        String id = mOrderList.get(position).getId();

        String url = mServer + "/api/my/place/delete-place-order";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);

        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_delete-place-order", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                mOrderList.remove(position);
                // The range notify rebinds every row from the removed position onward, so their
                // click listeners capture the shifted positions. For example, removing index 2
                // from 5 rows rebinds indexes 2 to 5 of the list that now holds 4.
                mOrderAdapter.notifyItemRemoved(position);
                mOrderAdapter.notifyItemRangeChanged(position, mOrderList.size());
            }

            // On failure nothing is shown, and the row stays in the list.
            @Override
            public void onError(VolleyError error, ResponseError responseError) {
            }
        });
    }

    private void reviewPassRequest(final int position) {

        String id = mOrderList.get(position).getId();

        String url = mServer + "/api/my/place/pass-place-order";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);

        NetworkService.httpPostJsonObjectRequest(mContext, url, TAG + "_pass-place-order", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Status 1 makes the adapter show the passed icon and disable the pass and delete
                // buttons.
                mOrderList.get(position).setStatus(1);
                mOrderAdapter.notifyItemChanged(position);
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
            }
        });
    }


    public void showCommentDialog(int position) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Passes back any draft left by an earlier close for this order, or null if there is
        // none.
        final String orderId = mOrderList.get(position).getId();
        // The fragment receives the row index, the order id and any draft saved under that id, or
        // null if none was saved.
        mCommentFragment = MyPlaceOrderReviewWriteCommentFragment.newInstance(position, orderId, cmtTempMap.get(orderId));
        mCommentFragment.setOnWriteListener(new MyPlaceOrderReviewWriteCommentFragment.OnWriteMessageListener() {
            @Override
            public void onSuccess(int index, String message) {
                MyPlaceOrderListActivity.this.onWriteCommentSuccess(index, message);
            }

            @Override
            public void onClose(int index, String message) {
                // The draft is keyed by order id rather than by index, so it still matches after
                // rows shift.
                MyPlaceOrderListActivity.this.onWriteCommentClose(orderId, message);
            }
        });
        // Added with no container view, under the tag "commentFragment".
        transaction.add(mCommentFragment, "commentFragment").commit();
        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);

    }

    /**
     * The new review message is inserted at index 0, so it is listed first; status 2 makes the row
     * show the rejected icon after the item notify.
     */
    public void onWriteCommentSuccess(int index, String message) {
        MyPlaceOrderListViewModel.PlaceOrderBean.QueryBean placeOrder = mOrderList.get(index);
        MyPlaceOrderListViewModel.PlaceOrderBean.QueryBean.ReviewQueryBean reviewQueryBean = new MyPlaceOrderListViewModel.PlaceOrderBean.QueryBean.ReviewQueryBean();
        reviewQueryBean.setMessage(message);
        placeOrder.getReviewQuery().add(0, reviewQueryBean);
        placeOrder.setStatus(2);
        mOrderAdapter.notifyItemChanged(index);
    }

    public void onWriteCommentClose(String orderId, String message) {
        // Closing without sending keeps the text, so reopening the same order restores it.
        cmtTempMap.put(orderId, message);
    }
}
