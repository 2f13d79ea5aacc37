package com.cyrofen.cams;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.cams.ViewModel.ZoneViewModel;
import com.cyrofen.cams.extended.SquareTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ZoneTopicRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int FOOTER_VIEW = 999;
    private static final int EMPTY_VIEW = 0;
    private static final int BODY_VIEW = 1;

    private static final String TAG = "WeMediaItemRecyclerViewAdapter";
    private final List<ZoneViewModel.TopicsBean.QueryBean> mValues;
    private OnListListener mListListener;
    private int singleImageMax = 0;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public ZoneTopicRecyclerViewAdapter(List<ZoneViewModel.TopicsBean.QueryBean> items) {
        mValues = items;

        mImageLoader = ImageLoader.getInstance();
        mImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        if (viewType == BODY_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_zone_item, parent, false);
            return new ViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (mValues.size() == 0) {
            return EMPTY_VIEW;
        }

        return BODY_VIEW;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListListener) {
                        mListListener.onListInteraction(position);
                    }
                }
            });

            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.mItem = mValues.get(position);
            ImageLoader.getInstance().displayImage(viewHolder.mItem.getIcon(), viewHolder.mIconIv, mImageOptions);
            viewHolder.mTitleTv.setText(viewHolder.mItem.getTitle());
            if(viewHolder.mItem.getCount() > -1) {
                viewHolder.mCountTv.setText(viewHolder.mItem.getCount() + viewHolder.mItem.getCount_unit());
                viewHolder.mCountTv.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.mCountTv.setText("");
                viewHolder.mCountTv.setVisibility(View.GONE);
            }

            String notesData = viewHolder.mItem.getNotes();
            viewHolder.mNotesTv.setText("缩进" + notesData);

            viewHolder.mNotesTv.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            viewHolder.mNotesTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            String notesData = autoSplitText(viewHolder.mNotesTv);
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(notesData);
                            spannableStringBuilder.setSpan(
                                    new ForegroundColorSpan(Color.TRANSPARENT),    //透明
                                    0,
                                    2,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            viewHolder.mNotesTv.setText(spannableStringBuilder);
                        }
                    });

            int updateCount = viewHolder.mItem.getUpdateCount();

            if(updateCount > 0){
                if(updateCount < 10) {
                    viewHolder.mRedDotTv.setText(String.valueOf(updateCount));
                }
                else {
                    viewHolder.mRedDotTv.setText("n");
                }
                viewHolder.mRedDotTv.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.mRedDotTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mIconIv;
        public final TextView mTitleTv, mNotesTv, mCountTv;
        public final SquareTextView mRedDotTv;
        public ZoneViewModel.TopicsBean.QueryBean mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIconIv = (ImageView) view.findViewById(R.id.icon_iv);
            mTitleTv = (TextView) view.findViewById(R.id.title_tv);
            mNotesTv = (TextView) view.findViewById(R.id.notes_tv);
            mCountTv = (TextView) view.findViewById(R.id.count_tv);
            mRedDotTv = (SquareTextView) view.findViewById(R.id.red_dot_tv);

            mItem = null;
        }
    }

    // Wraps each line char by char so that it fits the text view's content width
    private String autoSplitText(final TextView tv) {
        final String rawText = tv.getText().toString();
        final Paint tvPaint = tv.getPaint();
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();

        final String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        final StringBuilder sbNewText = new StringBuilder();
        for (final String rawTextLine : rawTextLines) {
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                sbNewText.append(rawTextLine);
            } else {
                float lineWidth = 0.0F;
                for (int i = 0; i != rawTextLine.length(); i++) {
                    char ch = rawTextLine.charAt(i);
                    float chWidth = tvPaint.measureText(String.valueOf(ch));
                    lineWidth += chWidth;
                    if (lineWidth <= tvWidth || lineWidth == chWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        i--;
                        lineWidth = 0.0F;
                    }
                }
            }
            sbNewText.append("\n");
        }

        // Remove the last char '\n'
        if(!rawText.endsWith("\n"))
            sbNewText.deleteCharAt(sbNewText.length() - 1);

        return sbNewText.toString();
    }

    public void setListListener(OnListListener listener) {
        this.mListListener = listener;
    }

    public interface OnListListener {
        void onListInteraction(int position);
    }
}
