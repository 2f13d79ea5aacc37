/*
 * Shows ranked places in a RecyclerView: one row per QueryBean, then one footer row whose state
 * callers set from outside. The adapter reports one more item than the list holds. The view type
 * at each position decides whether a ranking row or the footer is built and bound. The footer
 * holder is kept after creation so setFooterState can update it in place. A tapped row is handed
 * to the registered listener, if there is one.
 */
package com.cyrofen.cams.main.place;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrofen.cams.R;
import com.cyrofen.cams.extended.FooterViewHolder;
import com.cyrofen.cams.model.ListFooterModel;
import com.cyrofen.cams.model.response.place.PlaceAssessRankingModel;

import java.util.List;

/**
 * Ranking rows (rank, name, score) with the list footer as the last row.
 */
public class PlaceAssessRankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Footer view type; it only needs to differ from MAIN_VIEW.
     */
    private static final int FOOTER_VIEW = 999;
    private static final int MAIN_VIEW = 1;

    /**
     * The caller's list is kept by reference, not copied, so callers change it and then notify the
     * adapter.
     */
    private final List<PlaceAssessRankingModel.QueryBean> mValues;
    private OnListListener mListener;
    /**
     * Kept so setFooterState can redraw the footer without a rebind; it stays null until the
     * footer row is first created.
     */
    private FooterViewHolder mFooterViewHolder;
    /**
     * The last footer state requested, applied whenever the footer is bound, including a footer
     * created after setFooterState was called.
     */
    private ListFooterModel.FooterState mFooterState = ListFooterModel.FooterState.Normal;

    public PlaceAssessRankingAdapter(List<PlaceAssessRankingModel.QueryBean> items) {
        mValues = items;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits just past the data: with 3 rows, positions 0 to 2 are rows and position
        // 3 is the footer.
        return position == mValues.size() ? FOOTER_VIEW : MAIN_VIEW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == MAIN_VIEW) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ranking_item, parent, false));
        }
        // Any type other than MAIN_VIEW builds the footer, and storing it here lets setFooterState
        // reach it later.
        mFooterViewHolder = new FooterViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_common_list_footer, parent, false));
        return mFooterViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            final PlaceAssessRankingModel.QueryBean item = mValues.get(position);
            ((ViewHolder) holder).bind(item.getOrder(), item.getName(), item.getScore());
            // The click handler is set again on every bind because row views are recycled and must
            // report the item they show now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onPlaceListInteraction(item);
                    }
                }
            });
        } else {
            ((FooterViewHolder) holder).setData(mFooterState);
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer, so an empty list still shows the footer alone.
        return mValues.size() + 1;
    }

    /**
     * Stores the state for later binds and also updates an existing footer at once, so a state
     * change needs no notify.
     */
    public void setFooterState(ListFooterModel.FooterState state) {
        mFooterState = state;
        if (mFooterViewHolder != null) {
            mFooterViewHolder.setData(state);
        }
    }

    public void setOnListListener(OnListListener listener) {
        mListener = listener;
    }

    public interface OnListListener {
        void onPlaceListInteraction(PlaceAssessRankingModel.QueryBean item);
    }

    /**
     * A ranking row; PlaceTopViewPlaceTopAdapter shows its rows with it too.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mOrderTv;
        public final TextView mNameTv;
        public final TextView mScoreTv;

        public ViewHolder(View view) {
            super(view);
            mOrderTv = view.findViewById(R.id.order_tv);
            mNameTv = view.findViewById(R.id.name_tv);
            mScoreTv = view.findViewById(R.id.score_tv);
        }

        /**
         * The score goes through Java's double-to-string conversion, so 92.5 shows as "92.5分" and
         * 90.0 as "90.0分".
         */
        public void bind(int order, String name, double score) {
            mOrderTv.setText(String.valueOf(order));
            mNameTv.setText(name);
            mScoreTv.setText(score + "分");
        }
    }
}
