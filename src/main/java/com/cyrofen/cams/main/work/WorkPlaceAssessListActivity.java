/*
 * Shows a paged list of assessments from the server and lets a reviewer act on single entries:
 * pass, delete, remove a review message, send back with a comment, view images, toggle a history
 * panel and toggle the news flag. assessListRequest fetches pages and either replaces the list
 * (page 1) or appends to it. Adapter callbacks send each action through itemRequest, which posts
 * the entry's id and applies the server's answer to the shared mAssessList before redrawing.
 * Subclasses change the title, adapter, request path with its filter, and footer handling through
 * listTitle, createAdapter, listPath and setFooterEnd.
 */
package com.cyrofen.cams.main.work;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.VolleyError;
import com.cyrofen.cams.BaseActivity;
import com.cyrofen.cams.R;
import com.cyrofen.cams.ViewModel.WorkPlaceAssessListViewModel;
import com.cyrofen.cams.extended.OnRcvScrollListener;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.main.common.PhotoViewActivity;
import com.cyrofen.cams.model.LoadingFooter;
import com.cyrofen.cams.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 审核员：一个阵地的测评列表（extra placeId、placeName），可通过、退回、删除、查看分类历史、前台展示
 */
public class WorkPlaceAssessListActivity extends BaseActivity implements WorkPlaceAssessListViewAdapter.OnListListener {
    private static final String TAG = "WorkPlaceAssessListActivity";

