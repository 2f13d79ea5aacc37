/*
 * Footer row for a RecyclerView list that shows one of four status panels (empty, loading, end of
 * list or network error) or none. The constructor looks up the panels once and starts in the
 * Normal state. setData first hides every panel through setAllGone and then reveals only the one
 * matching the state, so at most one panel is visible at a time; Normal leaves them all hidden.
 * The setMessage overloads fill the text views inside the empty panel.
 */
package com.cyrofen.cams.extended;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cyrofen.cams.R;
import com.cyrofen.cams.model.ListFooterModel;

public class FooterViewHolder extends RecyclerView.ViewHolder {

    private final View mEmptyView;
    private final View mLoadingView;
    private final View mEndView;
    private final View mNetworkErrorView;

    public FooterViewHolder(View itemView) {
        super(itemView);
        mEmptyView = itemView.findViewById(R.id.empty_viewstub);
        mLoadingView = itemView.findViewById(R.id.loading_content);
        mEndView = itemView.findViewById(R.id.end_viewstub);
        mNetworkErrorView = itemView.findViewById(R.id.network_error_viewstub);
        setData(ListFooterModel.FooterState.Normal);
    }

    /**
     * Returns this so a caller can chain another call, such as setMessage, right after setting the
     * state.
     */
    public FooterViewHolder setData(ListFooterModel.FooterState footerState) {
        Log.d("TAG", "reduAdapter" + footerState);
        switch (footerState) {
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
        return this;
    }

    /**
     * Fills the empty panel's message, and the tip text falls back to a fixed default string.
     */
    public void setMessage(String messag) {
        ((TextView) mEmptyView.findViewById(R.id.message_tv)).setText(messag);
        ((TextView) mEmptyView.findViewById(R.id.nullTips_tv)).setText("暂无数据");
    }

    public void setMessage(String messag, String nullTips) {
        ((TextView) mEmptyView.findViewById(R.id.message_tv)).setText(messag);
        ((TextView) mEmptyView.findViewById(R.id.nullTips_tv)).setText(nullTips);
    }

    /**
     * The null checks let this run even when one of the panel ids is missing from the inflated
     * footer layout.
     */
    public void setAllGone() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mEndView != null) {
            mEndView.setVisibility(View.GONE);
        }
        if (mNetworkErrorView != null) {
            mNetworkErrorView.setVisibility(View.GONE);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }
}
