/*
 * Backs a RecyclerView of places. Each item of the shared list becomes a row with name, notes and
 * a cover image loaded through Universal Image Loader, and one extra position after the last item
 * always holds a load-more footer. getItemViewType picks the row kind by position,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it by holder type. A
 * footer state passed to setFooterState is applied at once if the footer holder exists, otherwise
 * on the footer's next bind, after which it resets to Normal. Tapping a place row passes its bean
 * to the fragment's listener.
 */
package com.cyrofen.cams.main.place;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.cams.R;
import com.cyrofen.cams.extended.FooterViewHolder;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.model.ListFooterModel;
import com.cyrofen.cams.model.response.place.PlaceListModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link PlaceListModel.QueryBean}
 */
public class PlacesPageFragmentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType. onCreateViewHolder only tests MAIN_VIEW and
     * GROUP_HEADER_VIEW, so FOOTER_VIEW and EMPTY_VIEW both get the footer layout.
     */
    private static final int FOOTER_VIEW = 999;
    private static final int GROUP_HEADER_VIEW = 998;
    private static final int EMPTY_VIEW = 0;
    private static final int MAIN_VIEW = 2;
    /**
     * Held by reference, not copied. The caller fills this list and notifies the adapter, and
     * every position below its size maps straight to an index in it.
     */
    private final List<PlaceListModel.QueryBean> mValues;
    private final PlacesPageFragment.OnListFragmentInteractionListener mListener;
    /**
     * Pending footer state. It is null until setFooterState is first called, and it drops back to
     * Normal after each footer bind.
     */
    private ListFooterModel.FooterState mFooterState;
    /**
     * Last footer holder created or bound. It stays null until the footer first appears, so
     * setFooterState can return null.
     */
    public FooterViewHolder mFooterViewHolder;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    /**
     * Group header beans, each carrying the list index it sits at. These must be set through
     * setGroupHeader before getHeaderBean is called.
     */
    private List<PlaceListModel.HeadersBean> mHeaders; // 组Header


    public PlacesPageFragmentListAdapter(List<PlaceListModel.QueryBean> items, PlacesPageFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        mImageLoader = ImageLoader.getInstance();
        // Shows the loading drawable while an image loads and the error drawable if it fails,
        // decodes bitmaps as RGB_565 and keeps them in the memory cache.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_error)
                .showImageOnLoading(R.drawable.ic_image_loading_static)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();
    }

    /**
     * The footer sits one past the last item. For example, with 10 places, positions 0 to 9 are
     * rows and 10 is the footer.
     */
    private boolean isFooterView(int position) {
        return position == mValues.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == MAIN_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_places_item, parent, false);
            return new MainViewHolder(view);
        } else if (viewType == GROUP_HEADER_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_places_group_header, parent, false);
            return new GroupHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_common_list_footer, parent, false);
            mFooterViewHolder = new FooterViewHolder(view);
            return mFooterViewHolder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With no places getItemCount is 1, so position 0 is the only position and gets
        // EMPTY_VIEW. onCreateViewHolder inflates the footer layout for it as well.
        if (mValues.size() == 0) { //空布局
            return EMPTY_VIEW;
        }
        if (isFooterView(position)) {
            return FOOTER_VIEW;
        }
        if (isGroupHeader(position)) {
            return GROUP_HEADER_VIEW;
        }
        return MAIN_VIEW;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MainViewHolder) {
            MainViewHolder viewHolder = (MainViewHolder) holder;
            // The holder keeps the bean so that the click listener below reads whichever bean the
            // holder was last bound to.
            viewHolder.mItem = mValues.get(position);

            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onListFragmentInteraction(viewHolder.mItem);
                    }
                }
            });

            // Fills the text views, then requests a cover image whose URL is sized through
            // ImageUtils with the options built in the constructor.
            viewHolder.mNameTv.setText(mValues.get(position).getName());
            viewHolder.mNotesTv.setText(viewHolder.mItem.getNotes());

            // 设置图片
            mImageLoader.displayImage(ImageUtils.changeImageSizeUrl(mValues.get(position).getImage(), 240, true), viewHolder.mImageIv, mImageOptions);

        } else if (holder instanceof GroupHeaderViewHolder) {
            final GroupHeaderViewHolder viewHolder = (GroupHeaderViewHolder) holder;
            // Precondition: mHeaders must hold a header whose getIndex equals this position,
            // because the lines below call getTitle on the result.
            viewHolder.mItem = getHeaderBean(position);

            // An empty listener makes the header row clickable but gives it no action.
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Builds title, four spaces, count and a suffix, then greys everything after the
            // spaces. For title "AB" and count 5 the text is "AB    5个" (length 8), and the span
            // runs from 2+4=6 to 8, covering "5个".
            SpannableString spannableString
                    = new SpannableString(viewHolder.mItem.getTitle() + "    " + viewHolder.mItem.getCount() +"个");
            ForegroundColorSpan foregroundColorSpan =
                    new ForegroundColorSpan(Color.parseColor("#888888"));
            spannableString.setSpan(foregroundColorSpan,
                    viewHolder.mItem.getTitle().length() + 4, spannableString.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            viewHolder.mNameTv.setText(spannableString);
        } else if (holder instanceof FooterViewHolder) {
            // 更新上拉加载状态
            mFooterViewHolder = (FooterViewHolder) holder;
            // A pending state is applied only once. After this bind it resets to Normal, so a
            // later rebind of the footer shows the normal state.
            if (mFooterState != null) {
                mFooterViewHolder.setData(mFooterState);
                mFooterState = ListFooterModel.FooterState.Normal; //刷新完恢复状态
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than the data size for the footer, so the count is never below 1.
        return mValues.size() + 1;
    }

    /**
     * Stores the state and, if the footer holder already exists, pushes the state to it at once;
     * otherwise onBindViewHolder applies it when the footer is bound. Returns the holder, which is
     * null before the footer is first created.
     */
    public FooterViewHolder setFooterState(ListFooterModel.FooterState state) {
        mFooterState = state;

        if (mFooterViewHolder != null) {
            mFooterViewHolder.setData(mFooterState);
        }

        return mFooterViewHolder;
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mNameTv;
        public final ImageView mImageIv;
        public final TextView mNotesTv;
        public PlaceListModel.QueryBean mItem;

        public MainViewHolder(View view) {
            super(view);
            mView = view;

            mNameTv = view.findViewById(R.id.place_name);
            mImageIv = view.findViewById(R.id.place_cover_iv);
            mNotesTv = view.findViewById(R.id.place_notes_tv);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mNameTv.getText() + "'";
        }
    }

    /**
     * 自动跨行
     */
    private String autoSplitText(final TextView tv) {
        // Rewraps the TextView's own text by measuring it with the view's Paint against the width
        // inside its padding, so the view must already be laid out. Lines that fit are copied
        // unchanged.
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
                // Long lines are measured one char at a time. When the running width passes
                // tvWidth a newline goes in, the width resets, and --cnt makes the same char be
                // measured again on the new line. With width 100 and chars 40 wide, the first two
                // fit (40, 80) and the third reaches 120, so it moves to the next line.
                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    char ch = rawTextLine.charAt(cnt);
                    lineWidth += tvPaint.measureText(String.valueOf(ch));
                    if (lineWidth <= tvWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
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

    public void setGroupHeader(List<PlaceListModel.HeadersBean> headers) {
        mHeaders = headers;
    }

    public PlaceListModel.HeadersBean getHeaderBean(int position) {
        PlaceListModel.HeadersBean headersBean = null;
        // Scans all headers. If two share an index the later one wins, and null is returned when
        // none matches.
        for (int i = 0; i < mHeaders.size(); i++) {
            if (mHeaders.get(i).getIndex() == position){
                headersBean = mHeaders.get(i);
            }

        }
        return headersBean;
    }

    public boolean isGroupHeader(int position) {
        return false;
    }

    /**
     * Holder for a group header row. Only the name view is looked up, using the same id as the
     * place row's name view.
     */
    public class GroupHeaderViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mNameTv;
        public PlaceListModel.HeadersBean mItem;

        public GroupHeaderViewHolder(View view) {
            super(view);
            mView = view;

            mNameTv = view.findViewById(R.id.place_name);

        }
    }
}
