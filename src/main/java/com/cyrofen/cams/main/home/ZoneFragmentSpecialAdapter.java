/*
 * Shows a list of topic entries in a RecyclerView and reports row taps to a listener by position.
 * For each row it loads the icon, shows the title, a total count, and a small update badge, and
 * optionally shows notes. The notes text is wrapped by hand once the notes view has been laid out.
 * A two-character placeholder at the start of the notes is hidden with a transparent colour so
 * that it acts as an indent.
 */
package com.cyrofen.cams.main.home;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.cams.R;
import com.cyrofen.cams.extended.SquareTextView;
import com.cyrofen.cams.model.response.hqs.HqsSpecialModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ZoneFragmentSpecialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ZoneFragmentSpecialAdapter";

    /**
     * These are view type codes; onCreateViewHolder builds a holder only for BODY_VIEW.
     */
    private static final int FOOTER_VIEW = 999;
    private static final int EMPTY_VIEW = 0;
    private static final int BODY_VIEW = 1;

    /**
     * This is the caller's list, held by reference. Binding reads it by position and getItemCount
     * follows its size, so the caller must tell the adapter about any change to it.
     */
    private final List<HqsSpecialModel.QueryBean> mValues;
    private int singleImageMax = 0;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public ZoneFragmentSpecialAdapter(List<HqsSpecialModel.QueryBean> items) {
        mValues = items;
        mImageLoader = ImageLoader.getInstance();
        // RGB_565 uses two bytes per pixel instead of four. Together with the memory cache, this
        // keeps icon loading cheap while scrolling.
        mImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == BODY_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_hqs_topic_item, parent, false);
            return new ViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position){
        if(mValues.size()==0){
            return EMPTY_VIEW;
        }else{
            return BODY_VIEW;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolder) {
            // The listener keeps the position passed to this bind, so the listener is told that
            // position even if rows move before the next bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListListener != null) {
                        mListListener.onListInteraction(position);
                    }
                }
            });

            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.mItem = mValues.get(position);

            ImageLoader.getInstance().displayImage(viewHolder.mItem.getIcon(),viewHolder.mIconIv, mImageOptions);
            viewHolder.mTitleTv.setText(viewHolder.mItem.getTitle());

            // Any count from 0 upward is shown. Only a negative count hides the view, and the text
            // is cleared first so a recycled row shows no stale number.
            if (viewHolder.mItem.getTotalCount()>-1){
                viewHolder.mCountTv.setText(String.valueOf(viewHolder.mItem.getTotalCount()));
                viewHolder.mCountTv.setVisibility(View.VISIBLE);
            }else{
                viewHolder.mCountTv.setText("");
                viewHolder.mCountTv.setVisibility(View.GONE);
            }

            String notes = viewHolder.mItem.getNotes();
            // A null or empty note hides both the notes view and its divider line.
            if (notes==null || notes.length()==0){
                viewHolder.mNotesTv.setVisibility(View.GONE);
                viewHolder.mLineView.setVisibility(View.GONE);
            }else{
                // The two placeholder characters are added here. Later they are made transparent,
                // so the first line looks indented.
                viewHolder.mNotesTv.setText("缩进" + notes);
                // The text cannot be wrapped until the view has a real width, so the work waits
                // for the next layout pass.
                viewHolder.mNotesTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so it runs once per bind rather than
                        // on every later layout.
                        viewHolder.mNotesTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        String mSignature = autoSplitText(viewHolder.mNotesTv);
                        SpannableStringBuilder builder = new SpannableStringBuilder(mSignature);
                        // hide the two leading placeholder characters used as indent
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.TRANSPARENT);
                        // The span covers characters 0 and 1, which are exactly the placeholder
                        // added before the listener was set.
                        builder.setSpan(foregroundColorSpan,0,2,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        viewHolder.mNotesTv.setText(builder);
                    }
                });
                viewHolder.mNotesTv.setVisibility(View.VISIBLE);
                viewHolder.mLineView.setVisibility(View.VISIBLE);
            }

            int updateCount = viewHolder.mItem.getUpdateCount();
            // Counts 1 to 9 show as a digit, and 10 or more show as "n". Zero or a negative count
            // hides the badge.
            if (updateCount>0){
                if (updateCount < 10){
                    viewHolder.mRedDotTv.setText(String.valueOf(updateCount));
                }else{
                    viewHolder.mRedDotTv.setText("n");
                }
                viewHolder.mRedDotTv.setVisibility(View.VISIBLE);
            }else{
                viewHolder.mRedDotTv.setVisibility(View.GONE);
            }

            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListListener != null) {
                        mListListener.onListInteraction(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding only sets values. mItem holds the
     * entry bound most recently.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mIconIv;
        public final TextView mTitleTv;
        private final View mLineView;
        public final TextView mNotesTv;
        public final TextView mCountTv;
        public final SquareTextView mRedDotTv;
        public HqsSpecialModel.QueryBean mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIconIv = (ImageView) view.findViewById(R.id.icon_iv);
            mTitleTv = (TextView) view.findViewById(R.id.title_tv);
            mLineView = view.findViewById(R.id.line_view);
            mNotesTv = (TextView) view.findViewById(R.id.notes_tv);
            mCountTv = (TextView) view.findViewById(R.id.count_tv);
            mRedDotTv = (SquareTextView) view.findViewById(R.id.red_dot_tv);
            mItem = null;
        }

    }

    /**
     * Rebuilds the view's text with explicit line breaks wherever a line would be wider than the
     * content area. The text is measured with the view's own Paint, so the font and size match
     * what is drawn.
     */
    private String autoSplitText(final TextView tv) {
        final String rawText = tv.getText().toString(); //原始文本
        final Paint tvPaint = tv.getPaint(); //paint，包含字体等信息
        // The usable width excludes the left and right padding. It is zero or negative before
        // layout, which is why the caller waits for a layout pass.
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); //控件可用宽度

        //将原始文本按行拆分
        String [] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        // Each source line is appended here, wrapped if needed, followed by one newline.
        StringBuilder sbNewText = new StringBuilder();
        for (String rawTextLine : rawTextLines) {
            // A line that fits whole is copied as is, without measuring each character.
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                //如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine);
            } else {
                //如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                float lineWidth = 0;
                // This walks the line one character at a time, adding widths until the next
                // character would overflow. For example, with a width of 100 and characters 30
                // wide, three characters fit (90), the fourth reaches 120, and a break is
                // inserted.
                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    char ch = rawTextLine.charAt(cnt);
                    float chWidth = tvPaint.measureText(String.valueOf(ch));
                    lineWidth += chWidth;
                    // If lineWidth equals chWidth, the character is alone on its line. It is kept
                    // even when it is wider than the view, so a single wide character cannot loop
                    // forever.
                    if (lineWidth <= tvWidth || lineWidth == chWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        // Stepping back means the overflowing character is measured again, as the
                        // first character on the new line.
                        --cnt;
                    }
                }
            }
            sbNewText.append("\n");
        }

        //把结尾多余的\n去掉
        if (!rawText.endsWith("\n")) {
            // Each line got a trailing newline. The last one is dropped unless the original text
            // itself ended with one.
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }

        return sbNewText.toString();
    }

    /**
     *
     * Listener SET
     */

    public void setListListener(OnListListener listener) {
        // Replaces any earlier listener. Passing null stops tap reports, because both click
        // handlers check for null.
        mListListener = listener;
    }

    /**
     * Receives the adapter position of a tapped row.
     */
    public interface OnListListener {
        void onListInteraction(int position);
    }

    private OnListListener mListListener;

}
