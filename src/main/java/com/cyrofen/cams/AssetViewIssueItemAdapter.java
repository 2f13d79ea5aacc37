/*
 * Shows one card per asset, each with a timeline of its issues built at bind time, followed by a
 * footer row for the loading state. getItemCount and getItemViewType reserve the last position for
 * a footer-layout holder, or the only position when the list is empty, and onCreateViewHolder
 * inflates either an asset card or that footer. onBindViewHolder fills a card, inflates one row
 * per issue and starts a CountDownTimer per row that counts to the start or end of the order
 * window. The timers live on the holder and are cancelled on rebind and on recycle. Clicks and
 * finished start countdowns go to the OnListListener given to setOnListListener.
 */
package com.cyrofen.cams;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrofen.cams.ViewModel.AssetViewModel;
import com.cyrofen.cams.helper.TimeUtils;
import com.cyrofen.cams.helper.VectorDrawableUtils;
import com.cyrofen.cams.model.LoadingFooter;
import com.github.vipulasri.timelineview.TimelineView;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that lists assets with their issues, followed by a loading footer.
 */
public class AssetViewIssueItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; only TEXT_VIEW gets the asset card in
     * onCreateViewHolder, and every other code gets the footer layout.
     */
    private static final int EMPTY_VIEW = 0;
    private static final int TEXT_VIEW = 1;
    private static final int IMAGE_TEXT_VIEW = 2;
    private static final int IMAGE_VIEW = 3;
    private static final int PROGRESS_VIEW = 999;
    private static final String TAG = "AssetViewIssueItemAdapter";

    /**
     * Held by reference, so changes the caller makes to this list show up once the adapter is
     * notified.
     */
    private final List<AssetViewModel.AssetBean.QueryBean> mValues;
    private OnListListener mListener;
    private Context mContext;

    /**
     * The footer or empty holder created most recently, exposed so the host can call setData on
     * it; it is replaced each time onCreateViewHolder builds a non-asset holder.
     */
    public FooterViewHolder mFooterViewHolder;
    /**
     * Millisecond offset added to System.currentTimeMillis when deciding whether an issue's order
     * window has started or ended; it is read once in the constructor, so later config changes
     * don't reach an existing adapter.
     */
    private long minTimeDiff;

    public AssetViewIssueItemAdapter(List<AssetViewModel.AssetBean.QueryBean> items) {
        mValues = items;
        minTimeDiff = MyApplication.getInstance().getConfig().getMinTimeDiff();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Kept so that drawables, colors and the empty-issue TextView built during binding use the
        // parent's context.
        mContext = parent.getContext();
        if (viewType == TEXT_VIEW) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_asset_item, parent, false);
            return new AssetViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_common_list_footer, parent, false);
            mFooterViewHolder = new FooterViewHolder(view);
            return mFooterViewHolder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The empty case is checked first: with no assets, position 0 also equals mValues.size()
        // and would otherwise read as the footer.
        if (mValues.size() == 0) {
            return EMPTY_VIEW;
        } else if (isFooterView(position)) {
            return PROGRESS_VIEW;
        } else {
            return TEXT_VIEW;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        boolean isFooter = holder instanceof FooterViewHolder;

        if (!isFooter) {
            // item view or empty view
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        if (holder instanceof AssetViewHolder) {
            final AssetViewHolder assetHolder = (AssetViewHolder) holder;
            // position is always below mValues.size() here, because the footer position maps to a
            // FooterViewHolder instead.
            assetHolder.mItem = mValues.get(position);
            assetHolder.mNameTv.setText(assetHolder.mItem.getName());
            String sponsorStr = assetHolder.mItem.getSponsor();
            // Contact name and number are appended only for users who pass isRoleLevel(20) and
            // also hold a token. mUser is the static field set in BaseActivity.onCreate, so an
            // activity must have been created before any binding.
            if( BaseActivity.mUser.isRoleLevel(20)&&BaseActivity.mUser.getToken()!=null) {
                sponsorStr += "  联系方式："+assetHolder.mItem.getContact()+" "+assetHolder.mItem.getContactNumber();
            }
            assetHolder.mSponsorTv.setText(sponsorStr);
            assetHolder.mContentTv.setText(assetHolder.mItem.getContents());

            //add dynamic layout
            assetHolder.mIssuesLayout.removeAllViews();
            // Holders are reused, so the previous asset's issue rows are removed and its timers
            // cancelled before rebuilding; otherwise old timers would keep writing into detached
            // rows and firing refresh callbacks.
            assetHolder.cancelTimers();
            final List<AssetViewModel.AssetBean.QueryBean.IssueQueryBean> issuesList = assetHolder.mItem.getIssueQuery();
            int issueCount = issuesList.size();
            if (issueCount > 0) {
                for (int i = 0; i < issueCount; i++) {
                    final AssetViewModel.AssetBean.QueryBean.IssueQueryBean issueItem = issuesList.get(i);

                    // One row per issue, inflated without a parent and added to mIssuesLayout at
                    // the end of the loop body.
                    View mContentView = LayoutInflater.from(assetHolder.mView.getContext()).inflate(R.layout.layout_asset_issue_item, null, false);
                    TimelineView mTimelineView = (TimelineView) mContentView.findViewById(R.id.time_marker);
                    // Status 1 gets the active marker tinted with the primary color; any other
                    // status gets the plain marker with the overlay color.
                    if (issueItem.getStatus() == 1) {
                        mTimelineView.setMarker(VectorDrawableUtils.getDrawable(mContext, R.drawable.ic_timeline_marker_active, R.color.primary));
                    } else {
                        mTimelineView.setMarker(ContextCompat.getDrawable(mContext, R.drawable.ic_timeline_marker), ContextCompat.getColor(mContext, R.color.black_overlay));
                    }
                    // Line style code: the first row gets 1, the last row 2 and middle rows 0;
                    // with a single issue the first-row check wins, so that row gets 1.
                    if (i == 0) {
                        mTimelineView.setStartLine(ContextCompat.getColor(mContext, R.color.modLine), 1);
                    } else if (i == issueCount - 1) {
                        mTimelineView.setStartLine(ContextCompat.getColor(mContext, R.color.modLine), 2);
                    } else {
                        mTimelineView.setStartLine(ContextCompat.getColor(mContext, R.color.modLine), 0);
                    }
                    TextView mTimeRangeTV = (TextView) mContentView.findViewById(R.id.time_range_tv);
                    mTimeRangeTV.setText(TimeUtils.formatLong(assetHolder.mItem.getIssueQuery().get(i).getStartDate()) + "\n～\n" + TimeUtils.formatLong(assetHolder.mItem.getIssueQuery().get(i).getEndDate()));
                    TextView mIssueTypeTV = (TextView) mContentView.findViewById(R.id.issue_type_tv);
                    final TextView mIssueOrderTypeTipsTV = (TextView) mContentView.findViewById(R.id.issue_order_type_tips_tv);
                    Button mShowOrderBtn = (Button) mContentView.findViewById(R.id.show_order_btn);
                    final TextView mOrderDateTV = (TextView) mContentView.findViewById(R.id.issue_order_end_date_key_tv);
                    mOrderDateTV.setTextColor(ContextCompat.getColor(mContext, R.color.textPrimary));

                    // Stays empty for an order type other than 1 or 2; in that case the type label
                    // and tips keep their inflated state, and the record button and timer labels
                    // have no type prefix.
                    String orderType = "";
                    if (issueItem.getOrderType() == 1) {
                        orderType = "预约";
                        mIssueTypeTV.setText("点单模式：按需" + orderType + "");
                        mIssueOrderTypeTipsTV.setVisibility(View.GONE);
                    } else if (issueItem.getOrderType() == 2) {
                        orderType = "抢单";
                        mIssueTypeTV.setText("点单模式：点赞" + orderType + "");
                        mIssueOrderTypeTipsTV.setVisibility(View.VISIBLE);
                        mIssueOrderTypeTipsTV.setText("请在抢单记录中为您喜爱的阵地点赞");
                    }
                    mShowOrderBtn.setText(orderType + "记录(" + assetHolder.mItem.getIssueQuery().get(i).getOrderCount() + ")");
                    // With zero orders the record button is disabled and the row gets no click
                    // listener. Otherwise both the row and the button report the issue with type
                    // 2, so mListener must be set before a click.
                    if (assetHolder.mItem.getIssueQuery().get(i).getOrderCount() == 0) {
                        mShowOrderBtn.setEnabled(false);
                    } else {
                        mShowOrderBtn.setEnabled(true);
                        mContentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.onListIssueInteraction(issueItem, 2);
                            }
                        });
                        mShowOrderBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.onListIssueInteraction(issueItem, 2);
                            }
                        });
                    }

                    TextView mIssueNotesTV = (TextView) mContentView.findViewById(R.id.issue_notes_tv);
                    // Null or empty notes fall back to a fixed placeholder text.
                    if (issueItem.getNotes() != null && issueItem.getNotes().length() > 0) {
                        mIssueNotesTV.setText(issueItem.getNotes());
                    } else {
                        mIssueNotesTV.setText("无说明。");
                    }

                    View mOrderActionLayout = mContentView.findViewById(R.id.order_action_layout);
                    final Button mCreateOrderBtn = (Button) mContentView.findViewById(R.id.create_order_btn);//立即抢单

                    final TextView mOrderEndDateTV = (TextView) mContentView.findViewById(R.id.issue_order_end_date_value_tv);

                    // Adjusted current time used for every comparison in this row; it is computed
                    // once per bind, so only the timers below change the row afterwards.
                    long nowTime = System.currentTimeMillis() + minTimeDiff;

                    // Before the window opens, the row counts down to orderStartDate. Example: a
                    // start 90 000 ms after nowTime gives a 90 s timer that ticks every second and
                    // then asks the listener to refresh this position.
                    if (issueItem.getOrderStartDate() > nowTime) {
                        mOrderDateTV.setText(orderType + "开始");
                        mCreateOrderBtn.setEnabled(false);

                        long dt = issueItem.getOrderStartDate() - nowTime;
                        CountDownTimer mCountDownTimer = new CountDownTimer(dt, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Adding 1000 shifts the shown value up by one second; for
                                // example, 4 300 ms remaining is formatted as 5 300.
                                mOrderEndDateTV.setText("" + TimeUtils.dateDiff(millisUntilFinished + 1000));
                            }

                            @Override
                            public void onFinish() {
                                // position is captured from this bind; cancelTimers stops this
                                // callback once the holder is rebound or recycled.
                                mListener.onListRefreshInteraction(position);
                            }
                        };
                        // Registered on the holder so that cancelTimers can stop it.
                        assetHolder.mTimers.add(mCountDownTimer);
                        mCountDownTimer.start();
                    } else {
                        // Reached when the window has opened or already closed, including when
                        // nowTime equals orderStartDate. If orderEndDate has passed, dt is zero or
                        // negative, and CountDownTimer.start calls onFinish at once, so the ended
                        // text shows immediately.
                        mOrderDateTV.setText(orderType + "剩余");

                        long dt = issueItem.getOrderEndDate() - nowTime;
                        // Final copies so the anonymous timer below can read them.
                        final long orderEndDateValue = issueItem.getOrderEndDate();
                        final String finalOrderType = orderType;
                        final AssetViewModel.AssetBean.QueryBean.IssueQueryBean finalIssueItem = issueItem;
                        CountDownTimer mCountDownTimer = new CountDownTimer(dt, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                mOrderEndDateTV.setText("" + TimeUtils.dateDiff(millisUntilFinished));
                            }

                            @Override
                            public void onFinish() {
                                mOrderEndDateTV.setText("");
                                mOrderDateTV.setText(finalOrderType + "已于" + TimeUtils.formatLong(orderEndDateValue) + "结束");
                                mOrderDateTV.setTextColor(ContextCompat.getColor(mContext, R.color.textDisable));

                                // At the end of the window, the create button is disabled only for
                                // users with no order of their own; users who ordered keep their
                                // orders button.
                                if (finalIssueItem.getUserOrderCount() == 0) {
                                    mCreateOrderBtn.setEnabled(false);
                                }
                            }
                        };
                        assetHolder.mTimers.add(mCountDownTimer);
                        mCountDownTimer.start();
                    }
                    // Decides the create button from the window alone, overriding the earlier
                    // setEnabled(false): it is enabled only when start < nowTime <= end. Example:
                    // with start 1000 and end 5000, it is enabled at nowTime 5000 but not at 1000.
                    // The user-order and status checks below can override this again.
                    if (nowTime > issueItem.getOrderStartDate() && nowTime <= issueItem.getOrderEndDate()) {
                        mCreateOrderBtn.setEnabled(true);
                    } else {
                        mCreateOrderBtn.setEnabled(false);
                    }
                    // The action area shows only when the issue allows the user to order;
                    // otherwise it is hidden and the create button gets no listener.
                    if (issueItem.isIsOrderUserAllow()) {
                        mOrderActionLayout.setVisibility(View.VISIBLE);
                        if (issueItem.getUserOrderCount() == 0) {
                            if (issueItem.getOrderType() == 1) {
                                mCreateOrderBtn.setText("立即预约");
                            } else {
                                mCreateOrderBtn.setText("立即抢单");
                            }
                        } else {
                            // A user with at least one order can open their orders whatever the
                            // window, unless the status check below disables the button.
                            mCreateOrderBtn.setEnabled(true);
                            mCreateOrderBtn.setText("我的订单");
                        }
                        //状态为关闭的单子无法操作
                        if(assetHolder.mItem.getIssueQuery().get(i).getStatus()!=1){
                            mCreateOrderBtn.setEnabled(false);
                        }
                        final AssetViewModel.AssetBean.QueryBean.IssueQueryBean finalIssueItemKey = issueItem;
                        // This button reports type 1, while the record button and row report type
                        // 2.
                        mCreateOrderBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.onListIssueInteraction(finalIssueItemKey, 1);
                            }
                        });

                    } else {
                        mOrderActionLayout.setVisibility(View.GONE);
                    }
                    assetHolder.mIssuesLayout.addView(mContentView);
                }
            }else{
                // With no issues, one centered placeholder TextView fills the layout instead of
                // timeline rows. 17 is the value of Gravity.CENTER, the padding is in pixels and
                // the text size is in sp.
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mParams.gravity=17;
                TextView mEmptyIssueTV = new TextView(mContext );
                mEmptyIssueTV.setText("此资源尚未发布点单服务");
                mEmptyIssueTV.setLayoutParams(mParams);
                mEmptyIssueTV.setBackgroundColor(ContextCompat.getColor(mContext,R.color.background));
                mEmptyIssueTV.setPadding(16,16,16,16);
                mEmptyIssueTV.setGravity(17);
                mEmptyIssueTV.setTextSize(12);
                assetHolder.mIssuesLayout.addView(mEmptyIssueTV);
            }

        }else if(isFooter){
            // Footer rows carry no per-position data; their state changes only through setData.
            final FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        }
    }

    @Override
    public int getItemCount() {
        if(mValues.size()==0){
            //1 - empty view
            return 1;
        }else{
            //+1 - footer view
            return mValues.size() + 1;
        }
    }
    /**
     * Stops a recycled card's timers so they don't update views or call the listener after the row
     * has left the list.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof AssetViewHolder) {
            ((AssetViewHolder) holder).cancelTimers();
        }
    }
    /**
     * The footer sits at index mValues.size(), one past the last asset.
     */
    private boolean isFooterView(int position) {
        return position == mValues.size();
    }
    public void setOnListListener(OnListListener listener) {
        mListener = listener;
    }

    /**
     * Holds one asset card's views, the bound asset, and the countdown timers started for its
     * issue rows.
     */
    public class AssetViewHolder extends RecyclerView.ViewHolder {
        public final TextView mNameTv;
        public final TextView mSponsorTv;
        public final TextView mContentTv;
        public final TextView mCreateTv;
        public final View mView;

        public final LinearLayout mIssuesLayout;

        public AssetViewModel.AssetBean.QueryBean mItem;

        /**
         * Timers owned by this holder; filled during binding and emptied by cancelTimers.
         */
        private final List<CountDownTimer> mTimers = new ArrayList<>();

        /**
         * Cancels every timer and then clears the list, so a second call does nothing.
         */
        private void cancelTimers() {
            for (CountDownTimer timer : mTimers) {
                timer.cancel();
            }
            mTimers.clear();
        }

        public AssetViewHolder(View view) {
            super(view);
            mView = view;

            mNameTv = (TextView) view.findViewById(R.id.name_tv);
            mSponsorTv = (TextView) view.findViewById(R.id.sponsor_tv);
            mContentTv = (TextView) view.findViewById(R.id.contents_tv);
            mCreateTv = (TextView) view.findViewById(R.id.create_tv);

            mIssuesLayout = (LinearLayout) view.findViewById(R.id.issues_layout);
        }
    }
    /**
     * Footer row with four alternative state views, at most one of them visible at a time.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder{

        private final View mLoadingViewstubstub;
        private final View mEndViewstub;
        private final View mNetworkErrorViewstub;
        private final View mEmptyViewstub;

        public FooterViewHolder(View itemView) {
            super(itemView);

            //viewstub
            mLoadingViewstubstub=itemView.findViewById(R.id.loading_content);

            mEndViewstub=itemView.findViewById(R.id.end_viewstub);
            mNetworkErrorViewstub=itemView.findViewById(R.id.network_error_viewstub);
            mEmptyViewstub=itemView.findViewById(R.id.empty_viewstub);

            // Starts in Normal, which shows none of the four views.
            setData(LoadingFooter.FooterState.Normal);
        }

        /**
         * Hides everything first, then shows the view for the given state; Normal matches no case,
         * so it leaves the footer blank.
         */
        public void setData(LoadingFooter.FooterState state) {
            //loading view visibility
            Log.d("TAG","reduAdapter"+state);
            setAllGone();
            switch (state) {
                case Loading:
                    mLoadingViewstubstub.setVisibility(View.VISIBLE);
                    break;
                case TheEnd:
                    mEndViewstub.setVisibility(View.VISIBLE);

                    break;
                case NetWorkError:
                    mNetworkErrorViewstub.setVisibility(View.VISIBLE);
                    break;
                case Empty:
                    mEmptyViewstub.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * The null checks let this run on a footer layout that lacks one of the ids.
         */
        public void setAllGone(){
            if(mLoadingViewstubstub!=null)  mLoadingViewstubstub.setVisibility(View.GONE);
            if(mEndViewstub!=null)  mEndViewstub.setVisibility(View.GONE);
            if(mNetworkErrorViewstub!=null)  mNetworkErrorViewstub.setVisibility(View.GONE);
            if(mEmptyViewstub!=null)  mEmptyViewstub.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks to the host. Issue clicks carry type 1 for the create or orders button and type 2
     * for order records, and onListRefreshInteraction receives the position whose start countdown
     * finished.
     */
    public interface OnListListener {
        void onListInteraction(AssetViewModel.AssetBean.QueryBean item, int type);
        void onListIssueInteraction(AssetViewModel.AssetBean.QueryBean.IssueQueryBean issueItem, int type);
        void onListRefreshInteraction(final int position);
    }
}
