/*
 * Binds showcase special items to rows that show an icon, a title, a count, optional notes, an
 * update badge and an arrow, and forwards row taps to an OnListListener by position. The list is
 * the caller's own instance, so the rows reflect whatever the activity puts in it after a notify
 * call. Notes get a two-character transparent prefix. Once the TextView has been laid out, they
 * are rewrapped by autoSplitText so that line breaks fall where measured character widths
 * overflow.
 */
package com.cyrofen.cams.main.showcase;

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
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.cams.R;
import com.cyrofen.cams.extended.SquareTextView;
import com.cyrofen.cams.model.response.showcase.HomeSpecialModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeSpecialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "HomeSpecialAdapter";
    private static final int EMPTY_VIEW = 0;
    private static final int BODY_VIEW = 1;
    private static final int FOOTER_VIEW = 999;

    private final List<HomeSpecialModel.QueryBean> mValues;
    private OnListListener mListListener;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public HomeSpecialAdapter(List<HomeSpecialModel.QueryBean> items) {
        mValues = items;

        mImageLoader = ImageLoader.getInstance();
        // RGB_565 stores 2 bytes per pixel with no alpha, half the memory of ARGB_8888. The
        // in-memory cache lets a row that scrolls back into view reuse the decoded icon.
        mImageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == BODY_VIEW){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_common_special_item, parent, false);

            return new ViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // When the list is empty getItemCount returns 0, so no row asks for a type, and every
        // bound row gets BODY_VIEW.
        return mValues.size() == 0 ? EMPTY_VIEW : BODY_VIEW;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            // The listener reports the position captured at this bind. A notify call rebinds the
            // row and refreshes it.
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

            // A total of -1 or less hides the count, while 0 is still shown as "0".
            if (viewHolder.mItem.getTotalCount() > -1) {
                viewHolder.mCountTv.setText(String.valueOf(viewHolder.mItem.getTotalCount()));
                viewHolder.mCountTv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mCountTv.setText("");
                viewHolder.mCountTv.setVisibility(View.GONE);
            }

            String notes = viewHolder.mItem.getNotes();
            if (notes == null || notes.length() == 0) {
                viewHolder.mNotesTv.setVisibility(View.GONE);
                viewHolder.mLineView.setVisibility(View.GONE);
            } else {
                // 前两个字符以透明色显示，作为缩进
                viewHolder.mNotesTv.setText("缩进" + notes);

                // 增加按照原样显示的处理
                viewHolder.mNotesTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs after layout, when the view's width is known. The wrapped text
                        // still starts with the two-character prefix, so the span over 0..2 hides
                        // it.
                        String text = autoSplitText(viewHolder.mNotesTv);
                        SpannableStringBuilder clickableSpanned = new SpannableStringBuilder(text);
                        clickableSpanned.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                        // Removed before setText, because the new text triggers another layout
                        // that would otherwise wrap the already wrapped text again.
                        viewHolder.mNotesTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        viewHolder.mNotesTv.setText(clickableSpanned);
                    }
                });

                viewHolder.mNotesTv.setVisibility(View.VISIBLE);
                viewHolder.mLineView.setVisibility(View.VISIBLE);
            }

            int updateCount = viewHolder.mItem.getUpdateCount();
            // An update count of 3 shows "3", 12 shows "n", and 0 or less hides the badge.
            if (updateCount > 0) {
                if (updateCount < 10) {
                    viewHolder.mRedDotTv.setText(String.valueOf(updateCount));
                } else {
                    viewHolder.mRedDotTv.setText("n");
                }
                viewHolder.mRedDotTv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mRedDotTv.setVisibility(View.GONE);
            }

            if (viewHolder.mItem.isDisable()) {
                viewHolder.mArrowCtv.setChecked(false);
            } else {
                viewHolder.mArrowCtv.setChecked(true);
                // mView is the same view as itemView, so for enabled rows this replaces the click
                // listener set above, and disabled rows keep that earlier one.
                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListListener.onListInteraction(position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Rewraps text so each output line fits the TextView's content width, using the view's Paint.
     * A line that fits is kept whole, and a longer one is measured one char at a time with a
     * newline placed before the char that overflows. Example: with width 100 and chars 30 wide
     * each, three chars total 90 and fit, while the fourth makes 120. A newline is inserted,
     * lineWidth resets, and --cnt retries that fourth char on the new line.
     */
    private String autoSplitText(final TextView tv) {
        final String mRawText = tv.getText().toString(); //原始文本
        final Paint tvPaint = tv.getPaint(); //paint，包含字体等信息
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); //控件可用宽度

        //将原始文本按行拆分
        String [] rawTextLines = mRawText.replaceAll("\r", "").split("\n");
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
                    // The lineWidth == chWidth case keeps a char that alone is wider than the
                    // line; without it, that char would be retried forever.
                    if (lineWidth <= tvWidth || lineWidth == chWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        --cnt;
                    }
                }
            }
            // Every line gets a newline, including the last, and the last one is handled below.
            sbNewText.append("\n");
        }

        //把结尾多余的\n去掉
        if (!mRawText.endsWith("\n")) {
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }
        return sbNewText.toString();
    }

    public void setListListener(OnListListener listener) {
        mListListener = listener;
    }

    public interface OnListListener {
        void onListInteraction(int position);
    }

    /**
     * Looks up the row's child views once per inflated layout, and mItem is set on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mIconIv;
        public final TextView mTitleTv;
        private final View mLineView;
        public final TextView mNotesTv;
        public final TextView mCountTv;
        public final SquareTextView mRedDotTv;
        private final CheckedTextView mArrowCtv;
        public HomeSpecialModel.QueryBean mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIconIv = view.findViewById(R.id.icon_iv);
            mTitleTv = view.findViewById(R.id.title_tv);
            mLineView = view.findViewById(R.id.line_view);
            mNotesTv = view.findViewById(R.id.notes_tv);
            mCountTv = view.findViewById(R.id.count_tv);
            mRedDotTv = view.findViewById(R.id.red_dot_tv);
            mArrowCtv = view.findViewById(R.id.arrow_ctv);
            mItem = null;
        }
    }
}
