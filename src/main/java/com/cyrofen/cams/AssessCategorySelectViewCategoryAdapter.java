/*
 * Renders the category list either as checkbox rows or as radio rows, chosen by isMultiple when
 * each holder is created. The adapter only reads the list it was given; clicks are forwarded to
 * the OnListListener with the item, its position and an action code. The listener owner changes
 * the selected flags and calls notify, and each bind of a radio row then redraws its checked state
 * from getSelected.
 */
package com.cyrofen.cams;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyrofen.cams.model.AssessCategoryModel;

import java.util.List;

public class AssessCategorySelectViewCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<AssessCategoryModel> mValues;
    private OnListListener mListener;
    /**
     * Read in onCreateViewHolder: true gives checkbox rows from layout_assess_category_item, false
     * gives radio rows.
     */
    private boolean isMultiple;

    public AssessCategorySelectViewCategoryAdapter(List<AssessCategoryModel> items, OnListListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder type follows isMultiple at creation time, and onBindViewHolder then
        // dispatches on the holder's actual class.
        if(isMultiple){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_assess_category_item, parent, false);
            return new MultipleViewHolder(view);
        }
        else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_assess_category_item_radio, parent, false);
            return new SingleViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Row taps send action 0 in multiple mode and 1 otherwise, using the position captured at
        // bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mListener) {
                    if(isMultiple){
                        mListener.onCategoryListInteraction(mValues.get(position), position, 0);
                    }
                    else{
                        mListener.onCategoryListInteraction(mValues.get(position), position, 1);
                    }
                }
            }
        });

        if(holder instanceof MultipleViewHolder) {
            final MultipleViewHolder viewHolder = (MultipleViewHolder) holder;

            viewHolder.mItem = mValues.get(position);

            viewHolder.mCheckBox.setTag(mValues.get(position).getId());
            viewHolder.mCatNameView.setText(mValues.get(position).getName());

            // The score is shown with the suffix literal appended to the value from getScore().
            viewHolder.mCatScore.setText(mValues.get(position).getScore() + "分");

            // Checkbox clicks report action 1 when the box is now checked and 2 when it is now
            // unchecked; for example, ticking an empty box sends 1.
            viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkbox = (CheckBox) v;
                    if (checkbox.isChecked()) {
                        if(mListener != null){
                            mListener.onCategoryListInteraction(viewHolder.mItem, position, 1);
                        }
                    } else {
                        if(mListener != null){
                            mListener.onCategoryListInteraction(viewHolder.mItem, position, 2);
                        }
                    }
                }
            });
        }
        else{
            SingleViewHolder viewHolder = (SingleViewHolder) holder;

            viewHolder.mItem = mValues.get(position);
            viewHolder.mRadioButton.setText(mValues.get(position).getName());

            // The checked state is set from the model on every bind, so a recycled radio row does
            // not keep the previous row's state.
            if(mValues.get(position).getSelected()){
                viewHolder.mRadioButton.setChecked(true);
            }
            else{
                viewHolder.mRadioButton.setChecked(false);
            }

            // Radio clicks report action 1; the listener owner moves the selected flag and calls
            // notify so the checked state is redrawn.
            viewHolder.mRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        mListener.onCategoryListInteraction(mValues.get(position), position, 1);
                    }
                }
            });

            viewHolder.mCatScore.setText(mValues.get(position).getScore() + "分");
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Replaces any listener given to the constructor; null turns click forwarding off.
     */
    public void setOnListListener(OnListListener mListener){
        this.mListener = mListener;
    }

    public interface OnListListener{
        /**
         * The action is 0 for a row tap in checkbox mode; 1 for a row tap in radio mode, a radio
         * click or a checkbox being checked; and 2 for a checkbox being unchecked.
         */
        void onCategoryListInteraction(AssessCategoryModel item, int position, int action);
    }

    public class MultipleViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final CheckBox mCheckBox;
        public final TextView mCatNameView;
        public final TextView mCatScore;
        /**
         * Set in onBindViewHolder; the checkbox listener passes it to the listener.
         */
        public AssessCategoryModel mItem;

        public MultipleViewHolder(View view) {
            super(view);
            mView = view;
            mCheckBox = (CheckBox) view.findViewById(R.id.catId_cb);
            mCatNameView = (TextView) view.findViewById(R.id.catName_tv);
            mCatScore = (TextView) view.findViewById(R.id.catScore_tv);

            mItem = null;
        }
    }

    public class SingleViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final RadioButton mRadioButton;
        public final TextView mCatScore;
        public AssessCategoryModel mItem;

        public SingleViewHolder(View view) {
            super(view);
            mView = view;
            mRadioButton = (RadioButton) view.findViewById(R.id.catName_rb);
            mCatScore = (TextView) view.findViewById(R.id.catScore_tv);

            mItem = null;
        }
    }
}
