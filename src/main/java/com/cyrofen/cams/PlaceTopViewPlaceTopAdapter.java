/*
 * Serves one row per list item followed by a single extra row. getItemCount adds one to the list
 * size and getItemViewType marks that last position as the footer, so an empty list still shows
 * the footer. Item rows reuse PlaceAssessRankingAdapter's holder and report taps to the listener.
 * The footer holder is kept in a public field so the owner can switch its state after a load.
 * mValues is the caller's list, held by reference.
 */
package com.cyrofen.cams;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrofen.cams.ViewModel.PlaceTopViewModel;
import com.cyrofen.cams.main.place.PlaceAssessRankingAdapter;
import com.cyrofen.cams.model.LoadingFooter;

import java.util.List;

/**
 * Place ranking rows (rank, name, score) with the loading footer as the last row.
 */
public class PlaceTopViewPlaceTopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * onCreateViewHolder treats every type other than MAIN_VIEW as the footer.
     */
    private static final int FOOTER_VIEW = 999;
    private static final int MAIN_VIEW = 1;

    private final List<PlaceTopViewModel.PlaceTopBean.QueryBean> mValues;
    private OnListListener mListener;
    /**
     * Null until the footer row is first created, and replaced each time a footer view is created.
     */
    public FooterViewHolder mFooterViewHolder;

    public PlaceTopViewPlaceTopAdapter(List<PlaceTopViewModel.PlaceTopBean.QueryBean> items, OnListListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items, positions 0 to 2 are rows and position 3 is the footer; with 0 items,
        // position 0 is the footer.
        return position == mValues.size() ? FOOTER_VIEW : MAIN_VIEW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == MAIN_VIEW) {
            return new PlaceAssessRankingAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ranking_item, parent, false));
        }
        mFooterViewHolder = new FooterViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_common_list_footer, parent, false));
        return mFooterViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are skipped here; their state changes only through setData.
        if (holder instanceof PlaceAssessRankingAdapter.ViewHolder) {
            final PlaceTopViewModel.PlaceTopBean.QueryBean item = mValues.get(position);
            ((PlaceAssessRankingAdapter.ViewHolder) holder).bind(item.getOrder(), item.getName(), item.getScore());
            // The listener is read at click time, so a later setOnListListener still takes effect,
            // and a null listener ignores taps.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onPlaceListInteraction(item);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size() + 1;
    }

    public void setOnListListener(OnListListener listener) {
        mListener = listener;
    }

    public interface OnListListener {
        void onPlaceListInteraction(PlaceTopViewModel.PlaceTopBean.QueryBean item);
    }

    /**
     * Shows at most one of loading, end or network error.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private final View mLoadingView;
        private final View mEndView;
        private final View mNetworkErrorView;

        public FooterViewHolder(View view) {
            super(view);
            mLoadingView = view.findViewById(R.id.loading_content);
            mEndView = view.findViewById(R.id.end_viewstub);
            mNetworkErrorView = view.findViewById(R.id.network_error_viewstub);
            // The empty stub is hidden here, and setData never shows it.
            view.findViewById(R.id.empty_viewstub).setVisibility(View.GONE);
            // Starts in Normal, which hides the loading, end and error views.
            setData(LoadingFooter.FooterState.Normal);
        }

        /**
         * Each view is visible only for its own state. Normal, Empty and any other state hide all
         * three views.
         */
        public void setData(LoadingFooter.FooterState state) {
            mLoadingView.setVisibility(state == LoadingFooter.FooterState.Loading ? View.VISIBLE : View.GONE);
            mEndView.setVisibility(state == LoadingFooter.FooterState.TheEnd ? View.VISIBLE : View.GONE);
            mNetworkErrorView.setVisibility(state == LoadingFooter.FooterState.NetWorkError ? View.VISIBLE : View.GONE);
        }
    }
}
