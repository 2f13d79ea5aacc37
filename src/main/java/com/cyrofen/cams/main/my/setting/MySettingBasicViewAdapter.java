/*
 * Binds profile field items into rows and always adds one extra row at the end, so the item count
 * is the list size plus one. getItemViewType returns EMPTY_VIEW when the list is empty,
 * FOOTER_VIEW at position size, and MAIN_VIEW otherwise. onCreateViewHolder inflates an item row
 * only for MAIN_VIEW, and the footer layout for any other type. Row taps pass the bound position
 * to the listener set by the host. The footer shows one view at a time based on a FooterState,
 * which is saved in mFooterState and pushed into the last bound footer holder.
 */
package com.cyrofen.cams.main.my.setting;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrofen.cams.R;
import com.cyrofen.cams.model.ListFooterModel;
import com.cyrofen.cams.model.response.my.MyBasicModel;

import java.util.List;

public class MySettingBasicViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = "MyFindListViewAdapter";

    private List<MyBasicModel.QueryBean> mValues;
    private OnInteractionListener mListListener;

    // footer 状态栏
    private ListFooterModel.FooterState mFooterState;
    /**
     * View type codes kept apart from EMPTY_VIEW (0) and MAIN_VIEW (1) so onCreateViewHolder can
     * tell rows from the footer.
     */
    private final static int FOOTER_VIEW = 999;
    private static final int EMPTY_VIEW = 0;
    private static final int MAIN_VIEW = 1;
    /**
     * Holds the most recently bound footer holder, so setFooterState can update a footer that is
     * already on screen.
     */
    public FooterViewHolder mFooterViewHolder;

    public MySettingBasicViewAdapter(List<MyBasicModel.QueryBean> items) {
        mValues = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == MAIN_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_my_basic_list_item, parent, false);
            return new ViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_common_list_footer, parent, false);
        return new FooterViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list, getItemCount is 1 and position 0 gets EMPTY_VIEW, which
        // onCreateViewHolder inflates as a footer. So an empty list shows only the footer.
        if (mValues.size() == 0) {
            return EMPTY_VIEW;
        }

        if (isFooterView(position)) return FOOTER_VIEW;

        return MAIN_VIEW;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // main content
        if (holder instanceof ViewHolder) {
            ViewHolder mainHolder = (ViewHolder) holder;
            mainHolder.mItem = mValues.get(position);
            mainHolder.mNameTv.setText(mainHolder.mItem.getText());
            mainHolder.mValueTv.setText(mainHolder.mItem.getValue());

            // The value view is checked for editable fields and unchecked for disabled ones, so
            // the layout can style the two cases differently.
            mainHolder.mValueTv.setChecked(!mainHolder.mItem.isDisable());

            // layout 点击事件。
            mainHolder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured when the row is bound. setInteractionListener must
                    // have been called before a row is tapped.
                    mListListener.onListEditInteraction(position);
                }
            });
        }
        else if (holder instanceof FooterViewHolder) {
            mFooterViewHolder = (FooterViewHolder) holder;
            // A newly bound footer keeps the Normal state set by its constructor until
            // setFooterState stores a value.
            if (mFooterState!=null){
                mFooterViewHolder.setData(mFooterState);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Plus one for the footer row, which is present even when mValues is empty.
        return mValues.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final LinearLayout mLayout;
        public final TextView mNameTv;
        public final CheckedTextView mValueTv;

        public MyBasicModel.QueryBean mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mLayout = (LinearLayout) view.findViewById(R.id.item_layout);
            mNameTv = (TextView) view.findViewById(R.id.name_tv);
            mValueTv = (CheckedTextView) view.findViewById(R.id.value_ctv);

            mItem = null;
        }
    }

    /**
     * 是尾部的底部加载更多的状态。
     */
    private boolean isFooterView(int position) {
        // Because the footer sits at index mValues.size(), a list of 3 items has rows at 0 to 2
        // and the footer at 3.
        return position == mValues.size();
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private final View mLoadingView;
        private final View mEndView;
        private final View mNetworkErrorView;
        private final View mEmptyView;

        public FooterViewHolder(View itemView) {
            super(itemView);

            // 空状态
            mEmptyView = itemView.findViewById(R.id.empty_viewstub);

            // 加载中、尾部、网络错误状态。
            mLoadingView = itemView.findViewById(R.id.loading_content);
            mEndView = itemView.findViewById(R.id.end_viewstub);
            mNetworkErrorView = itemView.findViewById(R.id.network_error_viewstub);
            // Every footer starts in Normal state, with all four state views hidden.
            setData(ListFooterModel.FooterState.Normal);
        }

        public void setData(ListFooterModel.FooterState mFooterState) {

            Log.d("TAG", "Adapter" + mFooterState);

            // Each case hides everything first, so exactly one state view (or none, for Normal) is
            // visible afterwards.
            switch (mFooterState) {
                case Empty:
                    setAllGone();
                    mEmptyView.setVisibility(View.VISIBLE);
                    break;

                case Normal:
                    setAllGone();
                    break;

                case Loading:
                    setAllGone();
                    mLoadingView.setVisibility(View.VISIBLE);
                    break;

                case TheEnd:
                    setAllGone();
                    mEndView.setVisibility(View.VISIBLE);
                    break;

                case NetWorkError:
                    setAllGone();
                    mNetworkErrorView.setVisibility(View.VISIBLE);
                    break;
            }
        }

        public void setAllGone() {
            // findViewById returns null for ids missing from the inflated layout, so each view is
            // checked before it is hidden.
            if (mLoadingView != null)
                mLoadingView.setVisibility(View.GONE);

            if (mEndView != null)
                mEndView.setVisibility(View.GONE);

            if (mNetworkErrorView != null)
                mNetworkErrorView.setVisibility(View.GONE);

            if (mEmptyView != null)
                mEmptyView.setVisibility(View.GONE);
        }
    }

    // ClickSpan 事件。
    private class UserInfoClickableSpan extends ClickableSpan {
        private String mUserId;

        public UserInfoClickableSpan(String userId) {
            super();
            mUserId = userId;
        }

        @Override
        public void onClick(View widget) {
            Toast.makeText(widget.getContext(), "用户记录暂不可看", Toast.LENGTH_LONG).show();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the default link paint, then overrides the color and removes the underline.
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#5c87b2"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * 改变 footer 状态。
     */
    public void setFooterState(ListFooterModel.FooterState mFooterState) {
        // The state is saved so a footer bound later picks it up in onBindViewHolder, and it is
        // applied right away when a footer holder already exists.
        this.mFooterState = mFooterState;
        if (mFooterViewHolder != null){
            mFooterViewHolder.setData(this.mFooterState);
        }
    }

    /**
     * Listener
     */
    public interface OnInteractionListener {
        void onListEditInteraction(int position);
    }

    public void setInteractionListener(OnInteractionListener listener) {
        mListListener = listener;
    }
}
