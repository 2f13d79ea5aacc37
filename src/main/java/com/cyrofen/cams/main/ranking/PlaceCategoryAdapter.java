/*
 * Binds ranking categories to rows that show an icon, a title, an optional count and an optional
 * notes block whose text is rewrapped by hand once the view has been laid out. Notes get a
 * two-character prefix that is painted transparent after wrapping, which indents the first line.
 * Row taps go to the listener set through setListListener, if one is set. The list is held by
 * reference, so its owner updates it and calls notifyDataSetChanged.
 */
package com.cyrofen.cams.main.ranking;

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

import com.cyrofen.cams.R;
import com.cyrofen.cams.model.response.ranking.PlaceCategoryModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link PlaceCategoryModel.QueryBean}
 */
public class PlaceCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "TeamCategoryAdapter";
    private static final int FOOTER_VIEW = 999;


    /**
     * The caller's list, not copied; each position indexes straight into it.
     */
    private final List<PlaceCategoryModel.QueryBean> mValues;

    private static final int BODY_VIEW = 1;
    private static final int EMPTY_VIEW = 0;
    private OnListListener mListListener;
    private DisplayImageOptions mImageOptions;



    public PlaceCategoryAdapter(List<PlaceCategoryModel.QueryBean> items) {
        mValues = items;

        // Icons are decoded as RGB_565 and kept in the memory cache. No loading or error drawable
        // is configured.
        mImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == BODY_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ranking_place_category_item,
                    parent, false);
            return new ViewHolder(view);
        } else {
            // Reached only for EMPTY_VIEW, which getItemViewType returns only for an empty list.
            // In that case getItemCount is zero, so no holder is requested.
            return null;
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (mValues.size() == 0) { //空布局
            return EMPTY_VIEW;
        }
        return BODY_VIEW;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final PlaceCategoryModel.QueryBean item = mValues.get(position);

            ImageLoader.getInstance().displayImage(item.getIcon(), viewHolder.mIconIv, mImageOptions);

            viewHolder.mTitleTv.setText(item.getTitle());
            // A count of 0 or more is shown, so 0 appears as "0". A negative count such as -1
            // clears and hides the view.
            if (item.getCount() > -1) {
                viewHolder.mCountTv.setText(item.getCount() + "");
                viewHolder.mCountTv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mCountTv.setText("");
                viewHolder.mCountTv.setVisibility(View.GONE);
            }
            String notes = item.getNotes();

            // Null or empty notes hide both the notes text and the line view.
            if (notes == null || notes.length() == 0) {
                viewHolder.mNotesTv.setVisibility(View.GONE);
                viewHolder.mLineView.setVisibility(View.GONE);
            } else {
                // This prefix is what the layout listener below paints transparent; it must stay
                // two chars long to match the 0 to 2 span.
                viewHolder.mNotesTv.setText("\u7f29\u8fdb" + notes);
                ViewTreeObserver treeObserver = viewHolder.mNotesTv.getViewTreeObserver();
                // Wrapping needs the TextView's real width, which is known only after layout, so
                // the work waits for the next global layout pass.
                treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first so the setText below, which causes another layout, does
                        // not run this listener again.
                        viewHolder.mNotesTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // 自动换行
                        String notes = autoSplitText(viewHolder.mNotesTv);

                        // 前两个字符设为透明，充当首行缩进
                        SpannableStringBuilder builder = new SpannableStringBuilder(notes);
                        // A transparent foreground keeps the characters' width while hiding them,
                        // which produces the indent.
                        ForegroundColorSpan transparentSpan = new ForegroundColorSpan(Color.TRANSPARENT);
                        builder.setSpan(transparentSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        viewHolder.mNotesTv.setText(builder);
                    }
                });
                // The notes are shown at once with the unwrapped text, and the listener swaps in
                // the wrapped text after layout.
                viewHolder.mNotesTv.setVisibility(View.VISIBLE);
                viewHolder.mLineView.setVisibility(View.VISIBLE);
            }
            // 当点击item项之后的监听操作
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListListener != null) {
                        // The adapter position is passed as the second argument and 0 as the
                        // third.
                        mListListener.onListInteraction(item, position, 0);
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // There is no footer or extra row, so the count is exactly the data size.
        return mValues.size();
    }

    /**
     * 自动跨行
     */
    private String autoSplitText(final TextView tv) {
        // Rewraps the TextView's current text by measuring it with the view's Paint against the
        // width inside its padding. Lines that fit are copied unchanged.
        final String rawText = tv.getText().toString(); //原始文本
        final Paint tvPaint = tv.getPaint(); //paint，包含字体等信息
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); //控件可用宽度

        //将原始文本按行拆分
        String [] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        StringBuilder sbNewText = new StringBuilder();
        for (String rawTextLine : rawTextLines) {
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                //如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine);
            } else {
                //如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                float lineWidth = 0;
                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    char ch = rawTextLine.charAt(cnt);
                    float chWidth = tvPaint.measureText(String.valueOf(ch));
                    lineWidth += chWidth;
                    // The second test always places the first char of a line, even one wider than
                    // the line, so the loop keeps advancing. With width 100 and chars 40 wide: 40
                    // and 80 fit, the third reaches 120, so a newline goes in and that char
                    // restarts the next line at 40.
                    if (lineWidth <= tvWidth || lineWidth == chWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        // --cnt cancels the loop's ++cnt so the same char is measured again on the
                        // new line.
                        --cnt;
                    }
                }
            }
            sbNewText.append("\n");
        }

        //把结尾多余的\n去掉
        if (!rawText.endsWith("\n")) {
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }

        return sbNewText.toString();
    }



    /**
     * Holds the views of one category row, looked up once when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleTv;
        public final ImageView mIconIv;
        private final View mLineView;
        public final TextView mNotesTv;
        public final TextView mCountTv;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mIconIv = (ImageView) view.findViewById(R.id.icon_iv);
            mTitleTv = (TextView) view.findViewById(R.id.title_tv);
            mLineView = view.findViewById(R.id.line_view);
            mNotesTv = (TextView) view.findViewById(R.id.notes_tv);
            mCountTv = (TextView) view.findViewById(R.id.count_tv);
        }

    }



    public void setListListener(OnListListener listener) {
        mListListener = listener;
    }

    /**
     * Called for row taps with the tapped bean, its adapter position and 0, in that order.
     */
    public interface OnListListener {
        void onListInteraction(PlaceCategoryModel.QueryBean queryBean, int subTagIndex, int position);
    }
}