    protected Context mContext;
    /**
     * The adapter made in createAdapter reads this same list, so every change here is followed by
     * a notify on mAdapter.
     */
    protected List<WorkPlaceAssessListViewModel.AssessBean.QueryBean> mAssessList = new ArrayList<>();
    protected RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The last page loaded successfully; the next scroll to the bottom asks for mPage + 1.
     */
    private int mPage;
    /**
     * Set when a page comes back with no rows, and it stops further bottom loads until a refresh.
     */
    private boolean mIsEnd;
    // 未提交的退回理由，按测评 id 保存
    private Map<String, String> cmtTempMap = new ArrayMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_place_assess_list);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(listTitle());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.list_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(8));
        // createAdapter runs after mAssessList exists and before any request, so a subclass can
        // supply its own adapter over the same list.
        mAdapter = createAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page 1, which clears the list once the answer
                // arrives.
                assessListRequest(1);
            }
        });
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                // Each request keeps the refresh indicator on until it answers, so this check
                // stops a second page load from starting while one is still running.
                if (!mIsEnd && !mSwipeRefreshLayout.isRefreshing()) {
                    assessListRequest(mPage + 1);
                }
            }
        });
        assessListRequest(1);
    }

    protected String listTitle() {
        return getIntent().getStringExtra("placeName") + "测评";
    }

    protected RecyclerView.Adapter createAdapter() {
        return new WorkPlaceAssessListViewAdapter(mAssessList, this);
    }

    /** The list's URL path; params get the page and add the list's filter. */
    protected String listPath(Map<String, Object> params) {
        // Limits the list to the place passed in the intent.
        params.put("placeId", getIntent().getStringExtra("placeId"));
        return "/api/work/place-assess-list";
    }

    protected void setFooterEnd(boolean isEnd) {
        // Reads the footer holder straight from the adapter, so this works only with a
        // WorkPlaceAssessListViewAdapter, and subclasses with another adapter override it. Until
        // the footer row is first created the holder is null and the update is skipped.
        WorkPlaceAssessListViewAdapter.FooterViewHolder footer = ((WorkPlaceAssessListViewAdapter) mAdapter).mFooterViewHolder;
        if (footer != null) {
            footer.setData(isEnd ? LoadingFooter.FooterState.TheEnd : LoadingFooter.FooterState.Normal);
        }
    }

    private void assessListRequest(final int page) {
        // Turned on before the call so the bottom-scroll check sees that a request is in flight.
        mSwipeRefreshLayout.setRefreshing(true);
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        // Called after "page" is set, so a subclass can add its filter to the same map and choose
        // the path.
        String path = listPath(params);
        NetworkService.httpPostJsonObjectRequest(mContext, mServer + path, TAG + path, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                mSwipeRefreshLayout.setRefreshing(false);
                WorkPlaceAssessListViewModel.AssessBean assess = JsonUtils.jsonToBean(response.optString("data"), WorkPlaceAssessListViewModel.AssessBean.class);
                // mPage changes only on success, so a page that failed is asked for again at the
                // next bottom scroll.
                mPage = page;
                if (page == 1) {
                    // Page 1 replaces the list and later pages append: a refresh after loading
                    // pages 1 to 3 leaves only the new page 1 rows.
                    mAssessList.clear();
                }
                mAssessList.addAll(assess.getQuery());
                // The end is reached only on an empty page, so a short page still allows one more
                // request. For example, pages of 10, 10 and 4 rows are followed by an empty page 4
                // before mIsEnd becomes true.
                mIsEnd = assess.getQuery().size() == 0;
                mAdapter.notifyDataSetChanged();
                setFooterEnd(mIsEnd);
            }

            @Override
            public void onError(VolleyError error, ResponseError respError) {
                // On error the spinner stops, and the list and mPage stay as they were; an alert
                // shows only when a ResponseError is present.
                mSwipeRefreshLayout.setRefreshing(false);
                if (respError != null) {
                    MMAlert.showAlert(mContext, respError.getMsg(), "温馨提示");
                }
            }
        });
    }

    /** Posts {id, ...} for the assessment at position, then runs done with the answer's data and redraws the list. */
    private void itemRequest(String path, int position, Map<String, Object> params, final ItemDone done) {
        // The entry is looked up before the request and handed to done, so the answer is applied
        // to that entry even if positions shift in the meantime.
        final WorkPlaceAssessListViewModel.AssessBean.QueryBean item = mAssessList.get(position);
        params.put("id", item.getId());
        NetworkService.httpPostJsonObjectRequest(mContext, mServer + path, TAG + path, params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // done runs before the notify so the redraw shows its changes; optJSONObject gives
                // null when the answer has no "data" object.
                done.run(item, response.optJSONObject("data"));
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError error, ResponseError respError) {
                // A failed action leaves the entry unchanged.
                if (respError != null) {
                    MMAlert.showAlert(mContext, respError.getMsg(), "温馨提示");
                }
            }
        });
    }

    /**
     * Applies one action's answer to the entry it was sent for, and is called on success only.
     */
    private interface ItemDone {
        void run(WorkPlaceAssessListViewModel.AssessBean.QueryBean item, JSONObject data);
    }

    @Override
    public void onAssessListInteraction(WorkPlaceAssessListViewModel.AssessBean.QueryBean item, final int pid, int mode) {
        // Mode 2 passes the entry at once; any other mode is handled as delete and asks for
        // confirmation first.
        if (mode == 2) {
            itemRequest("/api/work/pass-place-assess", pid, new HashMap<String, Object>(), new ItemDone() {
                @Override
                public void run(WorkPlaceAssessListViewModel.AssessBean.QueryBean item, JSONObject data) {
                    // The status and its display name come from the server's answer rather than
                    // being set locally.
                    item.setStatus(data.optInt("status"));
                    item.setStatusName(data.optString("statusName"));
                }
            });
            return;
        }
        MMAlert.showAlert(mContext, "确定要删除吗？不可恢复哦！", "温馨提示", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                itemRequest("/api/work/delete-place-assess", pid, new HashMap<String, Object>(), new ItemDone() {
                    @Override
                    public void run(WorkPlaceAssessListViewModel.AssessBean.QueryBean item, JSONObject data) {
                        // Removed by object, not by index, so a removal that happened earlier
                        // cannot make this drop the wrong row.
                        mAssessList.remove(item);
                    }
                });
            }
        });
    }

    @Override
    public void onListMessageInteraction(final int pid, final String msgId, int mode) {
        MMAlert.showAlert(mContext, "确定要删除这条审核信息吗？", "温馨提示", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Map<String, Object> params = new HashMap<>();
                // The post carries msgId here plus the entry id that itemRequest adds.
                params.put("msgId", msgId);
                itemRequest("/api/work/delete-assess-message", pid, params, new ItemDone() {
                    @Override
                    public void run(WorkPlaceAssessListViewModel.AssessBean.QueryBean item, JSONObject data) {
                        // The message with a matching id is removed locally once the server
                        // confirms, and break ends the loop right after the removal so the changed
                        // list is not walked further.
                        for (WorkPlaceAssessListViewModel.AssessBean.QueryBean.MessageBean message : item.getMessage()) {
                            if (message.getId().equals(msgId)) {
                                item.getMessage().remove(message);
                                break;
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onListShowImageInteraction(View view, int pid, ArrayList<String> imgList) {
        Intent intent = new Intent(mContext, PhotoViewActivity.class);
        intent.putStringArrayListExtra("uris", imgList);
        // pid is passed on as the viewer's starting index into imgList.
        intent.putExtra("index", pid);
        startActivity(intent);
    }

    @Override
    public void onSameAssessInteraction(int pid) {
        WorkPlaceAssessListViewModel.AssessBean.QueryBean item = mAssessList.get(pid);
        // Toggled first, so the panel flips on every tap whether or not the history has loaded.
        item.setSameOpen(!item.isSameOpen());
        // Closing, or reopening with history already loaded, only redraws, so only the first
        // opening fetches. First tap: open and load. Second tap: close. Third tap: open from what
        // was loaded.
        if (item.getSameBean() != null || !item.isSameOpen()) {
            mAdapter.notifyDataSetChanged();
            return;
        }
        itemRequest("/api/work/place-assess-history", pid, new HashMap<String, Object>(), new ItemDone() {
            @Override
            public void run(WorkPlaceAssessListViewModel.AssessBean.QueryBean item, JSONObject data) {
                // itemRequest redraws after this, showing the panel with the loaded history.
                item.setSameBean(JsonUtils.jsonToBean(data.toString(), WorkPlaceAssessListViewModel.AssessBean.QueryBean.SameBean.class));
            }
        });
    }

    @Override
    public void onBackAssessInteraction(int pid) {
        // The id is turned into a String so the draft map is keyed the same way whatever type
        // getId returns.
        final String assessKey = "" + mAssessList.get(pid).getId();
        // Passes any unsent draft kept for this entry so the writer reopens with it, or null when
        // there is none.
        WorkPlaceAssessReviewWriteCommentFragment fragment = WorkPlaceAssessReviewWriteCommentFragment.newInstance(pid, mAssessList.get(pid).getId(), cmtTempMap.get(assessKey));
        fragment.setOnWriteListener(new WorkPlaceAssessReviewWriteCommentFragment.OnWriteMessageListener() {
            @Override
            public void onSuccess(int position, JSONObject data) {
                WorkPlaceAssessListViewModel.AssessBean.QueryBean item = mAssessList.get(position);
                item.getMessage().add(JsonUtils.jsonToBean(data.toString(), WorkPlaceAssessListViewModel.AssessBean.QueryBean.MessageBean.class));
                // Status 2 with "已退回" is set locally after sending back, without reloading the
                // entry.
                item.setStatus(2);
                item.setStatusName("已退回");
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onClose(int position, String message) {
                // Keeps what was typed when the writer closes, under the entry's id, for the next
                // time the writer opens.
                cmtTempMap.put(assessKey, message);
            }
        });
        // The fragment is added by tag, without a container view.
        getSupportFragmentManager().beginTransaction().add(fragment, "commentFragment").commit();
    }

    @Override
    public void onSameAssessItemInteraction(int pid, int mpos) {
        // Needs the history loaded by onSameAssessInteraction; mpos indexes the rows of that
        // history.
        WorkPlaceAssessListViewModel.AssessBean.QueryBean.SameBean.SameQueryBean same = mAssessList.get(pid).getSameBean().getQuery().get(mpos);
        same.setShowImage(!same.isShowImage());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onListSetNewsInteraction(View view, int pid) {
        Map<String, Object> params = new HashMap<>();
        // Sends the opposite of the current flag, and the local value changes only when the answer
        // sets it.
        params.put("isNews", !mAssessList.get(pid).getIsNews());
        itemRequest("/api/work/set-place-assess-news", pid, params, new ItemDone() {
            @Override
            public void run(WorkPlaceAssessListViewModel.AssessBean.QueryBean item, JSONObject data) {
                item.setIsNews(data.optBoolean("isNews"));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow closes the list.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
